/*
 * Converts a server-offered rectangle between three forms. buildFromJSON reads it from the server,
 * getContentValues turns it into a row of the table that CP.CREATETABLE defines, and
 * buildFromCursor reads that row back by fixed column index. The overrides of getEntityName,
 * getContentUri, getContentType, getCreateTable and getDropTable give the base class the table
 * name, URI, MIME type and DDL. Fields ending in 1 hold the south-west corner and fields ending in
 * 2 hold the north-east corner, for both the JSON keys and the columns.
 */
package dk.dalretec.customers.vd.core.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import dk.dalretec.customers.vd.core.provider.VDContentProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named rectangular area offered by the server, given by its south-west (1) and north-east (2)
 * corners like Area, but kept in a table of its own.
 */
public class PredefinedArea extends AbstractEntity<PredefinedArea> {

    private static final long serialVersionUID = 1L;

    /**
     * Serves as both the SQL table name and the last path segment of CONTENT_URI, so changing it
     * renames both at once.
     */
    public static final String ENTITYNAME = "predefinedarea";

    public static final Uri CONTENT_URI = Uri.parse("content://" + VDContentProvider.AUTHORITY + "/" + ENTITYNAME);

    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.vd.predefinedarea";

    /**
     * The area's key from the server's JSON. It is separate from the local _ID that the database
     * assigns.
     */
    private String areaId;
    private String name;
    private double latitude1;
    private double longitude1;
    private double latitude2;
    private double longitude2;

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

    public String getAreaId() { return areaId; }
    public void setAreaId(String areaId) { this.areaId = areaId; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public double getLatitude1() { return latitude1; }
    public void setLatitude1(double latitude1) { this.latitude1 = latitude1; }

    public double getLongitude1() { return longitude1; }
    public void setLongitude1(double longitude1) { this.longitude1 = longitude1; }

    public double getLatitude2() { return latitude2; }
    public void setLatitude2(double latitude2) { this.latitude2 = latitude2; }

    public double getLongitude2() { return longitude2; }
    public void setLongitude2(double longitude2) { this.longitude2 = longitude2; }

    @Override
    public PredefinedArea buildFromCursor(Cursor cursor) {
        PredefinedArea area = new PredefinedArea();
        // Reads by position, not by name, so the cursor must hold every column in table order, as
        // a query with a null projection gives. A narrower or reordered projection would put
        // values into the wrong fields.
        area.setId(cursor.getLong(CP.ID_COLUMN));
        area.setAreaId(cursor.getString(CP.AREAID_COLUMN));
        area.setName(cursor.getString(CP.NAME_COLUMN));
        area.setLatitude1(cursor.getDouble(CP.LATITUDE1_COLUMN));
        area.setLongitude1(cursor.getDouble(CP.LONGITUDE1_COLUMN));
        area.setLatitude2(cursor.getDouble(CP.LATITUDE2_COLUMN));
        area.setLongitude2(cursor.getDouble(CP.LONGITUDE2_COLUMN));
        return area;
    }

    /**
     * Reads the keys of Area's "area" object.
     */
    @Override
    public PredefinedArea buildFromJSON(JSONObject jsonObject) throws JSONException {
        PredefinedArea area = new PredefinedArea();
        // A null id marks an area that has not been stored yet. getContentValues then leaves _ID
        // out, so AUTOINCREMENT picks a new one on insert.
        area.setId(null);
        // getString and getDouble throw JSONException when a key is absent, so one missing corner
        // or name makes the whole area fail.
        area.setAreaId(jsonObject.getString("areaId"));
        area.setName(jsonObject.getString("name"));
        area.setLatitude1(jsonObject.getDouble("southWestLatitude"));
        area.setLongitude1(jsonObject.getDouble("southWestLongitude"));
        area.setLatitude2(jsonObject.getDouble("northEastLatitude"));
        area.setLongitude2(jsonObject.getDouble("northEastLongitude"));
        return area;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues entry = new ContentValues();
        // Only an area loaded from the database has an id. For such an area _ID is written, so the
        // row keeps its key.
        if (getId() != null)
            entry.put(CP._ID, getId());
        entry.put(CP.AREAID, getAreaId());
        entry.put(CP.NAME, getName());
        entry.put(CP.LATITUDE1, getLatitude1());
        entry.put(CP.LONGITUDE1, getLongitude1());
        entry.put(CP.LATITUDE2, getLatitude2());
        entry.put(CP.LONGITUDE2, getLongitude2());
        return entry;
    }

    public static final class CP implements BaseColumns {

        public static final String DROPTABLE = "DROP TABLE IF EXISTS " + ENTITYNAME + ";";

        /**
         * No IF NOT EXISTS is used, so this fails if the table is already there. DROPTABLE is the
         * way to clear it first. The column order here fixes the *_COLUMN indexes below, so append
         * any new column and give it the next index.
         */
        public static final String CREATETABLE = "CREATE TABLE " + ENTITYNAME + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CP.AREAID + " TEXT, "
                + CP.NAME + " TEXT, "
                + CP.LATITUDE1 + " REAL, "
                + CP.LONGITUDE1 + " REAL, "
                + CP.LATITUDE2 + " REAL, "
                + CP.LONGITUDE2 + " REAL"
                + ");";

        /**
         * The *_COLUMN indexes must match the column order in CREATETABLE.
         */
        public static final int ID_COLUMN = 0;

        public static final String AREAID = "areaid";
        public static final int AREAID_COLUMN = 1;

        public static final String NAME = "name";
        public static final int NAME_COLUMN = 2;

        public static final String LATITUDE1 = "latitude1";
        public static final int LATITUDE1_COLUMN = 3;

        public static final String LONGITUDE1 = "longitude1";
        public static final int LONGITUDE1_COLUMN = 4;

        public static final String LATITUDE2 = "latitude2";
        public static final int LATITUDE2_COLUMN = 5;

        public static final String LONGITUDE2 = "longitude2";
        public static final int LONGITUDE2_COLUMN = 6;
    }
}
