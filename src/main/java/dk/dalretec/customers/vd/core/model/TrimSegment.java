package dk.dalretec.customers.vd.core.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import dk.dalretec.customers.vd.core.provider.VDContentProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One stretch of road of the travel-time (trim) model, identified by its vdmmid. Its geometry comes
 * with the route model (trim/json/route) and is kept as JSON text; the traffic values (travel
 * times in seconds and the traffic state FREEFLOW, HEAVY or CONGESTED) are refreshed by
 * trim/json/segmentstraffic. Segments are attached to a TrimRoute before it is parcelled, so this
 * class travels as a Serializable.
 */
public class TrimSegment extends AbstractEntity<TrimSegment> {

    private static final long serialVersionUID = 1L;

    public static final String ENTITYNAME = "trimsegment";

    public static final Uri CONTENT_URI = Uri.parse("content://" + VDContentProvider.AUTHORITY + "/" + ENTITYNAME);

    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.vd.trimsegment";

    static final String UNKNOWN_STATE = "UNKNOWN";

    Long vdmmId;
    int freeflowTravelTime;
    int actualTravelTime;
    /**
     * Never null: the overlays switch on it.
     */
    String trafficState = UNKNOWN_STATE;
    /**
     * JSON array of {latitude, longitude} objects, as the feed sends it.
     */
    String positionString = "";
    /**
     * Null until getPositions parses positionString.
     */
    List<Position> positions;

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

    public int getFreeflowTravelTime() { return freeflowTravelTime; }
    public void setFreeflowTravelTime(int freeflowTravelTime) { this.freeflowTravelTime = freeflowTravelTime; }

    public int getActualTravelTime() { return actualTravelTime; }
    public void setActualTravelTime(int actualTravelTime) { this.actualTravelTime = actualTravelTime; }

    public String getTrafficState() { return trafficState; }
    public void setTrafficState(String trafficState) {
        this.trafficState = trafficState == null ? UNKNOWN_STATE : trafficState;
    }

    public String getPositionString() { return positionString; }
    public void setPositionString(String positionString) {
        this.positionString = positionString == null ? "" : positionString;
        this.positions = null;
    }

    /**
     * The segment's points in order, parsed once from positionString. Empty when there is no
     * geometry; on a parse error the points read before the bad one are kept.
     */
    public List<Position> getPositions() {
        if (positions == null) {
            // Parsed into a list of its own: the map's background tasks read the same segments.
            List<Position> parsed = new ArrayList<Position>();
            if (positionString.length() > 0) {
                try {
                    JSONArray array = new JSONArray(positionString);
                    for (int i = 0; i < array.length(); i++) {
                        parsed.add(Position.BuildFromJSON(array.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            positions = parsed;
        }
        return positions;
    }

    @Override
    public TrimSegment buildFromCursor(Cursor cursor) {
        TrimSegment segment = new TrimSegment();
        segment.setId(cursor.getLong(CP.ID_COLUMN));
        segment.setVdmmId(cursor.getLong(CP.VDMMID_COLUMN));
        segment.setFreeflowTravelTime(cursor.getInt(CP.FREEFLOWTRAVELTIME_COLUMN));
        segment.setActualTravelTime(cursor.getInt(CP.ACTUALTRAVELTIME_COLUMN));
        segment.setTrafficState(cursor.getString(CP.TRAFFICSTATE_COLUMN));
        segment.setPositionString(cursor.getString(CP.POSITIONS_COLUMN));
        return segment;
    }

    /**
     * Only "vdmmid" is required. The traffic feed sends no positions and the route model may send
     * no traffic values; absent keys keep the defaults.
     */
    @Override
    public TrimSegment buildFromJSON(JSONObject jsonObject) throws JSONException {
        TrimSegment segment = new TrimSegment();
        segment.setId(null);
        segment.setVdmmId(jsonObject.getLong("vdmmid"));
        if (jsonObject.has("freeFlowTravelTime"))
            segment.setFreeflowTravelTime(jsonObject.getInt("freeFlowTravelTime"));
        if (jsonObject.has("actualTravelTime"))
            segment.setActualTravelTime(jsonObject.getInt("actualTravelTime"));
        if (jsonObject.has("trafficState"))
            segment.setTrafficState(jsonObject.getString("trafficState"));
        if (jsonObject.has("positions"))
            segment.setPositionString(jsonObject.getJSONArray("positions").toString());
        return segment;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues entry = new ContentValues();
        if (getId() != null)
            entry.put(CP._ID, getId());
        entry.put(CP.VDMMID, getVdmmId());
        entry.put(CP.FREEFLOWTRAVELTIME, getFreeflowTravelTime());
        entry.put(CP.ACTUALTRAVELTIME, getActualTravelTime());
        entry.put(CP.TRAFFICSTATE, getTrafficState());
        entry.put(CP.POSITIONS, getPositionString());
        return entry;
    }

    public static final class CP implements BaseColumns {

        public static final String DROPTABLE = "DROP TABLE IF EXISTS " + ENTITYNAME + ";";

        public static final String CREATETABLE = "CREATE TABLE " + ENTITYNAME + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CP.VDMMID + " INTEGER, "
                + CP.FREEFLOWTRAVELTIME + " INTEGER, "
                + CP.ACTUALTRAVELTIME + " INTEGER, "
                + CP.TRAFFICSTATE + " TEXT, "
                + CP.POSITIONS + " TEXT"
                + ");";

        /**
         * The *_COLUMN indexes must match the column order in CREATETABLE.
         */
        public static final int ID_COLUMN = 0;

        public static final String VDMMID = "vdmmid";
        public static final int VDMMID_COLUMN = 1;

        public static final String FREEFLOWTRAVELTIME = "freeflowtraveltime";
        public static final int FREEFLOWTRAVELTIME_COLUMN = 2;

        public static final String ACTUALTRAVELTIME = "actualtraveltime";
        public static final int ACTUALTRAVELTIME_COLUMN = 3;

        public static final String TRAFFICSTATE = "trafficstate";
        public static final int TRAFFICSTATE_COLUMN = 4;

        public static final String POSITIONS = "positions";
        public static final int POSITIONS_COLUMN = 5;
    }
}
