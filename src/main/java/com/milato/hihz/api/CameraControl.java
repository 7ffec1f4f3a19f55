/*
 * Parses the camera's key=value replies into a map, and sends the standby switch as a command
 * whose reply is ignored.
 */
package com.milato.hihz.api;

import java.net.URL;
import java.util.HashMap;

public class CameraControl {

    public static HashMap<String, String> parseResponse(String response) {
        HashMap<String, String> map = new HashMap<>();
        for (String line : response.split("\n")) {
            // The line splits at the first '=' only, so "a = b=c" gives key a and value b=c. Lines
            // without '=' are skipped, and a repeated key keeps its last value.
            int i = line.indexOf('=');
            if (i >= 0) {
                map.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
            }
        }
        return map;
    }

    public static void setStandby(boolean standby, boolean unused) {
        URL url = CameraApi.buildCommandUrl(CameraApi.commandPath, CameraApi.commandAction, CameraApi.buildProperty("Standby", standby ? "ON" : "OFF"));
        if (url != null) {
            new CameraApi.CommandTask().execute(url);
        }
    }
}
