/*
 * Supplies the map shapes for roadwork items: a marker at the item's latitude and longitude, and a
 * polygon and a polyline through its positions. Marker icons come from RoadworkIconSelector. For
 * one item it returns that item's own sign resource, and for a group it draws the count over a
 * sign bitmap. Every shape is coloured by RoadworkPathColorSelector, and the marker's stacking
 * order comes from ZIndexSelector, keyed by the item's icon resource id. The selectors are built
 * after the superclass constructor, and the icon selector reads the inherited context as it is
 * built.
 */
package dk.dalretec.customers.vd.core.content.map.overlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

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
import dk.dalretec.customers.vd.core.model.RoadWork;

import java.util.ArrayList;
import java.util.List;

public class RoadworkOverlay extends MixedOverlay<RoadWork> {
    private static final String LOG_TAG = "RoadworkOverlay";
    /**
     * Passed to the superclass constructor together with shouldCluster; roadwork and traffic use
     * six, while the icy and temperature overlays use two.
     */
    private static final int MIN_CLUSTER_SIZE = 6;
    /**
     * One value for both the polygon stroke and the polyline width, so outlines and lines of
     * roadwork match.
     */
    private final float strokeWidth = 9;
    private final PolylineColorSelector<RoadWork> colorSelector;
    private final ZIndexSelector zIndexSelector;

    public RoadworkOverlay(Context ctx, boolean shouldCluster) {
        super(ctx, shouldCluster, MIN_CLUSTER_SIZE);
        iconSelector = new RoadworkIconSelector();
        colorSelector = new RoadworkPathColorSelector();
        zIndexSelector = new ZIndexSelector();
    }

    @Override
    public MarkerOptions getMarkerOptions(final RoadWork roadwork) {
        // The item is wrapped in a one-element list, so getIcon takes its single-item branch and
        // returns the item's own sign resource. The anchor centres the icon on the position.
        return new MarkerOptions()
                .icon(iconSelector.getIcon(new ArrayList<RoadWork>() {{
                    add(roadwork);
                }}))
                .position(new LatLng(roadwork.getLatitude(), roadwork.getLongitude()))
                .anchor(0.5f, 0.5f)
                .zIndex(zIndexSelector.getZIndex(roadwork.getIconnameResourceId()));
    }

    @Override
    public PolygonOptions getPolygonOptions(RoadWork roadwork) {
        return new PolygonOptions()
                .addAll(LatLngUtils.toLatLngList(roadwork.getPositions()))
                // XOR on the alpha byte makes the fill translucent
                .fillColor(colorSelector.getColor(roadwork) ^ TRANSPARENCY_MASK)
                .strokeWidth(strokeWidth);
    }

    @Override
    public PolylineOptions getPolylineOptions(RoadWork roadwork) {
        return new PolylineOptions()
                .addAll(LatLngUtils.toLatLngList(roadwork.getPositions()))
                .color(colorSelector.getColor(roadwork))
                .width(strokeWidth);
    }

    /**
     * Returns grey for every roadwork, whatever its fields, so the polygon fill and the polyline
     * share one colour.
     */
    private final class RoadworkPathColorSelector extends PolylineColorSelector<RoadWork> {
        @Override
        public int getColor(RoadWork t) {
            return Color.GRAY;
        }
    }

    private final class RoadworkIconSelector extends IconSelector<RoadWork> {
        private final static int ICON_WIDTH_MDPI = 42;
        private final static int ICON_HEIGHT_MDPI = 60;
        private final float scaleFactor;
        /**
         * Starts as the generic roadwork sign and is replaced during getIcon on a group, so it
         * holds the sign picked by the latest group and is what createIcon draws.
         */
        private Bitmap BASE_ICON;

        private RoadworkIconSelector() {
            scaleFactor = context.getResources().getDisplayMetrics().density;
            BASE_ICON = BitmapFactory.decodeResource(context.getResources(), R.drawable.roadsign_vejarbejde_push_color);
        }

        private int getDPSize(int mdpiSize) {
            // One float step is added before the cast truncates: at density 1.5, 42 becomes 63 and
            // 60 becomes 90; at density 2.625, 42 gives 110.25, which truncates to 110.
            return (int) Math.nextUp(mdpiSize * scaleFactor);
        }

        @Override
        public BitmapDescriptor getIcon(final List<RoadWork> points) {
            // An empty list also takes this branch: the loop does not run, BASE_ICON keeps its
            // last value and the drawable is built with the count 0.
            if (points.isEmpty() || points.size() > 1) {
                // the cluster icon uses the sign with the highest z-index
                float topZIndex = -Integer.MAX_VALUE;
                for (RoadWork roadwork : points) {
                    // The comparison is strict, so among members with equal z-index the first one
                    // in the list supplies the sign; a new bitmap is decoded each time a higher
                    // z-index appears.
                    if (zIndexSelector.getZIndex(roadwork.getIconnameResourceId()) > topZIndex) {
                        topZIndex = zIndexSelector.getZIndex(roadwork.getIconnameResourceId());
                        BASE_ICON = BitmapFactory.decodeResource(context.getResources(), roadwork.getIconnameResourceId());
                    }
                }
                return createIcon(points.size());
            }
            // A null single entry falls back to the generic roadwork sign.
            if (points.get(0) != null)
                return BitmapDescriptorFactory.fromResource(points.get(0).getIconnameResourceId());
            return BitmapDescriptorFactory.fromResource(R.drawable.roadsign_vejarbejde_push_color);
        }

        private BitmapDescriptor createIcon(int number) {
            return fromDrawable(
                    new RoadSignDrawable(BASE_ICON, number, context),
                    getDPSize(ICON_WIDTH_MDPI),
                    getDPSize(ICON_HEIGHT_MDPI));
        }
    }
}
