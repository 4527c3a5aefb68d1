package com.obdetro.maintainpadcontractor.activities.Settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences file ("AppPreferences").
 */
public class SharedPreference {
    public static final String PREFS_NAME = "AppPreferences";

    private static SharedPreference instance;
    private final Context appContext;
    private final SharedPreferences preferences;

    private SharedPreference(Context appContext) {
        this.appContext = appContext;
        this.preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreference getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A new application context (a new process, or a new test) gets a fresh instance.
        if (instance == null || instance.appContext != appContext) {
            instance = new SharedPreference(appContext);
        }
        return instance;
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
