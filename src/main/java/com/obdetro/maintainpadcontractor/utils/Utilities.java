package com.obdetro.maintainpadcontractor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.widget.EditText;

import com.obdetro.maintainpadcontractor.R;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utilities {
    private static Utilities utilities;

    /** The form the app stores and shows date-times in. Use it on the main thread only. */
    public static SimpleDateFormat ukDateTime = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.UK);

    public static Utilities getInstance() {
        if (utilities == null) {
            utilities = new Utilities();
        }
        return utilities;
    }

    /**
     * "dd/MM/yyyy HH:mm" to the server form "yyyy-MM-dd HH:mm:ss". A value in another form comes
     * back unchanged.
     */
    public String getUKtoUs(String ukDate) {
        Date date = parse(ukDate, "dd/MM/yyyy HH:mm");
        if (date == null) {
            return ukDate;
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK).format(date);
    }

    /**
     * A stored UK date ("dd/MM/yyyy", optionally followed by a time) to the server form
     * "yyyy-MM-dd". Null or empty gives ""; a value in another form comes back unchanged.
     */
    public String getDateString(String ukDate) {
        if (ukDate == null || ukDate.trim().isEmpty()) {
            return "";
        }
        Date date = parse(ukDate.trim().split("\\s+")[0], "dd/MM/yyyy");
        if (date == null) {
            return ukDate;
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.UK).format(date);
    }

    /** The whole value must match the pattern; null otherwise. */
    private Date parse(String value, String pattern) {
        if (value == null) {
            return null;
        }
        String text = value.trim();
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.UK);
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(text, position);
        if (date == null || position.getIndex() != text.length()) {
            return null;
        }
        return date;
    }

    /** True when every field has text. */
    public boolean isValid(EditText[] fields) {
        for (EditText field : fields) {
            if (field == null || TextUtils.isEmpty(field.getText())) {
                return false;
            }
        }
        return true;
    }

    public String getString(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * Asks before leaving the activity. Yes closes it and No stays; the dialog cannot be dismissed
     * any other way.
     */
    public void confirmDialog(Activity activity) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setMessage(activity.getString(R.string.are_you_sure_to_exit))
                .setCancelable(false)
                .setNegativeButton("NO", (dialog, id) -> {
                    dialog.dismiss();
                })
                .setPositiveButton("Yes", (dialog, id) -> {
                    dialog.dismiss();
                    activity.finish();
                });

        AlertDialog dialog1 = alertDialogBuilder.create();
        dialog1.show();
    }
}
