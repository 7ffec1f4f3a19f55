/*
 * Receives the result of UpdateManager.checkUpdate on its worker thread, never on the UI thread.
 */
package com.milato.hihz.update;

import com.milato.hihz.model.AppVersionInfo;

public interface CheckCallback {
    void onUpdate(AppVersionInfo appVersion);

    void onFailure();
}
