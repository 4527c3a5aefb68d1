/*
 * Tests the check-in screen, which needs a signature on each of its two pads. Saving marks the key
 * IN and writes a record holding both image paths. The sync that follows sends the key, a history
 * entry and both images to the server and S3. The file also checks the message given for each
 * missing signature.
 */
package com.obdetro.maintainpadcontractor.activities.KeysManagement;

import static com.obdetro.maintainpadcontractor.activities.KeysManagement.CheckOutSignTest.S3;
import static com.obdetro.maintainpadcontractor.activities.KeysManagement.CheckOutSignTest.sign;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.obdetro.maintainpadcontractor.AppDB;
import com.obdetro.maintainpadcontractor.AppTest;
import com.obdetro.maintainpadcontractor.R;
import com.obdetro.maintainpadcontractor.model.CheckInOut;
import com.obdetro.maintainpadcontractor.model.Key;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import stubs.StartHome;

public class KeyCheckInTest extends AppTest {
    @Test
    public void signedCheckInIsStoredAndSynced() throws Exception {
        // HomeActivity starts first, as the app does.
        home();
        KeyCheckIn screen = open(KeyCheckIn.class, storedKey(2, "KMIL02", "OUT"));
        File returner = sign(screen.findViewById(R.id.signature_pad));
        File collector = sign(screen.findViewById(R.id.signatureSignInUser));
        // The sleep in sign gives each pad's image its own file.
        assertTrue(returner.exists() && collector.exists() && !returner.equals(collector));

        screen.findViewById(R.id.saveCheckIn).performClick();
        Key key = AppDB.getInstance().propertyKeyDao().getKey("KMIL02");
        // The local key turns IN at save, before any sync.
        assertEquals("IN", key.getKeyStatus());
        assertTrue(key.getCheckedInDate().matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
        assertEquals("Sam Admin", key.getCheckedInOutBy());
        CheckInOut record = AppDB.getInstance().checkInOutDao().getCheckIn(1);
        assertEquals("KMIL02", record.getKeyid());
        // "0" marks a check-in, against "1" for a check-out.
        assertEquals("0", record.getStatus());
        assertEquals(key.getCheckedInDate(), record.getCheckedInDate());
        assertEquals(returner.getPath(), record.getReturner_sign());
        assertEquals(collector.getPath(), record.getCollector_sign());
        assertEquals(screen.getString(R.string.key_check_in_success), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        // Four history entries and no record still flagged mark the sync as done; get(3) is the
        // newest entry.
        StartHome.waitFor(() -> StartHome.server.history().size() == 4
                && AppDB.getInstance().checkInOutDao().toSyncCheckIn().isEmpty());
        // Index 1 is KMIL02 on the server, which the keyid check below confirms.
        JsonObject remote = StartHome.server.keys().get(1);
        assertEquals("KMIL02", remote.get("keyid").getAsString());
        assertEquals("IN", remote.get("keyStatus").getAsString());
        assertEquals(key.getCheckedInDate(), remote.get("checkedInDate").getAsString());
        List<String> images = StartHome.server.s3Keys("uptivitycrms");
        // Each pad's image is uploaded, and both are public-read.
        assertEquals("one S3 image per signature", 2, images.size());
        for (String image : images) {
            assertEquals("public-read", StartHome.server.s3Acl("uptivitycrms", image));
        }
        JsonObject log = StartHome.server.history().get(3);
        assertEquals("IN", log.get("checkOut").getAsString());
        // The collector URL without the prefix names one of the two uploaded objects; the test
        // does not assert which one.
        assertTrue(images.contains(log.get("collector").getAsString().replace(S3, "")));
    }

    @Test
    public void eachMissingSignatureHasItsOwnMessage() throws Exception {
        KeyCheckIn screen = open(KeyCheckIn.class, storedKey(2, "KMIL02", "OUT"));
        // With nothing drawn, the return_signature message comes first.
        screen.findViewById(R.id.saveCheckIn).performClick();
        assertEquals(screen.getString(R.string.return_signature), ShadowToast.getTextOfLatestToast());

        sign(screen.findViewById(R.id.signature_pad));
        // With only signature_pad drawn, the second pad's message shows and nothing is stored: no
        // record is written and the key stays OUT.
        screen.findViewById(R.id.saveCheckIn).performClick();
        assertEquals(screen.getString(R.string.reciver_signature_success), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertNull(AppDB.getInstance().checkInOutDao().getCheckIn(1));
        assertEquals("OUT", AppDB.getInstance().propertyKeyDao().getKey("KMIL02").getKeyStatus());
    }
}
