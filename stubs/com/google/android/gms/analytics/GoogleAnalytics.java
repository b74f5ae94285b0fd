/* Stand-in for Google Analytics' GoogleAnalytics (an analytics service, not served in a form this code fits): makes
   Trackers from a tracker XML resource (its <string>, <bool> and <integer> settings are read and logged); the hits
   are logged, not sent. */
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GoogleAnalytics {
	static final String LOG_TAG = "GoogleAnalytics";
	private static GoogleAnalytics instance;

	private final Context context;

	private GoogleAnalytics(Context context) {
		this.context = context;
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return instance;
	}

	public Tracker newTracker(int configResId) {
		Map<String, String> settings = new LinkedHashMap<String, String>();
		String resourceName = String.valueOf(configResId);
		try {
			resourceName = context.getResources().getResourceEntryName(configResId);
			XmlResourceParser parser = context.getResources().getXml(configResId);
			try {
				String name = null;
				for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
					if (event == XmlResourceParser.START_TAG) {
						name = parser.getAttributeValue(null, "name");
					} else if (event == XmlResourceParser.TEXT && name != null) {
						settings.put(name, parser.getText().trim());
					} else if (event == XmlResourceParser.END_TAG) {
						name = null;
					}
				}
			} finally {
				parser.close();
			}
		} catch (Resources.NotFoundException e) {
			Log.w(LOG_TAG, "No tracker configuration " + resourceName);
		} catch (Exception e) {
			Log.w(LOG_TAG, "Unreadable tracker configuration " + resourceName, e);
		}
		Log.i(LOG_TAG, "New tracker from " + resourceName + ": " + settings);
		return new Tracker(settings.get("ga_trackingId"));
	}
}
