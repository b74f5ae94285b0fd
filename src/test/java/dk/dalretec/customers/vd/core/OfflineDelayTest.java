/*
 * Drives MainActivity through simulated connectivity changes and checks when it switches to
 * offline. network() sets or clears the shadow ConnectivityManager's active network, sends
 * CONNECTIVITY_ACTION and runs the main looper, so receivers react before it returns. idle() then
 * moves simulated time forward, which lets delayed work fire without real waiting. The content
 * frame's child count serves as the measure of added overlays, and the action bar state as the
 * sign of online mode.
 */
package dk.dalretec.customers.vd.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import dk.dalretec.customers.vd.nordjylland.Host;
import dk.dalretec.customers.vd.nordjylland.MainActivity;
import dk.dalretec.customers.vd.nordjylland.R;

/** The offline delay: only a loss that lasts 10 s switches to offline, and then with one overlay however often it is told. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDelayTest {

    @Rule
    public Host host = new Host();

    @Test
    public void aShortLossIsIgnoredAndALongOneGivesOneOverlay() {
        // The child count taken right after setup is the baseline that both phases compare
        // against.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup frame = (ViewGroup) activity.findViewById(R.id.content_frame);
        int children = frame.getChildCount();

        // Phase one: the connection is gone for 5 s, comes back, and then 10 more seconds pass, so
        // any pending switch has had time to fire.
        network(activity, false);
        idle(5000);
        network(activity, true);
        idle(10000);
        assertEquals(children, frame.getChildCount());
        assertFalse(activity.IsActionBarDisabled());

        // Phase two: the loss is reported three times, at 0 s, 3 s and 13 s. The frame still gains
        // exactly one child, not one per report.
        network(activity, false);
        idle(3000);
        network(activity, false);
        idle(10000);
        network(activity, false);
        idle(10000);
        assertEquals(children + 1, frame.getChildCount());
    }

    private static void idle(long millis) {
        // Runs every main-looper task that falls due within the next millis of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void network(MainActivity activity, boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for no connection. A connected network is a Wi-Fi
        // NetworkInfo in state CONNECTED.
        shadowOf(connectivity).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // The broadcast alone only queues the receivers; the idle() that follows runs them.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
