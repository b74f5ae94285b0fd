/* Stand-in for Play services' ActivityRecognition (Play services location, not served in a form this code fits):
   the activity recognition API (see ActivityRecognitionApi). */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class ActivityRecognition {
	public static final Api API = new Api("ActivityRecognition.API");
	public static final ActivityRecognitionApi ActivityRecognitionApi = new ActivityRecognitionApi();

	private ActivityRecognition() {
	}
}
