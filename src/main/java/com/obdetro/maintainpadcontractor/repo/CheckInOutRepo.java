package com.obdetro.maintainpadcontractor.repo;

import com.obdetro.maintainpadcontractor.AppDB;
import com.obdetro.maintainpadcontractor.model.CheckInOut;

/**
 * Writes check-in / check-out records to the local database, synchronously, so a sync started
 * right after reads them.
 */
public class CheckInOutRepo {

    public void insert(CheckInOut checkInOut) {
        AppDB.getInstance().checkInOutDao().insert(checkInOut);
    }

    public void update(CheckInOut checkInOut) {
        AppDB.getInstance().checkInOutDao().update(checkInOut);
    }
}
