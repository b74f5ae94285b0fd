/*
 * Exercises FeedbackActivity under Robolectric against the Host rule's server. `fill` sets the
 * four text fields, the send button posts the form, and the tests read what the server stored for
 * the device id of App.getInstance(). Replies are awaited by polling the latest dialog, toast or
 * stored list with Host.waitFor. The last test follows the phone link in the screen's WebView
 * through the confirmation dialog to the dialer intent and to the position report sent to the
 * server.
 */
package dk.dalretec.customers.vd.core.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.nordjylland.Host;

/** The feedback screen that the side menu opens: the form sent to feedback/send, and the call link. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Rule
    public Host host = new Host();

    @Test
    public void theFormReachesTheServerAndTheScreenClosesAfterTheThanks() throws Exception {
        final FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Empty phone and email pass when no answer is wanted.
        fill(activity, "Hul i vejen ved Aalborg", "Jens", "", "");
        activity.findViewById(R.id.sendbutton).performClick();
        // The list is read again after the wait, so the test relies on the server adding to this
        // same list object.
        final List<String> feedback = host.server.device(App.getInstance().id()).feedback;
        // ProgressDialog extends AlertDialog, so the wait passes over the sending progress and
        // stops at the next alert, the thanks.
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
                return shown != null && !(shown instanceof ProgressDialog);
            }
        });
        assertEquals(1, feedback.size());
        // The message and then the name open the stored text, each on its own line.
        assertTrue(feedback.get(0), feedback.get(0).startsWith("Besked: Hul i vejen ved Aalborg\nNavn: Jens\n"));
        // The checkbox is untouched here, so the text must record that no answer is wanted.
        assertTrue(feedback.get(0), feedback.get(0).contains("Application Version:5.0.0\n") && feedback.get(0).contains("Ønsker svar: Nej"));
        AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tak for din besked.", shadowOf(thanks).getMessage().toString());
        thanks.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted, after which the screen must be finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWantedAnswerNeedsAnEmailOrPhoneAndAFailedSendingKeepsTheForm() throws Exception {
        final FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        final List<String> feedback = host.server.device(App.getInstance().id()).feedback;
        // Phone and email are single spaces, so whitespace alone counts as missing.
        fill(activity, "Ring mig op", "", " ", " ");
        // Ticking the box asks for an answer, which makes a phone number or email required.
        activity.findViewById(R.id.feedbackcheckbox).performClick();
        activity.findViewById(R.id.sendbutton).performClick();
        // The warning is checked at once with no wait, since the check runs before anything is
        // sent.
        assertEquals("Du skal udfylde enten et gyldigt telefonnummer eller e-mail",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // fill leaves the checkbox ticked, so this send still wants an answer and is accepted with
        // the email alone.
        fill(activity, "Ring mig op", "", "", "jens@example.com");
        activity.findViewById(R.id.sendbutton).performClick();
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return feedback.size() == 1;
            }
        });
        assertTrue(feedback.get(0), feedback.get(0).contains("Email: jens@example.com\n") && feedback.get(0).contains("Ønsker svar: Ja"));

        // The same form sent again fails with status 500: a toast appears, the screen stays open
        // and the server's list keeps its one entry.
        host.server.setErrorStatus(500);
        activity.findViewById(R.id.sendbutton).performClick();
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals("Din besked kunne ikke sendes. Prøv igen senere.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(1, feedback.size());
    }

    @Test
    public void theCallLinkAsksThenSendsThePositionAndOpensTheDialer() throws Exception {
        // The permission is granted before the activity is built, so the location can be read when
        // the call starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        WebView page = (WebView) activity.findViewById(R.id.popupwebview);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<a href=\"tel:12345678\">"));
        // Calling the WebView client's override hook directly acts as the user's tap on the link.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:12345678");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ønsker du at ringe til Trafikcenteret?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the click's posted work, so the dial intent is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:12345678", dial.getDataString());

        // The service waits for a fix with a direction, as a moving car gives
        final LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        final List<Map<String, String>> calls = host.server.device(App.getInstance().id()).callInfos;
        // Sending a fresh fix on every poll means the service gets one whenever it starts
        // listening, without the test knowing when that is.
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(57.05);
                fix.setLongitude(9.92);
                fix.setAccuracy(10);
                fix.setBearing(45);
                fix.setTime(System.currentTimeMillis());
                shadowOf(locations).simulateLocation(fix);
                return !calls.isEmpty();
            }
        });
        // The server keeps strings, so the float accuracy and bearing come back as "10.0" and
        // "45.0".
        assertEquals("57.05 9.92 10.0 45.0", calls.get(0).get("latitude") + " " + calls.get(0).get("longitude") + " "
                + calls.get(0).get("accuracy") + " " + calls.get(0).get("direction"));
    }

    /**
     * Only the four text fields are set; the reply checkbox keeps whatever state it had.
     */
    private static void fill(FeedbackActivity activity, String message, String name, String phone, String email) {
        ((EditText) activity.findViewById(R.id.feedback_text)).setText(message);
        ((EditText) activity.findViewById(R.id.feedback_name)).setText(name);
        ((EditText) activity.findViewById(R.id.feedback_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.feedback_email)).setText(email);
    }
}
