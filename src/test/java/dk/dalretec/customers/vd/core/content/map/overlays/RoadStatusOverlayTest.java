package dk.dalretec.customers.vd.core.content.map.overlays;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.service.RoadStatusTask;
import dk.dalretec.customers.vd.nordjylland.Host;
import dk.dalretec.customers.vd.nordjylland.MainActivity;

/** The density lines follow the visible box, also when the map moves on while the lines of the last box are fetched. */
@RunWith(RobolectricTestRunner.class)
public class RoadStatusOverlayTest {

    @Rule
    public Host host = new Host();

    @Test
    public void aMoveDuringAFetchIsFetchedAfterIt() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RoadStatusOverlay<?> density = ReflectionHelpers.getField(activity, "trafficDensityOverlay");
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return density.polylines.size() == 3;
            }
        });
        final CountDownLatch asked = new CountDownLatch(1);
        final CountDownLatch answer = new CountDownLatch(1);
        density.roadStatusTask = new RoadStatusTask(activity, "TRAFFICDENSITY") {
            @Override
            public JSONArray fetchDataFromURL(LatLng southWest, LatLng northEast, int zoom) {
                asked.countDown(); // the box is asked for; its answer comes when the map has moved on
                try {
                    answer.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                return super.fetchDataFromURL(southWest, northEast, zoom);
            }
        };
        App.getInstance().getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(57.06, 9.955), 11)); // Aalborg: 2 lines
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return asked.getCount() == 0;
            }
        });
        App.getInstance().getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(57.45, 9.97), 11)); // Hjørring: 1 line
        shadowOf(Looper.getMainLooper()).idle();
        answer.countDown();
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !density.isUpdating && density.polylines.size() == 1;
            }
        });
    }
}
