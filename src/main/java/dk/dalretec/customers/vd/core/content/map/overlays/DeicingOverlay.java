/*
 * Shows winter-area markers that cluster from three items and tags the overlay type as "deicing".
 * The icon selector looks up the app's subscription for the followed entity of the first area in a
 * group. A lone area uses the registered sign when that subscription exists with a non-zero
 * category, and the plain information sign otherwise. A group gets a DeicingDrawable built from
 * the decoded information sign and the group size.
 */
package dk.dalretec.customers.vd.core.content.map.overlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.content.map.IconSelector;
import dk.dalretec.customers.vd.core.content.map.drawable.DeicingDrawable;
import dk.dalretec.customers.vd.core.model.Subscription;
import dk.dalretec.customers.vd.core.model.WinterArea;

import java.util.List;

public class DeicingOverlay extends MarkerOverlay<WinterArea> {
    private static final int MIN_CLUSTER_SIZE = 3;

    public DeicingOverlay(Context context, boolean shouldCluster) {
        super(context, shouldCluster, MIN_CLUSTER_SIZE);
        this.selector = new DeicingIconSelector();
        this.overlayType = "deicing";
    }

    private final class DeicingIconSelector extends IconSelector<WinterArea> {

        private static final String LOG_TAG = "DEICING_ICON_SELECTOR";

        private static final int ICON_WIDTH_MDPI = 42;
        private static final int ICON_HEIGHT_MDPI = 60;
        private final float scaleFactor;
        private final Bitmap BASE_ICON;

        public DeicingIconSelector() {
            this.scaleFactor = context.getResources().getDisplayMetrics().density;
            BASE_ICON = BitmapFactory.decodeResource(context.getResources(), R.drawable.roadsign_information);
        }

        private int getDPSize(int mdpi) {
            // Example: at density 3.0, the 42 and 60 mdpi sizes become 126 and 180 pixels.
            return (int) Math.nextUp(mdpi * scaleFactor);
        }

        @Override
        public BitmapDescriptor getIcon(List<WinterArea> entities) {
            // The lookup runs before the size check and reads element 0, so the list must hold at
            // least one area even when a group icon will be drawn.
            Subscription subscription = App.getInstance().getSubscription(entities.get(0).getFollowEntityId(), entities.get(0).getFollowEntityType());
            return entities.size() <= 1 ?
                    subscription != null && subscription.getCategory() != 0 ?
                            BitmapDescriptorFactory.fromResource(R.drawable.roadsign_information_registered) :
                            BitmapDescriptorFactory.fromResource(R.drawable.roadsign_information) :
                    createIcon(entities.size());
        }

        private BitmapDescriptor createIcon(int numOfIcon) {
            return fromDrawable(new DeicingDrawable(BASE_ICON, numOfIcon, context), getDPSize(ICON_WIDTH_MDPI), getDPSize(ICON_HEIGHT_MDPI));
        }
    }
}
