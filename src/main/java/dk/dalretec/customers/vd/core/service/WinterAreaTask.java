/*
 * Synchronises winter areas from the v2 synced endpoint into the WinterArea content URI. The base
 * handler does the syncing, and this class only supplies the URL, the name winterarea and fresh
 * instances.
 */
package dk.dalretec.customers.vd.core.service;

import android.content.Context;

import dk.dalretec.customers.vd.core.Constants;
import dk.dalretec.customers.vd.core.model.WinterArea;

public class WinterAreaTask extends AbstractSyncEntityHandler<WinterArea> {

	final private static String URLSUFFIX = "winter/areas/v2/json/synced";

	public WinterAreaTask(Context context) {
		super(context, Constants.URLPREFIX + URLSUFFIX, WinterArea.CONTENT_URI,
				"winterarea");
	}

	@Override
	public WinterArea newInstance() {
		return new WinterArea();
	}
}
