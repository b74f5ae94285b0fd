package dk.dalretec.customers.vd.core.util.twitter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import dk.dalretec.customers.vd.core.Constants;

import twitter4j.Paging;
import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Reads the timeline of Constants.TWITTER_ACCOUNT. updateTwitterTimeline fetches it (it does
 * network I/O, so it runs off the main thread), keeps it for every instance and sends the local
 * broadcast BROADCAST_TWITTER_DATA_UPDATE; getTwitterTimeline(null) then returns the kept list
 * without network I/O.
 */
public class TwitterClient {

	private static final String LOG_TAG = "TwitterClient";
	public static final String BROADCAST_TWITTER_DATA_UPDATE = "BROADCAST_TWITTER_DATA_UPDATE";

	private static ResponseList<Status> timeline;

	private Context context;

	public TwitterClient(Context context) {
		this.context = context;
	}

	private Twitter getTwitter() {
		ConfigurationBuilder cb = new ConfigurationBuilder();
		cb.setOAuthConsumerKey(Constants.TWITTER_CONSUMER_KEY)
				.setOAuthConsumerSecret(Constants.TWITTER_CONSUMER_SECRET)
				.setOAuthAccessToken(Constants.TWITTER_ACCESS_TOKEN)
				.setOAuthAccessTokenSecret(Constants.TWITTER_ACCESS_TOKEN_SECRET)
				.setRestBaseURL(Constants.TWITTER_REST_URL);
		return new TwitterFactory(cb.build()).getInstance();
	}

	public void updateTwitterTimeline() throws TwitterException {
		ResponseList<Status> statuses = getTwitter().getUserTimeline(Constants.TWITTER_ACCOUNT);
		synchronized (TwitterClient.class) {
			timeline = statuses;
		}
		Log.i(LOG_TAG, "Fetched " + statuses.size() + " statuses for " + Constants.TWITTER_ACCOUNT);
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BROADCAST_TWITTER_DATA_UPDATE));
	}

	/**
	 * With paging null: the timeline kept by the last updateTwitterTimeline, or a TwitterException
	 * when none has been fetched yet. With paging: that page, fetched now.
	 */
	public ResponseList<Status> getTwitterTimeline(Paging paging) throws TwitterException {
		if (paging != null) {
			return getTwitter().getUserTimeline(Constants.TWITTER_ACCOUNT, paging);
		}
		synchronized (TwitterClient.class) {
			if (timeline == null) {
				throw new TwitterException("No timeline fetched yet");
			}
			return timeline;
		}
	}
}
