/*
 * Starts the main activity against the Host server and waits for the first data. It then changes
 * the server or stops it, and clears an update stamp so the app's RefreshHandler runs another
 * round. The checks read the traffic list section, the traffic overlay's private item list, the
 * first section's status messages and the handler's queue. Every effect is awaited with
 * Host.waitFor because rounds run off the test thread.
 */
package dk.dalretec.customers.vd.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collection;
import java.util.Date;
import java.util.concurrent.Callable;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.content.ContentSection;
import dk.dalretec.customers.vd.core.content.map.overlays.Overlay;
import dk.dalretec.customers.vd.core.content.map.overlays.TrafficOverlay;
import dk.dalretec.customers.vd.core.model.StatusMessage;
import dk.dalretec.customers.vd.core.model.Traffic;
import dk.dalretec.customers.vd.nordjylland.Host;
import dk.dalretec.customers.vd.nordjylland.MainActivity;
import org.robolectric.util.ReflectionHelpers;

/** The background refresh: RefreshHandler's rounds bring the server's changes to the list and the map. */
@RunWith(RobolectricTestRunner.class)
public class RefreshTest {

    @Rule
    public Host host = new Host();

    @Test
    public void serverChangesReachTheScreenOnTheNextRound() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Section 2 holds Traffic items, as the casts in the wait below need.
        final ContentSection<?> list = activity.getInfoSections().get(2);
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Seven items mark the first load done, and the map section must exist before its
                // overlays are read.
                return list.getFilteredData().size() == 7 && App.getInstance().getCurrentMapSection() != null;
            }
        });
        Overlay<?> trafficOverlay = null;
        // Keeps the last TrafficOverlay found; it stays null if there is none.
        for (Overlay<?> overlay : App.getInstance().getCurrentMapSection().getOverlays()) {
            trafficOverlay = overlay instanceof TrafficOverlay ? overlay : trafficOverlay;
        }
        final Overlay<?> map = trafficOverlay;

        // Rebuilding from the string gives a separate object, so edits reach the server only
        // through put.
        JSONObject changed = new JSONObject(host.server.feed("traffic").items().get(0).toString());
        // The same syncId replaces NJ-1001's text, the second put adds NJ-1100 under new ids, and
        // NJ-1004 is deleted.
        host.server.put("traffic", changed.put("bodyText1", "Uheldet er ryddet."));
        host.server.put("traffic", new JSONObject(changed.toString()).put("syncId", "NJ-1100").put("mcid", "NJ-1100"));
        host.server.delete("traffic", "NJ-1004");
        // Resetting the one-minute stamp to the epoch makes a round due at once; the round stamps
        // it anew, which the third test waits on.
        App.getInstance().getSettings().setUpdateOneMinute(new Date(0));

        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String shown = "";
                for (Object traffic : list.getFilteredData()) {
                    shown += ((Traffic) traffic).getMcId() + ":" + ((Traffic) traffic).getBodyText1() + " ";
                }
                // The overlay's drawn items sit in its private items field, read by reflection.
                // The wait ends only when both the list and the map show all three changes.
                Collection<?> drawn = ReflectionHelpers.getField(map, "items");
                String ids = "";
                for (Object traffic : drawn) {
                    ids += ((Traffic) traffic).getMcId() + " ";
                }
                return shown.contains("NJ-1001:Uheldet er ryddet.") && shown.contains("NJ-1100:") && !shown.contains("NJ-1004")
                        && ids.contains("NJ-1100") && !ids.contains("NJ-1004");
            }
        });
        // The round must have fetched the realtime traffic feed.
        assertTrue(host.server.requests().contains("GET /api/traffic2realtime/json"));
    }

    @Test
    public void statusMessagesShownAreReplacedOnTheNextRound() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ContentSection<?> trains = activity.getInfoSections().get(0);
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return titles(trains).equals("Sporarbejde ");
            }
        });
        host.server.setStatusMessages("publictrain/NORDJYLLANDTOG", new JSONArray().put(new JSONObject().put("title", "Signalfejl")));
        // Status messages follow the five-minute stamp, so that is the one cleared here.
        App.getInstance().getSettings().setUpdateFiveMinute(new Date(0));
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return titles(trains).equals("Signalfejl ");
            }
        });
    }

    /**
     * Each title is followed by a space, which matches "Sporarbejde ".
     */
    private static String titles(ContentSection<?> section) {
        String titles = "";
        for (StatusMessage message : section.getStatusMessages()) {
            titles += message.getTitle() + " ";
        }
        return titles;
    }

    @Test
    public void aRoundWithTheServerGoneLeavesTheScreenAndTheLoopGoingOn() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ContentSection<?> list = activity.getInfoSections().get(2);
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getFilteredData().size() == 7;
            }
        });
        // With the server gone, a stamp above zero shows that a round has run since the reset.
        host.server.stop();
        App.getInstance().getSettings().setUpdateOneMinute(new Date(0));
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return App.getInstance().getSettings().getUpdateOneMinute().getTime() > 0;
            }
        });
        // The pause and the one-check wait leave time for late work of that failed round before
        // the state is checked.
        Thread.sleep(2000);
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
        assertEquals(7, list.getFilteredData().size());
        assertFalse(activity.isFinishing());
        // A queued message with what 0 means the next round is still scheduled.
        assertTrue(App.getInstance().getRefreshHandler().hasMessages(0));
    }
}
