/*
 * Sets up the generic sync handler for road works with its URL, content URI and sync name, and
 * keeps the superclass request parameters unchanged.
 */
package dk.dalretec.customers.vd.core.service;

import android.content.Context;

import dk.dalretec.customers.vd.core.Constants;
import dk.dalretec.customers.vd.core.model.RoadWork;

/**
 * Syncs road work entities under the Sync name "roadwork".
 */
public class RoadWorkTask extends AbstractSyncEntityHandler<RoadWork> {

	public RoadWorkTask(Context context) {
		super(context, Constants.URLPREFIX
				+ Constants.ROADWORK_PATH, RoadWork.CONTENT_URI, "roadwork");
	}

	@Override
	public RoadWork newInstance() {
		return new RoadWork();
	}
}
