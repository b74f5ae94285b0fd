/*
 * Draws each item as a polyline built by the subclass's getPolylineOptions, and replaces every
 * earlier line on each draw. Markers, icons, clustering and camera-move handling are turned off in
 * this layer.
 */
package dk.dalretec.customers.vd.core.content.map.overlays;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import dk.dalretec.customers.vd.core.content.map.PolylineColorSelector;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PolylineOverlay<T> extends Overlay<T> {

	/**
	 * Defaults to black for every item until a subclass assigns its own selector.
	 */
	protected PolylineColorSelector<T> selector = new PolylineColorSelector<T>() {

		@Override
		public int getColor(T item) {
			return Color.BLACK;
		}
	};
	
	protected final Map<Long, Polyline> polylines = new HashMap<Long, Polyline>();

	public PolylineOverlay(Context context) {
		super(context);
	}
	
	public abstract PolylineOptions getPolylineOptions(T entity);

	@Override
	public void drawOnMap(GoogleMap googleMap) {
		// Every call replaces the lines drawn before with one new polyline per item.
		removeFromMap();
		for (T item : items) {
			// Keys are the count of lines already added, so after removeFromMap empties the map
			// they run 0, 1, 2 and so on in item order.
			polylines.put((long) polylines.size(), googleMap.addPolyline(getPolylineOptions(item)));
		}
	}

	@Override
	public void mapMoved(CameraPosition cameraPosition, GoogleMap googleMap) {
		return;
	}
	
	@Override
	public BitmapDescriptor getIcon(List<T> object) {
		return null;
	}

	@Override
	public void redrawCluster() {

	}

	@Override
	public boolean markerClicked(Marker marker) {
		return false;
	}
	
	@Override
	public void removeFromMap() {
		super.removeFromMap();
		// Locks on the polyline map while the drawn lines are removed and the map is emptied.
		synchronized (polylines) {
			for (Polyline polyline : polylines.values()) {
				polyline.remove();
			}
			polylines.clear();
		}
	}
}
