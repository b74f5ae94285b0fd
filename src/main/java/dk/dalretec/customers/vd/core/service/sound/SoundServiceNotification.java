/*
 * Builds and posts the single ongoing notification used while audio plays, under one fixed id.
 * create picks a layout by platform level, cancels any earlier copy, then posts the new one. Media
 * buttons are wired through getPendingIntent, which sends a command number to SoundService as an
 * intent extra. On newer platforms the logo opens the given url in a viewer activity. cancel
 * removes the notification and can be called on its own.
 */
package dk.dalretec.customers.vd.core.service.sound;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.SplashScreenActivity;

public class SoundServiceNotification extends AppWidgetProvider {
	private static final int NOTIFICATION_ID = R.id.notification_sound_service;
	
	public static void create(Context context, boolean playing, String caption, String url) {
		Notification notification;
		// Jelly Bean and later get the custom layout with close, play/pause and next buttons plus
		// a url link; older levels get a plain text notification whose only action is stop.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notification = SoundServiceNotification.createCutomLayoutNotification(context, url);
		}else {
			notification = SoundServiceNotification.createNotification(context);
		}

		// Cancelling first clears any notification already posted under NOTIFICATION_ID before the
		// new one is posted under the same id.
		cancel(context);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			// An exception from notify is caught and ignored, so a failure to show the
			// notification goes unreported.
			notificationManager.notify(NOTIFICATION_ID, notification);
		} catch (Exception e) {}
	}

	/**
	 * Tapping this text-only notification sends the stop command rather than opening an activity.
	 * notificationIntent is configured but never passed to the builder.
	 */
	private static Notification createNotification(Context context) {
		Intent notificationIntent = new Intent(context, SplashScreenActivity.class);
		notificationIntent.setFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		// Create the pending intents (1 = close)
		PendingIntent closeIntent = SoundServiceNotification.getPendingIntent(context, SoundService.INTENT_EXTRA_STOP);

		Notification notification = new NotificationCompat.Builder(context).
				setContentTitle(context.getResources().getString(R.string.app_name)).
				setSmallIcon(R.drawable.applogo).
				setStyle(new NotificationCompat.BigTextStyle().bigText(context.getResources().getString(R.string.audio_playback_notification))).
				setAutoCancel(false).
				setContentIntent(closeIntent).
				build();
		// FLAG_ONGOING_EVENT keeps the notification from being swiped away, so it stays until
		// cancel is called.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;

		return notification;
	}

	public static Notification createCutomLayoutNotification(Context context, String url) {
		// Uri.parse is given the url as passed in, so the logo button opens whatever activity
		// handles ACTION_VIEW for that address.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_ACTIVITY_NEW_TASK lets the activity start from the notification, outside any
		// existing activity stack.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent logoIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

		// Create the pending intents (1 = close, 2 = play/pause, 3 = next)
		PendingIntent closeIntent = SoundServiceNotification.getPendingIntent(context, SoundService.INTENT_EXTRA_STOP);
		PendingIntent playIntent = SoundServiceNotification.getPendingIntent(context, SoundService.INTENT_EXTRA_PLAYPAUSE);
		PendingIntent nextIntent = SoundServiceNotification.getPendingIntent(context, SoundService.INTENT_EXTRA_NEXT);

		// Create the remote view
		RemoteViews v = new RemoteViews(context.getPackageName(), R.layout.notification_media_control);
		v.setOnClickPendingIntent(R.id.close, closeIntent);
		v.setOnClickPendingIntent(R.id.playpause, playIntent);
		v.setOnClickPendingIntent(R.id.next, nextIntent);
		v.setOnClickPendingIntent(R.id.logo, logoIntent);

		// Create a small view for this notification
		RemoteViews v_small = new RemoteViews(context.getPackageName(), R.layout.notification_media_control_small);
		v_small.setOnClickPendingIntent(R.id.close, closeIntent);
		v_small.setOnClickPendingIntent(R.id.playpause, playIntent);
		v_small.setOnClickPendingIntent(R.id.logo, logoIntent);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
				.setSmallIcon(R.drawable.applogo)
				.setPriority(NotificationCompat.PRIORITY_MAX);
		Notification notification = builder.build();
		// The custom views are assigned directly to the built Notification, replacing the default
		// content views the builder created.
		notification.bigContentView = v;
		notification.contentView = v_small;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		
		notification.bigContentView.setTextViewText(R.id.title, context.getResources().getString(R.string.app_name));
		notification.contentView.setTextViewText(R.id.title, context.getResources().getString(R.string.app_name));

		return notification;
	}

	/**
	 * The command number goes into the INTENT_EXTRA_MEDIA_CONTROL extra, which SoundService reads
	 * to choose the action. For example, a command of 3 also becomes the type string "3".
	 */
	public static PendingIntent getPendingIntent(Context context, int command) {
		Intent intent = new Intent(context, SoundService.class);
		intent.putExtra(SoundService.INTENT_EXTRA_MEDIA_CONTROL, command);
		intent.setAction(SoundService.INTENT_EXTRA_MEDIA_CONTROL);
		// distinct type per command keeps the pending intents from replacing each other
		intent.setType(Integer.toString(command));
		// All three buttons share request code 0, so only the per-command type keeps them distinct
		// under FLAG_UPDATE_CURRENT.
		return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Removes the notification posted by create, matched by the same NOTIFICATION_ID.
	 */
	public static void cancel(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(NOTIFICATION_ID);
	}
	
}
