/*
 * Side-menu row that opens an app package. startApp first checks through AndroidAppUtils whether
 * the package is installed, then starts its launch intent. When the package is missing, or has no
 * launcher activity, it opens the store page instead. Any exception on this path ends in a toast
 * naming the row.
 */
package dk.dalretec.customers.vd.core.sidemenu;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import dk.dalretec.customers.vd.core.util.AndroidAppUtils;

/**
 * Opens another app by its package name, or its Google Play page when it is not installed.
 */
public class AppLinkMenuItem extends MenuItem {
	private static final String LOG_TAG = "AppLinkMenuItem";

	String packageName;
	String popuptext;
	boolean showAlert;

	public AppLinkMenuItem(String name, String packageName, String popuptext, int drawable, boolean showAlert) {
		super.setText(name);
		super.setImage(drawable);
		this.packageName = packageName;
		this.popuptext = popuptext;
		this.showAlert = showAlert;
	}

	public String getPopuptext() {
		return popuptext;
	}

	public void startApp(Activity activity) {
		try {
			if (AndroidAppUtils.isAppPackageInstalled(packageName, activity)) {
				Intent appIntent = AndroidAppUtils.getLaunchIntentForAppPackage(packageName, activity);

				// The launch intent is null when an installed package has no launcher activity, so
				// such packages also go to the store page.
				if (appIntent != null) {
					Log.i(LOG_TAG, "Found app for package: " + packageName);
					activity.startActivity(appIntent);
				} else {
					Log.i(LOG_TAG, "Could not find launch intent for package: " + packageName);
					AndroidAppUtils.launchGooglePlayForAppPackage(packageName, activity);
				}
			} else {
				Log.i(LOG_TAG, "Could not find installed app for package: " + packageName);
				AndroidAppUtils.launchGooglePlayForAppPackage(packageName, activity);
			}
		} catch (Exception e) {
			// The toast is shown for any exception, including one from starting an installed app.
			Toast.makeText(activity, "Kunne ikke hente " + getText() + " i Google Play", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

}
