/*
 * Draws each VDItem marker and each cluster marker on the Google map with icons taken from the
 * shared Overlay, centered on their position and given the highest z-index. A single item gets its
 * icon from a one-element list, while a cluster passes all its entities to the overlay, which also
 * receives each of them through addToClusteredItems. Whether a group is drawn as a cluster is
 * decided by comparing its size with minClusterSize.
 */
package dk.dalretec.customers.vd.core.content.map.overlays;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import dk.dalretec.customers.vd.core.model.GeoPointAbstractEntity;
import dk.dalretec.customers.vd.core.model.RoadWork;

import java.util.ArrayList;
import java.util.List;

public class VDIconRendered extends DefaultClusterRenderer<VDItem> {
    private static final String LOG_TAG = VDIconRendered.class.getSimpleName();
    private final Overlay overlay;
    private int minClusterSize = 2;

    public VDIconRendered(Context context, GoogleMap map, ClusterManager<VDItem> clusterManager, Overlay overlay, int minClusterSize) {
        super(context, map, clusterManager);
        this.overlay = overlay;
        this.minClusterSize = minClusterSize;
    }

    @Override
    protected void onBeforeClusterItemRendered(VDItem item, MarkerOptions markerOptions) {
        List<GeoPointAbstractEntity> items = new ArrayList<GeoPointAbstractEntity>();

        LatLng pos;

        GeoPointAbstractEntity obj = item.getObject();

        // A road work with a non-empty positions list whose first entry is not null is drawn at
        // that first position; every other entity, including road works without positions, is
        // drawn at its own latitude and longitude, while clustering still uses VDItem.getPosition.
        if (obj instanceof RoadWork
                && ((RoadWork) obj).getPositions() != null
                && !((RoadWork) obj).getPositions().isEmpty()
                && ((RoadWork) obj).getPositions().get(0) != null) {
            pos = ((RoadWork) obj).getPositions().get(0).getLatLng();
        } else {
            pos = new LatLng(item.getObject().getLatitude(), item.getObject().getLongitude());
        }

        // The overlay picks icons from a list, so the single entity is wrapped in a one-element
        // list.
        items.add(item.getObject());

        markerOptions.icon(overlay.getIcon(items));
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.position(pos);
        markerOptions.zIndex(Integer.MAX_VALUE);
        super.onBeforeClusterItemRendered(item, markerOptions);
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<VDItem> cluster, MarkerOptions markerOptions) {
        List<GeoPointAbstractEntity> items = new ArrayList<GeoPointAbstractEntity>();
        Log.i(LOG_TAG, "cluster.size(): " + cluster.getItems().size());
        for (VDItem vdItem : cluster.getItems()) {
            items.add(vdItem.getObject());
            // This runs for every member each time the cluster is rendered, so the same entity can
            // reach addToClusteredItems more than once across renders.
            overlay.addToClusteredItems(vdItem.getObject());
        }

        markerOptions.anchor(0.5f,0.5f);
        markerOptions.zIndex(Integer.MAX_VALUE);
        super.onBeforeClusterRendered(cluster, markerOptions);

        // Set after the super call so the overlay's icon replaces the one the default renderer
        // puts into markerOptions.
        markerOptions.icon(overlay.getIcon(items));
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<VDItem> cluster) {
        // Strictly greater: with minClusterSize 2, a group of two is drawn as two markers and a
        // group of three as one cluster marker.
        return cluster.getSize() > minClusterSize;
    }
}
