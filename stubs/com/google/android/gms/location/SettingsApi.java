/* Stand-in for Play services' SettingsApi (Play services location, not served in a form this code fits): asks
   android.location.LocationManager whether location is on (the GPS or the network provider enabled). SUCCESS when
   it is; else RESOLUTION_REQUIRED, whose resolution opens the system's location settings. */
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class SettingsApi {
	SettingsApi() {
	}

	public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
		LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		boolean available = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		Log.i("SettingsApi", "Location " + (available ? "is" : "is not") + " on for " + request.requests
				+ (request.alwaysShow ? " (always show)" : ""));
		Status status = available ? new Status(LocationSettingsStatusCodes.SUCCESS, null)
				: new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		return new PendingResult<LocationSettingsResult>(new LocationSettingsResult(status));
	}
}
