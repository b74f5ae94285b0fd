/*
 * Converts one road-status line between three forms: the feed's JSON, a provider row and
 * ContentValues. buildFromJSON turns the "p" array back into JSON text and takes "c" as the
 * status. buildFromCursor reads a row by the fixed CP column indexes. getContentValues writes the
 * same two columns back, and adds _ID only once the entity has one. The nested CP class holds the
 * table SQL and column names that these three methods share.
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
 * One road-status line of the map feed ({"p":[[lat,lng],...],"c":status}): its points as JSON
 * text and its status code. RoadStatusTask draws these lines straight from the answer, so the
 * table is only kept for the provider.
 */
public class WinterRoute extends AbstractEntity<WinterRoute> {

    private static final long serialVersionUID = 1L;

    public static final String ENTITYNAME = "winterroute";

    public static final Uri CONTENT_URI = Uri.parse("content://" + VDContentProvider.AUTHORITY + "/" + ENTITYNAME);

    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.vd.winterroute";

    /**
     * The "p" array serialised back into JSON text; null until a builder or the setter fills it.
     */
    private String points;

    /**
     * The feed's "c" code, kept as the plain number it arrives as; 0 until set.
     */
    private int status;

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

    public String getPoints() { return points; }
    public void setPoints(String points) { this.points = points; }

    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }

    @Override
    public WinterRoute buildFromCursor(Cursor cursor) {
        // Reads columns by position, so the cursor must carry them in CREATETABLE order, for
        // example from a query with a null (full) projection.
        WinterRoute route = new WinterRoute();
        route.setId(cursor.getLong(CP.ID_COLUMN));
        route.setPoints(cursor.getString(CP.POINTS_COLUMN));
        route.setStatus(cursor.getInt(CP.STATUS_COLUMN));
        return route;
    }

    @Override
    public WinterRoute buildFromJSON(JSONObject jsonObject) throws JSONException {
        WinterRoute route = new WinterRoute();
        // A feed item has no local key yet, so getContentValues will leave _ID out for it.
        route.setId(null);
        // getJSONArray and getInt throw JSONException when "p" or "c" is missing or of the wrong
        // type, so such a line is rejected whole.
        route.setPoints(jsonObject.getJSONArray("p").toString());
        route.setStatus(jsonObject.getInt("c"));
        return route;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues entry = new ContentValues();
        // Leaving _ID out for a new entity lets AUTOINCREMENT choose the key, while a set id is
        // written through so an existing row keeps its key.
        if (getId() != null)
            entry.put(CP._ID, getId());
        entry.put(CP.POINTS, getPoints());
        entry.put(CP.STATUS, getStatus());
        return entry;
    }

    public static final class CP implements BaseColumns {

        public static final String DROPTABLE = "DROP TABLE IF EXISTS " + ENTITYNAME + ";";

        public static final String CREATETABLE = "CREATE TABLE " + ENTITYNAME + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CP.POINTS + " TEXT, "
                + CP.STATUS + " INTEGER"
                + ");";

        /**
         * The *_COLUMN indexes must match the column order in CREATETABLE.
         */
        public static final int ID_COLUMN = 0;

        public static final String POINTS = "points";
        public static final int POINTS_COLUMN = 1;

        public static final String STATUS = "status";
        public static final int STATUS_COLUMN = 2;
    }
}
