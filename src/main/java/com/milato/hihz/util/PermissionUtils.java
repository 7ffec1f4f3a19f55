/*
 * Asks for the storage and install permissions when they are missing, and otherwise hands the APK
 * to AppUtils.installApk.
 */
package com.milato.hihz.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {
    public static void requestStoragePermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10003);
        }
    }

    public static void installApk(Activity activity, String path) {
        // Before API 26 the install goes straight ahead. From API 26 on, if this app may not
        // request installs, only the permission request is made and nothing is installed in this
        // call.
        if (Build.VERSION.SDK_INT >= 26 && !activity.getPackageManager().canRequestPackageInstalls()) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 10000);
        } else {
            AppUtils.installApk(path);
        }
    }
}
