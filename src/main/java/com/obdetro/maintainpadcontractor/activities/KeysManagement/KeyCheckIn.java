/*
 * Records a key being returned, with one signature pad for the person returning it and one for the
 * receiver. Each pad saves its finished signature to an app-private image file. The key comes in
 * as a parcelable extra, its property address and key count are shown, and storage write
 * permission is requested at start. Each pad's listener stores its file path in imagePath
 * (returner) or imagePath1 (receiver), and each clear button blanks the matching path. Saving
 * requires both paths, then marks the key IN, stores a check-in record locally, syncs when online
 * and closes.
 */
package com.obdetro.maintainpadcontractor.activities.KeysManagement;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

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
import java.util.Date;

public class KeyCheckIn extends AppCompatActivity implements View.OnClickListener {

    Context context;
    /**
     * imagePath holds the returner's signature file (from personSign) and imagePath1 the
     * receiver's (from reciverSign). Both start as "" in initUI, so validationCheck can call
     * isEmpty without a null check.
     */
    String imagePath,imagePath1;
    SignaturePad reciverSign,personSign;
    int count;
    Key key;

    /**
     * Request code sent with the storage permission request.
     */
    final int REQUEST_EXTERNAL_STORAGE = 1;
    String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_key_check_in);
        config();
    }

     private void config(){
         context = this;
         Bundle bundle = getIntent().getExtras();
         // The launching intent must carry extras holding a "keyDetail" parcelable; with no
         // extras, getExtras returns null and this line throws.
         key = bundle.getParcelable("keyDetail");
        setTitle("Key Check-In");
         // The permission request is asynchronous, so setup continues without waiting for the
         // answer. Signature files are written to the app-private directory returned by getDir.
         verifyStoragePermissions(this);
         initUI();
    }

    private void initUI(){
          TextView txtNameUser = findViewById(R.id.userName);
          reciverSign = findViewById(R.id.signatureSignInUser);
          personSign = findViewById(R.id.signature_pad);
          Button btnCheckIn = findViewById(R.id.saveCheckIn);

          TextView property_address = findViewById(R.id.property_address);
          TextView no_of_keys = findViewById(R.id.no_of_keys);

          // Fills the header from the key when one was passed; with no key, both fields keep their
          // layout text.
          if(key != null){
              property_address.setText(key.getPropertyAddress());
              no_of_keys.setText(key.getNumberofKeys());
          }

          imagePath1 = "";
          imagePath = "";

          // Prompt built from the signed-in user's first and last name followed by " ,Sign here".
          txtNameUser.setText(AppPrefrences.firstName + " " + AppPrefrences.lastName + " ,Sign here");

          btnCheckIn.setOnClickListener(this);

          signaturePadConfig();

        ImageView btnClear = findViewById(R.id.btnClearReciveSign);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing a pad also blanks its path, so validation fails until that person signs
                // again.
                imagePath1 = "";
                reciverSign.clear();
            }
        });

        ImageView btnClearReturn = findViewById(R.id.btnClearReturnSign);
        btnClearReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagePath = "";
                personSign.clear();
            }
        });
    }

    private void signaturePadConfig(){
        reciverSign.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }

            @Override
            public void onSigned() {
                Bitmap signatureBitmap = reciverSign.getSignatureBitmap();
                // Tag "2" routes the saved path into imagePath1, the receiver's signature, and a
                // successful save rewrites the key row locally.
                if(saveToInternalStorage(signatureBitmap,"2")){
                    AppDB.getInstance().propertyKeyDao().update(key);

                }else{
                    Helper.ShowShortToast(context,"Error in saving image.");
                }
            }

            @Override
            public void onClear() {
            }
        });


        personSign.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }

            @Override
            public void onSigned() {
                Bitmap signatureBitmap = personSign.getSignatureBitmap();
                // Tag "1" routes the saved path into imagePath, the returner's signature, and a
                // successful save rewrites the key row locally.
                if(saveToInternalStorage(signatureBitmap,"1")){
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

    private boolean validationCheck(){
        // Checks the returner's signature first, then the receiver's, and reports only the first
        // one missing. For example, with neither pad signed the user sees only the
        // return-signature toast.
        if(imagePath.isEmpty()){
            toast(getString(R.string.return_signature));
            return false;
        }else if (imagePath1.isEmpty()){
            toast(getString(R.string.reciver_signature_success));
            return false;
        }
        return true;
    }

    private void toast(String message) {
        Helper.ShowShortToast(context, message);
    }

    public void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    /***
     * Save Image in phone storage.
     * @param bitmapImage signature image
     * @param id "1" for the returner's signature, anything else for the receiver's
     * @return true if image saved in path.
     */
    private boolean saveToInternalStorage(Bitmap bitmapImage, String id) {
        FileOutputStream fOutputStream = null;
        ContextWrapper cw = new ContextWrapper(context);
        count += 1;
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        // The current time in milliseconds makes each file name distinct, giving names of the form
        // <millis>profile.jpg, and the leading slash is kept when the name is joined to the
        // directory path.
        String outputPhotoFileName = "/" + System.currentTimeMillis() + "profile.jpg";

        File mypath = new File(directory, outputPhotoFileName);

        try {
            fOutputStream = new FileOutputStream(mypath);
            // Writes the bitmap as PNG at full quality. On any exception the method returns false
            // and both paths keep their previous values.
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

        // Any tag other than "1" goes to imagePath1, which lets both pads share this method. The
        // paths are set only after a successful write.
        if(id.equals("1")) {
            imagePath = directory.getAbsolutePath() + outputPhotoFileName;
        }else {
            imagePath1 = directory.getAbsolutePath() + outputPhotoFileName;
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.saveCheckIn:
                if(validationCheck()){
                    // Marks the key IN, with the current time formatted by Utilities.ukDateTime
                    // and the user's name. The key is saved before the history record is built.
                    key.setKeyStatus("IN");
                    Date date = new Date();
                    String date1 = Utilities.ukDateTime.format(date.getTime());
                    key.setCheckedInDate(date1);
                    key.setCheckedInOutBy(AppPrefrences.firstName + " " + AppPrefrences.lastName);
                    new KeyRepo().update(key);

                    CheckInOut checkInOut = new CheckInOut();
                    checkInOut.setKeyid(key.getKeyid());
                    // The collector signature is the receiver's file and the returner signature is
                    // the returning person's file. The record stores the user id as
                    // checked-in/out-by, where the key stores the user's name.
                    checkInOut.setCollector_sign(imagePath1);
                    checkInOut.setReturner_sign(imagePath);
                    checkInOut.setCheckedInDate(date1);
                    checkInOut.setCheckedInOutBy(AppPrefrences.userId);
                    checkInOut.setUserId(AppPrefrences.userId);
                    checkInOut.setUserName(AppPrefrences.firstName + " " + AppPrefrences.lastName);
                    // Status "0" marks a check-in record, against the "1" written by CheckOutSign.
                    checkInOut.setStatus("0");
                    checkInOut.setIsUpdated("1");

                    // Looks for an existing row with the new record's id and updates it if found,
                    // otherwise inserts; both branches show the same success toast.
                    CheckInOut finalLocal = AppDB.getInstance().checkInOutDao().getCheckIn(checkInOut.getId());
                    if(finalLocal != null){
                        new CheckInOutRepo().update(checkInOut);
                        Helper.ShowShortToast(context, getString(R.string.key_check_in_success));
                    }else{
                        new CheckInOutRepo().insert(checkInOut);
                        Helper.ShowShortToast(context, getString(R.string.key_check_in_success));
                    }

                    // Without a network the record stays only in local storage; the activity
                    // closes either way.
                    if(Helper.isNetworkAvailable(context))
                        Sync.getInstance().syncCheckInOut();

                    finish();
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
        // The action-bar home button goes through onBackPressed, so the same exit rule applies.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves at once only if both pads are empty; a signature on either pad brings up the
        // shared Utilities confirmation.
        if(personSign.isEmpty() && reciverSign.isEmpty()){
            finish();
        }else
            Utilities.getInstance().confirmDialog(this);
    }

}
