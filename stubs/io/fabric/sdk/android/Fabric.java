/* Stand-in for Fabric's Fabric (a crash-reporting SDK, not served in a form this code fits): starts the kits it is
   given, once each kind, and logs them. */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class Fabric {
	private static final List<Class<?>> started = new ArrayList<Class<?>>();

	private Fabric() {
	}

	public static synchronized void with(Context context, Kit... kits) {
		for (Kit kit : kits) {
			if (!started.contains(kit.getClass())) {
				started.add(kit.getClass());
				kit.onStart(context);
				Log.i("Fabric", "Started " + kit.getClass().getSimpleName() + " for " + context.getPackageName());
			}
		}
	}
}
