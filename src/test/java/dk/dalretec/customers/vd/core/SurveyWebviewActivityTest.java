/*
 * Covers the survey from end to end against the Host's server. The test waits for Settings to hold
 * survey 7, makes the hourly check due, and reads the popup and the side menu item. It then opens
 * SurveyWebviewActivity from the popup's start intent and plays the WebView's role by hand: it
 * fetches pages with read(), fires onPageFinished and feeds HTML to the registered HTMLOUT
 * interface. bridge() does that feeding on a separate thread, then runs what was posted to the
 * main looper.
 */
package dk.dalretec.customers.vd.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.Scanner;
import java.util.concurrent.Callable;

import dk.dalretec.customers.vd.core.model.Settings;
import dk.dalretec.customers.vd.nordjylland.Host;
import dk.dalretec.customers.vd.nordjylland.MainActivity;

/** The survey: SurveyTask brings the server's questionnaire, MainActivity offers it, the survey page is answered. */
@RunWith(RobolectricTestRunner.class)
public class SurveyWebviewActivityTest {

    @Rule
    public Host host = new Host();

    @Test
    public void theQuestionnaireIsOfferedAndItsEndTextMarksItFinished() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final Settings settings = App.getInstance().getSettings();
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the initial update and for the stored survey to be the one with id 7.
                return settings.getUpdateInitial() != null && settings.getSurvey(activity).optInt("id") == 7;
            }
        });
        // Its popupInitialDelay is 2 s; then the refresh's hourly survey check is made due
        Thread.sleep(2100);
        // Date(0) is the epoch, so the last hourly update looks long overdue.
        settings.setUpdateOneHour(new Date(0));
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
                return popup != null && popup.isShowing();
            }
        });
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Vil du hjælpe os med at gøre appen bedre? Det tager 3 minutter.", shadowOf(popup).getMessage().toString());
        // The three buttons' texts are joined with spaces so one assert covers all of them.
        assertEquals("Ja Nej tak Senere", popup.getButton(AlertDialog.BUTTON_POSITIVE).getText() + " "
                + popup.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + " " + popup.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
        ListView menu = (ListView) activity.findViewById(android.R.id.list);
        // The survey's menu entry is the second-to-last item of the side menu adapter.
        Object last = menu.getAdapter().getItem(menu.getAdapter().getCount() - 2);
        assertEquals("Deltag i vores undersøgelse", ((dk.dalretec.customers.vd.core.sidemenu.MenuItem) last).getText());

        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(activity).getNextStartedActivity();
        // Other start intents, such as the permission request, are skipped. If none is the survey
        // activity, open ends up null.
        while (open != null && !SurveyWebviewActivity.class.getName().equals(open.getComponent().getClassName())) {
            open = shadowOf(activity).getNextStartedActivity();
        }
        SurveyWebviewActivity survey = Robolectric.buildActivity(SurveyWebviewActivity.class, open).setup().get();
        WebView web = (WebView) survey.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        // The loaded URL is the server's survey 7 page with a URL-encoded payload appended.
        assertTrue(url, url.startsWith(host.server.httpUrl() + "/survey/7&payload=%7B%22os%22"));

        // The WebView's part: load the page, run the page-finished script, send the form
        String form = read(url);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // Finishing the page makes the activity load a javascript: URL that passes the page's HTML
        // to HTMLOUT.processHTML.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.processHTML("));
        SurveyWebviewActivity.SurveyJavaScriptInterface page = (SurveyWebviewActivity.SurveyJavaScriptInterface) shadowOf(web)
                .getJavascriptInterface("HTMLOUT");
        page.processHTML("<head>" + form + "</head>");
        // The question page alone does not mark the survey finished.
        assertFalse(settings.isSurveyFinished(survey));
        // The page after answering "Ja" marks the survey finished and shows the confirmation
        // toast.
        bridge(page, "<head>" + read(host.server.httpUrl() + "/survey/7?answer=Ja") + "</head>");
        assertTrue(settings.isSurveyFinished(survey));
        assertEquals("Din besvarelse er registreret", ShadowToast.getTextOfLatestToast());
    }

    /** Calls the page's bridge as the WebView does, on a thread of its own, then runs what it posted. */
    private static void bridge(final SurveyWebviewActivity.SurveyJavaScriptInterface page, final String html) throws Exception {
        // The one-slot array carries a throwable out of the anonymous Runnable, which cannot
        // assign a local variable.
        final Throwable[] thrown = new Throwable[1];
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    page.processHTML(html);
                } catch (Throwable e) {
                    thrown[0] = e;
                }
            }
        });
        thread.start();
        // join waits for processHTML to finish, so its main-thread posts are queued before the
        // idle() below.
        thread.join();
        if (thrown[0] != null) {
            throw new AssertionError(thrown[0]);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String read(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        try {
            // With "\\A" as the delimiter the whole stream is one token. An empty response makes
            // next() throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }
}
