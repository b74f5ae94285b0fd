/*
 * Shows temperature readings as markers whose icons are TemperatureDrawable images of an air and a
 * road temperature, made through CachingIconSelector. getKeyString and createIcon reduce a list
 * the same way. One reading is used as it is, and a group is reduced to its lowest air and lowest
 * road values. As a result, the key string describes exactly the values the icon shows.
 */
package dk.dalretec.customers.vd.core.content.map.overlays;

import android.content.Context;

import com.google.android.gms.maps.model.BitmapDescriptor;

import dk.dalretec.customers.vd.core.content.map.CachingIconSelector;
import dk.dalretec.customers.vd.core.content.map.drawable.TemperatureDrawable;
import dk.dalretec.customers.vd.core.model.Temperature;

import java.util.List;

public final class TemperatureOverlay extends MarkerOverlay<Temperature> {
    /**
     * Passed to the superclass with shouldCluster; readings can group from two up.
     */
    private static final int MIN_CLUSTER_SIZE = 2;
    private static final String LOG_TAG = "TemperatureOverlay";

    public TemperatureOverlay(Context context, boolean shouldCluster) {
        super(context, shouldCluster, MIN_CLUSTER_SIZE);
        selector = new TemperatureIconSelector();
    }

    private final class TemperatureIconSelector extends CachingIconSelector<Temperature> {
        /**
         * Scaled by density in getDPSize; at density 2 this gives an 80 by 120 pixel icon.
         */
        private final static int ICON_WIDTH_MDPI = 40;
        private final static int ICON_HEIGHT_MDPI = 60;
        private final float scaleFactor;

        private TemperatureIconSelector() {
            scaleFactor = context.getResources().getDisplayMetrics().density;
        }

        private int getDPSize(int mdpiSize) {
            return (int) Math.nextUp(mdpiSize * scaleFactor);
        }

        @Override
        protected String getKeyString(List<Temperature> points) {
            // An empty list yields the empty string; createIcon returns null for the same input.
            String t = "";
            if (!points.isEmpty()) {
                if (points.size() <= 1) {
                    // A reading with air 3.5 and road -1.0 gives the key "A/3.5;R/-1.0".
                    t = "A/" + points.get(0).getAirTemp() + ";R/" + points.get(0).getRoadTemp();
                } else {
                    // The two minima are tracked apart, so they can come from different readings:
                    // readings (2.0, 1.0) and (4.0, -3.0) give "A/2.0;R/-3.0".
                    double lowestAir = Double.MAX_VALUE;
                    double lowestRoad = Double.MAX_VALUE;
                    for (Temperature point : points) {
                        if (point.getAirTemp() < lowestAir)
                            lowestAir = point.getAirTemp();
                        if (point.getRoadTemp() < lowestRoad)
                            lowestRoad = point.getRoadTemp();
                    }
                    t = "A/" + lowestAir + ";R/" + lowestRoad;
                }
            }
            return t;
        }

        @Override
        protected BitmapDescriptor createIcon(List<Temperature> points) {
            // Stays null when the list is empty.
            BitmapDescriptor i = null;
            if (!points.isEmpty()) {
                if (points.size() <= 1) {
                    i = fromDrawable(new TemperatureDrawable(points.get(0).getAirTemp(), points.get(0).getRoadTemp(), context), getDPSize(ICON_WIDTH_MDPI), getDPSize(ICON_HEIGHT_MDPI));
                } else {
                    // This must pick the same values as getKeyString. If one changes without the
                    // other, a key would describe a different icon than the one drawn.
                    double lowestAir = Double.MAX_VALUE;
                    double lowestRoad = Double.MAX_VALUE;
                    for (Temperature point : points) {
                        if (point.getAirTemp() < lowestAir)
                            lowestAir = point.getAirTemp();
                        if (point.getRoadTemp() < lowestRoad)
                            lowestRoad = point.getRoadTemp();
                    }
                    i = fromDrawable(new TemperatureDrawable(lowestAir, lowestRoad, context), getDPSize(ICON_WIDTH_MDPI), getDPSize(ICON_HEIGHT_MDPI));
                }
            }
            return i;
        }
    }
}
