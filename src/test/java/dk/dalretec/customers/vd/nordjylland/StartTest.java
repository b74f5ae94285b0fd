/*
 * Starts the application and waits for the server's record of this device to hold a token equal to
 * the locally stored registration id. It then opens MainActivity and checks its drawer, its tab
 * titles and its traffic section against the server's data.
 */
package dk.dalretec.customers.vd.nordjylland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.content.ContentSection;

/** The start: NordjyllandApplication's App.init, then the launcher MainActivity on the server's data. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public Host host = new Host();

    @Test
    public void startsOnTheServersData() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof NordjyllandApplication);
        assertNotNull(App.getInstance().getSettings().getId());
        final String deviceId = App.getInstance().id();
        // Waits until the server's record for this device id holds a token; the registration id
        // kept in the "test" preferences must then equal it.
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.server.device(deviceId).token != null;
            }
        });
        assertEquals(RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE)
                .getString(App.PROPERTY_REG_ID, null), host.server.device(deviceId).token);

        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Section index 2 is the traffic section asserted below; it must hold more than
                // one item before the checks run.
                return Host.markers().size() > 5 && activity.getInfoSections().get(2).getCount() > 1;
            }
        });
        assertTrue(activity.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        assertEquals("Trafikmeldinger | Vejarbejder | Webkamera | Parkering", ShowApp.text(activity.findViewById(R.id.sliding_tabs)));
        ContentSection<?> traffic = activity.getInfoSections().get(2);
        assertEquals("Trafikmeldinger", traffic.getHeadertitle());
        // The test expects seven traffic items left after filtering the server's data.
        assertEquals(7, traffic.getFilteredData().size());
    }
}
