/* Stand-in for Play services' GoogleApiClient (Play services base, not served in a form this code fits): the APIs
   it is built with are the device's own (see LocationServices, ActivityRecognition), so connect() always succeeds;
   onConnected is posted to the main looper, as the real client answers asynchronously. disconnect() drops what was
   registered through the client (location and activity updates). */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private static final int DISCONNECTED = 0;
	private static final int CONNECTING = 1;
	private static final int CONNECTED = 2;

	private final Context context;
	private final List<Api> apis;
	private final List<ConnectionCallbacks> connectionCallbacks;
	private final List<Runnable> disconnectActions = new ArrayList<Runnable>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int state = DISCONNECTED;

	private GoogleApiClient(Builder builder) {
		this.context = builder.context.getApplicationContext() != null ? builder.context.getApplicationContext() : builder.context;
		this.apis = new ArrayList<Api>(builder.apis);
		this.connectionCallbacks = new ArrayList<ConnectionCallbacks>(builder.connectionCallbacks);
	}

	public void connect() {
		synchronized (this) {
			if (state != DISCONNECTED) {
				return;
			}
			state = CONNECTING;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (GoogleApiClient.this) {
					if (state != CONNECTING) {
						return;
					}
					state = CONNECTED;
				}
				for (ConnectionCallbacks callbacks : connectionCallbacks) {
					callbacks.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		List<Runnable> actions;
		synchronized (this) {
			state = DISCONNECTED;
			actions = new ArrayList<Runnable>(disconnectActions);
			disconnectActions.clear();
		}
		for (Runnable action : actions) {
			action.run();
		}
	}

	public synchronized boolean isConnected() {
		return state == CONNECTED;
	}

	public synchronized boolean isConnecting() {
		return state == CONNECTING;
	}

	/** Stand-in member: the application context, for the APIs that hand on to the device's services. */
	public Context getContext() {
		return context;
	}

	/** Stand-in member: throws as the real APIs do unless the client is connected and was built with the API. */
	public synchronized void checkConnected(Api api) {
		if (!apis.contains(api)) {
			throw new IllegalArgumentException("GoogleApiClient is not configured to use " + api);
		}
		if (state != CONNECTED) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
	}

	/** Stand-in member: runs the action at the next disconnect(), when what was registered through the client ends. */
	public synchronized void runAtDisconnect(Runnable action) {
		disconnectActions.add(action);
	}

	public static final class Builder {
		private final Context context;
		private final List<Api> apis = new ArrayList<Api>();
		private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addApi(Api api) {
			apis.add(api);
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			connectionCallbacks.add(callbacks);
			return this;
		}

		/** The stand-in client never fails to connect, so the listener is never called and need not be kept. */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
