/*
 * Handles each intent on the IntentService worker thread by looking for a fresh, precise position
 * and posting it with the device id to the "call/info" endpoint. It connects a Google Play
 * services location client, and onConnected asks that client for high-accuracy updates once a
 * second. onLocationChanged stores each fix in a shared field, which the worker polls once a
 * second for up to 90 seconds. A fix with a bearing and accuracy under 250 m is used. Otherwise
 * the intent's own location serves as a fallback, and with neither nothing is sent. The client is
 * disconnected after the wait or on error.
 */
package dk.dalretec.customers.vd.core.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.Constants;
import dk.dalretec.customers.vd.core.util.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */

public class MailIntentService extends IntentService implements LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    public static final String INPUT_LOCATION = "inputlocation";
    private static final String LOG_TAG = "MailIntentService";
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Written by the location callback while onHandleIntent polls it. volatile makes each new fix
     * visible to the polling loop.
     */
    private volatile Location location = null;

    public MailIntentService() {
        super("MailIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // getExtras() must not be null. A missing INPUT_LOCATION extra just leaves loc null, so
        // there is no fallback.
        Location loc = intent.getExtras().getParcelable(INPUT_LOCATION);
        Location mailData = null;

        // The passed location is kept as a fallback only if it is at most 2 minutes (120,000 ms)
        // old; a new fix is awaited either way.
        if (loc != null && loc.getTime() > System.currentTimeMillis() - 1000 * 60 * 2) { //120 secs.
            mailData = loc;
        }

        try {
            // Setup location client
            if (mGoogleApiClient == null) {
                // The client is built once per service instance and reused for later intents.
                mGoogleApiClient = new GoogleApiClient.Builder(this)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
            }

            // Setup location request
            mLocationRequest = new LocationRequest();
            // Updates come every second, matching the one-second sleep in the polling loop.
            mLocationRequest.setInterval(1000);
            mLocationRequest.setFastestInterval(1000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            // Start the location service
            Log.i(LOG_TAG, "Starting location...");

            // A fix from an earlier intent is not this call's position.
            this.location = null;
            mGoogleApiClient.connect();
            long start = System.currentTimeMillis();

            // The loop runs until 90,000 ms have passed since start, so at most about 90
            // one-second checks are made.
            while (start > System.currentTimeMillis() - 90000) {
                if (this.location != null) {
                    // Fixes without a bearing, or with accuracy of 250 m or worse, are passed over
                    // and the wait continues. For example, 30 m with a bearing is accepted and 300
                    // m is not.
                    if (location.hasBearing() && location.hasAccuracy() && location.getAccuracy() < 250) {
                        Log.i(LOG_TAG, "Usable location received...");
                        mailData = this.location;
                        break;
                    }
                }
                Log.i(LOG_TAG, "No location...");
                SystemClock.sleep(1000);
            }

            Log.i(LOG_TAG, "Stopping location...");
            mGoogleApiClient.disconnect();

            if (mailData == null) {
                Log.i(LOG_TAG, "No location available for mailData!");
                return;
            }

            sendMail(mailData);

        } catch (Exception ex) {
            ex.printStackTrace();
            if (mGoogleApiClient != null) {
                Log.i(LOG_TAG, "Stopping location...");
                mGoogleApiClient.disconnect();
            }
        }
    }

    /**
     * Velocity is sent only when the fix has a speed. Direction is always sent, and Android
     * reports 0.0 for a fix without a bearing. Send errors are only logged.
     */
    private void sendMail(Location loc) {
        try {
            Map<String, String> parameters = new HashMap<>();

            parameters.put("deviceId", App.getInstance().id());
            parameters.put("latitude", String.valueOf(loc.getLatitude()));
            parameters.put("longitude", String.valueOf(loc.getLongitude()));
            parameters.put("accuracy", String.valueOf(loc.getAccuracy()));
            parameters.put("direction", String.valueOf(loc.getBearing()));
            if (loc.hasSpeed())
                parameters.put("velocity", String.valueOf(loc.getSpeed()));
            Log.i(LOG_TAG, "Sending mailData to middleman...");
            Util.executeHttp(Constants.URLPREFIX + "call/info", parameters, "POST", LOG_TAG, getApplicationContext());
            Log.i(LOG_TAG, "MailData sent to middleman");
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error sending maildata to middleman", e);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.i(LOG_TAG, "Received location update " + this.toString());
        // Null updates are ignored. Each non-null fix replaces the previous one, so the loop
        // always checks the latest.
        if (location != null) {
            boolean hasAccuracy = location.hasAccuracy();
            Log.i(LOG_TAG, "New location received... hasDirection: " + location.hasBearing() + ", " + (hasAccuracy ? "accuracy: " + location.getAccuracy() : "hasAccuracy: false"));
            this.location = location;
        }
    }

    /**
     * Called by Location Services if the connection to the location client drops because of an error.
     */
    @Override

    public void onConnectionSuspended(int i) {
        // On disconnect cleanup
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            // An error while removing updates is logged so the callback does not throw.
            try {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            } catch (Exception ex) {
                Log.e(LOG_TAG, "Error removing location updates", ex);
            }
        }
    }

    @Override
    public void onConnected(Bundle dataBundle) {
        try {
            // From Android M on, updates are requested only if App reports location access.
            // Without it no fix arrives and the wait runs its full 90 seconds before falling back.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (App.getInstance().canAccessLocation()) {
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                }
            } else {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            }
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage() + ex.getStackTrace().toString());
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }
}
