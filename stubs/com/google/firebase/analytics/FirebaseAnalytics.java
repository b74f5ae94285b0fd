/* Stand-in for Firebase Analytics' FirebaseAnalytics (an analytics service, not served in a form this code fits):
   logs each event with its parameters instead of sending it. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
	private static FirebaseAnalytics instance;

	private final String packageName;

	private FirebaseAnalytics(Context context) {
		this.packageName = context.getPackageName();
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics(context);
		}
		return instance;
	}

	public void logEvent(String name, Bundle params) {
		StringBuilder text = new StringBuilder(name).append(" {");
		if (params != null) {
			boolean first = true;
			for (String key : params.keySet()) {
				text.append(first ? "" : ", ").append(key).append('=').append(params.get(key));
				first = false;
			}
		}
		Log.i("FirebaseAnalytics", packageName + ": " + text.append('}'));
	}
}
