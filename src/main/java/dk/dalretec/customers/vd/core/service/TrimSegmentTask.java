/*
 * Downloads segment records from the same trim route endpoint as the route task, sending the
 * stored segments model version, and saves them under the TrimSegment content URI. When the
 * response's segments array is non-empty, the superclass clear runs before saving. Afterwards the
 * trimModel version is stored as the segments model version and settings are persisted. There is
 * no merge override, and delete does nothing.
 */
package dk.dalretec.customers.vd.core.service;

import android.content.Context;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.Constants;
import dk.dalretec.customers.vd.core.model.AbstractEntity;
import dk.dalretec.customers.vd.core.model.Settings;
import dk.dalretec.customers.vd.core.model.TrimSegment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrimSegmentTask extends OldAbstractDownloaderTask<TrimSegment> {

	public TrimSegmentTask(Context context) {
		super(context, Constants.URLPREFIX
				+ "trim/json/route", false, AbstractEntityHandler.HttpMethod.GET, "segments", TrimSegment.CONTENT_URI, new String[]{"vdmmid"}, null, "SegmentTask", null);
	}
	
	@Override
	protected Map<String, String> getParameters() {
		
		Settings settings = App.getInstance().getSettings();
		
		Map<String, String> parameters = new HashMap<String, String>();
		
		// The segments version is kept apart from the route version, although both tasks call the
		// same endpoint.
		parameters.put("version", String.valueOf(settings.getSegmentsModel()));
		parameters.put("apilevel", "1");
		
		return parameters;
	}
	
	@Override
	protected void beforeSaving(JSONObject jsonObject)  throws JSONException {
		// With no segments in the response, the stored segments are left untouched.
		if (getJSONArray(jsonObject).length() > 0) {
			super.clear();
		}
	}
	
	@Override
	protected void afterSaving(int count, JSONObject jsonObject) throws JSONException {
		Settings settings = App.getInstance().getSettings();
		// This throws if trimModel or its version is absent, which leaves the stored segments
		// version unchanged.
		final int version = jsonObject.getJSONObject("trimModel").getInt("version");
		settings.setSegmentsModel(version);
		
		App.getInstance().updateSettings();
	}
	
	@Override
	protected void delete(List<AbstractEntity<TrimSegment>> ids) {
	}

	@Override
	public TrimSegment newInstance() {
		return new TrimSegment();
	}

	@Override
	protected JSONArray getJSONArray(JSONObject jsonObject) throws JSONException {
		return jsonObject.getJSONObject("trimModel").getJSONArray("segments");
	}
}
