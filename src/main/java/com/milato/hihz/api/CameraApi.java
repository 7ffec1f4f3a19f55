/*
 * Builds camera command URLs on the camera_address string resource and runs plain HTTP GETs,
 * returning the body as text or null. Callers make properties with buildProperty, turn them into a
 * URL with buildCommandUrl, and send it through CommandTask off the main thread.
 */
package com.milato.hihz.api;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.milato.hihz.vlc.VLCApplication;
import com.oe_witness.wificamera.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class CameraApi {
    public static final String commandPath = "/cgi-bin/config";
    public static final String commandAction = "set";

    public static String buildProperty(String name, String value) {
        try {
            // Both parts are URL-encoded, so ("SSID", "Road Cam") gives
            // property=SSID&value=Road+Cam. UTF-8 is always supported, so the catch only turns the
            // checked exception into an unchecked one.
            return "property=" + URLEncoder.encode(name, "UTF-8") + "&value=" + URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static String joinProperties(String[] properties) {
        return TextUtils.join("&", properties);
    }

    public static URL buildCommandUrl(String path, String action, String properties) {
        try {
            // For example, path /cgi-bin/config, action set and the property above give <camera
            // address>/cgi-bin/config?action=set&property=SSID&value=Road+Cam. A malformed URL
            // returns null, which callers check before sending.
            return new URL(VLCApplication.getAppContext().getString(R.string.camera_address) + path + "?action=" + action + "&" + properties);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public static URL getMenuSettingsUrl() {
        // The wildcard property is passed unencoded, so it reaches the camera as written.
        return buildCommandUrl(commandPath, "get", "property=Camera.Menu.*");
    }

    public static URL getCardInfoUrl() {
        return buildCommandUrl(commandPath, "get", "property=Camera.Menu.CardInfo.*");
    }

    /**
     * This blocks for up to 5 s to connect and 5 s per read, so it must run off the main thread.
     * Any non-200 status or I/O error gives null; otherwise the whole body is buffered and decoded
     * as UTF-8.
     */
    public static String sendRequest(URL url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public static class CommandTask extends AsyncTask<URL, Void, String> {
        @Override
        protected String doInBackground(URL... urls) {
            // Only the first URL is sent. Subclasses receive the reply, or null, in onPostExecute.
            return sendRequest(urls[0]);
        }
    }
}
