/* Stand-in for Play services' LocationRequest (Play services location, not served in a form this code fits): how
   often, how accurately and after how much movement the app wants fixes; FusedLocationProviderApi turns it into
   LocationManager requests (the GPS only at high accuracy). */
package com.google.android.gms.location;

public final class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;
	static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
	public static final int PRIORITY_LOW_POWER = 104;

	int priority = PRIORITY_BALANCED_POWER_ACCURACY;
	long interval = 60L * 60L * 1000L;
	long fastestInterval = interval / 6;
	boolean fastestIntervalSet;
	float smallestDisplacement;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public LocationRequest setInterval(long millis) {
		this.interval = millis;
		if (!fastestIntervalSet) {
			this.fastestInterval = millis / 6;
		}
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		this.fastestInterval = millis;
		this.fastestIntervalSet = true;
		return this;
	}

	public LocationRequest setSmallestDisplacement(float meters) {
		this.smallestDisplacement = meters;
		return this;
	}

	@Override
	public String toString() {
		return "LocationRequest{priority=" + priority + ", interval=" + interval + "ms, fastestInterval=" + fastestInterval
				+ "ms, smallestDisplacement=" + smallestDisplacement + "m}";
	}
}
