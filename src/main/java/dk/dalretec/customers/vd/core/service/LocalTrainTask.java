/*
 * Sets up the generic sync handler for local trains. It shares TRAIN_PATH with TrainTask; the two
 * differ only in their area suffix, content URI and sync name.
 */
package dk.dalretec.customers.vd.core.service;

import android.content.Context;

import dk.dalretec.customers.vd.core.Constants;
import dk.dalretec.customers.vd.core.model.LocalTrain;

import java.util.HashMap;
import java.util.Map;

/**
 * Syncs local train entities for one area under the Sync name "localtrain".
 */
public class LocalTrainTask extends AbstractSyncEntityHandler<LocalTrain> {

	String area;

	public LocalTrainTask(Context context, String area) {
		super(context, Constants.URLPREFIX + Constants.TRAIN_PATH, LocalTrain.CONTENT_URI, "localtrain");
		this.area = area;
	}

	@Override
	public LocalTrain newInstance() {
		return new LocalTrain();
	}

	@Override
	protected Map<String, String> getParameters() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.putAll(super.getParameters());
		// The area is sent with LOCALTRAIN_AREA_SUFFIX appended, and it replaces any "area" key
		// from the superclass because it is put after the copy.
		parameters.put("area", area + Constants.LOCALTRAIN_AREA_SUFFIX);
		return parameters;
	}
}
