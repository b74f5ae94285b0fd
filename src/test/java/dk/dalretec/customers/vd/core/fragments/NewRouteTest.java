/*
 * Walks the push-route screens end to end under Robolectric. The choice screen opens
 * NewRouteActivity, From is picked by typing into AddressSearchActivity with TestGeocoder
 * answering, and To is picked on LocationFromMapActivity's map. Screens.next and Screens.back move
 * between activities, and private fields such as map, routes and markers are read through
 * ReflectionHelpers. After the categories and calendar screens save, the stored route JSON is
 * compared with what the server received: category, polygon points, bounds and time limits. The
 * second test checks that tapping the second of two alike suggestions returns that suggestion's
 * own position.
 */
package dk.dalretec.customers.vd.core.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.PolyUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.AreaOrRouteActivity;
import dk.dalretec.customers.vd.core.LocationFromMapActivity;
import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.Screens;
import dk.dalretec.customers.vd.core.content.map.Route;
import dk.dalretec.customers.vd.core.model.Area;
import dk.dalretec.customers.vd.nordjylland.Host;
import server.BackendServer;

/** A push route: From typed, To chosen on the map, the directions service's alternatives, one chosen and saved. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = TestGeocoder.class)
public class NewRouteTest {

    @Rule
    public Host host = new Host();

    @Test
    public void chosenRouteReachesTheServerWithItsPointsAndBounds() throws Exception {
        AreaOrRouteActivity choice = Robolectric.buildActivity(AreaOrRouteActivity.class).setup().get();
        choice.findViewById(R.id.new_route_button).performClick();
        final NewRouteActivity newRoute = Screens.next(NewRouteActivity.class, choice);
        // The address fields are used only after the private flag mapInitialized turns true.
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ReflectionHelpers.<Boolean>getField(newRoute, "mapInitialized");
            }
        });

        newRoute.findViewById(R.id.route_from).performClick();
        AddressSearchActivity from = Screens.next(AddressSearchActivity.class, newRoute);
        AutoCompleteTextView input = (AutoCompleteTextView) from.findViewById(R.id.choose_location);
        type(input, "Boulevarden");
        assertEquals("Boulevarden 1, 9000 Aalborg", input.getAdapter().getItem(0));
        // Picks the first suggestion by position; parent and view are passed as null.
        input.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Screens.back(newRoute, from);

        newRoute.findViewById(R.id.route_to).performClick();
        AddressSearchActivity to = Screens.next(AddressSearchActivity.class, newRoute);
        to.findViewById(R.id.choose_on_map).performClick();
        final LocationFromMapActivity onMap = Screens.next(LocationFromMapActivity.class, to);
        GoogleMap pickMap = ReflectionHelpers.getField(onMap, "map");
        // Moving the camera to 57.4585, 9.9825 at zoom 15 makes the screen look up the address at
        // the map's centre, which reaches the label asynchronously.
        pickMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(57.4585, 9.9825), 15));
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) onMap.findViewById(R.id.address_from_map)).getText().toString().equals("Østergade 1, 9800 Hjørring");
            }
        });
        onMap.findViewById(R.id.address_from_map_ok).performClick();
        Screens.back(to, onMap);
        Screens.back(newRoute, to);

        // The directions service's two ways are drawn, each with its travel time; the user taps the second
        final GoogleMap map = ReflectionHelpers.getField(newRoute, "map");
        // Two polylines mean both alternatives from the directions service have been drawn.
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ReflectionHelpers.<List<?>>getField(map, "polylines").size() == 2;
            }
        });
        // The fields show only the street part of the chosen addresses, without postcode and town.
        assertEquals("Boulevarden 1", ((TextView) newRoute.findViewById(R.id.route_from)).getText().toString());
        assertEquals("Østergade 1", ((TextView) newRoute.findViewById(R.id.route_to)).getText().toString());
        List<Route> routes = ReflectionHelpers.getField(newRoute, "routes");
        assertEquals("39 min", routes.get(0).getDurationString());
        assertEquals("42 min", routes.get(1).getDurationString());
        // Marker 1 belongs to the second way, so this chooses the route whose summary is later
        // found to be "Alternativ".
        map.clickMarker(ReflectionHelpers.<List<Marker>>getField(map, "markers").get(1));
        Screens.idle();
        shadowOf(newRoute).clickMenuItem(R.id.save);
        // Saving opens the next screen only after background work, hence the wait for a started
        // activity.
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(newRoute).peekNextStartedActivity() != null;
            }
        });
        PushCategoriesActivity categories = Screens.next(PushCategoriesActivity.class, newRoute);
        // The category labelled Kø is sent to the server as "32".
        Screens.tap((ListView) categories.findViewById(android.R.id.list), "Kø");
        shadowOf(categories).clickMenuItem(R.id.save);
        PushCalendarActivity calendar = Screens.next(PushCalendarActivity.class, categories);
        shadowOf(calendar).clickMenuItem(R.id.save);

        final BackendServer.Device device = host.server.device(App.getInstance().id());
        // The route and the time limit arrive as separate requests, so the wait needs both.
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return device.routes.size() == 1 && device.timelimits.size() == 1;
            }
        });
        // The first route is saved under the name "Rute 1".
        Area saved = App.getInstance().pushAreaWithName("Rute 1");
        JSONObject chosen = new JSONObject(saved.getRoute());
        assertEquals("Alternativ", chosen.getString("summary"));
        JSONObject sent = device.routes.get(String.valueOf(saved.getId()));
        assertEquals("32", sent.getString("category"));
        // The polyline's encoded points are decoded and must match the sent polygon pair by pair,
        // latitude first, within 1e-9.
        List<LatLng> points = PolyUtil.decode(chosen.getJSONObject("overview_polyline").getString("points"));
        JSONArray polygon = sent.getJSONArray("polygon");
        assertEquals(points.size(), polygon.length());
        for (int i = 0; i < points.size(); i++) {
            assertEquals(points.get(i).latitude, polygon.getJSONArray(i).getDouble(0), 1e-9);
            assertEquals(points.get(i).longitude, polygon.getJSONArray(i).getDouble(1), 1e-9);
        }
        // The southwest corner is stored as latitude1/longitude1 and the northeast corner as
        // latitude2/longitude2.
        JSONObject bounds = chosen.getJSONObject("bounds");
        assertEquals(bounds.getJSONObject("southwest").getDouble("lat"), saved.getLatitude1(), 1e-9);
        assertEquals(bounds.getJSONObject("southwest").getDouble("lng"), saved.getLongitude1(), 1e-9);
        assertEquals(bounds.getJSONObject("northeast").getDouble("lat"), saved.getLatitude2(), 1e-9);
        assertEquals(bounds.getJSONObject("northeast").getDouble("lng"), saved.getLongitude2(), 1e-9);
        // With the calendar saved untouched, the limits hold only day 8 with no times, keyed by
        // "routeId:" plus the area id.
        assertEquals("{\"timelimits\":[{\"day\":8,\"times\":[]}]}", device.timelimits.get("routeId:" + saved.getId()).toString());
    }

    @Test
    public void aSuggestionTappedAfterTwoAlikeGivesItsOwnAddress() throws Exception {
        AddressSearchActivity search = Robolectric.buildActivity(AddressSearchActivity.class).setup().get();
        AutoCompleteTextView input = (AutoCompleteTextView) search.findViewById(R.id.choose_location);
        type(input, "Havnegade");
        // Two suggestions look alike; index 1 is the Skagen one, and the returned position must be
        // Skagen's rather than the first entry's.
        assertEquals("Havnegade 1, 9990 Skagen", input.getAdapter().getItem(1));
        input.getOnItemClickListener().onItemClick(null, null, 1, 0);
        // The result comes back as the "position" entry of the "bundle" extra.
        LatLng position = shadowOf(search).getResultIntent().getBundleExtra("bundle").getParcelable("position");
        assertEquals(TestGeocoder.SKAGEN.getLatitude(), position.latitude, 1e-9);
        assertEquals(TestGeocoder.SKAGEN.getLongitude(), position.longitude, 1e-9);
    }

    /** Types the text a letter at a time, as the lookups follow the keys, and lets them answer. */
    private static void type(AutoCompleteTextView input, String text) throws Exception {
        for (char c : text.toCharArray()) {
            input.append(String.valueOf(c));
        }
        // One idle after all the keys lets the lookups queued for each prefix answer before the
        // adapter is read.
        Screens.idle();
    }
}
