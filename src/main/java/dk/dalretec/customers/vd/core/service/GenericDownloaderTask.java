package dk.dalretec.customers.vd.core.service;

import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

/**
 * Runs the given handlers' fetchFromURL() one after the other, in list order, off the UI thread.
 */
public class GenericDownloaderTask extends AsyncTask<String, Integer, Void> {
	private static final String LOG_TAG = "GenericDownloaderTask";

	List<AbstractEntityHandler<?>> handlers;

	public GenericDownloaderTask(List<AbstractEntityHandler<?>> handlers) {
		this.handlers = handlers;
	}

	@Override
	protected Void doInBackground(String... params) {
		for (AbstractEntityHandler<?> handler : handlers) {
			Log.d(LOG_TAG, "Fetching " + handler.url);
			handler.fetchFromURL();
		}
		return null;
	}
}
