/*
 * Unregisters this device from the push service in the background with a DELETE request whose body
 * is an empty JSON object.
 */
package dk.dalretec.customers.vd.core.service.gcm;

import android.content.Context;
import android.util.Log;

import dk.dalretec.customers.vd.core.Constants;

import org.json.JSONObject;

public class GCMDeleteDeviceTask extends GCMAbstractTask{
	Context context;
	protected static final String LOG_TAG = "GCMSubscribeTask";
	
	public GCMDeleteDeviceTask(Context context){
		super(context);
	}
	@Override
	protected Void doInBackground(Void... params) {
		/* ------------ DELETE DEVICE --------------- */
		try {
			// With null params, executeHttp supplies only the appId, deviceId and deviceType
			// parameters, which identify the device.
			JSONObject result = executeHttp(Constants.URLPREFIX + "push/removeAndroidDevice", null, null, "{}", "DELETE");
			Log.i(LOG_TAG, "Push deleteAndroidDevice response: " + result.toString());
		}catch (Exception e) {
			Log.e(LOG_TAG, "Error deleting device", e);
		}
		return null;
	}
	
}
