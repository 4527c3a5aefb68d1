/*
 * Provides one shared Room database for the app. getInstance builds it from the application
 * context on the first call and returns that same AppDB on later calls. Its abstract getters hand
 * out the DAOs for the key, contact, check-in/out and key-history tables.
 */
package com.obdetro.maintainpadcontractor;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.obdetro.maintainpadcontractor.dao.CheckInOutDao;
import com.obdetro.maintainpadcontractor.dao.ContactDao;
import com.obdetro.maintainpadcontractor.dao.KeyLogDao;
import com.obdetro.maintainpadcontractor.dao.PropertyKeyDao;

public abstract class AppDB extends RoomDatabase {

    private static AppDB appDataBase;

    public abstract PropertyKeyDao propertyKeyDao();

    public abstract ContactDao contactDao();

    public abstract CheckInOutDao checkInOutDao();

    public abstract KeyLogDao keyHistoryDao();



    public static AppDB getInstance() {

        if (null == appDataBase) {
            appDataBase = buildDatabaseInstance();
        }
        return appDataBase;
    }


    /**
     * The database file name comes from a string resource. Because of
     * fallbackToDestructiveMigration, a version upgrade with no migration path drops and recreates
     * every table, so all stored rows are lost. allowMainThreadQueries lets DAO calls run on the
     * UI thread.
     */
    private static AppDB buildDatabaseInstance() {
        return Room.databaseBuilder(Application.getContext(),
                AppDB.class,
                Application.getContext().getString(R.string.database))
                .fallbackToDestructiveMigration()
                .allowMainThreadQueries()
                .build();
    }


}
