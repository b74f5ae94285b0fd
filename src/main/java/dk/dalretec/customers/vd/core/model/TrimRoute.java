/*
 * Models a travel-time route and supplies its popup text and headings. A route arrives in two
 * ways: buildFromJSON accepts a full route object or a bare traffic update, and buildFromCursor
 * reads a trimroute row by the fixed positions in CP. getTrimSegments resolves the id list in
 * segmentIds against given TrimSegment objects and keeps the result, which getHtmlString lists
 * segment by segment and writeToParcel carries along. The segment list and distance have no table
 * column, so a route read from the database shows no segments until getTrimSegments is called on
 * it.
 */
package dk.dalretec.customers.vd.core.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.text.TextUtils;

import dk.dalretec.customers.vd.core.provider.VDContentProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A travel-time route of the trim model, made of TrimSegments (their vdmmids are kept as JSON
 * text in segmentIds). The route model (trim/json/route) gives its name, position and segments;
 * trim/json/routetrafficwithstatus refreshes its travel times (seconds) and traffic state.
 */
public class TrimRoute extends GeoPointAbstractEntity<TrimRoute> implements PopupEntity {

    private static final long serialVersionUID = 1L;

    public static final String ENTITYNAME = "trimroute";

    public static final Uri CONTENT_URI = Uri.parse("content://" + VDContentProvider.AUTHORITY + "/" + ENTITYNAME);

    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.vd.trimroute";

    /**
     * A boxed Long so it can be null before a value is set; writeValue and readValue in the parcel
     * code carry that null across.
     */
    Long vdmmId;
    /**
     * The defaults "" here and TrimSegment.UNKNOWN_STATE below stay in place when a JSON object
     * leaves out routeName or trafficState.
     */
    String routeName = "";
    int freeFlowTravelTime;
    int actualTravelTime;
    String trafficState = TrimSegment.UNKNOWN_STATE;
    /**
     * JSON array of the vdmmids of the route's segments, in route order.
     */
    String segmentIds = "";
    /**
     * Not stored: filled by getTrimSegments, so that the segments are parcelled along.
     */
    List<TrimSegment> trimSegments = new ArrayList<TrimSegment>();

    public TrimRoute() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. No id is written.
     */
    private TrimRoute(Parcel in) {
        vdmmId = (Long) in.readValue(Long.class.getClassLoader());
        routeName = in.readString();
        freeFlowTravelTime = in.readInt();
        actualTravelTime = in.readInt();
        trafficState = in.readString();
        segmentIds = in.readString();
        // Field initializers run before this body, so trimSegments is already an empty ArrayList
        // for readList to fill.
        in.readList(trimSegments, TrimSegment.class.getClassLoader());
        latitude = in.readDouble();
        longitude = in.readDouble();
        distance = in.readDouble();
    }

    public static Parcelable.Creator<TrimRoute> CREATOR = new Parcelable.Creator<TrimRoute>() {
        public TrimRoute createFromParcel(Parcel in) {
            return new TrimRoute(in);
        }

        public TrimRoute[] newArray(int size) {
            return new TrimRoute[size];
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

    public Long getVdmmId() { return vdmmId; }
    public void setVdmmId(Long vdmmId) { this.vdmmId = vdmmId; }

    public String getRouteName() { return routeName; }
    public void setRouteName(String routeName) { this.routeName = routeName; }

    public int getFreeFlowTravelTime() { return freeFlowTravelTime; }
    public void setFreeFlowTravelTime(int freeFlowTravelTime) { this.freeFlowTravelTime = freeFlowTravelTime; }

    public int getActualTravelTime() { return actualTravelTime; }
    public void setActualTravelTime(int actualTravelTime) { this.actualTravelTime = actualTravelTime; }

    public String getTrafficState() { return trafficState; }
    public void setTrafficState(String trafficState) {
        // Null becomes TrimSegment.UNKNOWN_STATE, so a NULL column read in buildFromCursor does
        // not replace the default with null.
        this.trafficState = trafficState == null ? TrimSegment.UNKNOWN_STATE : trafficState;
    }

    public String getSegmentIds() { return segmentIds; }
    /**
     * Null becomes "", which getTrimSegments treats as having no segments.
     */
    public void setSegmentIds(String segmentIds) { this.segmentIds = segmentIds == null ? "" : segmentIds; }

    /**
     * Picks this route's segments out of all segments, in route order, attaches them to this
     * route and returns them. Ids without a matching segment are skipped.
     */
    public List<TrimSegment> getTrimSegments(List<TrimSegment> allSegments) {
        // Each id is matched against allSegments in turn, taking the first segment with that
        // vdmmid, so the work grows with ids times segments; for ids [7, 3] the result holds
        // segment 7 then segment 3, whatever their order in allSegments.
        List<TrimSegment> result = new ArrayList<TrimSegment>();
        if (segmentIds.length() > 0) {
            try {
                // Text that is not a JSON array makes this constructor throw, leaving result
                // empty.
                JSONArray ids = new JSONArray(segmentIds);
                for (int i = 0; i < ids.length(); i++) {
                    // getLong throws JSONException for an element that is not a number; the catch
                    // below then keeps only the segments matched before that element.
                    long id = ids.getLong(i);
                    for (TrimSegment segment : allSegments) {
                        // The null check comes first because comparing a null Long with a long
                        // would unbox it and throw NullPointerException.
                        if (segment.getVdmmId() != null && segment.getVdmmId() == id) {
                            result.add(segment);
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The field is replaced, not merged, so an empty or failed parse clears any segments
        // attached earlier.
        trimSegments = result;
        return result;
    }

    /**
     * Seconds as "12 min" or "1 t 5 min", rounded to whole minutes; "--" when no time is known.
     */
    private static String travelTimeText(int seconds) {
        if (seconds <= 0) {
            return "--";
        }
        // Adding 30 before integer division rounds to the nearest minute: 725 s gives 755/60 = 12,
        // "12 min"; 29 s gives 0, "0 min"; 3900 s gives 65, shown as "1 t 5 min".
        int minutes = (seconds + 30) / 60;
        if (minutes >= 60) {
            return (minutes / 60) + " t " + (minutes % 60) + " min";
        }
        return minutes + " min";
    }

    private static String trafficStateText(String state) {
        // Matching ignores case, so "freeflow" also counts; any other value, including null, falls
        // through to "Ingen data".
        if ("FREEFLOW".equalsIgnoreCase(state)) return "Fri trafik";
        if ("HEAVY".equalsIgnoreCase(state)) return "Tæt trafik";
        if ("CONGESTED".equalsIgnoreCase(state)) return "Kø";
        return "Ingen data";
    }

    @Override
    public String getHtmlString() {
        // String.valueOf turns a null name into the text "null", and htmlEncode escapes characters
        // such as < and & so the name is shown as text rather than read as markup.
        String result = "<h1>" + TextUtils.htmlEncode(String.valueOf(getRouteName())) + "</h1>";
        result += "<p>Rejsetid nu: " + travelTimeText(getActualTravelTime()) + "</p>";
        result += "<p>Normal rejsetid: " + travelTimeText(getFreeFlowTravelTime()) + "</p>";
        result += "<p>Trafik: " + trafficStateText(getTrafficState()) + "</p>";
        // Only the segments attached by the latest getTrimSegments call are listed, numbered from
        // 1.
        for (int i = 0; i < trimSegments.size(); i++) {
            TrimSegment segment = trimSegments.get(i);
            result += "<p>Delstrækning " + (i + 1) + ": " + travelTimeText(segment.getActualTravelTime())
                    + " (normalt " + travelTimeText(segment.getFreeflowTravelTime()) + "), "
                    + trafficStateText(segment.getTrafficState()) + "</p>";
        }
        return result;
    }

    @Override
    public String getTitleStripHeading() {
        return getRouteName();
    }

    @Override
    public String getActionBarHeading() {
        return "Rejsetider";
    }

    @Override
    public TrimRoute buildFromCursor(Cursor cursor) {
        TrimRoute route = new TrimRoute();
        route.setId(cursor.getLong(CP.ID_COLUMN));
        // Positions come from CP, so a projection that drops or reorders columns shifts every
        // value read below.
        route.setVdmmId(cursor.getLong(CP.VDMMID_COLUMN));
        route.setRouteName(cursor.getString(CP.ROUTENAME_COLUMN));
        route.setLatitude(cursor.getDouble(CP.LATITUDE_COLUMN));
        route.setLongitude(cursor.getDouble(CP.LONGITUDE_COLUMN));
        route.setFreeFlowTravelTime(cursor.getInt(CP.FREEFLOWTRAVELTIME_COLUMN));
        route.setActualTravelTime(cursor.getInt(CP.ACTUALTRAVELTIME_COLUMN));
        route.setTrafficState(cursor.getString(CP.TRAFFICSTATE_COLUMN));
        // The JSON array text written by buildFromJSON comes back unchanged and is parsed only
        // when getTrimSegments runs.
        route.setSegmentIds(cursor.getString(CP.SEGMENTS_COLUMN));
        return route;
    }

    /**
     * Only "vdmmid" is required. The traffic feed sends no name, position or segments (latitude
     * then stays 0, which the tasks' merge reads as "no geometry"); absent keys keep the defaults.
     */
    @Override
    public TrimRoute buildFromJSON(JSONObject jsonObject) throws JSONException {
        TrimRoute route = new TrimRoute();
        route.setId(null);
        route.setVdmmId(jsonObject.getLong("vdmmid"));
        if (jsonObject.has("routeName"))
            route.setRouteName(jsonObject.getString("routeName"));
        if (jsonObject.has("latitude"))
            route.setLatitude(jsonObject.getDouble("latitude"));
        if (jsonObject.has("longitude"))
            route.setLongitude(jsonObject.getDouble("longitude"));
        if (jsonObject.has("freeFlowTravelTime"))
            route.setFreeFlowTravelTime(jsonObject.getInt("freeFlowTravelTime"));
        if (jsonObject.has("actualTravelTime"))
            route.setActualTravelTime(jsonObject.getInt("actualTravelTime"));
        if (jsonObject.has("trafficState"))
            route.setTrafficState(jsonObject.getString("trafficState"));
        if (jsonObject.has("segments"))
            route.setSegmentIds(jsonObject.getJSONArray("segments").toString());
        return route;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues entry = new ContentValues();
        // _ID is left out when unset so an insert gets a new key; trimSegments and distance have
        // no column and are dropped here.
        if (getId() != null)
            entry.put(CP._ID, getId());
        // A null vdmmId is stored as SQL NULL.
        entry.put(CP.VDMMID, getVdmmId());
        entry.put(CP.ROUTENAME, getRouteName());
        entry.put(CP.LATITUDE, getLatitude());
        entry.put(CP.LONGITUDE, getLongitude());
        entry.put(CP.FREEFLOWTRAVELTIME, getFreeFlowTravelTime());
        entry.put(CP.ACTUALTRAVELTIME, getActualTravelTime());
        entry.put(CP.TRAFFICSTATE, getTrafficState());
        entry.put(CP.SEGMENTS, getSegmentIds());
        return entry;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor. The attached segments go as Serializables.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags the value with its type, so a null vdmmId survives the round trip as
        // null.
        dest.writeValue(vdmmId);
        dest.writeString(routeName);
        dest.writeInt(freeFlowTravelTime);
        dest.writeInt(actualTravelTime);
        dest.writeString(trafficState);
        dest.writeString(segmentIds);
        // The list holds TrimSegment objects, and readList in the constructor restores them with
        // TrimSegment's class loader.
        dest.writeList(trimSegments);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(distance);
    }

    public static final class CP implements BaseColumns {

        public static final String DROPTABLE = "DROP TABLE IF EXISTS " + ENTITYNAME + ";";

        /**
         * The table column names are lower case (routename, freeflowtraveltime), while the keys
         * read in buildFromJSON are camelCase, so the two sets of names cannot be used in place of
         * each other.
         */
        public static final String CREATETABLE = "CREATE TABLE " + ENTITYNAME + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CP.VDMMID + " INTEGER, "
                + CP.ROUTENAME + " TEXT, "
                + CP.LATITUDE + " REAL, "
                + CP.LONGITUDE + " REAL, "
                + CP.FREEFLOWTRAVELTIME + " INTEGER, "
                + CP.ACTUALTRAVELTIME + " INTEGER, "
                + CP.TRAFFICSTATE + " TEXT, "
                + CP.SEGMENTS + " TEXT"
                + ");";

        /**
         * The *_COLUMN indexes must match the column order in CREATETABLE.
         */
        public static final int ID_COLUMN = 0;

        public static final String VDMMID = "vdmmid";
        public static final int VDMMID_COLUMN = 1;

        public static final String ROUTENAME = "routename";
        public static final int ROUTENAME_COLUMN = 2;

        public static final String LATITUDE = "latitude";
        public static final int LATITUDE_COLUMN = 3;

        public static final String LONGITUDE = "longitude";
        public static final int LONGITUDE_COLUMN = 4;

        public static final String FREEFLOWTRAVELTIME = "freeflowtraveltime";
        public static final int FREEFLOWTRAVELTIME_COLUMN = 5;

        public static final String ACTUALTRAVELTIME = "actualtraveltime";
        public static final int ACTUALTRAVELTIME_COLUMN = 6;

        public static final String TRAFFICSTATE = "trafficstate";
        public static final int TRAFFICSTATE_COLUMN = 7;

        public static final String SEGMENTS = "segments";
        public static final int SEGMENTS_COLUMN = 8;
    }
}
