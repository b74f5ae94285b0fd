/*
 * Opens the example screen and waits for six map markers and three filtered entries in info
 * section 0. It then checks the markers' latitudes and the section's list text. The latitudes are
 * gathered into one string, split and sorted, so the check does not depend on the order in which
 * markers were added.
 */
package dk.dalretec.customers.vd.core.content;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.Marker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import dk.dalretec.customers.vd.example.ExampleApplication;
import dk.dalretec.customers.vd.example.MainActivity;
import dk.dalretec.customers.vd.example.Screen;
import dk.dalretec.customers.vd.nordjylland.Host;

/** Wind and temperature: WindTask and TemperatureTask fill the map's two overlays and the list's section. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class WindTemperatureContentSectionTest {

    @Rule
    public Host host = new Host();

    @Test
    public void stationsAreMarkedOnTheMapAndSummedUpInTheList() throws Exception {
        final MainActivity activity = Screen.open();
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Host.markers().size() == 6 && activity.getInfoSections().get(0).getFilteredData().size() == 3;
            }
        });
        String positions = "";
        for (Marker marker : Host.markers()) {
            // Each latitude is appended through Double's string form, so 57.03 appears as "57.03",
            // exactly as in the expected text.
            positions += marker.getPosition().latitude + " ";
        }
        // Collections.sort orders these strings lexicographically. That matches numeric order here
        // because every latitude has two integer digits: "55.618" sorts before "55.7" because '6'
        // < '7'.
        List<String> sorted = Arrays.asList(positions.trim().split(" "));
        Collections.sort(sorted);
        assertEquals("[55.618, 55.7, 57.03, 57.093, 57.46, 57.72]", sorted.toString());

        org.robolectric.Shadows.shadowOf(activity).clickMenuItem(dk.dalretec.customers.vd.core.R.id.maplisttoggle);
        // The expected rows are the header, one status message, three summary rows (road
        // temperature range, air temperature range and highest wind), then an empty trailing row.
        assertEquals(Arrays.asList("Temperatur og vind", "Målere | Vejtemperaturen ved Hjørring måles ikke i dag.", "Vejtemperaturen i området er mellem -2° og 3°",
                "Lufttemperaturen i området er mellem 1° og 4°", "Det blæser op til 17 m/s i området.", ""),
                Screen.rows(activity, activity.getInfoSections().get(0)));
    }
}
