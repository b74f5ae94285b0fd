/*
 * Sends one background HTTP request that turns push muting on or off: a DELETE to the push/mute
 * endpoint when constructed with toggled true, otherwise a POST.
 */
package dk.dalretec.customers.vd.core.service.gcm;

import android.content.Context;
import android.util.Log;

import dk.dalretec.customers.vd.core.Constants;

/**
 * 
 * Toggle mute of push.
 *
 */
public class GCMTogglePushTask extends GCMAbstractTask{
	protected static final String LOG_TAG = GCMTogglePushTask.class.getCanonicalName();


	private boolean toggled;
	private Context context;
	/***
	 * toggled == true --> delete
	 * else --> post
	 */
	public GCMTogglePushTask(Context context, boolean toggled){
		super(context);
		this.toggled = toggled;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		try {
			// The request carries no parameters, no headers argument and an empty body, so only
			// the HTTP method tells the server which way to switch; any failure is only logged and
			// the task still returns null.
			executeHttp(Constants.URLPREFIX + "push/mute", null, null, "", toggled?"DELETE":"POST");
		}
		catch(Exception e) {
			Log.e(LOG_TAG, "Error toggling mute", e);
		}
		return null;

	}
}
