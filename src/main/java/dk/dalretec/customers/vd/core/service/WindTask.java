/*
 * Synchronises wind station entities from the windstation synced endpoint into the Wind content
 * URI. The base handler does the work, and this class only creates empty Wind instances.
 */
package dk.dalretec.customers.vd.core.service;

import android.content.Context;

import dk.dalretec.customers.vd.core.Constants;
import dk.dalretec.customers.vd.core.model.Wind;

public class WindTask extends AbstractSyncEntityHandler<Wind> {

	public WindTask(Context context) {
		super(context, Constants.URLPREFIX
				+ "windstation/json/synced", Wind.CONTENT_URI, "wind");
	}

	@Override
	public Wind newInstance() {
		return new Wind();
	}
}
