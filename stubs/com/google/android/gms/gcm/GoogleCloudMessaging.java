/* Stand-in for Google Cloud Messaging's GoogleCloudMessaging (a messaging service, not served in a form this code
   fits; Google has shut GCM down): register() makes the registration id on the device (a random UUID, kept in
   SharedPreferences per sender list), and messages arrive as broadcasts
   (com.google.android.c2dm.intent.RECEIVE) to the app's GCMBroadcastReceiver, whose intent getMessageType reads. */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

public final class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private static final String PREFERENCES = "gcm_stand_in";
	private static GoogleCloudMessaging instance;

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return instance;
	}

	/** Blocks like the real call, so it must not run on the main thread. */
	public synchronized String register(String... senderIds) throws IOException {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IOException("MAIN_THREAD");
		}
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No senderIds");
		}
		StringBuilder key = new StringBuilder("registration_id");
		for (String senderId : senderIds) {
			key.append(':').append(senderId);
		}
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String registrationId = preferences.getString(key.toString(), null);
		if (registrationId == null) {
			registrationId = UUID.randomUUID().toString();
			preferences.edit().putString(key.toString(), registrationId).commit();
		}
		Log.i("GoogleCloudMessaging", "Registered " + key + " as " + registrationId);
		return registrationId;
	}

	/** The type of a received message: its "message_type" extra, a plain message when it has none. */
	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}
}
