/*
 * Reads and writes booleans in the private "settings" preferences file. getPreference returns the
 * value boxed as an Object. putPreference writes with apply, which updates memory at once and
 * saves to disk in the background.
 */
package com.milato.hihz.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static Object getPreference(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    public static void putPreference(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }
}
