/*
 * Geographic box, optionally a route, stored in the pusharea table. buildFromJSON fills it from a
 * JSON object that has a top-level category, a nested area holding corner coordinates and an
 * optional timelimits array. buildFromCursor and getContentValues move it to and from a row using
 * the column positions in CP. writeToParcel and the private constructor carry it between
 * components in a fixed field order. getLatLngBounds turns the two corners into map bounds, and
 * equals and hashCode identify an area only by its name and corners.
 */
package dk.dalretec.customers.vd.core.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import dk.dalretec.customers.vd.core.provider.VDContentProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Area extends AbstractEntity<Area> implements Parcelable {


    private static final long serialVersionUID = 1L;

    private static final String LOG_TAG = "ENTITY<Area>";

    public static final String ENTITYNAME = "pusharea";

    public static final Uri CONTENT_URI = Uri.parse("content://" + VDContentProvider.AUTHORITY + "/" + ENTITYNAME);

    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.vd.area";

    String name;
    /**
     * When filled from JSON, latitude1/longitude1 hold the south-west corner and
     * latitude2/longitude2 the north-east corner. getLatLngBounds relies on this order.
     */
    double latitude1;
    double longitude1;
    double latitude2;
    double longitude2;
    private int category;
    private String filename;
    private String areaId;
    /**
     * Holds a JSON string of the form {"timelimits":[...]} built by buildFromJSON, or null when
     * the JSON had no time limits.
     */
    private String timeLimit;
    private String route;

    private boolean isRoute;

    public Area() {
        // Both constructors start route as "", so a fresh Area or a non-route parcel gives ""
        // rather than null. A cursor row can still set it to null.
        route = "";
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them. That order includes
     * latitude1, latitude2, longitude1, longitude2, which differs from the field order. Any
     * mismatch shifts every later value.
     */
    private Area(Parcel in) {
        route = "";
        long longValue = in.readLong();
        // -1 is the sentinel that writeToParcel uses for a null id, so a real id of -1 would come
        // back as null.
        if(longValue == -1) {
            setId(null);
        } else {
            setId(longValue);
        }
        areaId = in.readString();
        name = in.readString();
        category = in.readInt();
        latitude1 = in.readDouble();
        latitude2 = in.readDouble();
        longitude1 = in.readDouble();
        longitude2 = in.readDouble();
        filename = in.readString();
        timeLimit = in.readString();
        isRoute = in.readByte() == 1;
        if(isRoute) {
            route = in.readString();
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public double getLatitude1() {
        return latitude1;
    }

    public void setLatitude1(double latitude1) {
        this.latitude1 = latitude1;
    }

    public double getLongitude1() {
        return longitude1;
    }

    public void setLongitude1(double longitude1) {
        this.longitude1 = longitude1;
    }

    public double getLatitude2() {
        return latitude2;
    }

    public void setLatitude2(double latitude2) {
        this.latitude2 = latitude2;
    }

    public double getLongitude2() {
        return longitude2;
    }

    public void setLongitude2(double longitude2) {
        this.longitude2 = longitude2;
    }

    public String getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(String timeLimit) {
        this.timeLimit = timeLimit;
    }

    public boolean isRoute() {
        return isRoute;
    }

    public void setIsRoute(boolean isRoute) {
        this.isRoute = isRoute;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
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

    @Override
    public Area buildFromCursor(Cursor cursor) {
        // Reads by the fixed CP positions, so the cursor must carry all twelve columns in table
        // order. An isroute value of 1 becomes true, and any other value becomes false.
        Area area = new Area();
        area.setId(cursor.getLong(CP.ID_COLUMN));
        area.setName(cursor.getString(CP.NAME_COLUMN));
        area.setLatitude1(cursor.getDouble(CP.LATITUDE1_COLUMN));
        area.setLongitude1(cursor.getDouble(CP.LONGITUDE1_COLUMN));
        area.setLatitude2(cursor.getDouble(CP.LATITUDE2_COLUMN));
        area.setLongitude2(cursor.getDouble(CP.LONGITUDE2_COLUMN));
        area.setCategory(cursor.getInt(CP.CATEGORY_COLUMN));
        area.setFilename(cursor.getString(CP.FILENAME_COLUMN));
        area.setAreaId(cursor.getString(CP.AREAID_COLUMN));
        area.setTimeLimit(cursor.getString(CP.TIMELIMITS_COLUMN));
        area.setIsRoute(cursor.getInt(CP.ISROUTE_COLUMN) == 1);
        area.setRoute(cursor.getString(CP.ROUTE_COLUMN));

        return area;
    }

    @Override
    public Area buildFromJSON(JSONObject jsonObject) throws JSONException {

        Area area = new Area();

        // Category is read from the top level of the JSON, while the area fields come from the
        // nested "area" object. Inside it, a missing key makes getString or getDouble throw
        // JSONException.
        if (jsonObject.has("category")){
            area.setCategory(jsonObject.getInt("category"));
        }

        if (jsonObject.has("area")){
            JSONObject areaJson = jsonObject.getJSONObject("area");
            area.setAreaId(areaJson.getString("areaId"));
            area.setName(areaJson.getString("name"));
            // South-west values go into the 1 fields and north-east values into the 2 fields. For
            // example, "southWestLatitude":1.5 sets latitude1 to 1.5.
            area.setLatitude1(areaJson.getDouble("southWestLatitude"));
            area.setLongitude1(areaJson.getDouble("southWestLongitude"));
            area.setLatitude2(areaJson.getDouble("northEastLatitude"));
            area.setLongitude2(areaJson.getDouble("northEastLongitude"));
            area.setName(areaJson.getString("name"));
        }else{
            // Without an "area" object, name, areaId and all four coordinates stay at null and
            // 0.0.
            Log.i("Area", "No 'area' in json\n" + jsonObject.toString());
        }

        if (jsonObject.has("timelimits")){
            // The array is stored wrapped in an object, so [{"a":1}] becomes the string
            // {"timelimits":[{"a":1}]}. Readers of timeLimit must parse an object, not a bare
            // array.
            JSONArray timelimitsArray = jsonObject.getJSONArray("timelimits");
            if(timelimitsArray == null) timelimitsArray = new JSONArray();
            JSONObject timelimits = new JSONObject();
            timelimits.put("timelimits", timelimitsArray);
            area.setTimeLimit(timelimits.toString());
        } else {
            // A missing key leaves timeLimit null.
            Log.i("Area", "No 'timelimits' in json\n" + jsonObject.toString());
        }

        return area;
    }


    @Override
    public ContentValues getContentValues() {
        ContentValues entry = new ContentValues();
        // _ID is omitted when null, so AUTOINCREMENT assigns it on insert.
        if (getId() != null)
            entry.put(CP._ID, getId());
        entry.put(CP.NAME, getName());
        entry.put(CP.LATITUDE1, getLatitude1());
        entry.put(CP.LONGITUDE1, getLongitude1());
        entry.put(CP.LATITUDE2, getLatitude2());
        entry.put(CP.LONGITUDE2, getLongitude2());
        entry.put(CP.CATEGORY, getCategory());
        entry.put(CP.FILENAME, getFilename());
        entry.put(CP.AREAID, getAreaId());
        entry.put(CP.TIMELIMITS, getTimeLimit());
        // The flag is stored as 1 or 0 in an INTEGER column, and buildFromCursor maps 1 back to
        // true.
        entry.put(CP.ISROUTE, isRoute() ?  1 : 0);
        entry.put(CP.ROUTE, getRoute());
        return entry;
    }

    public LatLngBounds getLatLngBounds () {
        // LatLngBounds takes the south-west corner first and the north-east corner second,
        // matching how buildFromJSON fills the 1 and 2 fields. It throws if the first latitude is
        // greater than the second.
        return new LatLngBounds(new LatLng(latitude1, longitude1), new LatLng(latitude2, longitude2) );
    }

    public static final class CP implements BaseColumns {

        public static final String DROPTABLE = "DROP TABLE IF EXISTS " + ENTITYNAME + ";";

        /**
         * IF NOT EXISTS makes this do nothing when the table already exists, so a schema change
         * needs DROPTABLE first.
         */
        public static final String CREATETABLE = "CREATE TABLE IF NOT EXISTS " + ENTITYNAME + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "

                + CP.NAME + " TEXT, "
                + CP.LATITUDE1 + " REAL, "
                + CP.LONGITUDE1 + " REAL, "
                + CP.LATITUDE2 + " REAL, "
                + CP.LONGITUDE2 + " REAL,"
                + CP.CATEGORY + " INTEGER,"
                + CP.FILENAME + " TEXT, "
                + CP.AREAID + " TEXT, "
                + CP.TIMELIMITS + " TEXT, "
                + CP.ISROUTE + " INTEGER, "
                + CP.ROUTE + " TEXT"
                + ");";

        public static final String AREAID = "areaid";

        public static final String NAME = "name";

        public static final String LATITUDE1 = "latitude1";
        public static final String LONGITUDE1 = "longitude1";
        public static final String LATITUDE2 = "latitude2";
        public static final String LONGITUDE2 = "longitude2";
        public static final String FILENAME = "filename";
        public static final String CATEGORY = "category";
        public static final String TIMELIMITS = "timelimits";
        public static final String ISROUTE = "isroute";
        public static final String ROUTE = "route";

        /**
         * Positions follow the CREATETABLE column order, from _id at 0 to route at 11. Adding a
         * column means appending to both.
         */
        public static final int ID_COLUMN = 0;
        public static final int NAME_COLUMN = 1;
        public static final int LATITUDE1_COLUMN = 2;
        public static final int LONGITUDE1_COLUMN = 3;
        public static final int LATITUDE2_COLUMN = 4;
        public static final int LONGITUDE2_COLUMN = 5;
        public static final int CATEGORY_COLUMN = 6;
        public static final int FILENAME_COLUMN = 7;
        public static final int AREAID_COLUMN = 8;
        public static final int TIMELIMITS_COLUMN = 9;
        public static final int ISROUTE_COLUMN = 10;
        public static final int ROUTE_COLUMN = 11;


    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only name and the four coordinates are compared. id, areaId, category, filename, time
        // limits and route are ignored, so two rows with the same name and box are equal.
        // Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0.
        if (o == null || getClass() != o.getClass()) return false;

        Area area = (Area) o;

        if (Double.compare(area.latitude1, latitude1) != 0) return false;
        if (Double.compare(area.latitude2, latitude2) != 0) return false;
        if (Double.compare(area.longitude1, longitude1) != 0) return false;
        if (Double.compare(area.longitude2, longitude2) != 0) return false;
        return !(name != null ? !name.equals(area.name) : area.name != null);

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Hashes the same five fields as equals, folding each double through its long bits with
        // the multiplier 31, so equal objects get equal hashes.
        result = name != null ? name.hashCode() : 0;
        temp = Double.doubleToLongBits(latitude1);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude1);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(latitude2);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude2);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        if(getId() == null)
            dest.writeLong(-1);
        else
            dest.writeLong(getId());
        dest.writeString(getAreaId());
        dest.writeString(getName());
        dest.writeInt(getCategory());
        dest.writeDouble(getLatitude1());
        dest.writeDouble(getLatitude2());
        dest.writeDouble(getLongitude1());
        dest.writeDouble(getLongitude2());
        dest.writeString(getFilename());
        dest.writeString(getTimeLimit());
        // The route is written only when isRoute is true. A non-route Area therefore loses any
        // route text in the parcel and comes back with "".
        dest.writeByte((byte) (isRoute ? 1 : 0));
        if(isRoute) {
            dest.writeString(getRoute());
        }
    }

    @Override
    public String toString() {
        return "Area areaId=" + getAreaId() + " name=" + getName() + " lat1=" + getLatitude1() + " lon1=" + getLongitude1() +
                " lat2=" + getLatitude2() + " lon2=" + getLongitude2() + " category=" + getCategory() + " timelimits: " + getTimeLimit() +
                " isroute: " + isRoute() + " route: " + getRoute();
    }

    /**
     * Android finds this static CREATOR by name when unparceling, and it hands each parcel to the
     * private constructor.
     */
    public static Parcelable.Creator<Area> CREATOR = new Creator<Area>() {
        @Override
        public Area createFromParcel(Parcel source) {
            return new Area(source);
        }

        @Override
        public Area[] newArray(int size) {
            return new Area[size];
        }
    };
}
