/*
 * Represents one wind reading (direction, speed and position) as a row in the "wind" table, and
 * converts it to and from that table, a server JSON object and an Android Parcel. buildFromCursor
 * and buildFromJSON each return a new Wind and leave the receiver untouched. getContentValues
 * writes the same columns buildFromCursor reads. The changed flag is stored as 1 or 0, set to true
 * for every JSON import, and otherwise only changed through setChanged.
 */
package dk.dalretec.customers.vd.core.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import dk.dalretec.customers.vd.core.provider.VDContentProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class Wind extends GeoPointAbstractEntity<Wind> implements Parcelable {
    public static final String  ENTITYNAME      = "wind";
    public static final Uri     CONTENT_URI     = Uri.parse("content://" + VDContentProvider.AUTHORITY + "/" + ENTITYNAME);
    public static final String  CONTENT_TYPE    = "vnd.android.cursor.dir/vnd.vd." + ENTITYNAME;
    /**
	 * Serial ID for object serialization.
	 */
	private static final long serialVersionUID = 1L;
	

    /**
     * The *_COLUMN indexes are positions that must follow the column order in CREATETABLE, because
     * buildFromCursor reads by index.
     */
    public static final class CP implements BaseColumns {
	    public static final int     ID_COLUMN                   = 0;
	    public static final String  CHANGED                     = "changed";
	    public static final int     CHANGED_COLUMN              = 1;
	    public static final String  DIRECTION                   = "direction";
	    public static final int     DIRECTION_COLUMN            = 2;
	    public static final String  LATITUDE                    = "latitude";
	    public static final int     LATITUDE_COLUMN             = 3;
	    public static final String  LONGITUDE                   = "longitude";
	    public static final int     LONGITUDE_COLUMN            = 4;
	    public static final String  WINDSPEED                   = "windspeed";
	    public static final int     WINDSPEED_COLUMN            = 5;
	    public static final String  SYNCID                      = "syncId";
	    public static final int     SYNCID_COLUMN               = 6;
	    /**
	     * changed is kept as an INTEGER holding 1 or 0, as written by getContentValues.
	     */
	    public static final String  CREATETABLE                 = "CREATE TABLE " + ENTITYNAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
	                                                                    CHANGED + " INTEGER, " +
	                                                                    DIRECTION + " INTEGER, " +
	                                                                    LATITUDE + " REAL, " +
	                                                                    LONGITUDE + " REAL, " +
	                                                                    WINDSPEED + " REAL, " +
	                                                                    SYNCID + " TEXT);";
	    public static final String  DROPTABLE                   = "DROP TABLE IF EXISTS " + ENTITYNAME + ";";
	}

    boolean changed;
    Long    direction;
    double windSpeed;
	String syncId;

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

	@Override
	public Wind buildFromCursor(Cursor cursor) {
		Wind w = new Wind();
		w.setId(cursor.getLong(CP.ID_COLUMN));
		// Only a stored 1 maps to true, and any other value reads as false.
		w.setChanged(cursor.getLong(CP.CHANGED_COLUMN) == 1);
		// getLong returns a primitive, so the direction is never null after a cursor read.
		w.setDirection(cursor.getLong(CP.DIRECTION_COLUMN));
		w.setLatitude(cursor.getDouble(CP.LATITUDE_COLUMN));
		w.setLongitude(cursor.getDouble(CP.LONGITUDE_COLUMN));
		w.setWindSpeed(cursor.getDouble(CP.WINDSPEED_COLUMN));
		w.setSyncId(cursor.getString(CP.SYNCID_COLUMN));
		return w;
	}
	@Override
	public Wind buildFromJSON(JSONObject jsonObject) throws JSONException {
		Wind w = new Wind();
		w.setId(null);
		// Every freshly imported reading is flagged as changed.
		w.setChanged(true);
		// The JSON keys "windDirection" and "windSpeed" differ from the column names "direction"
		// and "windspeed".
		w.setDirection(jsonObject.getLong("windDirection"));
		w.setLatitude(jsonObject.getDouble("latitude"));
		w.setLongitude(jsonObject.getDouble("longitude"));
		w.setWindSpeed(jsonObject.getDouble("windSpeed"));
		w.setSyncId(jsonObject.getString("syncId"));
		return w;
	}
	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		// _id is left out for new objects so that AUTOINCREMENT assigns it.
		if(this.getId() != null) {
			values.put(CP._ID, this.getId());
		}
		values.put(CP.CHANGED, this.isChanged() ? 1 : 0);
		values.put(CP.DIRECTION, this.getDirection());
		values.put(CP.LATITUDE, this.getLatitude());
		values.put(CP.LONGITUDE, this.getLongitude());
		values.put(CP.WINDSPEED, this.getWindSpeed());
		values.put(CP.SYNCID, this.getSyncId());
		return values;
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
	public double getWindSpeed() {
		return windSpeed;
	}
	public void setWindSpeed(double windSpeed) {
		this.windSpeed = windSpeed;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte(changed ? (byte) 1 : (byte) 0);
		// writeValue allows the boxed direction to be null.
		dest.writeValue(this.direction);
		dest.writeDouble(this.windSpeed);
		dest.writeString(this.syncId);
		dest.writeDouble(this.latitude);
		dest.writeDouble(this.longitude);
		dest.writeDouble(this.distance);
	}

	public Wind() {}

	private Wind(Parcel in) {
		// Any nonzero byte reads back as true, matching the 1 or 0 written above.
		this.changed = in.readByte() != 0;
		this.direction = (Long) in.readValue(Long.class.getClassLoader());
		this.windSpeed = in.readDouble();
		this.syncId = in.readString();
		this.latitude = in.readDouble();
		this.longitude = in.readDouble();
		this.distance = in.readDouble();
	}

	public static Parcelable.Creator<Wind> CREATOR = new Parcelable.Creator<Wind>() {
		public Wind createFromParcel(Parcel source) {
			return new Wind(source);
		}

		public Wind[] newArray(int size) {
			return new Wind[size];
		}
	};
}
