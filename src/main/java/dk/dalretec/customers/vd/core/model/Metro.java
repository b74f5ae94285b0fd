/*
 * Models a metro notice with title, texts, message type, validity window, publication time, link,
 * sync id and a changed flag. It converts the notice between four forms: a JSON object
 * (buildFromJSON), a database row (getContentValues to write, buildFromCursor to read), a Parcel
 * (writeToParcel and the private Parcel constructor, reached through CREATOR) and an HTML snippet
 * for a popup. The CP column names, their index constants and CREATETABLE have to agree, because
 * rows are read by position. Dates are handled as long values in the database, JSON and parcel
 * forms, and the changed flag is stored as 1 or 0.
 */
package dk.dalretec.customers.vd.core.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import dk.dalretec.customers.vd.core.provider.VDContentProvider;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The id is inherited and reached through getId and setId; rows, JSON records and parcels all map
 * onto the same eleven values.
 */
public class Metro extends AbstractEntity<Metro> implements PopupEntity {

    /**
     * Same string as the table name in CP and used as the path segment of CONTENT_URI.
     */
    public static final String ENTITYNAME = "metro";

    /**
     * MIME type for a set of metro rows, handed out by getContentType.
     */
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.vd.metroevent";

    public static final Uri CONTENT_URI = Uri.parse("content://"
            + VDContentProvider.AUTHORITY + "/" + ENTITYNAME);

    private static final long serialVersionUID = -1730146324935136443L;

    String title;
    String headText;
    String description;
    String messageType;
    Date validFrom;
    Date validTo;
    Date pubDate;
    String link;
    String syncId;
    /**
     * Stored as 1 or 0 in the changed column and as one byte in a parcel; buildFromJSON sets it to
     * true.
     */
    boolean changed;

    @Override
    public String getActionBarHeading() {
        return "Metro";
    }

    /**
     * Android calls createFromParcel to rebuild a Metro from a Parcel, which goes through the
     * private constructor that reads fields in writeToParcel order.
     */
    public static Parcelable.Creator<Metro> CREATOR = new Parcelable.Creator<Metro>() {
        public Metro createFromParcel(Parcel source) {
            return new Metro(source);
        }

        public Metro[] newArray(int size) {
            return new Metro[size];
        }
    };

    @Override
    public String getEntityName() {
        return ENTITYNAME;
    }

    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }

    /**
     * Each *_COLUMN index equals the position of its column in CREATETABLE, so buildFromCursor
     * only reads correctly from a cursor that returns every column in table order.
     */
    public static final class CP implements BaseColumns {

        /**
         * _id itself comes from BaseColumns; only its index is declared here.
         */
        public static final int ID_COLUMN = 0;
        public static final String TITLE = "title";
        public static final int TITLE_COLUMN = 1;
        public static final String HEADTEXT = "headText";
        public static final int HEADTEXT_COLUMN = 2;
        public static final String DESCRIPTION = "description";
        public static final int DESCRIPTION_COLUMN = 3;
        public static final String MESSAGETYPE = "messageType";
        public static final int MESSAGETYPE_COLUMN = 4;
        public static final String VALIDFROM = "validFrom";
        public static final int VALIDFROM_COLUMN = 5;
        public static final String VALIDTO = "validTo";
        public static final int VALIDTO_COLUMN = 6;
        public static final String PUBDATE = "pubDate";
        public static final int PUBDATE_COLUMN = 7;
        public static final String LINK = "link";
        public static final int LINK_COLUMN = 8;
        public static final String CHANGED = "changed";
        public static final int CHANGED_COLUMN = 9;
        public static final String SYNCID = "syncId";
        public static final int SYNCID_COLUMN = 10;

        public static final String DROPTABLE = "DROP TABLE IF EXISTS metro;";
        /**
         * validFrom and validTo are declared REAL and pubDate TIME, yet all three are written
         * through getLongFromDate and read back with getLong.
         */
        public static final String CREATETABLE = "CREATE TABLE metro (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, headText TEXT, description TEXT, messageType TEXT, validFrom REAL, validTo REAL, pubDate TIME, link TEXT,changed INTEGER, syncId TEXT);";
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
     * Builds an h1 with the title plus one paragraph only when the description is not null, e.g.
     * title Delay with no description gives <h1>Delay</h1>. String concatenation turns a null
     * title into the word null.
     */
    @Override
    public String getHtmlString() {
        String result = "";
        result += "<h1>";
        result += getTitle() + "</h1>";
        if (getDescription() != null) {
            result += "<p>" + getDescription() + "</p>";
        }
        return result;
    }

    @Override
    public String getTitleStripHeading() {
        return getTitle();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHeadText() {
        return headText;
    }

    public void setHeadText(String headText) {
        this.headText = headText;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(Date date) {
        this.validFrom = date;
    }

    public Date getValidTo() {
        return validTo;
    }

    public void setValidTo(Date date) {
        this.validTo = date;
    }

    public Date getPubDate() {
        return pubDate;
    }

    public void setPubDate(Date pubDate) {
        this.pubDate = pubDate;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    /**
     * Reads every field by fixed index; a changed value of 1 gives true and any other value,
     * including 0, gives false. Dates pass from the stored long through getDateFromLong.
     */
    @Override
    public Metro buildFromCursor(Cursor c) {
        Metro result = new Metro();
        result.setId(c.getLong(CP.ID_COLUMN));
        result.setTitle(c.getString(CP.TITLE_COLUMN));
        result.setHeadText(c.getString(CP.HEADTEXT_COLUMN));
        result.setDescription(c.getString(CP.DESCRIPTION_COLUMN));
        result.setMessageType(c.getString(CP.MESSAGETYPE_COLUMN));
        result.setValidFrom(getDateFromLong(c.getLong(CP.VALIDFROM_COLUMN)));
        result.setValidTo(getDateFromLong(c.getLong(CP.VALIDTO_COLUMN)));
        result.setPubDate(getDateFromLong(c.getLong(CP.PUBDATE_COLUMN)));
        result.setLink(c.getString(CP.LINK_COLUMN));
        result.setChanged(c.getLong(CP.CHANGED_COLUMN) == 1);
        result.setSyncId(c.getString(CP.SYNCID_COLUMN));
        return result;
    }

    /**
     * Creates an unsaved notice with a null id and changed set to true. getString and getLong
     * throw JSONException for an absent key, so title, headText, description, the three dates and
     * syncId are required. messageType is optional and stays null, and link goes through
     * getStringFromJson.
     */
    @Override
    public Metro buildFromJSON(JSONObject o) throws JSONException {
        Metro result = new Metro();
        result.setId(null);
        result.setChanged(true);
        result.setTitle(o.getString("title"));
        result.setHeadText(o.getString("headText"));
        result.setDescription(o.getString("description"));
        if (o.has("messageType")) {
            result.setMessageType(o.getString("messageType"));
        }
        result.setValidFrom(getDateFromLong(o.getLong("validFrom")));
        result.setValidTo(getDateFromLong(o.getLong("validTo")));
        result.setPubDate(getDateFromLong(o.getLong("pubDate")));
        result.setLink(getStringFromJson("link", o));
        result.setSyncId(o.getString("syncId"));
        return result;
    }

    /**
     * _id is put only when an id is set, so a notice from buildFromJSON gets its key from
     * AUTOINCREMENT on insert. The flag becomes 1 or 0 to match the == 1 test in buildFromCursor.
     */
    public ContentValues getContentValues() {
        ContentValues entry = new ContentValues();
        if (getId() != null) {
            entry.put(CP._ID, getId());
        }
        entry.put(CP.TITLE, getTitle());
        entry.put(CP.HEADTEXT, getHeadText());
        entry.put(CP.DESCRIPTION, getDescription());
        entry.put(CP.MESSAGETYPE, getMessageType());
        entry.put(CP.VALIDFROM, getLongFromDate(getValidFrom()));
        entry.put(CP.VALIDTO, getLongFromDate(getValidTo()));
        entry.put(CP.PUBDATE, getLongFromDate(getPubDate()));
        entry.put(CP.LINK, getLink());
        entry.put(CP.CHANGED, isChanged() ? 1 : 0);
        entry.put(CP.SYNCID, getSyncId());
        return entry;
    }

    public String getSyncId() {
        return syncId;
    }

    public void setSyncId(String syncId) {
        this.syncId = syncId;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in Metro(Parcel). A null id or date is written as
     * -1, so a date exactly 1 ms before the epoch would read back as null.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId() != null ? getId() : -1);
        dest.writeString(this.title);
        dest.writeString(this.headText);
        dest.writeString(this.description);
        dest.writeString(this.messageType);
        dest.writeLong(validFrom != null ? validFrom.getTime() : -1);
        dest.writeLong(validTo != null ? validTo.getTime() : -1);
        dest.writeLong(pubDate != null ? pubDate.getTime() : -1);
        dest.writeString(this.link);
        dest.writeString(this.syncId);
        dest.writeByte(changed ? (byte) 1 : (byte) 0);
    }

    /**
     * Used by buildFromCursor and buildFromJSON, which then fill the fields through the setters.
     */
    public Metro() {
    }

    /**
     * Reverses writeToParcel step by step; any change in order would shift each later value into
     * the wrong field.
     */
    private Metro(Parcel in) {
        long tmpId = in.readLong();
        setId(tmpId == -1 ? null : tmpId);
        this.title = in.readString();
        this.headText = in.readString();
        this.description = in.readString();
        this.messageType = in.readString();
        long tmpValidFrom = in.readLong();
        this.validFrom = tmpValidFrom == -1 ? null : new Date(tmpValidFrom);
        long tmpValidTo = in.readLong();
        this.validTo = tmpValidTo == -1 ? null : new Date(tmpValidTo);
        long tmpPubDate = in.readLong();
        this.pubDate = tmpPubDate == -1 ? null : new Date(tmpPubDate);
        this.link = in.readString();
        this.syncId = in.readString();
        this.changed = in.readByte() != 0;
    }
}
