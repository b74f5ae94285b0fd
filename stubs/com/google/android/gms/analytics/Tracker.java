/* Stand-in for Google Analytics' Tracker (an analytics service, not served in a form this code fits): keeps the
   screen name and logs each hit it is given, with that screen name, instead of sending it. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Tracker {
	private final String trackingId;
	private String screenName;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public synchronized void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public synchronized void send(Map<String, String> hit) {
		Map<String, String> logged = new LinkedHashMap<String, String>(hit);
		if (screenName != null) {
			logged.put("&cd", screenName);
		}
		Log.i(GoogleAnalytics.LOG_TAG, "Hit for " + trackingId + ": " + logged);
	}
}
