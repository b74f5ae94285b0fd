/* Stand-in for Google Maps' UiSettings (Play services maps, not served in a form this code fits): the map's
   on-screen controls and gestures as switched by the code. The stand-in's plain view shows no controls and knows
   only drag and pinch, so it only keeps what it is told. */
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean zoomControlsEnabled = true;
	private boolean myLocationButtonEnabled = true;
	private boolean compassEnabled = true;
	private boolean rotateGesturesEnabled = true;
	private boolean tiltGesturesEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		this.zoomControlsEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		this.myLocationButtonEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		this.compassEnabled = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		this.rotateGesturesEnabled = enabled;
	}

	public void setTiltGesturesEnabled(boolean enabled) {
		this.tiltGesturesEnabled = enabled;
	}

	@Override
	public String toString() {
		return "UiSettings{zoomControls=" + zoomControlsEnabled + ", myLocationButton=" + myLocationButtonEnabled + ", compass="
				+ compassEnabled + ", rotateGestures=" + rotateGesturesEnabled + ", tiltGestures=" + tiltGesturesEnabled + "}";
	}
}
