/* Stand-in for Google Maps' CameraUpdate (Play services maps, not served in a form this code fits): a camera move
   made by CameraUpdateFactory; GoogleMap works out the new CameraPosition when it applies it. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
	CameraUpdate() {
	}

	/** The camera after the move, from the camera before it and the map view's size and padding. */
	abstract CameraPosition resolve(CameraPosition current, int viewWidth, int viewHeight, int[] padding);
}
