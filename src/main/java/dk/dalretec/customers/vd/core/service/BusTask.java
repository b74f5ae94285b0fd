/*
 * Sets up the generic sync handler for buses: the URL, content URI and sync name go to the
 * superclass, and the area is added to the request parameters.
 */
package dk.dalretec.customers.vd.core.service;

import android.content.Context;

import dk.dalretec.customers.vd.core.Constants;
import dk.dalretec.customers.vd.core.model.Bus;

import java.util.HashMap;
import java.util.Map;

/**
 * Syncs bus entities for one area under the Sync name "bus".
 */
public class BusTask extends AbstractSyncEntityHandler<Bus> {

	String area;

	public BusTask(Context context, String area) {
		super(context, Constants.URLPREFIX + Constants.BUS_PATH, Bus.CONTENT_URI, "bus");
		this.area = area;
	}

	@Override
	public Bus newInstance() {
		return new Bus();
	}

	@Override
	protected Map<String, String> getParameters() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		// The superclass parameters are copied first, so the "area" put next replaces any "area"
		// key they already hold.
		parameters.putAll(super.getParameters());
		parameters.put("area", area);
		return parameters;
	}
}
