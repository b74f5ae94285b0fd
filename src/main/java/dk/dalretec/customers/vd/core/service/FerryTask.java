package dk.dalretec.customers.vd.core.service;

import android.content.Context;

import dk.dalretec.customers.vd.core.Constants;
import dk.dalretec.customers.vd.core.model.Ferry;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the ferry list. Ferry rows have no syncId, so every listed item is inserted and the rows
 * of the previous fetch are deleted; status messages are stored under "ferry".
 */
public class FerryTask extends OldAbstractDownloaderTask<Ferry> {

	public FerryTask(Context context) {
		super(context, Constants.URLPREFIX + Constants.FERRY_PATH, false, HttpMethod.GET, Constants.FERRY_LIST_NAME, Ferry.CONTENT_URI, null, null, "FerryTask", "ferry");
	}

	@Override
	public Ferry newInstance() {
		return new Ferry();
	}

	@Override
	protected Map<String, String> getParameters() {
		return new HashMap<String, String>();
	}
}
