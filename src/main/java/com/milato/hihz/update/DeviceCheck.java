/*
 * Reads two boolean flags from the app's resources through VLCApplication, so it works only after
 * the Application's onCreate has run.
 */
package com.milato.hihz.update;

import com.milato.hihz.vlc.VLCApplication;
import com.oe_witness.wificamera.R;

public class DeviceCheck {
    public static boolean isSupported() {
        return VLCApplication.getAppContext().getResources().getBoolean(R.bool.update_check);
    }

    public static boolean isStandby() {
        return VLCApplication.getAppContext().getResources().getBoolean(R.bool.standby);
    }
}
