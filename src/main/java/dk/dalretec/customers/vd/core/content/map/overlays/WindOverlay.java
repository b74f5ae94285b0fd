/*
 * Builds the wind marker layer: a MarkerOverlay of Wind entities whose icons come from a caching
 * selector that draws a WindDrawable from a sign bitmap, an arrow bitmap, one direction and one
 * speed. For a single entity these are its own values; for several, they are the direction and
 * speed of the entity with the greatest wind speed. getKeyString encodes that same direction and
 * speed as text such as "D/180;S/7.5", and createIcon renders them at the density-scaled icon
 * size. Both bitmaps and the density are read once, when the overlay is constructed.
 */
package dk.dalretec.customers.vd.core.content.map.overlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.BitmapDescriptor;

import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.content.map.CachingIconSelector;
import dk.dalretec.customers.vd.core.content.map.drawable.WindDrawable;
import dk.dalretec.customers.vd.core.model.Wind;

import java.util.List;

public final class WindOverlay extends MarkerOverlay<Wind> {
    private static final int MIN_CLUSTER_SIZE = 2;

    private final class WindIconSelector extends CachingIconSelector<Wind> {
        private static final int ICON_WIDTH_MDPI = 42;
        private static final int ICON_HEIGHT_MDPI = 60;
        private final Bitmap WIND_SIGN;
        private final Bitmap WIND_ARROW;
        private final float scaleFactor;

        public WindIconSelector() {
            // Load some data for the density scale
            scaleFactor = context.getResources().getDisplayMetrics().density;
            WIND_SIGN = BitmapFactory.decodeResource(context.getResources(), R.drawable.roadsign_vind);
            WIND_ARROW = BitmapFactory.decodeResource(context.getResources(), R.drawable.wind03arrownorth);
        }

        private int getDPSize(int mdpi) {
            // Scales an mdpi size by the density, one float step up, then truncates: 42 at density
            // 2 gives 84.
            return (int) Math.nextUp(mdpi * scaleFactor);
        }

        @Override
        protected String getKeyString(List<Wind> entities) {
            // Starts at Double.MIN_VALUE, the smallest positive double, so in a group only an
            // entity with a positive speed can set the key's values.
            double windSpeed = Double.MIN_VALUE;
            long windDirection = 0;

            if (!entities.isEmpty()) {
                if (entities.size() == 1) {
                    Wind entity = entities.get(0);
                    // A single null entity yields the empty key; otherwise direction 90 and speed
                    // 4.0 give "D/90;S/4.0".
                    return entity != null ? ("D/" + entity.getDirection() + ";S/" + entity.getWindSpeed()) : "";
                } else if (entities.size() > 1) {
                    // We always choose the greatest windspeed if there are more than one
                    for (Wind entity : entities) {
                        // Strict comparison keeps the first entity among equal maxima: speeds 4.0
                        // at 90, 7.5 at 180 and 7.5 at 270 give "D/180;S/7.5".
                        if (entity.getWindSpeed() > windSpeed) {
                            windSpeed = entity.getWindSpeed();
                            windDirection = entity.getDirection();
                        }
                    }
                    return "D/" + windDirection + ";S/" + windSpeed;
                }
            }

            // An empty list also yields the empty key.
            return "";
        }

        @Override
        protected BitmapDescriptor createIcon(List<Wind> entities) {
            double windSpeed = 0;
            long windDirection = 0;
            if (!entities.isEmpty()) {
                if (entities.size() == 1) {
                    // A null single entity is drawn with speed 0 and direction 0; an empty list
                    // draws with the same defaults.
                    windSpeed = entities.get(0) != null ? entities.get(0).getWindSpeed() : 0;
                    windDirection = entities.get(0) != null ? entities.get(0).getDirection() : 0;
                } else if (entities.size() > 1) {
                    // We always choose the greatest windspeed if there are more than one
                    for (Wind entity : entities) {
                        // Same strict maximum as getKeyString, so ties keep the earlier entity.
                        if (entity.getWindSpeed() > windSpeed) {
                            windSpeed = entity.getWindSpeed();
                            windDirection = entity.getDirection();
                        }
                    }
                }
            }
            // The sign and arrow bitmaps are shared by every icon this selector draws.
            return fromDrawable(new WindDrawable(windDirection, windSpeed, WIND_SIGN, WIND_ARROW, context), getDPSize(ICON_WIDTH_MDPI), getDPSize(ICON_HEIGHT_MDPI));
        }
    }

    public WindOverlay(Context context, boolean shouldCluster) {
        super(context, shouldCluster, MIN_CLUSTER_SIZE);
        this.selector = new WindIconSelector();
    }
}
