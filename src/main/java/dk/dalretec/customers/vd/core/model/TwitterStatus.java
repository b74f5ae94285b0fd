/*
 * Holds one tweet's values, fixed once by the constructor because every field is final, and hands
 * them out through getters.
 */
package dk.dalretec.customers.vd.core.model;

import java.util.Date;

/**
 * One tweet of the app's Twitter timeline, as shown in the Twitter list section. Not stored.
 */
public class TwitterStatus {

	private final long id;
	private final String text;
	private final String fullText;
	private final Date createdAt;
	private final long twitter_userid;
	private final String twitter_username;

	/**
	 * Stores each argument as given, with no checks; createdAt stays the same Date object the
	 * caller passed in.
	 */
	public TwitterStatus(long id, String text, String fullText, Date createdAt, long twitter_userid, String twitter_username) {
		this.id = id;
		this.text = text;
		this.fullText = fullText;
		this.createdAt = createdAt;
		this.twitter_userid = twitter_userid;
		this.twitter_username = twitter_username;
	}

	public long getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public long getTwitter_userid() {
		return twitter_userid;
	}

	public String getTwitter_username() {
		return twitter_username;
	}
}
