/*
 * Keeps the process-wide state of the app in a lazily created singleton: the settings row from the
 * content provider, map and overlay references, a Play Services client for fused location and
 * activity recognition, GCM registration, followed-entity subscriptions, alert counters, sync
 * records and push areas. init must run first, because it sets the application object that
 * getContext, and so every provider query, depends on. Activities report activityStarted and
 * activityStopped, and the resulting count decides when the refresh handler and location updates
 * start and stop. Each location fix flows from onLocationChanged into the stored last location, an
 * optional send list, the subscribed listeners and a broadcast.
 */
package dk.dalretec.customers.vd.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import dk.dalretec.customers.vd.core.content.map.MapSection;
import dk.dalretec.customers.vd.core.content.map.overlays.RoadStatusOverlay;
import dk.dalretec.customers.vd.core.fragments.AddressSearchActivity;
import dk.dalretec.customers.vd.core.fragments.Category;
import dk.dalretec.customers.vd.core.fragments.NewRouteActivity;
import dk.dalretec.customers.vd.core.model.Alert;
import dk.dalretec.customers.vd.core.model.Area;
import dk.dalretec.customers.vd.core.model.Position;
import dk.dalretec.customers.vd.core.model.Settings;
import dk.dalretec.customers.vd.core.model.Subscription;
import dk.dalretec.customers.vd.core.model.Sync;
import dk.dalretec.customers.vd.core.model.WinterArea;
import dk.dalretec.customers.vd.core.service.ActivityLocationPair;
import dk.dalretec.customers.vd.core.service.ActivityRecognitionService;
import dk.dalretec.customers.vd.core.service.RefreshHandler;
import dk.dalretec.customers.vd.core.service.gcm.Followable;
import dk.dalretec.customers.vd.core.service.gcm.GCMRegisterTask;
import dk.dalretec.customers.vd.core.service.gcm.GCMSubscribeAreaTask;
import dk.dalretec.customers.vd.core.service.gcm.GCMSubscribeTask;
import dk.dalretec.customers.vd.core.service.gcm.GCMSubscribeTimeLimitTask;
import dk.dalretec.customers.vd.core.service.gcm.GCMTogglePushTask;
import dk.dalretec.customers.vd.core.service.gcm.GCMUnSubscribeAreaTask;
import dk.dalretec.customers.vd.core.service.sound.SoundService;
import dk.dalretec.customers.vd.core.util.Util;
import dk.dalretec.customers.vd.core.util.analytics.Analytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * 
 * This class is responsible for handling data "static" or "global" state of the application. It keeps track of the activities, handles the updates of the activities etc.
 */
public class App implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Creates the instance on first call without any context, so methods that reach getContext
	 * throw NullPointerException until init has set the application object.
	 */
	public static App getInstance() {
		if (instance == null) {
			instance = new App();
		}
		return instance;
	}

	public RefreshHandler getRefreshHandler() {
		return refreshHandler;
	}

	/**
	 * The singleton itself, package-visible so code in the same package can reach it directly.
	 */
	static App instance;
	/**
	 * GCM client; set in init when Play Services is available, or lazily inside the background
	 * registration task.
	 */
	GoogleCloudMessaging gcm;
	/**
	 * The label stored here is paired with every fix added to the send list; until set it is
	 * "UNKNOWN".
	 */
	public void setLastActivity(String activity){
		lastActivity = activity;
	}
	/**
	 * Returns the live list, not a copy; being copy-on-write, callers can iterate it while
	 * onLocationChanged keeps appending.
	 */
	public CopyOnWriteArrayList<ActivityLocationPair> getSendPositionsList(){
		return sendPositionsList;
	}
	
	private GoogleMap map;
	private MapSection currentMapSection;

	public GoogleMap getMap() {
		return map;
	}

	public void setMap(GoogleMap map) {
		this.map = map;
	}

	public MapSection getCurrentMapSection() {
		return currentMapSection;
	}

	public void setCurrentMapSection(MapSection currentMapSection) {
		this.currentMapSection = currentMapSection;
	}

	private RoadStatusOverlay trafficDensityOverlay;
	private RoadStatusOverlay icyOverlay;
	private RoadStatusOverlay saltOverlay;

	/**
	 * Any infoType other than "WINTERICY" or "WINTERSALT" selects the traffic slot, e.g. "TRAFFIC"
	 * or "" both return trafficDensityOverlay; a null infoType throws NullPointerException.
	 */
	public RoadStatusOverlay getRoadStatusOverlay(String infoType) {
		return infoType.equals("WINTERICY") ? icyOverlay : infoType.equals("WINTERSALT") ? saltOverlay : trafficDensityOverlay;
	}

	/**
	 * Uses the same mapping as getRoadStatusOverlay, so a value stored under a type is read back
	 * under that type.
	 */
	public void setRoadStatusOverlay(RoadStatusOverlay overlay, String infoType) {
		if (infoType.equals("WINTERICY")) {
			this.icyOverlay = overlay;
		} else if (infoType.equals("WINTERSALT")) {
			this.saltOverlay = overlay;
		} else {
			this.trafficDensityOverlay = overlay;
		}
	}

	/**
	 * Notified synchronously from onLocationChanged; copy-on-write lets a listener subscribe or
	 * unsubscribe during dispatch without a ConcurrentModificationException, the loop working on a
	 * snapshot.
	 */
	private final CopyOnWriteArrayList<LocationListener> locationListeners = new CopyOnWriteArrayList<LocationListener>();

	/**
	 * The contains check keeps each listener in the list once, so it is not called twice for one
	 * fix.
	 */
	public void subscribeToLocationUpdates(LocationListener listener) {
		if (!this.locationListeners.contains(listener)) {
			this.locationListeners.add(listener);
		}
	}

	public void unsubscribeLocationUpdates(LocationListener listener) {
		if (this.locationListeners.contains(listener)) {
			this.locationListeners.remove(listener);
		}
	}

	/**
	 * Only read and written through its getter and setter.
	 */
	boolean GSTTokenRequested = false;

	/**
	 * versionCode ties a stored GCM registration id to the build it was made with; a missing
	 * package is turned into an unchecked RuntimeException.
	 */
	private static int getAppVersion(Context context) {
		try {
		PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Takes the last dot-separated part of the package name, e.g.
	 * "dk.dalretec.customers.vd.core" gives "core". Pattern.quote is needed because split takes
	 * a regex, where "." matches any character.
	 */
	public static String getAppName(Context context) {
		// For a package name without dots the whole name is returned.
		String[] packageNameParts = (context.getPackageName().split(Pattern.quote(".")));
		return packageNameParts[packageNameParts.length - 1];
	}

	VDApplication vdApplication;
	protected GoogleApiClient mGoogleApiClient;
	LocationRequest mLocationRequest;
	/**
	 * Field shares its name with the locals in the GCM helpers; those use their own local
	 * preferences.
	 */
	SharedPreferences prefs;
	/**
	 * Ensures the missing Play Services dialog appears at most once per process.
	 */
	boolean playErrorShown = false;
	Settings settings = null;
	RefreshHandler refreshHandler;
	/**
	 * Guards start and stop so the handler is restarted only when it is not already running.
	 */
	boolean refreshHandlerRunning = false;
	/**
	 * Set true only in init when Play Services is available; while false, stopLocation does
	 * nothing.
	 */
	boolean usingPlayServices = false;
	/**
	 * Cache of route number to positions, filled by getPositions and setPositions so each route
	 * file is deserialised at most once while it stays cached.
	 */
	@SuppressLint("UseSparseArrays")
	Map<Long, ArrayList<Position>> positionsMap = new HashMap<Long, ArrayList<Position>>();
	
	AtomicInteger msgId = new AtomicInteger();
	/**
	 * Passed to SoundService as intent extras each time it is started.
	 */
	boolean doP4Sound, doTrafficSound;
	
	/**
	 * Created in onConnected and reused in onConnectionSuspended, because removing activity
	 * updates needs the same PendingIntent they were requested with.
	 */
	private PendingIntent mPendingIntent;
	/**
	 * Built in init from the location request; checkLocationServicesAvailable builds the settings
	 * request from it on each call.
	 */
	private LocationSettingsRequest.Builder mBuilder;
	/**
	 * Request code handed to startResolutionForResult; the top activity receives it back in
	 * onActivityResult.
	 */
	private static final int REQUEST_CHECK_SETTINGS = 1;

	/**
	 * Extra key under which the broadcast carries the Location, which is Parcelable.
	 */
	public static final String LOCATION = "dk.dalretec.customers.vd.core.app.LOCATION";
	public static final String LOCATIONCHANGEDNOTIFICATION = "dk.dalretec.customers.vd.core.app.LOCATIONCHANGED";

	/**
	 * From API 23 location is a runtime permission and enabling the my-location layer without it
	 * throws SecurityException, so the call is skipped when fine location is not granted; older
	 * versions grant it at install time.
	 */
	public static void setMyLocationEnabled(GoogleMap map, boolean status) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (App.getInstance().canAccessLocation())
				map.setMyLocationEnabled(status);
		} else {
			map.setMyLocationEnabled(status);
		}
	}
	
	/**
	 * Order matters: the application object is set before anything that calls getContext, and
	 * settings are loaded or created before CopyAsync, the auto sound check and the GCM timestamp,
	 * all of which read settings.
	 */
	protected void init(VDApplication vdApplication, boolean doP4Sound, boolean doTrafficSound, RefreshHandler refreshHandler) {
		System.out.println("POSC0 init");
		if (Build.VERSION.SDK_INT < 11) {
			System.setProperty("http.keepAlive", "false");
		}
		this.vdApplication = vdApplication;
		try {
			// Loading AsyncTask here makes its static initialisation run on the calling thread
			// rather than in whatever thread first uses it; any failure is ignored.
			Class.forName("android.os.AsyncTask");
		} catch (Exception e) {
		}
		this.refreshHandler = refreshHandler;		
		// With no stored row, newSettings inserts defaults and the row is read back so settings
		// carries the provider-assigned id that updateSettings filters on.
		settings = getSettingsFromDB();
		if (settings == null) {
			newSettings();
			settings = getSettingsFromDB();
		}
		
		// Copies bundled position files once in the background; see CopyAsync.
		CopyAsync copyAsync = new CopyAsync(getContext());
		copyAsync.execute("");
		

		this.doP4Sound = doP4Sound;
		this.doTrafficSound = doTrafficSound;

		// With auto sound on, the sound service and refresh handler start here without waiting for
		// an activity.
		if (settings.isDoAutoSound()) {
			startSoundService();
			startRefreshHandler();
		}

		// Records the current time in milliseconds, as a Double, and persists it at once.
		settings.setGCMTimestamp(new Double(new Date().getTime()));
		updateSettings();
		
		if (isPlayServicesAvailable()) {
			//if the play services is available proceed further to get the location or action updates
    		mGoogleApiClient = new GoogleApiClient.Builder(getContext()).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).addApi(ActivityRecognition.API).build();
    		usingPlayServices = true;
    		// Low-power fused updates every 10000 ms, no faster than every 5000 ms, and only after
    		// the device has moved at least 50 metres.
    		mLocationRequest = LocationRequest.create();
    	    mLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
    	    mLocationRequest.setInterval(UPDATE_INTERVAL);
    	    mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
    	    mLocationRequest.setSmallestDisplacement(50);
    	    
    	    // Always-show is on for the first settings check; checkLocationServicesAvailable turns
    	    // it off after the first resolution dialog has been started.
    	    mBuilder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
    	    mBuilder.setAlwaysShow(true);
		    
		    //Start PUSH notifications
    	    gcm = GoogleCloudMessaging.getInstance(getContext());
    	    // An empty id means none is stored or the app version changed, and either way a new
    	    // registration is made.
    	    regid = getRegistrationId(getContext());
    	    if (regid.isEmpty()) {
		        registerInBackground();
		    }
		    //End PUSH notifications;
		} else if(GooglePlayServicesUtil.isUserRecoverableError(this.getPlayServicesCode())){//attempt to fix play services outdated issue
			GooglePlayServicesUtil.showErrorNotification(this.getPlayServicesCode(), this.getContext());
		    //Show a notification asking the user to fix Google Play services.
		}
		// Location starts at launch only when following or sending positions is enabled.
		if (settings.isFollow() || settings.isSendpositions()) {
			startLocation();
	    }
	}
	
	private String SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Current GCM registration id, read from preferences in init or filled by the background
	 * registration.
	 */
	String regid;
	
	//Start PUSH notifications;
	/**
	 * Stores the registration ID.
	 *
	 * @param context application's context.
	 * @param regId registration ID for gcm
	 */
	private void storeRegistrationId(Context context, String regId) {
	    // Saves the id together with the versionCode so getRegistrationId can discard it after an
	    // update; commit writes synchronously.
	    final SharedPreferences prefs = getGCMPreferences(context);
	    int appVersion = getAppVersion(context);
	    Log.i(LOG_TAG, "Saving regId on app version " + appVersion);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString(PROPERTY_REG_ID, regId);
	    editor.putInt(PROPERTY_APP_VERSION, appVersion);
	    editor.commit();
	}

	/**
	 * Sends the GCM registration id to the backend.
	 */
	private void sendRegistrationIdToBackend() {
		 System.out.println("Regid obtained");
		 GCMRegisterTask task = new GCMRegisterTask(getContext(), regid);		 
		 task.execute();
	}
	
	/**
	 * Gets the current registration ID for application on GCM service, if there is one.
	 * <p>
	 * If result is empty, the app needs to register.
	 *
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private String getRegistrationId(Context context) {
	    final SharedPreferences prefs = getGCMPreferences(context);
	    String registrationId = prefs.getString(PROPERTY_REG_ID, "");
	    if (registrationId.isEmpty()) {
	    	Log.i(LOG_TAG, "Registration not found.");
	        return "";
	    }
	    // Check if app was updated; if so, it must clear the registration ID
	    // since the existing regID is not guaranteed to work with the new
	    // app version.
	    int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
	    int currentVersion = getAppVersion(context);
	    if (registeredVersion != currentVersion) {
	        Log.i(LOG_TAG, "App version changed.");
	        return "";
	    }
	    return registrationId;
	}
	
	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	private void registerInBackground() {
	    // Runs the blocking register call off the main thread in the order register, send to
	    // backend, store; if register throws IOException nothing is stored, so the next init tries
	    // again. The built message is not used by onPostExecute.
	    new AsyncTask<Void, Void, String>() {
	        @Override
	        protected String doInBackground(Void... params) {	            
	            String msg = "";
	            try {
	                if (gcm == null) {
	                    gcm = GoogleCloudMessaging.getInstance(getContext());
	                }
	                regid = gcm.register(SENDER_ID);	                
	                msg = "Device registered, registration ID=" + regid;
	                // Send the registration ID to the backend.
	                sendRegistrationIdToBackend();
	                // Persist the regID - no need to register again.
	                storeRegistrationId(getContext(), regid);	                
	            } catch (IOException ex) {
	                msg = "Error :" + ex.getMessage();
	            }
	            return msg;
	        }

	        @Override
	        protected void onPostExecute(String msg) {
	        	
	        }
	    }.execute(null, null, null);
	}
	
	/**
	 * Preference keys for the id and the version it was registered with.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	
	/**
	 * All GCM preference values live in this one private preferences file.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
	    return context.getSharedPreferences("test", Context.MODE_PRIVATE);
	}
	//End PuSH notifications;

	public void startLocation() {
		// Begin Google Play Services Location
		if (this.mGoogleApiClient != null && !this.mGoogleApiClient.isConnecting() && !this.mGoogleApiClient.isConnected()) {
			this.mGoogleApiClient.connect();
			Log.i(LOG_TAG, "Starting Google Play Services for location.");
		} else {
			Log.i(LOG_TAG, "Skipping start of Google Play Services for location.");
		}
	}

	public void stopLocation() {
		// Stop Google Play Services LOCATION_UPDATES.
		if (this.usingPlayServices && this.mGoogleApiClient != null) {
			this.mGoogleApiClient.disconnect();
			Log.i(LOG_TAG, "Stopping Google Play Services LOCATION_UPDATES.");
		} else {
			Log.i(LOG_TAG, "Skipping stopping Google Play Services LOCATION_UPDATES.");
		}
	}
	
	/**
	 * False when no client was created, i.e. Play Services was unavailable at init.
	 */
	public boolean isConnected(){
		boolean status = false;
		if(this.mGoogleApiClient != null){
			status = this.mGoogleApiClient.isConnected();
		}
		return status;
	}

	public boolean isPlayServicesAvailable() {
		return getPlayServicesCode() == ConnectionResult.SUCCESS;
	}
	/**
	 * Returns the raw ConnectionResult code, which init uses to decide whether the error is
	 * user-recoverable.
	 */
	public int getPlayServicesCode(){
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.getContext());
	}
	
	/**
	 * Set once a resolution dialog has been started, after which always-show is switched off for
	 * later checks.
	 */
	private boolean isAlertShownTwice = false;
	
	/**
	 * Does nothing unless init created both the client and the builder. The check is asynchronous;
	 * only RESOLUTION_REQUIRED acts, starting the system dialog on the last started activity,
	 * while SETTINGS_CHANGE_UNAVAILABLE and success are ignored.
	 */
	public void checkLocationServicesAvailable(){
		if(isPlayServicesAvailable()){
			if(this.mGoogleApiClient != null && this.mBuilder != null){
				if(isAlertShownTwice){//only force the settings dialog until it has been shown once
		    	    mBuilder.setAlwaysShow(false);
				}
				PendingResult<LocationSettingsResult> res = LocationServices.SettingsApi.checkLocationSettings(this.mGoogleApiClient, mBuilder.build());
				res.setResultCallback(new ResultCallback<LocationSettingsResult>(){
					@Override
					public void onResult(LocationSettingsResult result) {
						final com.google.android.gms.common.api.Status status = result.getStatus();
						switch (status.getStatusCode()){
							case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
							break;
							case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
								try{
									status.startResolutionForResult(getTopActivity(), REQUEST_CHECK_SETTINGS);
									isAlertShownTwice = true;
								}catch(IntentSender.SendIntentException ex){
									//Do nothing
								}
							break;
							default:
							break;
						}
					}
				});
			}
		}
	}

	/**
	 * 10000 ms, matching UPDATE_INTERVAL_IN_SECONDS 10 × 1000, used both as the location interval
	 * and as the activity recognition interval.
	 */
	private static final long UPDATE_INTERVAL = 10000;
	public static final int UPDATE_INTERVAL_IN_SECONDS = 10;
	private static final int MILLISECONDS_PER_SECOND = 1000;
	private static final int FASTEST_INTERVAL_IN_SECONDS = 5;
	/**
	 * 1000 × 5 = 5000 ms, the fastest accepted location rate.
	 */
	private static final long FASTEST_INTERVAL = MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;
	private static final String LOG_TAG = "AppClass";

	/**
	 * Last known fix; null until onConnected obtains one or the first update arrives.
	 */
	private Location location = null;
	@Override
	public void onLocationChanged(Location location) {
		
		Log.i(LOG_TAG, "Logging location " + location.toString() + " with activity " + this.lastActivity);
		String msg = "Updated Location: " + Double.toString(location.getLatitude()) + "," + Double.toString(location.getLongitude());
		Log.i(LOG_TAG, "Received location update from " + (this.usingPlayServices ? "Google Play Services" : "Legacy") + "Location provider.");
		Log.i(LOG_TAG, msg);
		this.location = location;
		
		// Settings are read for every fix, so switching send positions on or off takes effect
		// without restarting updates.
		if (getSettings().isSendpositions()) {
			sendPositionsList.add(new ActivityLocationPair(this.lastActivity, location));
		}

		// Do events for subscribers here
		for (LocationListener listener : this.locationListeners) {
			listener.onLocationChanged(location);
		}
		//Broadcast the new location to anyone who listens to it.
		Intent intent = new Intent(App.LOCATIONCHANGEDNOTIFICATION);
		intent.putExtra(App.LOCATION, location);
		this.getContext().sendBroadcast(intent);
	}

	public boolean hasLocation() {
		return true;
	}
	
	/**
	 * May return null before the first fix.
	 */
	public Location getLastLocation() {
		return this.location;
	}

	/**
	 * The running flag keeps repeated starts, e.g. from several activityStarted calls, from
	 * restarting the handler; it calls restart and then sleep with 2000.
	 */
	protected void startRefreshHandler() {
		if (!refreshHandlerRunning) {
			refreshHandler.restart();			
			refreshHandler.sleep(2000);
			refreshHandlerRunning = true;
		}
	}
	
	/**
	 * The handler keeps running while auto sound is on; the timestamp is written either way,
	 * recording when a stop was last requested.
	 */
	protected void stopRefreshHandler() {
		if (refreshHandlerRunning && !settings.isDoAutoSound()) {
			refreshHandler.stop();
			refreshHandlerRunning = false;
			Log.i("AppClass", "Refresh all activities stoppped, stopping refreshhandler");
		}
		this.setRefreshHandlerTimeStamp(new Date());
	}
	
	/**
	 * With auto sound on, stop is skipped and start does nothing because the flag is still set, so
	 * no restart happens.
	 */
	protected void restartRefreshHandler() {
		stopRefreshHandler();
		startRefreshHandler();
	}
	
	/**
	 * Stored values of -1 or 0 read back as null, so setRefreshHandlerTimeStamp(null) round-trips
	 * to null.
	 */
	public Date getRefreshHandlerTimeStamp(){
		SharedPreferences prefs = this.getContext().getSharedPreferences("RefreshHandlerSharedPreferences", Context.MODE_PRIVATE);
		long timestampMs = prefs.getLong("RefreshHandlerTimeStamp", -1);
		return timestampMs > 0?new Date(timestampMs):null;
	}
	
	/**
	 * A null date is stored as -1, which the getter turns back into null.
	 */
	public void setRefreshHandlerTimeStamp(Date date){
		SharedPreferences prefs = this.getContext().getSharedPreferences("RefreshHandlerSharedPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		if(date != null){
			editor.putLong("RefreshHandlerTimeStamp", date.getTime());
		}else{
			editor.putLong("RefreshHandlerTimeStamp", -1);
		}
		Log.i(LOG_TAG, "Updating time stamp for RefreshHandler: "+date);
		editor.commit();		
	}
	
	public void setAppInForeground(boolean appInForeground){
		settings.setIsAppInForeground(this.getContext(), appInForeground);
	}
	
	/**
	 * startService is asynchronous, so the static instance can still be null right after starting
	 * it; callers must handle a null result.
	 */
	public SoundService getSoundService() {
		if (SoundService.SoundServiceInstance == null) {
			startSoundService();
		}
		return SoundService.SoundServiceInstance;
	}

	/**
	 * Forces the stop even when auto sound is on, so the service is restarted with the current
	 * sound flags.
	 */
	public void restartSoundService() {
		stopSoundService(true);
		startSoundService();
	}

	/**
	 * The extras carry the sound flags given to init under the keys "doP4Sound" and "doTraffic".
	 */
	public void startSoundService() {
		Intent i = new Intent(getContext(), SoundService.class);
		i.putExtra("doP4Sound", doP4Sound);
		i.putExtra("doTraffic", doTrafficSound);
		getContext().startService(i);
	}

	/**
	 * An unforced stop with auto sound on leaves the service running and only asks it to check its
	 * status; otherwise the service is stopped and then stopService is sent. Exceptions from the
	 * service are swallowed so stopping carries on.
	 */
	public void stopSoundService(boolean forceStop) {
		if (!forceStop && settings.isDoAutoSound()) {
			Log.i("AppClass", "SOUND all activities stoppped. Autoplay is on, so skip call to stop SoundService (if running).");
			SoundService ss = getSoundService();
			if (ss != null) {
				try {
					ss.checkForSoundServiceStatus(false);
				} catch (Exception e) {

				}
			}
		} else { // Stop!
			SoundService ss = getSoundService();
			if (ss != null) {
				try {
					ss.stop();
				} catch (Exception e) {

				}
			}
			Intent i = new Intent(getContext(), SoundService.class);
			getContext().stopService(i);
			Log.i("AppClass", "SOUND, stopping soundservice. Forced stop: " + forceStop);
		}
	}

	/**
	 * Counts started-but-not-stopped activities; it stays correct only if every activity calls
	 * activityStarted and activityStopped exactly once each.
	 */
	private int activityCounter = 0;
	/**
	 * Last activity passed to activityStarted; it is not cleared in activityStopped.
	 */
	private Activity topActivity = null;

	public Activity getTopActivity() {
		return topActivity;
	}

	public boolean hasActiveActivities() {
		return activityCounter > 0;
	}

	/**
	 * Only the first activity, when the count is still 0, starts the refresh handler and location;
	 * the counter is raised afterwards so that check sees the previous count.
	 */
	public void activityStarted(Activity activity) {
		if (activityCounter == 0) {
			startRefreshHandler();
			if (this.settings.isFollow() || this.settings.isSendpositions()) {
				startLocation(); // Request location updates
		    }
		}

		// App start for the first time, start showing the play services
		// not-installed dialog.
		if (!playErrorShown && !this.usingPlayServices && (activity instanceof MainActivity)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			AlertDialog alert = builder.setTitle(R.string.no_play_services).setMessage(R.string.legacy_location_message)
			.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create();

			alert.show();

			playErrorShown = true;
		}
		activityCounter++;
		topActivity = activity;
		Log.d("AppClass", "Activity started [" + activity.getClass().getName() + "] current number " + activityCounter);
		//Analytics
		Analytics.doAnalyticsScreenEvent(activity, activity.getClass().getSimpleName());
	}

	/**
	 * When the last activity stops, the refresh handler is stopped, and location too unless
	 * positions are being sent, so route tracking continues in the background.
	 */
	public void activityStopped(Activity activity) {
		activityCounter--;
		Log.d("AppClass", "Activity stopped [" + activity.getClass().getName() + "] current number " + activityCounter);
		if (activityCounter == 0) { // Last Activity is stopped
			stopRefreshHandler(); // Stop refreshhandler if no activity is
			// active
			if (!settings.isSendpositions()) {
				stopLocation(); // Stop location
		    }
		}
	}

	private List<Category> categories;

	public List<Category> getCategories() {
		return this.categories;
	}

	public void setCategories(List<Category> categories) {
		this.categories = categories;
	}

	/**
	 * Application context, which outlives any single activity; requires init to have run.
	 */
	public Context getContext(){
		return this.vdApplication.getApplicationContext();
	}
	
	/**
	 * Checks the memory cache first, then deserialises "<routeNumber>.pos" from private storage,
	 * e.g. route 42 reads "42.pos". On any failure it returns a new empty list that is not cached,
	 * so the next call tries the file again.
	 */
	public ArrayList<Position> getPositions(long routeNumber) {
		ArrayList<Position> positions = positionsMap.get(routeNumber);
		if (positions == null) {
			FileInputStream fis = null;
			try {
				fis = this.getContext().openFileInput(routeNumber + ".pos");
				ObjectInputStream is = new ObjectInputStream(fis);
				positions = (ArrayList<Position>) is.readObject();
				is.close();
				positionsMap.put(routeNumber, positions);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					if (fis != null) fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (positions == null) {
				positions = new ArrayList<Position>();
			}
		}
		return positions;
	}

	/**
	 * The cache is updated before writing, so this process sees the new list even if the write
	 * fails; I/O errors are only logged while a NullPointerException is rethrown.
	 */
	public void setPositions(long routeNumber, ArrayList<Position> positions) {
		positionsMap.put(routeNumber, positions);
		FileOutputStream fos = null;
		try {
			fos = this.getContext().openFileOutput(routeNumber + ".pos", Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(positions);
			os.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException npe) {
			HashMap<String, String> details = new HashMap<String, String>(2);
			details.put("On opening file", routeNumber + ".pos");
			details.put("Value of context", this.getContext() == null ? " was null" : this.getContext().toString());
			throw npe;
		} finally {
			try {
				if (fos != null) fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Plain holders, only read and written through their getters and setters.
	 */
	String GSTToken;
	Date GSTDate;
	
	public String getGSTToken() {
		return GSTToken;
	}

	public void setGSTToken(String gSTToken) {
		GSTToken = gSTToken;
	}

	public Date getGSTDate() {
		return GSTDate;
	}

	public void setGSTDate(Date gSTDate) {
		GSTDate = gSTDate;
	}

	public boolean getGSTTokenRequested() {
		return GSTTokenRequested;
	}

	public void setGSTTokenRequested(boolean gSTTokenRequested) {
		GSTTokenRequested = gSTTokenRequested;
	}

	/**
	 * Reads every settings row in ascending _id order and keeps the last, so the highest id wins;
	 * returns null when there are no rows or no cursor.
	 */
	protected Settings getSettingsFromDB() {
		Cursor cursor = this.getContext().getContentResolver().query(Settings.CONTENT_URI, null, null, null, "_id asc");
		Settings current = null;
		try {
			if (cursor == null) {
				current = null;
			} else {
				while (cursor.moveToNext()) {
					Settings settings = new Settings();
					current = settings.buildFromCursor(cursor);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return current;
	}

	public Settings getSettings() {
		return settings;
	}

	/**
	 * Defaults: following on, auto sound off, GCM timestamp -1 and positions not yet copied, so
	 * CopyAsync runs on first launch.
	 */
	protected void newSettings() {
		Settings settings = new Settings();
		settings.setPositionsCopied(false);
		settings.setUpdateInitial(null);
		settings.setUpdateOneMinute(null);
		settings.setUpdateFiveMinute(null);
		settings.setUpdateOneHour(null);
		settings.setUpdateOneDay(null);
		settings.setUpdateOneWeek(null);
		settings.setSecurityText(3);
		settings.setDoAutoSound(false);
		settings.setGCMTimestamp(new Double(-1));
		settings.setFollow(true);
		this.getContext().getContentResolver().insert(Settings.CONTENT_URI, settings.getContentValues());
	}

	/**
	 * Filters on the settings id, so settings must have been read from the provider, as init does
	 * after inserting defaults.
	 */
	public void updateSettings() {
		this.getContext().getContentResolver().update(Settings.CONTENT_URI, settings.getContentValues(), "_id=" + settings.getId(), null);
	}
	
	/**
	 * Only fine location is checked; coarse-only grants count as no access.
	 */
	public boolean canAccessLocation() {
		return hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	public boolean canAccessPhone() {
		return hasPermission(Manifest.permission.CALL_PHONE);
	}
	
	/**
	 * Context.checkSelfPermission exists from API 23; the callers in this class reach it only
	 * after checking SDK_INT >= M.
	 */
	public boolean hasPermission(String perm) {
		return PackageManager.PERMISSION_GRANTED == this.getContext().checkSelfPermission(perm);
	}
	
	/**
	 * Google Play callback and handlers *
	 */
	@Override
	public void onConnected(Bundle dataBundle) {
		Log.i(LOG_TAG, "onConnected()");
		try {		
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (canAccessLocation())
					location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
			} else {
				location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage() + e.getStackTrace().toString());
		}
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (canAccessLocation())
					LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
			} else {
				LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage() + e.getStackTrace().toString());
		}
		
		// Start activity recognition
		Intent recognitionIntent = new Intent(this.getContext(), ActivityRecognitionService.class);
		// FLAG_UPDATE_CURRENT with request code 0 reuses any matching PendingIntent, updating its
		// extras, so repeated connections do not create new ones.
		mPendingIntent = PendingIntent.getService(this.getContext(), 0, recognitionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		try {
			ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(mGoogleApiClient, UPDATE_INTERVAL, mPendingIntent);
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage() + e.getStackTrace().toString());
		}
		
		if(location != null){
			LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
			NewRouteActivity.getInstance().onConnection(latLng);
			AddressSearchActivity.getInstance().onConnection(latLng);
		}
	}
	
	@Override
	public void onConnectionSuspended(int cause) {
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			try {
				LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
				ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(mGoogleApiClient, mPendingIntent);
			} catch (Exception e) {
				Log.e(LOG_TAG, e.getMessage().toString() + e.getStackTrace().toString());
			}
		}
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		if (connectionResult.hasResolution()) {
		}
	}
	
	/** Unique instance property */
	private static String sID = null;

	private static final String INSTALLATION = "INSTALLATION";

	/**
	 * Returns a unique id for the installation of the app. The Id is randomly generated as unique and saved in a file in internal storage.
	 */
	public synchronized String id() {
		if (sID == null) {
			File installation = new File(this.getContext().getFilesDir(), INSTALLATION);
			try {
				if (!installation.exists()) {
					writeInstallationFile(installation);
				}
				sID = readInstallationFile(installation);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return sID;
	}

	/**
	 * Reads the whole file as bytes and decodes them with the default charset; a UUID is ASCII, so
	 * it decodes to the same text.
	 */
	private String readInstallationFile(File installation) throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		return new String(bytes);
	}

	/**
	 * Writes a random 36-character UUID string, which later calls read back.
	 */
	private void writeInstallationFile(File installation) throws IOException {
		FileOutputStream out = new FileOutputStream(installation);
		String id = UUID.randomUUID().toString();
		out.write(id.getBytes());
		out.close();
	}
	
	private String lastActivity = "UNKNOWN";
	/**
	 * Grows by one entry per fix while sending positions is on; consumers take entries through
	 * getSendPositionsList.
	 */
	private CopyOnWriteArrayList<ActivityLocationPair> sendPositionsList = new CopyOnWriteArrayList<ActivityLocationPair>();
	
	/**
	 * Toggles following: an entity already followed with category below 1 is unsubscribed and true
	 * is returned; otherwise it is (re)subscribed with its category, replacing any existing
	 * record, and false is returned. E.g. followed with category 0 gives unsubscribe; followed
	 * with category 2 gives an updated subscription. Subscriptions are saved before the network
	 * task runs.
	 */
	public boolean follow(Followable itemToFollow, Activity activity) {
		System.out.println("PUSH: Follow pressed " + itemToFollow.getFollowEntityId() + " " + itemToFollow.getFollowEntityType());
		
		GCMSubscribeTask task = new GCMSubscribeTask(this.getContext(), itemToFollow.getFollowEntityId(), itemToFollow.getFollowEntityType(), itemToFollow.getCategory());
		// For a WinterArea the task is sent with category -1 whatever its own category is.
		if (itemToFollow instanceof WinterArea) {
			task = new GCMSubscribeTask(this.getContext(), itemToFollow.getFollowEntityId(), itemToFollow.getFollowEntityType(), -1);
		}
		boolean unsubscribe = false;
		if (isFollowing(itemToFollow) && (itemToFollow.getCategory() < 1)) { // Unsubscribe, defined as already following but without valid category
			// Then remove
			Subscription toRemove = null;
			for (Subscription subscription : getSubscriptions()) {
				if (subscription.getEntityId().equalsIgnoreCase(itemToFollow.getFollowEntityId()) && subscription.getEntityType().equalsIgnoreCase(itemToFollow.getFollowEntityType())) {
					toRemove = subscription;
				}
			}
			// The subscriptions field has already been filled by getSubscriptions above; with no
			// match toRemove is null and the removal does nothing.
			subscriptions.remove(toRemove);
			task.setUnsubscribe(true);	
			unsubscribe = true;
			Analytics.doAnalyticsEvent(activity, Analytics.AnalyticsCategory.EVENT, Analytics.AnalyticsAction.UNFOLLOW,"" + itemToFollow.getFollowEntityType());
		} else {
			//Display a alert once for follow for category defined by its entity type.
			showAlert(itemToFollow.getFollowEntityType(), itemToFollow.getAlertTitle(), itemToFollow.getAlertMessage(), activity);
			Subscription toAdd = new Subscription();
			toAdd.setEntityId(itemToFollow.getFollowEntityId());
			toAdd.setEntityType(itemToFollow.getFollowEntityType());
			toAdd.setCategory(itemToFollow.getCategory());
			// Avoid duplicate subscriptions for the same entity
			removeSubscriptionIfExists(toAdd);
			getSubscriptions().add(toAdd);
			Analytics.doAnalyticsEvent(activity, Analytics.AnalyticsCategory.EVENT, Analytics.AnalyticsAction.FOLLOW,"" + itemToFollow.getFollowEntityType());
		}
		saveSubscriptions();
		task.execute();
		return unsubscribe;
	}

	/**
	 * Matches type and id case-insensitively and removes only the last match; since follow always
	 * calls this before adding, each entity keeps one record.
	 */
	private void removeSubscriptionIfExists(Subscription sub) {
		Subscription toremove = null;
		for (Subscription subscription : getSubscriptions()) {
			if (subscription.getEntityType().equalsIgnoreCase(sub.getEntityType()) && subscription.getEntityId().equalsIgnoreCase(sub.getEntityId()))
				toremove = subscription;
		}
		if (toremove != null) {
			subscriptions.remove(toremove);
		}
	}

	/**
	 * Rewrites the whole table by deleting every row and inserting each subscription, then
	 * rebuilds the lookup cache from the provider so getSubscription sees the stored data.
	 */
	protected void saveSubscriptions() {
		this.getContext().getContentResolver().delete(Subscription.CONTENT_URI, null, null);
		for (Subscription subscription : getSubscriptions()) {
			this.getContext().getContentResolver().insert(Subscription.CONTENT_URI, subscription.getContentValues());
		}
		updateSubscriptionCache();
	}

	/**
	 * Case-insensitive on both entity id and type.
	 */
	public boolean isFollowing(Followable itemToFollow) {
		for (Subscription subscription : getSubscriptions()) {
			if (subscription.getEntityId().equalsIgnoreCase(itemToFollow.getFollowEntityId()) && subscription.getEntityType().equalsIgnoreCase(itemToFollow.getFollowEntityType())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Matching here is case-sensitive. When not followed it returns 0 for a WinterArea and -1 for
	 * anything else.
	 */
	public int getCategory(Followable followable) {
		for (Subscription s : getSubscriptions()) {
			if (s.getEntityType().equals(followable.getFollowEntityType()) && s.getEntityId().equals(followable.getFollowEntityId())) {
				return s.getCategory();
			}
		}
		return followable instanceof WinterArea ? 0 : -1; // Default when not following
	}

	/**
	 * Entity type, then entity id, to subscription; rebuilt from the provider by
	 * updateSubscriptionCache.
	 */
	private Map<String, Map<String, Subscription>> cachedSubscriptions = null;

	/**
	 * Returns null when the provider gives no cursor and an empty list when there are no rows.
	 */
	protected CopyOnWriteArrayList<Subscription> getSubscriptionsFromDB() {

		Cursor cursor = this.getContext().getContentResolver().query(Subscription.CONTENT_URI, null, null, null, "_id asc");
		CopyOnWriteArrayList<Subscription> tempSubscriptons = new CopyOnWriteArrayList<Subscription>();
		CopyOnWriteArrayList<Subscription> stored = null;
		try {
			if (cursor == null) {
				stored = null;
			} else {
				while (cursor.moveToNext()) {
					Subscription subscription = new Subscription().buildFromCursor(cursor);
					tempSubscriptons.add(subscription);
				}
				stored = tempSubscriptons;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return stored;
	}

	/**
	 * Loaded from the provider on first use; later changes are made in memory and written by
	 * saveSubscriptions.
	 */
	private CopyOnWriteArrayList<Subscription> subscriptions = null;

	protected CopyOnWriteArrayList<Subscription> getSubscriptions() {
		if (subscriptions == null) {
			subscriptions = getSubscriptionsFromDB();
		}
		return subscriptions;
	}
	
	/**
	 * Locks on this, the same lock id uses. Lookup is two exact-case map gets, e.g. type "ROAD"
	 * then id "17"; an unknown type or id gives null.
	 */
	public Subscription getSubscription(String entityId, String entityType){				
		synchronized (this) {
			if(cachedSubscriptions == null) {
				updateSubscriptionCache();
			}
			Map<String, Subscription> entityIdToSubscriptionMap = cachedSubscriptions.get(entityType);
			return entityIdToSubscriptionMap != null ? entityIdToSubscriptionMap.get(entityId) : null;
		}
	}

	/**
	 * Replaces the whole map; for duplicate type and id the row with the higher _id overwrites the
	 * earlier one.
	 */
	private void updateSubscriptionCache() {
		cachedSubscriptions = new HashMap<String, Map<String, Subscription>>();
		CopyOnWriteArrayList<Subscription> subscriptionList = getSubscriptionsFromDB();
		for (Subscription subscription : subscriptionList) {
			Map<String, Subscription> entityIdToSubscriptionMap = cachedSubscriptions.get(subscription.getEntityType());
			if(entityIdToSubscriptionMap == null) {
				entityIdToSubscriptionMap = new HashMap<String, Subscription>();
				cachedSubscriptions.put(subscription.getEntityType(), entityIdToSubscriptionMap);
			}
			entityIdToSubscriptionMap.put(subscription.getEntityId(), subscription);
		}		
	}

	/**
	 * Returns the last matching row in _id order, or null when none exists or no cursor is
	 * returned.
	 */
	protected Alert getAlertWithId(String alertId) {
		Cursor cursor = this.getContext().getContentResolver().query(Alert.CONTENT_URI, null, "alertid=?", new String[] { alertId }, "_id asc");
		Alert stored = null;
		Alert current = null;
		try {
			if (cursor == null) {
				stored = null;
			} else {
				while (cursor.moveToNext()) {
					current = new Alert().buildFromCursor(cursor);
				}
				stored = current;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return stored;
	}

	public void showAlert(String alertId, String title, String message, Activity activity) {		
		showAlert(alertId, title, message, 1, activity);
	}
	
	/**
	 * Creates a zero-count record if missing, then returns true while the shown count is below
	 * show, e.g. show 1 with count 0 gives true; it does not increment, which updateAlert does.
	 */
	public boolean showAlert(String alertId, int show) {
		boolean shouldShow = false;
		Alert current = getAlertWithId(alertId);
		if (current == null) {
			current = new Alert();
			current.setAlertId(alertId);
			current.setShown(0);
			this.getContext().getContentResolver().insert(Alert.CONTENT_URI, current.getContentValues());
		}
		current = getAlertWithId(alertId);
		if (current == null || current.getShown() < show) {
			shouldShow = true;
		}
		return shouldShow;
	}
	
	/**
	 * Creates the record if missing, then adds one to its shown count.
	 */
	public void updateAlert(String alertId) {
		Alert current;
		current = getAlertWithId(alertId);
		if (current == null) {
			current = new Alert();
			current.setAlertId(alertId);
			current.setShown(0);
			this.getContext().getContentResolver().insert(Alert.CONTENT_URI,current.getContentValues());
		}
		current = getAlertWithId(alertId);
		current.setShown(current.getShown() + 1);
		this.getContext().getContentResolver().update(Alert.CONTENT_URI, current.getContentValues(), "_id=?", new String[]{ Long.toString(current.getId()) });
	
	}
	
	/**
	 * Nothing is recorded when activity is null. The count is raised before the dialog appears;
	 * with show 1 the first call shows it and stores 1, and later calls see 1 < 1 as false.
	 */
	public void showAlert(String alertId, String title, String message, int show, Activity activity) {
		if (activity != null) {
			Alert current;
			current = getAlertWithId(alertId);
			if (current == null) {
				current = new Alert();
				current.setAlertId(alertId);
				current.setShown(0);
				this.getContext().getContentResolver().insert(Alert.CONTENT_URI, current.getContentValues());
			}
			current = getAlertWithId(alertId);
			if (current.getShown() < show) {
				current.setShown(current.getShown() + 1);
				this.getContext().getContentResolver().update(Alert.CONTENT_URI, current.getContentValues(), "_id=?", new String[] { Long.toString(current.getId()) });
				AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
				alertDialog.setTitle(title);
				alertDialog.setMessage(message);
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertDialog.show();
			}
		}
	}

	/**
	 * Finds or, when create is true, inserts a record with version 0, then sets its date to now;
	 * with no record and create false nothing happens.
	 */
	public void touchSync(String entityname, boolean create) {
		Sync sync = getSync(entityname);
		if (sync == null && create) {
			sync = new Sync();
			sync.setSyncName(entityname);
			sync.setSyncVersion(0L);
			Uri providerUri = this.getContext().getContentResolver().insert(Sync.CONTENT_URI, sync.getContentValues());
			// The new row id is taken from the last path segment of the inserted URI.
			sync.setId(Long.valueOf(providerUri.getLastPathSegment()));
		}
		if (sync != null) {
			sync.setSyncDate(new Date());
			this.getContext().getContentResolver().update(Sync.CONTENT_URI, sync.getContentValues(), "syncName=?", new String[] { entityname });
		}
	}

	/**
	 * Scans every row and returns the first whose name matches case-insensitively, or null.
	 */
	public Sync getSync(String entityname) {
		Cursor cursor = this.getContext().getContentResolver().query(Sync.CONTENT_URI, null, null, null, null);
		Sync stored = null;
		Sync current = null;
		try {
			if (cursor == null) {
				stored = null;
			} else {
				while (cursor.moveToNext()) {
					Sync sync = new Sync();
					sync = sync.buildFromCursor(cursor);
					if (sync.getSyncName().equalsIgnoreCase(entityname)) {
						current = sync;
						break;
					}
				}
				stored = current;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return stored;
	}
	
	/*
	 * Methods to help with push and areas.
	 */

	public void pushAreaSave(Area area) {
		if (area.getId() == null) {
			Uri providerUri = this.getContext().getContentResolver().insert(Area.CONTENT_URI, area.getContentValues());
			area.setId(Long.valueOf(providerUri.getLastPathSegment()));
			area.setAreaId(area.getId().toString());
			// In SQLite "==" is the same as "=".
			this.getContext().getContentResolver().update(Area.CONTENT_URI, area.getContentValues(), "_id== ?", new String[]{ Long.toString(area.getId()) });
		} else {
			this.getContext().getContentResolver().update(Area.CONTENT_URI, area.getContentValues(), "_id== ?", new String[] { Long.toString(area.getId()) });
		}
		// Execute a location subscribe GCM task
		GCMSubscribeAreaTask task = new GCMSubscribeAreaTask(this.getContext(), area);  
		task.execute();
		
		// Add a timelimit subscription for the area
		pushTimelimitSave(area);
	}
	
	public void pushTimelimitSave(Area area) {
		// Execute a timelimit subscribe GCM task
		GCMSubscribeTimeLimitTask task = new GCMSubscribeTimeLimitTask(this.getContext(), area);
		task.execute();
	}

	public void pushToggle(boolean toggled) {
		GCMTogglePushTask task = new GCMTogglePushTask(this.getContext(), toggled);
		task.execute();
	}

	/**
	 * Counts all area rows; 0 when no cursor is returned.
	 */
	public int pushNumbersOfArea() {
		Cursor cursor = this.getContext().getContentResolver().query(Area.CONTENT_URI, null, null, null, "_id asc");
		int stored = 0;
		try {
			if (cursor == null) {
				stored = 0;
			} else {
				stored = cursor.getCount();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return stored;
	}

	/**
	 * The unsubscribe task is started before the row is deleted; area.getId() must be non-null
	 * here.
	 */
	public void pushDeleteArea(Area area) {
		GCMUnSubscribeAreaTask task = new GCMUnSubscribeAreaTask(this.getContext(), area); // Execute a unsubscribe GCM
		task.execute();
		this.getContext().getContentResolver().delete(Area.CONTENT_URI, "_id=?", new String[] { Long.toString(area.getId()) });
	}

	/**
	 * Returns the last matching row, or null when none exists.
	 */
	public Area pushAreaWithId(long id) {
		Cursor cursor = this.getContext().getContentResolver().query(Area.CONTENT_URI, null, "_id=?", new String[] { Long.toString(id) }, "_id asc");
		Area stored = null;
		Area current = null;
		try {
			if (cursor == null) {
				stored = null;
			} else {
				while (cursor.moveToNext()) {
					Area area = new Area();
					area = area.buildFromCursor(cursor);
					current = area;
				}
				stored = current;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return stored;
	}

	/**
	 * Several areas may share a name; the one with the highest _id is returned.
	 */
	public Area pushAreaWithName(String name) {
		Cursor cursor = this.getContext().getContentResolver().query(Area.CONTENT_URI, null, "name=?", new String[] { name }, "_id asc");
		Area stored = null;
		Area current = null;
		try {
			if (cursor == null) {
				stored = null;
			} else {
				while (cursor.moveToNext()) {
					Area area = new Area();
					area = area.buildFromCursor(cursor);
					current = area;
				}
				stored = current;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return stored;
	}

	/**
	 * Reports the global follow setting, unlike isFollowing(Followable), which checks one entity's
	 * subscription.
	 */
	public boolean isFollowing() {
		return settings.isFollow();
	}

	/**
	 * Persists the flag before starting location, which only connects if not already connecting or
	 * connected.
	 */
	public void doFollow() {
		settings.setFollow(true);
		updateSettings();
		startLocation();
	}

	/**
	 * Location keeps running while positions are being sent.
	 */
	public void doUnFollow() {
		settings.setFollow(false);
		updateSettings();
		if (!settings.isSendpositions()) { // Only stop updates if not currently set to gather positions after route has started
			Log.i(LOG_TAG, "stopLocation()");
			stopLocation();
		}
	}

	/**
	 * Copies every asset under "cachedpos" into private storage with the same file name, the
	 * directory getPositions reads from. The copied flag is set only after a file has been copied,
	 * so a failure on the first file lets the next launch retry.
	 */
	class CopyAsync extends AsyncTask<String, Integer, Void> {
		Context context;
		
		public CopyAsync(Context context) {
			this.context = context;
		}
		
		@Override
		protected Void doInBackground(String... params) {
			// Reads and updates the shared settings object from the background thread.
			if (!settings.isPositionsCopied()) {
				try {
					String[] list = context.getResources().getAssets().list("cachedpos");
					for (String filename : list) {
						String cachedFilename = "cachedpos/" + filename;
						InputStream in = context.getResources().getAssets().open(cachedFilename);
						FileOutputStream fos = context.openFileOutput(filename,Context.MODE_PRIVATE);
						Util.copyFile(in, fos);
						settings.setPositionsCopied(true);
						updateSettings();
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}	

}
