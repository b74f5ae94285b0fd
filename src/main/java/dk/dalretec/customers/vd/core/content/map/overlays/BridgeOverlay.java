/*
 * Draws bridge markers whose icons are each rendered from a BridgeDrawable of that bridge, and
 * handles two items picked out by fixed sync IDs separately. drawOnMap clears earlier markers,
 * adds one marker per ordinary bridge, records it in both lookup maps, and sets the two special
 * items aside. After the loop, both special items are drawn together or dropped together,
 * depending on zoom and their own draw flags. If only one of them is present, neither gets a
 * marker.
 */
package dk.dalretec.customers.vd.core.content.map.overlays;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import dk.dalretec.customers.vd.core.content.map.IconSelector;
import dk.dalretec.customers.vd.core.content.map.drawable.BridgeDrawable;
import dk.dalretec.customers.vd.core.model.Bridge;

import java.util.ArrayList;
import java.util.List;

public class BridgeOverlay extends MarkerOverlay<Bridge> {
    private static final String LOG_TAG = "BridgeOverlay";
    private static final int MIN_CLUSTER_SIZE = 20;


    public BridgeOverlay(Context context, boolean shouldCluster) {
        super(context, shouldCluster, MIN_CLUSTER_SIZE);
        this.selector = new BridgeIconSelector();
    }

    @Override
    public void drawOnMap(GoogleMap map) {
        // Starting from an empty map on each call means every bridge is redrawn rather than
        // existing markers being updated.
        removeFromMap();
        Bridge tunnelNorth = null;
        Bridge tunnelSouth = null;
        for (final Bridge entity : items) {
            if (entity.getSyncId().equalsIgnoreCase("AA_0001")) {
                tunnelNorth = entity;
                continue;
            } else if (entity.getSyncId().equalsIgnoreCase("AA_0002")) {
                tunnelSouth = entity;
                continue;
            }
            Marker m = map.addMarker(new MarkerOptions()
                    .icon(selector.getIcon(new ArrayList<Bridge>() {
                        {
                            add(entity);
                        }
                    }))
                    .anchor(0.5f, 0.5f)
                    .position(getPosition(entity))
                    .zIndex(zIndexSelector.getZIndex(BRIDGE_MARKER))
            );
            markerIdToItemMap.put(m.getId(), entity);
            markers.put(entity.getId().toString(), m);

        }
        // Example: at zoom 9.5 with neither item reporting shouldDraw, both are dropped; at zoom
        // 11, or when either reports shouldDraw, both get markers.
        if (tunnelNorth != null && tunnelSouth != null) {
            Log.i(LOG_TAG, "Zoom: " + map.getCameraPosition().zoom);
            // Because the zoom test is negated, zoom exactly 10 still counts as zoomed out.
            if (!(map.getCameraPosition().zoom > 10) && !tunnelNorth.shouldDraw() && !tunnelSouth.shouldDraw()) {
                removeTunnel(tunnelNorth);
                removeTunnel(tunnelSouth);
            } else {
                makeTunnelMarker(map, tunnelNorth);
                makeTunnelMarker(map, tunnelSouth);
            }
        }
    }

    private void removeTunnel(Bridge tunnel) {
        // Only the two lookup maps are touched here. The marker key is found by matching item id,
        // and if several keys match, the last one seen is removed.
        if (markerIdToItemMap.containsValue(tunnel)) {
            String markerKey = "";
            for (String key : markerIdToItemMap.keySet()) {
                if (markerIdToItemMap.get(key).getId() == tunnel.getId()) {
                    markerKey = key;
                }
            }
            if (!markerKey.isEmpty()) {
                markerIdToItemMap.remove(markerKey);
            }
            markers.remove(tunnel.getId().toString());
        }
    }

    private void makeTunnelMarker(GoogleMap map, Bridge t) {
        final Bridge tunnel = t;
        // Sets the item's force-draw flag before adding its marker, then records the marker the
        // same way as for any other bridge.
        tunnel.setForceDraw(true);
        Marker m = map.addMarker(new MarkerOptions()
                .icon(selector.getIcon(new ArrayList<Bridge>() {
                    {
                        add(tunnel);
                    }
                }))
                .anchor(0.5f, 0.5f)
                .position(getPosition(tunnel))
                .zIndex(zIndexSelector.getZIndex(BRIDGE_MARKER))
        );
        markerIdToItemMap.put(m.getId(), tunnel);
        markers.put(tunnel.getId().toString(), m);
    }

    private final class BridgeIconSelector extends IconSelector<Bridge> {

        private static final int ICON_WIDTH_MDPI = 75;
        private static final int ICON_HEIGHT_MDPI = 36;
        private final float scaleFactor;

        public BridgeIconSelector() {
            this.scaleFactor = context.getResources().getDisplayMetrics().density;
        }

        private int getDPSize(int mdpi) {
            return (int) Math.nextUp(mdpi * scaleFactor);
        }

        @Override
        public BitmapDescriptor getIcon(List<Bridge> entities) {
            // Only the first entity is used, so the list must not be empty; every bridge icon is
            // 75 by 36 mdpi, which is 150 by 72 pixels at density 2.0.
            return fromDrawable(new BridgeDrawable(entities.get(0), context), getDPSize(ICON_WIDTH_MDPI), getDPSize(ICON_HEIGHT_MDPI));
        }
    }
}
