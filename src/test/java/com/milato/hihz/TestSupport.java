/*
 * Helpers for the Robolectric tests. waitFor alternates running the main looper with real sleeps
 * until a condition holds, so results that background threads post back to the main thread get
 * handled. network swaps the shadow ConnectivityManager's active network, broadcasts the change,
 * and runs the receivers before it returns. texts flattens the visible text of a view tree so a
 * test can match a whole dialog with one contains check.
 */
package com.milato.hihz;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Steps the tests share: waiting on the app's background work, and the phone's network. */
final class TestSupport {

    /** Runs the main looper until the condition holds, for 5 s at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is taken once from the wall clock. Each round costs about 70 ms (50 ms of
        // looper time plus a 20 ms real sleep), so the 5 s limit allows roughly 70 rounds.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked only while the condition is still false, so a condition that
            // becomes true on the last round still passes. A timeout fails the test with an
            // AssertionError; it does not return quietly.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idleFor moves the looper's clock ahead 50 ms and runs what has fallen due, including
            // delayed posts. The real sleep gives the background threads time to make progress,
            // which idling alone would not.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Makes the active network one of the given type (null: none) and broadcasts the change. */
    static void network(Activity activity, Integer type) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The NetworkInfo is always CONNECTED and available, with subtype 0. A null type leaves no
        // active network at all.
        shadowOf(manager).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Without this idle, the receivers of the broadcast would only run the next time a test
        // pumps the looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the view and of all views under it that are shown, one a line. */
    static String texts(View view) {
        // A hidden or gone view hides its whole subtree, so its children are never visited.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // A TextView, including a Button, is treated as a leaf. Empty text adds nothing, so a
            // layout holding "A", "" and "B" gives "A\nB\n".
            return text.length() == 0 ? "" : text + "\n";
        }
        StringBuilder builder = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                builder.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return builder.toString();
    }
}
