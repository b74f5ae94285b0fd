/*
 * Models a sound entry made of a link and a time, stored in the sound table and addressed by
 * CONTENT_URI. It converts from a JSON object in buildFromJSON, into table values in
 * getContentValues or populateContentValues, and back from a row in buildFromCursor. The time is
 * converted through getLongFromDate when written and getDateFromLong when read.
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

public class P4SoundFile extends AbstractEntity<P4SoundFile> {

    public static final String ENTITYNAME = "sound";

    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.vd.sound";

    public static final Uri CONTENT_URI = Uri.parse("content://"
            + VDContentProvider.AUTHORITY + "/" + ENTITYNAME);

    private static final long serialVersionUID = 1L;

    /**
     * Read by getContentValues and populateContentValues to decide whether an _id entry is sent.
     */
    private Long id;

    private String link;

    private Date time;

    @Override
    public String getEntityName() {
        return ENTITYNAME;
    }

    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }

    /**
     * Index constants follow CREATETABLE order (_id 0, link 1, time 2), and buildFromCursor relies
     * on a cursor returning columns in that order.
     */
    public static final class CP implements BaseColumns {

        public static final int ID_COLUMN = 0;
        public static final String LINK = "link";
        public static final int LINK_COLUMN = 1;
        public static final String TIME = "time";
        public static final int TIME_COLUMN = 2;

        public static final String DROPTABLE = "DROP TABLE IF EXISTS sound;";
        public static final String CREATETABLE = "CREATE TABLE sound (_id INTEGER PRIMARY KEY AUTOINCREMENT, link TEXT, time INTEGER );";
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

    /**
     * Builds the same entries as getContentValues: _id only when an id is set, then link and the
     * time as a long.
     */
    public ContentValues populateContentValues() {
        ContentValues entry = new ContentValues();
        if (getId() != null) {
            entry.put(CP._ID, getId());
        }
        entry.put(CP.LINK, getLink());
        entry.put(CP.TIME, getLongFromDate(getTime()));
        return entry;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    /**
     * c.getLong returns a primitive, so the result always carries a non-null id.
     */
    @Override
    public P4SoundFile buildFromCursor(Cursor c) {
        P4SoundFile result = new P4SoundFile();
        result.setId(c.getLong(CP.ID_COLUMN));
        result.setLink(c.getString(CP.LINK_COLUMN));
        result.setTime(getDateFromLong(c.getLong(CP.TIME_COLUMN)));
        return result;
    }

    /**
     * Both keys are optional: an absent link or time leaves that field null. The id stays null, so
     * an insert lets the database assign _id.
     */
    @Override
    public P4SoundFile buildFromJSON(JSONObject o) throws JSONException {
        P4SoundFile result = new P4SoundFile();
        result.setId(null);
        if (o.has("link")) {
            result.setLink(o.getString("link"));
        }
        if (o.has("time")) {
            result.setTime(getDateFromLong(o.getLong("time")));
        }
        return result;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues entry = new ContentValues();
        if (getId() != null) {
            entry.put(CP._ID, getId());
        }
        entry.put(CP.LINK, getLink());
        entry.put(CP.TIME, getLongFromDate(getTime()));
        return entry;
    }
}
