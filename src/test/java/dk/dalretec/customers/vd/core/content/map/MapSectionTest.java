/*
 * Writes Sync rows through the content resolver with chosen ages and checks MapSection's
 * last-updated text for the names passed to lastUpdateIds. Each loop round pairs a row written
 * just now with one of a given age, and the text must follow the older one. A name with no row
 * ("never") does not change the text when other rows have dates, and on its own it gives null, as
 * does a section with no ids.
 */
package dk.dalretec.customers.vd.core.content.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import dk.dalretec.customers.vd.core.model.Sync;
import dk.dalretec.customers.vd.nordjylland.Host;

/** The "Opdateret for ... siden" text: the age of the stalest of a tab's Sync rows, in words. */
@RunWith(RobolectricTestRunner.class)
public class MapSectionTest {

    @Rule
    public Host host = new Host();

    @Test
    public void lastUpdatedTextTellsTheAgeOfTheStalestSync() {
        String[] texts = {"Opdateret for mindre end ét minut siden", "Opdateret for ét minut siden",
                "Opdateret for 2 minutter siden", "Opdateret for 60 minutter siden", "Opdateret for mere end en time siden",
                "Opdateret for mere end en time siden", "Opdateret for mere end et døgn siden"};
        // The ages sit around the wording boundaries. 60 still counts minutes, 61 is over an hour,
        // 1440 (a full day) still says over an hour, and 1441 says over a day.
        long[] minutes = {0, 1, 2, 60, 61, 1440, 1441};
        for (int i = 0; i < minutes.length; i++) {
            // Every round uses its own names, so the lookup sees only this round's fresh and stale
            // pair.
            sync("fresh" + i, 0);
            sync("stale" + i, minutes[i]);
            assertEquals(texts[i], new MapSection("tab").lastUpdateIds("fresh" + i, "stale" + i, "never").getLastupdated());
        }
        sync("undated", -1);
        // An undated row next to a fresh one gives the missing-data text, so a null date takes
        // precedence over any age.
        assertEquals("Mangler data", new MapSection("tab").lastUpdateIds("fresh0", "undated").getLastupdated());
        assertNull(new MapSection("tab").lastUpdateIds("never").getLastupdated());
        assertNull(new MapSection("tab").getLastupdated());
    }

    /** A Sync row written minutes (and half a minute) ago; -1 gives a row without a date. */
    private static void sync(String name, long minutes) {
        Sync sync = new Sync();
        sync.setSyncName(name);
        // The extra 30 seconds puts each age halfway into its minute. For example, minutes 2 gives
        // a row 2.5 minutes old, so a slow test run does not push it across the next boundary.
        sync.setSyncDate(minutes < 0 ? null : new Date(System.currentTimeMillis() - minutes * 60000 - 30000));
        RuntimeEnvironment.getApplication().getContentResolver().insert(Sync.CONTENT_URI, sync.getContentValues());
    }
}
