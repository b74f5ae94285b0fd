/* Stand-in for Play services' ActivityRecognitionResult (Play services location, not served in a form this code
   fits): the activities detected at one moment, most probable first; it travels as a Parcelable extra of the intent
   that ActivityRecognitionApi sends to the registered PendingIntents. */
package com.google.android.gms.location;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class ActivityRecognitionResult implements Parcelable {
	static final String EXTRA_RESULT = "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT";

	private final List<DetectedActivity> probableActivities;
	private final long time;
	private final long elapsedRealtimeMillis;

	public ActivityRecognitionResult(List<DetectedActivity> probableActivities, long time, long elapsedRealtimeMillis) {
		if (probableActivities == null || probableActivities.isEmpty()) {
			throw new IllegalArgumentException("Must have at least 1 detected activity");
		}
		this.probableActivities = new ArrayList<DetectedActivity>(probableActivities);
		Collections.sort(this.probableActivities, new Comparator<DetectedActivity>() {
			@Override
			public int compare(DetectedActivity a, DetectedActivity b) {
				return b.getConfidence() - a.getConfidence();
			}
		});
		// This stub stores both times as given, while Play services' class also throws
		// IllegalArgumentException unless time and elapsedRealtimeMillis are both above zero.
		this.time = time;
		this.elapsedRealtimeMillis = elapsedRealtimeMillis;
	}

	public static boolean hasResult(Intent intent) {
		return intent != null && intent.hasExtra(EXTRA_RESULT);
	}

	public static ActivityRecognitionResult extractResult(Intent intent) {
		if (!hasResult(intent)) {
			return null;
		}
		intent.setExtrasClassLoader(ActivityRecognitionResult.class.getClassLoader());
		return intent.getParcelableExtra(EXTRA_RESULT);
	}

	public DetectedActivity getMostProbableActivity() {
		return probableActivities.get(0);
	}

	@Override
	public String toString() {
		return "ActivityRecognitionResult{probableActivities=" + probableActivities + ", time=" + time
				+ ", elapsedRealtimeMillis=" + elapsedRealtimeMillis + "}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(probableActivities.size());
		for (DetectedActivity activity : probableActivities) {
			dest.writeInt(activity.getType());
			dest.writeInt(activity.getConfidence());
		}
		dest.writeLong(time);
		dest.writeLong(elapsedRealtimeMillis);
	}

	public static final Parcelable.Creator<ActivityRecognitionResult> CREATOR = new Parcelable.Creator<ActivityRecognitionResult>() {
		@Override
		public ActivityRecognitionResult createFromParcel(Parcel in) {
			int count = in.readInt();
			List<DetectedActivity> activities = new ArrayList<DetectedActivity>(count);
			for (int i = 0; i < count; i++) {
				activities.add(new DetectedActivity(in.readInt(), in.readInt()));
			}
			return new ActivityRecognitionResult(activities, in.readLong(), in.readLong());
		}

		@Override
		public ActivityRecognitionResult[] newArray(int size) {
			return new ActivityRecognitionResult[size];
		}
	};
}
