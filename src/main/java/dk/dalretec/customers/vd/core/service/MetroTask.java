/*
 * Syncs metro entities from the "publictrain/json/synced" endpoint under the sync name "metro". It
 * adds an area filter to the inherited syncVersion parameter.
 */
package dk.dalretec.customers.vd.core.service;

import android.content.Context;

import dk.dalretec.customers.vd.core.Constants;
import dk.dalretec.customers.vd.core.model.Metro;

import java.util.HashMap;
import java.util.Map;

public class MetroTask extends AbstractSyncEntityHandler<Metro> {
    String area;

    public MetroTask(Context context, String area) {
        super(context, Constants.URLPREFIX + "publictrain/json/synced", Metro.CONTENT_URI, "metro");
        this.area = area;
    }

    @Override
    public Metro newInstance() {
        return new Metro();
    }

    /**
     * Copies the inherited syncVersion and adds "area" as the given area with "METRO" appended.
     * "X" becomes "XMETRO", and a null area becomes "nullMETRO".
     */
    protected Map<String, String> getParameters() {
        Map<String, String> parameters = new HashMap<>();
        parameters.putAll(super.getParameters());
        parameters.put("area", this.area + "METRO");
        return parameters;
    }
}
