/*
 * Supplies markers, polygons and polylines for traffic messages. A marker is built only for an
 * item whose icon resource id is not -1; any other item is logged and yields null. The path colour
 * depends on time: grey while the event's start lies in the future, red otherwise. Icons come from
 * TrafficIconSelector. For one item it returns that item's own sign resource, and for a group it
 * draws the count over the sign of the member with the highest z-index. getIcon exposes the
 * single-item icon outside the marker path.
 */
package dk.dalretec.customers.vd.core.content.map.overlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.content.map.IconSelector;
import dk.dalretec.customers.vd.core.content.map.LatLngUtils;
import dk.dalretec.customers.vd.core.content.map.PolylineColorSelector;
import dk.dalretec.customers.vd.core.content.map.ZIndexSelector;
import dk.dalretec.customers.vd.core.content.map.drawable.RoadSignDrawable;
import dk.dalretec.customers.vd.core.model.Traffic;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class TrafficOverlay extends MixedOverlay<Traffic> {
    /**
     * Passed to the superclass with shouldCluster; traffic markers group from six up, the same as
     * roadwork.
     */
    private static final int MIN_CLUSTER_SIZE = 6;
    private final PolylineColorSelector<Traffic> colorSelector;
    private final ZIndexSelector zIndexSelector;

    public TrafficOverlay(Context ctx, boolean shouldCluster) {
        super(ctx, shouldCluster, MIN_CLUSTER_SIZE);
        iconSelector = new TrafficIconSelector();
        colorSelector = new TrafficPathColorSelector();
        zIndexSelector = new ZIndexSelector();
    }

    @Override
    public MarkerOptions getMarkerOptions(final Traffic traffic) {
        // An icon resource id of -1 is handled as an unsupported event type. Callers of this
        // method must accept a null result, which gives that item no marker.
        if (traffic.getIconnameResourceId() != -1) {
            return new MarkerOptions()
                    .icon(iconSelector.getIcon(new ArrayList<Traffic>() {{
                        add(traffic);
                    }}))
                    .position(new LatLng(traffic.getLatitude(), traffic.getLongitude()))
                    .anchor(0.5f, 0.5f)
                    .zIndex(zIndexSelector.getZIndex(traffic.getIconnameResourceId()));
        } else {
            // The tag is fixed text and the message is the item's event type.
            Log.d("Unsupported EventType ", traffic.getEventType().toString());
            return null;
        }

    }

    /**
     * Builds the same one-element list as the marker path, so the result is the item's own sign
     * resource.
     */
    public BitmapDescriptor getIcon(final Traffic traffic) {
        return iconSelector.getIcon(new ArrayList<Traffic>() {{
            add(traffic);
        }});
    }

    @Override
    public PolygonOptions getPolygonOptions(final Traffic traffic) {
        // Traffic outlines and lines are 5 pixels wide, thinner than the roadwork width of 9.
        return new PolygonOptions()
                .addAll(LatLngUtils.toLatLngList(traffic.getPositions()))
                // XOR on the alpha byte makes the fill translucent
                .fillColor(colorSelector.getColor(traffic) ^ TRANSPARENCY_MASK)
                .strokeWidth(5);
    }

    @Override
    public PolylineOptions getPolylineOptions(Traffic traffic) {
        return new PolylineOptions()
                .addAll(LatLngUtils.toLatLngList(traffic.getPositions()))
                .color(colorSelector.getColor(traffic))
                .width(5);
    }

    private final class TrafficPathColorSelector extends PolylineColorSelector<Traffic> {
        /**
         * A null start time counts as current and gives red. The clock is read when the options
         * are built, so a drawn shape keeps its colour until it is rebuilt.
         */
        @Override
        public int getColor(final Traffic traffic) {
            // events that have not started yet are grey, current ones red
            return traffic.getDurationTimeFrom() != null && traffic.getDurationTimeFrom().after(new Date()) ? Color.GRAY : Color.RED;
        }
    }

    final class TrafficIconSelector extends IconSelector<Traffic> {
        private final static int ICON_WIDTH_MDPI = 42;
        private final static int ICON_HEIGHT_MDPI = 60;
        private final float scaleFactor;
        /**
         * Starts as the generic traffic sign and is replaced while getIcon scans a group, so
         * createIcon always draws the sign picked by the latest group.
         */
        private Bitmap BASE_ICON;

        TrafficIconSelector() {
            scaleFactor = context.getResources().getDisplayMetrics().density;
            BASE_ICON = BitmapFactory.decodeResource(context.getResources(), R.drawable.roadsign_trafikmelding_push_color);
        }

        private int getDPSize(int mdpiSize) {
            return (int) Math.nextUp(mdpiSize * scaleFactor);
        }

        @Override
        public BitmapDescriptor getIcon(final List<Traffic> points) {
            // An empty list also lands here: nothing is scanned, the previous bitmap stays and the
            // count is 0.
            if (points.isEmpty() || points.size() > 1) {
                // the cluster icon uses the sign with the highest z-index
                float topZIndex = -Integer.MAX_VALUE;
                for (Traffic traffic : points) {
                    // With a strict comparison, the first member wins a tie. For example,
                    // z-indices 2, 5, 5 decode the sign of the second member only.
                    if (zIndexSelector.getZIndex(traffic.getIconnameResourceId()) > topZIndex) {
                        topZIndex = zIndexSelector.getZIndex(traffic.getIconnameResourceId());
                        BASE_ICON = BitmapFactory.decodeResource(context.getResources(), traffic.getIconnameResourceId());
                    }
                }
                return createIcon(points.size());
            } else {
                // Exactly one item: its own sign resource, used unscaled.
                return BitmapDescriptorFactory.fromResource(points.get(0).getIconnameResourceId());
            }
        }

        private BitmapDescriptor createIcon(int number) {
            return fromDrawable(
                    new RoadSignDrawable(BASE_ICON, number, context),
                    getDPSize(ICON_WIDTH_MDPI),
                    getDPSize(ICON_HEIGHT_MDPI));
        }
    }
}
