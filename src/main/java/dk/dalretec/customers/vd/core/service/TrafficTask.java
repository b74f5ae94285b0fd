/*
 * Synchronises traffic entities from the traffic2 synced endpoint into the Traffic content URI.
 * After each entity is saved, it can also start an audio download for the entity's sound file
 * link, as chosen by the constructor flag.
 */
package dk.dalretec.customers.vd.core.service;

import android.content.Context;

import dk.dalretec.customers.vd.core.Constants;
import dk.dalretec.customers.vd.core.model.Traffic;

public class TrafficTask extends AbstractSyncEntityHandler<Traffic> {

	boolean doSoundDownload = false;
	
	public TrafficTask(Context context, boolean doSoundDownload) {
		super(context, Constants.URLPREFIX
				+ "traffic2/json/synced", Traffic.CONTENT_URI, "traffic");
		
		this.doSoundDownload = doSoundDownload;
	}

	@Override
	public Traffic newInstance() {
		return new Traffic();
	}
	
	@Override
	protected void afterSave(Traffic entity) {
		
		// When the flag is false, afterSave does nothing, so no sound files are fetched for any
		// entity.
		if (doSoundDownload) {
			AudioFileDownloaderTask task = new AudioFileDownloaderTask(context);
			task.doNow(entity.getSoundFileLink(), entity.getMcId() + entity.getVersion(), "TRAFFICEVENTSOUND");
		}
	}
}
