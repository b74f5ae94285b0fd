/*
 * Base for overlays that place one map marker per point entity, or that hand the entities to a
 * cluster manager when clustering is on. Without clustering, markers maps entity id strings to
 * Marker objects and markerIdToItemMap maps marker ids back to entities, so each side can be found
 * from the other. clearItems only raises a flag, and the following drawOnMap removes every drawn
 * marker before drawing again. Subclasses swap in their own icon selector, and every icon lookup
 * goes through it.
 */
package dk.dalretec.customers.vd.core.content.map.overlays;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.content.map.IconSelector;
import dk.dalretec.customers.vd.core.content.map.ZIndexSelector;
import dk.dalretec.customers.vd.core.model.Bridge;
import dk.dalretec.customers.vd.core.model.Ferry;
import dk.dalretec.customers.vd.core.model.GeoPointAbstractEntity;
import dk.dalretec.customers.vd.core.model.WebCam;

import java.util.ArrayList;
import java.util.List;

public abstract class MarkerOverlay<T extends GeoPointAbstractEntity> extends Overlay<T> {

    private static final String LOG_TAG = "MarkerOverlay";

    /**
     * Passed to the z-index selector for every marker built by getMarkerOptionsFor.
     */
    protected static final int BRIDGE_MARKER = 1337;

    private boolean forceRedraw = false;
    /**
     * Kept from the last drawOnMap call so that redrawCluster can run later; until a map has been
     * drawn, redrawCluster does nothing.
     */
    GoogleMap map;

    /**
     * Fallback that gives every entity the information sign until a subclass assigns its own
     * selector.
     */
    IconSelector selector = new DefaultIconSelector();
    ZIndexSelector zIndexSelector = new ZIndexSelector();
    private boolean shouldCluster;

    public MarkerOverlay(Context context, boolean shouldCluster, int minClusterSize) {
        super(context);
        this.minClusterSize = minClusterSize;
        this.shouldCluster = shouldCluster;
    }

    public void iconSelector(IconSelector<T> selector) {
        this.selector = selector;
    }

    public IconSelector<T> getIconSelector() {
        return selector;
    }

    protected LatLng getPosition(T entity) {
        return new LatLng(entity.getLatitude(), entity.getLongitude());
    }

    @Override
    public BitmapDescriptor getIcon(List<T> entities) {
        return selector.getIcon(entities);
    }

    public MarkerOptions getMarkerOptionsFor(final T entity) {
        // Builds the icon from a one-element list holding the entity, the form that every
        // IconSelector accepts.
        return new MarkerOptions()
                .icon(selector.getIcon(new ArrayList<T>() {
                    {
                        add(entity);
                    }
                }))
                .anchor(0.5f, 0.5f) // center align marker
                .position(getPosition(entity))
                .zIndex(zIndexSelector.getZIndex(BRIDGE_MARKER));
    }

    private void addItemsToCluster() {
        // Rebuilds the cluster contents from scratch, then snapshots the current items into
        // oldItems so the next drawOnMap can tell whether anything changed.
        mClusterManager.clearItems();
        for (T entity : items) {
            VDItem item = new VDItem(entity);
            mClusterManager.addItem(item);
        }
        oldItems.clear();
        oldItems.addAll(items);
    }

    @Override
    public void redrawCluster() {
        // Unlike drawOnMap, this always reloads every item before clustering, without comparing
        // against the snapshot.
        if (shouldCluster && map != null) {
            if (mClusterManager == null) {
                setUpClusterManager(map);
                addItemsToCluster();
            } else {
                addItemsToCluster();
            }

            mClusterManager.cluster();
        }
    }

    @Override
    public void drawOnMap(GoogleMap map) {
        this.map = map;
        // After clearItems, the markers of the old items are removed before redrawing.
        if (forceRedraw) {
            removeFromMap();
            forceRedraw = false;
        }
        if (shouldCluster) {
            // The manager is created lazily on the first draw; later draws reload items only when
            // newItemsExists reports a difference from the snapshot.
            if (mClusterManager == null) {
                setUpClusterManager(map);
                addItemsToCluster();
            } else if (newItemsExists(items, oldItems)) {
                addItemsToCluster();
            }
            mClusterManager.cluster();
        } else {
            for (final T entity : items) {
                // A marker already drawn for this id only gets its icon refreshed. Markers for
                // items no longer listed stay on the map until a forced redraw removes them.
                if (markers.containsKey(entity.getId().toString())) {
                    markers.get(entity.getId().toString()).setIcon(selector.getIcon(new ArrayList<T>(){
                        {
                            add(entity);
                        }
                    }));
                } else {
                    Marker m;
                    // Webcam, ferry and bridge markers have the selector's z-index replaced with
                    // 0.
                    if (entity instanceof WebCam || entity instanceof Ferry || entity instanceof Bridge) {
                        m = map.addMarker(getMarkerOptionsFor(entity).zIndex(0));
                    } else {
                        m = map.addMarker(getMarkerOptionsFor(entity));
                    }
                    markerIdToItemMap.put(m.getId(), entity);
                    markers.put(entity.getId().toString(), m);
                }
            }
        }
    }

    @Override
    public void removeFromMap() {
        super.removeFromMap();
        // Markers are removed from the map and the map is cleared while holding its lock, so other
        // code synchronizing on markers never sees it half emptied.
        synchronized (markers) {
            for (Marker marker : markers.values()) {
                marker.remove();
            }
            markers.clear();
        }
    }

    @Override
    public void clearItems() {
        super.clearItems();
        // The next drawOnMap removes what is drawn before drawing the new items.
        forceRedraw = true;
    }

    private final class DefaultIconSelector extends IconSelector<GeoPointAbstractEntity> {

        @Override
        public BitmapDescriptor getIcon(List<GeoPointAbstractEntity> entities) {
            return BitmapDescriptorFactory.fromResource(R.drawable.roadsign_information);
        }
    }
}
