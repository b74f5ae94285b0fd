/*
 * Opens the About screen, which is built as an activity, on a fresh host. It checks the action bar
 * title, the order of the headings in the HTML loaded into the web view, and the version and
 * server lines on that page.
 */
package dk.dalretec.customers.vd.nordjylland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The About page that the side menu opens. */
@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    @Rule
    public Host host = new Host();

    @Test
    public void showsItsTextsInOrderWithTheVersionFilledIn() {
        AboutFragment about = Robolectric.buildActivity(AboutFragment.class).setup().get();
        assertEquals("Om", about.getSupportActionBar().getTitle());
        // Reads the HTML that was last passed to loadDataWithBaseURL.
        String page = shadowOf((WebView) about.findViewById(R.id.web)).getLastLoadDataWithBaseURL().data;
        String headings = "";
        // The reluctant match stops each heading at its own closing tag. HTML entities are kept as
        // written, which is why the expected text holds &aring; and &oslash;.
        Matcher heading = Pattern.compile("<h[12]>(.*?)</h[12]>").matcher(page);
        while (heading.find()) {
            headings += heading.group(1) + "; ";
        }
        assertEquals("Om appen; Automatisk afspilning; Push-beskeder for omr&aring;der; F&oslash;lg en h&aelig;ndelse; Rejsetid; "
                + "Trafikt&aelig;thed; Trafikmeldinger; Omr&aring;demeldinger; Bro og tunnel; Vejarbejder; Webkameraer; Parkering; "
                + "Kontakt; Tak til; ", headings);
        // The version and build number must be filled into the page.
        assertTrue(page.contains("<p>Version 5.0.0 (build 500)</p>"));
        // Only the end of the server line is checked.
        assertTrue(page.contains("Server: loca</p>"));
    }
}
