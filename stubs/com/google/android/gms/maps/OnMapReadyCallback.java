/* Stand-in for Google Maps' OnMapReadyCallback (Play services maps, not served in a form this code fits): gets the
   GoogleMap from SupportMapFragment.getMapAsync. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
