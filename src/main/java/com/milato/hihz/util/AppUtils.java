/*
 * Static helpers on the application context: starting the system installer for a downloaded APK,
 * finding or creating the DVR folder, and reading this package's version.
 */
package com.milato.hihz.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.milato.hihz.vlc.VLCApplication;

import java.io.File;

public class AppUtils {
    public static void installApk(String path) {
        Context ctx = VLCApplication.getAppContext();
        // The authority must match the FileProvider declared for this package, or getUriForFile
        // throws. The read grant lets the installer open the content URI.
        Uri uri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed because the activity is started from the application context, not
        // from an Activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    public static File getDvrDirectory() {
        // The folder is created on the first call; later calls return the same path.
        File dir = new File(VLCApplication.getAppContext().getExternalFilesDir(null), "DVR");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static int getVersionCode(Context context) {
        // Falls back to 0, or to an empty name below, when the package lookup fails.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
