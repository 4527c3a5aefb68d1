/*
 * Runs the app's sync end to end against the StandInServer that StartHome holds, either through
 * HomeActivity's sync button or through the Sync singleton directly. Each test seeds pending rows
 * in AppDB with the helpers at the bottom and starts a sync. It then polls with StartHome.waitFor
 * for a row that only appears once the round has finished. Finally it compares the local tables,
 * the server's copies and the uploaded S3 objects. The failure cases (expired token, unreachable
 * S3, no network, empty listings) each end with a second sync, to show the first one left nothing
 * blocked.
 */
package com.obdetro.maintainpadcontractor.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdetro.maintainpadcontractor.AppDB;
import com.obdetro.maintainpadcontractor.AppTest;
import com.obdetro.maintainpadcontractor.R;
import com.obdetro.maintainpadcontractor.activities.HomeActivity;
import com.obdetro.maintainpadcontractor.model.CheckInOut;
import com.obdetro.maintainpadcontractor.model.Contact;
import com.obdetro.maintainpadcontractor.model.DropDownList;
import com.obdetro.maintainpadcontractor.model.Key;
import com.obdetro.maintainpadcontractor.model.KeyLog;
import com.obdetro.maintainpadcontractor.utils.AppPrefrences;
import com.obdetro.maintainpadcontractor.utils.InternalStorage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;

import stubs.StandInServer;
import stubs.StartHome;

public class SyncTest extends AppTest {
    /**
     * The S3 bucket the signature images go to; also the host prefix of the collector URL checked
     * below.
     */
    private static final String BUCKET = "uptivitycrms";

    @Test
    public void uploadSendsPendingRowsThenMarksThemSynced() throws Exception {
        home();
        Contact contact = pendingContact("C101", "contractor", "Jane Cole-Smith");
        Key key = pendingKey("Moved to the safe");
        CheckInOut checkOut = pendingCheckOut();

        Sync.getInstance().activitySyncData(true, true, true);
        // History id 4 is absent from the server until the check-out is uploaded (the next test
        // relies on that). Its arrival in the local table therefore shows that the upload and the
        // download after it both ran.
        StartHome.waitFor(() -> AppDB.getInstance().keyHistoryDao().getkeyHistory(4) != null);

        StandInServer server = StartHome.server;
        assertEquals(contact.getContact_title(), find(server.contacts(), "contactId", "C101").get("contact_title").getAsString());
        assertEquals(key.getNotes(), find(server.keys(), "keyid", "KOAK01").get("notes").getAsString());
        List<String> images = server.s3Keys(BUCKET);
        // Only the signature is uploaded, so the bucket holds exactly one object.
        assertEquals(1, images.size());
        // The collector URL below is read without credentials, so the upload has to set the
        // public-read canned ACL; StandInServer records "private" otherwise.
        assertEquals("public-read", server.s3Acl(BUCKET, images.get(0)));
        JsonObject entry = find(server.history(), "id", "4");
        // The date reaches the server's history in the same dd/MM/yyyy HH:mm form it had locally.
        assertEquals("02/04/2026 14:05", entry.get("checkedOutDate").getAsString());
        // collector carries the public URL of the uploaded signature, built from the bucket's
        // regional host and the object key, not the local file path.
        assertEquals("https://uptivitycrms.s3-eu-west-1.amazonaws.com/" + images.get(0), entry.get("collector").getAsString());

        // After a successful round each pending flag is cleared: the contact's isUpdated is back
        // to "0", no check-in is left to send, and the key's updated flag is false.
        assertEquals("0", AppDB.getInstance().contactDao().getContactByIdAndType("C101", "contractor").getIsUpdated());
        assertTrue(AppDB.getInstance().checkInOutDao().toSyncCheckIn().isEmpty());
        // No row follows the pending check-out, so the sync added no local check-in.
        assertNull(AppDB.getInstance().checkInOutDao().getCheckIn(checkOut.getId() + 1));
        assertFalse(AppDB.getInstance().propertyKeyDao().getKey("KOAK01").isUpdated());
    }

    @Test
    public void aSignatureThatFailsToUploadKeepsTheCheckInForTheNextSync() throws Exception {
        home();
        pendingCheckOut();
        // Saved so the working S3 port can be restored for the second round.
        String s3 = System.getProperty("s3.port");
        // Binding port 0 reserves a free port, and closing the socket at the end of the block
        // leaves nothing listening there, so the signature upload is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("s3.port", String.valueOf(closed.getLocalPort()));
        }
        Sync.getInstance().activitySyncData(true, true, true);
        // Stops waiting either when the sync ends or when history 4 appears, so a wrongly
        // successful upload still reaches the assertions below.
        StartHome.waitFor(() -> !HomeActivity.isSyncing || AppDB.getInstance().keyHistoryDao().getkeyHistory(4) != null);
        // The check-in stays pending and the server got no history entry: the row is not sent
        // without its image.
        assertEquals(1, AppDB.getInstance().checkInOutDao().toSyncCheckIn().size());
        assertNull(find(StartHome.server.history(), "id", "4"));

        System.setProperty("s3.port", s3);
        // Same rows again with S3 reachable; the kept check-in now goes through carrying its S3
        // URL.
        Sync.getInstance().activitySyncData(true, true, true);
        StartHome.waitFor(() -> AppDB.getInstance().keyHistoryDao().getkeyHistory(4) != null);
        assertTrue(find(StartHome.server.history(), "id", "4").get("collector").getAsString().startsWith("https://uptivitycrms"));
    }

    @Test
    public void aSyncStartedOfflineLetsTheNextOneRun() {
        HomeActivity home = home();
        // The online NetworkInfo is kept so it can be put back after the offline click.
        ConnectivityManager connectivity = home.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The offline click must not leave the sync marked as running: the second click, after the
        // network returns, has to complete a download.
        home.findViewById(R.id.btnSync).performClick();

        shadowOf(connectivity).setActiveNetworkInfo(online);
        home.findViewById(R.id.btnSync).performClick();
        StartHome.waitFor(() -> AppDB.getInstance().keyHistoryDao().getkeyHistory(3) != null);
    }

    @Test
    public void downloadFillsTheTablesAndTheDropdownLists() throws Exception {
        home().findViewById(R.id.btnSync).performClick();
        // The three tables are filled by separate downloads, so each one is waited for before
        // anything is checked.
        StartHome.waitFor(() -> AppDB.getInstance().keyHistoryDao().getkeyHistory(3) != null
                && AppDB.getInstance().propertyKeyDao().getKey("KHAR03") != null
                && AppDB.getInstance().contactDao().getContactByIdAndType("C101", "tenant") != null);

        // The dropdown lists are not kept in AppDB but serialized to internal storage under
        // "dropDown".
        DropDownList lists = (DropDownList) InternalStorage.readObject(RuntimeEnvironment.getApplication(), "dropDown");
        assertEquals("12 Oak Road, Leeds", lists.getProperties().get(0).getAddress_1());
        assertEquals("#3366CC", lists.getBoards().get(0).getColour());
        assertEquals("#FF0000", lists.getColors().get(0).getCode());
        assertEquals("OUT", AppDB.getInstance().propertyKeyDao().getKey("KMIL02").getKeyStatus());
        assertEquals("Ann Shaw", AppDB.getInstance().contactDao().getContactByIdAndType("C101", "tenant").getContact_title());
        KeyLog log = AppDB.getInstance().keyHistoryDao().getkeyHistory(3);
        assertEquals("KMIL02", log.getKeyid());
    }

    @Test
    public void expiredSubscriptionMarksNothingSyncedAndLetsTheNextSyncRun() {
        // Set before home() so that every request starts out with the expired token, which the
        // test expects to be rejected.
        AppPrefrences.authToken = "token-expired";
        home();
        pendingContact("C101", "contractor", "Jane Cole-Smith");

        Sync.getInstance().activitySyncData(true, true, true);
        // The error reaches the user as a dialog; waiting for its message view means the rejected
        // round is over.
        StartHome.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage) != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString();
        assertTrue(message, message.startsWith("Your subscription has expired."));
        // Nothing was accepted, so the contact stays pending locally and the server keeps the
        // seeded title.
        assertEquals("1", AppDB.getInstance().contactDao().getContactByIdAndType("C101", "contractor").getIsUpdated());
        assertEquals("Jane Cole", find(StartHome.server.contacts(), "contactId", "C101").get("contact_title").getAsString());

        // With a valid token the same pending contact goes out on the next sync, proving the
        // rejected round did not block it.
        AppPrefrences.authToken = "token-sam";
        Sync.getInstance().activitySyncData(true, true, true);
        StartHome.waitFor(() -> AppDB.getInstance().keyHistoryDao().getkeyHistory(3) != null);
        assertEquals("Jane Cole-Smith", find(StartHome.server.contacts(), "contactId", "C101").get("contact_title").getAsString());
    }

    @Test
    public void emptyListsLetTheSyncGoOn() {
        // Adds a local key and a history row with id 9. clear() then empties the server's keys,
        // contacts and history, so their listings answer 406.
        storedKey(2, "KMIL02", "OUT");
        KeyLog log = new KeyLog();
        log.setId(9);
        AppDB.getInstance().keyHistoryDao().insert(log);
        StartHome.server.clear();

        HomeActivity home = home();
        home.findViewById(R.id.btnSync).performClick();
        // An empty listing still replaces the local table: history 9 and key KMIL02 are deleted
        // rather than kept.
        StartHome.waitFor(() -> AppDB.getInstance().keyHistoryDao().getkeyHistory(9) == null);
        assertNull(AppDB.getInstance().propertyKeyDao().getKey("KMIL02"));

        // The second click shows the 406 replies left the sync free to run again.
        AppDB.getInstance().keyHistoryDao().insert(log);
        home.findViewById(R.id.btnSync).performClick();
        StartHome.waitFor(() -> AppDB.getInstance().keyHistoryDao().getkeyHistory(9) == null);
    }

    @Test
    public void syncContactAndSyncKeysSendTheirPendingRows() {
        home();
        pendingContact("C200", "tenant", "New Tenant");
        pendingKey("Sent with the contacts");
        // syncContact also sends the pending keys, so this one call must deliver both rows.
        Sync.getInstance().syncContact();
        StartHome.waitFor(() -> find(StartHome.server.contacts(), "contactId", "C200") != null
                && "Sent with the contacts".equals(find(StartHome.server.keys(), "keyid", "KOAK01").get("notes").getAsString()));

        // Waits until the first round has cleared the key's flag, so that round can't clear the
        // edit below and only syncKeys can send it.
        StartHome.waitFor(() -> !AppDB.getInstance().propertyKeyDao().getKey("KOAK01").isUpdated());
        Key key = AppDB.getInstance().propertyKeyDao().getKey("KOAK01");
        key.setNotes("Sent alone");
        key.setUpdated(true);
        AppDB.getInstance().propertyKeyDao().update(key);
        Sync.getInstance().syncKeys();
        StartHome.waitFor(() -> "Sent alone".equals(find(StartHome.server.keys(), "keyid", "KOAK01").get("notes").getAsString()));
    }

    private static Contact pendingContact(String contactId, String type, String title) {
        Contact contact = new Contact();
        contact.setId(contactId.equals("C101") ? 1 : 0);
        contact.setContactId(contactId);
        contact.setContact_type(type);
        contact.setContact_title(title);
        contact.setIsUpdated("1");
        AppDB.getInstance().contactDao().insert(contact);
        return contact;
    }

    /** A check-out with its signature drawn into the app's imageDir, waiting for the sync. */
    private static CheckInOut pendingCheckOut() throws IOException {
        // The signature sits in the app's private imageDir, and the check-out keeps only its
        // absolute path; the first test shows the sync uploading that file.
        File sign = new File(RuntimeEnvironment.getApplication().getDir("imageDir", 0), "sign.png");
        try (FileOutputStream out = new FileOutputStream(sign)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CheckInOut checkOut = new CheckInOut();
        checkOut.setKeyid("KOAK01");
        // Status "1" makes this row a check-out rather than a check-in.
        checkOut.setStatus("1");
        checkOut.setCheckout_sign(sign.getAbsolutePath());
        checkOut.setCheckedOutDate("02/04/2026 14:05");
        checkOut.setIsUpdated("1");
        AppDB.getInstance().checkInOutDao().insert(checkOut);
        return checkOut;
    }

    private static Key pendingKey(String notes) {
        // storedKey puts the key in AppDB; setting the notes and the updated flag then marks it as
        // pending upload.
        Key key = storedKey(1, "KOAK01", "IN");
        key.setNotes(notes);
        key.setUpdated(true);
        AppDB.getInstance().propertyKeyDao().update(key);
        return key;
    }

    /**
     * Returns the first row whose field equals value, or null; callers chain .get on the result,
     * so a missing row fails with a NullPointerException.
     */
    private static JsonObject find(List<JsonObject> rows, String field, String value) {
        for (JsonObject row : rows) {
            if (row.has(field) && row.get(field).getAsString().equals(value)) return row;
        }
        return null;
    }
}
