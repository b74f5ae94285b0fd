/*
 * Describes a winter area placed on the map and moves it between three forms: server JSON
 * (buildFromJSON), SQLite rows behind the app's content provider (getContentValues and
 * buildFromCursor, using the CP column layout), and Android Parcels (writeToParcel with the
 * CREATOR and the private constructor). Road class data stays as JSON array text in roadClasses
 * and is turned into Road objects only when getRoads is called. The same object also fills popups
 * and follow requests with fixed texts and uses syncId as the id that is followed.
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
import android.util.Log;

import dk.dalretec.customers.vd.core.provider.VDContentProvider;
import dk.dalretec.customers.vd.core.service.gcm.Followable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WinterArea extends GeoPointAbstractEntity<WinterArea> implements Parcelable, Followable, ActionPopup, PopupEntity {

	private static final String LOG_TAG = "WinterArea";
	private static final long serialVersionUID = 1L;

	long municipalId;
	boolean changed;
	boolean showWarning;
	String municipalName;
	String syncId;
	/**
	 * Starts as an empty JSON array, so getRoads returns an empty list even before any road
	 * classes are set.
	 */
	String roadClasses = "[]";
	/**
	 * Has no table column, so only parcels and setCategory carry it; entities read by
	 * buildFromCursor keep 0.
	 */
	int category = 0;

	public void setCategory(int category) {
		this.category = category;
	}

	// Database related
	public static final String ENTITYNAME = "winterarea";
	/**
	 * Built once, when this class loads, from the value VDContentProvider.AUTHORITY has at that
	 * moment.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + VDContentProvider.AUTHORITY + "/" + ENTITYNAME);
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.vd." + ENTITYNAME;

	/**
	 * Columns for the database table
	 */
	public static final class CP implements BaseColumns {
		/**
		 * Each index must match the column's place in CREATETABLE, because buildFromCursor reads
		 * by position: _id is 0, changed 1 and so on up to roadClasses at 8.
		 */
		public static final int ID_COLUMN = 0;

		public static final String CHANGED = "changed";
		public static final int CHANGED_COLUMN = 1;

		public static final String LATITUDE = "latitude";
		public static final int LATITUDE_COLUMN = 2;

		public static final String LONGITUDE = "longitude";
		public static final int LONGITUDE_COLUMN = 3;

		public static final String MUNICIPALID = "municipalId";
		public static final int MUNICIPALID_COLUMN = 4;

		public static final String SHOWWARNING = "showwarning";
		public static final int SHOWWARNING_COLUMN = 5;

		public static final int MUNICIPALNAME_COLUMN = 6;
		public static final String MUNICIPALNAME = "municipalname";

		public static final int SYNCID_COLUMN = 7;
		public static final String SYNCID = "syncId";

		public static final String ROADCLASSES = "roadClasses";
		public static final int ROADCLASSES_COLUMN = 8;

		/**
		 * The two flags are stored as INTEGER 1 or 0, and road classes as the JSON array text.
		 */
		public static final String CREATETABLE = "CREATE TABLE winterarea " + "(" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + CHANGED + " INTEGER, " + LATITUDE + " REAL, " + LONGITUDE + " REAL, " + MUNICIPALID + " INTEGER, " + SHOWWARNING + " INTEGER, " + MUNICIPALNAME + " TEXT, " + SYNCID + " TEXT, " + ROADCLASSES + " TEXT);";
		public static final String DROPTABLE = "DROP TABLE IF EXISTS winterarea;";
	}

	/**
	 * Used by Android to rebuild entities that were passed in a Parcel; newArray only allocates an
	 * empty array of that size.
	 */
	public static Parcelable.Creator<WinterArea> CREATOR = new Parcelable.Creator<WinterArea>() {
		public WinterArea createFromParcel(Parcel in) {
			return new WinterArea(in);
		}

		public WinterArea[] newArray(int size) {
			return new WinterArea[size];
		}
	};

	/**
	 * Class constructor
	 */
	public WinterArea() {
	}

	/**
	 * Class constructor using the parcel
	 *
	 * @param in Parcel to construct the entity from
	 */
	private WinterArea(Parcel in) {
		// Set attributes from parcel
		changed = in.readByte() != 0;
		// Must read in exactly the order writeToParcel writes; a byte other than 0 counts as true.
		municipalId = in.readLong();
		showWarning = in.readByte() != 0;
		syncId = in.readString();
		municipalName = in.readString();
		latitude = in.readDouble();
		longitude = in.readDouble();
		distance = in.readDouble();
		category = in.readInt();
		roadClasses = in.readString();
	}

	@Override
	public String getEntityName() {
		return WinterArea.ENTITYNAME;
	}

	@Override
	public Uri getContentUri() {
		return WinterArea.CONTENT_URI;
	}

	@Override
	public String getContentType() {
		return WinterArea.CONTENT_TYPE;
	}

	@Override
	public String getCreateTable() {
		return WinterArea.CP.CREATETABLE;
	}

	@Override
	public String getDropTable() {
		return WinterArea.CP.DROPTABLE;
	}

	@Override
	public Intent getAction() {
		// No intent is attached, so callers get null for the action.
		return null;
	}

	@Override
	public String getActionTitle() {
		return "Tilmeld push";
	}

	@Override
	public String getHtmlString() {
		return getAlertMessage();
	}

	@Override
	public String getTitleStripHeading() {
		return getAlertTitle();
	}

	@Override
	public String getActionBarHeading() {
		return getAlertTitle();
	}

	@Override
	public WinterArea buildFromCursor(Cursor c) {
		// Reads by index, so the cursor must hold every table column in CREATETABLE order. A
		// stored flag counts as true only when it is exactly 1.
		WinterArea w = new WinterArea();
		// Set attributes from cursor
		w.setId(c.getLong(WinterArea.CP.ID_COLUMN));
		w.setChanged(c.getLong(WinterArea.CP.CHANGED_COLUMN) == 1);
		w.setLatitude(c.getDouble(WinterArea.CP.LATITUDE_COLUMN));
		w.setLongitude(c.getDouble(WinterArea.CP.LONGITUDE_COLUMN));
		w.setMunicipalId(c.getLong(WinterArea.CP.MUNICIPALID_COLUMN));
		w.setShowWarning(c.getLong(WinterArea.CP.SHOWWARNING_COLUMN) == 1);
		w.setSyncId(c.getString(WinterArea.CP.SYNCID_COLUMN));
		w.setMunicipalName(c.getString(WinterArea.CP.MUNICIPALNAME_COLUMN));
		w.setRoadClasses(c.getString(WinterArea.CP.ROADCLASSES_COLUMN));
		return w;
	}

	@Override
	public WinterArea buildFromJSON(JSONObject json) throws JSONException {
		WinterArea wa = new WinterArea();
		// With a null id, getContentValues leaves out _ID and the insert gets a new autoincrement
		// key. Marking the entity as changed tells it apart from rows loaded unchanged.
		wa.setId(null);
		wa.setChanged(true);
		// Any key that is absent keeps its default: zero coordinates and municipalId, false for
		// showWarning, null name and syncId, and an empty road array.
		if (json != null) {
			try {
				if (json.has("markerLatitude")) {
					wa.setLatitude(json.getDouble("markerLatitude"));
				}
				if (json.has("markerLongitude")) {
					wa.setLongitude(json.getDouble("markerLongitude"));
				}
				if (json.has("municipalId")) {
					wa.setMunicipalId(json.getLong("municipalId"));
				}
				if (json.has("showWarning")) {
					wa.setShowWarning(json.getBoolean("showWarning"));
				}
				if (json.has("municipalName")) {
					wa.setMunicipalName(json.getString("municipalName"));
				}
				if (json.has("syncId")) {
					wa.setSyncId(json.getString("syncId"));
				}
				if (json.has("roadClasses")) {
					// Only the serialized text of the array is kept, for example
					// [{"textIcy":"x"}], and getRoads parses it again later.
					wa.setRoadClasses(json.getJSONArray("roadClasses").toString());
				}
			} catch (JSONException e) {
				// The error is only printed. Fields set before the failing key stay, so a partly
				// filled entity is still returned.
				e.printStackTrace();
			}
		}
		return wa;
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues entry = new ContentValues();
		// _ID goes in only when it is known, so that a new row is numbered by the database.
		if (getId() != null) {
			entry.put(WinterArea.CP._ID, getId());
		}
		entry.put(WinterArea.CP.CHANGED, (isChanged() ? 1 : 0));
		entry.put(WinterArea.CP.LATITUDE, getLatitude());
		entry.put(WinterArea.CP.LONGITUDE, getLongitude());
		entry.put(WinterArea.CP.MUNICIPALID, getMunicipalId());
		entry.put(WinterArea.CP.SHOWWARNING, (isShowWarning() ? 1 : 0));
		entry.put(WinterArea.CP.MUNICIPALNAME, getMunicipalName());
		entry.put(WinterArea.CP.SYNCID, getSyncId());
		entry.put(WinterArea.CP.ROADCLASSES, roadClasses);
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

	public long getMunicipalId() {
		return municipalId;
	}

	public void setMunicipalId(long municipalId) {
		this.municipalId = municipalId;
	}

	public boolean isShowWarning() {
		return showWarning;
	}

	public void setShowWarning(boolean showWarning) {
		this.showWarning = showWarning;
	}

	public String getMunicipalName() {
		return municipalName;
	}

	public void setMunicipalName(String municipalName) {
		this.municipalName = municipalName;
	}

	public void setRoadClasses(String classes) {
		// A null is ignored with a warning and the earlier text is kept, so this setter never
		// makes roadClasses null.
		if (classes != null) {
			roadClasses = classes;
		} else {
			Log.w(LOG_TAG, "classes is null");
		}
	}

	public List<Road> getRoads() {
		// Parses roadClasses each time it is called and builds one Road per array element. A
		// missing key becomes an empty string, so {"roadClassTitle":"A"} gives a Road with only
		// its title set.
		List<Road> r = new ArrayList<Road>();
		try {
			JSONArray roads = new JSONArray(roadClasses);
			for (int j = 0; j < roads.length(); j++) {
				String textIcy = "";
				String textSalt = "";
				String infoLink = "";
				String roadClassTitle = "";

				if (roads.getJSONObject(j).has("textIcy")) {
					textIcy = roads.getJSONObject(j).getString("textIcy");
				}
				if (roads.getJSONObject(j).has("textSalt")) {
					textSalt = roads.getJSONObject(j).getString("textSalt");
				}
				if (roads.getJSONObject(j).has("infoLink")) {
					infoLink = roads.getJSONObject(j).getString("infoLink");
				}
				if (roads.getJSONObject(j).has("roadClassTitle")) {
					roadClassTitle = roads.getJSONObject(j).getString("roadClassTitle");
				}


				r.add(new Road(infoLink, roadClassTitle, textIcy, textSalt));
			}

		} catch (JSONException e1) {
			// Roads built before the failing element stay in the list. Text that is not an array
			// fails at once and gives an empty list.
			e1.printStackTrace();
		}
		return r;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here is the parcel format; the private constructor reads the same fields in
		// the same order.
		dest.writeByte((byte) (changed ? 1 : 0));
		dest.writeLong(municipalId);
		dest.writeByte((byte) (showWarning ? 1 : 0));
		dest.writeString(syncId);
		dest.writeString(municipalName);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeDouble(distance);
		dest.writeInt(category);
		dest.writeString(roadClasses);
	}

	@Override
	public String getFollowEntityId() {
		// The follow id is the server syncId and is null for an area read from JSON that has no
		// syncId.
		return getSyncId();
	}

	@Override
	public String getFollowEntityType() {
		return "WinterArea";
	}

	@Override
	public String getAlertTitle() {
		return "Særmelding er slået til";
	}

	@Override
	public String getAlertMessage() {
		return "Du vil modtage en besked, ved overgang fra \u201dnormalt føre\u201d til \u201dglatføre\u201d (på statsveje og primærveje).";
	}

	@Override
	public int getCategory() {
		return category;
	}

}
