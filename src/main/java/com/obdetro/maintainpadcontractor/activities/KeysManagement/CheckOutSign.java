/*
 * Captures a signature for checking a key out and stores it as an image file in app-private
 * storage. On save it marks the passed-in key as out and records a check-out entry. The key
 * arrives as a parcelable extra, and the pad's signed listener writes each finished signature to
 * disk, keeping the newest file path in imagePath. The save button proceeds only when imagePath is
 * non-empty, so clearing the pad (which blanks imagePath) forces a re-sign. After saving locally
 * it starts a check-in/out sync when a network is available, then closes.
 */
package com.obdetro.maintainpadcontractor.activities.KeysManagement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.obdetro.maintainpadcontractor.AppDB;
import com.obdetro.maintainpadcontractor.R;
import com.obdetro.maintainpadcontractor.model.CheckInOut;
import com.obdetro.maintainpadcontractor.model.Key;
import com.obdetro.maintainpadcontractor.repo.CheckInOutRepo;
import com.obdetro.maintainpadcontractor.repo.KeyRepo;
import com.obdetro.maintainpadcontractor.sync.Sync;
import com.obdetro.maintainpadcontractor.utils.AppPrefrences;
import com.obdetro.maintainpadcontractor.utils.Helper;
import com.obdetro.maintainpadcontractor.utils.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class CheckOutSign extends AppCompatActivity implements View.OnClickListener {

    private Context context;
    Calendar mCalender;
    /**
     * Path of the latest saved signature file. It is null until the first signature and set to ""
     * by the clear button, so the save handler checks for both.
     */
    String imagePath;
    SignaturePad signaturePad;
    int count;
    Key key;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_out_sign);
        config();
    }

    private void config(){
        context = this;
        mCalender= Calendar.getInstance();
        // The launching intent must carry extras holding a "keyDetail" parcelable; with no extras,
        // getExtras returns null and the next line throws.
        Bundle bundle = getIntent().getExtras();
        key = bundle.getParcelable("keyDetail");
        setTitle("Add Signature");

        initUI();
    }

    private void initUI(){
        signaturePad = findViewById(R.id.signature_pad);
        Button btnCheckOut = findViewById(R.id.saveCheckOut);

        ImageView btnClear = findViewById(R.id.btnClearSign);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blanking the path before clearing the pad stops the save button from using a
                // file for a signature that is no longer shown.
                imagePath = "";
                signaturePad.clear();
            }
        });

        btnCheckOut.setOnClickListener(this);

        signaturePadConfig();
    }

    private void signaturePadConfig(){
        signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }

            @Override
            public void onSigned() {
                // Runs each time the pad reports a finished signature, so repeated signing can
                // write several files and only the last path is kept. Each successful save also
                // rewrites the key row in the local database.
                Bitmap signatureBitmap = signaturePad.getSignatureBitmap();
                if(saveToInternalStorage(signatureBitmap)){
                    AppDB.getInstance().propertyKeyDao().update(key);

                }else{
                    Helper.ShowShortToast(context,"Error in saving image.");
                }
            }

            @Override
            public void onClear() {
            }
        });
    }

    /***
     * Save Image in phone storage.
     * @param bitmapImage signature image
     * @return true if image saved in path.
     */
    private boolean saveToInternalStorage(Bitmap bitmapImage) {
        FileOutputStream fOutputStream = null;
        ContextWrapper cw = new ContextWrapper(context);
        count += 1;
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        // The current time in milliseconds makes each file name distinct, giving names of the form
        // <millis>profile.jpg under imageDir. The leading slash is kept when the name is appended
        // to the directory path below.
        String outputPhotoFileName = "/" + System.currentTimeMillis() + "profile.jpg";

        File mypath = new File(directory, outputPhotoFileName);

        try {
            fOutputStream = new FileOutputStream(mypath);
            // Writes the bitmap as PNG at full quality. On any exception the method returns false
            // and imagePath keeps its previous value.
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                fOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Set only after a successful write, so a failed save never hands a path to the save
        // handler.
        imagePath = directory.getAbsolutePath() + outputPhotoFileName;

        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.saveCheckOut:
                // Proceeds only once a signature file exists; otherwise a toast asks for the
                // signature and the screen stays open.
                if(imagePath != null && !imagePath.isEmpty()){

                    Date date = new Date();
                    String date1 = Utilities.ukDateTime.format(date.getTime());
                    // Marks the key as checked out now, with the time formatted by
                    // Utilities.ukDateTime and the signed-in user's name. The key is persisted
                    // before the history record is built.
                    key.setKeyStatus("OUT");
                    key.setCheckedOutDate(date1);
                    key.setCheckedInOutBy(AppPrefrences.firstName + " " + AppPrefrences.lastName);
                    key.setReturnByDate(key.getKeyReturnDate());
                    new KeyRepo().update(key);

                    CheckInOut checkInOut = new CheckInOut();
                    // The record's checked-in/out-by comes from the key's assignee, while the user
                    // name comes from the signed-in user's preferences.
                    checkInOut.setCheckedInOutBy(key.getAssignedTo());
                    checkInOut.setCheckedOutDate(date1);
                    checkInOut.setUserName(AppPrefrences.firstName + " " + AppPrefrences.lastName);
                    checkInOut.setKeyid(key.getKeyid());
                    checkInOut.setCheckedOutTo(key.getCheckOutToId());
                    checkInOut.setContact_type(key.getContact_type());
                    checkInOut.setCheckout_sign(imagePath);
                    // Status "1" is the value this screen writes for a check-out record;
                    // KeyCheckIn writes "0".
                    checkInOut.setStatus("1");
                    checkInOut.setIsUpdated("1");
                    checkInOut.setReturn_by_date(key.getKeyReturnDate());
                    // Looks for an existing row with the new record's id; if one is found the
                    // record updates it, otherwise it is inserted, and the toast says which.
                    CheckInOut finalLocal = AppDB.getInstance().checkInOutDao().getCheckIn(checkInOut.getId());
                    if(finalLocal != null){
                        new CheckInOutRepo().update(checkInOut);
                        Helper.ShowShortToast(context, getString(R.string.check_out_update_success));
                    }else{
                        new CheckInOutRepo().insert(checkInOut);
                        Helper.ShowShortToast(context, getString(R.string.check_out_add_success));
                    }

                    // Without a network the record is only stored locally; the activity closes
                    // either way.
                    if(Helper.isNetworkAvailable(context))
                        Sync.getInstance().syncCheckInOut();

                    finish();
                }else{
                    Helper.ShowShortToast(context, getString(R.string.return_signature));
                }
                break;

        }
    }

    /**
     * Asks before leaving. Tapping outside cannot cancel the dialog; Yes closes the activity and
     * NO only dismisses the dialog.
     */
    public void confirmDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(context.getString(R.string.are_you_sure_to_exit))
                .setCancelable(false)
                .setNegativeButton("NO", (dialog, id) -> {
                    dialog.dismiss();
                })
                .setPositiveButton("Yes", (dialog, id) -> {
                    dialog.dismiss();
                    finish();
                });

        AlertDialog dialog1 = alertDialogBuilder.create();
        dialog1.show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar home button goes through onBackPressed, so it gets the same exit rule as
        // the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // An empty pad leaves straight away; otherwise the shared Utilities confirmation is shown.
        if(signaturePad != null && signaturePad.isEmpty()){
            finish();
        }else
            Utilities.getInstance().confirmDialog(this);
    }

}
