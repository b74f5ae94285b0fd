/*
 * Drives the webcam popup under Robolectric against the Host rule's backend server. Each test
 * starts MainActivity on the server's data and builds WebcamPopup from the intent that a marker
 * tap or list-row tap yields. It then checks the tabs, the page shown, the image requests and the
 * favourite state. `page` reads the view of whichever pager item is current, so it is called again
 * after every page change. `requests` counts exact request lines in the server's log, and
 * `waitForList` polls the order of section 8 in MainActivity.
 */
package dk.dalretec.customers.vd.core.content.popups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static dk.dalretec.customers.vd.core.content.popups.WebContentSwipeablePopupTest.markerAt;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

import dk.dalretec.customers.vd.core.model.WebCam;
import dk.dalretec.customers.vd.core.service.WebCamTask;
import dk.dalretec.customers.vd.nordjylland.Host;
import dk.dalretec.customers.vd.nordjylland.MainActivity;
import dk.dalretec.customers.vd.nordjylland.R;
import server.BackendServer;

/** The webcam popup as MainActivity.openPopup opens it for a webcam or the bridge AA_0003 on the server's data. */
@RunWith(RobolectricTestRunner.class)
public class WebcamPopupTest {

    @Rule
    public Host host = new Host();

    /**
     * Asks the pager's adapter for the item at the current index and takes that fragment's view,
     * so findViewById searches only the page on screen; after setCurrentItem(4) the lookups reach
     * the fifth tab's views.
     */
    static View page(WebcamPopup popup) {
        return ((Fragment) popup.viewPager.getAdapter().instantiateItem(popup.viewPager, popup.viewPager.getCurrentItem())).getView();
    }

    /**
     * Counts log entries equal to the whole request line, so "GET /webcam/image/W-3003.png" logged
     * twice gives 2, while any other path or method adds 0.
     */
    static int requests(BackendServer server, String request) {
        int count = 0;
        for (String made : server.requests()) {
            count += made.equals(request) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void webcamMarkerOpensItsTabWithTheServersImageRefreshed() throws Exception {
        MainActivity activity = WebContentSwipeablePopupTest.startOnTheServersData();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        // Markers load in the background, so the tap waits until markerAt finds one at the
        // camera's position.
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return markerAt(57.42, 10.5) != null;
            }
        });
        // tapMarker returns the intent the tap starts; the popup is built from it here because
        // Robolectric only records started intents and does not launch them.
        Intent intent = WebContentSwipeablePopupTest.tapMarker(activity, 57.42, 10.5);
        ActivityController<WebcamPopup> controller = Robolectric.buildActivity(WebcamPopup.class, intent).setup();
        final WebcamPopup popup = controller.get();
        assertEquals("Webkamera", popup.getSupportActionBar().getTitle());
        String tabs = "";
        // Joins each tab title with "; " so the order of all five tabs is checked by one string,
        // trailing separator included.
        for (int i = 0; i < popup.viewPager.getAdapter().getCount(); i++) {
            tabs += popup.viewPager.getAdapter().getPageTitle(i) + "; ";
        }
        assertEquals("Limfjordstunnelen nord; Limfjordstunnelen syd; Frederikshavn; Vilsundbroen; Limfjordsbroen; ", tabs);
        // The tapped marker is the third camera, so the pager opens at index 2 rather than on the
        // first tab.
        assertEquals(2, popup.viewPager.getCurrentItem());
        assertEquals("Frederikshavn", ((TextView) page(popup).findViewById(R.id.popup_webcam_title)).getText().toString());
        assertEquals("E45 ved frakørsel 12", ((TextView) page(popup).findViewById(R.id.popup_webcam_infotext)).getText().toString());

        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) page(popup).findViewById(R.id.popup_webcam_image)).getDrawable() != null;
            }
        });
        // Exactly one fetch has happened by now; a second must then follow with no action, which
        // shows the image is refetched on its own.
        assertEquals(1, requests(host.server, "GET /webcam/image/W-3003.png"));
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return requests(host.server, "GET /webcam/image/W-3003.png") >= 2;
            }
        });

        // Left for the background and back: the refresh starts again
        controller.pause().stop();
        // Twenty seconds of main-looper time pass while stopped; the count taken afterwards is the
        // baseline, so a later increase can only come from a refresh begun again on resume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        final int refreshes = requests(host.server, "GET /webcam/image/W-3003.png");
        controller.restart().resume();
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return requests(host.server, "GET /webcam/image/W-3003.png") > refreshes;
            }
        });
    }

    @Test
    public void favouritesGoToTheMapAndFirstInTheList() throws Exception {
        final MainActivity activity = WebContentSwipeablePopupTest.startOnTheServersData();
        // Before it is a favourite, the camera has no marker on the map.
        assertNull(markerAt(57.42, 10.5));
        // Row 2 of section 8 opens the camera W-3003, the same one the first test reaches through
        // its marker at 57.42, 10.5.
        final WebcamPopup popup = Robolectric.buildActivity(WebcamPopup.class, WebContentSwipeablePopupTest.tapRow(activity, 8, 2)).setup().get();
        TextView favourite = (TextView) page(popup).findViewById(R.id.popup_webcam_favoritetext);
        assertEquals("Tilføj til favoritter", favourite.getText().toString());
        favourite.performClick();
        // The label flips at once, while the marker appears only after the change reaches the map.
        assertEquals("Fjern fra favoritter", favourite.getText().toString());
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return markerAt(57.42, 10.5) != null;
            }
        });
        // A change of the camera on the server keeps it a favourite
        host.server.put("webcam", new JSONObject(host.server.feed("webcam").items().get(2).toString()).put("info", "E45 ved frakørsel 13"));
        // The assertions follow without waiting, so they rely on fetchFromURL finishing its update
        // before it returns; the row must then carry the new info and still have a FAVORITED_TIME
        // above 0.
        new WebCamTask(activity).fetchFromURL();
        Cursor row = popup.getContentResolver().query(WebCam.CONTENT_URI, null, "syncId=?", new String[] { "W-3003" }, null);
        row.moveToFirst();
        assertEquals("E45 ved frakørsel 13", row.getString(WebCam.CP.INFO_COLUMN));
        assertTrue(row.getLong(WebCam.CP.FAVORITED_TIME_COLUMN) > 0);
        row.close();

        // Index 4 is Limfjordsbroen, whose sync id is 299 as its image path in the last test
        // shows. Favouriting it puts it at the front, ahead of the earlier favourite W-3003, and
        // removing it sends it to the end.
        popup.viewPager.setCurrentItem(4);
        page(popup).findViewById(R.id.popup_webcam_favoritetext).performClick();
        waitForList(activity, "299 W-3003 W-3001 W-3002 W-3004 ");
        page(popup).findViewById(R.id.popup_webcam_favoritetext).performClick();
        waitForList(activity, "W-3003 W-3001 W-3002 W-3004 299 ");
    }

    /**
     * Joins the sync ids of section 8's filtered items, each followed by a space, and polls until
     * the string equals order; favourites 299 then W-3003 give "299 W-3003 W-3001 W-3002 W-3004 ".
     */
    static void waitForList(final MainActivity activity, final String order) throws Exception {
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String shown = "";
                for (Object cam : activity.getInfoSections().get(8).getFilteredData()) {
                    shown += ((WebCam) cam).getSyncId() + " ";
                }
                return shown.equals(order);
            }
        });
    }

    @Test
    public void bridgeAA0003OpensTheBridgeWebcam() throws Exception {
        MainActivity activity = WebContentSwipeablePopupTest.startOnTheServersData();
        final WebcamPopup popup = Robolectric.buildActivity(WebcamPopup.class,
                WebContentSwipeablePopupTest.tapMarker(activity, 57.053, 9.923)).setup().get();
        // The bridge marker opens a popup with that single camera rather than all five tabs.
        assertEquals(1, popup.viewPager.getAdapter().getCount());
        assertEquals("Limfjordsbroen", ((TextView) page(popup).findViewById(R.id.popup_webcam_title)).getText().toString());
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) page(popup).findViewById(R.id.popup_webcam_image)).getDrawable() != null;
            }
        });
        assertEquals(1, requests(host.server, "GET /webcam/image/299.png"));
    }
}
