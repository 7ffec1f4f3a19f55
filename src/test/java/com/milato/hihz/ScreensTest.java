/*
 * Robolectric checks of the tips, support and image screens. They cover the app name in the tips,
 * the screen each back or support button starts, dialling a tapped number, the size of the support
 * picture, and loading a picture file.
 */
package com.milato.hihz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.oe_witness.wificamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Pops the next intent from the shadow's queue of started activities, so each call consumes
     * one and the calls must follow the click order.
     */
    private static String nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void userTipsNameTheAppAndLeadToSupportAndBack() {
        UserTipsActivity tips = Robolectric.buildActivity(UserTipsActivity.class).setup().get();
        String iphone = ((TextView) tips.findViewById(R.id.tv_usertips_iphone)).getText().toString();
        String android = ((TextView) tips.findViewById(R.id.tv_usertips_android)).getText().toString();
        assertTrue(iphone, iphone.startsWith("iPhone:") && iphone.contains("(WiFi Camera)"));
        assertTrue(android, android.startsWith("Android:") && android.contains("(WiFi Camera)"));
        tips.findViewById(R.id.usertips_tosupport).performClick();
        assertEquals(TecSupportActivity.class.getName(), nextStarted(tips));
        tips.findViewById(R.id.usertips_back).performClick();
        // Back starts MainActivity and also finishes the tips screen.
        assertEquals(MainActivity.class.getName(), nextStarted(tips));
        assertTrue(tips.isFinishing());
    }

    @Test
    public void supportDialsATappedNumberAndFitsThePictureToTheWidth() {
        TecSupportActivity support = Robolectric.buildActivity(TecSupportActivity.class).setup().get();
        // Tapping the second phone text opens the dialer with that number instead of calling it.
        support.findViewById(R.id.tv_teach_phone_2).performClick();
        Intent dial = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+1 555 0101", dial.getData().toString());
        int width = support.getWindowManager().getDefaultDisplay().getWidth();
        // The picture's height is half the display width by integer division, so a 321 px wide
        // display gives 160.
        assertEquals(width / 2, support.findViewById(R.id.imageView1).getLayoutParams().height);
        support.findViewById(R.id.support_back).performClick();
        assertEquals(UserTipsActivity.class.getName(), nextStarted(support));
    }

    @Test
    public void showImageLoadsTheFileIntoThePhotoViewAndBackCloses() throws Exception {
        File file = File.createTempFile("shot", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 8×4 PNG is written, so decoding yields a drawable.
            Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The extra key must be "fileurl", the same key LocalFilesFragment sets.
        Intent intent = new Intent().putExtra("fileurl", file.getAbsolutePath());
        ShowImgActivity show = Robolectric.buildActivity(ShowImgActivity.class, intent).setup().get();
        final PhotoView photo = show.findViewById(R.id.iv_show_image);
        // Polls instead of checking once, so the image may finish loading after setup returns.
        TestSupport.waitFor(() -> photo.getDrawable() != null);
        assertNotNull(photo.getDrawable());
        show.findViewById(R.id.iv_show_img_back).performClick();
        assertTrue(show.isFinishing());
    }
}
