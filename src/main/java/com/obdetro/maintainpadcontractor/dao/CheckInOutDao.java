/*
 * Declares the reads and writes Room runs on CheckInOut rows, including the two that drive upload:
 * fetching pending rows and clearing synced ones.
 */
package com.obdetro.maintainpadcontractor.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.obdetro.maintainpadcontractor.model.CheckInOut;

import java.util.List;

/**
 * Queries on the CheckInOut table. isUpdated '1' marks records still to be uploaded, '0' synced ones.
 */
@Dao
public interface CheckInOutDao {

    @Query("SELECT * FROM CheckInOut WHERE id = :id")
    CheckInOut getCheckIn(int id);

    @Query("SELECT * FROM CheckInOut WHERE isUpdated = '1'")
    List<CheckInOut> toSyncCheckIn();

    @Update
    void updateCheckIn(CheckInOut checkInOut);

    /**
     * Only rows whose isUpdated is the text '0' go; pending rows and NULL rows stay.
     */
    @Query("DELETE FROM CheckInOut WHERE isUpdated = '0'")
    void deleteSync();

    @Insert
    void insert(CheckInOut checkInOut);

    @Update
    void update(CheckInOut checkInOut);
}
