/*
 * Delivers push messages as a RECEIVE broadcast with the message fields as extras, then runs by
 * hand the GCMIntentService that the receiver started. With no screen up, a pushed event is stored
 * and notified, and the notification's intent opens a swipeable popup. With the main screen up,
 * the tests find banners by text, open a popup by tapping one, and expect a dialog for an event
 * the server lacks. A message for another device must lead to that device's removal on the server.
 * Host.waitFor polls for each effect.
 */
package dk.dalretec.customers.vd.core.service.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.DialogActivity;
import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.Screens;
import dk.dalretec.customers.vd.core.content.popups.WebContentSwipeablePopup;
import dk.dalretec.customers.vd.core.model.Traffic;
import dk.dalretec.customers.vd.nordjylland.Host;
import dk.dalretec.customers.vd.nordjylland.MainActivity;

/** Push messages as GCM delivers them: the broadcast to GCMBroadcastReceiver, GCMIntentService, what the user sees. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushReceivedTest {

    @Rule
    public Host host = new Host();

    @Test
    public void trafficEventIsFetchedStoredAndNotifiedWhileTheAppIsInTheBackground() throws Exception {
        // NJ-1007 is copied from the first feed item with its own ids and heading, so the pushed
        // id exists on the server.
        host.server.put("traffic", new JSONObject(host.server.feed("traffic").items().get(0).toString())
                .put("syncId", "NJ-1007").put("mcid", "NJ-1007").put("headingText", "E39 ved Hjørring"));
        // No activity is built, so the app is in the background and a notification is the outcome.
        receive("TrafficEventA", "NJ-1007", App.getInstance().id(), "Uheld på E39");
        final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(manager).getAllNotifications().size() == 1;
            }
        });
        Cursor stored = RuntimeEnvironment.getApplication().getContentResolver().query(Traffic.CONTENT_URI, null, "mcid=?", new String[] { "NJ-1007" }, null);
        assertEquals(1, stored.getCount());
        stored.close();
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Uheld på E39", shadowOf(notification).getContentText().toString());
        // The last saved intent of the PendingIntent is the popup, started on top of any before
        // it.
        Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
        Intent popup = opens[opens.length - 1];
        WebContentSwipeablePopup shown = Robolectric.buildActivity(WebContentSwipeablePopup.class, popup).setup().get();
        assertEquals("Trafikmeldinger", shown.getSupportActionBar().getTitle().toString());
        // The heading set on the server item becomes the first page's title.
        assertEquals("E39 ved Hjørring", ((ViewPager) shown.findViewById(R.id.pager)).getAdapter().getPageTitle(0).toString());
    }

    @Test
    public void messagesAreRoutedByTypeAndDeviceId() throws Exception {
        // The main screen is up and idle, so pushes become banners instead of notifications.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.idle();
        // In front a road work becomes a banner on the screen, and a tap on it opens its popup
        receive("TrafficEventB", "RW-2001", App.getInstance().id(), "Vejarbejde på E45");
        tap(banner(main, "Vejarbejde på E45"));
        Intent popup = shadowOf(main).getNextStartedActivity();
        assertEquals(WebContentSwipeablePopup.class.getName(), popup.getComponent().getClassName());
        // The popup gets a list extra of parcelled entities, and the first one is the pushed road
        // work.
        assertEquals("RW-2001", ((dk.dalretec.customers.vd.core.model.RoadWork) popup.getParcelableArrayListExtra("list").get(0)).getSyncId());
        // An app message shows its own text
        receive("appmessage", "1", App.getInstance().id(), "Ny version af appen");
        banner(main, "Ny version af appen");
        // A null icon still gives a banner.
        receive("appmessage", "2", App.getInstance().id(), "Uden ikon", null);
        banner(main, "Uden ikon");
        // An event the server no longer has is told as no longer active
        receive("TrafficEventA", "NJ-9999", App.getInstance().id(), "Gammel melding");
        // The activity starts from the application context, so the loop keeps the latest started
        // intent that has a component. The one-slot array lets the anonymous Callable hand it out.
        final Intent[] dialog = new Intent[1];
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                dialog[0] = started != null && started.getComponent() != null ? started : dialog[0];
                return dialog[0] != null;
            }
        });
        assertEquals(DialogActivity.class.getName(), dialog[0].getComponent().getClassName());
        assertEquals("Den pågældende melding er ikke længere aktiv", dialog[0].getStringExtra("INTENT_EXTRA_MESSAGE"));
        // A message meant for another device makes the app have that device removed
        receive("TrafficEventA", "NJ-1001", "OTHER-DEVICE", "Uheld på E45");
        // Only the other device is marked removed, and the main screen starts nothing for that
        // message.
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.server.device("OTHER-DEVICE").removed;
            }
        });
        assertTrue(!host.server.device(App.getInstance().id()).removed);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** A GCM message as Google's service delivers it: the broadcast, then the service it starts, run. */
    private void receive(String entityType, String entityId, String deviceId, String message) throws Exception {
        receive(entityType, entityId, deviceId, message, "alert");
    }

    private void receive(String entityType, String entityId, String deviceId, String message, String icon) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the app the C2DM SEND permission before the broadcast, for a receiver that
        // requires it of the sender.
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
        // The category is the app's package name, and the extras carry the message's fields.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("title", "Trafikinfo").putExtra("message", message).putExtra("entityId", entityId)
                .putExtra("entityType", entityType).putExtra("deviceId", deviceId).putExtra("icon", icon));
        Screens.idle();
        // Robolectric records started services without running them, so the next one is taken from
        // the record.
        Intent service = shadowOf(app).getNextStartedService();
        while (service.getComponent().getClassName().endsWith("SoundService")) { // started by the main screen
            service = shadowOf(app).getNextStartedService();
        }
        assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
        // Creating the service and calling startCommand runs it on this thread with start id 1.
        Robolectric.buildService(GCMIntentService.class, service).create().startCommand(0, 1);
    }

    /** The banner on the activity that shows the text. */
    private static View banner(final Activity activity, final String text) throws Exception {
        // waitFor repeats the search until the text shows, and the one-slot array hands the view
        // back out.
        final View[] found = new View[1];
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = find(activity.getWindow().getDecorView(), text);
                return found[0] != null;
            }
        });
        return found[0];
    }

    /**
     * Searches depth-first in child order and returns the first TextView whose whole text equals
     * the given one, or null.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View inner = find(((ViewGroup) view).getChildAt(i), text);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /**
     * The banner's TextView may not take clicks itself, so the tap goes to the nearest ancestor
     * that has a click listener.
     */
    private static void tap(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
