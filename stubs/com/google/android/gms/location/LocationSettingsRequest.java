/* Stand-in for Play services' LocationSettingsRequest (Play services location, not served in a form this code fits):
   the location requests whose settings SettingsApi checks. */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class LocationSettingsRequest {
	final List<LocationRequest> requests;
	final boolean alwaysShow;

	LocationSettingsRequest(List<LocationRequest> requests, boolean alwaysShow) {
		this.requests = requests;
		this.alwaysShow = alwaysShow;
	}

	public static final class Builder {
		private final List<LocationRequest> requests = new ArrayList<LocationRequest>();
		private boolean alwaysShow;

		public Builder addLocationRequest(LocationRequest request) {
			requests.add(request);
			return this;
		}

		public Builder setAlwaysShow(boolean show) {
			this.alwaysShow = show;
			return this;
		}

		public LocationSettingsRequest build() {
			return new LocationSettingsRequest(new ArrayList<LocationRequest>(requests), alwaysShow);
		}
	}
}
