/*
 * Sets up the generic sync handler for temperature stations with its URL, content URI and sync
 * name, and keeps the superclass request parameters unchanged.
 */
package dk.dalretec.customers.vd.core.service;

import android.content.Context;

import dk.dalretec.customers.vd.core.Constants;
import dk.dalretec.customers.vd.core.model.Temperature;

/**
 * Syncs temperature station entities under the Sync name "temperature".
 */
public class TemperatureTask extends AbstractSyncEntityHandler<Temperature> {

	public TemperatureTask(Context context) {
		super(context, Constants.URLPREFIX
				+ Constants.TEMPERATURE_PATH, Temperature.CONTENT_URI, "temperature");
	}

	@Override
	public Temperature newInstance() {
		return new Temperature();
	}
}
