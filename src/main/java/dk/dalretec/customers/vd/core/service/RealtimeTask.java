/*
 * Collects the syncIds of all traffic rows, then makes one GET request per syncId and writes the
 * returned event over the matching row, all on the background thread. The ids are gathered before
 * any network call, so the cursor is closed before the updates touch the same table. A failure on
 * one event is logged, and the loop goes on with the next one.
 */
package dk.dalretec.customers.vd.core.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.util.Log;

import dk.dalretec.customers.vd.core.Constants;
import dk.dalretec.customers.vd.core.model.Traffic;
import dk.dalretec.customers.vd.core.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Refreshes the stored traffic events from the realtime feed: each row of the traffic table is
 * fetched by its syncId from traffic2realtime/json (the answer GCMIntentService reads for a
 * pushed event, {"trafficEvent":{...}}) and the row is updated with it.
 */
public class RealtimeTask extends AsyncTask<Void, Void, Void> {
	private static final String LOG_TAG = "RealtimeTask";

	Context context;

	public RealtimeTask(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		List<String> syncIds = new ArrayList<String>();
		// Only the SYNCID column is projected, so column index 0 below is that column.
		Cursor cursor = context.getContentResolver().query(Traffic.CONTENT_URI, new String[] { Traffic.CP.SYNCID }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Rows without a syncId can't be looked up in the feed, so they are skipped.
				if (!cursor.isNull(0)) {
					syncIds.add(cursor.getString(0));
				}
			}
			cursor.close();
		}

		for (String syncId : syncIds) {
			try {
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("syncId", syncId);
				String result = Util.executeHttp(Constants.URLPREFIX + "traffic2realtime/json", parameters, null, null, "GET", LOG_TAG, context);
				JSONObject object = new JSONObject(result);
				// If the answer has no "trafficEvent", the row is left as it was.
				if (object.has("trafficEvent")) {
					Traffic traffic = new Traffic().buildFromJSON(object.getJSONObject("trafficEvent"));
					ContentValues values = traffic.getContentValues();
					// Any _ID in the values is dropped, so the update never rewrites the row's
					// local key; rows are matched by syncId alone.
					values.remove(BaseColumns._ID);
					context.getContentResolver().update(Traffic.CONTENT_URI, values, Traffic.CP.SYNCID + "=?", new String[] { syncId });
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, "Could not refresh traffic event " + syncId, e);
			}
		}
		return null;
	}
}
