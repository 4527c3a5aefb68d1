/*
 * Tests the local database through AppDB's DAOs on Robolectric. Rows survive closing and reopening
 * the singleton. The update flags choose which keys, contacts and check-ins are returned for sync
 * and which ones the delete calls remove. The home view model's LiveData counts follow inserts and
 * deletes. Each test starts from the fresh database that AppTest sets up.
 */
package com.obdetro.maintainpadcontractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;

import com.obdetro.maintainpadcontractor.model.CheckInOut;
import com.obdetro.maintainpadcontractor.model.Contact;
import com.obdetro.maintainpadcontractor.model.Key;
import com.obdetro.maintainpadcontractor.model.KeyLog;
import com.obdetro.maintainpadcontractor.viewModel.CountModelHome;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubs.StartHome;

public class AppDBTest extends AppTest {

    @Test
    public void createsTheDatabaseAndReopensItWithItsRows() throws Exception {
        // storedKey, from AppTest, inserts a full key with the given id and status.
        storedKey(1, "KOAK01", "IN");
        contact("C101", "contractor", "1");
        CheckInOut checkIn = new CheckInOut();
        checkIn.setKeyid("KOAK01");
        checkIn.setStatus("0");
        AppDB.getInstance().checkInOutDao().insert(checkIn);
        KeyLog log = new KeyLog();
        log.setId(5);
        log.setKeyid("KOAK01");
        AppDB.getInstance().keyHistoryDao().insert(log);
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The database is a file named by R.string.database, so the rows checked after reopening
        // come from disk.
        assertTrue(app.getDatabasePath(app.getString(R.string.database)).exists());

        // Closing and then nulling the private appDataBase field by reflection makes the next
        // getInstance build a new instance; without this the reads below would reuse the open one
        // and prove nothing about reopening.
        AppDB.getInstance().close();
        Field field = AppDB.class.getDeclaredField("appDataBase");
        field.setAccessible(true);
        field.set(null, null);
        assertEquals("IN", AppDB.getInstance().propertyKeyDao().getKey("KOAK01").getKeyStatus());
        assertEquals("contractor", AppDB.getInstance().contactDao().getContactByIdAndType("C101", "contractor").getContact_type());
        // The check-in was inserted without an id, yet reads back as id 1.
        assertEquals("0", AppDB.getInstance().checkInOutDao().getCheckIn(1).getStatus());
        assertEquals("KOAK01", AppDB.getInstance().keyHistoryDao().getkeyHistory(5).getKeyid());
        // The lookup matches both id and type, so the same id with another type gives null.
        assertNull(AppDB.getInstance().contactDao().getContactByIdAndType("C101", "tenant"));
    }

    @Test
    public void syncFlagsPickTheRowsStillToUpload() {
        Key pending = storedKey(1, "KOAK01", "IN");
        pending.setUpdated(true);
        AppDB.getInstance().propertyKeyDao().update(pending);
        storedKey(2, "KMIL02", "OUT");
        contact("C101", "contractor", "1");
        contact("C102", "tenant", "0");
        // Two check-ins are stored in this order: K1 flagged "1" becomes id 1, and K0 flagged "0"
        // becomes id 2.
        for (String flag : new String[]{"1", "0"}) {
            CheckInOut c = new CheckInOut();
            c.setKeyid("K" + flag);
            c.setIsUpdated(flag);
            AppDB.getInstance().checkInOutDao().insert(c);
        }

        assertEquals("[KOAK01]", keyids(AppDB.getInstance().propertyKeyDao().toSyncKeys()));
        assertEquals("[KOAK01]", keyids(AppDB.getInstance().propertyKeyDao().getAlltoSync()));
        assertEquals("C101", AppDB.getInstance().contactDao().toSyncContacts().get(0).getContactId());
        assertEquals(1, AppDB.getInstance().contactDao().toSyncContacts().size());
        assertEquals("K1", AppDB.getInstance().checkInOutDao().toSyncCheckIn().get(0).getKeyid());
        assertEquals(1, AppDB.getInstance().checkInOutDao().toSyncCheckIn().size());

        // As the assertions below show, these deletes drop the unflagged rows (KMIL02, C102,
        // check-in 2) and keep the flagged ones.
        AppDB.getInstance().propertyKeyDao().deleteSyncKeys();
        AppDB.getInstance().contactDao().deleteSyncedContacts();
        AppDB.getInstance().checkInOutDao().deleteSync();
        assertNull(AppDB.getInstance().propertyKeyDao().getKey("KMIL02"));
        assertEquals("KOAK01", AppDB.getInstance().propertyKeyDao().getKey("KOAK01").getKeyid());
        assertNull(AppDB.getInstance().contactDao().getContactByIdAndType("C102", "tenant"));
        assertEquals("C101", AppDB.getInstance().contactDao().getContactByIdAndType("C101", "contractor").getContactId());
        assertNull(AppDB.getInstance().checkInOutDao().getCheckIn(2));
        assertEquals("K1", AppDB.getInstance().checkInOutDao().getCheckIn(1).getKeyid());
    }

    @Test
    public void homeCountsFollowTheKeysOutAndTheHistory() {
        CountModelHome model = new CountModelHome(RuntimeEnvironment.getApplication());
        List<List<Key>> out = observe(model.getKeysOut());
        List<List<KeyLog>> logs = observe(model.getKeylogs());
        // Each LiveData emits once before any insert, so the later waits count from that first
        // emission.
        StartHome.waitFor(() -> out.size() == 1 && logs.size() == 1);

        storedKey(1, "KOAK01", "IN");
        storedKey(2, "KMIL02", "OUT");
        // The second keys-out emission holds only the key stored as OUT.
        StartHome.waitFor(() -> out.size() == 2 && last(out).size() == 1);
        assertEquals("KMIL02", last(out).get(0).getKeyid());

        KeyLog log = new KeyLog();
        log.setKeyid("KMIL02");
        AppDB.getInstance().keyHistoryDao().insert(log);
        StartHome.waitFor(() -> last(logs).size() == 1);
        AppDB.getInstance().keyHistoryDao().deletekeyHistory();
        StartHome.waitFor(() -> last(logs).isEmpty());
    }

    private static Contact contact(String contactId, String type, String flag) {
        Contact contact = new Contact();
        contact.setContactId(contactId);
        contact.setContact_type(type);
        contact.setIsUpdated(flag);
        AppDB.getInstance().contactDao().insert(contact);
        return contact;
    }

    private static String keyids(List<Key> keys) {
        List<String> ids = new ArrayList<>();
        for (Key key : keys) ids.add(key.getKeyid());
        return ids.toString();
    }

    private static <T> List<T> observe(LiveData<T> data) {
        List<T> seen = new ArrayList<>();
        // observeForever needs no lifecycle owner and is never removed here; every emission is
        // appended in order.
        data.observeForever(seen::add);
        return seen;
    }

    private static <T> T last(List<T> seen) {
        // Callers wait for at least one emission first, because an empty list would throw.
        return seen.get(seen.size() - 1);
    }
}
