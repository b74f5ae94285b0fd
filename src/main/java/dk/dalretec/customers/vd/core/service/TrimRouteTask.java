/*
 * Downloads route records from the trim route endpoint, sending the locally stored route model
 * version, and saves them under the TrimRoute content URI. Before saving, the superclass clear
 * runs only when the response's trimModel.routes array is non-empty. After saving, the response's
 * trimModel version becomes the stored route model version and settings are persisted. Merge keeps
 * whichever record has a nonzero latitude and moves the traffic values onto it.
 */
package dk.dalretec.customers.vd.core.service;

import android.content.Context;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.Constants;
import dk.dalretec.customers.vd.core.model.AbstractEntity;
import dk.dalretec.customers.vd.core.model.Settings;
import dk.dalretec.customers.vd.core.model.TrimRoute;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrimRouteTask extends OldAbstractDownloaderTask<TrimRoute> {

	public TrimRouteTask(Context context) {
		super(context, Constants.URLPREFIX
				+ "trim/json/route", false, AbstractEntityHandler.HttpMethod.GET, "routes", TrimRoute.CONTENT_URI, new String[]{"vdmmid"}, null, "routeTask", null);
	}
	
	@Override
	protected Map<String, String> getParameters() {
		
		Settings settings = App.getInstance().getSettings();
		
		Map<String, String> parameters = new HashMap<String, String>();
		
		parameters.put("version", String.valueOf(settings.getRouteModel()));
		parameters.put("apilevel", "1");
		
		return parameters;
	}
	
	@Override
	protected void beforeSaving(JSONObject jsonObject)  throws JSONException {
		// An empty routes array skips the clear, so the routes already stored stay in place when
		// the response carries none.
		if (getJSONArray(jsonObject).length() > 0) {
			super.clear();
		}
	}
	
	@Override
	public TrimRoute merge(TrimRoute existing, TrimRoute newone) {
		
		// If the stored row has a nonzero latitude, it keeps its position and only takes the new
		// traffic values. Otherwise the incoming row replaces it but inherits the stored traffic
		// values: a stored row at latitude 0 with traffic state 2 yields the incoming row carrying
		// state 2.
		if (existing.getLatitude() != 0) {
			existing.setFreeFlowTravelTime(newone.getFreeFlowTravelTime());
			existing.setActualTravelTime(newone.getActualTravelTime());
			existing.setTrafficState(newone.getTrafficState());
		} else {
			newone.setFreeFlowTravelTime(existing.getFreeFlowTravelTime());
			newone.setActualTravelTime(existing.getActualTravelTime());
			newone.setTrafficState(existing.getTrafficState());
			existing = newone;
		}
		
		return existing;
	}
	
	@Override
	protected void afterSaving(int count, JSONObject jsonObject) throws JSONException {
		Settings settings = App.getInstance().getSettings();
		// getJSONObject and getInt throw JSONException when trimModel or version is missing, so
		// the stored version changes only when the response has both.
		final int version = jsonObject.getJSONObject("trimModel").getInt("version");
		settings.setRouteModel(version);
		
		App.getInstance().updateSettings();
	}
	
	/**
	 * Empty override, so this step removes no stored routes.
	 */
	@Override
	protected void delete(List<AbstractEntity<TrimRoute>> ids) {
	}

	@Override
	public TrimRoute newInstance() {
		return new TrimRoute();
	}

	@Override
	protected JSONArray getJSONArray(JSONObject jsonObject) throws JSONException {
		return jsonObject.getJSONObject("trimModel").getJSONArray("routes");
	}
}
