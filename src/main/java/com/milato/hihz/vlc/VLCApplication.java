/*
 * Stores itself in a static field during onCreate, so getInstance and getAppContext return null
 * until then and the same Application object afterwards.
 */
package com.milato.hihz.vlc;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application. Static helpers reach the app context through it.
 */
public class VLCApplication extends Application {
    private static VLCApplication instance;

    public static VLCApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
