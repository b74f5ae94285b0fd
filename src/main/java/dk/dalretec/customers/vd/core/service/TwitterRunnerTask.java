/*
 * Runnable that refreshes the Twitter timeline through a TwitterClient built from the stored
 * context. It logs a TwitterException instead of rethrowing it.
 */
package dk.dalretec.customers.vd.core.service;

import android.content.Context;
import android.util.Log;

import dk.dalretec.customers.vd.core.util.twitter.TwitterClient;

import twitter4j.TwitterException;

public class TwitterRunnerTask implements Runnable {

    private static final String TAG = "TwitterRunnerTask";
    Context context;

	public TwitterRunnerTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		TwitterClient twitterclient = new TwitterClient(context);
		try {
			twitterclient.updateTwitterTimeline();
		} catch (TwitterException e) {
			Log.e(TAG, "Error updating twitter status for user: sampleaccount, " + e.getMessage());
			e.printStackTrace();
		}
		// This is logged after the try block, so it appears even when the update failed.
		Log.i(TAG, "Updating twitter status for user: sampleaccount");

	}

}
