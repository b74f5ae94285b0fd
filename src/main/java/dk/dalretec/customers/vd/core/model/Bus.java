/*
 * Maps a bus record (company, title, description, link, time) between a SQLite row, a JSON object,
 * ContentValues and a Parcel, in the same way as Bridge. Time is kept as a Date and stored as an
 * INTEGER through the inherited getLongFromDate and getDateFromLong helpers. As a PopupEntity it
 * also supplies an HTML body, a title strip heading and a fixed action bar heading for display.
 */
package dk.dalretec.customers.vd.core.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import dk.dalretec.customers.vd.core.provider.VDContentProvider;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Bus extends AbstractEntity<Bus> implements PopupEntity {
	private static final long serialVersionUID = 1L;
	public static final String ENTITYNAME = "bus";
	String company	= "";
	String title	= "";
	String description	= "";
	String link	= "";
	/**
	 * Starts at the epoch rather than null. The Parcel constructor turns a written -1 back into
	 * null.
	 */
	Date time	= new Date(0);
	String syncId	= "";
	boolean changed;
	public static final Uri CONTENT_URI = Uri.parse("content://"+VDContentProvider.AUTHORITY+"/bus");
	public static final String CONTENT_TYPE="vnd.android.cursor.dir/vnd.vd.bus";

	public static Parcelable.Creator<Bus> CREATOR = new Parcelable.Creator<Bus>() {
		public Bus createFromParcel(Parcel in) {
			return new Bus(in);
		}

		public Bus[] newArray(int size) {
			return new Bus[size];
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
	
	/**
	 * Indices follow CREATETABLE order, where link comes before description. So LINK_COLUMN is 3
	 * and DESCRIPTION_COLUMN is 4, even though the names are declared the other way round.
	 */
	public static final class CP implements BaseColumns {
		public static final String COMPANY = "company";
		public static final String TITLE = "title";
		public static final String DESCRIPTION = "description";
		public static final String LINK = "link";
		public static final String TIME = "time";
		public static final String SYNCID = "syncId";
		public static final String CHANGED = "changed";
		public static final int ID_COLUMN = 0;
		public static final int COMPANY_COLUMN = 1;
		public static final int TITLE_COLUMN = 2;
		public static final int LINK_COLUMN = 3;
		public static final int DESCRIPTION_COLUMN = 4;
		public static final int TIME_COLUMN = 5;
		public static final int CHANGED_COLUMN = 6;
		public static final int SYNCID_COLUMN = 7;
		public static final String CREATETABLE = "CREATE TABLE "+ENTITYNAME+" ("+CP._ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+COMPANY+" TEXT, "+TITLE+" TEXT, "+LINK+" TEXT, "+DESCRIPTION+" TEXT, "+TIME+" INTEGER, "+CHANGED+" INTEGER, "+SYNCID+" TEXT);";
		public static final String DROPTABLE = "DROP TABLE IF EXISTS "+ENTITYNAME+";";
	}
	
	@Override 
	public String getHtmlString() {
		String result 		= "";
		
		result += "<h1>";
		result += getTitle()+"</h1>";
		if (getDescription()!=null) {
			result += "<p>"+getDescription()+"</p>";
		}
		return result;
	}
	@Override
	public String getTitleStripHeading() {
		return getTitle();
	}

	@Override
	public String getActionBarHeading() {
		return "Bus";
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	@Override
	public Bus buildFromCursor(Cursor cursor) {
		Bus bus = new Bus();
		bus.setId(cursor.getLong(CP.ID_COLUMN));
		bus.setCompany(cursor.getString(CP.COMPANY_COLUMN));
		bus.setTitle(cursor.getString(CP.TITLE_COLUMN));
		bus.setDescription(cursor.getString(CP.DESCRIPTION_COLUMN));
		bus.setLink(cursor.getString(CP.LINK_COLUMN));
		bus.setTime(getDateFromLong(cursor.getLong(CP.TIME_COLUMN)));
		bus.setChanged(cursor.getLong(CP.CHANGED_COLUMN) == 1);
		bus.setSyncId(cursor.getString(CP.SYNCID_COLUMN));
		return bus;
	}
	@Override
	public Bus buildFromJSON(JSONObject jObj) throws JSONException {
		Bus bus = new Bus();
		bus.setId(null);
		if (jObj!=null) {
			try {
				if (jObj.has(CP.COMPANY)) {
					bus.setCompany(jObj.getString(CP.COMPANY));
				}
				if (jObj.has(CP.TITLE)) {
					bus.setTitle(jObj.getString(CP.TITLE));
				}
				if (jObj.has(CP.DESCRIPTION)) {
					bus.setDescription(jObj.getString(CP.DESCRIPTION));
				}
				bus.setChanged(true);
				if (jObj.has(CP.LINK)) {
					bus.setLink(jObj.getString(CP.LINK));
				}
				if (jObj.has(CP.TIME)) {
					bus.setTime(getDateFromLong(jObj.getLong(CP.TIME)));
				}
				if (jObj.has(CP.SYNCID)) {
					bus.setSyncId(jObj.getString(CP.SYNCID));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return bus;		
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues entry = new ContentValues();
		if (getId()!=null) {
			entry.put(CP._ID, getId());
		}
		entry.put(CP.COMPANY,getCompany());
		entry.put(CP.TITLE,getTitle());
		entry.put(CP.DESCRIPTION,getDescription());
		entry.put(CP.LINK,getLink());
		entry.put(CP.TIME,getLongFromDate(getTime()));
		entry.put(CP.CHANGED,isChanged()?1:0);
		entry.put(CP.SYNCID,getSyncId());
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

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(company);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(link);
        dest.writeLong(time!=null ? time.getTime() : -1);
        dest.writeString(syncId);
        dest.writeByte((byte) (changed?1:0));
	}

    /**
     * Mirrors writeToParcel field for field. A time of -1 becomes null rather than a Date.
     */
    private Bus(Parcel in) {
        company = in.readString();
        title = in.readString();
        description = in.readString();
        link = in.readString();
        long tmpTime = in.readLong();
        time = tmpTime == -1 ? null : new Date(tmpTime);
        syncId = in.readString();
        changed = in.readByte()!=0;
    }

    /**
     * Blank instance used by the builders. Text fields start empty and time starts at the epoch.
     */
    public Bus() {}
}
