/*
 * Sets up the generic sync handler for trains on the same TRAIN_PATH as LocalTrainTask. The two
 * are told apart by the area suffix, content URI and sync name.
 */
package dk.dalretec.customers.vd.core.service;

import android.content.Context;

import dk.dalretec.customers.vd.core.Constants;
import dk.dalretec.customers.vd.core.model.Train;

import java.util.HashMap;
import java.util.Map;

/**
 * Syncs train entities for one area under the Sync name "train".
 */
public class TrainTask extends AbstractSyncEntityHandler<Train> {

	String area;

	public TrainTask(Context context, String area) {
		super(context, Constants.URLPREFIX + Constants.TRAIN_PATH, Train.CONTENT_URI, "train");
		this.area = area;
	}

	@Override
	public Train newInstance() {
		return new Train();
	}

	@Override
	protected Map<String, String> getParameters() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.putAll(super.getParameters());
		// TRAIN_AREA_SUFFIX is appended to the area, which tells this request apart from the local
		// train request on the same path.
		parameters.put("area", area + Constants.TRAIN_AREA_SUFFIX);
		return parameters;
	}
}
