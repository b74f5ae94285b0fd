/*
 * Holds one traffic event and converts it between three forms: a JSON object from a feed, a row in
 * the "traffic" SQLite table behind the content provider, and an Android Parcel. buildFromJSON
 * parses a feed object. It stores the parsed position list in the App-wide store under
 * syncId.hashCode(), not on the object, and getPositions later reads it back from there.
 * getContentValues and buildFromCursor map the fields to and from the columns whose positions CP
 * fixes. writeToParcel and the private Parcel constructor must handle the same fields in the same
 * order. The display methods build text, HTML and icons, passing mostly eventType,
 * durationTimeFrom and activeStatus to Util.
 */
package dk.dalretec.customers.vd.core.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.text.TextUtils;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.content.map.overlays.MixedOverlayable;
import dk.dalretec.customers.vd.core.provider.VDContentProvider;
import dk.dalretec.customers.vd.core.service.gcm.Followable;
import dk.dalretec.customers.vd.core.service.sound.Playable;
import dk.dalretec.customers.vd.core.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The id, latitude, longitude and distance used below are not declared here, so they come from
 * GeoPointAbstractEntity. The builders are instance methods that return a new Traffic and leave
 * this one unchanged.
 */
public class Traffic extends GeoPointAbstractEntity<Traffic> implements PopupEntity, Playable, Followable, MixedOverlayable {
    private static final long serialVersionUID = 1L;

    public static final String ENTITYNAME = "traffic";

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.vd.traffic";
    /**
     * The URI is the provider authority followed by the table name as its only path segment.
     */
    public static Uri CONTENT_URI = Uri.parse("content://" + VDContentProvider.AUTHORITY + "/traffic");

	/**
	 * The *_COLUMN indexes match the column order in CREATETABLE, with _id at 0. buildFromCursor
	 * reads by these indexes, not by name, so it needs a cursor whose projection lists every
	 * column in that order. A new column has to be appended to CREATETABLE and given index 25.
	 */
	public static final class CP implements BaseColumns {
        public static final int ID_COLUMN = 0;
        public static final String HEADINGTEXT = "headingtext";
        public static final int HEADINGTEXT_COLUMN = 1;
        public static final String BODYTEXT1 = "bodytext1";
        public static final int BODYTEXT1_COLUMN = 2;
        public static final String BODYTEXT2 = "bodytext2";
        public static final int BODYTEXT2_COLUMN = 3;
        public static final String EVENTTYPE = "eventtype";
        public static final int EVENTTYPE_COLUMN = 4;
        public static final String COUNTRYCODE = "countrycode";
        public static final int COUNTRYCODE_COLUMN = 5;
        public static final String LOCATION = "location";
        public static final int LOCATION_COLUMN = 6;
        public static final String LATITUDE = "latitude";
        public static final int LATITUDE_COLUMN = 7;
        public static final String LONGITUDE = "longitude";
        public static final int LONGITUDE_COLUMN = 8;
        public static final String MCID = "mcid";
        public static final int MCID_COLUMN = 9;
        /**
         * These four names are upper-case while the others are lower-case. SQLite matches column
         * names without regard to case, so queries may use either form.
         */
        public static final String DURATIONFROMTIME = "DURATIONFROMTIME";
        public static final int DURATIONFROMTIME_COLUMN = 10;
        public static final String DURATIONTOTIME = "DURATIONTOTIME";
        public static final int DURATIONTOTIME_COLUMN = 11;
        public static final String CREATEDTIME = "CREATEDTIME";
        public static final int CREATEDTIME_COLUMN = 12;
        public static final String UPDATEDTIME = "UPDATEDTIME";
        public static final int UPDATEDTIME_COLUMN = 13;
        public static final String SYNCID = "syncId";
        public static final int SYNCID_COLUMN = 14;
        public static final String CHANGED = "changed";
        public static final int CHANGED_COLUMN = 15;
        public static final String VERSION = "version";
        public static final int VERSION_COLUMN = 16;
        public static final String SOUNDFILELINK = "soundfilelink";
        public static final int SOUNDFILELINK_COLUMN = 17;
        /**
         * The column is named "position" and holds the raw positionsInString text, not the parsed
         * list.
         */
        public static final String POSITIONS = "position";
        public static final int POSITIONS_COLUMN = 18;
        public static final String GEOTYPE = "geotype";
        public static final int GEOTYPE_COLUMN = 19;
        public static final String BIDIRECTIONAL = "bidirectional";
        public static final int BIDIRECTIONAL_COLUMN = 20;
        public static final String SPECIALANNOUNCEMENT = "specialannouncement";
        public static final int SPECIALANNOUNCEMENT_COLUMN = 21;
        public static final String ACTIVESTATUS = "activestatus";
        public static final int ACTIVESTATUS_COLUMN = 22;
        public static final String LINKED = "linked";
        public static final int LINKED_COLUMN = 23;
        public static final String AREA = "area";
        public static final int AREA_COLUMN = 24;

        /**
         * Dates are stored as INTEGER millisecond values through getLongFromDate, and booleans as
         * INTEGER 1 or 0. _id autoincrements, so an insert without _id gets a new key.
         */
        public static final String CREATETABLE = "CREATE TABLE " + ENTITYNAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + HEADINGTEXT + " TEXT, "
                + BODYTEXT1 + " TEXT, "
                + BODYTEXT2 + " TEXT, "
                + EVENTTYPE + " INTEGER, "
                + COUNTRYCODE + " TEXT, "
                + LOCATION + " TEXT, "
                + LATITUDE + " REAL, "
                + LONGITUDE + " REAL, "
                + MCID + " TEXT,"
                + DURATIONFROMTIME + " INTEGER,"
                + DURATIONTOTIME + " INTEGER,"
                + CREATEDTIME + " INTEGER,"
                + UPDATEDTIME + " INTEGER,"
                + SYNCID + " TEXT,"
                + CHANGED + " INTEGER,"
                + VERSION + " INTEGER,"
                + SOUNDFILELINK + " TEXT, "
                + POSITIONS + " TEXT, "
                + GEOTYPE + " TEXT, "
                + BIDIRECTIONAL + " INTEGER, "
                + SPECIALANNOUNCEMENT + " INTEGER, "
                + ACTIVESTATUS + " INTEGER, "
                + LINKED + " INTEGER, "
                + AREA + " REAL );";
        /**
         * IF EXISTS lets the drop run even when the table was never created.
         */
        public static final String DROPTABLE = "DROP TABLE IF EXISTS " + ENTITYNAME + ";";
    }

	String headingText;
	String bodyText1;
	String bodyText2;
	Long eventType;
	String countryCode;
	String location;
	String mcId;
	Date durationTimeFrom;
	Date durationTimeTo;
	Date createdTime;
	Date updatedTime;
	String syncId;
	boolean changed;
	Long version;
	String soundFileLink;
    /**
     * This is copied through the parcel, the cursor, the content values and hackClone.
     * buildFromJSON never sets it.
     */
    String positionsInString;
    List<Position> positions = null;
    String geoType;
    boolean bidirectional;

	/**
	 * This is false only when the feed's status is "future", in any letter case. Util uses it to
	 * choose icons and importance.
	 */
	private boolean activeStatus;
	private boolean linked;
	/**
	 * This is 0 when the feed has no "area" key.
	 */
	private double area;

    /**
     * The builders and hackClone use this. Object fields start as null, booleans as false and area
     * as 0.
     */
    public Traffic() { }

    /** Parcelling part **/
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * The order of writes must match Traffic(Parcel) exactly. Nullable Longs go through writeValue
     * so a null survives the round trip. A null Date is written as -1, and a boolean as a 1 or 0
     * byte. The id is not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(headingText);
        dest.writeString(bodyText1);
        dest.writeString(bodyText2);
        dest.writeValue(eventType);
        dest.writeString(countryCode);
        dest.writeString(location);
        dest.writeString(mcId);
        dest.writeLong(durationTimeFrom != null ? durationTimeFrom.getTime() : -1);
        dest.writeLong(durationTimeTo != null ? durationTimeTo.getTime() : -1);
        dest.writeLong(createdTime != null ? createdTime.getTime() : -1);
        dest.writeLong(updatedTime != null ? updatedTime.getTime() : -1);
        dest.writeString(syncId);
        dest.writeByte((byte) (changed ? 1 : 0));
        dest.writeValue(version);
        dest.writeString(soundFileLink);
        // These three values are inherited and are written between soundFileLink and
        // positionsInString. The reader takes them from the same slots.
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(distance);
        dest.writeString(positionsInString);
        dest.writeString(geoType);
        dest.writeByte((byte) (bidirectional ? 1 : 0));
        dest.writeByte((byte) (activeStatus ? 1 : 0));
        dest.writeByte((byte) (linked ? 1 : 0));
        dest.writeDouble(area);
    }

    /**
     * Android looks up a field with this exact name to rebuild Traffic objects from a Parcel.
     */
    public static Parcelable.Creator<Traffic> CREATOR = new Parcelable.Creator<Traffic>() {
        public Traffic createFromParcel(Parcel source) {
            return new Traffic(source);
        }
        public Traffic[] newArray(int size) {
            return new Traffic[size];
        }
    };

    /**
     * This reads each value in the order writeToParcel wrote it. A -1 time becomes a null Date,
     * and a nonzero byte becomes true.
     */
    private Traffic(Parcel in) {
        headingText = in.readString();
        bodyText1 = in.readString();
        bodyText2 = in.readString();
        // readValue gives back the boxed Long, or null when writeValue was given null.
        eventType = (Long) in.readValue(Long.class.getClassLoader());
        countryCode = in.readString();
        location = in.readString();
        mcId = in.readString();
        long tmpDurationTimeFrom = in.readLong();
        durationTimeFrom = tmpDurationTimeFrom == -1 ? null : new Date(tmpDurationTimeFrom);
        long tmpDurationTimeTo = in.readLong();
        durationTimeTo = tmpDurationTimeTo == -1 ? null : new Date(tmpDurationTimeTo);
        long tmpCreatedTime = in.readLong();
        createdTime = tmpCreatedTime == -1 ? null : new Date(tmpCreatedTime);
        long tmpUpdatedTime = in.readLong();
        updatedTime = tmpUpdatedTime == -1 ? null : new Date(tmpUpdatedTime);
        syncId = in.readString();
        changed = in.readByte() != 0;
        version = (Long) in.readValue(Long.class.getClassLoader());
        soundFileLink = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        distance = in.readDouble();
        positionsInString = in.readString();
        geoType = in.readString();
        bidirectional = in.readByte() != 0;
        activeStatus = in.readByte() != 0;
        linked = in.readByte() != 0;
        area = in.readDouble();
    }

    /** DB and JSON parts **/
    public String getEntityName() {
        return ENTITYNAME;
    }
    public Uri getContentUri() {
        return CONTENT_URI;
    }
    public String getContentType() {
        return CONTENT_TYPE;
    }
    public String getCreateTable() {
        return CP.CREATETABLE;
    }
    public String getDropTable() {
        return CP.DROPTABLE;
    }
    /**
     * Dates pass through getLongFromDate, and changed, activeStatus and linked are stored as 1 or
     * 0 to match how buildFromCursor reads them back.
     */
    public ContentValues getContentValues() {
        ContentValues entry = new ContentValues();
        if (getId() != null) {
            entry.put(CP._ID, getId());
        }
        entry.put(CP._ID, getId());
        entry.put(CP.HEADINGTEXT, getHeadingText());
        entry.put(CP.BODYTEXT1, getBodyText1());
        entry.put(CP.BODYTEXT2, getBodyText2());
        entry.put(CP.EVENTTYPE, getEventType());
        entry.put(CP.COUNTRYCODE, getCountryCode());
        entry.put(CP.LOCATION, getLocation());
        entry.put(CP.LATITUDE, getLatitude());
        entry.put(CP.LONGITUDE, getLongitude());
        entry.put(CP.MCID, getMcId());
        entry.put(CP.DURATIONFROMTIME, getLongFromDate(getDurationTimeFrom()));
        entry.put(CP.DURATIONTOTIME, getLongFromDate(getDurationTimeTo()));
        entry.put(CP.CREATEDTIME, getLongFromDate(getCreatedTime()));
        entry.put(CP.UPDATEDTIME, getLongFromDate(getUpdatedTime()));
        entry.put(CP.SYNCID, getSyncId());
        entry.put(CP.CHANGED, isChanged() ? 1 : 0);
        entry.put(CP.VERSION, getVersion());
        entry.put(CP.SOUNDFILELINK, getSoundFileLink());
        // Only the stored positions text goes into the row. The list that buildFromJSON put in the
        // App store is not written here.
        entry.put(CP.POSITIONS, positionsInString);
        entry.put(CP.GEOTYPE, geoType);
        entry.put(CP.BIDIRECTIONAL, bidirectional);
        entry.put(CP.ACTIVESTATUS, activeStatus ? 1 : 0);
        entry.put(CP.LINKED, linked ? 1 : 0);
        entry.put(CP.AREA, getArea());

        return entry;
    }

	public Long getEventType() {
		return eventType;
	}
	public void setEventType(Long eventType) {
		this.eventType = eventType;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}


	@Override
	public String getMcId() {
		return mcId;
	}
	public void setMcId(String mcId) {
		this.mcId = mcId;
	}
    public void setPositions(List<Position> positions) {
        this.positions = positions;
    }

    /**
     * Each array element goes to Position.BuildFromJSON. A JSONException ends the loop, and the
     * positions parsed before it are still returned. For example, a three-element array whose
     * second element is not an object gives a list with one position.
     */
    protected ArrayList<Position> getPositionsFromJSON(JSONArray jsonArray) {
        ArrayList<Position> positions = new ArrayList<Position>();
        try {
            for(int i=0; i < jsonArray.length(); i++) {
                positions.add(Position.BuildFromJSON(jsonArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return positions;
    }

    /**
     * This reads from the App-wide store with the same syncId.hashCode() key that buildFromJSON
     * writes, so it does not use the positions field. Objects that share a syncId share one list.
     */
    public List<Position> getPositions() {
        return App.getInstance().getPositions(syncId.hashCode());
    }

	/**
	 * The cursor must already be on a row and have the full column projection described in CP.
	 * Booleans count as true only when the stored value is exactly 1.
	 */
	public Traffic buildFromCursor(Cursor cursor) {
        Traffic traffic = new Traffic();
		traffic.setId(cursor.getLong(CP.ID_COLUMN));
		traffic.setHeadingText(cursor.getString(CP.HEADINGTEXT_COLUMN));
		traffic.setBodyText1(cursor.getString(CP.BODYTEXT1_COLUMN));
		traffic.setBodyText2(cursor.getString(CP.BODYTEXT2_COLUMN));
		traffic.setEventType(cursor.getLong(CP.EVENTTYPE_COLUMN));
		traffic.setCountryCode(cursor.getString(CP.COUNTRYCODE_COLUMN));
		traffic.setLocation(cursor.getString(CP.LOCATION_COLUMN));
		traffic.setLatitude(cursor.getDouble(CP.LATITUDE_COLUMN));
		traffic.setLongitude(cursor.getDouble(CP.LONGITUDE_COLUMN));
		traffic.setMcId(cursor.getString(CP.MCID_COLUMN));
		traffic.setDurationTimeFrom(getDateFromLong(cursor.getLong(CP.DURATIONFROMTIME_COLUMN)));
		traffic.setDurationTimeTo(getDateFromLong(cursor.getLong(CP.DURATIONTOTIME_COLUMN)));
		traffic.setCreatedTime(getDateFromLong(cursor.getLong(CP.CREATEDTIME_COLUMN)));
		traffic.setUpdatedTime(getDateFromLong(cursor.getLong(CP.UPDATEDTIME_COLUMN)));
		traffic.setSyncId(cursor.getString(CP.SYNCID_COLUMN));
		traffic.setChanged(cursor.getLong(CP.CHANGED_COLUMN) == 1);
		traffic.setVersion(cursor.getLong(CP.VERSION_COLUMN));
		traffic.setSoundFileLink(cursor.getString(CP.SOUNDFILELINK_COLUMN));
        // There is no setter for this field, so it is assigned directly.
        traffic.positionsInString = cursor.getString(CP.POSITIONS_COLUMN);
        traffic.setGeoType(cursor.getString(CP.GEOTYPE_COLUMN));
        traffic.setBidirectional(cursor.getLong(CP.BIDIRECTIONAL_COLUMN) == 1);
		traffic.setActiveStatus(cursor.getLong(CP.ACTIVESTATUS_COLUMN) == 1);
		traffic.setLinked(cursor.getLong(CP.LINKED_COLUMN) == 1);
		traffic.setArea(cursor.getDouble(CP.AREA_COLUMN));

		return traffic;
	}

	/**
	 * bodyText1, eventType, countryCode, location, latitude, longitude, mcid, syncId and
	 * bidirectional are required, and a missing one throws JSONException. The other keys have
	 * defaults: "" for the two texts, null for times, "POINT" for geoType, active when there is no
	 * status, false for linked and 0 for area. soundFileLink and version stay null when absent.
	 * The feed keys "mcid", "created", "updated" and "infoType" differ from the field names.
	 */
	public Traffic buildFromJSON(JSONObject jsonObject) throws JSONException {
        Traffic traffic = new Traffic();
		// With a null id, getContentValues gives an insert that lets the table assign _id.
		traffic.setId(null);
        if (jsonObject.has("headingText")) {
            traffic.setHeadingText(jsonObject.getString("headingText"));
        } else {
            traffic.setHeadingText("");
        }
		traffic.setBodyText1(jsonObject.getString("bodyText1"));
        if (jsonObject.has("bodyText2")) {
            traffic.setBodyText2(jsonObject.getString("bodyText2"));
        } else {
            traffic.setBodyText2("");
        }

		traffic.setEventType(jsonObject.getLong("eventType"));
		traffic.setCountryCode(jsonObject.getString("countryCode"));
		traffic.setLocation(jsonObject.getString("location"));
		traffic.setLatitude(jsonObject.getDouble("latitude"));
		traffic.setLongitude(jsonObject.getDouble("longitude"));
		traffic.setMcId(jsonObject.getString("mcid"));
        if (jsonObject.has("durationTimeFrom")) {
            traffic.setDurationTimeFrom(getDateFromLong(jsonObject.getLong("durationTimeFrom")));
        } else {
            traffic.setDurationTimeFrom(null);
        }
        if (jsonObject.has("durationTimeTo")) {
            traffic.setDurationTimeTo(getDateFromLong(jsonObject.getLong("durationTimeTo")));
        } else {
            traffic.setDurationTimeTo(null);
        }
        if (jsonObject.has("created")) {
            traffic.setCreatedTime(getDateFromLong(jsonObject.getLong("created")));
        } else {
            traffic.setCreatedTime(null);
        }
        if (jsonObject.has("updated")) {
            traffic.setUpdatedTime(getDateFromLong(jsonObject.getLong("updated")));
        } else {
            traffic.setUpdatedTime(null);
        }
        if (jsonObject.has("soundFileLink")) {
		  traffic.setSoundFileLink(jsonObject.getString("soundFileLink"));
        }
        if (jsonObject.has("version")) {
            traffic.setVersion(jsonObject.getLong("version"));
        }
        // Every object built from JSON is flagged as changed, whatever its content.
        traffic.setChanged(true);
		// syncId must be set before the positions block, because the App store key is
		// traffic.syncId.hashCode().
		traffic.setSyncId(jsonObject.getString("syncId"));
        if (jsonObject.has("positions")) {
            JSONArray positionsJSON = jsonObject.getJSONArray("positions");
            ArrayList<Position> positionsList = getPositionsFromJSON(positionsJSON);
            // Storing the positions is a side effect of parsing. It has already happened if a
            // later required key, such as bidirectional, throws and no Traffic is returned.
            App.getInstance().setPositions(traffic.syncId.hashCode(), positionsList);
        }
        if (jsonObject.has("infoType")) {
            traffic.setGeoType(jsonObject.getString("infoType"));
        } else {
            traffic.setGeoType("POINT");
        }
        traffic.setBidirectional(jsonObject.getBoolean("bidirectional"));

        // Events with status "future" are not active yet
		boolean activeStatus = true;
        if (jsonObject.has("status")) {
            // The comparison ignores case, so "Future" and "FUTURE" also make the event inactive.
            // Any other status leaves it active.
            if (jsonObject.getString("status").equalsIgnoreCase("future")) {
                activeStatus = false;
            }
        }
		traffic.setActiveStatus(activeStatus);

        // Linked
        if (jsonObject.has("linked")) {
            traffic.setLinked(jsonObject.getBoolean("linked"));
        } else {
            traffic.setLinked(false);
        }

		// Area
		if (jsonObject.has("area")) {
			traffic.setArea(jsonObject.getDouble("area"));
		} else {
			traffic.setArea(0);
		}

		return traffic;
	}

	public Date getDurationTimeFrom() {
		return durationTimeFrom;
	}
	public void setDurationTimeFrom(Date durationTimeFrom) {
		this.durationTimeFrom = durationTimeFrom;
	}
	public Date getDurationTimeTo() {
		return durationTimeTo;
	}
	public void setDurationTimeTo(Date durationTimeTo) {
		this.durationTimeTo = durationTimeTo;
	}
	public Date getCreatedTime() {
		return createdTime;
	}
	public void setCreatedTime(Date createdTime) {
		this.createdTime = createdTime;
	}
	public Date getUpdatedTime() {
		return updatedTime;
	}
	public void setUpdatedTime(Date updatedTime) {
		this.updatedTime = updatedTime;
	}
	public String getHeadingText() {
		return headingText;
	}
	public void setHeadingText(String headingText) {
		this.headingText = headingText;
	}
	public String getBodyText1() {
		return bodyText1;
	}
	public void setBodyText1(String bodyText1) {
		this.bodyText1 = bodyText1;
	}
	public String getBodyText2() {
		return bodyText2;
	}
	public void setBodyText2(String bodyText2) {
		this.bodyText2 = bodyText2;
	}
	public String getCountryCode() {
		return countryCode;
	}
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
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

	/**
	 * getPushIconnameResourceId, getIconnameResourceId and getImportance pass the same three
	 * values to Util, so changing eventType, durationTimeFrom or activeStatus changes all of them
	 * together.
	 */
	public String getIconname() {
        return Util.getIconname(eventType, durationTimeFrom, activeStatus);
	}

    public int getPushIconnameResourceId(Context context) {
        return Util.getPushIconnameResourceId(context, eventType, durationTimeFrom, activeStatus);
    }

    public int getIconnameResourceId() {
        return Util.getIconnameResourceId(eventType, durationTimeFrom, activeStatus);
    }

	/**
	 * Location, bodyText1 and bodyText2 are joined, and null or empty parts are skipped. For
	 * example, "Road 1", "Closed" and "Detour" give "Road 1.\nClosed. Detour". When bodyText1 is
	 * empty, bodyText2 still gets its ". " prefix, giving "Road 1.\n. Detour".
	 */
	public String getBodyText() {
		String text = "";
		if (  location != null
				&& location.length() > 0 ) {
			text += location;
			// Trimming applies only to this check. A location "Road 1. " keeps its trailing space
			// and gets no ".\n", so bodyText1 follows it directly.
			if ( !text.trim().endsWith(".") ) {
				text += ".\n";
			}
		}

		if (  bodyText1 != null
				&& bodyText1.length() > 0 ) {
			text += bodyText1;
		}

		if (  bodyText2 != null
				&& bodyText2.length() > 0 ) {
			text += ". "+bodyText2;
		}

		return text;
	}

	/**
	 * Util is given the duration start and end plus the updated and created times, in that order.
	 */
	public String getTimeText() {
        return Util.getIntelligentEventText(getDurationTimeFrom(), getDurationTimeTo(), getUpdatedTime(), getCreatedTime());
	}

	public Long getVersion() {
		return version;
	}
	public void setVersion(Long version) {
		this.version = version;
	}

	/**
	 * This concatenates mcId and version as strings. For example, mcId "X7" with version 3 gives
	 * "X73", and a null version gives "X7null".
	 */
	public String getUniqueID() {
		return getMcId() + getVersion();
	}

	public String getSoundFileLink() {
		return soundFileLink;
	}
	public void setSoundFileLink(String soundFileLink) {
		this.soundFileLink = soundFileLink;
	}

	/**
	 * The copy is shallow. Both objects share the same Date instances, so changing a Date through
	 * one affects the other. The id is not copied, and neither is the positions field.
	 */
	public Traffic hackClone() {
        Traffic c = new Traffic();
		c.headingText = this.headingText;
		c.bodyText1 = this.bodyText1;
		c.bodyText2 = this.bodyText2;
		c.eventType = this.eventType;
		c.countryCode = this.countryCode;
		c.location = this.location;
		c.mcId = this.mcId;
		c.durationTimeFrom = this.durationTimeFrom;
		c.durationTimeTo = this.durationTimeTo;
		c.createdTime = this.createdTime;
		c.updatedTime = this.updatedTime;
		c.syncId = this.syncId;
		c.changed = this.changed;
		c.version = this.version;
		c.soundFileLink = this.soundFileLink;
		c.latitude = this.latitude;
		c.longitude = this.longitude;
		c.distance = this.distance;
        c.positionsInString = this.positionsInString;
        c.geoType = this.geoType;
        c.bidirectional = this.bidirectional;
		c.activeStatus = this.activeStatus;
		c.linked = this.linked;
		c.area = this.area;
		return c;
	}

    public String getGeoType() {
        return geoType;
    }

    public void setGeoType(String geoType) {
        this.geoType = geoType;
    }

    public boolean isBidirectional() {
        return bidirectional;
    }

    public void setBidirectional(boolean bidirectional) {
        this.bidirectional = bidirectional;
    }

    /**
     * The heading and body text are HTML-escaped. String.valueOf turns a null heading into "null".
     * The creation line depends on shouldShowCreationDate, and the distance line is added only
     * when Play Services is available.
     */
    @Override
    public String getHtmlString() {
        String result = "";

        result += "<h1>";
        result += "<img src=\""+getIconname()+".png\" width='30'/>";
        result += TextUtils.htmlEncode(String.valueOf(getHeadingText()))+"</h1>";
        result += "<p>"+getTimeText()+"</p>";

        if (shouldShowCreationDate()) {
            result += "<p>Oprettet " + getUpdatedText() + "</p>";
        }

        if (App.getInstance().isPlayServicesAvailable()) {
            result += "<p>Afstand fra din position: "+getDistanceText()+"</p>";
        }

        // The body is escaped before the newlines are replaced, so the inserted <br> tags are not
        // escaped themselves. Each newline from getBodyText becomes two breaks.
        result += "<p>"+TextUtils.htmlEncode(getBodyText()).replace("\n", "<br><br>")+"</p>";

        return result;
    }

    /**
     * This formats createdTime, not updatedTime.
     */
    public String getUpdatedText() {
        return Util.getIntelligentDate(createdTime);
    }

    @Override
    public String getTitleStripHeading() {
        return getHeadingText();
    }

    @Override
    public String getActionBarHeading() {
        return "Trafikmeldinger";
    }

    /**
     * The follow id is the mcId, which getUniqueID also starts with.
     */
    public String getFollowEntityId() {
        return getMcId();
    }

    public String getFollowEntityType() {
        // This fixed type string is paired with getFollowEntityId.
        return "TrafficEventA";
    }

    /**
     * The title is always empty, and the message is a fixed Danish sentence.
     */
    public String getAlertTitle() {
        return "";
    }
    public String getAlertMessage() {
        return "Du vil modtage en push-besked, når der sker ændringer i denne melding.";
    }

    /**
     * This always returns -1. No category is derived from eventType.
     */
    @Override
    public int getCategory() {
        return -1;
    }

    public boolean isActiveStatus() {
        return activeStatus;
    }

    public void setActiveStatus(boolean activeStatus) {
        this.activeStatus = activeStatus;
    }

    public boolean isLinked() {
        return linked;
    }

    public void setLinked(boolean linked) {
        this.linked = linked;
    }

    public double getArea() {
        return area;
    }

    public void setArea(double area) {
        this.area = area;
    }


    /**
     * A null eventType hides the creation line. Otherwise the line is shown unless the code is in
     * this list. contains uses Long.equals, so the boxed eventType is compared by value. Every
     * code in isEventPlanned's list is also here, so planned events never show a creation date.
     * 45, 47, 52 and 53 are hidden but not planned.
     */
    private boolean shouldShowCreationDate() {
        List<Long> shouldNotShowList = Arrays.asList(45l,46l,47l,48l,52l,53l,55l,56l,42l,44l,91l,80l);
        return eventType != null && !shouldNotShowList.contains(eventType);
    }

    /**
     * This is true only for a non-null eventType found in this list of eight codes.
     */
    public boolean isEventPlanned() {
        List<Long> plannedEventTypes = Arrays.asList(46l,48l,55l,56l,42l,44l,91l,80l);
        return eventType != null && plannedEventTypes.contains(eventType);
    }

	/**
	 * Util ranks importance from the same eventType, durationTimeFrom and activeStatus it uses for
	 * the icons.
	 */
	@Override
	public int getImportance() {
		return Util.getTrafficImportance(eventType, durationTimeFrom, activeStatus);
	}
}
