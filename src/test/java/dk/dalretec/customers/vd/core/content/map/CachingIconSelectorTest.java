/*
 * Builds a wind overlay and a temperature overlay and calls getIcon with lists of readings.
 * assertSame and assertNotSame then show when the identical cached BitmapDescriptor comes back.
 * For wind, a list is expected to get the icon of its strongest reading, keyed by that reading's
 * direction and speed. For temperature, the key is the lowest air temperature and the lowest road
 * temperature in the list, each taken on its own.
 */
package dk.dalretec.customers.vd.core.content.map;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.google.android.gms.maps.model.BitmapDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import dk.dalretec.customers.vd.core.content.map.overlays.TemperatureOverlay;
import dk.dalretec.customers.vd.core.content.map.overlays.WindOverlay;
import dk.dalretec.customers.vd.core.model.Temperature;
import dk.dalretec.customers.vd.core.model.Wind;

/** The cached icons of the wind and temperature markers: one icon per key, and the key is what the icon shows. */
@RunWith(RobolectricTestRunner.class)
public class CachingIconSelectorTest {

    /**
     * Builds a Wind with only direction and speed set, the two values the cache key depends on in
     * this test.
     */
    private static Wind wind(long direction, double speed) {
        Wind wind = new Wind();
        wind.setDirection(direction);
        wind.setWindSpeed(speed);
        return wind;
    }

    private static Temperature temperature(double air, double road) {
        Temperature temperature = new Temperature();
        temperature.setAirTemp(air);
        temperature.setRoadTemp(road);
        return temperature;
    }

    @Test
    public void aMarkerOrClusterGetsTheIconOfWhatItShows() {
        WindOverlay winds = new WindOverlay(RuntimeEnvironment.getApplication(), true);
        BitmapDescriptor strongest = winds.getIcon(Arrays.asList(wind(5, 17.6)));
        assertSame(strongest, winds.getIcon(Arrays.asList(wind(5, 17.6))));
        // The fastest reading here is 17.6 at direction 5, so this three-reading cluster must
        // share the single reading's icon object.
        assertSame(strongest, winds.getIcon(Arrays.asList(wind(3, 8.2), wind(5, 17.6), wind(4, 12.4))));
        // Both readings have speed 9.0, so the tie keeps the first reading at direction 2, not the
        // one at direction 7.
        assertSame(winds.getIcon(Arrays.asList(wind(2, 9.0))), winds.getIcon(Arrays.asList(wind(2, 9.0), wind(7, 9.0))));
        // Changing only the direction (5 to 4) or only the speed (17.6 to 17.5) must give a
        // different icon, so both values are part of the key.
        assertNotSame(strongest, winds.getIcon(Arrays.asList(wind(4, 17.6))));
        assertNotSame(strongest, winds.getIcon(Arrays.asList(wind(5, 17.5))));

        TemperatureOverlay temperatures = new TemperatureOverlay(RuntimeEnvironment.getApplication(), true);
        BitmapDescriptor coldest = temperatures.getIcon(Arrays.asList(temperature(1.0, -1.0)));
        // The lowest air temperature is 1.0 and the lowest road temperature is -1.0, taken from
        // different readings, which is the same pair as coldest.
        assertSame(coldest, temperatures.getIcon(Arrays.asList(temperature(3.0, -1.0), temperature(1.0, 2.0))));
        assertNotSame(coldest, temperatures.getIcon(Arrays.asList(temperature(1.0, -0.5))));
        assertNotSame(coldest, temperatures.getIcon(Arrays.asList(temperature(-1.0, 1.0))));
    }
}
