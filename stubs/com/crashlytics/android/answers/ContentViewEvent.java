/* Stand-in for Crashlytics' Answers ContentViewEvent (an analytics SDK, not served in a form this code fits): the
   name, type, id and custom attributes of one content view, as Answers.logContentView logs them. */
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class ContentViewEvent {
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();

	public ContentViewEvent putContentName(String name) {
		attributes.put("contentName", name);
		return this;
	}

	public ContentViewEvent putContentType(String type) {
		attributes.put("contentType", type);
		return this;
	}

	public ContentViewEvent putContentId(String id) {
		attributes.put("contentId", id);
		return this;
	}

	public ContentViewEvent putCustomAttribute(String key, String value) {
		attributes.put(key, value);
		return this;
	}

	@Override
	public String toString() {
		return attributes.toString();
	}
}
