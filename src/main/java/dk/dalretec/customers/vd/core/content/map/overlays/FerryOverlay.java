/*
 * Shows ferry markers, clustering from two items, but keeps only ferries that do not report
 * all-OK, so a ferry with no problem never reaches the map. Every marker or cluster uses the same
 * ferry image whatever the group size.
 */
package dk.dalretec.customers.vd.core.content.map.overlays;

import android.content.Context;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.content.map.IconSelector;
import dk.dalretec.customers.vd.core.model.Ferry;

import java.util.Collection;
import java.util.List;

public class FerryOverlay extends MarkerOverlay<Ferry> {

    private static final String LOG_TAG = "FerryOverlay";
    private static final int MIN_CLUSTER_SIZE = 2;

    public FerryOverlay(Context context, boolean shouldCluster) {
        super(context, shouldCluster, MIN_CLUSTER_SIZE);
        this.selector = new FerryIconSelector();
    }

    @Override
    public void addItem(Ferry ferry) {
        // Ferries reporting all-OK are dropped, and all others are appended with no check for
        // duplicates.
        if (ferry.isAllOk()) {
            // no op
        } else {
            items.add(ferry);
        }
    }

    @Override
    public void addItems(Collection<Ferry> ferries) {
        // Applies the same filter as addItem to each ferry in turn; the list is not cleared first,
        // so earlier entries remain.
        for (Ferry ferry : ferries) {
            if (ferry.isAllOk()) {
                // no op
            } else {
                items.add(ferry);
            }
        }
    }

    private final class FerryIconSelector extends IconSelector<Ferry> {

        @Override
        public BitmapDescriptor getIcon(List<Ferry> entities) {
            return BitmapDescriptorFactory.fromResource(R.drawable.ferry);
        }
    }

}
