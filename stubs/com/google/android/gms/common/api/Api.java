/* Stand-in for Play services' Api (Play services base, not served in a form this code fits): names an API that a
   GoogleApiClient is built with (LocationServices.API, ActivityRecognition.API). */
package com.google.android.gms.common.api;

public final class Api {
	private final String name;

	public Api(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
