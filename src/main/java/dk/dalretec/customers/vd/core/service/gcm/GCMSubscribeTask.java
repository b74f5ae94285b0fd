/*
 * Registers or deregisters pushes for a single entity by id and type, with a POST to
 * push/registerpush or a DELETE to push/deregisterpush. The category is sent only when it is not
 * -1.
 */
package dk.dalretec.customers.vd.core.service.gcm;

import android.content.Context;
import android.util.Log;

import dk.dalretec.customers.vd.core.Constants;

import java.util.HashMap;

public class GCMSubscribeTask extends GCMAbstractTask {

	protected static final String LOG_TAG = "GCMSubscribeTask";

	String entityId, entityType;
	int category;
    Context context;

	/**
	 * Read in doInBackground, so setUnsubscribe has to be called before execute for it to take
	 * effect.
	 */
	boolean unsubscribe = false;

	public GCMSubscribeTask(Context context, String entityId, String entityType, int category) {
		super(context);
        this.context = context;
		this.entityId = entityId;
		this.entityType = entityType;
		this.category = category;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			String action;
			if (unsubscribe)
				action = "deregisterpush";
			else
				action = "registerpush";

			String url = Constants.URLPREFIX + "push/" + action;

			HashMap<String, String> getParams = new HashMap<String, String>();
			getParams.put("entityId", entityId);
			getParams.put("entityType", entityType);
			// -1 marks that there is no category, and the parameter is then left out of the
			// request entirely.
			if (category != -1)
				getParams.put("category", String.valueOf(category));

			executeHttp(url, getParams, null, "", unsubscribe ? "DELETE" : "POST");
		} catch (Exception e) {
			Log.e(LOG_TAG, "Error (de)registering push", e);
		}

		return null;

	}

	public void setUnsubscribe(boolean unsubscribe) {
		this.unsubscribe = unsubscribe;
	}

}
