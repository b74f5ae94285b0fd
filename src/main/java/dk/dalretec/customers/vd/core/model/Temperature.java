/*
 * Models one temperature reading at a point, with air and road values, a changed flag and a sync
 * id, and moves it between three forms. buildFromJSON creates a new, changed entry from a server
 * object; getContentValues and buildFromCursor write and read a row of the temperature table by
 * the column positions in CP; writeToParcel and the private Parcel constructor pass it between
 * Android components. Latitude, longitude and distance are inherited fields, and distance travels
 * only through a parcel, being neither stored nor parsed.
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

/**
 * Temperature reading at a geographic point, with air and road temperature in degrees Celsius.
 * It is stored, parsed from JSON and parcelled in the same way as Wind.
 */
public class Temperature extends GeoPointAbstractEntity<Temperature> implements Parcelable {
    public static final String  ENTITYNAME      = "temperature";
    public static final Uri     CONTENT_URI     = Uri.parse("content://" + VDContentProvider.AUTHORITY + "/" + ENTITYNAME);
    /**
     * Built by hand as the same dir type string that ContentResolver.CURSOR_DIR_BASE_TYPE gives,
     * followed by vnd.vd.temperature.
     */
    public static final String  CONTENT_TYPE    = "vnd.android.cursor.dir/vnd.vd." + ENTITYNAME;

    private static final long serialVersionUID = 1L;

    /**
     * Each *_COLUMN value is a position in CREATETABLE order, and buildFromCursor depends on it.
     */
    public static final class CP implements BaseColumns {
        public static final int     ID_COLUMN                   = 0;
        public static final String  CHANGED                     = "changed";
        public static final int     CHANGED_COLUMN              = 1;
        public static final String  LATITUDE                    = "latitude";
        public static final int     LATITUDE_COLUMN             = 2;
        public static final String  LONGITUDE                   = "longitude";
        public static final int     LONGITUDE_COLUMN            = 3;
        public static final String  AIRTEMP                     = "airtemp";
        public static final int     AIRTEMP_COLUMN              = 4;
        public static final String  ROADTEMP                    = "roadtemp";
        public static final int     ROADTEMP_COLUMN             = 5;
        public static final String  SYNCID                      = "syncId";
        public static final int     SYNCID_COLUMN               = 6;
        /**
         * changed is an INTEGER holding 1 or 0, since SQLite has no boolean type; coordinates and
         * temperatures are REAL and syncId is TEXT.
         */
        public static final String  CREATETABLE                 = "CREATE TABLE " + ENTITYNAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                                                        CHANGED + " INTEGER, " +
                                                                        LATITUDE + " REAL, " +
                                                                        LONGITUDE + " REAL, " +
                                                                        AIRTEMP + " REAL, " +
                                                                        ROADTEMP + " REAL, " +
                                                                        SYNCID + " TEXT);";
        public static final String  DROPTABLE                   = "DROP TABLE IF EXISTS " + ENTITYNAME + ";";
    }

    /**
     * Package-private, so other classes in this package can read and set these fields without the
     * accessors.
     */
    boolean changed;
    double airTemp;
    double roadTemp;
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

    @Override
    public Temperature buildFromCursor(Cursor cursor) {
        Temperature t = new Temperature();
        t.setId(cursor.getLong(CP.ID_COLUMN));
        // Only a stored 1 reads as true; getContentValues writes 1 for changed and 0 otherwise, so
        // any other value would read as false.
        t.setChanged(cursor.getLong(CP.CHANGED_COLUMN) == 1);
        t.setLatitude(cursor.getDouble(CP.LATITUDE_COLUMN));
        t.setLongitude(cursor.getDouble(CP.LONGITUDE_COLUMN));
        t.setAirTemp(cursor.getDouble(CP.AIRTEMP_COLUMN));
        t.setRoadTemp(cursor.getDouble(CP.ROADTEMP_COLUMN));
        t.setSyncId(cursor.getString(CP.SYNCID_COLUMN));
        return t;
    }
    @Override
    public Temperature buildFromJSON(JSONObject jsonObject) throws JSONException {
        Temperature t = new Temperature();
        t.setId(null);
        // Freshly parsed data is marked changed. A null id means the insert gets a new _ID.
        t.setChanged(true);
        // getDouble and getString throw JSONException when a key is missing or cannot be
        // converted, so one bad field rejects the whole reading; a number sent as a string such as
        // "3.5" is still accepted.
        t.setLatitude(jsonObject.getDouble("latitude"));
        t.setLongitude(jsonObject.getDouble("longitude"));
        t.setAirTemp(jsonObject.getDouble("airTemp"));
        t.setRoadTemp(jsonObject.getDouble("roadTemp"));
        t.setSyncId(jsonObject.getString("syncId"));
        return t;
    }
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // With no id the _ID key is left out, so the insert receives a new AUTOINCREMENT key,
        // while a stored reading keeps its key on update.
        if(this.getId() != null) {
            values.put(CP._ID, this.getId());
        }
        values.put(CP.CHANGED, this.isChanged() ? 1 : 0);
        values.put(CP.LATITUDE, this.getLatitude());
        values.put(CP.LONGITUDE, this.getLongitude());
        values.put(CP.AIRTEMP, this.getAirTemp());
        values.put(CP.ROADTEMP, this.getRoadTemp());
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
    public double getAirTemp() {
        return airTemp;
    }
    public void setAirTemp(double airTemp) {
        this.airTemp = airTemp;
    }
    public double getRoadTemp() {
        return roadTemp;
    }
    public void setRoadTemp(double roadTemp) {
        this.roadTemp = roadTemp;
    }

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is changed, airTemp, roadTemp, syncId, latitude, longitude, distance, and
        // the Parcel constructor must read in exactly this order; the id is not written, so it is
        // not carried across.
        dest.writeByte(changed ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.airTemp);
        dest.writeDouble(this.roadTemp);
        dest.writeString(this.syncId);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.distance);
    }

    /**
     * Public no-argument constructor used by buildFromCursor and buildFromJSON; the fields start
     * at false, 0.0 and null.
     */
    public Temperature() {}

    private Temperature(Parcel in) {
        // Any nonzero byte reads as true, matching the 1 or 0 written by writeToParcel.
        this.changed = in.readByte() != 0;
        this.airTemp = in.readDouble();
        this.roadTemp = in.readDouble();
        this.syncId = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.distance = in.readDouble();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild Temperature objects from a
     * parcel.
     */
    public static Parcelable.Creator<Temperature> CREATOR = new Parcelable.Creator<Temperature>() {
        public Temperature createFromParcel(Parcel source) {
            return new Temperature(source);
        }

        public Temperature[] newArray(int size) {
            return new Temperature[size];
        }
    };
}
