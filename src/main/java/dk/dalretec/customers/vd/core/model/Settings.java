/*
 * Maps a settings record between an object, a row of the settings table and ContentValues for
 * VDContentProvider, and also reads and writes a second group of values straight from the
 * SharedPreferences file named PREFERENCES. CP fixes the column names and their cursor positions.
 * buildFromCursor reads a row by those positions and getContentValues writes the same columns
 * back, so both must change together with CREATETABLE. Booleans travel as 1/0 integers, and dates
 * go through the base class helpers getDateFromLong and getLongFromDate. The methods that take a
 * Context never touch the table: each opens the shared preferences, and each setter commits at
 * once, so the next getter sees the value whichever Settings instance calls it.
 */
package dk.dalretec.customers.vd.core.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import dk.dalretec.customers.vd.core.provider.VDContentProvider;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Settings extends AbstractEntity<Settings> {

	private static final long serialVersionUID = 1L;

	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ VDContentProvider.AUTHORITY + "/" + Settings.ENTITYNAME);

	public static final String ENTITYNAME = "settings";

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.vd.settings";

	/**
	 * Each *_COLUMN value must equal the column's place in CREATETABLE (_ID is 0, sendpositions is
	 * 20). buildFromCursor reads by position, so it needs a cursor over all columns in table
	 * order.
	 */
	public static final class CP implements BaseColumns {
		public static final int ID_COLUMN = 0;

		public static final String NAME = "name";
		public static final int NAME_COLUMN = 1;

		public static final String DONE = "done";
		public static final int DONE_COLUMN = 2;

		public static final String SHOWDETAILS = "showdetails";
		public static final int SHOWDETAILS_COLUMN = 3;

		public static final String LATITUDE = "latitude";
		public static final int LATITUDE_COLUMN = 4;

		public static final String LONGITUDE = "longitude";
		public static final int LONGITUDE_COLUMN = 5;

		public static final String POSCACHED = "poscached";
		public static final int POSCACHED_COLUMN = 6;

		public static final String SECURITYTEXT = "securityText";
		public static final int SECURITYTEXT_COLUMN = 7;

		public static final String ROUTEMODEL = "routeModel";
		public static final int ROUTEMODEL_COLUMN = 8;

		public static final String SEGMENTSMODEL = "segmentsModel";
		public static final int SEGMENTSMODEL_COLUMN = 9;

		public static final String UPDATEINITIAL = "updateinitial";
		public static final int UPDATEINITIAL_COLUMN = 10;

		public static final String UPDATEONEMINUTE = "updateoneminute";
		public static final int UPDATEONEMINUTE_COLUMN = 11;

		public static final String UPDATEFIVEMINUTE = "updatefiveminute";
		public static final int UPDATEFIVEMINUTE_COLUMN = 12;

		public static final String UPDATEONEHOUR = "updateonehour";
		public static final int UPDATEONEHOUR_COLUMN = 13;

		public static final String UPDATEONEDAY = "updateoneday";
		public static final int UPDATEONEDAY_COLUMN = 14;

		public static final String UPDATEONEWEEK = "updateoneweek";
		public static final int UPDATEONEWEEK_COLUMN = 15;

		public static final String DATAPRELOADED = "datapreloaded";
		public static final int DATAPRELOADED_COLUMN = 16;

		public static final String DOAUTOSOUND = "doautosound";
		public static final int DOAUTOSOUND_COLUMN = 17;

		public static final String GCMTIMESTAMP = "gcmtimestamp";
		public static final int GCMTIMESTAMP_COLUMN = 18;

		public static final String DOFOLLOW = "dofollow";
		public static final int DOFOLLOW_COLUMN = 19;

		public static final String SENDPOSITIONS = "sendpositions";
		public static final int SENDPOSITIONS_COLUMN = 20;

		/**
		 * The column order here defines the positions above. Booleans are INTEGER holding 1 or 0,
		 * dates are INTEGER values from getLongFromDate, and gcmtimestamp is REAL to match the
		 * Double field. Adding a column means appending it here, adding its *_COLUMN index and
		 * updating both buildFromCursor and getContentValues.
		 */
		public static final String CREATETABLE = "CREATE TABLE " + ENTITYNAME
				+ " (" + CP._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + NAME
				+ " TEXT, " + DONE + " INTEGER," + SHOWDETAILS + " INTEGER, "
				+ LATITUDE + " REAL, " + LONGITUDE + " REAL, " + POSCACHED
				+ " INTEGER, " + SECURITYTEXT + " INTEGER, "
				+ ROUTEMODEL + " INTEGER, " + SEGMENTSMODEL + " INTEGER, "
				+ UPDATEINITIAL + " INTEGER, "
				+ UPDATEONEMINUTE+ " INTEGER, "
				+ UPDATEFIVEMINUTE+ " INTEGER, "
				+ UPDATEONEHOUR+ " INTEGER, "
				+ UPDATEONEDAY+ " INTEGER, "
				+ UPDATEONEWEEK+ " INTEGER, "
				+ DATAPRELOADED+ " INTEGER, "
				+ DOAUTOSOUND+ " INTEGER, "
				+ GCMTIMESTAMP+ " REAL, "
				+ DOFOLLOW+ " INTEGER, "
				+ SENDPOSITIONS+ " INTEGER"
				+ " );";

		public static final String DROPTABLE = "DROP TABLE IF EXISTS "
				+ ENTITYNAME + ";";
	}

	String name;
	boolean dataPreloaded;
	boolean done;
	/**
	 * survey, updateSurvey, showSurvey and surveyActive have no table column; they only cache the
	 * last value read from or written to SharedPreferences by the Context-taking methods below.
	 */
	JSONObject survey;
	Date updateSurvey;
	boolean showSurvey;
	boolean surveyActive;
	boolean showDetails;
	private double latitude;
	double longitude;
	boolean positionsCopied;
	int securityText;
	int routeModel;
	int segmentsModel;
	Date updateInitial;
	Date updateOneMinute;
	Date updateFiveMinute;
	Date updateOneHour;
	Date updateOneDay;
	Date updateOneWeek;
	boolean doAutoSound;
	/**
	 * Starts at -1 for a new object; buildFromCursor replaces it with the stored REAL value.
	 */
	private Double GCMTimestamp = -1d;
	private boolean follow;
	/**
	 * Name of the SharedPreferences file used by every Context-taking method, always opened with
	 * mode 0 (MODE_PRIVATE).
	 */
	public static final String PREFERENCES = "TRAFIKKEN_GLOBAL_PREFERENCES";
	private boolean sendpositions;

	public boolean isDataPreloaded() {
		return dataPreloaded;
	}

	public void setDataPreloaded(boolean dataPreloaded) {
		this.dataPreloaded = dataPreloaded;
	}

	public int getSecurityText() {
		return securityText;
	}

	public void setSecurityText(int securityText) {
		this.securityText = securityText;
	}

	public int getSegmentsModel() {
		return segmentsModel;
	}

	public void setSegmentsModel(int segmentsModel) {
		this.segmentsModel = segmentsModel;
	}

	public int getRouteModel() {
		return routeModel;
	}

	public void setRouteModel(int routeModel) {
		this.routeModel = routeModel;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isDone() {
		return done;
	}

	public void setDone(boolean done) {
		this.done = done;
	}

	public boolean isPositionsCopied() {
		return positionsCopied;
	}

	public void setPositionsCopied(boolean positionsCopied) {
		this.positionsCopied = positionsCopied;
	}

	@Override
	public String getEntityName() {
		return Settings.ENTITYNAME;
	}

	@Override
	public Uri getContentUri() {
		return Settings.CONTENT_URI;
	}

	@Override
	public String getContentType() {
		return Settings.CONTENT_TYPE;
	}

	@Override
	public String getCreateTable() {
		return Settings.CP.CREATETABLE;
	}

	@Override
	public String getDropTable() {
		return Settings.CP.DROPTABLE;
	}

	public Double getGCMTimestamp() {
		return GCMTimestamp;
	}

	public void setGCMTimestamp(Double gCMTimestamp) {
		GCMTimestamp = gCMTimestamp;
	}

	public boolean isFollow() {
		return follow;
	}

	public void setFollow(boolean follow) {
		this.follow = follow;
	}

	public boolean isSendpositions() {
		return sendpositions;
	}

	public void setSendpositions(boolean sendpositions) {
		this.sendpositions = sendpositions;
	}

	/**
	 * Builds and returns a new Settings rather than filling this one, so any instance can act as
	 * the factory. A boolean is true only when its column holds exactly 1; 0, 2 or any other value
	 * reads as false.
	 */
	@Override
	public Settings buildFromCursor(Cursor c) {
		Settings entity = new Settings();
		entity.setId(c.getLong(CP.ID_COLUMN));
		entity.setName(c.getString(CP.NAME_COLUMN));
		entity.setDone(c.getLong(CP.DONE_COLUMN) == 1);
		entity.setLatitude(c.getDouble(CP.LATITUDE_COLUMN));
		entity.setLongitude(c.getDouble(CP.LONGITUDE_COLUMN));
		entity.setPositionsCopied(c.getLong(CP.POSCACHED_COLUMN) == 1);
		entity.setSecurityText(c.getInt(CP.SECURITYTEXT_COLUMN));
		entity.setSegmentsModel(c.getInt(CP.SEGMENTSMODEL_COLUMN));
		entity.setRouteModel(c.getInt(CP.ROUTEMODEL_COLUMN));
		entity.setUpdateInitial(getDateFromLong(c.getLong(CP.UPDATEINITIAL_COLUMN)));
		entity.setUpdateOneMinute( getDateFromLong(c.getLong(CP.UPDATEONEMINUTE_COLUMN)));
		entity.setUpdateFiveMinute( getDateFromLong(c.getLong(CP.UPDATEFIVEMINUTE_COLUMN)));
		entity.setUpdateOneHour(  getDateFromLong(c.getLong(CP.UPDATEONEHOUR_COLUMN)));
		entity.setUpdateOneDay(  getDateFromLong(c.getLong(CP.UPDATEONEDAY_COLUMN)));
		entity.setUpdateOneWeek( getDateFromLong(c.getLong(CP.UPDATEONEWEEK_COLUMN)));
		entity.setDataPreloaded( c.getLong(CP.DATAPRELOADED_COLUMN)==1);
		entity.setDoAutoSound(c.getLong(CP.DOAUTOSOUND_COLUMN)==1);
		entity.setGCMTimestamp(c.getDouble(CP.GCMTIMESTAMP_COLUMN));
		entity.setFollow(c.getLong(CP.DOFOLLOW_COLUMN)==1);
		entity.setSendpositions(c.getLong(CP.SENDPOSITIONS_COLUMN)==1);
		return entity;
	}

	@Override
	public Settings buildFromJSON(JSONObject o) throws JSONException {
		return new Settings();
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		// The id is added only when set, so inserting a new record leaves _ID out and lets
		// AUTOINCREMENT assign it.
		if (this.getId() != null)
			values.put(BaseColumns._ID, this.getId());
		values.put(Settings.CP.NAME, this.getName());
		// Booleans are written as 1 or 0 to match the ==1 test in buildFromCursor.
		values.put(Settings.CP.DONE, this.isDone() ? 1 : 0);
		values.put(Settings.CP.LATITUDE, this.getLatitude());
		values.put(Settings.CP.LONGITUDE, this.getLongitude());
		values.put(Settings.CP.POSCACHED, this.isPositionsCopied() ? 1 : 0);
		values.put(Settings.CP.SECURITYTEXT, this.getSecurityText());
		values.put(Settings.CP.SEGMENTSMODEL, this.getSegmentsModel());
		values.put(Settings.CP.ROUTEMODEL, this.getRouteModel());
		values.put(Settings.CP.UPDATEINITIAL, getLongFromDate(this.getUpdateInitial()));
		values.put(Settings.CP.UPDATEONEMINUTE, getLongFromDate(this.getUpdateOneMinute()));
		values.put(Settings.CP.UPDATEFIVEMINUTE, getLongFromDate(this.getUpdateFiveMinute()));
		values.put(Settings.CP.UPDATEONEHOUR, getLongFromDate(this.getUpdateOneHour()));
		values.put(Settings.CP.UPDATEONEDAY, getLongFromDate(this.getUpdateOneDay()));
		values.put(Settings.CP.UPDATEONEWEEK, getLongFromDate(this.getUpdateOneWeek()));
		values.put(Settings.CP.DATAPRELOADED, this.isDataPreloaded()?1:0);
		values.put(Settings.CP.DOAUTOSOUND, this.isDoAutoSound()?1:0);
		values.put(Settings.CP.GCMTIMESTAMP, this.getGCMTimestamp());
		values.put(Settings.CP.DOFOLLOW, this.isFollow()?1:0);
		values.put(Settings.CP.SENDPOSITIONS, this.isSendpositions()?1:0);
		return values;
	}

	public Date getUpdateInitial() {
		return updateInitial;
	}

	public void setUpdateInitial(Date updateInitial) {
		this.updateInitial = updateInitial;
	}

	public Date getUpdateOneMinute() {
		return updateOneMinute;
	}

	public void setUpdateOneMinute(Date updateOneMinute) {
		this.updateOneMinute = updateOneMinute;
	}

	public Date getUpdateFiveMinute() {
		return updateFiveMinute;
	}

	public void setUpdateFiveMinute(Date updateFiveMinute) {
		this.updateFiveMinute = updateFiveMinute;
	}

	public Date getUpdateOneHour() {
		return updateOneHour;
	}

	public void setUpdateOneHour(Date updateOneHour) {
		this.updateOneHour = updateOneHour;
	}

	public Date getUpdateOneDay() {
		return updateOneDay;
	}

	public void setUpdateOneDay(Date updateOneDay) {
		this.updateOneDay = updateOneDay;
	}

	public Date getUpdateOneWeek() {
		return updateOneWeek;
	}

	public void setUpdateOneWeek(Date updateOneWeek) {
		this.updateOneWeek = updateOneWeek;
	}

	public boolean isDoAutoSound() {
		return doAutoSound;
	}

	public void setDoAutoSound(boolean doAutoSound) {
		this.doAutoSound = doAutoSound;
	}

	/**
	 * An absent key reads as true, so push stays on until setReceivePush stores false.
	 */
	public boolean isReceivePush( Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES,0)	;
		return preferences.getBoolean("key_receivePush", true);
	}

	public void setReceivePush( Context context, boolean push) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES,0)	;
		// commit writes synchronously and returns only after the preferences file is updated.
		preferences.edit().putBoolean("key_receivePush", push).commit();
	}

	/**
	 * A null survey is stored as the text {}, so a later getSurvey parses it to an empty object
	 * instead of failing.
	 */
	public void setSurvey(Context context, JSONObject fromObject) {
		this.survey = fromObject; 
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES,0)	;
		preferences.edit().putString("key_survey", fromObject!=null? fromObject.toString(): "{}").commit();
	}
	/**
	 * Parses the stored JSON text and falls back to {} when the key is missing. If parsing throws,
	 * the stack trace is printed and a new empty object is returned, while the cached survey field
	 * keeps its previous value.
	 */
	public JSONObject getSurvey( Context context ) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES,0)	;
		String string = preferences.getString("key_survey", "{}");
		try {
			this.survey = new JSONObject(string);
		} catch (Exception e) {
			e.printStackTrace();
			return new JSONObject();
		}
		return this.survey;
	}
	/**
	 * A missing key yields 0, which becomes the epoch date, so an unset value compares earlier
	 * than any real timestamp.
	 */
	public Date getUpdateSurvey( Context context ) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES,0)	;
		long time = preferences.getLong("key_updateSurvey", 0);
		if(time==0)	
			this.updateSurvey = new Date(0);
		else
			this.updateSurvey = new Date(time);
		
		return this.updateSurvey;
	}
	/**
	 * updateSurvey must be non-null, because its getTime value in milliseconds is what gets
	 * stored.
	 */
	public void setUpdateSurvey( Context context, Date updateSurvey ) {
		this.updateSurvey = updateSurvey;
		long time = updateSurvey.getTime();
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES,0)	;
		preferences.edit().putLong("key_updateSurvey", time).commit();
	}
	/**
	 * Defaults to true when the key was never set, and refreshes the cached showSurvey field on
	 * every call.
	 */
	public boolean isShowSurvey( Context context ) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES,0)	;
		this.showSurvey = preferences.getBoolean("key_showSurvey", true);
		return this.showSurvey;
	}
	public void setShowSurvey( Context context, boolean showSurvey ) {
		this.showSurvey = showSurvey;
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES,0)	;
		preferences.edit().putBoolean("key_showSurvey", showSurvey).commit();
	}
	/**
	 * Reads key_surveyActive, defaulting to false, into the surveyActive field;
	 * setIsSurveyFinished writes the same key.
	 */
	public boolean isSurveyFinished( Context context ) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES,0)	;
		this.surveyActive = preferences.getBoolean("key_surveyActive", false);
		return this.surveyActive;
	}
	public void setIsSurveyFinished( Context context, boolean finished ) {
		this.surveyActive = finished;
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES,0)	;
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("key_surveyActive", finished);
		edit.commit();
	}

	/**
	 * Defaults to true when the key has never been written.
	 */
	public boolean isNotificationClosed( Context context ) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES,0)	;
		return preferences.getBoolean("key_notificationClosed", true);
	}

	public void setIsNotificationClosed(Context context, boolean closed) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES,0)	;
		preferences.edit().putBoolean("key_notificationClosed", closed).commit();
	}

	/**
	 * Also defaults to true before setIsAppInForeground has stored a value.
	 */
	public boolean isAppInForeground( Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES,0)	;
		return preferences.getBoolean("key_appInForeground", true);
	}

	public void setIsAppInForeground( Context context, boolean inForeground) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES,0)	;
		preferences.edit().putBoolean("key_appInForeground", inForeground).commit();
	}

	private static final String LOG_TAG = Settings.class.getCanonicalName();
	/**
	 * Returns null until setMapBounds has saved something. Only the first key is checked, and the
	 * other three fall back to 0 if absent. The corners are read back in their saved order,
	 * southwest then northeast, which matters because the LatLngBounds constructor rejects a
	 * southwest latitude above the northeast one.
	 */
	public LatLngBounds getMapBounds( Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES,0)	;
		LatLngBounds bounds = null;
		if(preferences.contains("key_mapbounds_latitude1")) {
			float lat1 = preferences.getFloat("key_mapbounds_latitude1",0);
			float long1 = preferences.getFloat("key_mapbounds_longitude1",0);
			float lat2 = preferences.getFloat("key_mapbounds_latitude2",0);
			float lon2 = preferences.getFloat("key_mapbounds_longitude2",0);
			Log.i(LOG_TAG, "Retrieving map bounds from settings: " + lat1 + ", " + long1 + " - " + lat2 + ", " + lon2);
			bounds = new LatLngBounds(new LatLng(lat1, long1), new LatLng(lat2, lon2));
		}
		return bounds;
	}

	public void setMapBounds(Context context, LatLngBounds bounds) {
		// Bounds that are null or have all four coordinates at 0 are skipped, and the previously
		// saved bounds stay. For example, (0,0)-(0,0) is ignored while (0,0)-(0,1) is saved.
		if(bounds!=null && (bounds.southwest.latitude!=0 || bounds.southwest.longitude!=0 || bounds.northeast.latitude!=0 || bounds.northeast.longitude!=0)) {
			Log.i(LOG_TAG, "Saving map bounds: " + bounds.southwest.latitude + ", " + bounds.southwest.longitude + " - " + bounds.northeast.latitude + ", " + bounds.northeast.longitude);
			SharedPreferences preferences = context.getSharedPreferences(PREFERENCES,0)	;
			SharedPreferences.Editor editor = preferences.edit();
			// Coordinates are narrowed to float, so a value such as 55.6760968 comes back only to
			// within a few millionths of a degree.
			editor.putFloat("key_mapbounds_latitude1", (float) bounds.southwest.latitude);
			editor.putFloat("key_mapbounds_longitude1", (float) bounds.southwest.longitude);
			editor.putFloat("key_mapbounds_latitude2", (float) bounds.northeast.latitude);
			editor.putFloat("key_mapbounds_longitude2", (float) bounds.northeast.longitude);
			// All four keys go out in one commit, so getMapBounds never sees a partial set from
			// this method.
			editor.commit();
		} else {
			Log.i(LOG_TAG, "Not saving map bounds. Empty!");
		}
	}
}
