package dk.dalretec.customers.vd.core.service;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Handler;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import dk.dalretec.customers.vd.core.model.AbstractEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Content provider baseclass
 */
public abstract class AbstractContentProvider extends ContentProvider {
	/**
	 * Tag shared by the provider and everything logged from its timer.
	 */
	private static final String LOG_TAG = "AbstractContentProvider";

	/**
	 * Static, so each onCreate rebuilds it. Its match codes are indexes into wrappedEntities and
	 * must stay aligned with that list.
	 */
	private static UriMatcher sUriMatcher;
	private List<AbstractEntity<?>> entities;
	private List<EntityWrapper> wrappedEntities;
	private static final Boolean USE_TRANSACTIONS = false;
	private SQLiteDatabase mDb;
	List<Uri> uriToCache = new ArrayList<Uri>();
	ConcurrentHashMap<Uri, Date> notifications = new ConcurrentHashMap<Uri, Date>();

	Handler timerHandler = new Handler();

	/**
	 * Sends the held-back change notifications for cached uris. A uri is sent once more than 1000
	 * ms have passed since its last change. Each new change restamps it, so a steady stream of
	 * writes delays the notification. With checks every 500 ms, a single change at t=0 is sent at
	 * the 1500 ms check.
	 */
	Runnable timerRunnable = new Runnable() {

		@Override
		public void run() {
			List<Uri> toUpdate = new ArrayList<Uri>();
			List<Uri> keys = new ArrayList<Uri>();
			// Works on a snapshot of the keys so the removals below do not disturb the scan.
			keys.addAll(notifications.keySet());
			
			Log.v(LOG_TAG, "Updating check");
			for (Uri uri : keys) {
				Date lastUpdated = notifications.get(uri);
				long delta = new Date().getTime() - lastUpdated.getTime();
				if (delta > 1000) {
					toUpdate.add(uri);
				}
			}
			for (Uri uri : toUpdate) {
				// Removed before the notification, so a write that lands after it is stamped anew
				// and notified by a later check.
				notifications.remove(uri);
				getContext().getContentResolver().notifyChange(uri, null);
				Log.v(LOG_TAG, "Updating " + uri);
			}

			// We reschedule the runnable for another 500 ms.
			if (uriToCache.size() > 0) {
				timerHandler.postDelayed(this, 500);
			}
		}
	};

	/**
	 * One wrapper per UriMatcher code. The id flag selects the "/#" form that addresses a single
	 * row.
	 */
	private class EntityWrapper {
		boolean id; // Indicates if we query by id
		String tablename;
		Uri contentUri;
		String contentType;

		EntityWrapper(boolean id, String tablename, Uri contentUri, String contentType) {
			this.id = id;
			this.tablename = tablename;
			this.contentUri = contentUri;
			this.contentType = contentType;
		}
	}

	@Override
	public boolean onCreate() {
		entities = buildEntities();
		// Must be set before the timer is first posted below, because the timer reads it to decide
		// whether to reschedule.
		uriToCache = urisToCache();
		// Use database helper to get DB access
		DatabaseHelper mOpenHelper = new DatabaseHelper(getContext(), getDatabaseName(), null, getDatabaseVersion(), entities);
		// Get database
		mDb = mOpenHelper.getWritableDatabase();
		// Create UriMatcher to get info about type of search
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Entity k gets code 2k for its list uri and 2k+1 for its "/#" uri. The two wrappers are
		// added in the same order, so getWrapper can index wrappedEntities directly by code.
		int uriCode = 0;
		wrappedEntities = new ArrayList<EntityWrapper>();
		for (final AbstractEntity<?> entity : entities) {
			sUriMatcher.addURI(getAuthority(), entity.getEntityName(), uriCode++);
			// We use the name with "/#" at the end to search on id
			sUriMatcher.addURI(getAuthority(), entity.getEntityName() + "/#", uriCode++);
			wrappedEntities.add(new EntityWrapper(false, entity.getEntityName(), entity.getContentUri(), entity.getContentType()));
			wrappedEntities.add(new EntityWrapper(true, entity.getEntityName(), entity.getContentUri(), entity.getContentType()));
		}
		
		timerHandler.postDelayed(timerRunnable, 0);
		return true;
	}

	/**
	 * Deletes using a "where" clause or just deletes it all
	 * 
	 * @param tablename
	 * @param where
	 * @param whereArgs
	 * @return
	 */
	private int deleteWhere(String tablename, String where, String[] whereArgs) {
		final int result;
		try {
			if (USE_TRANSACTIONS) {
				mDb.beginTransaction();
			}
			// The caller's clause is parenthesised so an OR inside it cannot escape. An empty
			// clause reaches SQLiteDatabase.delete without a WHERE, which deletes every row and
			// returns the count.
			result = mDb.delete(tablename, !TextUtils.isEmpty(where) ? " (" + where + ")" : "", whereArgs);
			if (USE_TRANSACTIONS) {
				mDb.setTransactionSuccessful();
			}
		} finally {
			if (USE_TRANSACTIONS) {
				mDb.endTransaction();
			}
		}
		return result;
	}

	/**
	 * Deletes a row with a specific id
	 * 
	 * @param tablename
	 * @param where
	 * @param whereArgs
	 * @param uri
	 * @return
	 */
	private int deleteWithId(String tablename, String where, String[] whereArgs, Uri uri) {
		final int result;
		try {
			if (USE_TRANSACTIONS) {
				mDb.beginTransaction();
			}

			// The "/#" pattern only matches digits, so the id concatenated below is always
			// numeric.
			String id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(where)) {
				result = mDb.delete(tablename, BaseColumns._ID + "=" + id, null);
			} else {
				result = mDb.delete(tablename, "(" + where + ") and " + BaseColumns._ID + "=" + id, whereArgs);
			}
			if (USE_TRANSACTIONS) {
				mDb.setTransactionSuccessful();
			}
		} finally {
			if (USE_TRANSACTIONS) {
				mDb.endTransaction();
			}
		}
		return result;
	}

	/**
	 * Makes sure that we don't notify about cached uris continuously; their
	 * changes are collected and sent by the timer
	 * 
	 * @param uri
	 */
	private void internalNotify(Uri uri) {
		// Uris listed by urisToCache are only timestamped here. The timer sends one change for
		// each burst of writes. Matching is by Uri equality, so the listed uri must equal the one
		// passed in.
		if (!uriToCache.contains(uri)) {
			getContext().getContentResolver().notifyChange(uri, null);
		} else {
			notifications.put(uri, new Date());
		}
	}

	private EntityWrapper getWrapper(Uri uri) {
		int uriType = sUriMatcher.match(uri);
		if (uriType == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown type: " + uri);
		}
		// Relies on the code/index alignment set up in onCreate.
		return wrappedEntities.get(uriType);
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		EntityWrapper entityWrapper = getWrapper(uri);
		int affected;
		if (entityWrapper.id) {
			affected = deleteWithId(entityWrapper.tablename, where, whereArgs, uri);
		} else {
			affected = deleteWhere(entityWrapper.tablename, where, whereArgs);
		}

		internalNotify(uri);
		return affected;
	}

	@Override
	public String getType(Uri uri) {
		EntityWrapper entityWrapper = getWrapper(uri);
		return entityWrapper.contentType;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri result = null;
		try {
			if (USE_TRANSACTIONS) {
				mDb.beginTransaction();
			}
			String tablename;
			EntityWrapper entityWrapper = getWrapper(uri);
			Uri finalUri = entityWrapper.contentUri;
			tablename = entityWrapper.tablename;
			if (tablename != null) {
				long id = mDb.insert(tablename, null, values);
				// SQLiteDatabase.insert returns -1 on failure. In that case null is returned and
				// nothing is notified.
				if (id >= 0) {
					result = ContentUris.withAppendedId(finalUri, id);
					// Notifies the uri that was written to, not the uri of the new row.
					internalNotify(uri);
				}
			}
			if (USE_TRANSACTIONS) {
				mDb.setTransactionSuccessful();
			}
		} finally {
			if (USE_TRANSACTIONS) {
				mDb.endTransaction();
			}
		}
		return result;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		EntityWrapper entityWrapper = getWrapper(uri);
		SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
		if (entityWrapper.id) {
			qBuilder.setTables(entityWrapper.tablename);
			qBuilder.appendWhere(BaseColumns._ID + "=" + uri.getLastPathSegment());
		} else {
			qBuilder.setTables(entityWrapper.tablename);
			appendToQueryBuilderOnQuery(entityWrapper.contentType, qBuilder);
		}
		Cursor queryCursor = null;
		try {
			queryCursor = qBuilder.query(mDb, projection, selection, selectionArgs, null, null, sortOrder);
			// Lets cursors loaded through this uri refresh on internalNotify for the same uri.
			// Query errors are logged and null is returned.
			queryCursor.setNotificationUri(getContext().getContentResolver(), uri);
		} catch (Exception ex) {
			Log.e(LOG_TAG, "Query failed on " + uri, ex);
		}
		return queryCursor;
	}

	/**
	 * Override this to add modifications to the query
	 * 
	 * @param qBuilder
	 */
	protected void appendToQueryBuilderOnQuery(String contentType, SQLiteQueryBuilder qBuilder) {

	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Notifies both before and after the write. For a cached uri both calls only restamp the
		// time, so a single change is sent.
		internalNotify(uri);
		int count = 0;
		EntityWrapper entityWrapper = getWrapper(uri);
		try {
			if (USE_TRANSACTIONS) {
				mDb.beginTransaction();
			}

			if (entityWrapper.id) {
				count = updateWithId(uri, values, selection, selectionArgs, entityWrapper.tablename);
			} else {
				count = mDb.update(entityWrapper.tablename, values, selection, selectionArgs);
			}
			if (USE_TRANSACTIONS) {
				mDb.setTransactionSuccessful();
			}
		} finally {
			if (USE_TRANSACTIONS) {
				mDb.endTransaction();
			}
		}
		internalNotify(uri);
		return count;
	}

	private int updateWithId(Uri uri, ContentValues values, String selection, String[] selectionArgs, String tableName) {
		String id = uri.getLastPathSegment();
		int count;
		if (TextUtils.isEmpty(selection)) {
			// An empty selection addresses only the id row, and no selection arguments are passed.
			count = mDb.update(tableName, values, BaseColumns._ID + "=" + id, null);
		} else {
			count = mDb.update(tableName, values, "(" + selection + ") and " + BaseColumns._ID + "=" + id, selectionArgs);
		}
		return count;
	}

	/**
	 * Override this method to add your own entities to the provider
	 * 
	 * @return
	 */
	protected abstract List<AbstractEntity<?>> buildEntities();

	protected abstract int getDatabaseVersion();

	protected abstract String getDatabaseName();

	/**
	 * Must not return null. The returned uris are notified in batches by the timer rather than
	 * immediately.
	 */
	protected abstract List<Uri> urisToCache();

	protected abstract String getAuthority();

	// This class takes care of preparing the database
	private static class DatabaseHelper extends SQLiteOpenHelper {
		private static final String LOG_TAG = "DatabaseHelper";
		private static File DATABASE_FILE;

		private List<AbstractEntity<?>> innerEntities;
		private String dbName;
		private Context mContext;

		/** Indicates that the database file is invalid in some way. */
		private boolean mInvalidDatabaseFile = false;
		/** Indicates that we doing a schema upgrade. */
		private boolean mIsUpgraded = false;

		private DatabaseHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory mCursorFactory, int version, List<AbstractEntity<?>> entities) {
			super(context, databaseName, mCursorFactory, version);
			this.innerEntities = entities;
			// Save this information for later
			this.dbName = databaseName;
			this.mContext = context;
			SQLiteDatabase database = null;
			try {
				// Make sure that we load the newest schema version
				database = this.getReadableDatabase();
				if (database != null) database.close();

				// Static; doUpgrade opens this path directly.
				DATABASE_FILE = context.getDatabasePath(dbName);
				/*
				 * Do basic validity checks on the database file. If there are
				 * any flaws with the database file, it should be dealt with
				 * here.
				 */
				if (mInvalidDatabaseFile) {
					Log.i(LOG_TAG, "DB upgrade check 2, mInvalidDatabaseFile, doUpgrade()");
					doUpgrade();
				}
				/*
				 * Perform upgrade or downgrade if necessary.
				 */
				if (mIsUpgraded) {
					Log.i(LOG_TAG, "DB upgrade check 3, mIsUpgraded, doUpgrade()");
					// An upgrade sets both flags, so tables are dropped and recreated in both
					// steps.
					doUpgrade();
				}
				database = this.getReadableDatabase();
				if (database != null) database.close();
			} catch (SQLiteException e) {
				Log.e(LOG_TAG, "DatabaseHelper init error", e);
			} finally {
				if (database != null) {
					if (database.isOpen()) database.close();
				}
			}
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			/*
			 * The database is automatically created, but we want to catch this
			 * event so that the tables get created afterwards.
			 */
			mInvalidDatabaseFile = true;
		}

		@Override
		public void onUpgrade(SQLiteDatabase database, int old_version, int new_version) {
			Log.i(LOG_TAG, "Found new db version for db: " + database.toString() + ", " + new_version + " (was " + old_version + ").");
			mInvalidDatabaseFile = true;
			mIsUpgraded = true;
		}

		private void doUpgrade() {
			Log.i(LOG_TAG, "doUpgrade on DB");
			SQLiteDatabase database = null;
			try {
				// Drop all tables and create them again
				int flags = SQLiteDatabase.OPEN_READWRITE;
				database = SQLiteDatabase.openDatabase(DATABASE_FILE.getAbsolutePath(), null, flags);
				for (AbstractEntity<?> entity : innerEntities) {
					String dropsql = entity.getDropTable();
					// Entities with a null or blank drop statement are skipped.
					if (dropsql != null && dropsql.trim().length() != 0) database.execSQL(dropsql);
				}

				createTables(database);
			} catch (SQLiteException e) {
				Log.e(LOG_TAG, "doUpgrade error", e);
			} finally {
				if (database != null) {
					if (database.isOpen()) database.close();
				}
			}
		}

		// Create tables on db instance
		private void createTables(SQLiteDatabase sqLiteDatabase) {
			for (AbstractEntity<?> entity : innerEntities) {
				Log.i(LOG_TAG, "Create table: " + entity.getEntityName() + "\n" + entity.getCreateTable());
				// Tables are created in the order returned by buildEntities.
				sqLiteDatabase.execSQL(entity.getCreateTable());
			}
		}
	}
}
