/*
 * Holds one local-train record (title, head text, description, type, validity period, publication
 * date, link, sync id and a changed flag) and maps it to and from the localtrain table, JSON
 * objects and Parcels. buildFromJSON and buildFromCursor each return a new instance, and
 * getContentValues and writeToParcel carry the fields back out, with dates converted to longs.
 * Records parsed from JSON are marked changed, and the flag is stored as 1 or 0 and read back the
 * same way.
 */
package dk.dalretec.customers.vd.core.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.text.TextUtils;

import dk.dalretec.customers.vd.core.provider.VDContentProvider;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalTrain extends AbstractEntity<LocalTrain> implements PopupEntity{

	private static final long serialVersionUID = -1730146324935136443L;
	public static final String ENTITYNAME = "localtrain";
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.vd.localtrainevent";
	
	public final static Uri CONTENT_URI = Uri.parse("content://" + VDContentProvider.AUTHORITY + "/" + ENTITYNAME);
	
	/**
	 * Cursor positions are fixed numbers rather than chained, and must match CREATETABLE order:
	 * _ID at 0, then title through syncId at 1 to 10. The three date columns hold the longs
	 * written by getContentValues.
	 */
	public static final class CP implements BaseColumns {

		public static final String CREATETABLE = 
				"CREATE TABLE " + ENTITYNAME + " ("
				+ _ID 					+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ CP.TITLE 				+ " TEXT, "
				+ CP.HEADTEXT 				+ " TEXT, "
				+ CP.DESCRIPTION 			+ " TEXT, "
				+ CP.MESSAGETYPE 			+ " TEXT, "
				+ CP.VALIDFROM 			+ " REAL, "
				+ CP.VALIDTO				+ " REAL, "
				+ CP.PUBDATE				+ " TIME, "
				+ CP.LINK					+ " TEXT,"
				+ CP.CHANGED				+ " INTEGER, "
				+ CP.SYNCID				+ " TEXT"
				+ ");";

		public static final String DROPTABLE = "DROP TABLE IF EXISTS " + ENTITYNAME + ";";

		public static final String TITLE = "title";
		public static final int TITLE_COLUMN = 1;
		public static final String HEADTEXT = "headText";
		public static final int HEADTEXT_COLUMN = 2;
		public static final String DESCRIPTION = "description";
		public static final int DESCRIPTION_COLUMN = 3;
		public static final String MESSAGETYPE = "messageType";
		public static final int MESSAGETYPE_COLUMN = 4;
		public static final String VALIDFROM = "validFrom";
		public static final int VALIDFROM_COLUMN = 5;
		public static final String VALIDTO = "validTo";
		public static final int VALIDTO_COLUMN = 6;
		public static final String PUBDATE = "pubDate";
		public static final int PUBDATE_COLUMN = 7;
		public static final String LINK = "link";
		public static final int LINK_COLUMN = 8;
		public static final String CHANGED = "changed";
		public static final int CHANGED_COLUMN = 9;
		public static final String SYNCID = "syncId";
		public static final int SYNCID_COLUMN = 10;
		public static final int ID_COLUMN = 0;
	}
	
	String title;
	String headText;
	String description;
	String messageType;
	Date validFrom;
	Date validTo;
	Date pubDate;
	String link;
	String syncId;
	boolean changed;
	
	@Override
	public String getActionBarHeading() {
		return "Lokaltog";
	}
	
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
	 * Only title and description appear, both HTML-encoded; String.valueOf lets a null title still
	 * pass to htmlEncode, and the description paragraph is left out when null.
	 */
	public String getHtmlString(){
		String returnString = "";
		
		returnString += "<h1>";
		returnString += TextUtils.htmlEncode(String.valueOf(getTitle()))+"</h1>";
		if (getDescription()!=null) returnString += "<p>"+TextUtils.htmlEncode(getDescription())+"</p>";
		return returnString;
	}
	
	@Override
	public String getTitleStripHeading(){
		return getTitle();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHeadText() {
		return headText;
	}

	public void setHeadText(String headText) {
		this.headText = headText;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	
	public Date getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(Date validFrom) {
		this.validFrom = validFrom;
	}

	public Date getValidTo() {
		return validTo;
	}

	public void setValidTo(Date validTo) {
		this.validTo = validTo;
	}

	public Date getPubDate() {
		return pubDate;
	}

	public void setPubDate(Date pubDate) {
		this.pubDate = pubDate;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}	

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	/**
	 * Reads by fixed position, so the cursor must have all eleven columns in table order. Changed
	 * is true only when the stored value is exactly 1, the value getContentValues writes for true.
	 */
	public LocalTrain buildFromCursor(Cursor c){
		LocalTrain localTrain = new LocalTrain();
		localTrain.setId(c.getLong(CP.ID_COLUMN));
		localTrain.setTitle(c.getString(CP.TITLE_COLUMN));
		localTrain.setHeadText(c.getString(CP.HEADTEXT_COLUMN));
		localTrain.setDescription(c.getString(CP.DESCRIPTION_COLUMN));
		localTrain.setMessageType(c.getString(CP.MESSAGETYPE_COLUMN));
		localTrain.setValidFrom(getDateFromLong(c.getLong(CP.VALIDFROM_COLUMN)));
		localTrain.setValidTo(getDateFromLong(c.getLong(CP.VALIDTO_COLUMN)));
		localTrain.setPubDate(getDateFromLong(c.getLong(CP.PUBDATE_COLUMN)));
		localTrain.setLink(c.getString(CP.LINK_COLUMN));
		localTrain.setChanged(c.getLong(CP.CHANGED_COLUMN)==1);
		localTrain.setSyncId(c.getString(CP.SYNCID_COLUMN));
		return localTrain;
	}

	/**
	 * Most keys are required here: a missing title, headText, description, validFrom, validTo,
	 * pubDate or syncId throws JSONException out of this method. messageType is optional and stays
	 * null when absent. Each record built here is marked changed and has no id, so its
	 * ContentValues carry no _ID.
	 */
	@Override
	public LocalTrain buildFromJSON(JSONObject o) throws JSONException {
		LocalTrain localTrain = new LocalTrain();
		localTrain.setId(null);
		localTrain.setChanged(true);
		
		localTrain.setTitle(o.getString(CP.TITLE));
		localTrain.setHeadText(o.getString(CP.HEADTEXT));
		localTrain.setDescription(o.getString(CP.DESCRIPTION));
		if (o.has("messageType")) localTrain.setMessageType(o.getString("messageType"));
		localTrain.setValidFrom(getDateFromLong(o.getLong(CP.VALIDFROM)));
		localTrain.setValidTo(getDateFromLong(o.getLong(CP.VALIDTO)));
		localTrain.setPubDate(getDateFromLong(o.getLong(CP.PUBDATE)));
		localTrain.setLink(getStringFromJson(CP.LINK, o));
		localTrain.setSyncId(o.getString(CP.SYNCID));
				
		return localTrain;
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues val = new ContentValues();
		// _ID is only put when an id exists, as for records read from the cursor.
		if (getId()!=null) val.put(CP._ID, getId());
		val.put(CP.TITLE, getTitle());
		val.put(CP.HEADTEXT,getHeadText());
		val.put(CP.DESCRIPTION,getDescription());
		val.put(CP.MESSAGETYPE,getMessageType());
		val.put(CP.VALIDFROM,getLongFromDate(getValidFrom()));
		val.put(CP.VALIDTO,getLongFromDate(getValidTo()));
		val.put(CP.PUBDATE,getLongFromDate(getPubDate()));
		val.put(CP.LINK,getLink());
		// Stored as 1 or 0 because SQLite has no boolean type; buildFromCursor reads back only 1
		// as true.
		val.put(CP.CHANGED,isChanged() ? 1 : 0);
		val.put(CP.SYNCID,getSyncId());
		return val;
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

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order must match the Parcel constructor below, and the id is not written. A null date
	 * is sent as -1, which the constructor turns back into null, so a date exactly -1 ms from the
	 * epoch would also come back as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(headText);
		dest.writeString(description);
		dest.writeString(messageType);
		dest.writeLong(validFrom != null ? validFrom.getTime() : -1);
		dest.writeLong(validTo != null ? validTo.getTime() : -1);
		dest.writeLong(pubDate != null ? pubDate.getTime() : -1);
		dest.writeString(link);
		dest.writeString(syncId);
		dest.writeByte((byte) (changed ? 1 : 0));
	}
	
	public LocalTrain() {

	}

	/**
	 * Reads fields in the order writeToParcel wrote them; the id stays unset.
	 */
	private LocalTrain(Parcel in) {
		title = in.readString();
		headText = in.readString();
		description = in.readString();
		messageType = in.readString();
		long tmpValidFrom = in.readLong();
		validFrom = tmpValidFrom == -1 ? null : new Date(tmpValidFrom);
		long tmpValidTo = in.readLong();
		validTo = tmpValidTo == -1 ? null : new Date(tmpValidTo);
		long tmpPubDate = in.readLong();
		pubDate = tmpPubDate == -1 ? null : new Date(tmpPubDate);
		link = in.readString();
		syncId = in.readString();
		changed = in.readByte() != 0;
	}

	/**
	 * Lets Android recreate instances from a Parcel through the private constructor.
	 */
	public static Parcelable.Creator<LocalTrain> CREATOR = new Parcelable.Creator<LocalTrain>() {
		public LocalTrain createFromParcel(Parcel in) {
			return new LocalTrain(in);
		}

		public LocalTrain[] newArray(int size) {
			return new LocalTrain[size];
		}
	};
}
