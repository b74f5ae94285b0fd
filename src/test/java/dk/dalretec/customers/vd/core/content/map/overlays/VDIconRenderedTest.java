/*
 * Checks two decisions of the renderer held by each overlay's cluster manager. setUpClusterManager
 * has to run before mClusterManager is read, and the renderer is taken from that manager's private
 * mRenderer field by reflection. The first test feeds StaticClusters of identical items to
 * shouldRenderAsCluster to find each overlay's threshold. The second renders one road work whose
 * positions list is empty and reads the marker position it is given.
 */
package dk.dalretec.customers.vd.core.content.map.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.algo.StaticCluster;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import dk.dalretec.customers.vd.core.model.GeoPointAbstractEntity;
import dk.dalretec.customers.vd.core.model.Parking;
import dk.dalretec.customers.vd.core.model.RoadWork;
import dk.dalretec.customers.vd.core.model.Traffic;
import dk.dalretec.customers.vd.nordjylland.Host;

/** The clustering threshold: crowding items become one cluster marker only when more than the overlay's minimum crowd. */
@RunWith(RobolectricTestRunner.class)
public class VDIconRenderedTest {

    @Rule
    public Host host = new Host();

    @Test
    public void clustersOnlyAboveTheOverlaysMinimum() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // GoogleMap is created through reflection, not from a map view.
        GoogleMap map = ReflectionHelpers.callConstructor(GoogleMap.class);
        Overlay<?> traffic = new TrafficOverlay(context, true);
        Overlay<?> parking = new ParkingOverlay(context, true);
        traffic.setUpClusterManager(map);
        parking.setUpClusterManager(map);
        VDIconRendered trafficRenderer = ReflectionHelpers.getField(traffic.mClusterManager, "mRenderer");
        VDIconRendered parkingRenderer = ReflectionHelpers.getField(parking.mClusterManager, "mRenderer");

        // Traffic becomes a cluster at seven items but not at six, while parking already does at
        // three but not at two. Each overlay therefore has its own minimum.
        assertFalse(trafficRenderer.shouldRenderAsCluster(crowd(6, new Traffic())));
        assertTrue(trafficRenderer.shouldRenderAsCluster(crowd(7, new Traffic())));
        assertFalse(parkingRenderer.shouldRenderAsCluster(crowd(2, new Parking())));
        assertTrue(parkingRenderer.shouldRenderAsCluster(crowd(3, new Parking())));
    }

    @Test
    public void aRoadWorkWithAnEmptyPositionsListSitsAtItsOwnPlace() throws Exception {
        Overlay<?> roadworks = new RoadworkOverlay(RuntimeEnvironment.getApplication(), true);
        roadworks.setUpClusterManager(ReflectionHelpers.callConstructor(GoogleMap.class));
        VDIconRendered renderer = ReflectionHelpers.getField(roadworks.mClusterManager, "mRenderer");
        // The feed item is copied through its JSON text, so the put below empties the positions of
        // the copy only, and the fake server's feed keeps its own.
        RoadWork roadWork = new RoadWork().buildFromJSON(new JSONObject(host.server.feed("roadwork").items().get(0).toString())
                .put("positions", new JSONArray()));
        MarkerOptions options = new MarkerOptions();
        renderer.onBeforeClusterItemRendered(new VDItem(roadWork), options);
        // With no positions, the marker is placed at the road work's own coordinates from the
        // feed, here 57.4480, 9.9640.
        assertEquals(new LatLng(57.4480, 9.9640), ReflectionHelpers.getField(options, "position"));
    }

    /**
     * Builds a cluster at a fixed point holding size items that all wrap the same entity, so only
     * the item count differs between the calls above.
     */
    private static StaticCluster<VDItem> crowd(int size, GeoPointAbstractEntity<?> entity) {
        StaticCluster<VDItem> cluster = new StaticCluster<VDItem>(new LatLng(57.05, 9.92));
        for (int i = 0; i < size; i++) {
            cluster.add(new VDItem(entity));
        }
        return cluster;
    }
}
