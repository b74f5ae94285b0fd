/*
 * Adapts the shared entity handler to responses where the entity list sits inside an object stored
 * under the list name, and where that object may also carry status messages. Before returning the
 * inner "list" array, it replaces every stored status message for this entity type with the ones
 * in the response.
 */
package dk.dalretec.customers.vd.core.service;

import android.content.Context;
import android.net.Uri;

import dk.dalretec.customers.vd.core.model.AbstractEntity;
import dk.dalretec.customers.vd.core.model.StatusMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class OldAbstractDownloaderTask<T extends AbstractEntity<T>> extends AbstractEntityHandler<T> {

	/**
	 * Entity type that status messages are stored and deleted under.
	 */
	String entityName;

    public OldAbstractDownloaderTask(Context context, String url, boolean requiresSecurity,
									 HttpMethod method, String listName, Uri uri, String[] equalColumns, String subQuery, String logTag, String entityName) {
        super(context,url, method, listName, uri, equalColumns, logTag, subQuery, false);
		this.entityName = entityName;
    }
    
    @Override
	protected JSONArray getJSONArray(JSONObject jsonObject) throws JSONException {
		JSONObject outer = jsonObject.getJSONObject(listName);
		// A status message failure is printed and swallowed so the entity list is still returned.
		try {
			parseStatusMessages(outer, entityName);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return outer.getJSONArray("list");
	}

	protected void parseStatusMessages(JSONObject jsonObject, String syncEntityName) throws JSONException {
		// Deleting first means a response with no "statusMessages" key leaves no messages stored
		// for this type.
		context.getContentResolver().delete(StatusMessage.CONTENT_URI, "entityType=?", new String[] {syncEntityName});
		if (jsonObject.has("statusMessages")) {
			JSONArray statusMessagesJSON = jsonObject.getJSONArray("statusMessages");
			for (int index = 0; index < statusMessagesJSON.length(); index++) {
				JSONObject statusMessageJSON = statusMessagesJSON.getJSONObject(index);
				StatusMessage statusMessage = new StatusMessage();
				statusMessage = statusMessage.buildFromJSON(statusMessageJSON);
				statusMessage.setEntityType(syncEntityName);
				context.getContentResolver().insert(StatusMessage.CONTENT_URI, statusMessage.getContentValues());
			}
		}
	}

}
