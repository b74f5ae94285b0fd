/*
 * Represents one webcam as a row in the "webcam" table served under the content provider's
 * authority, and converts it to and from that table, a server JSON object and an Android Parcel.
 * buildFromCursor and buildFromJSON each return a new WebCam and leave the receiver untouched, so
 * any instance can serve as a factory. getContentValues writes the same columns that
 * buildFromCursor reads. Favourite state lives only in favoritedTime: it is set locally and never
 * taken from JSON.
 */
package dk.dalretec.customers.vd.core.model;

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

public class WebCam extends GeoPointAbstractEntity<WebCam> implements Parcelable {
    public static final String  ENTITYNAME      = "webcam";
    public static final Uri     CONTENT_URI     = Uri.parse("content://" + VDContentProvider.AUTHORITY + "/" + ENTITYNAME);
    /**
     * Directory MIME type, the kind used for a set of rows rather than a single item.
     */
    public static final String  CONTENT_TYPE    = "vnd.android.cursor.dir/vnd.vd." + ENTITYNAME;
    /**
	 * Serial ID for object serialization.
	 */
	private static final long serialVersionUID = 1L;
	

    /**
     * The *_COLUMN indexes are positions, not lookups by name: they must match the column order in
     * CREATETABLE, because buildFromCursor reads by index. Adding or reordering a column means
     * updating both the SQL and every later index.
     */
    public static final class CP implements BaseColumns {
        public static final String  DIRECTION                   = "direction";
        public static final int     DIRECTION_COLUMN            = 1;
        public static final String  INFO                        = "info";
        public static final int     INFO_COLUMN                 = 2;
        public static final String  LATITUDE                    = "latitude";
        public static final int     LATITUDE_COLUMN             = 3;
        public static final String  LONGITUDE                   = "longitude";
        public static final int     LONGITUDE_COLUMN            = 4;
        public static final String  LINK                        = "link";
        public static final int     LINK_COLUMN                 = 5;
        public static final String  STATE                       = "state";
        public static final int     STATE_COLUMN                = 6;
        public static final String  TIME                        = "time";
        public static final int     TIME_COLUMN                 = 7;
        public static final String  TITLE                       = "title";
        public static final int     TITLE_COLUMN                = 8;
        public static final String  SYNCID                      = "syncId";
        public static final int     SYNCID_COLUMN               = 9;
        public static final String  THUMBNAIL                   = "thumbnail";
        public static final int     THUMBNAIL_COLUMN            = 10;
        public static final String  FAVORITED_TIME              = "favoritedTime";
        public static final int     FAVORITED_TIME_COLUMN       = 11;
        public static final int     ID_COLUMN                   = 0;
	    /**
	     * Both timestamps are stored as INTEGER, and getContentValues converts them with
	     * getLongFromDate. Omitting _id from ContentValues lets AUTOINCREMENT assign it.
	     */
	    public static final String  CREATETABLE                 = "CREATE TABLE " + ENTITYNAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
	                                                                    DIRECTION + " INTEGER, " +
	                                                                    INFO + " TEXT, " +
	                                                                    LATITUDE + " REAL, " +
	                                                                    LONGITUDE + " REAL, " +
	                                                                    LINK + " TEXT, " +
	                                                                    STATE + " TEXT, " +
	                                                                    TIME + " INTEGER, " +
	                                                                    TITLE + " TEXT, "+
                                                                        SYNCID + " TEXT, " +
                                                                        THUMBNAIL + " TEXT, " +
	                                                                    FAVORITED_TIME + " INTEGER " +
	                                                                    ");";
	    public static final String  DROPTABLE                   = "DROP TABLE IF EXISTS " + ENTITYNAME + ";";

	}

    private Long    direction;
    private String  info;
    private String  link;
    private String  state;
    private Date    time;
    private String  title;
    private String  syncId;
    private String  thumbnailLink;
    /**
     * A null value means "not a favourite"; otherwise it holds the moment the webcam was
     * favourited.
     */
    private Date    favoritedTime;

    public Date getFavoritedTime() {
        return favoritedTime;
    }

    public void setFavoritedTime(Date favoritedTime) {
        this.favoritedTime = favoritedTime;
    }

    /**
     * Favourite state is derived from the timestamp alone, with no separate flag to keep in sync.
     */
    public boolean isFavorited() {
        return this.getFavoritedTime() != null;
    }

    /**
     * Stamps the current time, so calling it again on an existing favourite moves its timestamp
     * forward.
     */
    public void addToFavorites() {
        this.favoritedTime = new Date();
    }
    public void removeFromFavorites() {
        this.favoritedTime = null;
    }

    public String getThumbnailLink() {
        return thumbnailLink;
    }

    public void setThumbnailLink(String thumbnailLink) {
        this.thumbnailLink = thumbnailLink;
    }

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

	public Long getDirection() {
        return direction;
    }

    public void setDirection(Long direction) {
        this.direction = direction;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public WebCam buildFromCursor(Cursor cursor) {
        WebCam wc = new WebCam();
        // Cursor.getLong returns a primitive, so after this method the id and direction are always
        // non-null Longs.
        wc.setId(cursor.getLong(CP.ID_COLUMN));
        wc.setDirection(cursor.getLong(CP.DIRECTION_COLUMN));
        wc.setInfo(cursor.getString(CP.INFO_COLUMN));
        wc.setLatitude(cursor.getDouble(CP.LATITUDE_COLUMN));
        wc.setLongitude(cursor.getDouble(CP.LONGITUDE_COLUMN));
        wc.setLink(cursor.getString(CP.LINK_COLUMN));
        wc.setState(cursor.getString(CP.STATE_COLUMN));
        wc.setTime(getDateFromLong(cursor.getLong(CP.TIME_COLUMN)));
        wc.setTitle(cursor.getString(CP.TITLE_COLUMN));
        wc.setSyncId(cursor.getString(CP.SYNCID_COLUMN));
        wc.setThumbnailLink(cursor.getString(CP.THUMBNAIL_COLUMN));
        wc.setFavoritedTime(getDateFromLong(cursor.getLong(CP.FAVORITED_TIME_COLUMN)));
        return wc;
    }

    @Override
    public WebCam buildFromJSON(JSONObject jsonObject) throws JSONException {
        WebCam wc = new WebCam();
        // The id is cleared so that a JSON-built object carries no local row id, and
        // getContentValues will then leave _id out.
        wc.setId(null);
        if (jsonObject.has("direction")) {
            wc.setDirection(jsonObject.getLong("direction"));
        }
        if (jsonObject.has("info")) {
            wc.setInfo(jsonObject.getString("info"));
        }
        if (jsonObject.has("latitude")) {
            wc.setLatitude(jsonObject.getDouble("latitude"));
        }
        if (jsonObject.has("longitude")) {
            wc.setLongitude(jsonObject.getDouble("longitude"));
        }
        if (jsonObject.has("link")) {
            wc.setLink(jsonObject.getString("link"));
        }
        if (jsonObject.has("state")) {
            wc.setState(jsonObject.getString("state"));
        }
        if (jsonObject.has("time")) {
            // The JSON "time" is a long that is converted to a Date by the same helper the cursor
            // path uses.
            wc.setTime(getDateFromLong(jsonObject.getLong("time")));
        }
        if (jsonObject.has("title")) {
            wc.setTitle(jsonObject.getString("title"));
        }
        if (jsonObject.has("syncId")) {
            wc.setSyncId(jsonObject.getString("syncId"));
        }
        if (jsonObject.has("thumbnailLink")) {
            // The JSON key is "thumbnailLink", while the column is "thumbnail".
            wc.setThumbnailLink(jsonObject.getString("thumbnailLink"));
        }
        // The server never supplies favourite state, so a WebCam built from JSON is never
        // favourited.
        wc.setFavoritedTime(null);
        return wc;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // _id is put only when set, so new objects get an id from the database and existing ones
        // target their own row.
        if(this.getId() != null) {
            values.put(CP._ID, this.getId());
        }
        values.put(CP.DIRECTION, this.getDirection());
        values.put(CP.INFO, this.getInfo());
        values.put(CP.LATITUDE, this.getLatitude());
        values.put(CP.LONGITUDE, this.getLongitude());
        values.put(CP.LINK, this.getLink());
        values.put(CP.STATE, this.getState());
        // Dates are flattened to longs by getLongFromDate, which buildFromCursor reverses with
        // getDateFromLong.
        values.put(CP.TIME, this.getLongFromDate(this.getTime()));
        values.put(CP.TITLE, this.getTitle());
        values.put(CP.SYNCID, this.getSyncId());
        values.put(CP.THUMBNAIL, this.getThumbnailLink());
        values.put(CP.FAVORITED_TIME, this.getLongFromDate(this.getFavoritedTime()));
        return values;
    }

    public String getSyncId() {
        return syncId;
    }

    public void setSyncId(String syncId) {
        this.syncId = syncId;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // -1 marks a null id.
        dest.writeLong(getId() != null ? getId() : -1);
        // writeValue is used because direction is a Long that may be null, which writeLong could
        // not write.
        dest.writeValue(this.direction);
        dest.writeString(this.info);
        dest.writeString(this.link);
        dest.writeString(this.state);
        // The same -1 sentinel marks a null time. A Date whose epoch-millisecond value is -1
        // therefore reads back as null.
        dest.writeLong(this.time != null ? this.time.getTime() : -1);
        dest.writeString(this.title);
        dest.writeString(this.syncId);
        dest.writeString(this.thumbnailLink);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        // distance is carried in the parcel even though getContentValues does not persist it.
        dest.writeDouble(this.distance);
        dest.writeLong(this.favoritedTime != null ? this.favoritedTime.getTime() : -1);
    }

    public WebCam(){}

    /**
     * Reads fields in the order writeToParcel wrote them, and maps each -1 sentinel back to null.
     */
    private WebCam(Parcel in) {
        long tmpId = in.readLong();
        setId(tmpId == -1 ? null : tmpId);
        // readValue restores the boxed Long, including null.
        this.direction = (Long) in.readValue(Long.class.getClassLoader());
        this.info = in.readString();
        this.link = in.readString();
        this.state = in.readString();
        long tmpTime = in.readLong();
        this.time = tmpTime == -1 ? null : new Date(tmpTime);
        this.title = in.readString();
        this.syncId = in.readString();
        this.thumbnailLink = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.distance = in.readDouble();
        long tmpFavTime = in.readLong();
        this.favoritedTime = tmpFavTime != -1 ? new Date(tmpFavTime) : null;
    }

    /**
     * Android finds this field by name to rebuild WebCam objects from a Parcel, for example from
     * Intent extras.
     */
    public static Parcelable.Creator<WebCam> CREATOR = new Parcelable.Creator<WebCam>() {
        public WebCam createFromParcel(Parcel source) {
            return new WebCam(source);
        }

        public WebCam[] newArray(int size) {
            return new WebCam[size];
        }
    };
}
