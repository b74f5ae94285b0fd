/*
 * Checks when SurveyFragmentMenuItem offers the survey, both as a popup and as a menu entry. It
 * sets Settings dates and flags directly, then asks shouldShowPopupMenu and scans the reloaded
 * MenuFragment list. Before that it waits until the initial update time is set and the
 * questionnaire has been requested at least twice. The single test walks through the initial
 * delay, the "Senere" and "Nej tak" answers, the entry's tap, a finished survey, and a delay that
 * is not a number.
 */
package dk.dalretec.customers.vd.core.sidemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;
import java.util.concurrent.Callable;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.SurveyWebviewActivity;
import dk.dalretec.customers.vd.core.model.Settings;
import dk.dalretec.customers.vd.nordjylland.Host;
import dk.dalretec.customers.vd.nordjylland.MainActivity;
import dk.dalretec.customers.vd.nordjylland.R;

/** When the survey is offered (menu entry and popup), what "Senere" and "Nej tak" do, and the entry's tap; on the server's survey. */
@RunWith(RobolectricTestRunner.class)
public class SurveyFragmentMenuItemTest {

    /**
     * Provides the fake server whose request log and survey the test reads.
     */
    @Rule
    public Host host = new Host();

    @Test
    public void dueDatesAndPopupChoices() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final Settings settings = App.getInstance().getSettings();
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // both first checks (MainActivity's and the refresh's first round) are done
                return settings.getUpdateInitial() != null && host.server.requests().lastIndexOf("GET /api/questionnaire")
                        > host.server.requests().indexOf("GET /api/questionnaire");
            }
        });
        MenuFragment menu = (MenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.left_drawer);
        // A separate item built with an empty string; its checks read settings through the
        // activity passed in.
        SurveyFragmentMenuItem popup = new SurveyFragmentMenuItem("");

        // popupInitialDelay 2 s after the first run, popupRepeatDelay 7 s after "Senere"
        settings.setUpdateInitial(new Date());
        // Right after the first run the 2-second delay has not passed, so there is neither popup
        // nor entry.
        assertFalse(popup.shouldShowPopupMenu(activity));
        assertFalse(hasEntry(menu));
        // A first run 3 s ago is past the 2-second delay.
        settings.setUpdateInitial(secondsAgo(3));
        assertTrue(popup.shouldShowPopupMenu(activity));
        assertTrue(hasEntry(menu));

        // Right after "Senere" the popup is held; moving the survey time to 8 s ago, past the
        // 7-second repeat delay, offers it again.
        answer(popup, activity, AlertDialog.BUTTON_NEUTRAL); // Senere
        assertFalse(popup.shouldShowPopupMenu(activity));
        settings.setUpdateSurvey(activity, secondsAgo(8));
        assertTrue(popup.shouldShowPopupMenu(activity));

        // After "Nej tak" the popup stays off; `setShowSurvey(true)` then lets the entry be
        // checked and tapped.
        answer(popup, activity, AlertDialog.BUTTON_NEGATIVE); // Nej tak
        assertFalse(popup.shouldShowPopupMenu(activity));
        settings.setShowSurvey(activity, true);

        // The menu entry opens the survey page
        assertTrue(hasEntry(menu));
        // The survey entry is second from the end of the list; its position is also passed as its
        // id.
        int entry = menu.listView.getAdapter().getCount() - 2;
        menu.listView.performItemClick(null, entry, entry);
        assertEquals(new ComponentName(activity, SurveyWebviewActivity.class), lastStarted(activity).getComponent());

        // A finished survey shows neither popup nor entry, and showing the popup anyway gives the
        // thank-you message.
        settings.setIsSurveyFinished(activity, true);
        assertFalse(popup.shouldShowPopupMenu(activity));
        assertFalse(hasEntry(menu));
        popup.showPopupMenu(activity);
        assertEquals("Din besvarelse er registreret. Tak for din deltagelse!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // With a delay that is no number a survey waits the default three days after the first run
        settings.setIsSurveyFinished(activity, false);
        // A copy of the stored survey JSON gets "?" as its popupInitialDelay. An epoch survey time
        // keeps the repeat delay out of the way, so two days after the first run is too soon and
        // four days is past the default three.
        settings.setSurvey(activity, new JSONObject(settings.getSurvey(activity).toString()).put("popupInitialDelay", "?"));
        settings.setUpdateSurvey(activity, new Date(0));
        settings.setUpdateInitial(secondsAgo(2 * 86400));
        assertFalse(new SurveyFragmentMenuItem("").shouldShowPopupMenu(activity));
        assertFalse(hasEntry(menu));
        settings.setUpdateInitial(secondsAgo(4 * 86400));
        assertTrue(new SurveyFragmentMenuItem("").shouldShowPopupMenu(activity));
        assertTrue(hasEntry(menu));
    }

    private static Date secondsAgo(int seconds) {
        // Seconds are turned into milliseconds as a long, so 4 × 86400 s gives 345,600,000 ms with
        // no int overflow.
        return new Date(new Date().getTime() - seconds * 1000L);
    }

    private static boolean hasEntry(MenuFragment menu) {
        // Reloaded first, so the list reflects settings changed just before.
        menu.reloadMenu();
        for (int i = 0; i < menu.listView.getAdapter().getCount(); i++) {
            if (menu.listView.getAdapter().getItem(i) instanceof SurveyFragmentMenuItem) {
                return true;
            }
        }
        return false;
    }

    private static void answer(SurveyFragmentMenuItem popup, MainActivity activity, int button) {
        popup.showPopupMenu(activity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling runs the button's posted work before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity started last; the ones started before it are dropped. */
    private static Intent lastStarted(MainActivity activity) {
        // Idling first lets pending starts be recorded; one intent is kept and the rest are
        // drained, so later checks start from an empty record.
        shadowOf(Looper.getMainLooper()).idle();
        Intent last = shadowOf(activity).getNextStartedActivity();
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // started earlier
        }
        return last;
    }
}
