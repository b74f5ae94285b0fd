/*
 * Builds the webcam marker layer: a MarkerOverlay of WebCam entities that is given
 * MIN_CLUSTER_SIZE and picks icons through an inner selector. The selector reads the display
 * density and decodes the cluster base bitmap when the overlay is constructed, using the inherited
 * context, so that context must be available once the superclass constructor returns. A list of
 * several cameras gets one drawn icon; a single camera gets an inactive icon unless its state is
 * "ok", and then one of eight direction icons. Both add methods can be limited to favorited
 * cameras.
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
import dk.dalretec.customers.vd.core.model.WebCam;

import java.util.Collection;
import java.util.List;

public class WebcamOverlay extends MarkerOverlay<WebCam> {
    /**
     * Handed to MarkerOverlay as this layer's cluster size threshold.
     */
    private static final int MIN_CLUSTER_SIZE = 6;

    /**
     * Fixed at construction; when true, both add methods drop cameras that are not favorited.
     */
    private boolean onlyFavorites;

    private final class WebcamIconSelector extends IconSelector<WebCam> {
        private static final String LOG_TAG = "WEBCAM_ICON_SELECTOR";
        private static final int ICON_WIDTH_MDPI = 42;
        private static final int ICON_HEIGHT_MDPI = 60;
        private final float scaleFactor;
        private final Bitmap BASE_ICON;

        public WebcamIconSelector() {
            // Load some data for the density scale
            scaleFactor = context.getResources().getDisplayMetrics().density;
            BASE_ICON = BitmapFactory.decodeResource(context.getResources(), R.drawable.roadsign_webcam_cluster);
        }

        private int getDPSize(int mdpi) {
            // Converts an mdpi size to pixels by multiplying by the density, moving one float step
            // up and truncating, so 42 at density 1.5 gives 63 and 60 at density 2.625 gives 157.
            return (int) Math.nextUp(mdpi * scaleFactor);
        }

        @Override
        public BitmapDescriptor getIcon(List<WebCam> entities) {
            BitmapDescriptor descriptor;

            // Any list of two or more cameras gets one drawn icon built from the list size only,
            // regardless of the cameras' states or directions.
            if (entities.size() > 1) {
                descriptor = createIcon(entities.size());
            } else {
                // Only a single camera whose state equals "ok", ignoring case, gets a direction
                // icon; every other state gets the inactive icon.
                if (entities.get(0).getState().equalsIgnoreCase("ok")) {
                    // The direction is in degrees measured clockwise from north;
                    // each icon covers a 45 degree sector
                    long direction = entities.get(0).getDirection();
                    // This first test also catches every value of 22 or less, negatives included,
                    // so -10 maps to the north icon; 30 falls into the range above 22 up to 67 and
                    // picks roadsign_webcam_ne, and 350 picks the north icon again.
                    if (direction > 337 || direction <= 22) {
                        descriptor = BitmapDescriptorFactory.fromResource(R.drawable.roadsign_webcam_n);
                    } else if (direction > 22 && direction <= 67) {
                        descriptor = BitmapDescriptorFactory.fromResource(R.drawable.roadsign_webcam_ne);
                    } else if (direction > 67 && direction <= 112) {
                        descriptor = BitmapDescriptorFactory.fromResource(R.drawable.roadsign_webcam_e);
                    } else if (direction > 112 && direction <= 157) {
                        descriptor = BitmapDescriptorFactory.fromResource(R.drawable.roadsign_webcam_se);
                    } else if (direction > 157 && direction <= 202) {
                        descriptor = BitmapDescriptorFactory.fromResource(R.drawable.roadsign_webcam_s);
                    } else if (direction > 202 && direction <= 247) {
                        descriptor = BitmapDescriptorFactory.fromResource(R.drawable.roadsign_webcam_sv);
                    } else if (direction > 247 && direction <= 292) {
                        descriptor = BitmapDescriptorFactory.fromResource(R.drawable.roadsign_webcam_v);
                    } else if (direction > 292 && direction <= 337) {
                        descriptor = BitmapDescriptorFactory.fromResource(R.drawable.roadsign_webcam_nv);
                    } else {
                        descriptor = BitmapDescriptorFactory.fromResource(R.drawable.roadsign_webcam);
                    }
                } else {
                    descriptor = BitmapDescriptorFactory.fromResource(R.drawable.roadsign_webcam_inactive);
                }
            }

            return descriptor;
        }

        private BitmapDescriptor createIcon(int numOfIcon) {
            // The base bitmap is decoded once per selector and shared by every cluster icon; width
            // and height are the mdpi sizes scaled by getDPSize.
            return fromDrawable(new WebcamDrawable(BASE_ICON, numOfIcon, context), getDPSize(ICON_WIDTH_MDPI), getDPSize(ICON_HEIGHT_MDPI));
        }
    }


    public WebcamOverlay(Context ctx, boolean onlyFavorites, boolean shouldCluster) {
        super(ctx, shouldCluster, MIN_CLUSTER_SIZE);
        this.selector = new WebcamIconSelector();
        this.onlyFavorites = onlyFavorites;
    }

    @Override
    public void addItems(Collection<WebCam> items) {
        for (WebCam camera : items) {
            // Equivalent to keeping a camera when favorites are not required or the camera is
            // favorited: with onlyFavorites true a non-favorited camera is dropped, with it false
            // every camera is added.
            if (!this.onlyFavorites || (camera.isFavorited() && this.onlyFavorites)) {
                this.items.add(camera);
            }
        }
    }

    @Override
    public void addItem(WebCam item) {
        // Same favorites rule as addItems, for one camera.
        if (!this.onlyFavorites || (item.isFavorited() && this.onlyFavorites)) {
            this.items.add(item);
        }
    }
}
