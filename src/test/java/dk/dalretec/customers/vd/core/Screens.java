package dk.dalretec.customers.vd.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import dk.dalretec.customers.vd.nordjylland.ShowApp;
import dk.dalretec.customers.vd.nordjylland.Host;

/** What the push tests do on the screens as a user: open the screen an activity started, tap rows, pass results back. */
public class Screens {

    /** The activity that from started last, created and shown with the intent it was started with. */
    public static <T extends Activity> T next(Class<T> type, Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent.getComponent() == null) { // the location permission request of the main screen
            intent = shadowOf(from).getNextStartedActivity();
        }
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Hands the finished child's result to the activity that started it. */
    public static void back(Activity parent, Activity child) throws Exception {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    public static void idle() throws Exception {
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
    }

    /** The shown row of the list whose texts hold text. */
    public static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ShowApp.text(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("No row " + text + " in " + ShowApp.text(list));
    }

    /** Taps the row's switch, or the row itself when it has none. */
    public static void tap(ListView list, String text) throws Exception {
        View row = row(list, text);
        View toggle = row.findViewById(R.id.toggleButton);
        if (toggle != null) {
            toggle.performClick();
        } else {
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }
        idle();
    }

}
