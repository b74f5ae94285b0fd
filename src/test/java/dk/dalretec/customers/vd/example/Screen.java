package dk.dalretec.customers.vd.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.google.android.gms.maps.model.Polyline;

import dk.dalretec.customers.vd.nordjylland.ShowApp;
import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.content.ContentSection;
import dk.dalretec.customers.vd.core.content.map.MapSection;
import dk.dalretec.customers.vd.nordjylland.Host;

/** What the tests do with the example's screen: open it, pick a map tab, read the map stand-in. */
public final class Screen {

    private Screen() {
    }

    /** Opens the example's main screen as the launcher does; the app's manifest does not list it, so it is added here. */
    public static MainActivity open() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addActivityIfNotPresent(new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Swipes to the map tab of that title. */
    public static void tab(MainActivity activity, String title) throws Exception {
        List<MapSection> sections = activity.getMapSections();
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).getTitle().equals(title)) {
                ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(i);
            }
        }
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
    }

    /** The texts of a list section's rows (header, data rows, footer) after a tap on its header opens it. */
    public static List<String> rows(MainActivity activity, ContentSection<?> section) throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.listview);
        int start = 0;
        for (ContentSection<?> other : activity.getInfoSections().subList(0, activity.getInfoSections().indexOf(section))) {
            start += other.getCount();
        }
        list.performItemClick(null, start, 0);
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
        List<String> rows = new ArrayList<String>();
        for (int i = start; i < start + section.getCount(); i++) {
            rows.add(ShowApp.text(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** Taps the first list row whose text starts so. */
    public static void clickRow(MainActivity activity, String start) {
        ListView list = (ListView) activity.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (ShowApp.text(list.getAdapter().getView(i, null, list)).startsWith(start)) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
    }


    public static List<Polyline> lines() {
        if (App.getInstance().getMap() == null) {
            return new ArrayList<Polyline>();
        }
        return new ArrayList<Polyline>(ReflectionHelpers.<List<Polyline>>getField(App.getInstance().getMap(), "polylines"));
    }

    public static <T> T field(Object object, String name) {
        return ReflectionHelpers.getField(object, name);
    }
}
