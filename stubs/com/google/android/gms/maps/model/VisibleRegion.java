/* Stand-in for Google Maps' VisibleRegion (Play services maps, not served in a form this code fits): the box of the
   map that the view shows, worked out by the stand-in Projection from the camera and the view's size. */
package com.google.android.gms.maps.model;

public final class VisibleRegion {
	public final LatLngBounds latLngBounds;

	public VisibleRegion(LatLngBounds latLngBounds) {
		this.latLngBounds = latLngBounds;
	}

	@Override
	public String toString() {
		return "VisibleRegion{latLngBounds=" + latLngBounds + "}";
	}
}
