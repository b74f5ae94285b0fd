/* Stand-in for Play services' location LocationListener (Play services location, not served in a form this code
   fits): gets the fixes that FusedLocationProviderApi hands on from android.location.LocationManager. */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
