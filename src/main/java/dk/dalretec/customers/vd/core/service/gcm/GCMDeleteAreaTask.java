/*
 * Deletes one area on the push service in the background by sending its id as the areaId parameter
 * with a DELETE request; failures are only logged.
 */
package dk.dalretec.customers.vd.core.service.gcm;

import android.content.Context;
import android.util.Log;

import dk.dalretec.customers.vd.core.Constants;
import dk.dalretec.customers.vd.core.model.Area;

import java.util.HashMap;

import org.json.JSONObject;

public class GCMDeleteAreaTask extends GCMAbstractTask{
	Context context;
	Area area;
	protected static final String LOG_TAG = "GCMSubscribeTask";
	
	public GCMDeleteAreaTask(Context context, Area area){
		super(context);
		this.area = area;
	}
	@Override
	protected Void doInBackground(Void... params) {
		try {
			HashMap<String,String> urlParams = new HashMap<String,String>();
			urlParams.put("areaId", String.valueOf(area.getId()));
			// No body is sent; executeHttp adds the device and app identity to urlParams before
			// the call.
			JSONObject result = executeHttp(Constants.URLPREFIX + "push/deletearea", urlParams, null, null, "DELETE");
			Log.i(LOG_TAG, "Push deletearea response: " + result.toString());
		}catch (Exception e) {
			Log.e(LOG_TAG, "Error deleting area", e);
		}
		return null;
	}
	
}
