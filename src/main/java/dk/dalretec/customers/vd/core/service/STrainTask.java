/*
 * Syncs STrain entities from the public train endpoint into STrain.CONTENT_URI under the name
 * "strain", narrowing each request to one area.
 */
package dk.dalretec.customers.vd.core.service;

import android.content.Context;

import dk.dalretec.customers.vd.core.Constants;
import dk.dalretec.customers.vd.core.model.STrain;

import java.util.HashMap;
import java.util.Map;

public class STrainTask extends AbstractSyncEntityHandler<STrain> {

	String area;

    public STrainTask(Context context, String area) {
		super(context, Constants.URLPREFIX + "publictrain/json/synced" , STrain.CONTENT_URI, "strain");
		this.area = area;
    }

    @Override
    public STrain newInstance(){
        return new STrain();
    }

	/**
	 * Keeps the base parameters and adds the area with "STOG" appended: area "KBH" sends
	 * "KBHSTOG", and a null area sends "nullSTOG".
	 */
	@Override
	protected Map<String, String> getParameters() {
		HashMap<String, String> parameters = new HashMap<String,String>();
		parameters.putAll(super.getParameters());
		parameters.put("area", area + "STOG");
		return parameters;
	}

}
