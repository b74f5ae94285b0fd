/* Stand-in for Play services' FusedLocationProviderApi (Play services location, not served in a form this code fits):
   hands on to android.location.LocationManager, which a device or a Robolectric run feeds. The last location is the
   newest last-known fix of all providers; updates come from every enabled provider (the GPS only for
   PRIORITY_HIGH_ACCURACY), at most every fastest interval and after the smallest displacement, on the main looper,
   each fix once. Updates end with removeLocationUpdates or when the client disconnects. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FusedLocationProviderApi {
	private final Map<LocationListener, Registration> registrations = new HashMap<LocationListener, Registration>();

	FusedLocationProviderApi() {
	}

	public Location getLastLocation(GoogleApiClient client) {
		client.checkConnected(LocationServices.API);
		LocationManager manager = locationManager(client);
		Location newest = null;
		for (String provider : manager.getAllProviders()) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (newest == null || location.getTime() > newest.getTime())) {
				newest = location;
			}
		}
		return newest;
	}

	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
		client.checkConnected(LocationServices.API);
		removeLocationUpdates(client, listener);
		LocationManager manager = locationManager(client);
		final Registration registration = new Registration(manager, listener);
		for (String provider : manager.getProviders(true)) {
			if (LocationManager.GPS_PROVIDER.equals(provider) && request.priority != LocationRequest.PRIORITY_HIGH_ACCURACY) {
				continue;
			}
			manager.requestLocationUpdates(provider, request.fastestInterval, request.smallestDisplacement, registration.newProviderListener(), Looper.getMainLooper());
		}
		synchronized (this) {
			registrations.put(listener, registration);
		}
		client.runAtDisconnect(new Runnable() {
			@Override
			public void run() {
				end(registration);
			}
		});
	}

	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		Registration registration;
		synchronized (this) {
			registration = registrations.get(listener);
		}
		if (registration != null) {
			end(registration);
		}
	}

	private void end(Registration registration) {
		synchronized (this) {
			if (registrations.get(registration.listener) == registration) {
				registrations.remove(registration.listener);
			}
		}
		for (android.location.LocationListener providerListener : registration.providerListeners) {
			registration.manager.removeUpdates(providerListener);
		}
	}

	private static LocationManager locationManager(GoogleApiClient client) {
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}

	/** One listener's updates: one LocationManager listener per provider; each fix goes on once, though several
	 *  providers (passive among them) report it. */
	private static final class Registration {
		final LocationManager manager;
		final LocationListener listener;
		final List<android.location.LocationListener> providerListeners = new ArrayList<android.location.LocationListener>();
		private Location last;

		Registration(LocationManager manager, LocationListener listener) {
			this.manager = manager;
			this.listener = listener;
		}

		android.location.LocationListener newProviderListener() {
			android.location.LocationListener providerListener = new android.location.LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					forward(location);
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}
			};
			providerListeners.add(providerListener);
			return providerListener;
		}

		private synchronized void forward(Location location) {
			if (last != null && last.getTime() == location.getTime() && last.getLatitude() == location.getLatitude()
					&& last.getLongitude() == location.getLongitude()) {
				return;
			}
			last = location;
			listener.onLocationChanged(location);
		}
	}
}
