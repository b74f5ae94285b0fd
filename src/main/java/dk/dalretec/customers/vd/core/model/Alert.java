/*
 * Alert row stored in the "alert" table. CP holds the table SQL, the column names and the column
 * positions. buildFromCursor reads a row by those positions, and getContentValues writes one back,
 * with shown kept as a plain int.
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

public class Alert extends AbstractEntity<Alert> {


    private static final long serialVersionUID = 1L;

    public static final String ENTITYNAME = "alert";

    public static final Uri CONTENT_URI = Uri.parse("content://" + VDContentProvider.AUTHORITY + "/" + ENTITYNAME);

    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.vd.alert";

    private String alertId;

    private int shown;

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

    public String getAlertId() { return alertId; }
    public void setAlertId(String alertId) { this.alertId = alertId; }

    public int getShown() { return shown; }
    public void setShown(int shown) { this.shown = shown; }

    @Override
    public Alert buildFromCursor(Cursor cursor) {
        Alert alert = new Alert();
        // Reads by fixed position, so the cursor must have all three columns in table order, for
        // example from a query with a null projection.
        alert.setId(cursor.getLong(CP.ID_COLUMN));
        alert.setAlertId(cursor.getString(CP.ALERTID_COLUMN));
        alert.setShown(cursor.getInt(CP.SHOWN_COLUMN));
        return alert;
    }

    @Override
    public Alert buildFromJSON(JSONObject jsonObject) throws JSONException {

        return new Alert();
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues entry = new ContentValues();
        // Leaving _ID out when it is unset lets AUTOINCREMENT assign a new key on insert. An id
        // that is set is written as is.
        if (getId() != null)
            entry.put(CP._ID, getId());
        entry.put(CP.ALERTID, getAlertId());
        entry.put(CP.SHOWN, getShown());
        return entry;
    }

    public static final class CP implements BaseColumns {

        public static final String DROPTABLE = "DROP TABLE IF EXISTS " + ENTITYNAME + ";";

        /**
         * Unlike DROPTABLE, this has no IF NOT EXISTS, so it fails on a database that already has
         * the table. Run DROPTABLE first.
         */
        public static final String CREATETABLE = "CREATE TABLE " + ENTITYNAME + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "

                + CP.ALERTID + " TEXT, "
                + CP.SHOWN + " INTEGER"
                + ");";

        /**
         * Positions follow the CREATETABLE column order: _id 0, alertid 1, shown 2. Changing one
         * of the two means changing the other.
         */
        public static final int ID_COLUMN = 0;

        public static final String ALERTID = "alertid";

        public static final int ALERTID_COLUMN = 1;

        public static final String SHOWN = "shown";

        public static final int SHOWN_COLUMN = 2;

    }
}
