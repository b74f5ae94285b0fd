/*
 * Contains two tests of the winter map tabs. The first opens the salting tab, waits for three
 * markers and one line, then taps the marker at latitude 57.046 and checks the popup's tag, HTML
 * and follow button. It then follows the municipality on the fake server and waits until only that
 * marker carries the registered information icon. The second switches from the icy tab to the
 * bicycle-salting tab and waits for each tab's own marker count and line colours.
 */
package dk.dalretec.customers.vd.core.content.popups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.example.ExampleApplication;
import dk.dalretec.customers.vd.example.MainActivity;
import dk.dalretec.customers.vd.example.Screen;
import dk.dalretec.customers.vd.nordjylland.Host;

/** Winter: WinterAreaTask fills the deicing and slippery-road markers, the road-status lines come per map tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class WebContentPopupTest {

    @Rule
    public Host host = new Host();

    /**
     * Returns the hex colours of all drawn polylines in drawing order, space-separated. A single
     * token such as "ff90caf9" therefore means exactly one line is drawn.
     */
    private static String lineColours() {
        String colours = "";
        for (Polyline line : Screen.lines()) {
            colours += Integer.toHexString(Screen.<Integer>field(line, "color")) + " ";
        }
        return colours.trim();
    }

    /**
     * Builds a waitFor condition that holds only when the marker count and the exact colour string
     * match at the same check.
     */
    private static Callable<Boolean> shown(final int markers, final String lineColours) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Host.markers().size() == markers && lineColours().equals(lineColours);
            }
        };
    }

    @Test
    public void aMunicipalitysSaltingOpensFromItsMarkerAndIsFollowed() throws Exception {
        MainActivity activity = Screen.open();
        Screen.tab(activity, activity.getString(R.string.mapsection_salting));
        Host.waitFor(shown(3, "ff90caf9"));
        for (Marker marker : Host.markers()) {
            // Exact double equality picks the marker at this latitude. If no marker matched,
            // nothing would be clicked and no intent would be recorded.
            if (marker.getPosition().latitude == 57.046) {
                App.getInstance().getMap().clickMarker(marker);
            }
        }
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("deicing", intent.getStringExtra("tag"));
        WebContentPopup popup = Robolectric.buildActivity(WebContentPopup.class, intent).setup().get();
        String html = shadowOf((WebView) popup.findViewById(R.id.popupwebview)).getLastLoadDataWithBaseURL().data;
        // The html is passed as the assertion message, so a failure prints the page that was
        // loaded.
        assertTrue(html, html.contains("<h1>Aalborg Kommune</h1><h2>Statsveje</h2><p>Saltet kl. 04.00.</p><h2>Primærveje</h2><p>Saltes kl. 06.00.</p>"));

        TextView follow = (TextView) popup.findViewById(R.id.follow_municipality_button);
        assertEquals(View.VISIBLE, follow.getVisibility());
        assertEquals(popup.getString(R.string.register_push), follow.getText().toString());
        // Following is sent to the fake server. The wait ends when the device's follows map holds
        // key WinterArea:VINTER-851 with an empty string value; a missing key compares as false.
        follow.performClick();
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "".equals(host.server.device(App.getInstance().id()).follows.get("WinterArea:VINTER-851"));
            }
        });
        assertEquals(popup.getString(R.string.unregister_push), follow.getText().toString());
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String icons = "";
                for (Marker marker : Host.markers()) {
                    // Each marker with the registered information icon adds its latitude, and all
                    // others add nothing. The string equals "57.046" only when that one marker,
                    // and no other, has the icon.
                    icons += Screen.field(Screen.field(marker, "icon"), "resourceId").equals(R.drawable.roadsign_information_registered) ? marker.getPosition().latitude : "";
                }
                return icons.equals("57.046");
            }
        });
    }

    @Test
    public void eachWinterTabDrawsItsOwnRoadStatusLines() throws Exception {
        MainActivity activity = Screen.open();
        Screen.tab(activity, activity.getString(R.string.mapsection_icy));
        Host.waitFor(shown(2, "ff1565c0"));
        Screen.tab(activity, activity.getString(R.string.mapsection_bicycle_salting));
        // The colour string holding only ffffffff shows the icy tab's ff1565c0 line was removed on
        // the switch, not left beside the new one.
        Host.waitFor(shown(8, "ffffffff"));
    }
}
