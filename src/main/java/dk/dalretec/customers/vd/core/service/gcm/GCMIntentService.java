/*
 * Processes incoming GCM push messages on the service's worker thread and turns each one into
 * either an in-app banner or a system notification. A push is acted on only when its "deviceId"
 * extra matches the app's own id; for traffic and roadwork pushes the record is first downloaded,
 * upserted into the content provider and read back to build an intent for the swipeable popup.
 * When an activity is in the foreground a Crouton is shown on its UI thread; otherwise a
 * notification is posted whose id is the hash of entityId plus entityType. Notification ids are
 * tracked in SharedPreferences, and the wake lock is released at the end of every onHandleIntent
 * call.
 */
package dk.dalretec.customers.vd.core.service.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.Constants;
import dk.dalretec.customers.vd.core.DialogActivity;
import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.content.popups.WebContentSwipeablePopup;
import dk.dalretec.customers.vd.core.model.AbstractEntity;
import dk.dalretec.customers.vd.core.model.ActionPopup;
import dk.dalretec.customers.vd.core.model.PopupEntity;
import dk.dalretec.customers.vd.core.model.RoadWork;
import dk.dalretec.customers.vd.core.model.Traffic;
import dk.dalretec.customers.vd.core.model.WinterArea;
import dk.dalretec.customers.vd.core.util.StringUtils;
import dk.dalretec.customers.vd.core.util.Util;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends IntentService {

	static final String LOG_TAG = "GcmIntentService";

	public GCMIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		// WE only care for GCM incoming messages.
		if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) { // has effect of unparcelling Bundle
			String title = intent.getExtras().getString("title");
			String message = intent.getExtras().getString("message");
			String entityId = intent.getExtras().getString("entityId");
			String entityType = intent.getExtras().getString("entityType");
			final String deviceId = intent.getExtras().getString("deviceId");
			String icon	= intent.getExtras().getString("icon");
			
			// A push with an empty or missing deviceId is only logged and produces no banner or
			// notification.
			if (!StringUtils.isEmpty(deviceId)) {
				// The comparison ignores case; only a matching id leads to anything being
				// displayed.
				if (deviceId.equalsIgnoreCase(App.getInstance().id())) {
					sendNotification(title, message, entityType, entityId, icon);
					Log.i(LOG_TAG, "Received: " + extras.toString());
				} else {
					// On a mismatch nothing is shown; the received id is handed to a
					// GCMDeleteDeviceTask, which is posted through a Handler rather than executed
					// inline.
					new Handler().post(new Runnable() {
						
						@Override
						public void run() {
							Log.e(LOG_TAG, "Received: not correct deviceId " + deviceId);
							GCMDeleteDeviceTask t = new GCMDeleteDeviceTask(GCMIntentService.this);
							t.deviceId = deviceId;
							t.execute();
						}
					});
				}
			} else Log.i(LOG_TAG, "No device ID received from push message");
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GCMBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Unknown keys, and a push without an icon (null), fall back to the app logo.
	 */
	private int getIcon(String value) {
		// Switching on a null String throws a NullPointerException, so null is mapped to the empty
		// string and ends up at the default logo.
		switch (value == null ? "" : value) {
			case "app":
				return R.drawable.applogo_notification;
			case "alert":
				return R.drawable.ic_alert_24dp;
			case "info":
				return R.drawable.ic_info_24dp;
			case "error":
				return R.drawable.ic_error_24dp;
		}
		return R.drawable.applogo;
	}

	/**
	 * App messages are never downloaded: the popup intent carries no extras, and the icon comes
	 * only from the push's "icon" key via getIcon.
	 */
	private void displayAppMessage(NotificationManager mNotificationManager, String title, String msg, String entityType, String entityId, String icon) {
		Intent i = new Intent(this, WebContentSwipeablePopup.class);
		// if ui is active, show it immediately
		if (App.getInstance().hasActiveActivities()) {

			int resId = getIcon(icon);
			int color = R.color.vdblue;

			App.getInstance().getTopActivity().runOnUiThread(new InnerRunnable(msg, i, resId, color));

		} else {
			// no ui active, post notification
			int resId = getIcon(icon);
			
			// Concatenating id and type means a repeated push for the same entity gets the same
			// notification id and request code and replaces the earlier one.
			String id = entityId + entityType;
			// The hash is also the PendingIntent request code, so notifications for different
			// entities keep separate PendingIntents under FLAG_UPDATE_CURRENT.
			PendingIntent contentIntent = addBackStack(this, i, id.hashCode());

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(resId).setContentTitle(title).setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
					.setContentText(msg).setAutoCancel(true);
			mBuilder.setContentIntent(contentIntent);


			// The notification accent colour is set only when the new push icon set is in use,
			// matching the white icons chosen in sendNotification.
			if(Util.isNewPushIcons())
			{
				mBuilder.setColor( ContextCompat.getColor(this, R.color.notification_background));
			}


			int newNotificationID = id.hashCode();
			// Records the new id and returns an older id to remove, or -1 when nothing has to be
			// cancelled.
			int notificationCancelID = updateNotificationList(getApplicationContext(), newNotificationID);
			if (notificationCancelID != -1) {
				mNotificationManager.cancel(notificationCancelID);
			}
			mNotificationManager.notify(newNotificationID, mBuilder.build());
		}
	}

	/**
	 * Carries the message, target intent, icon and colour onto the top activity's UI thread,
	 * because a Crouton has to be built and shown there.
	 */
	class InnerRunnable implements Runnable {
		String message;
		Intent intent;
		int resourceId;
		int color;

		InnerRunnable(String message, Intent intent, int resourceId, int color) {
			super();
			this.message = message;
			this.intent = intent;
			this.resourceId = resourceId;
			this.color = color;

		}

		@Override
		public void run() {
			Style.Builder builder = new Style.Builder();
			// The banner stays visible for 7000 ms, i.e. seven seconds.
			Configuration configuration = new Configuration.Builder().setDuration(7000).build();
			builder.setImageResource(resourceId);
			builder.setConfiguration(configuration);
			builder.setBackgroundColor(color);
			builder.setGravity(Gravity.LEFT);

			Style st = builder.build();
			Crouton crouton = Crouton.makeText(App.getInstance().getTopActivity(), message, st);
			crouton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the banner starts the popup from whichever activity is on top at
					// that moment, not the one that was on top when the push arrived.
					App.getInstance().getTopActivity().startActivity(intent);
				}
			});
			crouton.show();
		}

	}

	/**
	 * App messages take their own path; every other type first goes through getIntentForEntity,
	 * which makes network and provider calls, so this has to run off the main thread, as it does
	 * here in onHandleIntent.
	 */
	private void sendNotification(String title, String msg, String entityType, String entityId, String icon) {
		NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		Log.i(LOG_TAG, "sendNotification - entityType: " + entityType);

		if ("appmessage".equalsIgnoreCase(entityType)) {
			displayAppMessage(mNotificationManager, title, msg, entityType, entityId, icon);
		} else {

			Intent i = getIntentForEntity(entityType, entityId);

			// A null intent means the entity could not be downloaded or found; with an activity in
			// the foreground a dialog tells the user the item is no longer active, and otherwise
			// the push is silently dropped.
			if (i == null) {
				if (App.getInstance().hasActiveActivities()) {
					DialogActivity.launchActivityDialog(this, "Ikke aktiv", "Den pågældende melding er ikke længere aktiv", true);
				}
			} else {

				// The fallback small icon, for an intent whose "resourceId" is 0 (no push icon for
				// the event type); a notification without a valid small icon is refused.
				int defaultResourceInt = 0;

				if(Util.isNewPushIcons())
				{
					defaultResourceInt =  R.drawable.roadsign_trafikmelding_push_white;
				}
				else
				{
					defaultResourceInt =  R.drawable.roadsign_trafikmelding_push_color;
				}


				if (App.getInstance().hasActiveActivities()) {
					int resId = i.getIntExtra("resourceId", defaultResourceInt);
					int color = R.color.vdblue;

					App.getInstance().getTopActivity().runOnUiThread(new InnerRunnable(msg, i, resId, color));

				} else {
					
					int resId = i.getIntExtra("resourceId", defaultResourceInt);
					// getIntExtra only falls back when the extra is absent, so an extra that is
					// present but 0 is replaced here explicitly.
					if (resId == 0) resId = defaultResourceInt;

					String id = entityId + entityType;
					PendingIntent contentIntent = addBackStack(this, i, id.hashCode());

					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(resId).setContentTitle(title).setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
							.setContentText(msg).setAutoCancel(true);
					mBuilder.setContentIntent(contentIntent);

					if(Util.isNewPushIcons())
					{
						mBuilder.setColor( ContextCompat.getColor(this, R.color.notification_background));
					}

					
					int newNotificationID = id.hashCode();
					int notificationCancelID = updateNotificationList(getApplicationContext(), newNotificationID);
					if (notificationCancelID != -1) {
						mNotificationManager.cancel(notificationCancelID);
					}
					mNotificationManager.notify(newNotificationID, mBuilder.build());
				}
			}

		}

	}
	
	/**
	 * Keeps a comma-separated list of notification ids, oldest first, and returns the id the
	 * caller should cancel, or -1. A repeated id is moved to the end and returned itself. When
	 * five or more other ids are stored, the oldest is dropped and returned, so at most five ids
	 * are kept; for example "10,20,30,40,50" with new id 60 returns 10 and stores
	 * "20,30,40,50,60".
	 */
	public int updateNotificationList(Context ctx, int newNotificationID) {
		final String DATA_STORE = "AppNotificationsStore";
		final String DATA_KEY = "AppNotificationsData";
		final int DATA_STORE_SIZE = 4;
		
		int cancelID = -1;
		
		SharedPreferences appNotificationsStore = ctx.getSharedPreferences(DATA_STORE, Context.MODE_PRIVATE);
		// An empty store splits into a single empty token whose parse fails; the exception is
		// printed and the token is skipped, so the list simply starts empty.
		String IDs = appNotificationsStore.getString(DATA_KEY, "");
		String[] notificationIDsArray = IDs.split(",");
		
		List<Integer> notificationIDs = new ArrayList<Integer>();
		boolean idPresendInList = false;
		for (String s : notificationIDsArray) {
			try {
				int num = Integer.parseInt(s);
				if (num != newNotificationID) {
					notificationIDs.add(num);
				} else {
					idPresendInList = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// A repeated id takes precedence over trimming, so in that case the list is not shortened.
		if (idPresendInList) {
			cancelID = newNotificationID;
		} else if (notificationIDs.size() > DATA_STORE_SIZE) {
			cancelID = notificationIDs.remove(0);
		}
		
		String new_ids = "";
		for (Integer id : notificationIDs) {
			new_ids += "" + id + ",";
		}
		// The new id is always appended last, which keeps the list oldest-first so that remove(0)
		// drops the oldest entry.
		new_ids += "" + newNotificationID;
		
		// commit() writes synchronously, so the next push handled on this worker thread reads the
		// updated list.
		appNotificationsStore.edit().putString(DATA_KEY, new_ids).commit();
		Log.i(LOG_TAG, "Notification List: [" + new_ids + "] new: " + newNotificationID + ", cancel: " + cancelID);
		
		return cancelID;
	}

	/**
	 * Wraps the target intent in its manifest parent stack, so back navigation from the popup
	 * leads into the app. The first intent in that stack is flagged with INTENT_EXTRA_SKIP_FLASH.
	 */
	public PendingIntent addBackStack(Context context, Intent i, int requestCode) {

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context.getApplicationContext());
		stackBuilder.addNextIntentWithParentStack(i);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (stackBuilder.getIntentCount() > 0) {
			stackBuilder.editIntentAt(0).putExtra("INTENT_EXTRA_SKIP_FLASH", true);;
		}
		// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent that has the same
		// request code and intent, so a repeated push shows the newly downloaded list.
		return stackBuilder.getPendingIntent(requestCode, PendingIntent.FLAG_UPDATE_CURRENT);

	}

	/**
	 * Runs a query with a single selection argument ordered by _id and converts each row with the
	 * prototype's buildFromCursor. A null cursor yields an empty list, the cursor is closed even
	 * if building a row fails, and a row that is not a PopupEntity makes the cast throw.
	 */
	protected List<PopupEntity> getEntities(Uri contentUri, String selection, String param, AbstractEntity obj) {
		Cursor c = getContentResolver().query(contentUri, null, selection, new String[] { param }, "_id asc");

		List<PopupEntity> filtereddata = new ArrayList<PopupEntity>();
		if (c != null) {
			try {
				while (c.moveToNext()) {
					Object entity = obj.buildFromCursor(c);
					if (entity instanceof ActionPopup)
						Log.i(LOG_TAG, "Processing ActionPopup " + entity.toString());

					PopupEntity PopupInterfaceEntity = (PopupEntity) entity;
					filtereddata.add(PopupInterfaceEntity);

					if (entity instanceof ActionPopup)
						Log.i(LOG_TAG, "Succes: Processing ActionPopup " + entity.toString());

				}
			} finally {
				c.close();
			}
		}
		return filtereddata;
	}

	/**
	 * Only "TrafficEventA" (traffic2realtime endpoint) and "TrafficEventB" (roadwork endpoint) are
	 * downloaded; any other type returns without a request. The record under "trafficEvent" is
	 * upserted by syncId, and a response without that key only logs a warning. Errors are logged
	 * and rethrown so that getIntentForEntity gives up, although the B branch logs only
	 * IOExceptions before they propagate.
	 */
	protected void downloadAndSaveEntity(String entityType, String entityId) throws Exception {
		String url = "";
		if (entityType.equalsIgnoreCase("TrafficEventA")) {
			Log.i(LOG_TAG, "Downloading TrafficEventA ");

			JSONObject object = null;
			try {
				// The entity id is URL-encoded as UTF-8 because it is placed directly in the query
				// string.
				url = Constants.URLPREFIX + "traffic2realtime/json?syncId=" + URLEncoder.encode(entityId, "UTF-8");
				object = getJson(url);

			} catch (Exception e) {
				Log.e(LOG_TAG, "Error downloading json from url: " + url + "\n" + e.getMessage());
				throw e;
			}
			Traffic traffic = new Traffic();
			try {
				Log.i(LOG_TAG, "Traffic building");
				if (object.has("trafficEvent")) {

					JSONObject objectToParse = object.getJSONObject("trafficEvent");

					Log.i(LOG_TAG, "Traffic building " + objectToParse);
					traffic = traffic.buildFromJSON(objectToParse);
					Log.i(LOG_TAG, "Traffic built " + traffic.getSyncId());
					ContentValues vals = traffic.getContentValues();
					save(vals, entityId, Traffic.CONTENT_URI, "syncId");
				} else {
					Log.w(LOG_TAG, "Traffic was not build.");
				}
			} catch (JSONException e) {
				reportJSONError(entityId, entityType, url, object != null ? object.toString() : "null", e);
				throw e;
			}

		} else if (entityType.equalsIgnoreCase("TrafficEventB")) {

			Log.i(LOG_TAG, "Downloading TrafficEventB ");

			JSONObject object = null;
			try {

				url = Constants.URLPREFIX + "roadwork/json?syncId=" + URLEncoder.encode(entityId, "UTF-8");
				object = getJson(url);
			} catch (IOException e) {
				Log.e(LOG_TAG, "Error downloading json from url: " + url + "\n" + e.getMessage());
				throw e;
			}
			RoadWork roadwork = new RoadWork();
			try {
				Log.i(LOG_TAG, "RoadWork building");

				if (object.has("trafficEvent")) {
					roadwork = roadwork.buildFromJSON(object.getJSONObject("trafficEvent"));

					Log.i(LOG_TAG, "RoadWork built " + roadwork);
					ContentValues vals = roadwork.getContentValues();
					save(vals, entityId, RoadWork.CONTENT_URI, "syncId");
				} else {
					Log.w(LOG_TAG, "RoadWork was not build.");
				}
			} catch (JSONException e) {
				reportJSONError(entityId, entityType, url, object != null ? object.toString() : "null", e);
				throw e;
			}
		}
	}

	private void reportJSONError(String entityId, String entityType, String url, String json, Exception e) {
		Log.e(LOG_TAG, "Error handling response from server. entityID: " + entityId + ", entityType: " + entityType + ", url: " + url + "\njson: " + json, e);
	}

	/**
	 * Upserts a row: when a row whose fieldName column equals entityId exists it is updated,
	 * otherwise the values are inserted. A null cursor counts as no row, which leads to an insert.
	 */
	protected void save(ContentValues values, String entityId, Uri uri, String fieldName) {
		Cursor c = getContentResolver().query(uri, null, fieldName + "=?", new String[] { entityId }, null);
		boolean exists = false;
		if (c != null) {
			try {
				exists = c.moveToFirst();
			} finally {
				c.close();
			}
		}
		if (exists) {
			Log.i(LOG_TAG, "save update entityId=" + entityId + " uri=" + uri + " idfield=" + fieldName + " contentvalues=" + values);
			// _ID is removed before the update so the existing row keeps its primary key.
			values.remove(BaseColumns._ID);
			getContentResolver().update(uri, values, fieldName + "=?", new String[] { entityId });
		} else {
			Log.i(LOG_TAG, "save insert entityId=" + entityId + " uri=" + uri);
			getContentResolver().insert(uri, values);

		}

	}

	/**
	 * Issues a GET with no parameters through Util.executeHttp; a response that is not a JSON
	 * object makes the constructor throw a JSONException.
	 */
	protected JSONObject getJson(String url) throws Exception {
		Log.i(LOG_TAG, "Fetching URL: " + url);
		HashMap<String, String> params = new HashMap<String, String>();
		String json = Util.executeHttp(url, params, null, null, "GET", LOG_TAG, getApplicationContext());

		JSONObject result = new JSONObject(json);		
		Log.i(LOG_TAG, "Downloaded push content: " + result);
		return result;
	}

	/**
	 * Returns null for an empty type, a failed download, no matching rows or an unknown type.
	 * Otherwise the intent targets the swipeable popup and carries a "resourceId" icon, the
	 * matching entities as "list" and "offset" 0.
	 */
	protected Intent getIntentForEntity(String entityType, String entityId) {
		Intent i = null;
		if (StringUtils.isEmpty(entityType)) {
			Log.w(LOG_TAG, "getIntentForEntity: Entity type is null");
		} else {
			// try to download Traffic or RoadWork
			try {
				downloadAndSaveEntity(entityType, entityId);

			} catch (Exception e) {
				// Any exception from the download is swallowed here and null is returned, because
				// i has not been assigned yet.
				return i;
			}
			List<PopupEntity> popups = null;

			if (entityType.equalsIgnoreCase("TrafficEventA")) {

				// Traffic and roadwork rows are looked up by their mcid column, while WinterArea
				// rows below are looked up by syncId.
				popups = getEntities(Traffic.CONTENT_URI, "mcid=?", entityId, new Traffic());

				if (popups.size() > 0) {
					i = new Intent(this, WebContentSwipeablePopup.class);

					i.putExtra("resourceId", ((Traffic) popups.get(0)).getPushIconnameResourceId(this));
					i.putParcelableArrayListExtra("list", new ArrayList(popups));
					i.putExtra("offset", 0);
				}

			} else if (entityType.equalsIgnoreCase("TrafficEventB")) {
				popups = getEntities(RoadWork.CONTENT_URI, "mcid=?", entityId, new RoadWork());

				if (popups.size() > 0) {
					i = new Intent(this, WebContentSwipeablePopup.class);
					i.putExtra("resourceId", ((RoadWork) popups.get(0)).getPushIconnameResourceId(this));
					i.putParcelableArrayListExtra("list", new ArrayList(popups));
					i.putExtra("offset", 0);
				}

			} else if (entityType.equalsIgnoreCase("WinterArea")) {
				popups = getEntities(WinterArea.CONTENT_URI, "syncId=?", entityId, new WinterArea());

				if (popups.size() > 0) {
					i = new Intent(this, WebContentSwipeablePopup.class);
					// Winter areas always use the same road-sign icon instead of an icon taken
					// from the entity.
					i.putExtra("resourceId", R.drawable.roadsign_glat_vej_push);
					i.putParcelableArrayListExtra("list", new ArrayList(popups));
					i.putExtra("offset", 0);
				}

			}

		}
		return i;

	}
}
