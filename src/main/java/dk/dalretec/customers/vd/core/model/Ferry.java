/*
 * Models a ferry line with its company, sailing time, region, terminal, position and departures,
 * and maps it to and from the ferry table, JSON objects and Parcels. buildFromJSON and
 * buildFromCursor each return a new instance rather than filling this one, while getContentValues
 * and writeToParcel carry the fields back out. Departures travel as JSON text in departureString
 * and are parsed into FerryDeparture objects only when getDepartures is first called;
 * getHtmlString, getNextDeparture, isAllOk and writeToParcel all read the parsed list through that
 * method.
 */
package dk.dalretec.customers.vd.core.model;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.text.TextUtils;

import dk.dalretec.customers.vd.core.provider.VDContentProvider;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class Ferry extends GeoPointAbstractEntity<Ferry> implements PopupEntity{

	private static final String LOG_TAG = "Ferry";
	private static final long serialVersionUID = 1L;

	public static final String ENTITYNAME = "ferry";
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.vd.ferry";
	public final static Uri CONTENT_URI = Uri.parse("content://" + VDContentProvider.AUTHORITY + "/" + ENTITYNAME);
	
	public static final class CP implements BaseColumns {

		public static final String CREATETABLE = 
				"CREATE TABLE " + ENTITYNAME + " ("
				+ _ID 						+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ CP.FERRYCOMPANY 	+ " TEXT, "
				+ CP.FERRYCOMPANYURL + " TEXT, "
				+ CP.FERRYLINE 		+ " TEXT, "
				+ CP.FERRYSAILINGTIME 		+ " REAL, "
				+ CP.REGION 					+ " TEXT, "
				+ CP.TERMINAL				+ " TEXT, "
				+ CP.DEPARTURES 		+ " TEXT, "
				+ CP.LATITUDE 	+ " REAL, "
				+ CP.LONGITUDE 	+ " REAL"
				+ ");";

		public static final String DROPTABLE = "DROP TABLE IF EXISTS " + ENTITYNAME + ";";

		public static final int ID_COLUMN = 0;

		public static final String FERRYCOMPANY = "ferrycompany";
		public static final int FERRYCOMPANY_COLUMN = ID_COLUMN+1;
		public static final String FERRYCOMPANYURL = "ferrycompanyurl";
		public static final int FERRYCOMPANYURL_COLUMN = FERRYCOMPANY_COLUMN+1;		
		public static final String FERRYLINE = "ferryline";
		public static final int FERRYLINE_COLUMN = FERRYCOMPANYURL_COLUMN+1;
		public static final String FERRYSAILINGTIME = "ferrysailingtime";
		public static final int FERRYSAILINGTIME_COLUMN = FERRYLINE_COLUMN+1;
		public static final String REGION = "region";
		public static final int REGION_COLUMN = FERRYSAILINGTIME_COLUMN+1;
		public static final String TERMINAL = "terminal";
		public static final int TERMINAL_COLUMN = REGION_COLUMN+1;
		public static final String DEPARTURES = "departures";
		public static final int DEPARTURES_COLUMN = TERMINAL_COLUMN+1;
		public static final String LATITUDE = "latitude";
		public static final int LATITUDE_COLUMN = DEPARTURES_COLUMN+1;
		public static final String LONGITUDE = "longitude";
		public static final int LONGITUDE_COLUMN = LATITUDE_COLUMN+1;
	}

	public Ferry(){
		super();
	}

	/**
	 * The departure list arrives already parsed, so getDepartures on the copy returns it without
	 * re-reading departureString. The id is never set here.
	 */
	private Ferry(Parcel in) {
		ferryCompany = in.readString();
		ferryCompanyUrl = in.readString();
		ferryLine = in.readString();
		ferrySailingTime = in.readDouble();
		region = in.readString();
		terminal = in.readString();
		departureString = in.readString();
		departures = new ArrayList<FerryDeparture>();
		in.readList(departures, FerryDeparture.class.getClassLoader());
		latitude = in.readDouble();
		longitude = in.readDouble();
		distance = in.readDouble();
	}

	public static Parcelable.Creator<Ferry> CREATOR = new Parcelable.Creator<Ferry>() {
		public Ferry createFromParcel(Parcel in) {
			return new Ferry(in);
		}
		public Ferry[] newArray(int size) {
			return new Ferry[size];
		}
	};
	
	public String getEntityName(){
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

	public String getDropTable() {
		return CP.DROPTABLE;
	}

	/**
	 * Builds the popup body as HTML: the line as a heading, a link to the company, the sailing
	 * time, then each departure under a heading for its date. String.valueOf keeps htmlEncode from
	 * receiving null for the three header fields.
	 */
	public String getHtmlString(){
		String returnString = "";

		returnString += "<h1>"+TextUtils.htmlEncode(String.valueOf(getFerryLine()))+"</h1>";
		returnString += "<a href='"+ TextUtils.htmlEncode(String.valueOf(getFerryCompanyUrl()))+"'>" +TextUtils.htmlEncode(String.valueOf(getFerryCompany())) + "</a>";

		// The sailing time is read as whole minutes, with any fraction dropped by intValue. For
		// 95.7: minutes = 95 % 60 = 35, hours = (95 - 35) / 60 = 1, shown as 01:35.
		int minutes = Double.valueOf(getFerrySailingTime()).intValue() % 60;
		int timeTemp = Double.valueOf(getFerrySailingTime()).intValue() - minutes;
		int hours =  timeTemp / 60;
		DecimalFormat df = new DecimalFormat("00");
		
		returnString += "<p>Overfartstid: "+df.format(hours) + ":" + df.format(minutes)+" </p>";
				
		SimpleDateFormat dfDate = new SimpleDateFormat("dd-MM-yyyy");
		SimpleDateFormat dfTime = new SimpleDateFormat("HH:mm");
		// A date heading is emitted only when a departure's date differs from the one before it,
		// so time-sorted departures appear under one heading per day, while unsorted ones would
		// repeat headings.
		String previousDateString = null;
		for (FerryDeparture dep : getDepartures())
		{
			String currentDate = dfDate.format(dep.getDepartureTime());
			if (!currentDate.equals(previousDateString))
			{
				previousDateString = currentDate;
				returnString += "<p><b>Afg. "+previousDateString+"</b></p>";
			}
			
			String status = "Normal drift";
			// CANCELLED and DELAYED exclude each other, but the NORESERVATION test stands alone
			// and replaces whatever was chosen before it. Codes are compared ignoring case, and
			// any other code shows as normal operation.
			if (dep.getStatusCode().equalsIgnoreCase("CANCELLED")) status = "<font color='#FF0000'>Aflyst</font>";
			else if (dep.getStatusCode().equalsIgnoreCase("DELAYED")) status = "<font color='#FF0000'>Forsinket</font>";
			if (dep.getStatusCode().equalsIgnoreCase("NORESERVATION")) status = "<font color='#FF0000'>Reservation ikke mulig</font>";
			String time = dfTime.format(dep.getDepartureTime());
			
			returnString += "<p>"+time+": "+status+"</p>";
		}
		return returnString;
	}
	
	@Override
	public String getTitleStripHeading(){
		return getFerryLine();
	}
	
	@Override
	public String getActionBarHeading(){
		return "Færger";
	}
	
	/**
	 * Reads by fixed position, so the cursor must carry all ten columns in table order, such as a
	 * query selecting every column. The departures column is kept as text here and parsed later by
	 * getDepartures.
	 */
	public Ferry buildFromCursor(Cursor c){
		Ferry ferry = new Ferry();
		ferry.setId(c.getLong(CP.ID_COLUMN));
		ferry.setFerryCompany(c.getString(CP.FERRYCOMPANY_COLUMN));
		ferry.setFerryCompanyUrl(c.getString(CP.FERRYCOMPANYURL_COLUMN));
		ferry.setFerryLine(c.getString(CP.FERRYLINE_COLUMN));
		ferry.setFerrySailingTime(c.getDouble(CP.FERRYSAILINGTIME_COLUMN));
		ferry.setRegion(c.getString(CP.REGION_COLUMN));
		ferry.setTerminal(c.getString(CP.TERMINAL_COLUMN));
		ferry.setDepartureString(c.getString(CP.DEPARTURES_COLUMN));
		ferry.setLatitude(c.getDouble(CP.LATITUDE_COLUMN));
		ferry.setLongitude(c.getDouble(CP.LONGITUDE_COLUMN));
		
		return ferry;
	}

	/**
	 * Every key is optional: a missing one leaves the field's default of an empty string or zero,
	 * and a null object yields an empty ferry. The id is cleared so getContentValues leaves out
	 * _ID.
	 */
	@Override
	public Ferry buildFromJSON(JSONObject o) throws JSONException {
		Ferry ferry = new Ferry();
		ferry.setId(null);
		
		try {
		    
			if (o != null){
				if (o.has("ferryCompany"))
				{
					ferry.setFerryCompany(o.getString("ferryCompany"));
				}
				if (o.has("ferryCompanyUrl"))
				{
					ferry.setFerryCompanyUrl(o.getString("ferryCompanyUrl"));
				}
				if (o.has("ferryLine"))
				{
					ferry.setFerryLine(o.getString("ferryLine"));
				}
				if (o.has("ferrySailingTime"))
				{
					ferry.setFerrySailingTime(o.getDouble("ferrySailingTime"));
				}
				if (o.has("region"))
				{
					ferry.setRegion(o.getString("region"));
				}
				if (o.has("terminal"))
				{
					ferry.setTerminal(o.getString("terminal"));
				}
				if (o.has("departures"))
				{
					ferry.setDepartureString(o.getString("departures"));
				}
				if (o.has("latitude"))
				{
					ferry.setLatitude(o.getDouble("latitude"));
				}
				if (o.has("longitude"))
				{
					ferry.setLongitude(o.getDouble("longitude"));
				}
				
			}
		} catch (JSONException e) {
			// A bad value stops parsing at that key, and the ferry is still returned with the
			// fields set before it, so the declared JSONException never leaves this method.
			e.printStackTrace();
		}
		return ferry;
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues val = new ContentValues();
		// Distance and the parsed departure list are not stored; departures persist only through
		// departureString.
		if (getId()!=null) val.put(CP._ID, getId());
		val.put(CP.FERRYCOMPANY, getFerryCompany());
		val.put(CP.FERRYCOMPANYURL,getFerryCompanyUrl());
		val.put(CP.FERRYLINE,getFerryLine());
		val.put(CP.FERRYSAILINGTIME,getFerrySailingTime());
		val.put(CP.LATITUDE, getLatitude());
		val.put(CP.LONGITUDE, getLongitude());
		val.put(CP.REGION,getRegion());
		val.put(CP.TERMINAL,getTerminal());
		val.put(CP.DEPARTURES,getDepartureString());
		
		return val;
	}
	
	String ferryCompany = "";
	String ferryCompanyUrl = "";
	String ferryLine = "";
	double ferrySailingTime = 0;
	String region = "";
	String terminal = "";
	String departureString = "";
	/**
	 * Null until getDepartures first runs, then holds the cached parse of departureString.
	 */
	List<FerryDeparture> departures;
	
	public String getFerryCompany() {
		return ferryCompany;
	}
	public void setFerryCompany(String ferryCompany) {
		this.ferryCompany = ferryCompany;
	}
	public String getFerryCompanyUrl() {
		return ferryCompanyUrl;
	}
	public void setFerryCompanyUrl(String ferryCompanyUrl) {
		this.ferryCompanyUrl = ferryCompanyUrl;
	}
	public String getFerryLine() {
		return ferryLine;
	}
	public void setFerryLine(String ferryLine) {
		this.ferryLine = ferryLine;
	}
	public double getFerrySailingTime() {
		return ferrySailingTime;
	}
	public void setFerrySailingTime(double ferrySailingTime) {
		this.ferrySailingTime = ferrySailingTime;
	}
	public String getRegion() {
		return region;
	}
	public void setRegion(String region) {
		this.region = region;
	}
	public String getTerminal() {
		return terminal;
	}
	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}
	public String getDepartureString() {
		return departureString;
	}
	public void setDepartureString(String departureString) {
		this.departureString = departureString;
	}
	
	/**
	 * Parses on first call and keeps the result, so later calls return the same list even if
	 * setDepartureString has changed the text since. A null or empty string gives an empty list.
	 * Each element needs statusCode and a long departureTime; at the first element that fails,
	 * parsing stops, and the departures read before it stay cached as the whole list.
	 */
	public List<FerryDeparture> getDepartures()
	{
		if (departures != null)
		{
			return departures;
		}
		else
		{
			departures = new ArrayList<FerryDeparture>();
			if (departureString==null || departureString.length()==0) return departures;
			try {
				JSONArray deps = new JSONArray(departureString);
				
				for (int i=0;i<deps.length();i++)
				{
					JSONObject dep = deps.getJSONObject(i);
					
					FerryDeparture d = new FerryDeparture();
					d.setStatusCode(dep.getString("statusCode"));
					d.setDepartureTime(getDateFromLong(dep.getLong("departureTime")));
					departures.add(d);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			return departures;
		}
	}
	
	/**
	 * Returns the first departure in list order that is not done, or null when the list is empty
	 * or all are done; it is the earliest only if the JSON listed departures by time.
	 */
	public FerryDeparture getNextDeparture()
	{
		List<FerryDeparture> deps = getDepartures();
		for (FerryDeparture departure : deps)
		{
			if (!departure.isDone())
			{
				return departure;
			}
		}
		return null;
	}
	
	/**
	 * Returns false if any departure that is not done, departs before the cutoff and has a status
	 * other than NORMAL (ignoring case) exists. An empty list gives true.
	 */
	public boolean isAllOk()
	{
		List<FerryDeparture> deps = getDepartures();
		// 60*60*24*1000 = 86,400,000 ms, one day; the int product fits without overflow before
		// being added to the long time.
		Date dayFromNow = new Date(new Date().getTime() + (60*60*24*1000));
		for (FerryDeparture dep : deps)
		{
			if (!dep.getStatusCode().equalsIgnoreCase("NORMAL") && !dep.isDone() && dep.getDepartureTime().before(dayFromNow))
			{
				return false;
			}
		}
		return true;
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order must match the Parcel constructor. No id is written. The departures are parsed
	 * first if they never were, since the copy takes the written list as already parsed.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ferryCompany);
		dest.writeString(ferryCompanyUrl);
		dest.writeString(ferryLine);
		dest.writeDouble(ferrySailingTime);
		dest.writeString(region);
		dest.writeString(terminal);
		dest.writeString(departureString);
		dest.writeList(getDepartures());
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeDouble(distance);
	}
}
