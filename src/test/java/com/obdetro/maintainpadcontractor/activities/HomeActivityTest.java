/*
 * Checks that the home screen counts keys out and history rows from the database, and that its
 * sync button starts a sync which updates both counts.
 */
package com.obdetro.maintainpadcontractor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.widget.TextView;

import com.obdetro.maintainpadcontractor.AppDB;
import com.obdetro.maintainpadcontractor.AppTest;
import com.obdetro.maintainpadcontractor.R;
import com.obdetro.maintainpadcontractor.model.KeyLog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.StartHome;

public class HomeActivityTest extends AppTest {

    @Test
    public void showsTheCountsAndItsSyncControlRunsTheSync() {
        storedKey(1, "KOAK01", "OUT");
        storedKey(3, "KHAR03", "OUT");
        AppDB.getInstance().keyHistoryDao().insert(new KeyLog());
        HomeActivity home = home();
        TextView out = home.findViewById(R.id.txtKeysOut), history = home.findViewById(R.id.txtKeyHistory);
        // Two OUT keys and one history row give the first texts; the counts arrive asynchronously,
        // hence waitFor.
        StartHome.waitFor(() -> out.getText().toString().equals("Keys out: 2")
                && history.getText().toString().equals("Key history: 1"));

        home.findViewById(R.id.btnSync).performClick();
        // The flag and the progress dialog are set at the click, before the sync ends.
        assertTrue(HomeActivity.isSyncing);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // These end values match the data held by the server StartHome started, with KOAK01 coming
        // back IN.
        StartHome.waitFor(() -> history.getText().toString().equals("Key history: 3"));
        StartHome.waitFor(() -> out.getText().toString().equals("Keys out: 1"));
        assertEquals("IN", AppDB.getInstance().propertyKeyDao().getKey("KOAK01").getKeyStatus());
    }
}
