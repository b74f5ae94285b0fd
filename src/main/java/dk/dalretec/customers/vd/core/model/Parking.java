/*
 * Models a car park with free and total space counts, open and payment flags, coordinates from
 * GeoPointAbstractEntity, a sync id and a changed flag. It is created from a JSON object in
 * buildFromJSON, stored and read back as a parking row through getContentValues and
 * buildFromCursor, and passed as a Parcel through CREATOR. For display it builds Danish popup text
 * from the counts and flags. It also offers an action that opens a maps route to its coordinates.
 */
package dk.dalretec.customers.vd.core.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.provider.VDContentProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class Parking extends GeoPointAbstractEntity<Parking> implements PopupEntity, ActionPopup {

    /**
     * Same string as the table name in CP and used as the path segment of CONTENT_URI.
     */
    public static final String ENTITYNAME = "parking";

    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.vd.parking";

    public static final Uri CONTENT_URI = Uri.parse("content://"
            + VDContentProvider.AUTHORITY + "/" + ENTITYNAME);
    private static final long serialVersionUID = 1L;

    boolean changed;
    long freeCount;
    long maxCount;
    String name;
    boolean open;
    boolean paymentActive;
    String syncId;

    /**
     * Rebuilds a Parking through the private Parcel constructor.
     */
    public static Parcelable.Creator<Parking> CREATOR = new Parcelable.Creator<Parking>() {
        public Parking createFromParcel(Parcel source) {
            return new Parking(source);
        }

        public Parking[] newArray(int size) {
            return new Parking[size];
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
     * Index constants mirror CREATETABLE order, with changed right after _id and the coordinates
     * between maxcount and name; buildFromCursor reads by these indices, so they must change
     * together with the table. Column names are lower case while the JSON keys read in
     * buildFromJSON are camel case.
     */
    public static final class CP implements BaseColumns {

        public static final int ID_COLUMN = 0;
        public static final String CHANGED = "changed";
        public static final int CHANGED_COLUMN = 1;
        public static final String FREECOUNT = "freecount";
        public static final int FREECOUNT_COLUMN = 2;
        public static final String MAXCOUNT = "maxcount";
        public static final int MAXCOUNT_COLUMN = 3;
        public static final String LATITUDE = "latitude";
        public static final int LATITUDE_COLUMN = 4;
        public static final String LONGITUDE = "longitude";
        public static final int LONGITUDE_COLUMN = 5;
        public static final String NAME = "name";
        public static final int NAME_COLUMN = 6;
        public static final String OPEN = "open";
        public static final int OPEN_COLUMN = 7;
        public static final String PAYMENTACTIVE = "paymentactive";
        public static final int PAYMENTACTIVE_COLUMN = 8;
        public static final String SYNCID = "syncId";
        public static final int SYNCID_COLUMN = 9;

        public static final String DROPTABLE = "DROP TABLE IF EXISTS parking;";
        public static final String CREATETABLE = "CREATE TABLE parking (_id INTEGER PRIMARY KEY AUTOINCREMENT, changed INTEGER, freecount INTEGER, maxcount INTEGER, latitude REAL, longitude REAL, name TEXT, open INTEGER, paymentactive INTEGER, syncId TEXT);";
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
     * Heading with the name, a distance line only when App reports Play Services as available,
     * then getBodyText. For example, an open lot Nord with 5 of 40 free and no payment, without
     * the distance line, gives <h1>Nord</h1><p>5 ledige pladser (40 pladser ialt)</p>.
     */
    @Override
    public String getHtmlString() {
        String result = "";
        result += "<h1>";
        result += getName() + "</h1>";
        if (App.getInstance().isPlayServicesAvailable()) {
            result += "<p>Afstand fra din position: " + getDistanceText() + "</p>";
        }
        result += "<p>" + getBodyText() + "</p>";
        return result;
    }

    @Override
    public String getTitleStripHeading() {
        return getName();
    }

    @Override
    public String getActionBarHeading() {
        return "Parkering";
    }

    /**
     * Puts the coordinates into a maps directions URL as the destination, e.g. latitude 55.67 and
     * longitude 12.57 give daddr=55.67,12.57, and wraps it in an ACTION_VIEW intent.
     */
    @Override
    public Intent getAction() {
        String lat = getLatitude() + "";
        lat.replace(",", ".");
        String longitude = getLongitude() + "";
        longitude.replace(",", ".");
        String uri = "http://maps.google.com/maps?daddr=" + lat
                + "," + longitude;
        return new Intent(android.content.Intent.ACTION_VIEW, Uri
                .parse(uri));
    }

    @Override
    public String getActionTitle() {
        return "Kør til";
    }

    /**
     * changed, open and paymentactive are true only when the stored value is exactly 1, matching
     * the 1 or 0 written by getContentValues.
     */
    @Override
    public Parking buildFromCursor(Cursor c) {
        Parking result = new Parking();
        result.setId(c.getLong(CP.ID_COLUMN));
        result.setChanged(c.getLong(CP.CHANGED_COLUMN) == 1);
        result.setFreeCount(c.getLong(CP.FREECOUNT_COLUMN));
        result.setMaxCount(c.getLong(CP.MAXCOUNT_COLUMN));
        result.setLatitude(c.getDouble(CP.LATITUDE_COLUMN));
        result.setLongitude(c.getDouble(CP.LONGITUDE_COLUMN));
        result.setName(c.getString(CP.NAME_COLUMN));
        result.setOpen(c.getLong(CP.OPEN_COLUMN) == 1);
        result.setPaymentActive(c.getLong(CP.PAYMENTACTIVE_COLUMN) == 1);
        result.setSyncId(c.getString(CP.SYNCID_COLUMN));
        return result;
    }

    /**
     * Every key is required, since each getter throws JSONException when its key is absent. The
     * result has no id and is marked changed, so storing it inserts a new row.
     */
    @Override
    public Parking buildFromJSON(JSONObject o) throws JSONException {
        Parking result = new Parking();
        result.setId(null);
        result.setChanged(true);
        result.setFreeCount(o.getLong("freeCount"));
        result.setMaxCount(o.getLong("maxCount"));
        result.setLatitude(o.getDouble("latitude"));
        result.setLongitude(o.getDouble("longitude"));
        result.setName(o.getString("name"));
        result.setOpen(o.getBoolean("open"));
        result.setPaymentActive(o.getBoolean("paymentActive"));
        result.setSyncId(o.getString("syncId"));
        return result;
    }

    /**
     * _id is added only for a lot that already has an id; the three flags become 1 or 0.
     */
    public ContentValues getContentValues() {
        ContentValues entry = new ContentValues();
        if (getId() != null) {
            entry.put(CP._ID, getId());
        }
        entry.put(CP.CHANGED, isChanged() ? 1 : 0);
        entry.put(CP.FREECOUNT, getFreeCount());
        entry.put(CP.MAXCOUNT, getMaxCount());
        entry.put(CP.LATITUDE, getLatitude());
        entry.put(CP.LONGITUDE, getLongitude());
        entry.put(CP.NAME, getName());
        entry.put(CP.OPEN, isOpen() ? 1 : 0);
        entry.put(CP.PAYMENTACTIVE, isPaymentActive() ? 1 : 0);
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

    public long getFreeCount() {
        return freeCount;
    }

    public void setFreeCount(long freeCount) {
        this.freeCount = freeCount;
    }

    public long getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(long maxCount) {
        this.maxCount = maxCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isPaymentActive() {
        return paymentActive;
    }

    public void setPaymentActive(boolean paymentActive) {
        this.paymentActive = paymentActive;
    }

    /**
     * A closed lot yields Lukket whatever the counts. When open, zero free gives e.g. Ingen ledige
     * pladser (40 pladser ialt), while 12 free of 40 gives 12 ledige pladser (40 pladser ialt).
     * The text . Betalingsparkering is appended only with payment active and at least one free
     * space.
     */
    public String getBodyText() {
        String result;
        if (isOpen()) {

            if (getFreeCount() == 0) {
                result = "Ingen ledige pladser (" + getMaxCount() + " pladser ialt)";
            } else {
                result = getFreeCount() + " ledige pladser (" + getMaxCount() + " pladser ialt)";
                if (isPaymentActive()) {
                    result += ". Betalingsparkering";
                }
            }
        } else {
            result = "Lukket";
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match Parking(Parcel). The inherited latitude, longitude and distance
     * go last, so distance is carried in the parcel though the table has no column for it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // -1 marks a null id.
        dest.writeLong(getId() != null ? getId() : -1);
        dest.writeByte(changed ? (byte) 1 : (byte) 0);
        dest.writeLong(this.freeCount);
        dest.writeLong(this.maxCount);
        dest.writeString(this.name);
        dest.writeByte(open ? (byte) 1 : (byte) 0);
        dest.writeByte(paymentActive ? (byte) 1 : (byte) 0);
        dest.writeString(this.syncId);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.distance);
    }

    public Parking() {
    }

    /**
     * Reads back in writeToParcel order, restoring -1 as a null id.
     */
    private Parking(Parcel in) {
        long tmpId = in.readLong();
        setId(tmpId == -1 ? null : tmpId);
        this.changed = in.readByte() != 0;
        this.freeCount = in.readLong();
        this.maxCount = in.readLong();
        this.name = in.readString();
        this.open = in.readByte() != 0;
        this.paymentActive = in.readByte() != 0;
        this.syncId = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.distance = in.readDouble();
    }
}
