/*
 * Opens the example screen and waits for sections 2, 3 and 4 to hold two, one and one filtered
 * items. It then checks their list text, taps a row and builds the popup from the intent that was
 * started. The popup must be titled with the tapped row's section and its pager must open on the
 * tapped row's page.
 */
package dk.dalretec.customers.vd.core.content.popups;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.Callable;

import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.example.ExampleApplication;
import dk.dalretec.customers.vd.example.MainActivity;
import dk.dalretec.customers.vd.example.Screen;
import dk.dalretec.customers.vd.nordjylland.Host;

/** S-train, local train and metro: their tasks fill their list sections, and a row opens the swipeable popup on it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class TrainPopupTest {

    @Rule
    public Host host = new Host();

    @Test
    public void theTrainMessagesOfTheirAreasAreListedAndOpenInThePopup() throws Exception {
        final MainActivity activity = Screen.open();
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // All three sections are waited on together, since each is filled by its own task.
                return activity.getInfoSections().get(2).getFilteredData().size() == 2 && activity.getInfoSections().get(3).getFilteredData().size() == 1
                        && activity.getInfoSections().get(4).getFilteredData().size() == 1;
            }
        });
        shadowOf(activity).clickMenuItem(R.id.maplisttoggle);
        // Of the three rows under this header only two are data, matching the filtered size of 2.
        // The first is an extra line shown above them.
        assertEquals(Arrays.asList("S-Tog", "S-tog | Sporarbejde mellem Valby og Ny Ellebjerg i weekenden.",
                "Linje B | Tog på linje B kører med op til 10 minutters forsinkelse.", "Linje F | Hvert andet tog på linje F er aflyst.", ""),
                Screen.rows(activity, activity.getInfoSections().get(2)));
        assertEquals(Arrays.asList("Lokaltog", "Hjørring - Hirtshals | Togbusser erstatter toget mellem Hjørring og Hirtshals.", ""),
                Screen.rows(activity, activity.getInfoSections().get(3)));
        assertEquals(Arrays.asList("Metro", "M3 Cityringen | Metroen kører med længere intervaller på grund af signalfejl.", ""),
                Screen.rows(activity, activity.getInfoSections().get(4)));

        // Linje F is the second of the two S-train data rows, so the pager must open at page 1.
        Screen.clickRow(activity, "Linje F");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Under Robolectric the started activity is only recorded, so the popup is built by hand
        // from the captured intent.
        WebContentSwipeablePopup popup = Robolectric.buildActivity(WebContentSwipeablePopup.class, intent).setup().get();
        ViewPager pager = (ViewPager) popup.findViewById(R.id.pager);
        assertEquals("S-Tog", popup.getSupportActionBar().getTitle());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Linje F", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
    }
}
