/*
 * Drives the Nordjylland main screen on the data served by the server that Host starts: map tabs
 * and their markers, marker and cluster taps, the list and its sections, location following, and
 * the offline overlay. Most tests begin with start(), which waits for the map, seven traffic
 * messages and the update text. The checks poll through waitFor, which runs the main looper, the
 * services and the background work until a condition holds, and then names what timed out.
 * Markers, polylines and the density overlay's state are read from private fields through
 * reflection.
 */
package dk.dalretec.customers.vd.nordjylland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.content.ContentSection;
import dk.dalretec.customers.vd.core.content.popups.WebContentPopup;
import dk.dalretec.customers.vd.core.content.popups.WebContentSwipeablePopup;
import dk.dalretec.customers.vd.core.model.Traffic;

/** The main screen's jobs, each from the start on the server's data: map tabs, tapping, the list, following, offline. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest {

    @Rule
    public Host host = new Host();

    /**
     * Set by start() or by a test that builds the activity itself; the helpers below all read it.
     */
    private MainActivity activity;

    @Test
    public void mapTabsShowTheirOverlays() throws Exception {
        start();
        // Right after start the update text says the data is less than a minute old.
        assertEquals("Opdateret for mindre end ét minut siden", ShowApp.text(activity.findViewById(R.id.updatedText)));
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(map(), "polygons")).size());
        waitForShown(10); // 7 traffic signs and 3 bridges
        // The density overlay keeps its lines in a map, and three of them cover the starting
        // camera box.
        waitFor("density lines of the box", new Callable<Boolean>() {
            public Boolean call() {
                return densityLines() == 3;
            }
        });

        // Tab 0 names the traffic messages section and the travel-times section, in that order.
        assertEquals("Trafikmeldinger;Rejsetider;", listed());

        tab(1);
        waitForShown(2);
        assertEquals("Vejarbejder;", listed());
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(map(), "polylines")).size()); // the road work, no density
        tab(2);
        waitForShown(5);
        assertEquals("Webkamera;", listed());
        // The webcam tab replaces the update time with a note about how often the pictures
        // refresh.
        assertEquals("Billeder opdateres ca. hvert 10. sekund", ShowApp.text(activity.findViewById(R.id.updatedText)));
        tab(3);
        waitForShown(1); // the three car parks crowd into one cluster
        assertEquals("Parkering;", listed());
        // The info button starts a help popup and passes its HTML as a string extra. The popup is
        // then built from that same intent to check that it loads the HTML and finishes when its
        // close button is tapped.
        activity.findViewById(R.id.mapinfo).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertTrue(help.getStringExtra("POPUPHTMLASSTRING").contains("<h2>Parkering</h2>"));
        WebContentPopup popup = Robolectric.buildActivity(WebContentPopup.class, help).setup().get();
        assertTrue(shadowOf((android.webkit.WebView) popup.findViewById(R.id.popupwebview)).getLastLoadDataWithBaseURL().data.contains("<h2>Parkering</h2>"));
        popup.findViewById(R.id.close).performClick();
        assertTrue(popup.isFinishing());

        // Map fetches are counted before going back to tab 0, so the wait below can require a new
        // fetch for that tab.
        final int fetches = mapFetches();
        tab(0);
        waitForShown(10);
        waitFor("the density lines fetched for the tab", new Callable<Boolean>() {
            public Boolean call() {
                Object overlay = ReflectionHelpers.getField(activity, "trafficDensityOverlay");
                // The wait also needs the overlay to be out of its updating state, so the camera
                // move below begins from a finished fetch.
                return mapFetches() > fetches && !(Boolean) ReflectionHelpers.getField(overlay, "isUpdating");
            }
        });
        // Zooming to level 11 over Hjørring shrinks the box until it holds one density line.
        map().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(57.45, 9.97), 11));
        waitFor("density lines of the new box", new Callable<Boolean>() {
            public Boolean call() {
                return densityLines() == 1;
            }
        });
        // The first child of the sliding tabs view is the strip that holds one view per tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertTrue(strip.getChildAt(0).isSelected());
        ShowApp.save(activity, "target/tabs-traffic.png");
    }

    @Test
    public void tapOpensThePopupAndAClusterZoomsIn() throws Exception {
        start();
        waitForShown(10);
        // The traffic message NJ-1001 sits at this position. A tap on its marker opens the
        // swipeable popup with the whole list and the tapped item's offset in it.
        map().clickMarker(shownAt(57.0012, 9.965));
        Intent popup = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebContentSwipeablePopup.class.getName(), popup.getComponent().getClassName());
        List<Traffic> list = popup.getParcelableArrayListExtra("list");
        assertEquals("NJ-1001", list.get(popup.getIntExtra("offset", -1)).getSyncId());

        // The parking tab shows one cluster. A tap on it must zoom in by more than three levels,
        // until the three car parks show as separate markers.
        tab(3);
        waitForShown(1);
        final float zoom = map().getCameraPosition().zoom;
        map().clickMarker(shown().get(0));
        waitForShown(3);
        assertTrue(map().getCameraPosition().zoom > zoom + 3);
    }

    @Test
    public void listShowsTheSectionsAndFiltersByTheMapBox() throws Exception {
        start();
        // The toggle shows the list and hides the bottom info bar.
        shadowOf(activity).clickMenuItem(R.id.maplisttoggle);
        ListView list = (ListView) activity.findViewById(R.id.listview);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.infobarBottom).getVisibility());
        // Every closed section takes two rows, so header i is at row 2i. The fourth header, Bro og
        // Tunnel, is at row 6, for example.
        String[] titles = {"Tog - Nordjylland", "Bus - Nordjylland", "7 | Trafikmeldinger", "Bro og Tunnel", "P4 Trafik",
                "Rejsetider", "Parkering", "Vejarbejder", "Webkamera"};
        int[] colours = {R.color.infotable_header_red, R.color.infotable_header_yellow, R.color.infotable_header_blue};
        View[] headers = new View[titles.length];
        for (int i = 0; i < titles.length; i++) {
            headers[i] = list.getAdapter().getView(2 * i, null, list);
            assertTrue(ShowApp.text(headers[i]).endsWith(titles[i]));
        }
        for (int i = 0; i < titles.length; i++) { // each strip keeps its own colour beside the others
            GradientDrawable strip = (GradientDrawable) headers[i].findViewById(R.id.color_strip_top).getBackground().getCurrent();
            // Math.min(i, 2) gives red to the first strip, yellow to the second and blue to every
            // later one. Parkering, at i = 6, is blue.
            assertEquals(activity.getResources().getColor(colours[Math.min(i, 2)]), strip.getColor().getDefaultColor());
        }
        // Row 4 (2 × 2) is the header of the traffic messages section, and it shows the red
        // changed-circle.
        assertEquals(View.VISIBLE, list.getAdapter().getView(4, null, list).findViewById(R.id.changedcirclered).getVisibility());

        list.performItemClick(null, 0, 0); // Tog: its status message, then its messages
        // Only the text before the first " | " is compared.
        assertEquals("Sporarbejde", ShowApp.text(list.getAdapter().getView(1, null, list)).split(" \\| ")[0]);
        // The header is found by its title, because opening Tog moved every header after it.
        int traffic = row(list, "Trafikmeldinger");
        list.performItemClick(null, traffic, 0);
        // Once opened, the section shows four message rows and then "Vis flere" at offset 5.
        assertEquals("Vis flere", ShowApp.text(list.getAdapter().getView(traffic + 5, null, list)));
        list.performItemClick(null, traffic + 5, 0);
        // After "Vis flere" the section spans ten rows, so the next header is at traffic + 10.
        assertEquals(traffic + 10, row(list, "Bro og Tunnel"));
        // A tap on a message row opens the popup. The heading of the item at the passed offset
        // must begin that row's text.
        list.performItemClick(null, traffic + 2, 0);
        Intent popup = shadowOf(activity).getNextStartedActivity();
        List<Traffic> items = popup.getParcelableArrayListExtra("list");
        assertTrue(ShowApp.text(list.getAdapter().getView(traffic + 2, null, list)).startsWith(items.get(popup.getIntExtra("offset", -1)).getHeadingText()));

        // Going back to the map makes the list INVISIBLE, not GONE.
        shadowOf(activity).clickMenuItem(R.id.maplisttoggle);
        assertEquals(View.INVISIBLE, list.getVisibility());
        map().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(57.45, 9.97), 11)); // Hjørring
        waitFor("the list of the new box", new Callable<Boolean>() {
            public Boolean call() {
                // Only one traffic message lies inside the Hjørring box.
                return trafficSection().getFilteredData().size() == 1;
            }
        });
        assertEquals("NJ-1003", ((Traffic) trafficSection().getFilteredData().get(0)).getSyncId());
        // A tap on the traffic header now leaves the section two rows long.
        list.performItemClick(null, traffic, 0);
        assertEquals(2, trafficSection().getCount());
    }

    @Test
    public void followsMyPositionFromTheStartUntilThePan() throws Exception {
        // The location permission and an enabled network provider must be in place before start,
        // so the screen can follow the position from its first fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        start();
        // The first fix centres the camera and switches following on.
        fix(locations, 57.0480, 9.9190, 0);
        waitForCamera(57.0480, 9.9190);
        assertTrue(App.getInstance().isFollowing());
        // Each fix is stamped 20 s after the previous one, and the camera follows this second fix
        // as well.
        fix(locations, 57.0600, 9.9400, 20000);
        waitForCamera(57.0600, 9.9400);

        View view = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager()
                .findFragmentById(R.id.map).getView();
        // A drag across the map view, in its own pixel coordinates, is a pan, and a pan ends
        // following.
        drag(view, 300, 500, 100, 300);
        waitFor("the pan ends following", new Callable<Boolean>() {
            public Boolean call() {
                return !App.getInstance().isFollowing();
            }
        });
        LatLng panned = map().getCameraPosition().target;
        fix(locations, 57.0700, 9.9600, 40000);
        // Runs all pending work once. The camera must stay where the pan left it, not move to the
        // third fix.
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return true;
            }
        });
        assertEquals(panned, map().getCameraPosition().target);
    }

    @Test
    public void centreTapBeforeTheMapArrivesFollows() throws Exception {
        // Resumed but not yet idle: the map is handed over later, on the main looper
        activity = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume().get();
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(57.0480);
        here.setLongitude(9.9190);
        // The location goes straight to App, because this test sets up no location provider.
        App.getInstance().onLocationChanged(here);
        shadowOf(activity).clickMenuItem(R.id.centerposition); // follow is on from the start: this ends it
        shadowOf(activity).clickMenuItem(R.id.centerposition); // and this follows again
        assertTrue(App.getInstance().isFollowing());
    }

    @Test
    public void offlineOverlayAfterTenSecondsAndBackOnline() throws Exception {
        start();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        ViewGroup frame = (ViewGroup) activity.findViewById(R.id.content_frame);
        // The content frame's child count is the baseline; the offline overlay adds one more
        // child.
        int children = frame.getChildCount();
        network(false);
        // 9.9 s after the network is lost nothing has changed. Another 0.1 s reaches 10 s, and
        // then the overlay appears, the drawer locks shut and the action bar is disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
        assertEquals(children, frame.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(children + 1, frame.getChildCount());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(android.view.Gravity.START));
        assertTrue(activity.IsActionBarDisabled());
        ShowApp.save(activity, "target/offline.png");

        // Coming back online removes the overlay at once, unlocks the drawer and the action bar,
        // and leaves a message with what 0 pending on the refresh handler.
        network(true);
        assertEquals(children, frame.getChildCount());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(android.view.Gravity.START));
        assertFalse(activity.IsActionBarDisabled());
        assertTrue(App.getInstance().getRefreshHandler().hasMessages(0));
    }

    /**
     * Builds the activity up to resumed and waits until three things hold: the map has reached
     * App, section 2 holds seven messages after filtering, and the update text is set.
     */
    private void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the server's items on the screen", new Callable<Boolean>() {
            public Boolean call() {
                return App.getInstance().getMap() != null && trafficSection().getFilteredData().size() == 7
                        && !ShowApp.text(activity.findViewById(R.id.updatedText)).isEmpty();
            }
        });
    }

    private ContentSection<?> trafficSection() {
        // Index 2 is the traffic messages section, as the list's third header shows.
        return activity.getInfoSections().get(2);
    }

    /** The titles of the list's sections that the current map tab names. */
    private String listed() {
        String titles = "";
        // The current map tab holds indexes into the activity's list sections.
        for (int index : App.getInstance().getCurrentMapSection().getContentSections()) {
            titles += activity.getInfoSections().get(index).getHeadertitle() + ";";
        }
        return titles;
    }

    private static GoogleMap map() {
        return App.getInstance().getMap();
    }

    /**
     * A marker counts only when its private visible flag is set; hidden markers stay in the map's
     * list but are skipped here.
     */
    private static List<Marker> shown() {
        List<Marker> shown = new ArrayList<Marker>();
        for (Marker marker : Host.markers()) {
            if ((Boolean) ReflectionHelpers.getField(marker, "visible")) {
                shown.add(marker);
            }
        }
        return shown;
    }

    private static Marker shownAt(double latitude, double longitude) {
        for (Marker marker : shown()) {
            // The positions are compared exactly, so the coordinates must equal the served ones.
            if (marker.getPosition().equals(new LatLng(latitude, longitude))) {
                return marker;
            }
        }
        throw new AssertionError("no marker at " + latitude + "," + longitude);
    }

    private int mapFetches() {
        // Counts the recorded request lines that are exactly "GET /api/map".
        return java.util.Collections.frequency(host.server.requests(), "GET /api/map");
    }

    private int densityLines() {
        Object overlay = ReflectionHelpers.getField(activity, "trafficDensityOverlay");
        // The size of the overlay's polyline map is its number of lines.
        return ((Map<?, ?>) ReflectionHelpers.getField(overlay, "polylines")).size();
    }

    /** Taps the tab, lets the pager's page scroll run over a few drawn frames, and waits for the section. */
    private void tab(final int index) throws Exception {
        // After the tap, the decor view is drawn ten times with 100 ms of looper time between
        // draws, so the pager's scroll runs. The tab must then be selected and be App's current
        // map section.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(0);
        strip.getChildAt(index).performClick();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 10; i++) {
            screen.draw(new Canvas(bitmap));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(strip.getChildAt(index).isSelected());
        assertEquals(activity.getMapSections().get(index), App.getInstance().getCurrentMapSection());
    }

    private static void waitForShown(final int count) throws Exception {
        waitFor(count + " markers shown", new Callable<Boolean>() {
            public Boolean call() {
                return shown().size() == count;
            }
        });
    }

    private static void waitForCamera(final double latitude, final double longitude) throws Exception {
        waitFor("the camera on " + latitude + "," + longitude, new Callable<Boolean>() {
            public Boolean call() {
                CameraPosition camera = map().getCameraPosition();
                return camera.target.equals(new LatLng(latitude, longitude));
            }
        });
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        try {
            // Host's plain timeout is replaced by one that names what was awaited.
            Host.waitFor(condition);
        } catch (AssertionError e) {
            throw new AssertionError("Timed out waiting for " + what);
        }
    }

    private static int row(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (ShowApp.text(list.getAdapter().getView(i, null, list)).endsWith(title)) {
                return i;
            }
        }
        // Returns -1 when no row ends with the title.
        return -1;
    }

    /**
     * later sets both how long the clock is idled and how far ahead the fix's wall time is
     * stamped. The elapsed realtime is read after the idling.
     */
    private static void fix(LocationManager locations, double latitude, double longitude, long later) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(later)); // past the updates' fastest interval
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis() + later);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(location);
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // Five moves, 20 ms apart, step evenly from start to end, and the up comes at 120 ms. From
        // 300,500 to 100,300, for example, the first move is at 260,460.
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20 * i, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 5, fromY + (toY - fromY) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private void network(boolean connected) {
        // Connected sets an active Wi-Fi network; disconnected clears it. The broadcast tells the
        // app about the change, and idling the looper delivers it.
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
