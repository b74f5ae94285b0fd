/*
 * Drives the nordjylland MainActivity on the fake server's data and opens item popups from list
 * rows and map markers. startOnTheServersData waits for the data to load, tapRow and tapMarker
 * return the intent of the popup that was started, and each test builds WebContentSwipeablePopup
 * from that intent with Robolectric. The tests check the pages, titles and HTML of a traffic
 * popup, and following across pages against both the server and the local Subscription table. They
 * also check the parking page's directions action.
 */
package dk.dalretec.customers.vd.core.content.popups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.Constants;
import dk.dalretec.customers.vd.core.content.ContentSection;
import dk.dalretec.customers.vd.core.model.Subscription;
import dk.dalretec.customers.vd.core.model.Traffic;
import dk.dalretec.customers.vd.nordjylland.Host;
import dk.dalretec.customers.vd.nordjylland.MainActivity;
import dk.dalretec.customers.vd.nordjylland.R;
import server.BackendServer;

/** The item popup as MainActivity.openPopup opens it from a list row or a map marker on the server's data. */
@RunWith(RobolectricTestRunner.class)
public class WebContentSwipeablePopupTest {

    @Rule
    public Host host = new Host();

    /** MainActivity once the server's traffic, parking and webcams are in its list and on its map. */
    static MainActivity startOnTheServersData() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Sections 2, 6 and 8 must hold exactly 7, 3 and 5 items, and the tests below
                // address sections by these indexes.
                return Host.markers().size() > 10 && activity.getInfoSections().get(2).getFilteredData().size() == 7
                        && activity.getInfoSections().get(6).getFilteredData().size() == 3
                        && activity.getInfoSections().get(8).getFilteredData().size() == 5;
            }
        });
        return activity;
    }

    /** Shows the list, opens the section and taps its data row; returns the popup's intent. */
    static Intent tapRow(MainActivity activity, int sectionIndex, int row) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.maplisttoggle);
        ListView list = (ListView) activity.findViewById(R.id.listview);
        ContentSection<?> section = activity.getInfoSections().get(sectionIndex);
        list.getAdapter().getCount();
        // The first click is on the section's header row at getListViewIndex.
        list.performItemClick(null, section.getListViewIndex(), 0);
        int messages = section.getStatusMessageShow() == ContentSection.StatusMessageShow.SHOW ? section.getStatusMessages().size() : 0;
        // Data rows start after the header and after any status messages shown. With the header at
        // index 10, two shown messages and row 2, the click goes to 10 + 1 + 2 + 2 = 15.
        list.performItemClick(null, section.getListViewIndex() + 1 + messages + row, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The map's marker at the position, or null. */
    static Marker markerAt(double latitude, double longitude) {
        List<Marker> markers = Host.markers();
        // Positions are compared exactly, so callers must pass the marker's own coordinate values.
        for (Marker marker : new ArrayList<Marker>(markers)) {
            if (marker.getPosition().latitude == latitude && marker.getPosition().longitude == longitude) {
                return marker;
            }
        }
        return null;
    }

    /** Taps the map's marker at the position; returns the popup's intent. */
    static Intent tapMarker(MainActivity activity, double latitude, double longitude) throws Exception {
        App.getInstance().getMap().clickMarker(markerAt(latitude, longitude));
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    static View page(WebContentSwipeablePopup popup) {
        // instantiateItem for the current position returns the adapter's Fragment, and its view is
        // what is returned, so the popup must have gone through setup() first.
        return ((Fragment) popup.viewPager.getAdapter().instantiateItem(popup.viewPager, popup.viewPager.getCurrentItem())).getView();
    }

    @Test
    public void trafficRowOpensOnePagePerEventInTheServersOrder() throws Exception {
        MainActivity activity = startOnTheServersData();
        // The item at index 2 is kept to compare its heading and body with the page opened by
        // tapping row 2.
        Traffic tapped = (Traffic) activity.getInfoSections().get(2).getFilteredData().get(2);
        Intent intent = tapRow(activity, 2, 2);
        assertEquals(WebContentSwipeablePopup.class.getName(), intent.getComponent().getClassName());

        WebContentSwipeablePopup popup = Robolectric.buildActivity(WebContentSwipeablePopup.class, intent).setup().get();
        assertEquals("Trafikmeldinger", popup.getSupportActionBar().getTitle());
        String titles = "";
        for (int i = 0; i < popup.viewPager.getAdapter().getCount(); i++) {
            titles += popup.viewPager.getAdapter().getPageTitle(i) + "; ";
        }
        // Seven events, two of them the ends of one (mcid NJ-1005): six pages.
        assertEquals("E45 Nordjyske Motorvej; Limfjordstunnelen; Rute 35 Hjørring - Hirtshals; Kraftig vind; Frederikshavn; "
                + "Rute 11 ved Thisted; ", titles);
        // The pager must open on the tapped event's page among the six.
        assertEquals(tapped.getHeadingText(), popup.viewPager.getAdapter().getPageTitle(popup.viewPager.getCurrentItem()));

        ShadowWebView.LoadDataWithBaseURL shown = shadowOf((WebView) page(popup).findViewById(R.id.webcontent_webview))
                .getLastLoadDataWithBaseURL();
        // The base URL is the app's assets folder, so the relative img src found below points into
        // the assets. AssetManager.open throws if that file does not exist.
        assertEquals("file:///android_asset/", shown.baseUrl);
        assertTrue(shown.data.startsWith(Constants.STYLE));
        assertTrue(shown.data.contains("Rute 35 Hjørring - Hirtshals</h1>"));
        assertTrue(shown.data.contains(tapped.getBodyText2()));
        Matcher sign = Pattern.compile("<img src=\"([^\"]+)\"").matcher(shown.data);
        assertTrue(sign.find());
        assertNotNull(popup.getAssets().open(sign.group(1)));
        // The traffic page has no action button, unlike the parking page's "Kør til".
        assertEquals(View.GONE, page(popup).findViewById(R.id.webcontent_action).getVisibility());
    }

    @Test
    public void followOnTheShownPageTogglesItsPushOnTheServer() throws Exception {
        MainActivity activity = startOnTheServersData();
        Intent intent = tapMarker(activity, 57.09, 9.956); // Limfjordstunnelen, drawn from its first position
        final WebContentSwipeablePopup popup = Robolectric.buildActivity(WebContentSwipeablePopup.class, intent).setup().get();
        // The tapped marker's event is the second page, index 1.
        assertEquals(1, popup.viewPager.getCurrentItem());
        // Page 2 is the event whose follow is toggled below, NJ-1003.
        popup.viewPager.setCurrentItem(2);
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
        final BackendServer.Device device = host.server.device(App.getInstance().id());
        String[] titles = { "Følg ikke", "Følg", "Følg ikke" };
        // Presses alternate follow, unfollow, follow, and the menu title shows the opposite
        // action. Press 0 gives following and "Følg ikke", press 1 gives "Følg", and press 2 gives
        // "Følg ikke" again.
        for (int press = 0; press < 3; press++) {
            shadowOf(popup).getOptionsMenu().performIdentifierAction(R.id.follow, 0);
            final boolean following = press != 1;
            Host.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return device.follows.containsKey("TrafficEventA:NJ-1003") == following;
                }
            });
            assertEquals(titles[press], shadowOf(popup).getOptionsMenu().findItem(R.id.follow).getTitle().toString());
            // The local Subscription table must agree with the server: one row with id NJ-1003 and
            // type TrafficEventA while followed, and none otherwise.
            Cursor rows = popup.getContentResolver().query(Subscription.CONTENT_URI, null, null, null, null);
            assertEquals(following ? 1 : 0, rows.getCount());
            if (following) {
                rows.moveToFirst();
                assertEquals("NJ-1003", rows.getString(Subscription.CP.ENTITYID_COLUMN));
                assertEquals("TrafficEventA", rows.getString(Subscription.CP.ENTITYTYPE_COLUMN));
            }
            rows.close();
        }
        // After the third press the device follows only this event, and the unfollow was sent as a
        // DELETE to deregisterpush. Exactly one alert dialog was shown over all three presses,
        // carrying Traffic's alert message.
        assertEquals(1, device.follows.size());
        assertTrue(host.server.requests().contains("DELETE /api/push/deregisterpush"));
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        assertEquals(new Traffic().getAlertMessage(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Page 1's event was never followed, so the title must read "Følg" again; the title
        // follows the current page, not the last press.
        popup.viewPager.setCurrentItem(1);
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
        assertEquals("Følg", shadowOf(popup).getOptionsMenu().findItem(R.id.follow).getTitle().toString());
    }

    @Test
    public void parkingPageDrivesToThePlace() throws Exception {
        MainActivity activity = startOnTheServersData();
        // Row 1 of section 6 is the second parking item, and the pager opens on its page among
        // three.
        WebContentSwipeablePopup popup = Robolectric.buildActivity(WebContentSwipeablePopup.class, tapRow(activity, 6, 1)).setup().get();
        assertEquals("Parkering", popup.getSupportActionBar().getTitle());
        assertEquals(3, popup.viewPager.getAdapter().getCount());
        assertEquals("P-hus Sømandshjemmet", popup.viewPager.getAdapter().getPageTitle(popup.viewPager.getCurrentItem()));
        TextView drive = (TextView) page(popup).findViewById(R.id.webcontent_action);
        assertEquals("Kør til", drive.getText().toString());
        // No menu item is visible for parking, so its page has no follow entry.
        assertFalse(shadowOf(popup).getOptionsMenu().hasVisibleItems());

        drive.performClick();
        Intent directions = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The action starts a VIEW intent whose maps URL has daddr set to the place's latitude and
        // longitude.
        assertEquals("http://maps.google.com/maps?daddr=57.046,9.93", directions.getDataString());
    }
}
