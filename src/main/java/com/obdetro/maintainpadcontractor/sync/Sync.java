/*
 * Uploads pending local contacts, check-ins and keys to the server, then optionally downloads
 * dropdowns, contacts, keys and key history into the local database. syncData runs one pass: it
 * uploads the first non-empty pending group, in the order contacts, check-ins, keys. Each upload's
 * success callback calls syncData again while isActivity is true, so passes repeat until nothing
 * is pending. The download steps are chained the same way, each started from the previous step's
 * callback. The singleton's fields hold the run flags, the progress dialog and the record lists
 * that the callbacks mark, so each method relies on the fields set by the step before it.
 */
package com.obdetro.maintainpadcontractor.sync;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.mobileconnectors.s3.transfermanager.Upload;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.google.gson.reflect.TypeToken;
import com.obdetro.maintainpadcontractor.AppDB;
import com.obdetro.maintainpadcontractor.R;
import com.obdetro.maintainpadcontractor.activities.HomeActivity;
import com.obdetro.maintainpadcontractor.activities.Settings.SharedPreference;
import com.obdetro.maintainpadcontractor.model.CheckInOut;
import com.obdetro.maintainpadcontractor.model.Contact;
import com.obdetro.maintainpadcontractor.model.Contacts;
import com.obdetro.maintainpadcontractor.model.DropDownList;
import com.obdetro.maintainpadcontractor.model.Key;
import com.obdetro.maintainpadcontractor.model.KeyList;
import com.obdetro.maintainpadcontractor.model.KeyLog;
import com.obdetro.maintainpadcontractor.model.KeyLogList;
import com.obdetro.maintainpadcontractor.model.Response;
import com.obdetro.maintainpadcontractor.network.ServiceError;
import com.obdetro.maintainpadcontractor.network.ServiceManager;
import com.obdetro.maintainpadcontractor.network.ServiceManagerCallbacks;
import com.obdetro.maintainpadcontractor.utils.AppPrefrences;
import com.obdetro.maintainpadcontractor.utils.Helper;
import com.obdetro.maintainpadcontractor.utils.InternalStorage;
import com.obdetro.maintainpadcontractor.utils.SweetAlertDialog;
import com.obdetro.maintainpadcontractor.utils.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared instance obtained through getInstance. Every entry point refreshes context from
 * HomeActivity.getMain() before making requests or showing dialogs.
 */
public class Sync {
    /**
     * Subscription-expired dialog. It is kept so that a dialog already showing can be dismissed
     * before a new one is built.
     */
    Dialog dialog;
    private HomeActivity context;
    SharedPreference sharedPreference;
    /**
     * True while a chained run is active. Success callbacks continue to the next step only while
     * it is true. Errors, the Cancel button and the end of key history download set it back to
     * false.
     */
    private boolean isActivity = false;
    private static Sync sync;
    /**
     * Pending records captured before an upload. The success callback marks the same list, so
     * reloading the list between building the JSON and getting the response changes which rows are
     * marked as synced.
     */
    private List<Contact> contacts;
    private List<CheckInOut> checkIns;
    private List<Key> keys;
    /**
     * Gates both the creation of the progress dialog and every effect of updateNotification.
     */
    private boolean showLoading = false;
    ProgressDialog progress;
    /**
     * The download phase starts only when this flag and isActivity are both true after nothing is
     * left to upload.
     */
    private boolean downloadAllow = false;

    /**
     * Downloaded lists handed from network callbacks to the AsyncTasks. Each task reads its field
     * in the background, not a copy taken when it was started.
     */
    private List<Key> downloadKeys;
    private List<Contact> downloadContacts;
    private List<KeyLog> downloadKeyHistories;

    /**
     * Created lazily on the first call and reused after that, so the flags and lists persist
     * between runs.
     */
    public static Sync getInstance() {
        if (sync == null) {
            sync = new Sync();
        }
        return sync;
    }

    /**
     * Entry point for a sync run. The guard tests the field, not the parameter: while a run is
     * active, a new request only shows a toast and its flags are ignored. A call with isActivity
     * false performs a single upload step, because the callbacks do not re-enter syncData.
     */
    public void activitySyncData(boolean isActivity, boolean showLoading, boolean downloadAllow) {
        context = HomeActivity.getMain();
        if (this.isActivity) {
            Toast.makeText(context, "Auto data syncing is in progress", Toast.LENGTH_SHORT).show();
        } else {
            this.isActivity = isActivity;
            this.showLoading = showLoading;
            this.downloadAllow = downloadAllow;
            syncData();
        }
    }

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    /**
     * One pass of the run. Example: with 2 pending contacts, 1 check-in and no keys, pass one
     * uploads contacts (15), pass two uploads check-ins (30), and pass three finds nothing
     * pending. That third pass records the download date and then either downloads (60) or
     * finishes (100).
     */
    private void syncData() {
        HomeActivity.isSyncing = true;
        context = HomeActivity.getMain();
        // Builds the upload folder from the saved server URL. The scheme is removed, then one of
        // two known domain suffixes is removed, so the leading host label becomes the folder name
        // under uploads. If the URL is empty, uploadPath becomes the empty string.
        String url = context.getSharedPreferences("Urlfile", Context.MODE_PRIVATE).getString("url", "");
        url = url.replace("https://", "");
        if (url.contains(".maintainpad.net")) {
            uploadPath = url.replace(".maintainpad.net", "");
        } else {
            uploadPath = url.replace(".uptivity.live", "");
        }
        if (showLoading) {
            // A dialog that is already showing is reused, so later passes advance the same
            // progress bar. updateNotification(100) nulls the field so the next run builds a new
            // dialog.
            if (progress == null) {
                progress = new ProgressDialog(context);
                progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progress.setProgress(0);
                progress.setIndeterminate(false);
                progress.setCancelable(false);
                progress.setProgressNumberFormat(null);
                progress.setTitle("Syncing data");

                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // The longer-wait message is added only when the mobile network reports CONNECTED.
                if (connectivityManager != null && (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) {
                    progress.setMessage("Syncing data using mobile connection this may take longer please wait");
                }
                // Cancel only clears isActivity and drops the dialog. A request that is already in
                // flight still completes, but its success callback no longer continues the chain.
                progress.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isActivity = false;
                        progress.dismiss();
                        progress = null;
                    }
                });
                progress.show();
            }
        }

        // When offline, the run ends at once and isSyncing is cleared.
        if (Helper.isNetworkAvailable(context)) {
            // All three pending sets are read at the start of every pass, so records added during
            // a run are picked up by the next pass.
            keys = AppDB.getInstance().propertyKeyDao().toSyncKeys();
            contacts = AppDB.getInstance().contactDao().toSyncContacts();
            checkIns = AppDB.getInstance().checkInOutDao().toSyncCheckIn();
            if (contacts.size() > 0) {
                updateNotification(15);
                syncContacts(getContactJson(), context);
            } else if (checkIns.size() > 0) {
                updateNotification(30);
                syncCheckInOut();
            } else if (keys.size() > 0) {
                updateNotification(45);
                syncKeys(getKeyJson(), context);
            } else {
                sharedPreference = SharedPreference.getInstance(context);
                // The download date is taken from the current time in seconds and formatted by
                // Helper.getDateFromTimeStamp.
                sharedPreference.putString(Helper.jobsDownloadDate, Helper.getDateFromTimeStamp("" + (System.currentTimeMillis() / 1000)));
                if (downloadAllow && isActivity) {
                    updateNotification(60);
                    getDropdown();
                } else {
                    isActivity = false;
                    updateNotification(100);
                }
            }
        } else {
            HomeActivity.isSyncing = false;
            isActivity = false;
            updateNotification(100);
        }
    }

    /**
     * Builds the JSON array for pending check-ins and uploads local signature images to S3 first.
     * Because uploadImageToS3 blocks on the network, this must run off the main thread, as
     * UploadCheckInOutS3 does. A signature value that contains "http" is sent unchanged. A record
     * that throws JSONException is skipped, and the rest are still encoded.
     */
    public String getCheckInOutJson(Context ctx) {
        String collect_sign, return_sign, chk_sign;
        JSONArray profileObj = new JSONArray();
        checkIns = AppDB.getInstance().checkInOutDao().toSyncCheckIn();
        for (int i = 0; i < checkIns.size(); i++) {
            try {
                CheckInOut checkInOut = checkIns.get(i);
                JSONObject o = new JSONObject();
                // Each of the three signatures is handled the same way. A null or empty path
                // returns "" from uploadImageToS3, and a value that is already remote is copied as
                // is.
                if (checkInOut.getCheckout_sign() != null && !checkInOut.getCheckout_sign().contains("http") && !checkInOut.getCheckout_sign().contains("https")) {
                    chk_sign = uploadImageToS3(checkInOut.getCheckout_sign(), "/checkInImages/", ctx);
                } else {
                    chk_sign = checkInOut.getCheckout_sign();
                }
                if (checkInOut.getCollector_sign() != null && !checkInOut.getCollector_sign().contains("http") && !checkInOut.getCollector_sign().contains("https")) {
                    collect_sign = uploadImageToS3(checkInOut.getCollector_sign(), "/checkInImages/", ctx);
                } else {
                    collect_sign = checkInOut.getCollector_sign();
                }
                if (checkInOut.getReturner_sign() != null && !checkInOut.getReturner_sign().contains("http") && !checkInOut.getReturner_sign().contains("https")) {
                    return_sign = uploadImageToS3(checkInOut.getReturner_sign(), "/checkInImages/", ctx);
                } else {
                    return_sign = checkInOut.getReturner_sign();
                }
                // A signature still on the device that got no URL keeps every check-in pending.
                if (notUploaded(checkInOut.getCheckout_sign(), chk_sign) || notUploaded(checkInOut.getCollector_sign(), collect_sign)
                        || notUploaded(checkInOut.getReturner_sign(), return_sign)) {
                    return null;
                }

                // Null or empty signature values are left out of the object, so the server
                // receives no key for them.
                if (chk_sign != null && !chk_sign.isEmpty()) {
                    o.remove("checkout_sign");
                    o.put("checkout_sign", chk_sign);
                }
                if (collect_sign != null && !collect_sign.isEmpty()) {
                    o.remove("collector_sign");
                    o.put("collector_sign", collect_sign);
                }
                if (return_sign != null && !return_sign.isEmpty()) {
                    o.remove("returner_sign");
                    o.put("returner_sign", return_sign);
                }

                o.put("keyid", checkInOut.getKeyid());
                if (checkInOut.getCheckedOutTo() != null) {
                    o.put("checkedOutTo", checkInOut.getCheckedOutTo());
                    o.put("contact_type", checkInOut.getContact_type());
                }
                // Each date is sent only when it is non-empty, after conversion by
                // Utilities.getUKtoUs.
                if (checkInOut.getCheckedOutDate() != null && !checkInOut.getCheckedOutDate().equalsIgnoreCase(""))
                    o.put("checkedOutDate", Utilities.getInstance().getUKtoUs(checkInOut.getCheckedOutDate()));
                if (checkInOut.getCheckedInDate() != null && !checkInOut.getCheckedInDate().equalsIgnoreCase(""))
                    o.put("checkedInDate", Utilities.getInstance().getUKtoUs(checkInOut.getCheckedInDate()));

                // Staff accounts send their id with a "staff_" prefix, and all other users send
                // the plain id. The download requests use the same pattern.
                if (AppPrefrences.isStaff) {
                    o.put("checkedInOutBy", "staff_" + AppPrefrences.userId);
                } else {
                    o.put("checkedInOutBy", AppPrefrences.userId);
                }

                if (checkInOut.getStatus() != null) o.put("status", checkInOut.getStatus());

                if (checkInOut.getReturn_by_date() != null && !checkInOut.getReturn_by_date().equalsIgnoreCase(""))
                    o.put("return_by_date", Utilities.getInstance().getDateString(checkInOut.getReturn_by_date()));
                profileObj.put(o);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return profileObj.toString();
    }

    /**
     * True only for a non-null path that names a file still on disk while the upload produced "".
     * A remote URL is not an existing file, so it never counts. The url is non-null whenever path
     * is non-null, because uploadImageToS3 returns "" or a URL, and remote values are copied from
     * path.
     */
    private boolean notUploaded(String path, String url) {
        return path != null && new File(path).exists() && url.isEmpty();
    }

    /**
     * Reloads pending check-ins and starts the background upload only when there are any. No task
     * is started for an empty list.
     */
    public void syncCheckInOut() {
        context = HomeActivity.getMain();
        checkIns = AppDB.getInstance().checkInOutDao().toSyncCheckIn();
        if (checkIns.size() > 0) {
            new UploadCheckInOutS3(context).execute();
        }

    }
    /**
     * Builds the check-in JSON, including the blocking S3 uploads, in doInBackground, then posts
     * it to the server from onPostExecute on the main thread.
     */
    public class UploadCheckInOutS3 extends AsyncTask<Void, Void, Void> {

        String checkInOutArray = "";
        HomeActivity context;

        UploadCheckInOutS3(HomeActivity context) {
            this.context = context;
        }


        @Override
        protected Void doInBackground(Void... voids) {
            // Uses the outer Sync context for reading preferences during the uploads. The task's
            // own context is used for the dialogs and the request.
            checkInOutArray = getCheckInOutJson(Sync.this.context);
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            Sync.this.context = HomeActivity.getMain();
            // A null result means at least one local signature failed to upload. The run is ended,
            // and nothing is sent for any check-in.
            if (checkInOutArray == null) {
                HomeActivity.isSyncing = false;
                isActivity = false;
                updateNotification(100);
                new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Error in syncing data try again.")
                        .show();
                return;
            }
            Map<String, String> map = new HashMap<String, String>();
            map.put("authToken", AppPrefrences.authToken);
            // checkIns was reloaded inside getCheckInOutJson, so the size matches the rows the
            // JSON was built from, except any rows skipped on JSONException.
            map.put("size", String.valueOf(checkIns.size()));
            map.put("dataarr", checkInOutArray);
            Type type = new TypeToken<Response>() {
            }.getType();
            ServiceManager.fetchObject("/apis/v1/CheckInOut", map, type, context, new ServiceManagerCallbacks() {
                @Override
                public void onSuccess(Object serviceResponse) {
                    // Each uploaded check-in is marked with isUpdated "0" before deleteSync is
                    // called, so the update runs on rows that still exist.
                    for (CheckInOut checkInOut : checkIns) {
                        checkInOut.setIsUpdated("0");
                        AppDB.getInstance().checkInOutDao().updateCheckIn(checkInOut);
                    }
                    AppDB.getInstance().checkInOutDao().deleteSync();
                    if (isActivity) {
                        syncData();
                    }
                }

                @Override
                public void onError(ServiceError error) {
                    HomeActivity.isSyncing = false;
                    isActivity = false;
                    updateNotification(100);
                    // A 400 response is shown as the subscription-expired dialog. Every other
                    // error shows a generic retry alert. In both cases the run has already been
                    // stopped.
                    if (error.getCode() == 400) {
                        showSubscriptionExpired(context, error.getMessage());
                    } else {
                        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Error in syncing data try again.")
                                .show();
                    }
                }
            });
        }
    }


    /**
     * Reloads the pending contacts into the shared field. The success callback in syncContacts
     * iterates this same field, which is why this must run before the request is sent.
     */
    public String getContactJson() {
        contacts = AppDB.getInstance().contactDao().toSyncContacts();
        JSONArray profileObj = new JSONArray();
        for (int i = 0; i < contacts.size(); i++) {
            try {
                Contact c = contacts.get(i);
                JSONObject o = new JSONObject();
                o.put("contactId", c.getContactId());
                o.put("contact_title", c.getContact_title());
                o.put("address", c.getAddress2());
                o.put("postCode", c.getPostCode());
                o.put("mobile_number", c.getMobile_number());
                o.put("email", c.getEmail());
                // siteid always comes from the current preferences, not from the contact record.
                o.put("siteid", AppPrefrences.siteId);
                o.put("contact_type", c.getContact_type());
                profileObj.put(o);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return profileObj.toString();
    }

    /**
     * Posts the contacts array. The size sent and the rows marked on success both come from the
     * contacts field, so that field must still hold the list that produced dataArray.
     */
    private void syncContacts(String dataArray, HomeActivity ctx) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("authToken", AppPrefrences.authToken);
        map.put("size", String.valueOf(contacts.size()));
        map.put("dataarr", dataArray);
        Type type = new TypeToken<Response>() {
        }.getType();
        ServiceManager.fetchObject("/apis/v1/AddContacts", map, type, ctx, new ServiceManagerCallbacks() {
            @Override
            public void onSuccess(Object serviceResponse) {
                for (Contact contact : contacts) {
                    contact.setIsUpdated("0");
                    AppDB.getInstance().contactDao().update(contact);
                }
                if (isActivity) {
                    syncData();
                }
            }

            @Override
            public void onError(ServiceError error) {
                HomeActivity.isSyncing = false;
                isActivity = false;
                updateNotification(100);
                if (error.getCode() == 400) {
                    showSubscriptionExpired(ctx, error.getMessage());
                } else {
                    new SweetAlertDialog(ctx, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Error in syncing data try again.")
                            .show();
                }
            }
        });
    }

    /**
     * Uploads contacts and then starts the key upload straight away, without waiting for the
     * contact response. Both requests are outstanding at the same time.
     */
    public void syncContact() {
        context = HomeActivity.getMain();
        contacts = AppDB.getInstance().contactDao().toSyncContacts();
        if (contacts.size() > 0) {
            syncContacts(getContactJson(), context);
            syncKeys();
        }
    }


    /**
     * Encodes the keys field as it stands and does not reload it, so callers must fill keys first,
     * as syncData and syncKeys() do.
     */
    public String getKeyJson() {
        JSONArray profileObj = new JSONArray();
        for (int i = 0; i < keys.size(); i++) {
            try {
                Key key = keys.get(i);
                JSONObject o = new JSONObject();
                o.put("keyid", key.getKeyid());
                o.put("userName", key.getUserName());
                o.put("propertyAddress", key.getPropertyAddress());
                o.put("propertyName", key.getPropertyName());
                o.put("propertyID", key.getPropertyID());
                // The checkOut field carries the key's status value.
                o.put("checkOut", key.getKeyStatus());
                o.put("board", key.getBaord());
                o.put("keyColor", key.getKeyColor());
                o.put("keyLocation", key.getKeyLocation());
                o.put("numberofKeys", key.getNumberofKeys());
                o.put("alarmnumber", key.getAlarmnumber());
                if (AppPrefrences.isStaff) {
                    o.put("submittedBy", "staff_" + AppPrefrences.userId);
                } else {
                    o.put("submittedBy", AppPrefrences.userId);
                }
                o.put("assignedBy", key.getAssignedBy());
                o.put("assignedTo", key.getAssignedTo());
                o.put("notes", key.getNotes());
                // The date field is the key's created_on value formatted by getDateString.
                o.put("date", Utilities.getInstance().getDateString(key.getCreated_on()));
                profileObj.put(o);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return profileObj.toString();
    }

    /**
     * Posts the keys array. On success, every key in the field is marked not updated and saved
     * back.
     */
    private void syncKeys(String dataArray, HomeActivity ctx) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("authToken", AppPrefrences.authToken);
        map.put("size", String.valueOf(keys.size()));
        map.put("dataarr", dataArray);
        Type type = new TypeToken<Response>() {
        }.getType();
        ServiceManager.fetchObject("/apis/v1/AddKeys", map, type, ctx, new ServiceManagerCallbacks() {
            @Override
            public void onSuccess(Object serviceResponse) {
                for (Key key : keys) {
                    key.setUpdated(false);
                    AppDB.getInstance().propertyKeyDao().update(key);
                }
                if (isActivity) {
                    syncData();
                }
            }

            @Override
            public void onError(ServiceError error) {
                HomeActivity.isSyncing = false;
                isActivity = false;
                updateNotification(100);
                if (error.getCode() == 400) {
                    showSubscriptionExpired(ctx, error.getMessage());
                } else {
                    new SweetAlertDialog(ctx, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Error in syncing data try again.")
                            .show();
                }
            }
        });
    }

    /**
     * Loads keys with getAlltoSync, a different DAO query from the toSyncKeys query that syncData
     * uses.
     */
    public void syncKeys() {
        context = HomeActivity.getMain();
        keys = AppDB.getInstance().propertyKeyDao().getAlltoSync();
        if (keys.size() > 0) {
            syncKeys(getKeyJson(), context);
        }
    }


    /**
     * Converts dd/MM/yyyy to yyyy-MM-dd with a time part. Because hh is a 12-hour field, the
     * parsed midnight prints as 12:00:00. Unparseable input returns "".
     */
    private String changeDateFormat(String date) {
        String formattedDate = "";
        try {
            DateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");
            DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            formattedDate = outputFormat.format(inputFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    /**
     * Decodes the file at the given path. It returns null when decoding fails or an exception is
     * thrown.
     */
    private Bitmap getImageBitmap(String url) {
        Bitmap bm = null;
        try {
            File file = new File(url);
            BitmapFactory.Options options = new BitmapFactory.Options();
            bm = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } catch (Exception ex) {
        }
        return bm;
    }

    /**
     * Shows the expired-subscription dialog with the server message and an offline-mode note.
     * Pressing OK replaces the stored download date with a fixed marker string. Any exception
     * while building the dialog is printed and swallowed.
     */
    void showSubscriptionExpired(HomeActivity activity, String message) {
        try {
            sharedPreference = SharedPreference.getInstance(activity);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = new Dialog(activity, R.style.AlertDialogTheme);
            dialog.setContentView(R.layout.dialog_subcription_expired);
            TextView txtMessage = dialog.findViewById(R.id.txtMessage);
            TextView btn_ok = dialog.findViewById(R.id.btn_ok);
            txtMessage.setText(message + "\n\n" + "Note: You can still use our app in offline mode, but you don't have latest data");
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sharedPreference.putString(Helper.jobsDownloadDate, "ExpireSubcription");
                    dialog.dismiss();
                }
            });
            dialog.show();
            // Outside-touch cancelling and the full-width layout are applied after show().
            // getWindow() is required to be non-null at this point.
            dialog.setCanceledOnTouchOutside(true);
            Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onDownloadComplete() {

    }

    /***************************************************************Download Data******************************************************/
    public void getDropdown() {
        // First download step: fetches the dropdown lists. Admin users (admin "1") who are not
        // staff send no userID, and every other user sends their id.
        sharedPreference = SharedPreference.getInstance(context);
        Map<String, String> map = new HashMap<String, String>();
        map.put("authToken", AppPrefrences.authToken);
        if (AppPrefrences.isStaff) {
            map.put("userID", "staff_" + AppPrefrences.userId);
        } else {
            if (!AppPrefrences.admin.equals("1")) {
                map.put("userID", AppPrefrences.userId);
            }
        }
        Type type = new TypeToken<DropDownList>() {
        }.getType();
        ServiceManager.fetchObject("/apis/v1/GetDropdowns", map, type, context, new ServiceManagerCallbacks() {
            @Override
            public void onSuccess(Object serviceResponse) {
                // deleteDataBase first writes an empty DropDownList under "dropDown", and the
                // fetched list then overwrites it. After that the download date is refreshed.
                deleteDataBase(context);
                sharedPreference.putString(Helper.jobsDownloadDate, Helper.getDateFromTimeStamp("" + (System.currentTimeMillis() / 1000)));
                DropDownList dropDownList = (DropDownList) serviceResponse;
                try {
                    InternalStorage.writeObject(context, "dropDown", dropDownList);
                } catch (IOException io) {
                    io.printStackTrace();
                }
                try {
                    updateNotification(65);
                    if (isActivity) {
                        getContacts();
                    }
                    // Clears the syncStarting preference after the next step has been requested.
                    // Exceptions in this block are swallowed.
                    sharedPreference.putBoolean(Helper.syncStarting, false);
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(ServiceError error) {
                // A 406 does not stop the run: the step is treated as having no data, and the
                // chain moves on to the next download. Any other code ends the run, and a 400 also
                // shows the subscription dialog.
                if (error.getCode() != 406) {
                    isActivity = false;
                    updateNotification(100);
                }
                if (error.getCode() == 400) {
                    showSubscriptionExpired(context, error.getMessage());
                } else if (error.getCode() == 406) {
                    updateNotification(65);
                    if (isActivity) {
                        getContacts();
                    }
                }
            }
        });
    }

    /**
     * Second download step. It uses the same userID rule as getDropdown and moves on to keys.
     */
    private void getContacts() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("authToken", AppPrefrences.authToken);
        if (AppPrefrences.isStaff) {
            map.put("userID", "staff_" + AppPrefrences.userId);
        } else {
            if (!AppPrefrences.admin.equals("1")) {
                map.put("userID", AppPrefrences.userId);
            }
        }
        Type type = new TypeToken<Contacts>() {
        }.getType();
        ServiceManager.fetchObject("/apis/v1/GetContacts", map, type, context, new ServiceManagerCallbacks() {
            @Override
            public void onSuccess(Object serviceResponse) {
                Contacts contacts = (Contacts) serviceResponse;
                // The contacts are written by a background task, while progress and the next
                // request start at once. Key download can therefore overlap with the contact
                // writes.
                getContats(contacts.getData());
                updateNotification(75);
                if (isActivity) {
                    getKeys();
                }
            }


            @Override
            public void onError(ServiceError error) {
                if (error.getCode() != 406) {
                    isActivity = false;
                    updateNotification(100);
                }
                if (error.getCode() == 400) {
                    showSubscriptionExpired(context, error.getMessage());
                } else if (error.getCode() == 406) {
                    updateNotification(75);
                    if (isActivity) {
                        getKeys();
                    }
                }
            }
        });
    }

    /**
     * Third download step: fetches the key listing and moves on to key history.
     */
    private void getKeys() {

        Map<String, String> map = new HashMap<String, String>();
        map.put("authToken", AppPrefrences.authToken);
        if (AppPrefrences.isStaff) {
            map.put("userID", "staff_" + AppPrefrences.userId);
        } else {
            if (!AppPrefrences.admin.equals("1")) {
                map.put("userID", AppPrefrences.userId);
            }
        }
        Type type = new TypeToken<KeyList>() {
        }.getType();
        ServiceManager.fetchObject("/apis/v1/GetKeysListing", map, type, context, new ServiceManagerCallbacks() {
            @Override
            public void onSuccess(Object serviceResponse) {
                KeyList keyList = (KeyList) serviceResponse;
                getKeys(keyList.getData());
                updateNotification(90);
                if (isActivity) {
                    getKeyHistory();
                }
            }

            @Override
            public void onError(ServiceError error) {
                // Unlike the earlier steps, this error path clears isSyncing for every code,
                // including 406.
                HomeActivity.isSyncing = false;
                if (error.getCode() != 406) {
                    isActivity = false;
                    updateNotification(100);
                }
                if (error.getCode() == 400) {
                    showSubscriptionExpired(context, error.getMessage());
                } else if (error.getCode() == 406) {
                    // A 406 is treated as an empty listing, so the local synced keys are removed
                    // before the run continues.
                    AppDB.getInstance().propertyKeyDao().deleteSyncKeys();
                    updateNotification(90);
                    if (isActivity) {
                        getKeyHistory();
                    }
                }

            }
        });
    }

    /**
     * Final download step. Progress is set to 100 before the request is sent, so the dialog closes
     * before the history arrives.
     */
    public void getKeyHistory() {
        updateNotification(100);
        Map<String, String> map = new HashMap<String, String>();
        map.put("authToken", AppPrefrences.authToken);
        if (AppPrefrences.isStaff) {
            map.put("userID", "staff_" + AppPrefrences.userId);
        } else {
            if (!AppPrefrences.admin.equals("1")) {
                map.put("userID", AppPrefrences.userId);
            }
        }
        Type type = new TypeToken<KeyLogList>() {
        }.getType();
        ServiceManager.fetchObject("/apis/v1/GetKeysHistory", map, type, context, new ServiceManagerCallbacks() {
            @Override
            public void onSuccess(Object serviceResponse) {
                KeyLogList keyLogList = (KeyLogList) serviceResponse;
                getKeyHistory(keyLogList.getData());
                // The run ends here once the history is handed to its background writer. The
                // writes may still be in progress.
                isActivity = false;
                Log.e("-------------", "---------- sync data completed");
            }

            @Override
            public void onError(ServiceError error) {
                HomeActivity.isSyncing = false;
                isActivity = false;
                if (error.getCode() == 400) {
                    showSubscriptionExpired(context, error.getMessage());
                } else if (error.getCode() == 406) {
                    // A 406 is treated as an empty history, so the local key history is cleared.
                    AppDB.getInstance().keyHistoryDao().deletekeyHistory();
                    updateNotification(100);
                    Log.e("-------------", "---------- sync data completed");
                }
            }
        });
    }

    /**
     * Stores the list in the shared field and starts the writer task. A second call made before
     * the task reads the field replaces the list.
     */
    public void getKeyHistory(List<KeyLog> keyLog) {
        downloadKeyHistories = keyLog;
        new getKeyHistories().execute();
    }

    private void getKeys(List<Key> keys) {
        downloadKeys = keys;
        new getKeys().execute();
    }


    private void getContats(List<Contact> contacts) {
        downloadContacts = contacts;
        new getContacts().execute();
    }

    /**
     * Replaces synced keys with the download. deleteSyncKeys runs first, then each key is updated
     * when its keyid already exists locally, or inserted otherwise, always marked not updated. A
     * null or empty download still clears the synced keys. A failed insert is printed, and the
     * loop continues.
     */
    public class getKeys extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if (downloadKeys != null && downloadKeys.size() > 0) {
                AppDB.getInstance().propertyKeyDao().deleteSyncKeys();
                for (Key key : downloadKeys) {
                    if (AppDB.getInstance().propertyKeyDao().getKey(key.getKeyid()) != null) {
                        key.setUpdated(false);
                        AppDB.getInstance().propertyKeyDao().update(key);
                    } else {
                        try {
                            key.setUpdated(false);
                            AppDB.getInstance().propertyKeyDao().insert(key);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            } else {
                AppDB.getInstance().propertyKeyDao().deleteSyncKeys();
            }
            return null;
        }
    }

    /**
     * Same upsert pattern for contacts. A contact is matched by contactId together with
     * contact_type, so equal ids of different types are separate rows.
     */
    public class getContacts extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if (downloadContacts != null && downloadContacts.size() > 0) {
                AppDB.getInstance().contactDao().deleteSyncedContacts();
                for (Contact contact : downloadContacts) {
                    if (AppDB.getInstance().contactDao().getContactByIdAndType(contact.getContactId(), contact.getContact_type()) != null) {
                        contact.setIsUpdated("0");
                        AppDB.getInstance().contactDao().update(contact);
                    } else {
                        try {
                            contact.setIsUpdated("0");
                            AppDB.getInstance().contactDao().insert(contact);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            } else {
                AppDB.getInstance().contactDao().deleteSyncedContacts();
            }
            return null;
        }
    }

    /**
     * Writes key history with update-or-insert by id. Unlike the key and contact writers, an empty
     * or null download deletes nothing here.
     */
    public class getKeyHistories extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            if (downloadKeyHistories != null && downloadKeyHistories.size() > 0) {
                AppDB.getInstance().keyHistoryDao().deletekeyHistory();
                for (KeyLog keyLog : downloadKeyHistories) {
                    if (AppDB.getInstance().keyHistoryDao().getkeyHistory(keyLog.getId()) != null) {
                        AppDB.getInstance().keyHistoryDao().update(keyLog);
                    } else {
                        try {

                            AppDB.getInstance().keyHistoryDao().insert(keyLog);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
            return null;
        }
    }

    public class deleteAll extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
    }

    /**
     * Resets the stored dropdown data to an empty DropDownList and then starts the deleteAll task.
     * A failed write is only printed.
     */
    public void deleteDataBase(Activity context) {
        DropDownList dropDownList = new DropDownList();
        try {
            InternalStorage.writeObject(context, "dropDown", dropDownList);
        } catch (IOException e) {
            e.printStackTrace();
        }
        new deleteAll().execute();
    }

    /**
     * Moves the progress bar to the given percentage. It does nothing unless showLoading is set
     * and a dialog exists. At 100 the dialog is dismissed and dropped. The steps use 15, 30, 45,
     * 60, 65, 75, 90 and 100.
     */
    private void updateNotification(int value) {
        if (showLoading)
            if (progress != null) {
                progress.setProgress(value);
                if (value == 100) {
                    progress.dismiss();
                    progress = null;
                }
            }
    }

    /****************************************************************************** S3 upload work***********************************************************/
    String uploadPath = "AndroidApp";



    /**
     * Uploads one image and returns its public URL, or "" when the path is null or empty, the
     * device is offline, or any step throws. It blocks until the transfer completes, so it must
     * not be called on the main thread. The object key is uploads/ followed by uploadPath, the
     * folder passed in val, and a generated file name.
     */
    public String uploadImageToS3(String path, String val, Context context) {
        try {
            if(path==null||path.isEmpty()){
                return "";
            }
            // Recomputes uploadPath from the saved server URL, in the same way as syncData, so
            // direct callers get the right folder.
            String url = context.getSharedPreferences("Urlfile", Context.MODE_PRIVATE).getString("url", "");
            url = url.replace("https://", "");
            if (url.contains(".maintainpad.net")) {
                uploadPath = url.replace(".maintainpad.net", "");
            } else {
                uploadPath = url.replace(".uptivity.live", "");
            }
            File file = new File(path);
            // Uploads a downscaled temporary copy instead of the original. If scaling fails this
            // is null, opening the stream then throws, and the method returns "".
            file = saveBitmapToFile(file);

            String accessKey = AppPrefrences.accessKey;
            String secretKey = AppPrefrences.secretKey;
            BasicAWSCredentials credentials = new BasicAWSCredentials(accessKey, secretKey);
            // The file name is "and" followed by the current time in milliseconds and ".jpg".
            String picname = "and" + System.currentTimeMillis() + ".jpg";
            String staffSyncImageURL = "";
            if (Helper.isNetworkAvailable(context)) {
                InputStream is = new FileInputStream(file);
                ObjectMetadata metadata = new ObjectMetadata();
                metadata.setContentType("image/jpeg");
                // The content length is taken from the compressed temp file, because that is the
                // stream being sent.
                metadata.setContentLength(file.length());

                Log.e("s3========>", "upload: start");
                TransferManager tm = new TransferManager(credentials);
                Upload upload1 = tm.upload("uptivitycrms", "uploads/" + uploadPath + val + picname, is, metadata);
                Log.e("s3========>", "upload: inprogress");
                // Waits for the transfer to finish. A failure throws into the catch block, which
                // returns "" before any ACL or URL is produced.
                upload1.waitForCompletion();
                tm.shutdownNow();
                // Only the temporary scaled copy is deleted. The original signature file stays on
                // disk.
                file.delete();
                Log.e("s3========>", "upload: complete");

                AmazonS3Client s3 = new AmazonS3Client(credentials);

                // The object is made public-read so the returned URL can be fetched without
                // credentials.
                s3.setObjectAcl("uptivitycrms", "uploads/" + uploadPath + val + picname, CannedAccessControlList.PublicRead);
                // The returned URL is built from the bucket's endpoint and the same object key
                // that was uploaded.
                staffSyncImageURL = "https://uptivitycrms.s3-eu-west-1.amazonaws.com/uploads/" + uploadPath + val + picname;
                Log.e("file =====>", staffSyncImageURL);
            }
            return staffSyncImageURL;
        } catch (Exception ex) {
            Log.e("S3Upload", "exception in uploading file");
            ex.printStackTrace();

            return "";
        }
    }


    /**
     * Writes a downscaled JPEG copy of the image to a new temp file and returns it, or returns
     * null on any exception, including an undecodable image whose null bitmap fails at compress.
     */
    public File saveBitmapToFile(File file) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only the source dimensions are read into outWidth and
            // outHeight, and no pixels are decoded.
            options.inJustDecodeBounds = true;
            options.inSampleSize = 6;

            FileInputStream inputStream = new FileInputStream(file);

            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();

            // The new size we want to scale to
            final int REQUIRED_SIZE = 100;

            // Find the correct scale value. It should be the power of 2.
            int scale = 1;
            // Doubles the scale while both halved dimensions stay at or above 100. For example,
            // 3000x2000 goes through scales 2, 4, 8 and 16, then stops because 3000/16/2 is 93.
            // The image is decoded at about 187x125.
            while (options.outWidth / scale / 2 >= REQUIRED_SIZE && options.outHeight / scale / 2 >= REQUIRED_SIZE) {
                scale *= 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = scale;
            inputStream = new FileInputStream(file);

            Bitmap selectedBitmap = BitmapFactory.decodeStream(inputStream, null, options2);
            inputStream.close();

            // Write the scaled image to a new temp file
            file = File.createTempFile("abc", "image");

            FileOutputStream outputStream = new FileOutputStream(file);

            selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 95, outputStream);
            outputStream.close();

            return file;
        } catch (Exception e) {
            return null;
        }
    }


}
