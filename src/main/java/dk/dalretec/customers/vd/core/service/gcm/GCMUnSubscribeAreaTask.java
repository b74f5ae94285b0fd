/*
 * Removes a push subscription for one Area in the background with a DELETE request. The Area's
 * isRoute flag picks both the parameter name and the endpoint path.
 */
package dk.dalretec.customers.vd.core.service.gcm;

import android.content.Context;
import android.util.Log;

import dk.dalretec.customers.vd.core.Constants;
import dk.dalretec.customers.vd.core.model.Area;

import java.util.HashMap;

public class GCMUnSubscribeAreaTask extends GCMAbstractTask{
	protected static final String LOG_TAG = "GCMSubscribeTask";

	Area area;
	Context context;

	public GCMUnSubscribeAreaTask(Context context, Area area){
		super(context);
		this.area = area;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			HashMap<String, String> parameters = new HashMap<String, String>();
			// For example, a route with id 7 sends routeId=7 to push/unsubscribetopolygon, while a
			// plain area with id 7 sends areaId=7 to push/unsubscribetoarea.
			parameters.put(area.isRoute()?"routeId":"areaId", String.valueOf(area.getId()));
			executeHttp(Constants.URLPREFIX + "push/" + (area.isRoute()?"unsubscribetopolygon":"unsubscribetoarea"), parameters, null, "", "DELETE");
		}
		catch(Exception e) {
			// Errors are swallowed after logging, so the caller gets no signal that the
			// unsubscribe failed.
			Log.e(LOG_TAG, "Error unsubscribing to push area", e);
		}
		return null;

	}
}
