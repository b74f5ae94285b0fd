/*
 * Syncs bridge entities from the "bridgetunnel/json/synced" endpoint, storing them under
 * Bridge.CONTENT_URI and tracking their version under the sync name "bridge".
 */
package dk.dalretec.customers.vd.core.service;

import android.content.Context;

import dk.dalretec.customers.vd.core.Constants;
import dk.dalretec.customers.vd.core.model.Bridge;

public class BridgeTask extends AbstractSyncEntityHandler<Bridge> {
    public BridgeTask(Context context) {
        super(context, Constants.URLPREFIX + "bridgetunnel/json/synced", Bridge.CONTENT_URI, "bridge");
    }

    @Override
    public Bridge newInstance() {
        return new Bridge();
    }

}
