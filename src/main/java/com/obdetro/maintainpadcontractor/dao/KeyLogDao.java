/*
 * Declares the key history queries Room runs: an observed list of every row, a lookup by id, a
 * full delete, an update and an insert.
 */
package com.obdetro.maintainpadcontractor.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.obdetro.maintainpadcontractor.model.KeyLog;

import java.util.List;

/**
 * Queries on the keyHistory table.
 */
@Dao
public interface KeyLogDao {

    @Query("SELECT * FROM keyHistory")
    LiveData<List<KeyLog>> getKeyHistory();

    @Query("SELECT * FROM keyHistory WHERE id = :id")
    KeyLog getkeyHistory(int id);

    /**
     * Clears the whole table, with no sync flag check.
     */
    @Query("DELETE FROM keyHistory")
    void deletekeyHistory();

    @Update
    void update(KeyLog keyLog);

    @Insert
    void insert(KeyLog keyLog);
}
