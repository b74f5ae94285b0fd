/*
 * Opens the example screen, waits for info section 5 to hold two tweets, switches to the list and
 * checks the rows, newest first. It then taps the second tweet and checks the VIEW intent that is
 * started. Row dates come from each feed item's time field through Util.getIntelligentDate, so the
 * expected text tracks the current time.
 */
package dk.dalretec.customers.vd.core.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;

import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.util.Util;
import dk.dalretec.customers.vd.example.ExampleApplication;
import dk.dalretec.customers.vd.example.MainActivity;
import dk.dalretec.customers.vd.example.Screen;
import dk.dalretec.customers.vd.nordjylland.Host;

/** Twitter: the refresh's TwitterRunnerTask reads the timeline, its broadcast fills the list, a row opens the tweet. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class TwitterContentSectionTest {

    @Rule
    public Host host = new Host();

    /**
     * Formats the time of the tweets feed item at index tweet. date(0) is expected on the first
     * data row, so the feed's order must match the list's newest-first order.
     */
    private String date(int tweet) throws Exception {
        return Util.getIntelligentDate(new Date(host.server.feed("tweets").items().get(tweet).getLong("time")));
    }

    @Test
    public void theTimelineIsListedNewestFirstAndARowOpensItsTweet() throws Exception {
        final MainActivity activity = Screen.open();
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // No tab is selected first; the Twitter section is waited on from the screen as it
                // opens.
                return activity.getInfoSections().get(5).getFilteredData().size() == 2;
            }
        });
        shadowOf(activity).clickMenuItem(R.id.maplisttoggle);
        assertEquals(Arrays.asList("Twitter", date(0) + " | Uheld på E45 ved Aalborg Syd. Højre spor er spærret.",
                date(1) + " | Limfjordstunnelen: tre spor åbne igen.", ""), Screen.rows(activity, activity.getInfoSections().get(5)));

        // The text passed is the start of the second data row, the tweet's date followed by its
        // first word.
        Screen.clickRow(activity, date(1) + " | Limfjordstunnelen");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The tap must start an ACTION_VIEW activity whose data string is that tweet's status URL
        // on twitter.com.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://twitter.com/sampleaccount/status/900000000000000002", intent.getDataString());
    }
}
