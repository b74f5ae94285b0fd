/*
 * Holds the from and to coordinates of a route and the country code of each end. It also keeps a
 * flag for whether the user has edited the route. setOldFrom and setOldTo take a snapshot of the
 * current points, and addressUpdated later compares the current points against that snapshot.
 */
package dk.dalretec.customers.vd.core.fragments;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

public class RouteLocations {
	
	private final static String LOG_TAG = "RouteLocations";
	private final static String CC_DK = "DK";
	
	private LatLng fromLatLng;
	private LatLng toLatLng;
	/**
	 * Starting at (0,0) means the first addressUpdated call reports a change unless both points
	 * are exactly (0,0).
	 */
	private LatLng oldFrom = new LatLng(0,0);
	private LatLng oldTo = new LatLng(0,0);
	/**
	 * Both codes start as "DK", so isFromToInDK is true until setCountryCode changes one.
	 */
	private String fromCountryCode = CC_DK;
	private String toCountryCode = CC_DK;
	private boolean hasEdited = false;
	
	public LatLng getFromLatLng() {
		return fromLatLng;
	}
	public void setFromLatLng(LatLng fromLatLng) {
		this.fromLatLng = fromLatLng;
	}
	public LatLng getToLatLng() {
		return toLatLng;
	}
	public void setToLatLng(LatLng toLatLng) {
		this.toLatLng = toLatLng;
	}
	
	private LatLng getOldFrom() {
		return oldFrom;
	}
	public void setOldFrom() {
		oldFrom = fromLatLng;
	}
	private LatLng getOldTo() {
		return oldTo;
	}
	public void setOldTo() {
		oldTo = toLatLng;
	}
	
	public void setCountryCode(String cc, boolean fromLocation) {
		if (fromLocation) {
			fromCountryCode = cc;
		} else {
			toCountryCode = cc;
		}
	}
	
	public boolean isFromToInDK() {
		Log.i(LOG_TAG, "fromCC: " + fromCountryCode + ", toCC: " + toCountryCode);
		if (fromCountryCode.equals(CC_DK) && toCountryCode.equals(CC_DK)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Only the coordinates are swapped. The country codes and the snapshot stay as they are.
	 */
	public void swapAddresses() {
		LatLng latLngTemp = fromLatLng;
		fromLatLng = toLatLng;
		toLatLng = latLngTemp;
	}
	
	public boolean hasEdited() {
		return hasEdited;
	}
	
	public void setHasEdited(boolean hasEdited) {
		this.hasEdited = hasEdited;
	}
	
	public boolean addressUpdated() {
		// Both current points must be set, since equals is called on them.
		if (!fromLatLng.equals(oldFrom) || !toLatLng.equals(oldTo)) {
			return true;
		} else {
			return false;
		}
	}

}
