/*
 * Receives DownloadTask events, all of them called on the download thread.
 */
package com.milato.hihz.update;

public interface DownloadCallback {
    void onFailure();

    void onProgress(long done, long total);

    void onComplete(String path);
}
