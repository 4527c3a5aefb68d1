/*
 * Tests the key edit screen against dropdown data stored the way the app stores it. It covers the
 * fields shown from the key and the property, board, location and colour pickers. It also covers
 * saving to both the server and the local database, required fields, and the reprint prompt after
 * a location change. An expired-subscription reply and the confirm shown on back only when
 * something changed are tested too.
 */
package com.obdetro.maintainpadcontractor.activities.KeysManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.StartHome.waitFor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obdetro.maintainpadcontractor.AppDB;
import com.obdetro.maintainpadcontractor.AppTest;
import com.obdetro.maintainpadcontractor.R;
import com.obdetro.maintainpadcontractor.model.DropDownList;
import com.obdetro.maintainpadcontractor.model.Key;
import com.obdetro.maintainpadcontractor.utils.AppPrefrences;
import com.obdetro.maintainpadcontractor.utils.InternalStorage;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import stubs.StandInServer;
import stubs.StartHome;

public class KeyDetailTest extends AppTest {
    /**
     * Set by open(Key) and read by the helpers below.
     */
    private KeyDetail screen;

    @Test
    public void editsTheKeyOnTheServerAndLocally() {
        open(null);
        // The stored board "1" shows as its title, Main Board, taken from the dropdown data.
        assertEquals("KOAK01 12 Oak Road, Leeds Main Board A1 2 1234", text(R.id.key_id) + " " + text(R.id.property_address)
                + " " + text(R.id.boardET) + " " + text(R.id.key_location) + " " + text(R.id.no_of_keys) + " " + text(R.id.alarm_code));
        // The key's colour "#FF0000" fills the tag background.
        assertEquals(Color.RED, colour());

        edit(R.id.notes).setText("Spare in the safe");
        tap(R.id.addKeyBtn);
        // Saving runs asynchronously, so the test waits for the screen to finish before checking
        // both copies.
        waitFor(screen::isFinishing);
        assertEquals("Spare in the safe", server("notes"));
        assertEquals("Spare in the safe", AppDB.getInstance().propertyKeyDao().getKey("KOAK01").getNotes());
    }

    @Test
    public void propertyPickShowsTheAddressAndSavesThePropertyName() {
        open(null);
        tap(R.id.property_address);
        Dialog search = ShadowDialog.getLatestDialog();
        // The list shows addresses. Picking index 1 closes the dialog and fills in the address,
        // and save then sends that property's name and ID, Mill Court and 2.
        assertEquals("[12 Oak Road, Leeds, 4 Mill Lane, York, 27 Quay Street, Hull]", pick(search, 1));
        assertFalse(search.isShowing());
        assertEquals("4 Mill Lane, York", text(R.id.property_address));

        tap(R.id.addKeyBtn);
        waitFor(screen::isFinishing);
        assertEquals("Mill Court", server("propertyName"));
        assertEquals("2", server("propertyID"));
    }

    @Test
    public void boardPickClearsTheLocationWhichComesFromThatBoard() {
        Key key = storedKey(1, "KOAK01", "IN");
        // Board "3" is set before the screen opens, so it starts on Spare Board.
        key.setBaord("3");
        open(key);
        assertEquals("Spare Board", text(R.id.boardET));
        tap(R.id.boardET);
        assertEquals("[Main Board, Back Office, Spare Board]", pick(ShadowDialog.getLatestDialog(), 0));
        // Picking a board sets its colour, #3366CC for Main Board, and empties the location, which
        // belonged to the old board.
        assertEquals("Main Board", text(R.id.boardET));
        assertEquals(Color.parseColor("#3366CC"), colour());
        assertEquals("", text(R.id.key_location));

        // The first tap on an empty location fills it, asynchronously, with the board's first
        // location.
        tap(R.id.key_location);
        waitFor(() -> text(R.id.key_location).equals("A1"));
        // The next tap lists the board's locations, and index 2 picks B1.
        tap(R.id.key_location);
        assertEquals("[A1, A2, B1]", pick(ShadowDialog.getLatestDialog(), 2));
        assertEquals("B1", text(R.id.key_location));

        // Switching to index 1, Back Office, limits the locations to that board's only one, C1.
        tap(R.id.boardET);
        pick(ShadowDialog.getLatestDialog(), 1);
        tap(R.id.key_location);
        waitFor(() -> text(R.id.key_location).equals("C1"));
        tap(R.id.key_location);
        assertEquals("[C1]", pick(ShadowDialog.getLatestDialog(), 0));
    }

    @Test
    public void colourDialogSearchesAndSetsAndClearBoardClearsAll() {
        open(null);
        tap(R.id.tagColorET);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.recyclerViewColors);
        // All three colours are listed before any search.
        assertEquals(3, list.getAdapter().getItemCount());
        ((EditText) dialog.findViewById(R.id.searchET)).setText("RE");
        // Filtering is asynchronous, so the test waits for both the adapter count and the laid-out
        // rows to drop to two.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        assertEquals("Green", ((TextView) list.getChildAt(1).findViewById(R.id.colorName)).getText().toString());
        // Tapping a row sets that colour, #00AA00 for Green, and closes the dialog.
        list.getChildAt(1).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Color.parseColor("#00AA00"), colour());

        // Clearing the board empties board and location, makes the location editable again and
        // puts back the plain bordered background.
        tap(R.id.imgBoard);
        assertEquals("", text(R.id.boardET) + text(R.id.key_location));
        assertTrue(edit(R.id.key_location).isFocusable());
        assertEquals(R.drawable.ic_round_border, shadowOf(edit(R.id.tagColorET).getBackground()).getCreatedFromResId());
    }

    @Test
    public void emptyAddressAndLocationAreMarkedAndNothingIsSent() {
        open(null);
        edit(R.id.property_address).setText("");
        edit(R.id.key_location).setText("");
        // The check stops the save before any dialog or toast appears, and the screen stays open.
        tap(R.id.addKeyBtn);
        assertEquals("*Field is required", edit(R.id.property_address).getError());
        assertEquals("*Field is required", edit(R.id.key_location).getError());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void changedLocationAsksToReprintThenSaves() {
        open(null);
        edit(R.id.key_location).setText("B1");
        tap(R.id.addKeyBtn);
        // The prompt comes before sending, so the server still has A1 until the positive button is
        // pressed.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The Key location has been changed, please reprint the QR code", shadowOf(alert).getMessage().toString());
        assertEquals("A1", server("keyLocation"));

        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing);
        assertEquals("B1", server("keyLocation"));
        assertEquals("B1", AppDB.getInstance().propertyKeyDao().getKey("KOAK01").getKeyLocation());
    }

    @Test
    public void expiredSubscriptionShowsTheServerMessageAndStays() {
        open(null);
        // The token is swapped after the screen opens, so the save goes out with it and the server
        // answers with the expired message.
        AppPrefrences.authToken = "token-expired";
        edit(R.id.notes).setText("Spare in the safe");
        tap(R.id.addKeyBtn);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage) != null);
        Dialog expired = ShadowDialog.getLatestDialog();
        assertTrue(expired.isShowing());
        assertTrue(((TextView) expired.findViewById(R.id.txtMessage)).getText().toString()
                .startsWith("Your subscription has expired. Please renew it to sync your data."));
        assertFalse(screen.isFinishing());
        // Neither copy changes: the server keeps its notes, and the local key keeps the empty
        // notes that storedKey gave it.
        assertEquals("Front and back door", server("notes"));
        assertEquals("", AppDB.getInstance().propertyKeyDao().getKey("KOAK01").getNotes());
    }

    @Test
    public void backAsksOnlyWhenThereAreUnsavedChanges() {
        open(null);
        // 3 differs from the stored 2, so back asks first, and No keeps the screen.
        edit(R.id.no_of_keys).setText("3");
        screen.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.are_you_sure_to_exit), shadowOf(ask).getMessage().toString());
        assertFalse(screen.isFinishing());

        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Back at 2 nothing differs, so back finishes without a new dialog and the latest alert is
        // still the first one.
        edit(R.id.no_of_keys).setText("2");
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(ask, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** As the app runs: HomeActivity, the stand-in's dropdowns stored, the screen with the key (null: KOAK01). */
    private void open(Key key) {
        try {
            // home() starts the app and serves as the Context; the dropdown JSON resource is
            // parsed into DropDownList and written under "dropDown" before the screen opens.
            InternalStorage.writeObject(home(), "dropDown", new Gson().fromJson(new InputStreamReader(
                    StandInServer.class.getResourceAsStream("standin-data.json")), DropDownList.class));
        } catch (IOException e) {
            // Failing here stops the test rather than running the screen without dropdown data.
            throw new AssertionError(e);
        }
        key = key == null ? storedKey(1, "KOAK01", "IN") : key;
        screen = open(KeyDetail.class, key);
    }

    /** A click, then the main looper run: ButterKnife takes the next click only after that. */
    private void tap(int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a search dialog's row; gives the titles listed. */
    private static String pick(Dialog dialog, int position) {
        // Search dialogs are reached through their first ListView, searched depth-first from the
        // decor view.
        ListView list = find(dialog.getWindow().getDecorView());
        List<Object> titles = new ArrayList<>();
        // Titles are read before the click, which closes the dialog.
        for (int i = 0; i < list.getAdapter().getCount(); i++) titles.add(list.getAdapter().getItem(i));
        // The row view comes from the adapter itself, and the position doubles as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return titles.toString();
    }

    private static ListView find(View v) {
        ListView found = v instanceof ListView ? (ListView) v : null;
        // Stops at the first ListView found; a tree with none gives null.
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = find(((ViewGroup) v).getChildAt(i));
        }
        return found;
    }

    private EditText edit(int id) {
        return screen.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int colour() {
        // The background must be a GradientDrawable, and the default colour of its ColorStateList
        // is the tag colour.
        return ((GradientDrawable) edit(R.id.tagColorET).getBackground()).getColor().getDefaultColor();
    }

    /** KOAK01's field on the stand-in. */
    private static String server(String field) {
        for (JsonObject key : StartHome.server.keys()) {
            // A missing KOAK01 gives null; a missing field throws.
            if (key.get("keyid").getAsString().equals("KOAK01")) return key.get(field).getAsString();
        }
        return null;
    }
}
