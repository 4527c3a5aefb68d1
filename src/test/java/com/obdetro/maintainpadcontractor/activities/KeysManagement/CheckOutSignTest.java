/*
 * Tests the check-out screen. A drawn signature becomes an image file, and saving marks the key
 * OUT and writes a check-in/out record. The sync that follows sends the key, the history entry and
 * the image to the test server and S3. The file also covers saving without a signature, and
 * leaving the screen with or without a drawing.
 */
package com.obdetro.maintainpadcontractor.activities.KeysManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.obdetro.maintainpadcontractor.AppDB;
import com.obdetro.maintainpadcontractor.AppTest;
import com.obdetro.maintainpadcontractor.R;
import com.obdetro.maintainpadcontractor.model.CheckInOut;
import com.obdetro.maintainpadcontractor.model.Key;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import stubs.StartHome;

public class CheckOutSignTest extends AppTest {
    /**
     * Prefix that the synced history entry puts before the uploaded object's key.
     */
    static final String S3 = "https://uptivitycrms.s3-eu-west-1.amazonaws.com/";

    @Test
    public void signedCheckOutIsStoredAndSynced() throws Exception {
        // HomeActivity starts first, as in the app, before the key screen opens.
        home();
        CheckOutSign screen = open(CheckOutSign.class, storedKey(1, "KOAK01", "IN"));
        File image = sign(screen.findViewById(R.id.signature_pad));
        assertTrue(image.exists());

        screen.findViewById(R.id.saveCheckOut).performClick();
        Key key = AppDB.getInstance().propertyKeyDao().getKey("KOAK01");
        assertEquals("OUT", key.getKeyStatus());
        // The ukDateTime form, dd/MM/yyyy HH:mm.
        assertTrue(key.getCheckedOutDate().matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
        assertEquals("Sam Admin", key.getCheckedInOutBy());
        CheckInOut record = AppDB.getInstance().checkInOutDao().getCheckIn(1);
        assertEquals("KOAK01", record.getKeyid());
        // "1" marks a check-out; KeyCheckInTest sees "0" for a check-in.
        assertEquals("1", record.getStatus());
        assertEquals(key.getCheckedOutDate(), record.getCheckedOutDate());
        assertEquals(image.getPath(), record.getCheckout_sign());
        assertEquals(screen.getString(R.string.check_out_add_success), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        // Done when the server holds four history entries and no local record is left flagged, so
        // get(3) below is the new entry.
        StartHome.waitFor(() -> StartHome.server.history().size() == 4
                && AppDB.getInstance().checkInOutDao().toSyncCheckIn().isEmpty());
        JsonObject remote = StartHome.server.keys().get(0);
        assertEquals("OUT", remote.get("keyStatus").getAsString());
        assertEquals(key.getCheckedOutDate(), remote.get("checkedOutDate").getAsString());
        List<String> images = StartHome.server.s3Keys("uptivitycrms");
        assertEquals(1, images.size());
        // The image is stored public-read, and the history links to it by its plain URL.
        assertEquals("public-read", StartHome.server.s3Acl("uptivitycrms", images.get(0)));
        JsonObject log = StartHome.server.history().get(3);
        assertEquals("OUT", log.get("checkOut").getAsString());
        assertEquals(S3 + images.get(0), log.get("collector").getAsString());
    }

    @Test
    public void asksForASignatureAndBeforeLeavingADrawing() throws Exception {
        CheckOutSign screen = open(CheckOutSign.class, storedKey(1, "KOAK01", "IN"));
        // With nothing drawn, save only shows the return_signature toast: no record is written,
        // the key stays IN and the screen stays open.
        screen.findViewById(R.id.saveCheckOut).performClick();
        assertEquals(screen.getString(R.string.return_signature), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertNull(AppDB.getInstance().checkInOutDao().getCheckIn(1));
        assertEquals("IN", AppDB.getInstance().propertyKeyDao().getKey("KOAK01").getKeyStatus());

        sign(screen.findViewById(R.id.signature_pad));
        screen.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.are_you_sure_to_exit), shadowOf(dialog).getMessage().toString());
        assertFalse(screen.isFinishing());

        // Clearing the pad removes the drawing, so back finishes without asking.
        screen.findViewById(R.id.btnClearSign).performClick();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    /** Draws on the laid-out pad; the image file its last onSigned wrote. */
    static File sign(View pad) throws InterruptedException {
        // Sleeping keeps this call's file name from matching the previous call's.
        Thread.sleep(5); // image files are named by the millisecond
        int[] actions = {0, 2, 2, 1}; // MotionEvent DOWN, MOVE, MOVE, UP
        for (int i = 0; i < actions.length; i++) {
            // obtain(downTime, eventTime, action, x, y, metaState): the touches land at (20,30),
            // (60,55), (100,80) and (140,105), 20 ms apart.
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 20 * i, actions[i], 20 + 40 * i, 30 + 25 * i, 0));
        }
        File[] files = RuntimeEnvironment.getApplication().getDir("imageDir", 0).listFiles();
        // Names start with the millisecond count, so name order is time order while the counts
        // have the same number of digits, and the last file is the newest.
        Arrays.sort(files); // "<millis>profile.jpg"
        return files[files.length - 1];
    }
}
