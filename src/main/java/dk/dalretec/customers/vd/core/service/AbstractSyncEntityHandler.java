/*
 * Runs an incremental sync for one named entity type. Each request sends the locally stored sync
 * version. Each response says which stored rows to drop, gives the new version to remember and
 * lists the rows that are new or changed. getParameters reads that version from the Sync table and
 * sends -1 when none is found. getJSONArray applies the deletions, writes the new version and date
 * to the Sync row, replaces the entity's status messages, and returns the "neworchanged" array.
 * Subclasses give only the URL, content URI, sync name and newInstance.
 */
package dk.dalretec.customers.vd.core.service;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import dk.dalretec.customers.vd.core.model.AbstractEntity;
import dk.dalretec.customers.vd.core.model.StatusMessage;
import dk.dalretec.customers.vd.core.model.Sync;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractSyncEntityHandler<T extends AbstractEntity<T>> extends AbstractEntityHandler<T> {

    private static final String LOG_TAG = AbstractSyncEntityHandler.class.getCanonicalName();
    /**
     * The same name keys the Sync row holding this entity's version and tags the entityType of its
     * status messages.
     */
    String syncEntityName = "";

    public AbstractSyncEntityHandler(Context context, String URL,
                                     Uri contentUri, String syncEntityName) {
        // Requests are always GET. The "entities" passed here is the key getJSONArray later reads
        // the sync object from.
        super(context, URL, HttpMethod.GET, "entities", contentUri, new String[]{"syncId"}, syncEntityName, null, false);
        this.syncEntityName = syncEntityName;
    }

    /**
     * Deletions come from the response's "deleted" list or "deleteAll" flag in getJSONArray.
     */
    @Override
    protected void delete(List<AbstractEntity<T>> all) {
        // Not needed!
    }

    @Override
    protected JSONArray getJSONArray(JSONObject jsonObject) throws JSONException {
        JSONArray changed = null;
        // A null response gives an empty array, and the sync version and status messages stay as
        // they were.
        if (jsonObject == null) {
            Log.e(toString(), "getJSONArray called with URL: " + url + " jsonObject was null!");
            changed = new JSONArray();
        } else {
            // getBoolean, getJSONArray and getLong throw JSONException when a key is missing. A
            // missing "syncVersion" therefore fails only after the deletions below have already
            // run.
            JSONObject syncObject = jsonObject.getJSONObject("entities");

            boolean deleteAll = syncObject.getBoolean("deleteAll");
            JSONArray deleted = syncObject.getJSONArray("deleted");

            // Either clear all stored entities or delete only the listed ones
            if (deleteAll) {
                // When deleteAll is true the "deleted" list is not used. For example,
                // deleteAll=true with deleted=["7"] only runs clear().
                super.clear();
            } else if (deleted.length() > 0) {
                // Delete entities by their sync id
                for (int i = 0; i < deleted.length(); i++) {
                    String idTodelete = deleted.getString(i);
                    // Each listed id removes the rows whose syncId equals it. A count of 0 means
                    // no row matched, and that is only logged.
                    int deletecount = context.getContentResolver().delete(contentUri, "syncId=?", new String[]{idTodelete});
                    Log.d(LOG_TAG, "Deleting " + syncEntityName + " id=" + idTodelete + " deletedCount=" + deletecount);
                }
            }

            // Find existing sync
            Sync sync = null;
            // Every Sync row is scanned and names are compared ignoring case, so "Bridge" and
            // "bridge" select the same row. The first match wins.
            Cursor cursor = context.getContentResolver().query(Sync.CONTENT_URI, null, null, null, null);
            while (cursor.moveToNext()) {
                Sync tempsync = new Sync();
                tempsync = tempsync.buildFromCursor(cursor);
                if (tempsync.getSyncName().equalsIgnoreCase(syncEntityName)) {
                    sync = tempsync;
                    break;
                }
            }
            cursor.close();

            // If null insert
            if (sync == null) {
                // On a first sync a row is created with version 0. Its id is taken from the last
                // segment of the returned URI, so ".../12" gives 12.
                sync = new Sync();
                sync.setSyncName(syncEntityName);
                sync.setSyncVersion(0l);
                Uri newsync = context.getContentResolver().insert(Sync.CONTENT_URI, sync.getContentValues());
                sync.setId(Long.valueOf(newsync.getLastPathSegment()));
            }

            // Update sync
            long currentversion = syncObject.getLong("syncVersion");
            // The stored version becomes whatever the server sent, which getParameters will send
            // on the next request.
            sync.setSyncDate(new Date());
            sync.setSyncVersion(currentversion);
            context.getContentResolver().update(Sync.CONTENT_URI, sync.getContentValues(), "syncName='" + syncEntityName + "'", null);
            // The cast requires "neworchanged" to be a JSON array. Any other type raises
            // ClassCastException instead of JSONException.
            changed = (JSONArray) syncObject.get("neworchanged");
            Log.i(LOG_TAG, "Sync updated " + syncEntityName + " version=" + sync.getSyncVersion() + " clearall=" + deleteAll + " deleted=" + deleted.length() + " changed=" + changed.length());
            parseStatusMessages(syncObject);
        }
        return changed;
    }


    /**
     * All stored messages for this entity are deleted first, so a response without
     * "statusMessages" leaves none. Each new message is built from its JSON object and tagged with
     * the sync name.
     */
    protected void parseStatusMessages(JSONObject syncObject) throws JSONException {
        context.getContentResolver().delete(StatusMessage.CONTENT_URI, "entityType=?", new String[]{this.syncEntityName});
        if (syncObject.has("statusMessages")) {
            JSONArray statusMessages = syncObject.getJSONArray("statusMessages");
            for (int i = 0; i < statusMessages.length(); i++) {
                JSONObject statusMessageJSON = statusMessages.getJSONObject(i);
                StatusMessage statusMessage = new StatusMessage();
                statusMessage = statusMessage.buildFromJSON(statusMessageJSON);
                statusMessage.setEntityType(syncEntityName);
                context.getContentResolver().insert(dk.dalretec.customers.vd.core.model.StatusMessage.CONTENT_URI, statusMessage.getContentValues());
            }
        }
    }

    /**
     * Sends the stored version as a string, for example 42 becomes {"syncVersion": "42"}. If the
     * cursor is null or no row matches, the value is "-1".
     */
    @Override
    protected Map<String, String> getParameters() {

        // Get syncversion
        Cursor cursor = context.getContentResolver().query(Sync.CONTENT_URI, null, "syncname='" + syncEntityName + "'", null, null);
        long currentsyncversion = -1;
        if (cursor != null){
            try {
                while (cursor.moveToNext()) {
                    Sync sync = new Sync();
                    sync = sync.buildFromCursor(cursor);

                    if (sync.getSyncName().equalsIgnoreCase(syncEntityName)) {
                        currentsyncversion = sync.getSyncVersion();
                        break;
                    }
                }

                Log.d(LOG_TAG, "Sync for parameter " + syncEntityName + " " + currentsyncversion);
            } finally {
                // The finally block closes the cursor even when buildFromCursor throws.
                cursor.close();
            }
        }

        Map<String, String> parameters = new HashMap<>();
        parameters.put("syncVersion", String.valueOf(currentsyncversion));
        return parameters;
    }


}
