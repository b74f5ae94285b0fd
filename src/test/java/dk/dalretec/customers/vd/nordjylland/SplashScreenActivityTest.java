/*
 * Checks what the splash screen offers for the Trafikinfo package. While that package is absent it
 * offers a store link, and once the package is installed it launches the app directly. Further
 * cases cover the fallbacks when no store app, or no browser, can take the link.
 */
package dk.dalretec.customers.vd.nordjylland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import dk.dalretec.customers.vd.core.sidemenu.MenuFragmentTest;

/** The splash launcher entry: it leads to the Trafikinfo app, or to its store page. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private static final String TRAFIKINFO = "dk.dalretec.customers.vd.trafikinfo";

    @Rule
    public Host host = new Host();

    @Test
    public void opensTheStorePageOrTheInstalledApp() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // With the package not installed, the action label offers the download and a click starts
        // a market: link for that package id.
        assertEquals("Hent Trafikinfo App i Google Play", ShowApp.text(splash.findViewById(R.id.splash_action_text)));
        splash.findViewById(R.id.splash_action_area).performClick();
        assertEquals("market://details?id=" + TRAFIKINFO, shadowOf(splash).getNextStartedActivity().getDataString());

        // Installs the package through MenuFragmentTest.install, then builds a new splash activity
        // that the label and click checks below read from.
        MenuFragmentTest.install(TRAFIKINFO, splash);
        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals("Åben Trafikinfo App", ShowApp.text(splash.findViewById(R.id.splash_action_text)));
        splash.findViewById(R.id.splash_action_area).performClick();
        // The launch names the package's .Main activity directly as its component.
        assertEquals(new ComponentName(TRAFIKINFO, TRAFIKINFO + ".Main"), shadowOf(splash).getNextStartedActivity().getComponent());
    }

    @Test
    public void withoutAStoreAppTheWebStoreOpensAndWithoutABrowserTheToastShows() {
        // With checkActivities on, Robolectric throws ActivityNotFoundException for intents that
        // no activity resolves, so the market link fails, the toast shows and nothing is recorded
        // as started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        splash.findViewById(R.id.splash_action_area).performClick();
        assertEquals("Kunne ikke hente Trafikinfo App i Google Play", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());

        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        // Registers an activity with an https VIEW filter in the default category, so the second
        // click resolves to the web store page.
        shadowOf(splash.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(splash.getPackageManager()).addIntentFilterForActivity(browser, web);
        splash.findViewById(R.id.splash_action_area).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + TRAFIKINFO, shadowOf(splash).getNextStartedActivity().getDataString());
    }
}
