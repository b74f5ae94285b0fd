/*
 * Holds the items of one map layer and the shared plumbing for drawing them with the Google Maps
 * SDK. Subclasses fill items through the add methods and draw them in drawOnMap, recording each
 * drawn marker in markers and its item in markerIdToItemMap so taps can be resolved back to items.
 * Camera moves and marker taps from the map must be forwarded to mapMoved and markerClicked; these
 * reach the cluster manager only after setUpClusterManager has run. removeFromMap takes every
 * recorded marker off the map and empties both maps so the layer can be drawn again.
 */
package dk.dalretec.customers.vd.core.content.map.overlays;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.common.collect.BoundType;
import com.google.common.collect.Iterables;
import com.google.common.collect.Range;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import dk.dalretec.customers.vd.core.content.IOpenPopup;
import dk.dalretec.customers.vd.core.model.BicycleArea;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class Overlay<T> {

	private final static String LOG_TAG = Overlay.class.getSimpleName();
	public static final float ZOOM_THRESHOLD = 12.0f;

	/**
	 * Created empty in the constructor and never reassigned; addItem, addItems and clearItems lock
	 * on this collection while changing it.
	 */
	protected final Collection<T> items;

	protected final Map<String, T> markerIdToItemMap = new HashMap<>();

	protected final Map<String, Marker> markers = new HashMap<>();

	protected Context context;

	protected Collection<T> oldItems = new ArrayList<>();
	/**
	 * Kept newest-first by addToClusteredItems and trimmed from the tail by pruneClusteredItems.
	 */
	protected List<T> clusteredItems = new ArrayList<>();

	protected ClusterManager<VDItem> mClusterManager;
	protected int minClusterSize = 2;
	private Range<Float> zoomRange;
	protected String overlayType = "";

	public Overlay(Context context) {
		this.context = context;
		items = new ArrayList<>();
		// Both ends open, so by default any zoom above 0 is inside the range.
		zoomRange = Range.range(0f, BoundType.OPEN, Float.POSITIVE_INFINITY, BoundType.OPEN);
	}

	public abstract void drawOnMap(GoogleMap googleMap);

	/**
	 * Replaces the default range with the open interval (min, max) and returns this so calls can
	 * be chained after construction.
	 */
	public Overlay zoomRange(float min, float max) {
		zoomRange = Range.range(min, BoundType.OPEN, max, BoundType.OPEN);
		
		return this;
	}
	
	protected abstract BitmapDescriptor getIcon(List<T> object);

	public abstract void redrawCluster();
	
	protected void setUpClusterManager(final GoogleMap googleMap) {
		Log.i(LOG_TAG, "setup cluster: " + googleMap.toString());

		// Initialize the manager with the context and the map.
		mClusterManager = new ClusterManager<>(context, googleMap);
		// The renderer receives this overlay and minClusterSize, so a subclass must set
		// minClusterSize before calling this method for the value to take effect.
		mClusterManager.setRenderer(new VDIconRendered(context, googleMap, mClusterManager, this, minClusterSize));
		// Set custom click listener
		mClusterManager.setOnClusterItemClickListener(
				new ClusterManager.OnClusterItemClickListener<VDItem>() {
					@Override
					public boolean onClusterItemClick (VDItem vdItem) {
						((IOpenPopup)context).openPopup(vdItem.getObject(), overlayType);
						return true;
					}
				}
		);

		mClusterManager.setOnClusterClickListener(
				new ClusterManager.OnClusterClickListener<VDItem>() {
					@Override
					public boolean onClusterClick(Cluster<VDItem> cluster) {
						Log.i(LOG_TAG, "cluster clicked");
						// The sentinels make the first item set all four edges; for items at
						// (55.6, 12.5) and (55.7, 12.6) the bounds become SW (55.6, 12.5) and NE
						// (55.7, 12.6).
						double latNorth = -Double.MAX_VALUE;
						double lngEast = -Double.MAX_VALUE;
						double latSouth = Double.MAX_VALUE;
						double lngWest = Double.MAX_VALUE;

						for (VDItem vdItem : cluster.getItems()) {
							latSouth = latSouth < vdItem.getObject().getLatitude() ? latSouth : vdItem.getObject().getLatitude();
							lngWest = lngWest < vdItem.getObject().getLongitude() ? lngWest : vdItem.getObject().getLongitude();
							latNorth = latNorth > vdItem.getObject().getLatitude() ? latNorth : vdItem.getObject().getLatitude();
							lngEast = lngEast > vdItem.getObject().getLongitude() ? lngEast : vdItem.getObject().getLongitude();
							Log.i(LOG_TAG, "calculate cluster bounds");
						}

						LatLngBounds bounds = new LatLngBounds(new LatLng(latSouth, lngWest),
								new LatLng(latNorth, lngEast));
						// Fits the camera to the cluster's box with 100 px padding; returning true
						// consumes the click.
						googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
						return true;
					}
				}
		);
	}

	public void mapMoved(CameraPosition cameraPosition, final GoogleMap googleMap) {
		Log.i(LOG_TAG, "mapMoved()");
		// Marker hiding is applied only when the first item is a BicycleArea, and it reads the
		// map's current zoom rather than the passed camera position.
		if(items != null && !items.isEmpty() && Iterables.get(items, 0) instanceof BicycleArea) {
			Collection<Marker> markersList = markers.values();

			for(Marker m : markersList) {
				// At zoom 12 or closer every marker is hidden; below 12 they are all shown again.
				if(googleMap.getCameraPosition().zoom >= ZOOM_THRESHOLD) {
					m.setVisible(false);
				} else {
					m.setVisible(true);
				}
			}
		}

		if(mClusterManager != null) {
			Log.i(LOG_TAG, "Map camera changes. Calling Cluster manager: " + mClusterManager);
			mClusterManager.onCameraChange(cameraPosition);
		}
	}

	protected void setPolylinesVisibility() {
	}

	/**
	 * Returns false when no cluster manager exists, leaving the tap to the map's default handling.
	 */
	public boolean markerClicked(final Marker marker) {
		boolean onMarkerClicked = false;
		if(mClusterManager != null) {
			Log.i(LOG_TAG, "Map marker clicked. Calling Cluster manager: " + mClusterManager);
			onMarkerClicked = mClusterManager.onMarkerClick(marker);
		}
		return onMarkerClicked;
	}

	/**
	 * Compares as sets, so order and duplicates are ignored: [a, a, b] against [b, a] counts as
	 * unchanged and returns false.
	 */
	protected boolean newItemsExists(Collection<T> items, Collection<T> oldItems) {
		Set<T> setItems = new HashSet<T>(items);
		Set<T> setOldStateItems = new HashSet<T>(oldItems);
		if (!setItems.equals(setOldStateItems))
			return true;
		return false;
	}
	
	public void addItem(T item) {
		synchronized (items) {
			items.add(item);
		}
	}

	public boolean containsItem(T item) {
		return items.contains(item);
	}

	/**
	 * Removes the first element equal to oldItem, then appends newItem; newItem is appended even
	 * when oldItem was not present.
	 */
	public void updateItem(T oldItem, T newItem) {
		items.remove(oldItem);
		items.add(newItem);
	}

	public void addItems(Collection<T> items) {
		synchronized (this.items) {
			this.items.addAll(items);
		}
	}

	public void addToClusteredItems(T clusteredItem) {
		// Inserts at index 0, so the most recently added item comes first.
		clusteredItems.add(0, clusteredItem);
	}

	public void pruneClusteredItems() {
		// Drops entries from the tail until the list is no longer than the marker map: with 5
		// clustered items and 3 mapped markers, the two oldest are removed.
		while (clusteredItems.size() > markerIdToItemMap.size()) {
			clusteredItems.remove(clusteredItems.size() - 1);
		}
	}

	public String getOverlayType() {
		return overlayType;
	}

	public Range<Float> getZoomRange() {
		return zoomRange;
	}

	public Iterable<T> getItems() {
		return items;
	}
	
	public T getItemForMarkerId(String markerId) {
		return markerIdToItemMap.get(markerId);
	}

	public void clearItems() {
		synchronized (items) {
			Log.i(LOG_TAG, "Clearing items on "+this.getClass().getSimpleName());
			items.clear();
		}
	}

	public void removeFromMap() {
		Log.i(LOG_TAG, "Removing overlay from map");
		for (Marker marker : markers.values()) {
			marker.remove();
		}
		markers.clear();
		markerIdToItemMap.clear();
	}

}
