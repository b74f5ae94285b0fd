/*
 * Contains three tests of travel-time polylines. The first opens the travel-time tab and waits
 * until three three-point lines in the expected colours are drawn. It then switches to the traffic
 * tab, sends the map refresh broadcast, and checks that the same lines and a given point are drawn
 * there. The second routes AsyncTasks through a paused executor to count how many background runs
 * drawing an empty overlay queues. The third reads each overlay's private selector and maps
 * traffic states, in mixed case, to colours.
 */
package dk.dalretec.customers.vd.core.content.map.overlays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import dk.dalretec.customers.vd.core.content.map.PolylineColorSelector;
import dk.dalretec.customers.vd.core.model.TrimSegment;
import dk.dalretec.customers.vd.example.ExampleApplication;
import dk.dalretec.customers.vd.example.MainActivity;
import dk.dalretec.customers.vd.example.Screen;
import dk.dalretec.customers.vd.nordjylland.Host;

/** Travel-time lines: the TRIM refresh fills the segments, TrimSegmentOverlay and TrafficPathOverlay draw them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class TrimSegmentOverlayTest {

    @Rule
    public Host host = new Host();

    /**
     * Describes every drawn polyline as its point count and hex ARGB colour, for example
     * "3:ff43a047" for a three-point line. The entries are space-separated in drawing order, so a
     * comparison also fixes the number and order of lines.
     */
    private static String drawn() {
        String drawn = "";
        for (Polyline line : Screen.lines()) {
            List<LatLng> points = Screen.field(line, "points");
            drawn += points.size() + ":" + Integer.toHexString(Screen.<Integer>field(line, "color")) + " ";
        }
        return drawn.trim();
    }

    @Test
    public void segmentsAreDrawnAsLinesInTheColourOfTheirTraffic() throws Exception {
        MainActivity activity = Screen.open();
        Screen.tab(activity, "Rejsetider");
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return drawn().equals("3:ff43a047 3:ffffa000 3:ff43a047");
            }
        });

        Screen.tab(activity, "Trafik");
        // The wait below accepts three or more lines, so any extra line is reported by the exact
        // assertion that follows rather than by a timeout.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("REFRESH_MAP_BROADCAST"));
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screen.lines().size() >= 3;
            }
        });
        assertEquals("3:ff43a047 3:ffffa000 3:ff43a047", drawn());
        // The second line's last point (index 2 of its three) must be at these coordinates.
        assertEquals(new LatLng(57.45, 9.965), Screen.<List<LatLng>>field(Screen.lines().get(1), "points").get(2));
    }

    @Test
    public void anOverlayWithoutSegmentsMakesOnePass() {
        // PausedExecutorService holds queued AsyncTask work until runAll, which runs it and
        // returns how many tasks ran.
        PausedExecutorService pool = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(pool);
        new TrimSegmentOverlay(RuntimeEnvironment.getApplication()).drawOnMap(ReflectionHelpers.callConstructor(GoogleMap.class));
        // drawOnMap queues one background task. After the main looper is idled to deliver its
        // result, nothing more is queued, so an empty overlay does not start another pass.
        assertEquals(1, pool.runAll());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pool.runAll());
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    @Test
    public void aSegmentsColourFollowsItsStateWhateverItsCase() {
        List<PolylineColorSelector<TrimSegment>> selectors = new ArrayList<PolylineColorSelector<TrimSegment>>();
        selectors.add(Screen.<PolylineColorSelector<TrimSegment>>field(new TrimSegmentOverlay(RuntimeEnvironment.getApplication()), "selector"));
        selectors.add(Screen.<PolylineColorSelector<TrimSegment>>field(new TrafficPathOverlay(RuntimeEnvironment.getApplication()), "selector"));
        for (PolylineColorSelector<TrimSegment> selector : selectors) {
            String colours = "";
            // The states vary in letter case to show the match ignores case. "UNKNOWN" and the
            // empty string both fall back to Color.GRAY.
            for (String state : new String[] { "freeflow", "Heavy", "CONGESTED", "UNKNOWN", "" }) {
                TrimSegment segment = new TrimSegment();
                segment.setTrafficState(state);
                colours += Integer.toHexString(selector.getColor(segment)) + " ";
            }
            // Gray is formatted through Integer.toHexString like the others, so the whole
            // comparison is on the same text form.
            assertEquals("ff43a047 ffffa000 ffe53935 " + Integer.toHexString(Color.GRAY) + " " + Integer.toHexString(Color.GRAY) + " ", colours);
        }
    }
}
