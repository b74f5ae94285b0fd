/*
 * Shows winter areas as markers, but only those whose showWarning flag is set. Both addItems and
 * addItem filter on that flag, and addItems first empties the stored list. Icons come from
 * SlipperyIconSelector. A single area uses the slippery-road sign resource, and a group of two or
 * more gets a SlipperyRoadDrawable that shows the count, sized from mdpi dimensions by screen
 * density.
 */
package dk.dalretec.customers.vd.core.content.map.overlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.content.map.IconSelector;
import dk.dalretec.customers.vd.core.content.map.drawable.SlipperyRoadDrawable;
import dk.dalretec.customers.vd.core.model.WinterArea;

import java.util.Collection;
import java.util.List;

public class SlipperyRoadsOverlay extends MarkerOverlay<WinterArea> {
    private static final String LOG_TAG = "SlipperyRoadsOverlay";
    /**
     * Passed to the superclass with shouldCluster; icy markers can group from two areas up.
     */
    private static final int MIN_CLUSTER_SIZE = 2;

    public SlipperyRoadsOverlay(Context context, boolean shouldCluster) {
        super(context, shouldCluster, MIN_CLUSTER_SIZE);
        selector = new SlipperyIconSelector();
        overlayType = "icy";
    }

    @Override
    public void addItems(Collection<WinterArea> items) {
        // Clearing first makes this call a replacement: an area that was stored before and now
        // lacks showWarning disappears. addItem only appends.
        this.items.clear();
        //the winterlayer is controlled based on the showWarning field
        for (WinterArea item : items) {
            if (item.isShowWarning()) {
                this.items.add(item);
            }
        }
    }

    @Override
    public void addItem(WinterArea item) {
        //the winterlayer is controlled based on the showWarning field
        if (item.isShowWarning()) {
            this.items.add(item);
        }
    }

    private final class SlipperyIconSelector extends IconSelector<WinterArea> {
        private final static int ICON_WIDTH_MDPI = 42;
        private final static int ICON_HEIGHT_MDPI = 60;
        private final float scaleFactor;
        private static final String LOG_TAG = "SLIPPERY_ICON_SELECTOR";
        /**
         * Decoded once in the constructor and never replaced, so every group icon draws the same
         * sign.
         */
        private final Bitmap BASE_ICON;

        private SlipperyIconSelector() {
            scaleFactor = context.getResources().getDisplayMetrics().density;
            BASE_ICON = BitmapFactory.decodeResource(context.getResources(), R.drawable.roadsign_glat_vej);
        }

        private int getDPSize(int mdpiSize) {
            return (int) Math.nextUp(mdpiSize * scaleFactor);
        }

        @Override
        public BitmapDescriptor getIcon(final List<WinterArea> points) {
            // An empty list and a single area both get the plain sign; only two or more areas
            // build the counted drawable.
            if (!points.isEmpty()) {
                if (points.size() == 1) {
                    return BitmapDescriptorFactory.fromResource(R.drawable.roadsign_glat_vej);
                } else if (points.size() > 1) {
                    return createIcon(points.size());
                }
            }
            return BitmapDescriptorFactory.fromResource(R.drawable.roadsign_glat_vej);
        }

        private BitmapDescriptor createIcon(int numOfIcon) {
            // The size is scaled by density: at density 2, 42 by 60 becomes 84 by 120 pixels.
            return fromDrawable(new SlipperyRoadDrawable(BASE_ICON, numOfIcon, context), getDPSize(ICON_WIDTH_MDPI), getDPSize(ICON_HEIGHT_MDPI));
        }
    }
}
