/*
 * Serves two LiveData lists from the AppDB singleton: keys that filterKeys matches against "OUT",
 * and the key history log. The class holds no fields, so each getter goes back to its DAO on every
 * call.
 */
package com.obdetro.maintainpadcontractor.viewModel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.obdetro.maintainpadcontractor.AppDB;
import com.obdetro.maintainpadcontractor.model.Key;
import com.obdetro.maintainpadcontractor.model.KeyLog;

import java.util.List;

public class CountModelHome extends AndroidViewModel {
    public CountModelHome(Application application){
        super(application);
    }

    /**
     * The status string is the fixed literal "OUT", so callers cannot choose another filter here.
     */
    public LiveData<List<Key>> getKeysOut(){
        return AppDB.getInstance().propertyKeyDao().filterKeys("OUT");
    }

    public LiveData<List<KeyLog>> getKeylogs(){
        return AppDB.getInstance().keyHistoryDao().getKeyHistory();
    }
}
