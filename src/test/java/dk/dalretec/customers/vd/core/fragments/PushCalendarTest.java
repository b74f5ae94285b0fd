/*
 * Tests the push-time screens. PushCalendarActivity lists days with the ranges from an Area's
 * time-limit JSON, and a day row's more button opens PushCalendarTimeIntervalChooserActivity.
 * There, ranges are set through 24-hour TimePickerDialogs by `pick` and returned on save. Times
 * are seconds after midnight, and days count from Monday as 0, as the assertions show. The second
 * test checks that a day emptied in the chooser stays empty across recreate.
 */
package dk.dalretec.customers.vd.core.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import dk.dalretec.customers.vd.nordjylland.ShowApp;
import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.Screens;
import dk.dalretec.customers.vd.core.model.Area;
import dk.dalretec.customers.vd.nordjylland.Host;
import server.BackendServer;

/** The push times: a saved time limit shown day by day, ranges chosen with the interval chooser, the JSON sent. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushCalendarTest {

    @Rule
    public Host host = new Host();

    @Test
    public void timeLimitsAreReadAndWrittenAsTheServerTakesThem() throws Exception {
        Area area = new Area();
        area.setName("Aalborg");
        // 21600 s is 6 × 3600, shown as 06:00, and 64800 s is 18:00; day 0 appears as Mandag and
        // day 5 as Lørdag.
        area.setTimeLimit("{\"timelimits\":[{\"day\":0,\"times\":[{\"start\":21600,\"end\":64800}]},"
                + "{\"day\":5,\"times\":[{\"start\":0,\"end\":21600}]}]}");
        // The cast selects the Parcelable overload of putExtra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushCalendarActivity.class).putExtra("area", (android.os.Parcelable) area);
        PushCalendarActivity calendar = Robolectric.buildActivity(PushCalendarActivity.class, intent).setup().get();
        Screens.idle();
        ListView days = (ListView) calendar.findViewById(android.R.id.list);
        // The all-days row shows nothing when the JSON has no entry for it.
        assertEquals("", times(days, "Alle dage"));
        assertEquals("06:00 - 18:00", times(days, "Mandag"));
        assertEquals("00:00 - 06:00", times(days, "Lørdag"));

        Screens.row(days, "Søndag").findViewById(R.id.moreButton).performClick();
        // Sunday (day 6) has no range of its own, yet the chooser opens with 06:00 to 18:00 in it.
        PushCalendarTimeIntervalChooserActivity chooser = Screens.next(PushCalendarTimeIntervalChooserActivity.class, calendar);
        ListView ranges = (ListView) chooser.findViewById(android.R.id.list);
        assertEquals("06:00 | til | 18:00", ShowApp.text(ranges));
        // The first add succeeds; the second is refused with a toast, since two ranges is the
        // limit.
        shadowOf(chooser).clickMenuItem(R.id.add);
        shadowOf(chooser).clickMenuItem(R.id.add);
        assertEquals("Kan ikke tilføje mere end 2 tidsrum", ShadowToast.getTextOfLatestToast());
        // Idling lays out the added row before the list's children are counted.
        Screens.idle();
        assertEquals(2, ranges.getChildCount());
        // 22:30 is 81000 s (22.5 × 3600) and 23:45 is 85500 s, the values expected in the sent
        // JSON.
        pick(ranges.getChildAt(1).findViewById(R.id.button_from), 22, 30);
        pick(ranges.getChildAt(1).findViewById(R.id.button_to), 23, 45);
        assertEquals("06:00 | til | 18:00 | 22:30 | til | 23:45", ShowApp.text(ranges));
        shadowOf(chooser).clickMenuItem(R.id.save);
        Screens.back(calendar, chooser);
        // Two ranges for one day are joined with " og ".
        assertEquals("06:00 - 18:00 og 22:30 - 23:45", times(days, "Søndag"));

        shadowOf(calendar).clickMenuItem(R.id.save);
        final BackendServer.Device device = host.server.device(App.getInstance().id());
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return device.timelimits.size() == 1;
            }
        });
        // Days keep ascending order, the untouched days 0 and 5 are sent unchanged, and day 6
        // carries both ranges.
        assertEquals("{\"timelimits\":[{\"day\":0,\"times\":[{\"start\":21600,\"end\":64800}]},"
                + "{\"day\":5,\"times\":[{\"start\":0,\"end\":21600}]},"
                + "{\"day\":6,\"times\":[{\"start\":21600,\"end\":64800},{\"start\":81000,\"end\":85500}]}]}",
                device.timelimits.values().iterator().next().toString());
    }

    @Test
    public void aDayWithAllItsRangesDeletedStaysSoWhenTheChooserIsRecreated() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushCalendarTimeIntervalChooserActivity.class)
                .putExtra(PushCalendarTimeIntervalChooserActivity.INTENT_CALENDARTIME_INTERVAL, "{\"day\":6,\"times\":[{\"start\":21600,\"end\":64800}]}");
        ActivityController<PushCalendarTimeIntervalChooserActivity> controller = Robolectric.buildActivity(PushCalendarTimeIntervalChooserActivity.class, intent).setup();
        Screens.idle();
        ((ListView) controller.get().findViewById(android.R.id.list)).getChildAt(0).findViewById(R.id.deleteButton).performClick();
        controller.recreate();
        Screens.idle();
        shadowOf(controller.get()).clickMenuItem(R.id.save);
        assertEquals("{\"day\":6,\"times\":[]}", shadowOf(controller.get()).getResultIntent()
                .getStringExtra(PushCalendarTimeIntervalChooserActivity.INTENT_CALENDARTIME_INTERVAL));
    }

    /** The times the day's row shows. */
    private static String times(ListView days, String day) {
        return ((TextView) Screens.row(days, day).findViewById(R.id.subtitle)).getText().toString();
    }

    /** Taps the time button and sets the 24-hour picker to hour:minute. */
    private static void pick(View button, int hour, int minute) throws Exception {
        button.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker must use the 24-hour clock, so hour 22 can be set directly.
        assertTrue(shadowOf(picker).getIs24HourView());
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the chosen time reach the row before it is read.
        Screens.idle();
    }
}
