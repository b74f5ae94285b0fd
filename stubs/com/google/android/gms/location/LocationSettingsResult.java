/* Stand-in for Play services' LocationSettingsResult (Play services location, not served in a form this code fits):
   the answer of SettingsApi.checkLocationSettings. */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Status;

public final class LocationSettingsResult {
	private final Status status;

	LocationSettingsResult(Status status) {
		this.status = status;
	}

	public Status getStatus() {
		return status;
	}
}
