/*
 * Shows one key record passed in the launching intent, lets the user edit its property, board, tag
 * colour, grid location, key count, alarm code and notes, and posts the edited record to the
 * server. onCreate finds the views, then config reads the key and the cached drop-down lists
 * (getData) before filling the fields (setData). The picker dialogs write into the shared fields
 * propertyID, propertyTitle, boardID and tagColor, which addKeyData copies into the key before
 * syncKeys sends it as a one-element JSON array. Whether a board is chosen (boardID neither empty
 * nor "0") decides if the location is typed by hand or picked from the board's grid references
 * fetched from the server.
 */
package com.obdetro.maintainpadcontractor.activities.KeysManagement;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdetro.maintainpadcontractor.AppDB;
import com.obdetro.maintainpadcontractor.R;
import com.obdetro.maintainpadcontractor.activities.Settings.SharedPreference;
import com.obdetro.maintainpadcontractor.adapter.AdapterColorsRecyclerview;
import com.obdetro.maintainpadcontractor.model.DropDown;
import com.obdetro.maintainpadcontractor.model.DropDownList;
import com.obdetro.maintainpadcontractor.model.Key;
import com.obdetro.maintainpadcontractor.model.MDColors;
import com.obdetro.maintainpadcontractor.model.MDLocations;
import com.obdetro.maintainpadcontractor.model.Response;
import com.obdetro.maintainpadcontractor.model.SpinnerData;
import com.obdetro.maintainpadcontractor.network.ServiceError;
import com.obdetro.maintainpadcontractor.network.ServiceManager;
import com.obdetro.maintainpadcontractor.network.ServiceManagerCallbacks;
import com.obdetro.maintainpadcontractor.utils.AppPrefrences;
import com.obdetro.maintainpadcontractor.utils.Helper;
import com.obdetro.maintainpadcontractor.utils.InternalStorage;
import com.obdetro.maintainpadcontractor.utils.SweetAlertDialog;
import com.obdetro.maintainpadcontractor.utils.Utilities;

import ir.mirrajabi.searchdialog.SimpleSearchDialogCompat;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyDetail extends AppCompatActivity {
    Unbinder unbinder;
    TextView keyId;
    EditText keyLocation;
    EditText boardET;
    EditText tagColorET;
    EditText propertyAddress;
    EditText alarmCode;
    EditText notes;
    EditText noOfKeys;
    TextView lastDateOut;
    TextView lastDateIn;
    TextView lastPersonOutTo;
    TextView lastPersonInTo;
    ImageView imgBoard;
    private Context context;
    /**
     * The record being edited. config reads it from the intent, and addKeyData changes it in place
     * before it is sent and written to the local database.
     */
    private Key key;
    /**
     * Picker results that the fields do not show verbatim. setData starts them from the key and
     * addKeyData writes them back; an empty or "0" boardID means no board.
     */
    String propertyID = "";
    String propertyTitle = "";
    String boardID = "";
    String tagColor = "";
    /**
     * Lists from the cached drop-down object. getData never leaves boards or tagColors null;
     * properties is replaced with an empty list only when reading the cache fails.
     */
    ArrayList<SpinnerData> properties;
    ArrayList<SpinnerData> boards;
    ArrayList<SpinnerData> tagColors;
    Dialog dialog;
    Dialog dialogSubscription;
    SharedPreference sharedPreference;
    /**
     * Grid references for the current board, filled by getKeyLocation and offered by
     * searchDialogLocations. A board change empties the location field, so the next tap on it
     * fetches the list again.
     */
    ArrayList<MDLocations.MDLocation> locationsList;
    /**
     * Progress dialog from the latest sweetDialog call; each network callback dismisses it if it
     * is still showing.
     */
    SweetAlertDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_key_detail);
        locationsList=new ArrayList<>();
        // Pans the window so the focused field stays above the keyboard instead of resizing the
        // layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        keyId = findViewById(R.id.key_id);
        keyLocation = findViewById(R.id.key_location);
        boardET = findViewById(R.id.boardET);
        tagColorET = findViewById(R.id.tagColorET);
        propertyAddress = findViewById(R.id.property_address);
        alarmCode = findViewById(R.id.alarm_code);
        notes = findViewById(R.id.notes);
        noOfKeys = findViewById(R.id.no_of_keys);
        lastDateOut = findViewById(R.id.last_date_out);
        lastDateIn = findViewById(R.id.last_date_in);
        lastPersonOutTo = findViewById(R.id.last_person_out_to);
        lastPersonInTo = findViewById(R.id.last_person_in_to);
        imgBoard = findViewById(R.id.imgBoard);
        // config runs before ButterKnife.bind, which attaches onViewClicked to the listed view
        // IDs, so the fields are filled before any click can reach the handler.
        config();
        unbinder = ButterKnife.bind(this);
    }

    private void config() {
        context = this;
        // The launching intent must carry extras with the key as a Parcelable under "keyDetail";
        // getExtras() is dereferenced directly.
        key = getIntent().getExtras().getParcelable("keyDetail");
        setTitle("Edit Key Details");
        // getData must come first because setData looks up the board name in boards.
        getData();
        setData();
    }

    private void getData() {
        try {
            // Reads the serialized DropDownList stored under "dropDown"; an I/O or class-loading
            // failure falls to the catch, which leaves all three lists empty.
            DropDownList dl = (DropDownList) InternalStorage.readObject(context, "dropDown");
            properties = dl.getProperties();
            boards = dl.getBoards();
            tagColors = dl.getColors();
            if (boards == null)
                boards = new ArrayList<>();
            if (tagColors == null)
                tagColors = new ArrayList<>();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            properties = new ArrayList<>();
            boards = new ArrayList<>();
            tagColors = new ArrayList<>();
        }
    }

    private void setData() {
        try {
            // getBoardName returns "" when no board has this ID, so the field can be blank while
            // boardID still holds the stored ID.
            boardET.setText(getBoardName(key.getBaord()));
            boardID = key.getBaord();
            // Only a non-empty colour code is drawn. Color.parseColor accepts forms such as
            // "#RRGGBB"; a malformed code throws into the catch below, and every field after it
            // stays unfilled.
            if (!key.getKeyColor().isEmpty()) {
                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.RECTANGLE);
                int col = Color.parseColor(key.getKeyColor());
                shape.setColor(col);
                // Eight values give an x and y radius for each of the four corners, so all corners
                // are rounded by 18 pixels.
                shape.setCornerRadii(new float[]{18, 18, 18, 18, 18, 18, 18, 18});
                tagColorET.setBackground(shape);
                tagColor = key.getKeyColor();
            }
            propertyAddress.setText(key.getPropertyAddress());
            propertyID = key.getPropertyID();
            propertyTitle = key.getPropertyName();
            keyId.setText(key.getKeyid());
            noOfKeys.setText(key.getNumberofKeys());
            notes.setText(key.getNotes());
            keyLocation.setText(key.getKeyLocation());
            alarmCode.setText(key.getAlarmnumber());
            lastDateIn.setText(key.getCheckedInDate());
            lastDateOut.setText(key.getCheckedOutDate());
            lastPersonOutTo.setText(key.getCheckedOutTo());
            lastPersonInTo.setText(key.getCheckedInOutBy());

            // Without a board the location is typed freely and the clear icon is grey and
            // disabled. With a board the location is not focusable, so a tap runs the picker logic
            // in onViewClicked instead of opening the keyboard.
            if (boardID.equalsIgnoreCase("") || boardID.equalsIgnoreCase("0")) {
                imgBoard.setBackgroundResource(R.drawable.ic_search_gray);
                imgBoard.setEnabled(false);
                keyLocation.setFocusable(true);
                keyLocation.setFocusableInTouchMode(true);
            }else {
                imgBoard.setBackgroundResource(R.drawable.ic_baseline_cancel_24);
                imgBoard.setEnabled(true);
                keyLocation.setFocusable(false);
                keyLocation.setFocusableInTouchMode(false);
            }

        } catch (Exception e) {
            // Any failure while filling shows the exception text as a short toast.
            Helper.ShowShortToast(context, e.toString());
        }
    }

    /**
     * Linear scan that returns the name of the first board whose ID equals boardId, or "" when
     * none matches.
     */
    private String getBoardName(String boardId) {
        for (SpinnerData dd : boards
        ) {
            if (dd.getId().equals(boardId))
                return dd.getName();
        }
        return "";
    }

    @OnClick({R.id.addKeyBtn, R.id.property_address, R.id.boardET, R.id.tagColorET, R.id.key_location, R.id.imgBoard})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // The required-field check runs first, then connectivity; addKeyData runs only when
            // both pass.
            case R.id.addKeyBtn:
                if (isValid()) {
                    if (Helper.isNetworkAvailable(context)){
                        addKeyData();
                    } else {
                        Toast.makeText(context, "Make sure you have an active internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.imgBoard:
                // Location, board and tag colour all come from the board, so clearing the board
                // resets all three and makes the location editable again. With no board the tap
                // does nothing.
                if (!boardID.equals("") && !boardID.equalsIgnoreCase("0")) {
                    keyLocation.setText("");
                    boardET.setText("");
                    boardID = "";
                    keyLocation.setFocusable(true);
                    keyLocation.setFocusableInTouchMode(true);
                    imgBoard.setBackgroundResource(R.drawable.ic_search_gray);
                    tagColorET.setBackgroundResource(R.drawable.ic_round_border);
                    tagColor = "";
                }
                break;
            case R.id.boardET:
                searchDialogBoards(boardET, boards);
                break;
            case R.id.tagColorET:
                showDialog();
                break;
            case R.id.key_location:

                // With a board the location comes from the picker: fetch when there is no cached
                // list or the field is empty, otherwise open the picker on the cached list. For
                // example, right after a new board is chosen the field is "", so the first tap
                // fetches and auto-fills; a later tap opens the picker.
                if (!boardID.equals("") && !boardID.equalsIgnoreCase("0")) {
                    keyLocation.setFocusable(false);
                    keyLocation.setFocusableInTouchMode(false);
                    if (locationsList.size() == 0 || TextUtils.isEmpty(keyLocation.getText().toString())) {
                        getKeyLocation(boardID);
                    }else {
                        searchDialogLocations(keyLocation);
                    }
                }else {
                    // Without a board the field only needs focus so the user can type.
                    keyLocation.setFocusable(true);
                }

                break;
            case R.id.property_address:
                searchDialog();
                break;
        }
    }

    private boolean isValid() {
        // When both fields are empty both show errors at once; otherwise only the first empty one
        // is flagged.
        if (TextUtils.isEmpty(propertyAddress.getText().toString()) && TextUtils.isEmpty(keyLocation.getText().toString())) {
            propertyAddress.setError("*Field is required");
            keyLocation.setError("*Field is required");
            return false;
        } else if (TextUtils.isEmpty(propertyAddress.getText().toString())) {
            propertyAddress.setError("*Field is required");
            return false;
        } else if (TextUtils.isEmpty(keyLocation.getText().toString())) {
            keyLocation.setError("*Field is required");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Fetches the grid references for a board. On success the first one fills the location field.
     * Results replace locationsList, which the location search dialog lists. Any error is
     * reported as "no locations for this board".
     */
    public void getKeyLocation(String boardID){
        // The progress dialog opens before the request; each callback below dismisses it.
        sweetDialog("Getting key locations");
        HashMap<String, String> inputs = new HashMap<>();
        inputs.put("authToken", AppPrefrences.authToken);
        inputs.put("board_id", boardID);
        // The anonymous TypeToken subclass captures MDLocations as the type the service parses the
        // response into.
        Type resp = new TypeToken<MDLocations>() {
        }.getType();
        ServiceManager.fetchObject("/apis/v1/GetGridReferences", inputs, resp, context, new ServiceManagerCallbacks() {
            @Override
            public void onSuccess(Object resultData) {

                if (pDialog != null) {
                    if (pDialog.isShowing()) {
                        pDialog.dismissWithAnimation();
                    }
                }

                MDLocations model = (MDLocations) resultData;
                // Clearing and refilling keeps the same list object, which is the one
                // searchDialogLocations hands to the picker.
                locationsList.clear();
                locationsList.addAll(model.getData());
                // Auto-fills the first reference; with data [A1, A2] the field shows "A1" and both
                // stay available in the picker.
                if(model.getData().size()>0){
                    keyLocation.setText(model.getData().get(0).getName());
                }
            }

            @Override
            public void onError(ServiceError e) {
                if (pDialog != null) {
                    if (pDialog.isShowing()) {
                        pDialog.dismissWithAnimation();
                    }
                }
                showPopup("No key location available against this board. Please select another board");
            }

        });
    }

    /**
     * Picking an item only sets the field text.
     */
    private void searchDialogLocations(EditText editText){
        // The picker lists locationsList itself, so it shows whatever the last fetch stored.
        SimpleSearchDialogCompat<MDLocations.MDLocation> searchDialogCompat = new SimpleSearchDialogCompat<>(context,
                "Select key location", "Search key location",
                null, locationsList, (dialog, item, position) -> {
            editText.setText(item.getName());
            dialog.dismiss();
        });

        searchDialogCompat.show();
    }

    private void showPopup(String message) {

        // Not cancelable, so only the OK button closes it.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        builder1.setTitle("Alert");
        builder1.setMessage(message);
        builder1.setCancelable(false);

        builder1.setPositiveButton(
                android.R.string.ok,
                (dialog, id) -> dialog.cancel());

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    private void sweetDialog(String msg) {
        pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        // Sets the progress bar colour from a hex string.
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#25C0B2"));
        pDialog.setTitleText(msg);
        // Cancelable, so the user can close it with back while the request keeps running.
        pDialog.setCancelable(true);
        pDialog.show();
    }

    private void searchDialogBoards(EditText editText, ArrayList<SpinnerData> boardsList) {
        ArrayList<DropDown> listItems = createSampleDataForBoards(boardsList);
        SimpleSearchDialogCompat<DropDown> searchDialogCompat = new SimpleSearchDialogCompat<>(context,
                "Select board", "Search board",
                null, listItems, (dialog, item, position) -> {
            try {
                // A board pick stores its ID and takes its colour as the tag colour;
                // createSampleDataForBoards puts that colour in the slot getOrder reads. The
                // location is cleared so the next tap fetches this board's references.
                boardID = item.getId();
                tagColor = item.getOrder();
                keyLocation.setText("");
                keyLocation.setFocusable(false);
                editText.setText(item.getTitle());
                imgBoard.setBackgroundResource(R.drawable.ic_baseline_cancel_24);
                imgBoard.setEnabled(true);
                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.RECTANGLE);
                // If the colour does not parse, the catch runs after boardID, tagColor and the
                // board text are already set, and the dialog stays open.
                int col = Color.parseColor(item.getOrder());
                shape.setColor(col);
                shape.setCornerRadii(new float[]{18, 18, 18, 18, 18, 18, 18, 18});
                tagColorET.setBackground(shape);
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        searchDialogCompat.show();
    }

    /**
     * Wraps each board's name, ID and colour in a DropDown; the colour passed third is read back
     * with getOrder in the board pick handler.
     */
    private ArrayList<DropDown> createSampleDataForBoards(ArrayList<SpinnerData> boardsList) {
        ArrayList<DropDown> items = new ArrayList<>();
        for (SpinnerData item1 : boardsList) {
            items.add(new DropDown(item1.getName(), item1.getId(), item1.getColour()));
        }
        return items;
    }


    /**
     * Builds a new full-screen colour picker from tagColors on each call. Text typed in the search
     * box filters the adapter, and picking a colour draws it on the tag field and stores its code
     * in tagColor.
     */
    public void showDialog() {
        List<MDColors> colors = new ArrayList<>();
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.color_dialog_layout);
        EditText searchET = dialog.findViewById(R.id.searchET);
        RecyclerView myList = dialog.findViewById(R.id.recyclerViewColors);
        for (SpinnerData sd : tagColors
        ) {
            // Each entry carries the colour's display name and the code that is parsed and saved.
            colors.add(new MDColors(sd.getName(), sd.getCode()));
        }

        AdapterColorsRecyclerview adapterColorsRecyclerview = new AdapterColorsRecyclerview(colors);
        myList.setAdapter(adapterColorsRecyclerview);
        adapterColorsRecyclerview.setOnClickListener(colorDetail -> {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            int col = Color.parseColor(colorDetail.getCode());
            shape.setColor(col);
            shape.setCornerRadii(new float[]{18, 18, 18, 18, 18, 18, 18, 18});
            tagColorET.setBackground(shape);
            tagColor = colorDetail.getCode();
            dialog.dismiss();
        });
        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters again after every edit, so the list always matches the full search text.
                adapterColorsRecyclerview.getFilter().filter(s.toString());
            }
        });
        dialog.show();
        // The layout is set after show so the dialog window fills the screen.
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    }

    private void searchDialog() {
        ArrayList<DropDown> listItems = createSampleData(properties);
        SimpleSearchDialogCompat<DropDown> searchDialogCompat = new SimpleSearchDialogCompat<>(context,
                "Select Property", "Search Property",
                null, listItems, (dialog, item, position) -> {
            // A property pick shows the address, and keeps the ID and name that addKeyData copies
            // into the key.
            propertyAddress.setText(item.getName());
            propertyID = item.getId();
            propertyTitle = item.getOrder();
            dialog.dismiss();
        });


        searchDialogCompat.show();
    }

    /**
     * Each DropDown gets the address, the ID and the property name, which searchDialog reads back
     * via getName, getId and getOrder.
     */
    private ArrayList<DropDown> createSampleData(ArrayList<SpinnerData> properties) {
        ArrayList<DropDown> items = new ArrayList<>();
        for (SpinnerData item : properties) {
            items.add(new DropDown(item.getAddress_1(), item.getId(), item.getName()));
        }
        return items;
    }

    private void toast() {
        Helper.ShowShortToast(context, getString(R.string.key_update_success));
    }

    /**
     * Shows the progress dialog, then copies every field into the key, creating one with a random
     * 6-character ID only if none was passed in. If the location text differs from the stored one,
     * ignoring case, the user must acknowledge a QR reprint alert before the sync starts;
     * otherwise the sync starts at once when online.
     */
    private void addKeyData() {
        sweetDialog("Updating key");
        Log.e("========>", keyLocation.getText().toString());
        String str;
        if (key == null) {
            key = new Key();
            str = Helper.getRandomString(6);
        } else {
            str = key.getKeyid();
        }

        // A second check of the location and address fields through Utilities; if it fails, a
        // toast asks for basic information and nothing is sent.
        if (Utilities.getInstance().isValid(new EditText[]{keyLocation, propertyAddress})) {
            key.setKeyid(str);
            key.setPropertyID(propertyID);
            key.setPropertyName(propertyTitle);
            key.setPropertyAddress(propertyAddress.getText().toString());
            key.setBaord(boardID);
            key.setKeyColor(tagColor);
            key.setNumberofKeys(Utilities.getInstance().getString(noOfKeys));
            key.setAlarmnumber(Utilities.getInstance().getString(alarmCode));
            key.setNotes(Utilities.getInstance().getString(notes));
            key.setSubmittedBy(AppPrefrences.userId);
            // The display name is first and last name joined by one space.
            key.setUserName(AppPrefrences.firstName + " " + AppPrefrences.lastName);
            key.setUpdated(true);

            // The alert appears only when a stored location exists and differs; a null stored
            // location goes to the else branch. "a1" against "A1" counts as unchanged, but the
            // else branch still stores the typed text.
            if (key.getKeyLocation()!= null && !keyLocation.getText().toString().equalsIgnoreCase(key.getKeyLocation())){
                key.setKeyLocation(keyLocation.getText().toString());
                AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                builder1.setTitle("Alert");
                builder1.setMessage("The Key location has been changed, please reprint the QR code");
                builder1.setCancelable(false);

                builder1.setPositiveButton(
                        "OK",
                        (dialog, id) -> {

                            // Connectivity is checked again when OK is pressed because the alert
                            // waits on the user.
                            if (Helper.isNetworkAvailable(context)) {
                                syncKeys(getKeyJson(key));
                            } else {
                                Toast.makeText(KeyDetail.this, "No internet connection!", Toast.LENGTH_SHORT).show();
                            }
                            dialog.dismiss();
                        });
                AlertDialog alert11 = builder1.create();
                alert11.show();
            }else {
                key.setKeyLocation(keyLocation.getText().toString());
                if (Helper.isNetworkAvailable(context))
                    syncKeys(getKeyJson(key));
            }

        } else {
            Helper.ShowShortToast(context, getString(R.string.add_basic_info_first));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar home arrow goes through onBackPressed, so the same unsaved-change check
            // applies.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (key != null) {
            // Leaves at once only when the property ID and the location, count, alarm and notes
            // texts match the stored key ignoring case; board and tag colour are not compared. Any
            // difference opens the confirmation dialog.
            if (propertyID.equalsIgnoreCase(key.getPropertyID()) &&
                    Utilities.getInstance().getString(keyLocation).equalsIgnoreCase(key.getKeyLocation()) &&
                    Utilities.getInstance().getString(noOfKeys).equalsIgnoreCase(key.getNumberofKeys()) &&
                    Utilities.getInstance().getString(alarmCode).equalsIgnoreCase(key.getAlarmnumber())
                    && Utilities.getInstance().getString(notes).equalsIgnoreCase(key.getNotes())) {
                finish();
            } else {
                Utilities.getInstance().confirmDialog(this);
            }
        } else {
            Utilities.getInstance().confirmDialog(this);
        }
    }

    /**
     * Serializes the key as a JSON array holding one object. If a put throws, the object is never
     * added and "[]" is returned.
     */
    private String getKeyJson(Key key) {
        JSONArray array = new JSONArray();
        try {
            JSONObject data = new JSONObject();
            data.put("keyid", key.getKeyid());
            data.put("userName", key.getUserName());
            data.put("propertyAddress", key.getPropertyAddress());
            data.put("propertyName", key.getPropertyName());
            data.put("propertyID", key.getPropertyID());
            data.put("checkOut", key.getKeyStatus());
            data.put("board", key.getBaord());
            data.put("keyColor", key.getKeyColor());
            data.put("keyLocation", key.getKeyLocation());
            data.put("numberofKeys", key.getNumberofKeys());
            data.put("alarmnumber", key.getAlarmnumber());
            // Staff users get a "staff_" prefix taken from the preferences, not from the key: user
            // ID 42 becomes "staff_42".
            if (AppPrefrences.isStaff)
                data.put("submittedBy", "staff_" + AppPrefrences.userId);
            else
                data.put("submittedBy", AppPrefrences.userId);
            data.put("assignedBy", key.getAssignedBy());
            data.put("assignedTo", key.getAssignedTo());
            data.put("notes", key.getNotes());
            // The date field is built by Utilities from the key's creation value.
            data.put("date", Utilities.getInstance().getDateString(key.getCreated_on()));
            array.put(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    private void syncKeys(String completeJobsJSON) {
        HashMap<String, String> inputs = new HashMap<>();
        inputs.put("authToken", AppPrefrences.authToken);
        // The size "1" matches the single object in dataarr.
        inputs.put("size", String.valueOf(1));
        inputs.put("dataarr", completeJobsJSON);

        Type resp = new TypeToken<Response>() {
        }.getType();
        ServiceManager.fetchObject("/apis/v1/AddKeys", inputs, resp, context, new ServiceManagerCallbacks() {
            @Override
            public void onSuccess(Object resultData) {

                if (pDialog != null) {
                    if (pDialog.isShowing()) {
                        pDialog.dismissWithAnimation();
                    }
                }

                Response model = (Response) resultData;
                Log.e("Response : ", new Gson().toJson(model));
                // Once the server accepts the data, the same key object updates the local database
                // row and the screen closes.
                AppDB.getInstance().propertyKeyDao().update(key);
                finish();
            }

            @Override
            public void onError(ServiceError e) {
                if (pDialog != null) {
                    if (pDialog.isShowing()) {
                        pDialog.dismissWithAnimation();
                    }
                }
                // A 400 code shows the subscription-expired dialog with the server's message; any
                // other error shows a generic sync failure.
                if (e.getCode() == 400) {
                    showSubscriptionExpired(e.getMessage());
                } else {
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
                    sweetAlertDialog.setTitleText("Error in syncing data try again.");
                    sweetAlertDialog.show();
                }
            }

        });
    }

    /**
     * Shows the server message with an offline-mode note. Pressing OK stores "ExpireSubcription"
     * under the jobs download date preference. Any earlier copy of this dialog is dismissed first
     * so only one shows; exceptions are only printed.
     */
    void showSubscriptionExpired(String err) {
        try {
            sharedPreference = SharedPreference.getInstance(KeyDetail.this);
            if (null != dialogSubscription && dialogSubscription.isShowing()) {
                dialogSubscription.dismiss();
            }

            dialogSubscription = new Dialog(KeyDetail.this, R.style.AlertDialogTheme);
            dialogSubscription.setContentView(R.layout.dialog_subcription_expired);
            TextView txtMessage = dialogSubscription.findViewById(R.id.txtMessage);
            TextView btn_ok = dialogSubscription.findViewById(R.id.btn_ok);
            txtMessage.setText(err + "\n\nNote: You can still use our app in offline mode, but you don't have latest data");
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sharedPreference.putString(Helper.jobsDownloadDate, "ExpireSubcription");
                    dialogSubscription.dismiss();
                }
            });
            dialogSubscription.show();
            dialogSubscription.setCanceledOnTouchOutside(true);
            // The width is set after show so the dialog spans the screen, with height fitted to
            // its content.
            Objects.requireNonNull(dialogSubscription.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
