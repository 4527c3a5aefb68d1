/*
 * Writes single settings to one private preferences file; each put applies its own edit, so the
 * value is visible to readers at once and is saved to disk in the background.
 */
package com.obdetro.maintainpadcontractor.activities.Settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences file ("AppPreferences").
 */
public class SharedPreference {
    private final SharedPreferences preferences;

    private SharedPreference(Context context) {
        preferences = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
    }

    public static SharedPreference getInstance(Context context) {
        // Returns a new wrapper on every call, built on the application context so no Activity is
        // held.
        return new SharedPreference(context.getApplicationContext());
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
