/*
 * Base for overlays whose items may be points, polygons or lines, each keyed by its McId.
 * drawOnMap adds whatever is missing: a hidden marker for a point, a hidden marker plus a polygon
 * for a polygon, and otherwise a polyline plus a hidden marker at its first position. The markers
 * are then made visible directly, or, when clustering, the road-work and traffic items behind them
 * are loaded into the cluster manager. Subclasses supply the three option builders. clearItems
 * only sets a flag, and the next drawOnMap removes all markers, lines and polygons before
 * redrawing.
 */
package dk.dalretec.customers.vd.core.content.map.overlays;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import dk.dalretec.customers.vd.core.content.map.IconSelector;
import dk.dalretec.customers.vd.core.model.Position;
import dk.dalretec.customers.vd.core.model.RoadWork;
import dk.dalretec.customers.vd.core.model.Traffic;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MixedOverlay<T extends MixedOverlayable> extends Overlay<T> {

    private static final String LOG_TAG = "MixedOverlay";

    protected static final int TRANSPARENCY_MASK = -1694498816;
    protected static final String START_CAP_SUFFIX = "/startcap";

    private boolean forceRedraw = false;
    private boolean shouldCluster;
    /**
     * Keyed by McId, so there is one polygon per McId, and a second item with the same McId adds
     * none.
     */
    protected final Map<String, Polygon> polygons;
    /**
     * Also keyed by McId only, unlike the line markers, whose keys add a suffix and the item hash.
     */
    protected final Map<String, Polyline> lines;

    /**
     * Has no default here, so a subclass must assign one before getIcon is called.
     */
    IconSelector iconSelector;
    GoogleMap map;

    public MixedOverlay(Context ctx, boolean shouldCluster, int minClusterSize) {
        super(ctx);
        this.shouldCluster = shouldCluster;
        this.minClusterSize = minClusterSize;
        polygons = new HashMap<>();
        lines = new HashMap<>();
    }

    @Override
    public BitmapDescriptor getIcon(List<T> entities) {
        return iconSelector.getIcon(entities);
    }

    /**
     * Returning null means the item gets no marker. drawOnMap calls this twice for each new
     * marker, once to test for null and once to build the marker.
     */
    public abstract MarkerOptions getMarkerOptions(final T item);

    public abstract PolygonOptions getPolygonOptions(final T item);

    public abstract PolylineOptions getPolylineOptions(final T item);

    private void addItemsToCluster() {
        Log.i(LOG_TAG, "addItemsToCluster()");
        mClusterManager.clearItems();
        Log.i(LOG_TAG, "markerIdToItemMap: " + markerIdToItemMap.size());
        // Cluster items come from the recorded markers rather than from items. Only RoadWork and
        // Traffic entities are wrapped; other types stay out of the cluster but still count in the
        // oldItems snapshot.
        for (T entity : markerIdToItemMap.values()) {
            if (entity instanceof RoadWork) {
                Log.i(LOG_TAG, "addItemsToCluster() - RoadWork");
                VDItem item = new VDItem<>((RoadWork) entity);
                mClusterManager.addItem(item);
            } else if (entity instanceof Traffic) {
                Log.i(LOG_TAG, "addItemsToCluster() - Traffic");
                VDItem item = new VDItem<>((Traffic) entity);
                mClusterManager.addItem(item);
            }
        }
        oldItems.clear();
        oldItems.addAll(markerIdToItemMap.values());
    }


    @Override
    public void redrawCluster() {
        // map is set by drawOnMap, so this does nothing before the first draw. After that, it
        // always reloads every recorded item.
        if (shouldCluster && map != null) {
            if (mClusterManager == null) {
                setUpClusterManager(map);
                addItemsToCluster();
            } else {
                addItemsToCluster();
            }

            Log.i(LOG_TAG, "redrawCluster() - mClusterManager.cluster()");
            mClusterManager.cluster();
        }
    }

    @Override
    public void drawOnMap(GoogleMap map) {
        this.map = map;
        // Removal happens before the loop so that the presence checks below see empty maps and
        // every item is drawn anew.
        if (forceRedraw) {
            removeFromMap();
            forceRedraw = false;
        }
        Log.i(LOG_TAG, "items.size(): " + items.size());
        for (T item : items) {
            if (item.getGeoType().equalsIgnoreCase("POINT")) {
                if (!markers.containsKey(item.getMcId()) && getMarkerOptions(item) != null) {
                    // Created hidden so that clustering, or the visibility pass after the loop,
                    // decides when it appears.
                    Marker m = map.addMarker(getMarkerOptions(item).visible(false));
                    markers.put(item.getMcId(), m);
                    markerIdToItemMap.put(m.getId(), item);
                }
            } else if (item.getGeoType().equalsIgnoreCase("POLYGON")) {
                if (!markers.containsKey(item.getMcId()) && getMarkerOptions(item) != null) {
                    Marker m = map.addMarker(getMarkerOptions(item).visible(false));
                    markers.put(item.getMcId(), m);
                    markerIdToItemMap.put(m.getId(), item);
                }
                if (!polygons.containsKey(item.getMcId())) {
                    // Polygons and lines are drawn with z-index 100.
                    polygons.put(item.getMcId(), map.addPolygon(getPolygonOptions(item).zIndex(100)));
                }
            } else {
                // Any geometry type other than POINT or POLYGON (compared ignoring case) is
                // treated as a line.
                if (!lines.containsKey(item.getMcId())) {
                    lines.put(item.getMcId(), map.addPolyline(getPolylineOptions(item).zIndex(100)));
                }
                // The suffix keeps a line's marker key apart from a bare McId key; the item's hash
                // keeps the end item of a two-way event (a clone, same McId) apart from its start.
                // The marker sits at the first position and is skipped when there are no positions.
                if (!markers.containsKey(item.getMcId() + START_CAP_SUFFIX + item.hashCode()) && getMarkerOptions(item) != null && !item.getPositions().isEmpty()) {
                    Marker m = map.addMarker(getMarkerOptions(item)
                                    .position(item.getPositions().get(0).getLatLng())
                                    .visible(false)
                    );
                    markers.put(item.getMcId() + START_CAP_SUFFIX + item.hashCode(), m);
                    markerIdToItemMap.put(m.getId(), item);
                }
            }
        }
        if (shouldCluster) {
            if (mClusterManager == null) {
                setUpClusterManager(map);
                addItemsToCluster();
            } else if (newItemsExists(markerIdToItemMap.values(), oldItems)) {
                Log.i(LOG_TAG, "drawOnMap() - addItemsToCluster()");
                addItemsToCluster();
            }
            Log.i(LOG_TAG, "drawOnMap() - mClusterManager.cluster()");
            mClusterManager.cluster();
        } else {
            // Without clustering, every recorded marker is shown, including markers from earlier
            // draws.
            for (Marker marker : markers.values()) {
                marker.setVisible(true);
            }
        }

    }

    @Override
    protected void setPolylinesVisibility() {
        // Makes every stored polyline visible whenever this hook is called.
        for (Polyline polyline : lines.values()) {
            polyline.setVisible(true);
        }
    }

    @Override
    public void clearItems() {
        super.clearItems();
        forceRedraw = true;
    }

    @Override
    public void removeFromMap() {
        super.removeFromMap();
        // Markers are cleared under their map's lock; lines and polygons are then removed from the
        // map and their maps emptied.
        synchronized (markers) {
            for (Marker marker : markers.values()) {
                marker.remove();
            }
            markers.clear();
        }
        for (Polyline line : lines.values()) {
            line.remove();
        }
        lines.clear();
        for (Polygon gon : polygons.values()) {
            gon.remove();
        }
        polygons.clear();
    }
}
