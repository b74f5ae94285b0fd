/*
 * Shows bicycle-area markers on the map through the MarkerOverlay machinery, clustering when
 * requested with at least six items per cluster. Instead of using the data passed in, addItems
 * replaces the item list with eight fixed areas. The inner icon selector gives a single area the
 * plain bicycle sign. For a group, it draws a WebcamDrawable over the decoded sign bitmap together
 * with the group size, sized in density-scaled pixels.
 */
package dk.dalretec.customers.vd.core.content.map.overlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.content.map.IconSelector;
import dk.dalretec.customers.vd.core.content.map.drawable.WebcamDrawable;
import dk.dalretec.customers.vd.core.model.BicycleArea;

import java.util.Collection;
import java.util.List;

public class BicycleOverlay extends MarkerOverlay<BicycleArea> {

    private static final String LOG_TAG = "BicycleOverlay";
    private static final int MIN_CLUSTER_SIZE = 6;

    public BicycleOverlay(Context ctx, boolean shouldCluster) {
        super(ctx, shouldCluster, MIN_CLUSTER_SIZE);
        this.selector = new BicycleIconSelector();
    }

    // The given items are ignored; a fixed set of areas is shown instead.
    @Override
    public void addItems(Collection<BicycleArea> items) {
        // Clearing first means repeated calls leave exactly these eight entries rather than piling
        // up copies.
        this.items.clear();
        this.items.add(new BicycleArea(1, 55.676142, 12.568237));
        this.items.add(new BicycleArea(2, 56.16293, 10.204006));
        this.items.add(new BicycleArea(3, 57.048868, 9.921742));
        this.items.add(new BicycleArea(4, 55.403812, 10.402190));
        this.items.add(new BicycleArea(5, 55.476410, 8.459221));
        this.items.add(new BicycleArea(6, 56.361539, 8.621585));
        this.items.add(new BicycleArea(7, 56.460577, 10.036551));
        this.items.add(new BicycleArea(8, 55.403684, 11.355304));
    }

    private final class BicycleIconSelector extends IconSelector<BicycleArea> {

        private static final String LOG_TAG = "BICYCLE_ICON_SELECTOR";

        private static final int ICON_WIDTH_MDPI = 42;
        private static final int ICON_HEIGHT_MDPI = 60;
        private final float scaleFactor;
        private final Bitmap BASE_ICON;

        public BicycleIconSelector() {
            // Screen density turns the 42 by 60 mdpi size into pixels, so at density 2.0 the drawn
            // icon is 84 by 120.
            this.scaleFactor = context.getResources().getDisplayMetrics().density;
            BASE_ICON = BitmapFactory.decodeResource(context.getResources(), R.drawable.roadsign_bicycle);
        }

        private int getDPSize(int mdpi) {
            // The product is nudged up one float step before truncation, so a result one step
            // below a whole number still truncates to that number; 42 * 1.5 = 63.0 gives 63, and
            // 60 * 2.625 = 157.5 gives 157.
            return (int) Math.nextUp(mdpi * scaleFactor);
        }

        @Override
        public BitmapDescriptor getIcon(List<BicycleArea> entities) {
            // A list of zero or one areas gets the stock resource, while two or more get a drawn
            // icon carrying the count.
            return entities.size() <= 1 ? BitmapDescriptorFactory.fromResource(R.drawable.roadsign_bicycle) : createIcon(entities.size());
        }

        private BitmapDescriptor createIcon(int numOfIcon) {
            return fromDrawable(new WebcamDrawable(BASE_ICON, numOfIcon, context), getDPSize(ICON_WIDTH_MDPI), getDPSize(ICON_HEIGHT_MDPI));
        }
    }

}
