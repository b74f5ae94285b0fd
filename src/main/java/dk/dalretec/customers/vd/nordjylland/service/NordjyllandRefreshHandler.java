package dk.dalretec.customers.vd.nordjylland.service;

import android.content.Context;

import dk.dalretec.customers.vd.core.service.RefreshHandler;

/**
 * Refreshes what the Nordjylland screens show: traffic, trim travel times, bridge and the P4
 * traffic reports every minute; road works, webcams, parking, trains and buses every five
 * minutes. The first tick of an install fetches all of them at once.
 */
public class NordjyllandRefreshHandler extends RefreshHandler {

	/** Area of the P4 Nordjylland traffic reports, sent to the sound list as area=. */
	private static final String P4_AREA = "NORDJYLLAND";

	public NordjyllandRefreshHandler(Context ctx) {
		super(ctx);

		oneMinuteIntents.add(getTrafficIntent(false));
		oneMinuteIntents.add(getTrimIntent());
		oneMinuteIntents.add(getBridgeIntent());
		oneMinuteIntents.add(getP4Intent(P4_AREA));

		fiveMinuteIntents.add(getRoadWorkIntent());
		fiveMinuteIntents.add(getWebCamIntent());
		fiveMinuteIntents.add(getParkingIntent());
		fiveMinuteIntents.add(getTrainIntent(PublicTransportArea.NORDJYLLAND));
		fiveMinuteIntents.add(getBusIntent(PublicTransportArea.NORDJYLLAND));

		startupIntents.addAll(oneMinuteIntents);
		startupIntents.addAll(fiveMinuteIntents);
	}
}
