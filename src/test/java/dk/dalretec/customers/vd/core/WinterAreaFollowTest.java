/*
 * Checks that App.follow and App.getCategory agree with the server's follow record and with the
 * icon DeicingOverlay picks for a WinterArea. waitForFollows polls the server device's follows map
 * until its toString matches, and icon() reads the chosen icon's resourceId by reflection. The
 * test follows by setting category 1, then unfollows by setting category 0.
 */
package dk.dalretec.customers.vd.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import dk.dalretec.customers.vd.core.content.map.overlays.DeicingOverlay;
import dk.dalretec.customers.vd.core.model.WinterArea;
import dk.dalretec.customers.vd.nordjylland.Host;

/** Following a municipality's winter service: the category the popup gives decides the follow and the marker. */
@RunWith(RobolectricTestRunner.class)
public class WinterAreaFollowTest {

    @Rule
    public Host host = new Host();

    private static Object icon(DeicingOverlay overlay, WinterArea area) {
        // Reads the private resourceId of the icon built for a one-area list.
        return ReflectionHelpers.getField(overlay.getIcon(Arrays.asList(area)), "resourceId");
    }

    private void waitForFollows(final String follows) throws Exception {
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Map<String, String> all = host.server.device(App.getInstance().id()).follows;
                // Compares text, so "{WinterArea:VINTER-851=}" means one key with an empty value.
                return all.toString().equals(follows);
            }
        });
    }

    @Test
    public void categoryOneFollowsWithoutSendingItAndCategoryZeroStops() throws Exception {
        // A plain Activity is enough as the context that follow needs.
        Activity activity = Robolectric.setupActivity(Activity.class);
        DeicingOverlay deicing = new DeicingOverlay(RuntimeEnvironment.getApplication(), true);
        WinterArea area = new WinterArea();
        area.setSyncId("VINTER-851");
        // An area that is not followed reports category 0 and gets the plain information icon.
        assertEquals(0, App.getInstance().getCategory(area));
        assertEquals(R.drawable.roadsign_information, icon(deicing, area));

        area.setCategory(1);
        // follow returns false for category 1. The server then holds the area's key with an empty
        // value, and the icon switches to the registered variant.
        assertFalse(App.getInstance().follow(area, activity));
        waitForFollows("{WinterArea:VINTER-851=}");
        assertEquals(1, App.getInstance().getCategory(area));
        assertEquals(R.drawable.roadsign_information_registered, icon(deicing, area));

        area.setCategory(0);
        // For category 0 follow returns true, the server's map becomes empty and the icon is the
        // plain one again.
        assertEquals(true, App.getInstance().follow(area, activity));
        waitForFollows("{}");
        assertEquals(0, App.getInstance().getCategory(area));
        assertEquals(R.drawable.roadsign_information, icon(deicing, area));
    }
}
