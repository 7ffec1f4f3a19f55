/*
 * Checks the update server on a new thread and starts APK downloads. checkUpdate fetches a
 * properties-format reply for the app key and reports either one AppVersionInfo or one failure,
 * always from the worker thread, so callers must switch threads before touching views.
 */
package com.milato.hihz.update;

import com.milato.hihz.api.CameraApi;
import com.milato.hihz.model.AppVersionInfo;
import com.milato.hihz.vlc.VLCApplication;
import com.oe_witness.wificamera.R;

import download.DownloadTask;

import java.io.StringReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

public class UpdateManager {
    public static void checkUpdate(final String appKey, final CheckCallback callback) {
        new Thread() {
            @Override
            public void run() {
                AppVersionInfo info;
                try {
                    String base = VLCApplication.getAppContext().getString(R.string.update_server);
                    // The same plain GET that the camera's requests use; null on any failure.
                    String reply = CameraApi.sendRequest(new URL(base + "/check?appkey=" + URLEncoder.encode(appKey, "UTF-8")));
                    // A null reply, a missing versionCode or a non-numeric one all throw in this
                    // block and end in onFailure, so exactly one callback fires.
                    Properties p = new Properties();
                    p.load(new StringReader(reply));
                    info = new AppVersionInfo(Integer.parseInt(p.getProperty("versionCode").trim()),
                            p.getProperty("versionName"), p.getProperty("updateMessage"), p.getProperty("url"));
                } catch (Exception e) {
                    callback.onFailure();
                    return;
                }
                callback.onUpdate(info);
            }
        }.start();
    }

    public static DownloadTask download(String url, String path, DownloadCallback callback) {
        // The thread is started before it is returned; the caller keeps the task only to cancel
        // it.
        DownloadTask task = new DownloadTask(url, path, callback);
        task.start();
        return task;
    }
}
