/*
 * Checks MainActivity's side menu under Robolectric. The home button and the menu key open and
 * close the drawer, and its items and section headers must appear in order. Each kind of item must
 * start the right activity or view intent, and the autoplay switch must store its state. Helpers
 * tap items the way the list does and take the intent that was started. They install a package
 * with a launcher activity, so the Trafikinfo item opens that package instead of the store. They
 * also step the main looper while drawing frames, so the drawer's slide can finish.
 */
package dk.dalretec.customers.vd.core.sidemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import dk.dalretec.customers.vd.core.AreaOrRouteActivity;
import dk.dalretec.customers.vd.core.GuideActivity;
import dk.dalretec.customers.vd.core.fragments.FeedbackActivity;
import dk.dalretec.customers.vd.core.model.Settings;
import dk.dalretec.customers.vd.nordjylland.AboutFragment;
import dk.dalretec.customers.vd.nordjylland.Host;
import dk.dalretec.customers.vd.nordjylland.MainActivity;
import dk.dalretec.customers.vd.nordjylland.R;

/** The side menu of MainActivity: the drawer and what each kind of item does when tapped. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MenuFragmentTest {

    /**
     * Provides the fake server and app setup that MainActivity relies on.
     */
    @Rule
    public Host host = new Host();

    @Test
    public void homeButtonAndMenuKeyToggleTheDrawerWithTheItemsInOrder() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // `settle` lets the drawer finish its slide before its open state is checked.
        settle(activity);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        ListView list = (ListView) activity.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        String items = "";
        for (int i = 0; i < adapter.getCount(); i++) {
            MenuItem item = (MenuItem) adapter.getItem(i);
            // A null item is the list's header view, a SectionHeaderMenuItem becomes " | ", and
            // any other item is its text followed by ";".
            items += item == null ? "[header view]" : item instanceof SectionHeaderMenuItem ? " | " : item.getText() + ";";
            // Section headers must be disabled and every other item enabled; the header view is
            // not checked.
            assertTrue(item == null || adapter.isEnabled(i) != item instanceof SectionHeaderMenuItem);
        }
        assertEquals("[header view] | Tilmeld/frameld push;Automatisk afspilning; | Om app'en;Guide til brug af appen;Feedback; | "
                + "Cykelruteplanlægger;Trafikinfo app; | ", items);

        // The menu key toggles: the first press closes the open drawer and the second opens it
        // again.
        pressMenuKey(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        pressMenuKey(activity);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void eachKindOfItemDoesItsJob() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.runServices();
        ListView list = (ListView) activity.findViewById(android.R.id.list);

        assertEquals(new ComponentName(activity, AreaOrRouteActivity.class), click(activity, list, "Tilmeld/frameld push").getComponent());
        assertEquals(new ComponentName(activity, AboutFragment.class), click(activity, list, "Om app'en").getComponent());
        assertEquals(new ComponentName(activity, FeedbackActivity.class), click(activity, list, "Feedback").getComponent());
        assertEquals(new ComponentName(activity, GuideActivity.class), click(activity, list, "Guide til brug af appen").getComponent());

        // The bicycle planner opens a web address with ACTION_VIEW.
        Intent bicycle = click(activity, list, "Cykelruteplanlægger");
        assertEquals(Intent.ACTION_VIEW, bicycle.getAction());
        assertEquals("http://gis.forsyning.dk/gis16/cykel", bicycle.getDataString());
        // Without the package, Trafikinfo opens the store page; after `install` the same tap
        // launches the package's launcher activity.
        assertEquals("market://details?id=dk.dalretec.customers.vd.trafikinfo", click(activity, list, "Trafikinfo app").getDataString());
        install("dk.dalretec.customers.vd.trafikinfo", activity);
        assertEquals(new ComponentName("dk.dalretec.customers.vd.trafikinfo", "dk.dalretec.customers.vd.trafikinfo.Main"),
                click(activity, list, "Trafikinfo app").getComponent());

        // The autoplay switch stores its state in the settings row; switching it on tells what it does
        CompoundButton autoplay = (CompoundButton) row(list, "Automatisk afspilning").findViewById(R.id.audioautobutton);
        // Idling the main looper runs posted work before the stored value and the dialog are
        // checked.
        autoplay.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, storedAutoSound(activity));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Nye meldinger fra P4 Trafik vil automatisk blive læst op, også når app'en blot kører i baggrunden.",
                shadowOf(alert).getMessage().toString());
        alert.dismiss();
        // Switching off stores 0 and opens no new dialog, so the latest dialog is the one already
        // dismissed.
        autoplay.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, storedAutoSound(activity));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** Installs a package with a launcher activity (its class name: the package + ".Main"). */
    public static void install(String packageName, android.content.Context context) {
        // Adds the package, then registers packageName + ".Main" with a MAIN/LAUNCHER filter,
        // which is what a lookup of the package's launch intent searches for.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            MenuItem item = (MenuItem) list.getAdapter().getItem(i);
            if (item != null && text.equals(item.getText())) {
                // Builds the row view of the first item with this text through the adapter, so its
                // child views can be found without the list laying itself out.
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("No item " + text);
    }

    /** Taps the item as the list does and gives the activity that it starts. */
    private static Intent click(MainActivity activity, ListView list, String text) {
        // Drains intents started earlier, so the one returned comes from this tap.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // what the activity started before
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            MenuItem item = (MenuItem) list.getAdapter().getItem(i);
            if (item != null && text.equals(item.getText())) {
                // Every item with this text is clicked, each with its own view, position and id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // A second started intent fails the test, so the tap starts at most one activity; with
        // none the result is null.
        assertNull(shadowOf(activity).getNextStartedActivity());
        return started;
    }

    private static long storedAutoSound(MainActivity activity) {
        Cursor cursor = activity.getContentResolver().query(Settings.CONTENT_URI, null, null, null, "_id asc");
        long value = -1;
        // Walks every settings row in id order and keeps the last row's DOAUTOSOUND value; -1 when
        // there is no row.
        while (cursor.moveToNext()) {
            value = cursor.getLong(Settings.CP.DOAUTOSOUND_COLUMN);
        }
        cursor.close();
        return value;
    }

    private static void pressMenuKey(MainActivity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // A key press is sent as a down event and an up event.
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        settle(activity);
    }

    /** Lets the drawer slide: the host draws no frames by itself, so each step of the clock draws the screen once. */
    private static void settle(final MainActivity activity) throws Exception {
        // A bitmap the size of the decor view, reused as the drawing target for every frame.
        final Bitmap bitmap = Bitmap.createBitmap(activity.getWindow().getDecorView().getWidth(),
                activity.getWindow().getDecorView().getHeight(), Bitmap.Config.ARGB_8888);
        Host.waitFor(new Callable<Boolean>() {
            int frames = 0;

            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                activity.getWindow().getDecorView().draw(new Canvas(bitmap));
                // Each call moves the looper clock 100 ms and draws once; the condition first
                // holds on the eleventh call, after 1100 ms of clock time.
                return ++frames > 10;
            }
        });
    }
}
