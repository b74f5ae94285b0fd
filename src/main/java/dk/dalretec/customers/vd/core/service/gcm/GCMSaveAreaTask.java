/*
 * Posts the given Area, serialised by GCMAbstractTask.getAreaAsJson, as the JSON body of a POST to
 * push/savearea in the background. There are no query parameters, and failures are only logged.
 */
package dk.dalretec.customers.vd.core.service.gcm;

import android.content.Context;
import android.util.Log;

import dk.dalretec.customers.vd.core.Constants;
import dk.dalretec.customers.vd.core.model.Area;

public class GCMSaveAreaTask extends GCMAbstractTask {

	protected static final String LOG_TAG = "GCMSubscribeTask";

	Area area;
	Context context;

	public GCMSaveAreaTask(Context context, Area area) {
		super(context);
		this.area = area;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			String url = Constants.URLPREFIX + "push/savearea";
			super.executeHttp(url, null, null, super.getAreaAsJson(area).toString(), "POST");
		} catch (Exception e) {
			Log.e(LOG_TAG, "Error saving area", e);
		}

		return null;

	}
}
