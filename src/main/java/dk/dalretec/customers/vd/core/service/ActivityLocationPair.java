package dk.dalretec.customers.vd.core.service;

import android.location.Location;

/**
 * A location fix together with the activity (e.g. "IN_VEHICLE") the user was doing when it came.
 */
public class ActivityLocationPair {
	public final String activity;
	public final Location location;

	public ActivityLocationPair(String activity, Location location) {
		this.activity = activity;
		this.location = location;
	}
}
