package dk.dalretec.customers.vd.core.service;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import dk.dalretec.customers.vd.core.model.AbstractEntity;
import dk.dalretec.customers.vd.core.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for handling entities loaded from server
 * 
 * @param <T>
 */
public abstract class AbstractEntityHandler<T extends AbstractEntity<T>> {
	private static final String LOG_TAG = "AbstractEntityHandler";
	private static final String ABSTRACTDEBUG_TAG = AbstractEntityHandler.class.getCanonicalName();

	/** Context */
	protected Context context;
	/** URL to call on the server */
	protected String url;
	private HttpMethod httpMethod;
	protected String listName;
	protected Uri contentUri;
	protected String[] equalColumns;
	protected String logTag;
	protected String subQuery;
	/** We will not use update but instead delete everything and recreate */
	boolean clear;
	protected ProgressInterface progress;

	public AbstractEntityHandler(Context context, String url, HttpMethod httpMethod, String listName, Uri contentUri, String[] equalColumns, String logTag, String subQuery, boolean clear) {
		this.context = context;
		this.url = url;
		this.httpMethod = httpMethod;
		this.listName = listName;
		this.contentUri = contentUri;
		this.equalColumns = equalColumns;
		this.logTag = logTag;
		this.clear = clear;
		this.subQuery = subQuery;
	}

	/**
	 * Gets parameters from our entity handler.
	 * 
	 * @return
	 */
	abstract protected Map<String, String> getParameters();

	/**
	 * This handler will handle a specific entity (T extends AbstractEntity). newInstance will create a new instance of the entity.
	 * 
	 * @return
	 */
	abstract public T newInstance();

	/**
	 * Fetches data for this handler using the URL setup in the object.
	 */
	public void fetchFromURL() {
		Map<String, String> parameters = getParameters();
		try {
			JSONObject object = null;
			if (httpMethod == HttpMethod.POST) {
				Log.d(ABSTRACTDEBUG_TAG + "-" + logTag, "Doing post on url: " + url);
				object = doPost(parameters);
			} else if (httpMethod == HttpMethod.GET) {
				Log.d(ABSTRACTDEBUG_TAG + "-" + logTag, "Doing get on url: " + url + " " + parameters);
				object = doGet(parameters);
			} else if (httpMethod == HttpMethod.PUT) {
				object = doPut(parameters);
			}
			Log.d(ABSTRACTDEBUG_TAG + "-" + logTag, "Result from server: " + object);

			// If the request failed, executeHttp returned an empty object and get(listName)
			// throws. The catch below then logs it, and nothing is saved or deleted.
			JSONArray jsonArray = getJSONArray(object);
			Log.d(ABSTRACTDEBUG_TAG + "-" + logTag, "List size: " + jsonArray.length());
			if (jsonArray.length() == 0) {
				Log.d(ABSTRACTDEBUG_TAG + "-" + logTag, "List empty");
			}
			beforeSaving(object);
			int savedItems = saveJSONArray(jsonArray, null);
			afterSaving(savedItems, object);
		} catch (Exception e) {
			Log.e(ABSTRACTDEBUG_TAG, "Error for url: " + url, e);
		}
	}

	protected void beforeSaving(JSONObject jsonObject) throws JSONException {

	}

	protected void afterSaving(int savedElements, JSONObject jsonObject) throws JSONException {

	}

	/**
	 * Deletes an entity with a specific id
	 * 
	 * @param id
	 */
	protected void deleteEntity(Long id) {
		Uri uri = ContentUris.withAppendedId(contentUri, id);
		context.getContentResolver().delete(uri, null, null);
		Log.d(ABSTRACTDEBUG_TAG + "-" + logTag, "Deleting ENTRY " + uri);
	}

	/**
	 * Clears all rows for a specific entities using a subquery
	 */
	public void clear() {
		// A null subQuery deletes every row of the entity.
		context.getContentResolver().delete(contentUri, subQuery, new String[0]);
	}

	/**
	 * Saves a JSONArray to the database, the parent is only relevant when dealing with subelements
	 * 
	 * @param parent
	 * @throws org.json.JSONException
	 */
	public int saveJSONArray(JSONArray jsonArray, T parent) throws JSONException {
		// After clearing, every item is inserted fresh, so the delete pass at the end finds
		// nothing extra.
		if (clear) {
			clear();
		}
		if (jsonArray.length() == 0) {
			Log.d(ABSTRACTDEBUG_TAG + "-" + logTag, "List empty");
		}
		long time1 = new Date().getTime();

		int loopCount = jsonArray.length();
		List<AbstractEntity<T>> result = new ArrayList<AbstractEntity<T>>();
		for (int i = 0; i < jsonArray.length(); i++) {
			T entity = newInstance().buildFromJSON(jsonArray.getJSONObject(i));
			entity = populateEntity(entity);
			T savedEntity = save(entity);

			// Make handler with possibility to call on single entity.
			afterSave(entity);

			// Save also children
			saveChildren(savedEntity, result);

			result.add(savedEntity);
			if (progress != null) progress.updateProgress(i, loopCount);
		}
		// Synchronises with the server. Rows under subQuery whose id is not in this batch are
		// deleted, so an empty array removes them all.
		delete(result);
		long time2 = new Date().getTime();
		// Milliseconds to seconds, e.g. 2350 ms gives 2.35.
		double deltaT = (time2 - time1) / 1000D;
		Log.i(ABSTRACTDEBUG_TAG, logTag + " - Time spent saving/updating entry: " + deltaT);
		return result.size();
	}

	protected void afterSave(T savedItem) {

	}

	/**
	 * Populate info to a entity
	 * 
	 * @param entity
	 * @return
	 */
	protected T populateEntity(T entity) {
		return entity;
	}

	/**
	 * Deletes from the database all that are not included in the given list
	 * 
	 * @param list
	 */
	protected void delete(List<AbstractEntity<T>> list) {
		List<Long> items = new ArrayList<Long>();
		for (AbstractEntity<?> item : list) {
			items.add(item.getId());
		}
		// Column 0 of a null projection is taken as the row id, so each table must have _id as its
		// first column.
		Cursor cursor = context.getContentResolver().query(contentUri, null, subQuery, new String[0], null);
		while (cursor.moveToNext()) {
			Long value = cursor.getLong(0);
			if (!items.contains(value)) {
				deleteEntity(value);
			}
		}
		cursor.close();
	}

	/**
	 * Saves or updates an entity
	 * 
	 * @param newEntity
	 */
	public T save(T newEntity) {
		T entityToReturn = newEntity;
		// Builds the lookup for an existing row. For example, equalColumns {"code","type"} with
		// subQuery "x=1" gives "code=? AND type=? AND x=1".
		if (equalColumns != null) {
			String query = "";
			String[] args;
			if (equalColumns == null) {
				args = new String[0];
			} else {
				args = new String[equalColumns.length];
				int j = 0;
				for (String field : equalColumns) {
					query += field + "=?";
					String value = newEntity.getContentValues().getAsString(field);
					args[j++] = value;
					if (j < equalColumns.length) query += " AND ";
				}
			}
			if (subQuery != null) {
				if (query.trim().length() > 0) query += " AND ";
				query += subQuery;
			}
			Cursor cursor = context.getContentResolver().query(contentUri, null, query, args, null);
			// A null cursor (query failed in the provider) saves nothing and returns the entity
			// unchanged.
			if (cursor != null) {
				if (cursor.getCount() == 0) {
					cursor.close();
					Uri entryUri = context.getContentResolver().insert(contentUri, newEntity.getContentValues());
					newEntity.setId(Long.valueOf(entryUri.getLastPathSegment()));
				} else {
					// When several rows match, only the first one is merged and updated.
					cursor.moveToNext();
					T oldEntity = newInstance().buildFromCursor(cursor);
					cursor.close();
					T savedEntity = merge(oldEntity, newEntity);
					if (savedEntity != null) {
						newEntity = savedEntity;
						entityToReturn = newEntity;
						// The update targets the _id found in the entity's content values, so
						// merge must have given it the old row's id.
						context.getContentResolver().update(contentUri, newEntity.getContentValues(), BaseColumns._ID + "=" + newEntity.getContentValues().getAsString(BaseColumns._ID), null);
					}
				}
			}
		} else {
			// Without match criteria every item is inserted. Rows left over from earlier fetches
			// are removed by the delete pass.
			Uri entryUri = context.getContentResolver().insert(contentUri, newEntity.getContentValues());
			newEntity.setId(Long.valueOf(entryUri.getLastPathSegment()));
			Log.d(ABSTRACTDEBUG_TAG + "-" + logTag, "INSERTED " + entryUri.getLastPathSegment());
		}
		return entityToReturn;
	}

	/**
	 * Override this method to implement your own JSON handling of the object from the returned server data.
	 * 
	 * @param object
	 * @return
	 * @throws org.json.JSONException
	 */
	protected JSONArray getJSONArray(JSONObject object) throws JSONException {
		// Throws JSONException if listName is missing and ClassCastException if it is not an
		// array.
		return (JSONArray) object.get(listName);
	}

	/**
	 * Override this if you want to merge old entities with new ones, default will just overwrite the old info
	 * 
	 * @param oldEntity
	 * @param newEntity
	 * @return
	 */
	public T merge(T oldEntity, T newEntity) {
		// Taking the old row's id makes the update in save overwrite that row.
		newEntity.setId(oldEntity.getId());
		return newEntity;
	}

	/**
	 * Override to save replicate entries for any children. Save using the same method as for normal save, but add to the list you send in
	 * for this method
	 * 
	 * @param parent
	 */
	public void saveChildren(T parent, List<AbstractEntity<T>> children) {
	}

	/**
	 * Execute a PUT on the url
	 * 
	 * @param parameters
	 * @return
	 * @throws java.io.IOException
	 */
	protected JSONObject doPut(Map<String, String> parameters) throws IOException {
		return executeHttp(url, parameters, "PUT", context);
	}

	/**
	 * Execute a POST on the url
	 * 
	 * @param parameters
	 * @return
	 * @throws java.io.IOException
	 */
	protected JSONObject doPost(Map<String, String> parameters) throws IOException {
		return executeHttp(url, parameters, "POST", context);
	}

	/**
	 * Execute a GET on the url
	 * 
	 * @param parameters
	 * @return
	 * @throws java.io.IOException
	 */
	protected JSONObject doGet(Map<String, String> parameters) throws IOException {
		return executeHttp(url, parameters, "GET", context);
	}

	/**
	 * Executes http-call on the URL for the object
	 * 
	 * @param parameters
	 * @param method
	 * @param context
	 * @return
	 * @throws java.io.IOException
	 */
	protected JSONObject executeHttp(String urlString, Map<String, String> parameters, String method, Context context) throws IOException {
		return executeHttp(urlString, parameters, null, null, method, context);
	}

	/**
	 * Executes http-call on the URL for the object
	 * 
	 * @param urlString
	 * @param parameters
	 * @param extraHeaders
	 * @param body
	 * @param method
	 * @param context
	 * @return
	 * @throws java.io.IOException
	 */
	protected JSONObject executeHttp(String urlString, Map<String, String> parameters, Map<String, String> extraHeaders, String body, String method, Context context) throws IOException {
		return (JSONObject) executeHttp(urlString, parameters, extraHeaders, body, method, context, false);
	}

	/**
	 * Executes http-call on the URL for the object
	 * 
	 * @param urlString
	 * @param parameters
	 * @param extraHeaders
	 * @param body
	 * @param method
	 * @param context
	 * @return
	 * @throws java.io.IOException
	 */
	protected JSONArray executeHttpGetArray(String urlString, Map<String, String> parameters, Map<String, String> extraHeaders, String body, String method, Context context) throws IOException {
		return (JSONArray) executeHttp(urlString, parameters, extraHeaders, body, method, context, true);
	}

	/**
	 * Executes http-call on the URL for the object
	 * 
	 * @param urlString
	 * @param parameters
	 * @param extraHeaders
	 * @param body
	 * @param method
	 * @param context
	 * @param array
	 * @return
	 * @throws java.io.IOException
	 */
	private Object executeHttp(String urlString, Map<String, String> parameters, Map<String, String> extraHeaders, String body, String method, Context context, boolean array) throws IOException {
		String result = "";
		Object returnObject;
		try {
			// The broadcast is sent after each call that returns without throwing, before the body
			// is parsed.
			result = Util.executeHttp(urlString, parameters, extraHeaders, body, method, ABSTRACTDEBUG_TAG, context);
			Intent i = new Intent("dk.dalretec.core.actions.ENTITIES_FETCHED");
			context.sendBroadcast(i);

			if (array) {
				returnObject = new JSONArray(result);
			} else {
				returnObject = new JSONObject(result);
			}
		} catch (Exception ex) {
			Log.e(ABSTRACTDEBUG_TAG, "Error executing " + method, ex);
			if (array) {
				returnObject = new JSONArray();
			} else {
				returnObject = new JSONObject();
			}
		}
		return returnObject;
	}

	public enum HttpMethod {
		GET, POST, PUT
	}

	public void setProgress(ProgressInterface progress) {
		this.progress = progress;
	}
}
