/*
 * Robolectric checks of MainActivity: the tabs and pager stay in step, a double back press exits,
 * the Device and Local tabs start their activities, and the link text survives recreation. Each
 * test builds a fresh activity with setup, which runs it through resume.
 */
package com.milato.hihz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.milato.hihz.util.AppUtils;
import com.oe_witness.wificamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void fourTabsWithTitlesAndTabOrSwipeChangesPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(4, tabs.getTabCount());
        // The tab titles appear in page order. texts ends each text with a newline, so the string
        // ends with one.
        assertEquals("Device\nBrowser\nLocal\nSettings\n", TestSupport.texts(tabs));
        // Selecting a tab moves the pager, and moving the pager selects the tab, so the link runs
        // both ways.
        tabs.getTabAt(3).select();
        assertEquals(3, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(1, tabs.getSelectedTabPosition());
    }

    @Test
    public void backOnceWarnsAndBackAgainWithinTwoSecondsExits() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The second press comes at once, well inside the two-second window, so the activity
        // finishes.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deviceTabOpensTheTipsAndLocalTabOpensAFileInTheImageScreen() throws Exception {
        // The file is created before the activity is built because LocalFilesFragment lists the
        // folder only when its view is created. An empty file is enough, since only its name and
        // path are checked.
        File file = new File(AppUtils.getDvrDirectory(), "photo.png");
        new FileOutputStream(file).close();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) activity.fragments[0].getView()).getChildAt(1).performClick();
        // The click on child 1, the tips button that follows the state text, queued
        // UserTipsActivity as the next started activity.
        assertEquals(UserTipsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ListView files = (ListView) activity.fragments[2].getView();
        assertEquals("photo.png", files.getAdapter().getItem(0));
        // A null view is enough, because the listener uses only the position, here 0, to pick the
        // file.
        files.performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowImgActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), intent.getStringExtra("fileurl"));
    }

    @Test
    public void aRecreatedScreenStillFollowsTheLink() {
        // recreate replaces the fragments, so this checks that the new views still receive link
        // changes and show them.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        TestSupport.network(activity, ConnectivityManager.TYPE_WIFI);
        assertTrue(TestSupport.texts(pager).contains("Camera connected"));
        TestSupport.network(activity, null);
        assertFalse(TestSupport.texts(pager).contains("Camera connected"));
    }
}
