/*
 * Subscribes an area or a route to pushes in the background, choosing the subscribetopolygon
 * endpoint for routes and subscribetoarea otherwise. The id is sent as "routeId" or "areaId"
 * together with the category, and the area's JSON forms the POST body.
 */
package dk.dalretec.customers.vd.core.service.gcm;

import android.content.Context;
import android.util.Log;

import dk.dalretec.customers.vd.core.Constants;
import dk.dalretec.customers.vd.core.model.Area;

import java.util.HashMap;

public class GCMSubscribeAreaTask extends GCMAbstractTask {

	protected static final String LOG_TAG = "GCMSubscribeTask";

	Area area;
	Context context;

	public GCMSubscribeAreaTask(Context context, Area area) {
		super(context);
		this.area = area;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			String url = Constants.URLPREFIX + "push/"
					+ (area.isRoute() ? "subscribetopolygon" : "subscribetoarea");

			HashMap<String, String> getParams = new HashMap<String, String>();
			// isRoute() is checked again here, so the parameter name always matches the endpoint
			// chosen above.
			getParams.put(area.isRoute() ? "routeId" : "areaId", String.valueOf(area.getId()));
			getParams.put("category", String.valueOf(area.getCategory()));

			super.executeHttp(url, getParams, null, super.getAreaAsJson(area).toString(), "POST");
		} catch (Exception e) {
			Log.e(LOG_TAG, "Error subscribing to area", e);
		}

		return null;

	}
}
