/*
 * Static helpers shared across the app: a short toast, a check for a connected network, random
 * letters and digits drawn from SecureRandom, and conversion of epoch seconds into the stored UK
 * date-time text.
 */
package com.obdetro.maintainpadcontractor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.security.SecureRandom;
import java.util.Date;

public class Helper {
    // Preference keys.
    public static final String jobsDownloadDate = "jobsDownloadDate";
    public static final String syncStarting = "syncStarting";

    /**
     * 62 symbols; each position takes one at random through nextInt(62), so getRandomString(8)
     * gives 8 letters or digits.
     */
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static void ShowShortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the info is null, which counts as offline.
        return info != null && info.isConnected();
    }

    public static String getRandomString(int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /** Epoch seconds to the UK date-time form the app stores (Utilities.ukDateTime). */
    public static String getDateFromTimeStamp(String seconds) {
        // Seconds times 1000 gives the milliseconds Date takes, so "90" becomes 90000; text that
        // is not a number throws NumberFormatException.
        return Utilities.ukDateTime.format(new Date(Long.parseLong(seconds) * 1000L));
    }
}
