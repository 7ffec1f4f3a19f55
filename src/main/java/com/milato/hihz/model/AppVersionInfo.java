/*
 * Immutable record of one update-server reply: version code and name, the message to show, and the
 * download URL, all filled by UpdateManager.checkUpdate.
 */
package com.milato.hihz.model;

public class AppVersionInfo {
    private final int versionCode;
    /**
     * Each string field is null when the reply lacks that entry.
     */
    private final String versionName;
    private final String updateMessage;
    private final String url;

    public AppVersionInfo(int versionCode, String versionName, String updateMessage, String url) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.updateMessage = updateMessage;
        this.url = url;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public String getUrl() {
        return url;
    }
}
