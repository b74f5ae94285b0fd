/* Stand-in for Play services' GooglePlayServicesUtil (Play services base, not served in a form this code fits): the
   stand-ins of stubs/ are built into the app, so Play services are always there (SUCCESS) and no error of theirs
   can be mended by installing or updating an app. */
package com.google.android.gms.common;

import android.content.Context;
import android.util.Log;

public final class GooglePlayServicesUtil {
	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public static boolean isUserRecoverableError(int errorCode) {
		return false;
	}

	public static void showErrorNotification(int errorCode, Context context) {
		Log.w("GooglePlayServicesUtil", "Play services error " + errorCode + " in " + context.getPackageName());
	}
}
