/*
 * Maps a bridge record between four forms: a SQLite row read through a Cursor, a JSON object,
 * ContentValues for writing through the content provider, and a Parcel for passing between Android
 * components. The nested CP class fixes the column names, the positional indices that
 * buildFromCursor relies on, and the CREATE and DROP statements that the getters hand out.
 * Latitude, longitude and distance are inherited fields. Only the Parcel form carries distance and
 * forceDraw. shouldDraw decides from the three lane values whether the record needs drawing.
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

public class Bridge extends GeoPointAbstractEntity<Bridge> implements Parcelable {
	private static final long serialVersionUID = 1L;
	public static final String ENTITYNAME = "bridge";
	private String direction	= "";
	private String lane1	= "";
	private String lane2	= "";
	private String lane3	= "";
	private String location	= "";
	private String text	= "";
	private String syncId	= "";
	/**
	 * Stored as INTEGER 1 or 0. Bridges built from JSON start with it set to true.
	 */
	private boolean changed;
	public static final Uri CONTENT_URI = Uri.parse("content://"+VDContentProvider.AUTHORITY+"/bridge");
	public static final String CONTENT_TYPE="vnd.android.cursor.dir/vnd.vd.bridge";
	
	public static final String TUNNEL_NORTH = "AA_0001";
	public static final String TUNNEL_SOUTH = "AA_0002";
	public static final String BRIDGE = "AA_0003";
	
	/**
	 * Kept only in memory and in the Parcel form. It is neither a table column nor a JSON key, and
	 * shouldDraw does not look at it.
	 */
	private boolean forceDraw = false;

	/**
	 * Android calls this to rebuild a Bridge through the private Parcel constructor, so that
	 * constructor's read order must match writeToParcel.
	 */
	public static Parcelable.Creator<Bridge> CREATOR = new Parcelable.Creator<Bridge>() {
		public Bridge createFromParcel(Parcel in) {
			return new Bridge(in);
		}

		public Bridge[] newArray(int size) {
			return new Bridge[size];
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
	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}
	
	/**
	 * The *_COLUMN indices follow the column order in CREATETABLE, not the order the names are
	 * declared in. For example, CHANGED is index 2 because it comes right after direction in the
	 * table. Changing the table layout means updating these indices together.
	 */
	public static final class CP implements BaseColumns {
		public static final String DIRECTION = "direction";
		public static final String LANE1 = "lane1";
		public static final String LANE2 = "lane2";
		public static final String LANE3 = "lane3";
		public static final String LATITUDE = "latitude";
		public static final String LONGITUDE = "longitude";
		public static final String LOCATION = "location";
		public static final String TEXT = "text";
		public static final String SYNCID = "syncId";
		public static final String CHANGED = "changed";
		public static final int ID_COLUMN = 0;
		public static final int DIRECTION_COLUMN = 1;
		public static final int CHANGED_COLUMN = 2;
		public static final int LANE1_COLUMN = 3;
		public static final int LANE2_COLUMN = 4;
		public static final int LANE3_COLUMN = 5;
		public static final int LATITUDE_COLUMN = 6;
		public static final int LONGITUDE_COLUMN = 7;
		public static final int LOCATION_COLUMN = 8;
		public static final int TEXT_COLUMN = 9;
		public static final int SYNCID_COLUMN = 10;
		public static final String CREATETABLE = "CREATE TABLE "+ENTITYNAME+" ("+CP._ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+DIRECTION+" TEXT, "+CHANGED+" INTEGER, "+LANE1+" TEXT, "+LANE2+" TEXT, "+LANE3+" TEXT, "+LATITUDE+" REAL, "+LONGITUDE+" REAL, "+LOCATION+" TEXT, "+TEXT+" TEXT, "+SYNCID+" TEXT);";
		public static final String DROPTABLE = "DROP TABLE IF EXISTS "+ENTITYNAME+";";
	}
	@Override
	public Bridge buildFromCursor(Cursor cursor) {
		Bridge bridge = new Bridge();
		bridge.setId(cursor.getLong(CP.ID_COLUMN));
		bridge.setDirection(cursor.getString(CP.DIRECTION_COLUMN));
		bridge.setChanged(cursor.getLong(CP.CHANGED_COLUMN) == 1);
		bridge.setLane1(cursor.getString(CP.LANE1_COLUMN));
		bridge.setLane2(cursor.getString(CP.LANE2_COLUMN));
		bridge.setLane3(cursor.getString(CP.LANE3_COLUMN));
		bridge.setLatitude(cursor.getDouble(CP.LATITUDE_COLUMN));
		bridge.setLongitude(cursor.getDouble(CP.LONGITUDE_COLUMN));
		bridge.setLocation(cursor.getString(CP.LOCATION_COLUMN));
		bridge.setText(cursor.getString(CP.TEXT_COLUMN));
		bridge.setSyncId(cursor.getString(CP.SYNCID_COLUMN));
		return bridge;
	}
	@Override
	public Bridge buildFromJSON(JSONObject jObj) throws JSONException {
		Bridge bridge = new Bridge();
		if (jObj!=null) {
			try {
				bridge.setId(null);
				if (jObj.has(CP.DIRECTION)) {
					bridge.setDirection(jObj.getString(CP.DIRECTION));
				}
				bridge.setChanged(true);
				if (jObj.has(CP.LANE1)) {
					bridge.setLane1(jObj.getString(CP.LANE1));
				}
				if (jObj.has(CP.LANE2)) {
					bridge.setLane2(jObj.getString(CP.LANE2));
				}
				if (jObj.has(CP.LANE3)) {
					bridge.setLane3(jObj.getString(CP.LANE3));
				}
				if (jObj.has(CP.LATITUDE)) {
					bridge.setLatitude(jObj.getDouble(CP.LATITUDE));
				}
				if (jObj.has(CP.LONGITUDE)) {
					bridge.setLongitude(jObj.getDouble(CP.LONGITUDE));
				}
				if (jObj.has(CP.LOCATION)) {
					bridge.setLocation(jObj.getString(CP.LOCATION));
				}
				if (jObj.has(CP.TEXT)) {
					bridge.setText(jObj.getString(CP.TEXT));
				}
				if (jObj.has(CP.SYNCID)) {
					bridge.setSyncId(jObj.getString(CP.SYNCID));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return bridge;		
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues entry = new ContentValues();
		if (getId()!=null) {
			entry.put(CP._ID, getId());
		}
		entry.put(CP.DIRECTION,getDirection());
		entry.put(CP.CHANGED,isChanged()?1:0);
		entry.put(CP.LANE1,getLane1());
		entry.put(CP.LANE2,getLane2());
		entry.put(CP.LANE3,getLane3());
		entry.put(CP.LATITUDE,getLatitude());
		entry.put(CP.LONGITUDE,getLongitude());
		entry.put(CP.LOCATION,getLocation());
		entry.put(CP.TEXT,getText());
		entry.put(CP.SYNCID,getSyncId());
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
	public String getLane1() {
		return lane1;
	}

	public void setLane1(String lane1) {
		this.lane1 = lane1;
	}

	public String getLane2() {
		return lane2;
	}

	public void setLane2(String lane2) {
		this.lane2 = lane2;
	}

	public String getLane3() {
		return lane3;
	}

	public void setLane3(String lane3) {
		this.lane3 = lane3;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
	
	public boolean forceDraw() {
		return forceDraw;
	}

	public void setForceDraw(boolean forceDraw) {
		this.forceDraw = forceDraw;
	}
	
	/**
	 * True unless all three lanes read OPEN, ignoring case. Lanes "open", "OPEN", "Closed" give
	 * true, while three lanes of "Open" give false.
	 */
	public boolean shouldDraw() {
		return 
				!lane1.equalsIgnoreCase("OPEN") ||
				!lane2.equalsIgnoreCase("OPEN") ||
				!lane3.equalsIgnoreCase("OPEN");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// -1 marks a null id.
		dest.writeLong(getId() != null ? getId() : -1);
		dest.writeString(direction);
        dest.writeByte((byte) (changed?1:0));
        dest.writeString(lane1);
        dest.writeString(lane2);
        dest.writeString(lane3);
        dest.writeString(location);
        dest.writeString(text);
        dest.writeString(syncId);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(distance);
        dest.writeByte((byte) (forceDraw?1:0));
	}

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, turning a stored -1 back
     * into a null id.
     */
    private Bridge(Parcel in) {
        long tmpId = in.readLong();
        setId(tmpId == -1 ? null : tmpId);
        direction = in.readString();
        changed = in.readByte()!=0;
        lane1 = in.readString();
        lane2 = in.readString();
        lane3 = in.readString();
        location = in.readString();
        text = in.readString();
        syncId = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        distance = in.readDouble();        
        forceDraw = in.readByte()!=0;
    }

    /**
     * Blank instance used by the builders, with every text field empty.
     */
    public Bridge() {}
}
