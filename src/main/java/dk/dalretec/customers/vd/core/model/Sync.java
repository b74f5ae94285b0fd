/*
 * Keeps one row per synced entity type in the sync table, holding a name, the last version number
 * and a fetch date. A Sync is written through getContentValues and read back with buildFromCursor,
 * which reads columns by the fixed positions in CP, so the cursor must return every column in
 * CREATETABLE order. buildFromJSON hands back an empty Sync with no fields set.
 */
package dk.dalretec.customers.vd.core.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import dk.dalretec.customers.vd.core.provider.VDContentProvider;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local bookkeeping of one synced entity type: the last sync version the server gave and when it
 * was fetched. Never read from JSON.
 */
public class Sync extends AbstractEntity<Sync> {

    private static final long serialVersionUID = 1L;

    public static final String ENTITYNAME = "sync";

    public static final Uri CONTENT_URI = Uri.parse("content://" + VDContentProvider.AUTHORITY + "/" + ENTITYNAME);

    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.vd.sync";

    private String syncName;

    /**
     * A primitive, so a new Sync holds version 0 until setSyncVersion is called.
     */
    private long syncVersion;

    /**
     * Null until the first sync; stored as -1 then.
     */
    private Date syncDate;

    @Override
    public String getEntityName() {
        return ENTITYNAME;
    }

    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }

    @Override
    public String getContentType() {
        return CONTENT_TYPE;
    }

    @Override
    public String getCreateTable() {
        return CP.CREATETABLE;
    }

    @Override
    public String getDropTable() {
        return CP.DROPTABLE;
    }

    public String getSyncName() { return syncName; }
    public void setSyncName(String syncName) { this.syncName = syncName; }

    public long getSyncVersion() { return syncVersion; }
    public void setSyncVersion(long syncVersion) { this.syncVersion = syncVersion; }

    public Date getSyncDate() { return syncDate; }
    public void setSyncDate(Date syncDate) { this.syncDate = syncDate; }

    @Override
    public Sync buildFromCursor(Cursor cursor) {
        Sync sync = new Sync();
        // cursor.getLong and getString read by position, so a projection that leaves out or
        // reorders columns puts the wrong values into these fields.
        sync.setId(cursor.getLong(CP.ID_COLUMN));
        sync.setSyncName(cursor.getString(CP.SYNCNAME_COLUMN));
        sync.setSyncVersion(cursor.getLong(CP.SYNCVERSION_COLUMN));
        // The stored INTEGER is turned back into a Date through getDateFromLong, paired with the
        // getLongFromDate call in getContentValues.
        sync.setSyncDate(getDateFromLong(cursor.getLong(CP.SYNCDATE_COLUMN)));
        return sync;
    }

    @Override
    public Sync buildFromJSON(JSONObject jsonObject) throws JSONException {
        return new Sync();
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues entry = new ContentValues();
        // _ID is put only when set, so a new Sync gets an AUTOINCREMENT key on insert and a loaded
        // one keeps its own key on update.
        if (getId() != null)
            entry.put(CP._ID, getId());
        entry.put(CP.SYNCNAME, getSyncName());
        entry.put(CP.SYNCVERSION, getSyncVersion());
        entry.put(CP.SYNCDATE, getLongFromDate(getSyncDate()));
        return entry;
    }

    public static final class CP implements BaseColumns {

        public static final String DROPTABLE = "DROP TABLE IF EXISTS " + ENTITYNAME + ";";

        /**
         * The column order here fixes the indexes below: _ID 0, syncName 1, syncVersion 2,
         * syncDate 3.
         */
        public static final String CREATETABLE = "CREATE TABLE " + ENTITYNAME + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CP.SYNCNAME + " TEXT, "
                + CP.SYNCVERSION + " INTEGER, "
                + CP.SYNCDATE + " INTEGER"
                + ");";

        /**
         * The *_COLUMN indexes must match the column order in CREATETABLE.
         */
        public static final int ID_COLUMN = 0;

        public static final String SYNCNAME = "syncName";
        public static final int SYNCNAME_COLUMN = 1;

        public static final String SYNCVERSION = "syncVersion";
        public static final int SYNCVERSION_COLUMN = 2;

        public static final String SYNCDATE = "syncDate";
        public static final int SYNCDATE_COLUMN = 3;
    }
}
