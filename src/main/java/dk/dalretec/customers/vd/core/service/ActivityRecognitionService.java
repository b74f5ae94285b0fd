/*
 * Turns each activity recognition intent into a readable activity name and stores it on the App
 * singleton. onHandleIntent runs on the IntentService worker thread and handles one intent at a
 * time. Intents that carry no recognition result are ignored. getNameFromType maps the detected
 * type to the name of its constant.
 */
package dk.dalretec.customers.vd.core.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import dk.dalretec.customers.vd.core.App;

/**
 * Started by App's activity recognition PendingIntent; hands the most probable activity on to
 * App.setLastActivity, which pairs it with the next location fixes.
 */
public class ActivityRecognitionService extends IntentService {
	private static final String LOG_TAG = "ActivityRecognition";

	public ActivityRecognitionService() {
		super("ActivityRecognitionService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (ActivityRecognitionResult.hasResult(intent)) {
			ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
			// Only the top activity is passed on; its confidence is logged but is not used to
			// filter it out.
			DetectedActivity mostProbableActivity = result.getMostProbableActivity();
			String activityName = getNameFromType(mostProbableActivity.getType());
			Log.i(LOG_TAG, "Activity " + activityName + " confidence " + mostProbableActivity.getConfidence());
			App.getInstance().setLastActivity(activityName);
		}
	}

	/**
	 * Any type without a case here, such as DetectedActivity.UNKNOWN, falls through to the string
	 * "UNKNOWN".
	 */
	private String getNameFromType(int activityType) {
		switch (activityType) {
			case DetectedActivity.IN_VEHICLE:
				return "IN_VEHICLE";
			case DetectedActivity.ON_BICYCLE:
				return "ON_BICYCLE";
			case DetectedActivity.ON_FOOT:
				return "ON_FOOT";
			case DetectedActivity.WALKING:
				return "WALKING";
			case DetectedActivity.RUNNING:
				return "RUNNING";
			case DetectedActivity.STILL:
				return "STILL";
			case DetectedActivity.TILTING:
				return "TILTING";
		}
		return "UNKNOWN";
	}
}
