/* Stand-in for Google Maps' MapsInitializer (Play services maps, not served in a form this code fits): the stand-in
   map needs no set-up (BitmapDescriptorFactory and CameraUpdateFactory work at once), so this only reports success. */
package com.google.android.gms.maps;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
	private MapsInitializer() {
	}

	public static synchronized int initialize(Context context) {
		Log.d("MapsInitializer", "Maps stand-in ready for " + context.getPackageName());
		return ConnectionResult.SUCCESS;
	}
}
