/* Stand-in for Fabric's Kit (a crash-reporting SDK, not served in a form this code fits): a part that Fabric.with
   starts. */
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
	/** Starts the kit for the app. */
	protected abstract void onStart(Context context);
}
