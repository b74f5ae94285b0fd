/*
 * Runs three Robolectric tests against the BackendServer kept by the Host rule, where the fake
 * server's per-device record shows what the app sent. The first walks from the side menu through
 * the area screens, using Screens to start each next activity and to pass results back. The second
 * seeds an area and a route with App.pushAreaSave and works ManageAreasActivity's rows, context
 * menu and push switch. The third seeds first-run and guide preferences so that MainActivity opens
 * with the regional prompt. Host.waitFor polls conditions that depend on asynchronous server
 * calls, and the Config qualifiers fix screen size and density for every test.
 */
package dk.dalretec.customers.vd.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Date;
import java.util.concurrent.Callable;

import dk.dalretec.customers.vd.nordjylland.ShowApp;
import dk.dalretec.customers.vd.core.fragments.NewAreaActivity;
import dk.dalretec.customers.vd.core.fragments.PushCalendarActivity;
import dk.dalretec.customers.vd.core.fragments.PushCategoriesActivity;
import dk.dalretec.customers.vd.core.model.Area;
import dk.dalretec.customers.vd.nordjylland.Host;
import dk.dalretec.customers.vd.nordjylland.MainActivity;
import server.BackendServer;

/** Push areas: a new area from the side menu to the server, the list that manages areas and routes, the regional prompt. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushAreaTest {

    /**
     * A fresh Host for each test; its server field holds the device records these tests inspect.
     */
    @Rule
    public Host host = new Host();

    @Test
    public void newAreaFromTheSideMenuReachesTheServer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.idle();
        ListView menu = (ListView) main.findViewById(android.R.id.list);
        // With no push area saved yet, this item leads to AreaOrRouteActivity. Once an area
        // exists, the same tap opens the list instead, as checked at the end of this test.
        Screens.tap(menu, "Tilmeld/frameld push");
        AreaOrRouteActivity choice = Screens.next(AreaOrRouteActivity.class, main);
        choice.findViewById(R.id.new_area_button).performClick();
        final NewAreaActivity newArea = Screens.next(NewAreaActivity.class, choice);
        // Waits until NewAreaActivity has a map and its first camera move has zoomed past level 4,
        // so the move below is not overridden.
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                GoogleMap map = ReflectionHelpers.getField(newArea, "map");
                return map != null && map.getCameraPosition().zoom > 4;
            }
        });
        // The user has moved the map to Sweden: saving asks first, and OK saves all the same
        GoogleMap map = ReflectionHelpers.getField(newArea, "map");
        // The looper is idled after the move so the visible bounds read next match what the app
        // will save as the area's corners.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(59.33, 18.07), 9));
        Screens.idle();
        LatLngBounds visible = map.getProjection().getVisibleRegion().latLngBounds;
        // Saving outside the country shows a confirm dialog first. Its positive button goes on to
        // save, and the test waits until the next screen has been started.
        shadowOf(newArea).clickMenuItem(R.id.save);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(newArea.getString(R.string.no_notification_outside_dk), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Uses peekNextStartedActivity, so the intent stays queued for Screens.next to take.
        Host.waitFor(started(newArea));

        PushCategoriesActivity categories = Screens.next(PushCategoriesActivity.class, newArea);
        ListView rows = (ListView) categories.findViewById(android.R.id.list);
        // Each tap toggles the row's switch, since these rows have one.
        Screens.tap(rows, "Hændelser");
        Screens.tap(rows, "Vejarbejder");
        shadowOf(categories).clickMenuItem(R.id.save);
        PushCalendarActivity calendar = Screens.next(PushCalendarActivity.class, categories);
        Screens.tap((ListView) calendar.findViewById(android.R.id.list), "Hverdage");
        shadowOf(calendar).clickMenuItem(R.id.save);

        // The server keys devices by the id the app reports. Areas and time limits arrive in
        // separate calls, so both counts are awaited.
        final BackendServer.Device device = host.server.device(App.getInstance().id());
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return device.areas.size() == 1 && device.timelimits.size() == 1;
            }
        });
        // The new area got the default name "Område 1", which is how it is found again.
        Area area = App.getInstance().pushAreaWithName("Område 1");
        JSONObject sent = device.areas.get(area.getAreaId());
        // The two tapped categories reach the server as the single string "95".
        assertEquals("95", sent.getString("category"));
        // The corners come from the visible region: latitude1 is the south-west latitude and
        // longitude2 the north-east longitude. The local Area holds the same values, checked to
        // 1e-9.
        assertEquals(visible.southwest.latitude, sent.getDouble("latitude1"), 1e-9);
        assertEquals(visible.northeast.longitude, sent.getDouble("longitude2"), 1e-9);
        assertEquals(visible.southwest.longitude, area.getLongitude1(), 1e-9);
        // Time limits are stored under "areaId:" plus the local id. Picking "Hverdage" produced
        // one entry for day 7 with an empty times list.
        assertEquals("{\"timelimits\":[{\"day\":7,\"times\":[]}]}", device.timelimits.get("areaId:" + area.getId()).toString());
        // The area's map image was written to the app's files directory under the area's filename.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), area.getFilename()).length() > 0);

        // Each screen's success closes the one before it, back to the main screen
        Screens.back(categories, calendar);
        Screens.back(newArea, categories);
        Screens.back(choice, newArea);
        assertTrue(calendar.isFinishing() && categories.isFinishing() && newArea.isFinishing() && choice.isFinishing());
        // Now that there is an area, the push item opens the list of areas
        Screens.tap(menu, "Tilmeld/frameld push");
        // Earlier start intents were already taken by Screens.next, so the next one is the tap
        // just made.
        assertEquals(ManageAreasActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void manageAreasListsEditsRenamesDeletesAndMutes() throws Exception {
        // The area is built by hand with corners, category 95 and the same time limit as above, as
        // if the first test had saved it.
        Area area = new Area();
        area.setName("Aalborg");
        area.setLatitude1(56.9);
        area.setLongitude1(9.7);
        area.setLatitude2(57.2);
        area.setLongitude2(10.2);
        area.setCategory(95);
        area.setTimeLimit("{\"timelimits\":[{\"day\":7,\"times\":[]}]}");
        area.setFilename("2130837749"); // the bundled area's map image, a drawable's id
        App.getInstance().pushAreaSave(area);
        Area route = new Area();
        route.setName("Hjem");
        route.setIsRoute(true);
        // A route has no corners, only an encoded polyline in its route JSON, and category 32.
        route.setRoute("{\"overview_polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC\"}}");
        route.setCategory(32);
        App.getInstance().pushAreaSave(route);
        // The server keeps areas and routes apart, so one of each is expected.
        final BackendServer.Device device = host.server.device(App.getInstance().id());
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return device.areas.size() == 1 && device.routes.size() == 1;
            }
        });

        // The controller is kept so the activity's lifecycle can be driven later in this test.
        ActivityController<ManageAreasActivity> controller = Robolectric.buildActivity(ManageAreasActivity.class).setup();
        ManageAreasActivity manage = controller.get();
        final ListView list = (ListView) manage.findViewById(android.R.id.list);
        // The list fills in asynchronously, so the test waits until both rows are shown.
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 2;
            }
        });
        View aalborg = Screens.row(list, "Aalborg");
        // A row's text is the name, then " | ", then its categories in words.
        assertEquals("Aalborg | Hændelser og vejarbejder", ShowApp.text(aalborg));
        assertEquals(7, icons(aalborg)); // four for Hændelser, two for Vejarbejder, the time icon
        // Only widths are compared. A match shows the image came from the drawable whose id is the
        // area's filename.
        assertEquals(BitmapFactory.decodeResource(manage.getResources(), R.drawable.nordjylland_area).getWidth(),
                ((BitmapDrawable) ((ImageView) aalborg.findViewById(R.id.mapimageview)).getDrawable()).getBitmap().getWidth());
        assertEquals("Hjem | Kø", ShowApp.text(Screens.row(list, "Hjem")));
        // A route row shows just one icon, for its single category.
        assertEquals(1, icons(Screens.row(list, "Hjem")));

        // A plain tap opens an activity with the chosen Area in the "area" extra.
        Screens.tap(list, "Aalborg");
        assertEquals("Aalborg", ((Area) shadowOf(manage).getNextStartedActivity().getParcelableExtra("area")).getName());
        contextMenu(list, "Aalborg", "Rediger tidsrum");
        assertEquals(PushCalendarActivity.class.getName(), shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
        // Back from the time screen the list is in front again
        controller.pause().stop().restart().start().resume();
        assertTrue(App.getInstance().hasActiveActivities());

        // Renaming goes through a dialog whose view is an EditText. The test waits until both the
        // server record with id "1" and the visible list show the new name.
        contextMenu(list, "Aalborg", "Omdøb");
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(rename).getView()).setText("Aalborg C");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return device.areas.get("1").getString("name").equals("Aalborg C") && ShowApp.text(list).contains("Aalborg C");
            }
        });
        // Deleting asks for confirmation. After OK the route is gone from the server and the list
        // keeps one row.
        contextMenu(list, "Hjem", "Slet");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return device.routes.isEmpty() && list.getChildCount() == 1;
            }
        });

        // The switch mutes the device on the server and shows the push_deactivated view. A second
        // click unmutes it and makes the view INVISIBLE.
        manage.findViewById(R.id.receive_push_toggle_button).performClick();
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return device.muted;
            }
        });
        assertEquals(View.VISIBLE, manage.findViewById(R.id.push_deactivated).getVisibility());
        manage.findViewById(R.id.receive_push_toggle_button).performClick();
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !device.muted;
            }
        });
        assertEquals(View.INVISIBLE, manage.findViewById(R.id.push_deactivated).getVisibility());
    }

    @Test
    public void regionalPromptOpensAreaOrRouteWhenTheFirstRunIsOverThreeDaysAgo() throws Exception {
        // The first run is set 4 × 24 × 3600 × 1000 = 345,600,000 ms ago, past the three days
        // (259,200,000 ms) in the test name. The final 1000L makes the product long.
        RuntimeEnvironment.getApplication().getSharedPreferences("FIRST_RUN", 0).edit().putBoolean("isFirstRun", false)
                .putLong("firstRunTime", new Date().getTime() - 4 * 24 * 3600 * 1000L).commit();
        // The guide is marked as already shown, one of the states this test sets before
        // MainActivity starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("guidePreference", 0).edit()
                .putBoolean(GuideActivity.GUIDE_PREFERENCE_DID_SHOW_GUIDE, true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The prompt is the latest dialog as soon as setup returns.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Ønsker du at modtage push-beskeder for Nordjylland?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        Screens.next(AreaOrRouteActivity.class, main);
    }

    /** Long-presses the list row and picks the context menu's item. */
    private static void contextMenu(ListView list, String row, String item) throws Exception {
        // Opening the row's context menu shows it as an AlertDialog, which becomes the latest
        // dialog.
        list.showContextMenuForChild(Screens.row(list, row));
        Screens.idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks every item whose text equals item. When none matches, nothing is clicked and
        // nothing fails here.
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            if (menu.getListView().getAdapter().getItem(i).toString().equals(item)) {
                shadowOf(menu).clickOnItem(i);
            }
        }
        Screens.idle();
    }

    private static int icons(View row) {
        int count = 0;
        // Counts which of the eight icon views hold a drawable. Every row passed in must contain
        // all eight ids, or the cast's result is null and getDrawable throws.
        for (int id : new int[] { R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4, R.id.imageView5,
                R.id.imageView6, R.id.imageView7, R.id.imageView8 }) {
            count += ((ImageView) row.findViewById(id)).getDrawable() != null ? 1 : 0;
        }
        return count;
    }

    private static Callable<Boolean> started(final android.app.Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Peeking leaves the intent queued, unlike getNextStartedActivity.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        };
    }
}
