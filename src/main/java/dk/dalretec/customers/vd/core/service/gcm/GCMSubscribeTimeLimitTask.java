/*
 * Sends the area's or route's time-limit JSON as the body of a POST to push/timelimit, with the id
 * passed as "routeId" or "areaId". Failures are only logged.
 */
package dk.dalretec.customers.vd.core.service.gcm;

import android.content.Context;
import android.util.Log;

import dk.dalretec.customers.vd.core.Constants;
import dk.dalretec.customers.vd.core.model.Area;

import java.util.HashMap;

public class GCMSubscribeTimeLimitTask extends GCMAbstractTask {

	protected static final String LOG_TAG = "GCMTimeLimitTask";

	Area area;
    Context context;

	public GCMSubscribeTimeLimitTask(Context context, Area area) {
		super(context);
		this.area = area;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			String url = Constants.URLPREFIX + "push/timelimit";

			HashMap<String, String> getParams = new HashMap<String, String>();
			getParams.put(area.isRoute() ? "routeId" : "areaId", String.valueOf(area.getId()));

			// A null time limit is replaced by an object with an empty "timelimits" array, so the
			// request still carries a well-formed JSON body.
			String jsonResult = area.getTimeLimit() != null ? area.getTimeLimit() : "{\"timelimits\":[]}";
			super.executeHttp(url, getParams, null, jsonResult, "POST");
		} catch (Exception e) {
			Log.e(LOG_TAG, "Error registering time limit", e);
		}

		return null;

	}

}
