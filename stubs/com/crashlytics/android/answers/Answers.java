/* Stand-in for Crashlytics' Answers (an analytics SDK, not served in a form this code fits): logs the content
   views it is given instead of sending them. */
package com.crashlytics.android.answers;

import android.util.Log;

public final class Answers {
	private static final Answers instance = new Answers();

	private Answers() {
	}

	public static Answers getInstance() {
		return instance;
	}

	public void logContentView(ContentViewEvent event) {
		Log.i("Answers", "Content view " + event);
	}
}
