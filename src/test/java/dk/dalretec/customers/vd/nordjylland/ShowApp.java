/*
 * Runs the whole app under Robolectric against the BackendServer from Host.start, then prints what
 * the screen shows and saves two screenshots. It builds MainActivity, waits for markers and the
 * updated text, and saves the map. It then prints the tab titles, each overlay's item count, and
 * the marker and line counts read through reflection. Next it switches to the list, taps every
 * header whose section has rows, and saves and prints the list. The finally block stops the server
 * even when a wait or a save throws.
 */
package dk.dalretec.customers.vd.nordjylland;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.content.ContentSection;
import dk.dalretec.customers.vd.core.content.map.overlays.Overlay;
import server.BackendServer;

/**
 * The README's start (mvn -B test -Dtest=ShowApp): the app in its host on the backend stand-in, opened as a user
 * opens it. It waits for the refresh to bring the server's items, then writes target/start-map.png and
 * target/start-list.png and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShowApp {

    @Test
    public void show() throws Exception {
        BackendServer server = Host.start();
        try {
            final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Host.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Ready once more than five markers are on the map and the updated label shows
                    // text; text returns an empty string while that label is not visible.
                    return Host.markers().size() > 5 && !text(activity.findViewById(R.id.updatedText)).isEmpty();
                }
            });
            save(activity, "target/start-map.png");
            System.out.println("Tabs: " + text(activity.findViewById(R.id.sliding_tabs)));
            System.out.println(text(activity.findViewById(R.id.updatedText)));
            for (Overlay<?> overlay : App.getInstance().getCurrentMapSection().getOverlays()) {
                // items and polylines are private fields read by reflection; the cast to a
                // collection or list fails at runtime if the field holds another type.
                Collection<?> items = ReflectionHelpers.getField(overlay, "items");
                System.out.println(overlay.getClass().getSimpleName() + ": " + items.size() + " items");
            }
            List<?> lines = ReflectionHelpers.getField(App.getInstance().getMap(), "polylines");
            System.out.println("On the map: " + Host.markers().size() + " markers, " + lines.size() + " lines");

            // Switches to the list through the maplisttoggle menu item; the adapter fetched next
            // is asked again for each row.
            shadowOf(activity).clickMenuItem(R.id.maplisttoggle);
            ListView list = (ListView) activity.findViewById(R.id.listview);
            ListAdapter adapter = list.getAdapter();
            // Taps each header with rows, from the last up, so the rows opened below keep the places above
            for (int i = adapter.getCount() - 1; i >= 0; i--) {
                for (ContentSection<?> section : activity.getInfoSections()) {
                    // The row is built anew for every section with no view to reuse, so each check
                    // reads the current row text.
                    View row = adapter.getView(i, null, list);
                    // A row counts as a section's header when its shown text ends with the header
                    // title; sections with no filtered data are not tapped.
                    if (text(row).endsWith(section.getHeadertitle()) && !section.getFilteredData().isEmpty()) {
                        list.performItemClick(row, i, adapter.getItemId(i));
                    }
                }
            }
            Host.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return true;
                }
            });
            save(activity, "target/start-list.png");
            for (int i = 0; i < adapter.getCount(); i++) {
                System.out.println("  " + text(adapter.getView(i, null, list)));
            }
        } finally {
            server.stop();
        }
    }

    /** The shown texts under the view, joined by " | ". */
    public static String text(View view) {
        // A TextView gives its text only while visible; a hidden one gives an empty string.
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
        }
        String text = "";
        // A hidden group yields an empty string without visiting its children; a view that is
        // neither a TextView nor a group yields one too.
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String inner = text(((ViewGroup) view).getChildAt(i));
                // Empty parts are skipped so no separator doubles up: children "A", a hidden "B"
                // and "C" give "A | C".
                text += text.isEmpty() || inner.isEmpty() ? inner : " | " + inner;
            }
        }
        return text;
    }

    public static void save(MainActivity activity, String file) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap throws if the width or
        // height is zero, so this must run after layout.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
