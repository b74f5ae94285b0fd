/*
 * Syncs Parking entities from the synced parking endpoint into Parking.CONTENT_URI under the name
 * "parking", giving the shared handler blank instances to fill.
 */
package dk.dalretec.customers.vd.core.service;

import android.content.Context;

import dk.dalretec.customers.vd.core.Constants;
import dk.dalretec.customers.vd.core.model.Parking;

public class ParkingTask extends AbstractSyncEntityHandler<Parking> {

    public ParkingTask(Context context) {
        super(context, Constants.URLPREFIX + "aparking/json/synced", Parking.CONTENT_URI, "parking");
    }

    @Override
    public Parking newInstance(){
        return new Parking();
    }
}
