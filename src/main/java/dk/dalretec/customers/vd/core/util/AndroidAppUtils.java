package dk.dalretec.customers.vd.core.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Helpers for opening other apps by package name.
 */
public class AndroidAppUtils {

	public static boolean isAppPackageInstalled(String packageName, Context context) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Null when the package has no launcher activity.
	 */
	public static Intent getLaunchIntentForAppPackage(String packageName, Context context) {
		return context.getPackageManager().getLaunchIntentForPackage(packageName);
	}

	/**
	 * Opens the package's page in the Google Play app, or on the Google Play web site when no app
	 * handles market links.
	 */
	public static void launchGooglePlayForAppPackage(String packageName, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
			context.startActivity(intent);
		}
	}
}
