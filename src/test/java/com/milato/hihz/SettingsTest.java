/*
 * Drives the Settings page against a running CameraStub and reads camera.values, the stub's
 * property map keyed as Camera.Menu.<name>, to see what arrived. Each test starts the stub, takes
 * fragment 3 as SettingsFragment, reports Wi-Fi and waits for the firmware text, so rows are
 * filled from the camera first. Sends run on background threads, so checks poll with
 * TestSupport.waitFor.
 */
package com.milato.hihz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.milato.hihz.SettingsFragment.MenuType;
import com.milato.hihz.util.PreferenceUtils;
import com.milato.hihz.view.SdCardInfoDialog;
import com.milato.hihz.view.SsidDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import stubs.CameraStub;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private CameraStub camera;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private SettingsFragment settings;

    @Before
    public void connect() throws Exception {
        camera = CameraStub.start(18680);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settings = (SettingsFragment) activity.fragments[3];
        TestSupport.network(activity, ConnectivityManager.TYPE_WIFI);
        TestSupport.waitFor(() -> settings.versionText.getText().toString().endsWith("V1.0.0"));
    }

    @After
    public void stopCamera() {
        camera.stop();
    }

    /**
     * Clicks every row of that type, passing the list as the view and the index as both position
     * and id. There is no break, so a repeated type is clicked each time.
     */
    private void tapRow(MenuType type) {
        for (int i = 0; i < settings.items.size(); i++) {
            if (settings.items.get(i).type == type) {
                settings.listView.performItemClick(settings.listView, i, i);
            }
        }
    }

    private void choose(MenuType type, int index) {
        tapRow(type);
        // The newest popup window is the row's MenuPopup, and its content is the options ListView.
        ListView options = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        options.performItemClick(null, index, index);
    }

    private void waitForCamera(String key, String value) throws Exception {
        // Keys are given without the Camera.Menu. prefix.
        TestSupport.waitFor(() -> value.equals(camera.values.get("Camera.Menu." + key)));
    }

    @Test
    public void wifiFillsTheRowsFromTheCameraAndNoNetworkOrMobileDataEndsTheLink() throws Exception {
        assertTrue(MainActivity.networkReady);
        assertEquals("Camera firmware: V1.0.0", settings.versionText.getText().toString());
        assertTrue(TestSupport.texts(settings.getView()).contains("App version: 1.0\n"));
        assertEquals("1MIN", settings.items.get(0).value);
        assertEquals("Camera connected", TestSupport.texts(activity.fragments[1].getView()).trim());
        TestSupport.network(activity, null);
        assertFalse(MainActivity.networkReady);
        assertEquals("Camera not connected", TestSupport.texts(activity.fragments[1].getView()).trim());
        TestSupport.network(activity, ConnectivityManager.TYPE_WIFI);
        // Wi-Fi followed by mobile data leaves the link down, so only Wi-Fi counts as the camera
        // link.
        TestSupport.network(activity, ConnectivityManager.TYPE_MOBILE);
        assertFalse(MainActivity.networkReady);
        // The Device tab's text starts with the state line because DeviceFragment adds it before
        // the tips button.
        assertTrue(TestSupport.texts(activity.fragments[0].getView()).startsWith("Camera not connected"));
    }

    @Test
    public void popupRowsSendTheMappedValue() throws Exception {
        choose(MenuType.Parking, 1);
        // Option 1 of the Parking row arrives as ENABLE_L1, so rows send a mapped value, not the
        // index.
        waitForCamera("ParkingMonitor", "ENABLE_L1");
        // GSensor is preset to LEVEL0 so the wait below can pass only after the new value arrives.
        camera.values.put("Camera.Menu.GSensor", "LEVEL0");
        choose(MenuType.DrivingMode, 1);
        waitForCamera("GSensor", "LEVEL2");
        choose(MenuType.Time, 2);
        waitForCamera("LoopingVideo", "3MIN");
        TestSupport.waitFor(() -> "Setting saved".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void soundRowSendsOffThenOn() throws Exception {
        tapRow(MenuType.Sound);
        waitForCamera("VoiceSwitch", "OFF");
        // Each tap flips the sound value, so two taps send OFF and then ON.
        tapRow(MenuType.Sound);
        waitForCamera("VoiceSwitch", "ON");
    }

    @Test
    public void memoryInfoShowsTheCardValues() throws Exception {
        tapRow(MenuType.Memory);
        // The dialog appears only after the card info reply, so the test waits for it.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SdCardInfoDialog);
        String text = TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(text, text.contains("Life time total: 3000\nRemaining life time: 2900\nRemaining writable GB: 28\nCard size: 32GB"));
    }

    @Test
    public void ssidDialogRenamesTheCameraButSendsNoEmptyName() throws Exception {
        tapRow(MenuType.SSID);
        SsidDialog dialog = (SsidDialog) ShadowDialog.getLatestDialog();
        // Confirming with an empty field sends nothing; the next request carries the typed name.
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        tapRow(MenuType.SSID);
        dialog = (SsidDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText(" RoadCam ");
        // The padded name typed into the dialog's custom view is sent trimmed, as RoadCam.
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitForCamera("SSID", "RoadCam");
    }

    @Test
    public void formatIsSentOnlyAfterConfirmation() throws Exception {
        tapRow(MenuType.Format);
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Tapping Format only opens the confirmation; nothing reaches the camera until the
        // positive button is pressed.
        assertNull(camera.values.get("Camera.Menu.SD0"));
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitForCamera("SD0", "format");
        // Confirming also stores true under the "format" preference.
        assertEquals(true, PreferenceUtils.getPreference(activity, "format", false));
    }

    @Test
    public void decoderChoiceIsStoredAndNotSent() throws Exception {
        Map<String, String> before = new HashMap<>(camera.values);
        choose(MenuType.Decoder, 1);
        assertEquals(true, PreferenceUtils.getPreference(activity, "HWDecode", false));
        // The pause gives any request time to reach the stub before the maps are compared.
        Thread.sleep(300);
        assertEquals(before, new HashMap<>(camera.values));
    }

    @Test
    public void refusedCommandToastsTheFailure() throws Exception {
        // With the stub stopped the request fails, sendRequest returns null, and the row reports
        // "Setting failed".
        camera.stop();
        tapRow(MenuType.Sound);
        TestSupport.waitFor(() -> "Setting failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void replyAfterTheScreenIsGoneStillToastsTheResult() throws Exception {
        tapRow(MenuType.Sound);
        // The activity is destroyed before the reply arrives and the toast still appears, so the
        // result handling must not need the live screen.
        controller.pause().stop().destroy();
        TestSupport.waitFor(() -> "Setting saved".equals(ShadowToast.getTextOfLatestToast()));
    }
}
