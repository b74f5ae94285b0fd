/* Stand-in for Play services' ActivityRecognitionApi (Play services location, not served in a form this code fits):
   keeps the PendingIntents registered through connected clients (until removeActivityUpdates or the client's
   disconnect). The device has no activity detector for the stand-in to read, so results come from deliver(), which
   sends each registered PendingIntent an intent carrying the ActivityRecognitionResult. */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public final class ActivityRecognitionApi {
	private final List<PendingIntent> registered = new ArrayList<PendingIntent>();

	ActivityRecognitionApi() {
	}

	public void requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis, final PendingIntent callbackIntent) {
		client.checkConnected(ActivityRecognition.API);
		synchronized (this) {
			registered.remove(callbackIntent);
			registered.add(callbackIntent);
		}
		client.runAtDisconnect(new Runnable() {
			@Override
			public void run() {
				remove(callbackIntent);
			}
		});
		Log.i("ActivityRecognition", "Activity updates every " + detectionIntervalMillis + " ms to " + callbackIntent);
	}

	public void removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
		client.checkConnected(ActivityRecognition.API);
		remove(callbackIntent);
	}

	private synchronized void remove(PendingIntent callbackIntent) {
		registered.remove(callbackIntent);
	}

	/** Stand-in member: hands a detected activity to every registered PendingIntent, as the detector would. */
	public void deliver(Context context, ActivityRecognitionResult result) {
		List<PendingIntent> targets;
		synchronized (this) {
			targets = new ArrayList<PendingIntent>(registered);
		}
		for (PendingIntent target : targets) {
			try {
				target.send(context, 0, new Intent().putExtra(ActivityRecognitionResult.EXTRA_RESULT, result));
			} catch (PendingIntent.CanceledException e) {
				remove(target);
			}
		}
	}
}
