package dk.dalretec.customers.vd.nordjylland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dk.dalretec.customers.vd.core.App;

/** Starts the app as its host does: the Application, then the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsApplicationThenLauncherActivity() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof NordjyllandApplication);
        assertEquals(RuntimeEnvironment.getApplication(), App.getInstance().getContext());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(activity.findViewById(R.id.content_frame));
        assertTrue(activity.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
    }
}
