/*
 * Syncs P4SoundFile entries for one area, matching stored rows by their "link" column, and starts
 * an audio download for each saved entry. Each saved link is recorded, so that after saving, "P4"
 * audio files whose ids are not in that list can be removed. Status messages are kept under
 * "sound".
 */
package dk.dalretec.customers.vd.core.service;

import android.content.Context;

import dk.dalretec.customers.vd.core.Constants;
import dk.dalretec.customers.vd.core.model.P4SoundFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SoundTask extends OldAbstractDownloaderTask<P4SoundFile> {
    @SuppressWarnings("unused")
    private static final String LOG_TAG = "SoundTask";

	/**
	 * Links saved during this run; afterSaving passes them as the set of ids to keep.
	 */
	List<String> uniqueIds = new ArrayList<String>();

    public SoundTask(Context context, String area) {
        super(context, Constants.URLPREFIX + "drsoundfile/json/area?area=" + area, true, HttpMethod.GET, "drsoundfiles", P4SoundFile.CONTENT_URI, new String[] {"link"}, null, "SoundTask", "sound");
    }

    @Override
    protected void afterSave(P4SoundFile soundfile) {
		// The link serves as both the source and the unique id of the download.
		AudioFileDownloaderTask task = new AudioFileDownloaderTask(context);
		task.doNow(soundfile.getLink(),soundfile.getLink(), "P4");
		uniqueIds.add(soundfile.getLink());
	}

	@Override
	protected void afterSaving(int entitiesSaved, JSONObject jsonObject) throws JSONException {
		AudioFileDownloaderTask.deleteAllWithType(context, "P4", uniqueIds);
	}

    @Override
    public P4SoundFile newInstance(){
        return new P4SoundFile();
    }

	/**
	 * The area travels in the URL query, so no extra parameters are sent.
	 */
	@Override
	protected Map<String, String> getParameters() {
		return new HashMap<String,String>();
	}

}
