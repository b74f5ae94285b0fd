/*
 * Fetches route traffic with status and merges it into the same TrimRoute store as the route
 * download, sending no query parameters and never clearing or deleting rows. A stored row with
 * nonzero latitude keeps its data and takes the incoming free-flow time, actual time and traffic
 * state. A row at latitude 0 is replaced by the incoming one, which carries over the stored
 * traffic values.
 */
package dk.dalretec.customers.vd.core.service;

import android.content.Context;

import dk.dalretec.customers.vd.core.Constants;
import dk.dalretec.customers.vd.core.model.AbstractEntity;
import dk.dalretec.customers.vd.core.model.TrimRoute;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrimRouteTrafficTask extends
		OldAbstractDownloaderTask<TrimRoute> {
	
	public TrimRouteTrafficTask(Context context) {
		super(context,
				Constants.URLPREFIX + "trim/json/routetrafficwithstatus",
				false, AbstractEntityHandler.HttpMethod.GET, "trimRoutes", TrimRoute.CONTENT_URI,
				new String[] { "vdmmid" }, null, "TrimRouteTask", "trimroute");
	}
	
	@Override
	public TrimRoute merge(TrimRoute existing, TrimRoute newone) {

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
	public TrimRoute newInstance() {
		return new TrimRoute();
	}

	/**
	 * Overridden as empty, so a traffic update cannot wipe the route rows it merges into.
	 */
	@Override
	public void clear() {

	}

	@Override
	protected void delete(List<AbstractEntity<TrimRoute>> ids) {

	}
	
	@Override
	protected Map<String, String> getParameters() {
		// Unlike the route download, this sends no model version.
		return new HashMap<String, String>();
	}

}
