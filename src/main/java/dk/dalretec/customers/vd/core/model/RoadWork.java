/*
 * Represents a road-work event and converts it between three forms: server JSON via buildFromJSON,
 * a SQLite row via getContentValues and buildFromCursor, and an Android Parcel via writeToParcel
 * and the private Parcel constructor. The nested CP class holds the table's column names, their
 * positional indices and the create and drop SQL. buildFromCursor reads by those indices, so the
 * column order in CREATETABLE and the *_COLUMN numbers must stay in step. Position lists are read
 * not from the positions field but from an application-wide cache keyed by syncId.hashCode(),
 * which buildFromJSON fills. Display helpers build heading, body, time and HTML popup text, and
 * the icon and importance values all come from eventType, durationTimeFrom and activeStatus.
 */
package dk.dalretec.customers.vd.core.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.content.map.overlays.MixedOverlayable;
import dk.dalretec.customers.vd.core.provider.VDContentProvider;
import dk.dalretec.customers.vd.core.service.gcm.Followable;
import dk.dalretec.customers.vd.core.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type parameter lets the inherited builder methods return RoadWork; buildFromCursor and
 * buildFromJSON each create a new instance and leave the receiver untouched.
 */
public class RoadWork extends GeoPointAbstractEntity<RoadWork> implements PopupEntity, Followable, MixedOverlayable{
    public static final String ENTITYNAME = "roadwork";
    private static final long serialVersionUID = 1L;
    public static Uri CONTENT_URI = Uri.parse("content://"
            + VDContentProvider.AUTHORITY + "/"+ ENTITYNAME);
    /**
     * Directory MIME type, meaning the URI addresses a set of rows rather than a single row.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.vd." + ENTITYNAME;
    /**
     * Nullable Long; together with durationTimeFrom and activeStatus it selects the icon and the
     * importance, and it may stay null when the JSON has no eventType key.
     */
    Long  eventType;
    String countryCode;
    String  location;
    String mcId;
    String syncId;
    /**
     * Set to true for every instance built from JSON and stored as 1 or 0; buildFromCursor reads
     * back only the value 1 as true.
     */
    boolean changed;
    Long version;
    /**
     * Each column name is paired with a *_COLUMN index equal to its position in CREATETABLE,
     * counting from _ID at 0, because buildFromCursor reads by position rather than by name.
     */
    public final static class CP implements BaseColumns{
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
        /**
         * The column is named "position" and holds the text in positionsInString; the parsed
         * Position objects themselves go to the App cache.
         */
        public static final String POSITIONS = "position";
        public static final int POSITIONS_COLUMN = 17;
        public static final String GEOTYPE = "geotype";
        public static final int GEOTYPE_COLUMN = 18;
        public static final String BIDIRECTIONAL = "bidirectional";
        public static final int BIDIRECTIONAL_COLUMN = 19;
        public static final String ACTIVESTATUS = "activestatus";
        public static final int ACTIVESTATUS_COLUMN = 20;
        public static final String LINKED = "linked";
        public static final int LINKED_COLUMN = 21;
        public static final String AREA = "area";
        public static final int AREA_COLUMN = 22;
        /**
         * Adding or reordering a column here shifts every later index, so the matching *_COLUMN
         * constants, getContentValues and buildFromCursor must change together with it.
         */
        public static final String CREATETABLE = "CREATE TABLE "+ENTITYNAME+" ("
                +_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
                +HEADINGTEXT+" TEXT, "
                +BODYTEXT1+" TEXT, "
                +BODYTEXT2+" TEXT, "
                +EVENTTYPE+" INTEGER, "
                +COUNTRYCODE+" TEXT, "
                +LOCATION+" TEXT, "
                +LATITUDE+" REAL, "
                +LONGITUDE+" REAL, "
                +MCID+" TEXT,"
                +DURATIONFROMTIME+" INTEGER,"
                +DURATIONTOTIME+" INTEGER,"
                +CREATEDTIME+" INTEGER,"
                +UPDATEDTIME+" INTEGER,"
                +SYNCID+" TEXT,"
                +CHANGED+" INTEGER,"
                +VERSION+" INTEGER,"
                +POSITIONS+" TEXT, "
                +GEOTYPE+" TEXT, "
                +BIDIRECTIONAL+" INTEGER, "
                +ACTIVESTATUS+" INTEGER, "
                +LINKED+" INTEGER, "
                +AREA+" REAL );";
        /**
         * IF EXISTS lets this statement run safely on a database where the table was never
         * created.
         */
        public static final String DROPTABLE = "DROP TABLE IF EXISTS "+ENTITYNAME+";";
    }
    Date durationTimeFrom;
    Date durationTimeTo;
    Date createdTime;
    Date updatedTime;
    /**
     * Only setPositions assigns this field; getPositions ignores it and reads the App cache
     * instead.
     */
    List<Position> positions = null;
    /**
     * Filled from the cursor and from a Parcel, and written back to the POSITIONS column by
     * getContentValues; buildFromJSON does not set it.
     */
    String positionsInString;
    String geoType;
    boolean bidirectional;

    private boolean activeStatus;
    private boolean linked;
    private double area;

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

    /**
     * Builds the popup HTML: an h1 with a 30-pixel icon named getIconname()+".png" followed by the
     * heading, then time, an optional distance line and the body. For example, heading "Lane
     * closed" gives <h1><img src="X.png" width='30'/>Lane closed</h1>, where X is the icon name.
     */
    @Override
    public String getHtmlString() {
        String ret = "";
        ret += "<h1>";
        ret += "<img src=\""+getIconname() + ".png\" width='30'/>";
        ret += getHeadingText() + "</h1>";
        ret += "<p>"+ getTimeText() + "</p>";
        // The distance paragraph is added only when Play Services is available, so without it the
        // popup simply has no distance line.
        if (App.getInstance().isPlayServicesAvailable()) {
            ret += "<p>Afstand fra din position: " + getDistanceText() + "</p>";
        }
        // Each newline becomes two line breaks, so the ".\n" that getBodyText puts after the
        // location shows as a visible gap between location and description.
        ret += "<p>" + getBodyText().replace("\n","<br><br>") + "</p>";
        return ret;
    }

    /**
     * Formats createdTime, not updatedTime, through Util.getIntelligentDate.
     */
    public String getUpdatedText() {
        return Util.getIntelligentDate(createdTime);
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

    @Override
    public String getTitleStripHeading() {
        return getHeadingText();
    }

    @Override
    public String getActionBarHeading() {
        return "Vejarbejder";
    }

    public boolean isActiveStatus() {
        return activeStatus;
    }

    public void setActiveStatus(boolean activeStatus) {
        this.activeStatus = activeStatus;
    }

    /**
     * Booleans other than bidirectional are written as 1 or 0, which buildFromCursor turns back
     * into true only for 1. Dates pass through getLongFromDate so they fit the INTEGER columns.
     */
    @Override
    public ContentValues getContentValues() {
        final ContentValues entry = new ContentValues();
        if (getId()!= null) {
            entry.put(CP._ID, getId());
        }
        entry.put(CP._ID,getId());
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

    /**
     * Parses each element with Position.BuildFromJSON in array order. A JSONException ends the
     * loop, and the list parsed up to that point is returned. An empty array yields an empty list.
     */
    protected ArrayList<Position> getPositionsFromJSON(JSONArray posA) {
        ArrayList<Position> toReturn = new ArrayList<Position>();
        try {
            for (int index = 0; index < posA.length(); index++) {
                toReturn.add(Position.BuildFromJSON(posA.getJSONObject(index)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * Looks up the cache under syncId.hashCode(), the same key buildFromJSON uses when storing, so
     * this returns whatever list was cached for an equal syncId. syncId must be set before this
     * call.
     */
    @Override
    public List<Position> getPositions() {
        return App.getInstance().getPositions(syncId.hashCode());
    }

    public void setPositions(List<Position> positions) {
        this.positions = positions;
    }

    /**
     * Reads every value by fixed index, so the cursor must hold all table columns in CREATETABLE
     * order, for example from a query with a null projection. Unlike buildFromJSON, it does not
     * load positions into the App cache.
     */
    @Override
    public RoadWork buildFromCursor(Cursor cursor) {
        final RoadWork traffic = new RoadWork();
        traffic.setId(cursor.getLong(CP.ID_COLUMN));
        traffic.setHeadingText(cursor.getString(CP.HEADINGTEXT_COLUMN));
        traffic.setBodyText1(cursor.getString(CP.BODYTEXT1_COLUMN));
        traffic.setBodyText2(cursor.getString(CP.BODYTEXT2_COLUMN));
        // cursor.getLong yields 0 for a SQL NULL, so a row stored without an eventType comes back
        // as 0, not null.
        traffic.setEventType(cursor.getLong(CP.EVENTTYPE_COLUMN));
        traffic.setCountryCode(cursor.getString(CP.COUNTRYCODE_COLUMN));
        traffic.setLocation(cursor.getString(CP.LOCATION_COLUMN));
        traffic.setLatitude(cursor.getDouble(CP.LATITUDE_COLUMN));
        traffic.setLongitude(cursor.getDouble(CP.LONGITUDE_COLUMN));
        traffic.setMcId(cursor.getString(CP.MCID_COLUMN));
        traffic.setDurationTimeFrom(getDateFromLong(cursor.getLong(CP.DURATIONFROMTIME_COLUMN)));
        traffic.setDurationTimeTo(getDateFromLong(cursor.getLong(CP.DURATIONTOTIME_COLUMN )));
        traffic.setCreatedTime(getDateFromLong(cursor.getLong(CP.CREATEDTIME_COLUMN)));
        traffic.setUpdatedTime(getDateFromLong(cursor.getLong(CP.UPDATEDTIME_COLUMN)));
        traffic.setSyncId(cursor.getString(CP.SYNCID_COLUMN));
        traffic.setChanged(cursor.getLong(CP.CHANGED_COLUMN) == 1);
        traffic.setVersion(cursor.getLong(CP.VERSION_COLUMN));
        traffic.positionsInString = cursor.getString(CP.POSITIONS_COLUMN);
        traffic.setGeoType(cursor.getString(CP.GEOTYPE_COLUMN));
        traffic.setBidirectional(cursor.getLong(CP.BIDIRECTIONAL_COLUMN) == 1);
        traffic.setActiveStatus(cursor.getLong(CP.ACTIVESTATUS_COLUMN ) == 1);
        traffic.setLinked(cursor.getLong(CP.LINKED_COLUMN) == 1);
        traffic.setArea(cursor.getDouble(CP.AREA_COLUMN));
        return traffic;
    }

    /**
     * Builds a fresh, unsaved instance; the id is null so an insert gets a new AUTOINCREMENT key.
     * Missing keys fall back to a default in some cases and leave the field unset in others, as
     * noted below.
     */
    @Override
    public RoadWork buildFromJSON(JSONObject json) throws JSONException{
        final RoadWork traffic = new RoadWork();
        traffic.setId(null);

        // Heading and bodyText2 default to "" when absent, while bodyText1 stays null; getBodyText
        // checks both for null, so either state is handled there.
        if (json.has("headingText")) {
            traffic.setHeadingText(json.getString("headingText"));
        } else {
            traffic.setHeadingText("");
        }
        if (json.has("bodyText1")) {
            traffic.setBodyText1(json.getString("bodyText1"));
        }
        if (json.has("bodyText2")) {
            traffic.setBodyText2(json.getString("bodyText2"));
        } else {
            traffic.setBodyText2("");
        }
        if (json.has("eventType")) {
            traffic.setEventType(json.getLong("eventType"));
        }

        if (json.has("countryCode")) {
            traffic.setCountryCode(json.getString("countryCode"));
        }

        if (json.has("location")) {
            traffic.setLocation(json.getString("location"));
        }

        if (json.has("latitude")) {
            traffic.setLatitude(json.getDouble("latitude"));
        }
        if (json.has("longitude")) {
            traffic.setLongitude(json.getDouble("longitude"));
        }
        if (json.has("mcid")) {
            traffic.setMcId(json.getString("mcid"));
        }
        // Missing times are set to null explicitly, which later makes writeToParcel write its -1
        // marker for them.
        if (json.has("durationTimeFrom")) {
            traffic.setDurationTimeFrom(getDateFromLong(json.getLong("durationTimeFrom")));
        } else {
            traffic.setDurationTimeFrom(null);
        }
        if (json.has("durationTimeTo")) {
            traffic.setDurationTimeTo(getDateFromLong(json.getLong("durationTimeTo")));
        } else {
            traffic.setDurationTimeTo(null);
        }

        if (json.has("created")) {
            traffic.setCreatedTime(getDateFromLong(json.getLong("created")));
        } else {
            traffic.setCreatedTime(null);
        }
        if (json.has("updated")) {
            traffic.setUpdatedTime(getDateFromLong(json.getLong("updated")));
        } else {
            traffic.setUpdatedTime(null);
        }
        if (json.has("version")) {
            traffic.setVersion(json.getLong("version"));
        }
        // Every JSON-built instance is marked changed, whatever the payload says.
        traffic.setChanged(true);
        if (json.has("syncId")) {
            traffic.setSyncId(json.getString("syncId"));
        }
        // This must come after the syncId step because the cache key is syncId's hashCode; a
        // positions array with no syncId has no key to store under, so it is not stored.
        if (json.has("positions") && traffic.syncId != null) {
            final JSONArray posA = json.getJSONArray("positions");
            final ArrayList<Position> positionList = getPositionsFromJSON(posA);
            App.getInstance().setPositions(traffic.syncId.hashCode(),positionList);
        }
        // geoType defaults to "POINT" when the server sends no infoType.
        if (json.has("infoType")) {
            traffic.setGeoType(json.getString("infoType"));
        } else {
            traffic.setGeoType("POINT");
        }
        // Active unless the status equals "future" ignoring case: "FUTURE" gives false, while
        // "ongoing" or a missing status give true.
        boolean activeStatus = true;
        if (json.has("status")) {
            if (json.getString("status").equalsIgnoreCase("future")) {
                activeStatus = false;
            }
        }
        traffic.setActiveStatus(activeStatus);
        if (json.has("bidirectional")) {
            traffic.setBidirectional(json.getBoolean("bidirectional"));
        }

        // linked defaults to false and area to 0 when absent, so these fields always get a defined
        // value from JSON.
        if (json.has("linked")) {
            traffic.setLinked(json.getBoolean("linked"));
        } else {
            traffic.setLinked(false);
        }

        if (json.has("area")) {
            traffic.setArea(json.getDouble("area"));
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

    String headingText;

    public String getHeadingText() {
        return headingText;
    }

    public void setHeadingText(String headingText) {
        this.headingText = headingText;
    }

    String bodyText1;

    public String getBodyText1() {
        return bodyText1;
    }

    public void setBodyText1(String bodyText1) {
        this.bodyText1 = bodyText1;
    }

    String bodyText2;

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
     * The three icon helpers and getImportance all pass the same triple (eventType,
     * durationTimeFrom, activeStatus) to Util, so changing any of these fields changes the icon
     * and the importance together.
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
     * Joins location, bodyText1 and bodyText2. For example, "Vejle", "Lane closed" and "Expect
     * delays" give "Vejle.\nLane closed. Expect delays". If the trimmed location already ends with
     * ".", nothing is appended after it, so "Vejle." gives "Vejle.Lane closed". bodyText2 is
     * always prefixed with ". ", even when bodyText1 is empty.
     */
    public String getBodyText() {
        String toReturn = "";
        if (location != null && location.length()>0) {
            toReturn += location;
            if (!toReturn.trim().endsWith(".")) {
                toReturn += ".\n";
            }
        }
        if (bodyText1 != null && bodyText1.length() > 0) {
            toReturn += bodyText1;
        }
        if (bodyText2 != null && bodyText2.length() > 0) {
            toReturn += ". "+ bodyText2;
        }
        return toReturn;
    }

    /**
     * Util gets all four timestamps, any of which may be null when the JSON lacked them.
     */
    public String getTimeText() {
        return Util.getIntelligentEventText(getDurationTimeFrom(), getDurationTimeTo(), getUpdatedTime(), getCreatedTime());
    }

    @Override
    public String getDistanceText() {
        return Util.getDistanceText(getDistance());
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    @Override
    public String getGeoType() {
        return geoType;
    }

    public void setGeoType(String geoType) {
        this.geoType = geoType;
    }

    @Override
    public boolean isBidirectional() {
        return bidirectional;
    }

    public void setBidirectional(boolean bidirectional) {
        this.bidirectional = bidirectional;
    }

    public RoadWork() {
    }

    @Override
    public int getImportance() {
        return Util.getTrafficImportance(eventType,durationTimeFrom,activeStatus);
    }

    // Parcelling part
    private RoadWork(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them; Parcel has no field names,
        // so any mismatch shifts every later value.
        headingText = in.readString();
        bodyText1 = in.readString();
        bodyText2 = in.readString();
        // readValue with Long's class loader restores a possibly null Long, matching writeValue on
        // the writing side.
        eventType = (Long) in.readValue(Long.class.getClassLoader());
        countryCode = in.readString();
        location = in.readString();
        mcId = in.readString();
        // -1 marks a null date, so a real date of exactly -1 ms comes back as null.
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
        // latitude, longitude and distance are inherited fields; they are parcelled here too, so
        // they come back after a round trip.
        latitude = in.readDouble();
        longitude = in.readDouble();
        distance = in.readDouble();
        version = (Long) in.readValue(Long.class.getClassLoader());
        positionsInString = in.readString();
        geoType = in.readString();
        bidirectional = in.readByte() != 0;
        activeStatus = in.readByte() != 0;
        linked = in.readByte() != 0;
        area = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them. Nullable Longs use
     * writeValue, Dates become millis or -1, and booleans become a single byte of 1 or 0.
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
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(distance);
        dest.writeValue(version);
        dest.writeString(positionsInString);
        dest.writeString(geoType);
        dest.writeByte((byte) (bidirectional ? 1 : 0));
        dest.writeByte((byte) (activeStatus ? 1 : 0));
        dest.writeByte((byte) (linked ? 1 : 0));
        dest.writeDouble(area);
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel; createFromParcel
     * sends the Parcel to the private constructor.
     */
    public static Parcelable.Creator<RoadWork> CREATOR = new Parcelable.Creator<RoadWork>() {
        @Override
        public RoadWork createFromParcel(Parcel in) {
            return new RoadWork(in);
        }

        @Override
        public RoadWork[] newArray(int size) {
            return new RoadWork[size];
        }
    };

    /**
     * Following is keyed by mcId, so an instance with no mcid from JSON has a null follow id.
     */
    @Override
    public String getFollowEntityId() {
        return getMcId();
    }

    @Override
    public String getFollowEntityType() {
        return "TrafficEventB";
    }

    @Override
    public String getAlertTitle() {
        return "";
    }

    /**
     * Danish confirmation shown when following: the user will receive a push message when this
     * report changes.
     */
    @Override
    public String getAlertMessage() {
        return "Du vil modtage en push-besked, når der sker ændringer i denne melding.";
    }

    /**
     * Always -1 for road works, whatever the instance's state.
     */
    @Override
    public int getCategory() {
        return -1;
    }
}
