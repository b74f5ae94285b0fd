/*
 * Fetches segment traffic and applies it to stored TrimSegment rows, reading entries from the
 * response's top-level list array and sending no parameters. Merge always keeps the stored row and
 * overwrites only its free-flow time, actual time and traffic state. Clear and delete do nothing,
 * and each saveJSONArray call touches the trimsegmenttraffic sync record once the array is saved.
 */
package dk.dalretec.customers.vd.core.service;

import android.content.Context;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.Constants;
import dk.dalretec.customers.vd.core.model.AbstractEntity;
import dk.dalretec.customers.vd.core.model.TrimSegment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrimSegmentTrafficTask extends OldAbstractDownloaderTask<TrimSegment> {

	public TrimSegmentTrafficTask(Context context) {
		super(context, Constants.URLPREFIX
				+ "trim/json/segmentstraffic", false, AbstractEntityHandler.HttpMethod.GET, "segments", TrimSegment.CONTENT_URI, new String[]{"vdmmid"}, null, "SegmentTask", null);
	}
	
	@Override
	public TrimSegment merge(TrimSegment existing, TrimSegment newone) {

		// Unlike the route traffic merge, there is no latitude check here: the stored row always
		// wins and only takes the traffic fields.
		existing.setFreeflowTravelTime(newone
				.getFreeflowTravelTime());
		existing.setActualTravelTime(newone.getActualTravelTime());
		existing.setTrafficState(newone.getTrafficState());

		return existing;
	}
	
	@Override
	protected void delete(List<AbstractEntity<TrimSegment>> ids) {
	}

	@Override
	public TrimSegment newInstance() {
		return new TrimSegment();
	}

	@Override
	public void clear() {
		
	}
	
	@Override
	protected Map<String, String> getParameters() {
		return new HashMap<String, String>();
	}

	@Override
	protected JSONArray getJSONArray(JSONObject jsonObject)
			throws JSONException {
		return jsonObject.getJSONArray("list");
	}
	
	@Override
	public int saveJSONArray(JSONArray jsonArray, TrimSegment entity)
			throws JSONException {
		int returnValue = super.saveJSONArray(jsonArray, entity);
		// This runs only after the super call returns, so if saving throws, no sync is recorded.
		App.getInstance().touchSync("trimsegmenttraffic", true);
		
		return returnValue;
	}
}
