package com.obdetro.maintainpadcontractor;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.obdetro.maintainpadcontractor.activities.HomeActivity;
import com.obdetro.maintainpadcontractor.model.Key;
import com.obdetro.maintainpadcontractor.sync.Sync;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import stubs.StartHome;

/**
 * Base of the app's tests: each starts with a fresh database and Sync (their singletons outlive a test in
 * Robolectric), fresh stand-ins with the app pointed at them, and a signed-in user whose account the test
 * activates on the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void freshApp() throws Exception {
        for (Class<?> c : new Class<?>[]{AppDB.class, Sync.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    if (f.get(null) instanceof AppDB) ((AppDB) f.get(null)).close();
                    f.set(null, null);
                }
            }
        }
        HomeActivity.isSyncing = false;
        StartHome.start("token-sam");
        StartHome.server.activate("token-sam");
    }

    /** The app's start, as it runs first. */
    protected HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** A key screen started with the key under "keyDetail", as the app starts it. */
    protected <T extends AppCompatActivity> T open(Class<T> screen, Key key) {
        Intent intent = new Intent().putExtra("keyDetail", key);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A key as the server hands it out, stored locally. */
    protected static Key storedKey(int id, String keyid, String status) {
        Key key = new Key();
        key.setId(id);
        key.setKeyid(keyid);
        key.setKeyStatus(status);
        key.setPropertyAddress("12 Oak Road, Leeds");
        key.setPropertyID("1");
        key.setPropertyName("Oak House");
        key.setKeyLocation("A1");
        key.setBaord("1");
        key.setKeyColor("#FF0000");
        key.setNumberofKeys("2");
        key.setAlarmnumber("1234");
        key.setNotes("");
        key.setCreated_on("01/02/2026");
        AppDB.getInstance().propertyKeyDao().insert(key);
        return key;
    }
}
