/*
 * The order of steps matters. The stubs start before the activity so its first requests find them.
 * Wi-Fi is reported before the wait so the settings page asks the camera. The stubs stop in
 * finally so their ports are free even when a step fails.
 */
package com.milato.hihz;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.oe_witness.wificamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.CameraStub;
import stubs.UpdateStub;

/**
 * The start, not a test: `mvn -q test -Dtest=AppStart` runs the app in Robolectric with the camera
 * and update stand-ins, shows the Settings tab filled from the camera, prints the screen's texts
 * and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        CameraStub camera = CameraStub.start(18680);
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "app.apk");
        UpdateStub update = UpdateStub.start(18681, 1, "1.0", "", apk);
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            TestSupport.network(activity, ConnectivityManager.TYPE_WIFI);
            ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(3);
            final TextView firmware = activity.findViewById(R.id.dvr_versionName);
            // Polls until the camera reply has been parsed and shown, because the request runs on
            // a background thread.
            TestSupport.waitFor(() -> firmware.getText().toString().endsWith("V1.0.0"));
            View screen = activity.getWindow().getDecorView();
            System.out.println(TestSupport.texts(screen));
            // The bitmap is sized from the decor view, which setup has already laid out. The
            // native graphics mode makes the PNG show drawn pixels.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/start.png");
        } finally {
            camera.stop();
            update.stop();
        }
    }
}
