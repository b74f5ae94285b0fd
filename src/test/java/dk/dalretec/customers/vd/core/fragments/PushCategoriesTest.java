/*
 * Opens the push-category screen for one area in edit mode, taps rows, and reads each row's switch
 * to see which categories are on. It then saves and checks what the server holds for this device.
 * The Host rule supplies the server, and Screens drives the list. Order matters: the taps set the
 * switches that names() reads and that the save sends as one summed category value.
 */
package dk.dalretec.customers.vd.core.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Scanner;
import java.util.concurrent.Callable;

import dk.dalretec.customers.vd.nordjylland.ShowApp;
import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.Screens;
import dk.dalretec.customers.vd.core.content.popups.WebContentPopup;
import dk.dalretec.customers.vd.core.model.Area;
import dk.dalretec.customers.vd.nordjylland.Host;
import server.BackendServer;

/** The push categories: their masks summed, "Hændelser" turning its four on and off, the info buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushCategoriesTest {

    /**
     * A JUnit rule, so each test gets its own server and app state; host.server is what the save
     * reaches.
     */
    @Rule
    public Host host = new Host();

    @Test
    public void masksAreSummedAndHaendelserTurnsItsFourOn() throws Exception {
        Area area = new Area();
        area.setName("Aalborg");
        // The cast selects the Parcelable overload of putExtra for the area.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushCategoriesActivity.class)
                .putExtra("area", (android.os.Parcelable) area).putExtra("editmode", true);
        PushCategoriesActivity categories = Robolectric.buildActivity(PushCategoriesActivity.class, intent).setup().get();
        Screens.idle();
        ListView rows = (ListView) categories.findViewById(android.R.id.list);
        // All seven rows start off; the trailing space comes from names() adding one after every
        // title.
        assertEquals("Hændelser Uheld Spærret Kraftig vind Glatføre Kø Vejarbejder ", names(rows, false));

        Screens.tap(rows, "Hændelser");
        // Tapping Hændelser turns it and its four on (Uheld, Spærret, Kraftig vind, Glatføre),
        // while Kø and Vejarbejder stay off.
        assertEquals("Hændelser Uheld Spærret Kraftig vind Glatføre ", names(rows, true));
        Screens.tap(rows, "Uheld"); // one of the four off: Hændelser goes off, the other three stay
        assertEquals("Spærret Kraftig vind Glatføre ", names(rows, true));
        Screens.tap(rows, "Vejarbejder");

        // A row's info button starts WebContentPopup, and the HTML it is given must equal the raw
        // push2 resource.
        Screens.row(rows, "Vejarbejder").findViewById(R.id.infoButton).performClick();
        Intent info = shadowOf(categories).getNextStartedActivity();
        assertEquals(WebContentPopup.class.getName(), info.getComponent().getClassName());
        // The \A delimiter makes next() return the whole raw resource as one token.
        assertEquals(new Scanner(categories.getResources().openRawResource(R.raw.push2)).useDelimiter("\\A").next(),
                info.getStringExtra("POPUPHTMLASSTRING"));

        // The save reaches the server off the test thread, so waitFor polls until the device has
        // its one area.
        shadowOf(categories).clickMenuItem(R.id.save);
        final BackendServer.Device device = host.server.device(App.getInstance().id());
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return device.areas.size() == 1;
            }
        });
        // The value sums the masks of the four switches still on after the taps: Spærret, Kraftig
        // vind, Glatføre and Vejarbejder.
        assertEquals("90", device.areas.values().iterator().next().getString("category")); // 8 + 16 + 64 + 2
    }

    /** The names of the rows whose switch is on (or off). */
    private static String names(ListView rows, boolean on) {
        // Only rows laid out as children of the ListView are visited; at the qualifier's screen
        // size all seven are, as the first assertion shows.
        String names = "";
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((CompoundButton) rows.getChildAt(i).findViewById(R.id.toggleButton)).isChecked() == on) {
                names += ShowApp.text(rows.getChildAt(i).findViewById(R.id.categorytitle)) + " ";
            }
        }
        return names;
    }
}
