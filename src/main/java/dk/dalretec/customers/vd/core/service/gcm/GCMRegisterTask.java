/*
 * Sends the device's GCM registration token to the server's registerAndroidDevice endpoint as a
 * "token" GET parameter, in the background through GCMAbstractTask.executeHttp; any failure is
 * only logged.
 */
package dk.dalretec.customers.vd.core.service.gcm;

import android.content.Context;
import android.util.Log;

import dk.dalretec.customers.vd.core.Constants;

import java.util.HashMap;

public class GCMRegisterTask extends GCMAbstractTask {

	protected static final String LOG_TAG = "GCMRegisterTask";

	String regId;

	public GCMRegisterTask(Context context, String regId) {
		super(context);
		this.regId = regId;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			String url = Constants.URLPREFIX + "push/registerAndroidDevice";
			HashMap<String, String> getParams = new HashMap<String, String>();
			getParams.put("token", regId);

			// The return value is ignored, so the caller learns nothing about whether the
			// registration succeeded.
			executeHttp(url, getParams, null, "", "GET");
		} catch (Exception e) {
			Log.e(LOG_TAG, "Error registering device", e);
		}

		return null;
	}

}
