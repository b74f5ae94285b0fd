/*
 * Tests ContentSection subclasses without an activity. One test filters parkings by a map box
 * while App's location moves, so the order of what is kept changes. The other renders a traffic
 * section's header and rows with getView and follows the change badge from red to grey as rows are
 * shown. syncIds flattens a filtered list to compare the order in one string.
 */
package dk.dalretec.customers.vd.core.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.location.Location;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.model.Parking;
import dk.dalretec.customers.vd.core.model.Traffic;
import dk.dalretec.customers.vd.nordjylland.Host;

/** The list's rules: a section keeps the items in the map's box, nearest first; a header's change badge. */
@RunWith(RobolectricTestRunner.class)
public class ContentSectionTest {

    @Rule
    public Host host = new Host();

    @Test
    public void keepsTheItemsInTheBoxNearestFirst() throws Exception {
        List<Parking> parkings = new ArrayList<Parking>();
        for (JSONObject item : host.server.feed("parking").items()) {
            // Parkings are built from the server's "parking" feed, as the app would build them.
            parkings.add(new Parking().buildFromJSON(item)); // P-4001 .. P-4003
        }
        ParkingContentSection section = new ParkingContentSection(RuntimeEnvironment.getApplication(), null);
        section.setAllData(parkings);
        Location here = new Location("network");
        here.setLatitude(57.0455);
        here.setLongitude(9.9310); // by P-4002
        // The section orders by App's latest location, so it is set before filtering.
        App.getInstance().onLocationChanged(here);

        // With P-4003 outside the box only two remain, and P-4002 comes first because the location
        // is next to it.
        section.refreshFilter(new LatLngBounds(new LatLng(57.0, 9.91), new LatLng(57.1, 10.0))); // P-4003 lies west of it
        assertEquals("P-4002 P-4001 ", syncIds(section.getFilteredData()));
        here.setLatitude(57.0500);
        here.setLongitude(9.9200); // now by P-4001
        App.getInstance().onLocationChanged(here);
        // Moving the west edge to 9.9 takes P-4003 in. With the location now by P-4001, all three
        // are ordered from there.
        section.refreshFilter(new LatLngBounds(new LatLng(57.0, 9.9), new LatLng(57.1, 10.0)));
        assertEquals("P-4001 P-4002 P-4003 ", syncIds(section.getFilteredData()));
    }

    @Test
    public void badgeCountsTheItemsAndTurnsGreyWhenAllAreSeen() throws Exception {
        // Wrapping with AppTheme gives the views the theme an activity would supply.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme); // as the activity
        List<Traffic> events = new ArrayList<Traffic>();
        // Only the first two traffic items are used, which gives the badge count 2.
        for (JSONObject item : host.server.feed("traffic").items().subList(0, 2)) {
            events.add(new Traffic().buildFromJSON(item)); // new from the server, so changed
        }
        TrafficContentSection section = new TrafficContentSection(context, null);
        section.setAllData(events);
        section.refreshFilter(new LatLngBounds(new LatLng(56, 8), new LatLng(58, 11)));
        // Position 0 is the section header. Its red circle shows and its title holds the count of
        // changed items.
        View header = section.getView(context, 0, null, null, null);
        assertEquals(View.VISIBLE, header.findViewById(R.id.changedcirclered).getVisibility());
        assertEquals("2", ((TextView) header.findViewById(R.id.changedtitle)).getText().toString());

        // Rendering row 1 marks only the first event as seen, so the header stays red while the
        // second is unseen.
        section.click(0); // expand; showing a row marks its event seen
        section.getView(context, 1, null, null, null);
        assertFalse(events.get(0).isChanged());
        assertEquals(View.VISIBLE, section.getView(context, 0, null, null, null).findViewById(R.id.changedcirclered).getVisibility());
        // Once row 2 is shown too, the header turns grey, but the count still shows 2.
        section.getView(context, 2, null, null, null);
        header = section.getView(context, 0, null, null, null);
        assertEquals(View.GONE, header.findViewById(R.id.changedcirclered).getVisibility());
        assertEquals(View.VISIBLE, header.findViewById(R.id.changedcirclegray).getVisibility());
        assertEquals("2", ((TextView) header.findViewById(R.id.changedtitle)).getText().toString());

        ParkingContentSection parking = new ParkingContentSection(context, null); // no badge at all
        // A parking header hides the count title entirely.
        assertEquals(View.GONE, parking.getView(context, 0, null, null, null).findViewById(R.id.changedtitle).getVisibility());
    }

    private static String syncIds(List<Parking> parkings) {
        String ids = "";
        for (Parking parking : parkings) {
            // Each id is followed by a space, so the expected strings end with one.
            ids += parking.getSyncId() + " ";
        }
        return ids;
    }
}
