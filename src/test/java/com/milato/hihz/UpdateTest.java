/*
 * Robolectric tests of MainActivity's update flow against an UpdateStub on port 18681. Each test
 * starts the stub with a version code and builds the activity. With code 2 the app shows
 * updateDialog; with code 1 it shows none. Confirming the dialog downloads the served file into
 * tmp.apk under AppUtils.getDvrDirectory() behind a ProgressDialog. The tests rely on permission
 * request code 10000 following a finished download and 10003 asking for storage at start, and on
 * onRequestPermissionsResult turning a granted 10000 into an install intent.
 */
package com.milato.hihz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.milato.hihz.util.AppUtils;
import com.milato.hihz.util.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stubs.CameraStub;
import stubs.UpdateStub;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Set by start. stopServer stops only the last server started, so a test that calls start
     * twice must stop the first one itself, because both bind the same port.
     */
    private UpdateStub server;
    /**
     * The file the stub serves for /app.apk. Tests write or delete it before start to choose what
     * the download gets.
     */
    private final File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "served.apk");
    private final File downloaded = new File(AppUtils.getDvrDirectory(), "tmp.apk");

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the update server with the given version code and the main screen, then waits for the check. */
    private MainActivity start(int versionCode) throws Exception {
        server = UpdateStub.start(18681, versionCode, "1.1", "Bug fixes", apk);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The sleep gives the background check time to reach the stub; the idle then handles what
        // it posted. An assertNull right after start depends on this wait.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ProgressDialog confirmUpdate(MainActivity activity) throws Exception {
        TestSupport.waitFor(() -> activity.updateDialog != null);
        ((android.app.AlertDialog) activity.updateDialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The idle after the click lets the download's ProgressDialog appear, so the latest dialog
        // is taken to be it.
        return (ProgressDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void newerVersionOpensTheUpdateDialogAndAnEqualOneDoesNot() throws Exception {
        assertNull(start(1).updateDialog);
        server.stop();
        MainActivity activity = start(2);
        TestSupport.waitFor(() -> activity.updateDialog != null);
        assertTrue(activity.updateDialog.isShowing());
        String texts = TestSupport.texts(activity.updateDialog.getWindow().getDecorView());
        // The dialog shows "V" plus versionName "1.1", then the update message; texts joins them
        // one per line.
        assertTrue(texts, texts.contains("New version V1.1\nBug fixes\n"));
        ((android.app.AlertDialog) activity.updateDialog).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(() -> !activity.updateDialog.isShowing());
    }

    @Test
    public void confirmDownloadsIntoTheDvrDirectoryAndInstalls() throws Exception {
        Files.write(apk.toPath(), new byte[]{1, 2, 3, 4});
        // When installs may not be requested, the app asks for REQUEST_INSTALL_PACKAGES with code
        // 10000 once the download has finished. That request is the signal the test waits for.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        MainActivity activity = start(2);
        confirmUpdate(activity);
        TestSupport.waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null
                && shadowOf(activity).getLastRequestedPermission().requestCode == 10000);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(downloaded.toPath()));
        // Simulates the user granting the request. The app should then start an ACTION_VIEW intent
        // carrying the APK MIME type.
        activity.onRequestPermissionsResult(10000, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void failedDownloadShowsTheFailedMessage() throws Exception {
        // With no file to serve, the stub cannot answer /app.apk, so the download fails.
        apk.delete();
        MainActivity activity = start(2);
        ProgressDialog progress = confirmUpdate(activity);
        TestSupport.waitFor(() -> message(progress).equals("Download failed"));
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        // 128 << 20 is 134,217,728 bytes, large enough that the download is still running when
        // cancel is clicked.
        Files.write(apk.toPath(), new byte[128 << 20]);
        downloaded.delete();
        MainActivity activity = start(2);
        ProgressDialog progress = confirmUpdate(activity);
        progress.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        // Waits for the cancelled download to stop. tmp.apk, deleted beforehand, must then be
        // absent.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(downloaded.exists());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The last request is still the storage request from start, so cancelling never reached
        // the install request (10000).
        assertEquals(10003, request.requestCode);
    }

    @Test
    public void storagePermissionIsAskedOnStartAndStandbyIsSentOnResume() throws Exception {
        CameraStub camera = CameraStub.start(18680);
        try {
            // With standby set, the resumed activity should send Standby=ON to the camera stub on
            // port 18680 and store false.
            PreferenceUtils.putPreference(RuntimeEnvironment.getApplication(), "standby", true);
            MainActivity activity = start(1);
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(10003, request.requestCode);
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
            TestSupport.waitFor(() -> "ON".equals(camera.values.get("Camera.Menu.Standby")));
            // The default here is true, so reading false proves the app wrote the preference.
            assertEquals(false, PreferenceUtils.getPreference(activity, "standby", true));
        } finally {
            camera.stop();
        }
    }
}
