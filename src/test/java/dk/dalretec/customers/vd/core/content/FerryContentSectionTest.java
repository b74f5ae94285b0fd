/*
 * Opens the example screen on the ferry tab and waits until there is one map marker and two
 * filtered entries in info section 1. It then checks that marker's latitude and the list rows. The
 * expected departure texts are built from the fake server's ferry feed with
 * Util.getIntelligentDate at run time, so the assertion follows the clock instead of fixed date
 * strings.
 */
package dk.dalretec.customers.vd.core.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;

import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.util.Util;
import dk.dalretec.customers.vd.example.ExampleApplication;
import dk.dalretec.customers.vd.example.MainActivity;
import dk.dalretec.customers.vd.example.Screen;
import dk.dalretec.customers.vd.nordjylland.Host;

/** Ferries: FerryTask fills the map with the ferries not all OK and the list with every ferry's next departure. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class FerryContentSectionTest {

    @Rule
    public Host host = new Host();

    /**
     * Reads departureTime from the ferry feed, as epoch milliseconds for Date. The item is at
     * index ferry and the departure at index departure in its departures array, and the result is
     * formatted the way the row must show it. For example, departure(0, 1) is the first ferry's
     * second departure.
     */
    private String departure(int ferry, int departure) throws Exception {
        JSONObject item = host.server.feed("ferry").items().get(ferry);
        return Util.getIntelligentDate(new Date(item.getJSONArray("departures").getJSONObject(departure).getLong("departureTime")));
    }

    @Test
    public void onlyTheDelayedFerryIsMarkedAndEachShowsItsNextDeparture() throws Exception {
        final MainActivity activity = Screen.open();
        Screen.tab(activity, "Færger");
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Markers and list data are checked together, so neither the map nor the list is
                // asserted on before both are filled.
                return Host.markers().size() == 1 && activity.getInfoSections().get(1).getFilteredData().size() == 2;
            }
        });
        assertEquals(56.993, Host.markers().get(0).getPosition().latitude, 1e-9);

        shadowOf(activity).clickMenuItem(R.id.maplisttoggle);
        // Expected rows are the section header, a status line, one row per ferry and a trailing
        // empty string. The first ferry's row uses its second departure and the delayed wording;
        // the second ferry's row uses its first departure.
        assertEquals(Arrays.asList("Færger", "Færger | Vinterfartplan gælder.",
                "Hals - Egense | Næste afgang " + departure(0, 1) + " er forsinket",
                "Frederikshavn - Læsø | Næste afgang er " + departure(1, 0), ""),
                Screen.rows(activity, activity.getInfoSections().get(1)));
    }
}
