/*
 * Maps a subscription record, made of an entity id, an entity type and an integer category,
 * between an object, a row of the subscription table and ContentValues for VDContentProvider. CP
 * fixes the column names and their cursor positions. buildFromCursor reads by those positions and
 * getContentValues writes the same names, so both follow the CREATETABLE order.
 */
package dk.dalretec.customers.vd.core.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import dk.dalretec.customers.vd.core.provider.VDContentProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class Subscription extends AbstractEntity<Subscription> {

	private static final long serialVersionUID = 1L;

	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ VDContentProvider.AUTHORITY + "/" + Subscription.ENTITYNAME);

	public static final String ENTITYNAME = "subscription";

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.vd.subscription";

	/**
	 * The indexes match the CREATETABLE order: _ID 0, entityid 1, entitytype 2, category 3. A
	 * cursor with a different projection order would fill the wrong fields.
	 */
	public static final class CP implements BaseColumns {
		public static final int ID_COLUMN = 0;

		public static final String ENTITYID = "entityid";
		public static final int ENTITYID_COLUMN = 1;

		public static final String ENTITYTYPE = "entitytype";
		public static final int ENTITYTYPE_COLUMN = 2;

		public static final String CATEGORY = "category";
		public static final int CATEGORY_COLUMN = 3;

		public static final String CREATETABLE = "CREATE TABLE "
				+ ENTITYNAME + " (" + CP._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + ENTITYID
				+ " TEXT, " + ENTITYTYPE + " TEXT, " + CATEGORY
				+ " INTEGER);";

		public static final String DROPTABLE = "DROP TABLE IF EXISTS "
				+ ENTITYNAME + ";";
	}

	private int category;
	private String entityId;
	private String entityType;

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	@Override
	public String getEntityName() {
		return Subscription.ENTITYNAME;
	}

	@Override
	public Uri getContentUri() {
		return Subscription.CONTENT_URI;
	}

	@Override
	public String getContentType() {
		return Subscription.CONTENT_TYPE;
	}

	@Override
	public String getCreateTable() {
		return Subscription.CP.CREATETABLE;
	}

	@Override
	public String getDropTable() {
		return Subscription.CP.DROPTABLE;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	@Override
	public Subscription buildFromCursor(Cursor c) {
		Subscription entity = new Subscription();
		entity.setId(c.getLong(CP.ID_COLUMN));
		entity.setEntityId(c.getString(CP.ENTITYID_COLUMN));
		entity.setEntityType(c.getString(CP.ENTITYTYPE_COLUMN));
		entity.setCategory(c.getInt(CP.CATEGORY_COLUMN));
		return entity;
	}

	@Override
	public Subscription buildFromJSON(JSONObject o) throws JSONException {
		return new Subscription();
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		// _ID is included only once the record has an id, so a new subscription gets its id from
		// AUTOINCREMENT on insert.
		if (this.getId() != null)
			values.put(BaseColumns._ID, this.getId());
		values.put(Subscription.CP.ENTITYID, this.getEntityId());
		values.put(Subscription.CP.ENTITYTYPE, this.getEntityType());
		values.put(Subscription.CP.CATEGORY, this.getCategory());
		return values;
	}

}
