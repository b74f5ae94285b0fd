/*
 * Adds polygon bookkeeping to the base overlay, so removing the layer also takes its polygons off
 * the map.
 */
package dk.dalretec.customers.vd.core.content.map.overlays;

import android.content.Context;

import com.google.android.gms.maps.model.Polygon;

import java.util.HashMap;
import java.util.Map;

public abstract class PolygonOverlay<T> extends Overlay<T> {

	protected final Map<Long, Polygon> polygons = new HashMap<Long, Polygon>();

	public PolygonOverlay(Context context) {
		super(context);
	}
	
	@Override
	public void removeFromMap() {
		super.removeFromMap();
		// Locks on the polygon map while removing and clearing it.
		synchronized (polygons) {
			for (Polygon polygon : polygons.values()) {
				polygon.remove();
			}
			polygons.clear();
		}
	}
}
