package com.obdetro.maintainpadcontractor.repo;

import com.obdetro.maintainpadcontractor.AppDB;
import com.obdetro.maintainpadcontractor.model.Key;

/**
 * Writes keys to the local database, synchronously, so a sync started right after reads them.
 */
public class KeyRepo {

    public void update(Key key) {
        AppDB.getInstance().propertyKeyDao().update(key);
    }
}
