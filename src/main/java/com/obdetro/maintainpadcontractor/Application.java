package com.obdetro.maintainpadcontractor;

import android.content.Context;

/**
 * The app's Application: keeps itself so code without a Context (AppDB) can reach one.
 */
public class Application extends android.app.Application {

    private static Application instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }
}
