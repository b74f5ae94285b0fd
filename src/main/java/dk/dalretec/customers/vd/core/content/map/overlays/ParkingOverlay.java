/*
 * Shows parking places as markers, drawing each icon from a parking bitmap and a free-space count.
 * A single parking place is drawn with its own data, while a group is drawn with the sum of the
 * free spaces of all its members.
 */
package dk.dalretec.customers.vd.core.content.map.overlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.BitmapDescriptor;

import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.content.map.IconSelector;
import dk.dalretec.customers.vd.core.content.map.drawable.ParkingDrawable;
import dk.dalretec.customers.vd.core.model.Parking;

import java.util.List;

public class ParkingOverlay extends MarkerOverlay<Parking>  {

	private static final int MIN_CLUSTER_SIZE = 2;

	public ParkingOverlay(Context context, boolean shouldCluster) {
		super(context, shouldCluster, MIN_CLUSTER_SIZE);
		// Replaces the superclass's selector, so icons for this overlay come from the
		// parking-specific selector.
		selector = new ParkingIconSelector();
	}

	private final class ParkingIconSelector extends IconSelector<Parking> {

		/**
		 * Read once per selector instance from the display metrics and used to turn the dp sizes
		 * into pixels.
		 */
		private final float scaleFactor = context.getResources()
				.getDisplayMetrics().density;
		private final Bitmap BASE_ICON = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.parking);
		private static final int ICON_WIDTH_MDPI = 36;
		private static final int ICON_HEIGHT_MDPI = 60;

		/**
		 * Multiplies by the density and truncates: density 2 gives 36 → 72 and 60 → 120 px;
		 * density 1.5 gives 54 and 90 px.
		 */
		private int getDPSize(int mdpi) {
			return (int) Math.nextUp(mdpi * scaleFactor);
		}

		@Override
		public BitmapDescriptor getIcon(List<Parking> items) {
			BitmapDescriptor baseBitmap;
			int freeParkginSpaces = 0;
			// Requires at least one item, since the single-item branch reads index 0.
			if (items.size() <= 1) {
				freeParkginSpaces = (int) items.get(0).getFreeCount();
				baseBitmap = fromDrawable(new ParkingDrawable(items.get(0),
						BASE_ICON, freeParkginSpaces, context),
						getDPSize(ICON_WIDTH_MDPI), getDPSize(ICON_HEIGHT_MDPI));
			} else {
				// For a group of places with 3, 0 and 5 free spaces, the icon shows 8.
				for (Parking parking : items) {
					freeParkginSpaces += parking.getFreeCount();
				}
				baseBitmap = createIcon(freeParkginSpaces);
			}

			return baseBitmap;
		}

		private BitmapDescriptor createIcon(int freeParkginSpaces) {
			// The drawable gets a null parking here, so it has only the summed count to show.
			return fromDrawable(new ParkingDrawable(null, BASE_ICON,
					freeParkginSpaces, context), getDPSize(ICON_WIDTH_MDPI),
					getDPSize(ICON_HEIGHT_MDPI));
		}

	}
}
