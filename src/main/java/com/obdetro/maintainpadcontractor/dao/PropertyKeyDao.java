package com.obdetro.maintainpadcontractor.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.obdetro.maintainpadcontractor.model.Key;

import java.util.List;

/**
 * Queries on the propertyKeys table. isUpdated = 1 marks keys still to be uploaded.
 */
@Dao
public interface PropertyKeyDao {

    @Query("SELECT * FROM propertyKeys WHERE keyStatus = :status")
    LiveData<List<Key>> filterKeys(String status);

    @Update
    void update(Key key);

    @Insert
    void insert(Key key);

    @Query("SELECT * FROM propertyKeys WHERE isUpdated = 1")
    List<Key> toSyncKeys();

    @Query("SELECT * FROM propertyKeys WHERE isUpdated = 1")
    List<Key> getAlltoSync();

    /** Removes the keys already synced; keys still waiting for upload stay. */
    @Query("DELETE FROM propertyKeys WHERE isUpdated = 0")
    void deleteSyncKeys();

    @Query("SELECT * FROM propertyKeys WHERE keyid = :keyid")
    Key getKey(String keyid);
}
