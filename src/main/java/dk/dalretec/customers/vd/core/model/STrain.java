/*
 * Holds one S-train message and moves it between four forms: a table row read from a Cursor, a
 * JSON object, ContentValues for writing back, and an Android Parcel. The nested CP class gives
 * the column names, the fixed column indexes that buildFromCursor reads by, and the create and
 * drop statements this entity returns for its table. Dates are stored in the table and JSON as
 * longs through inherited conversion helpers, and the changed flag is stored as the integer 1 or
 * 0. writeToParcel and the private Parcel constructor must keep the same field order.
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

public class STrain extends AbstractEntity<STrain> implements PopupEntity {
  private static final long serialVersionUID = -1730146324935136443L;
  /**
   * URI constant used to retrieve S-train information
   */
  public static final Uri CONTENT_URI = Uri.parse( "content://" + VDContentProvider.AUTHORITY + "/strain" );

  /**
   * CONTENT_TYPE for a VD STrain entry.
   */
  public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.vd.strainevent";

  public static final String ENTITYNAME = "strain";

  @Override
  public String getActionBarHeading() {
    return "S-Tog";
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
  public String getHtmlString() {
    // The heading is always emitted, while the description paragraph is added only when the
    // description is not null.
    String result = "";

    result += "<h1>";
    result += getTitle() + "</h1>";

    if ( getDescription() != null ) {
      result += "<p>" + getDescription() + "</p>";
    }

    return result;
  }

  @Override
  public String getTitleStripHeading() {
    return getTitle();
  }

  /**
   * Strain fields
   */
  String title;
  /**
   * These fields are package-private, so code in the same package can set them without going
   * through the setters.
   */
  String headText;
  String description;
  String messageType;
  Date validFrom;
  Date validTo;
  Date pubDate;
  String link;
  String syncId;
  /**
   * True for every entry built from JSON, and round-tripped through the table as 1 or 0.
   */
  boolean changed;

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
  
  @Override
  public STrain buildFromCursor(Cursor cursor) {
    // Builds a new instance rather than filling this one, reading by fixed index, so the cursor
    // must carry all columns in CREATETABLE order (_ID at 0, then title through syncId at 1 to
    // 10); a projection in another order would put values in the wrong fields.
    STrain sTrain = new STrain();
    sTrain.setId(cursor.getLong(CP.ID_COLUMN));
    sTrain.setTitle(cursor.getString(CP.TITLE_COLUMN));
    sTrain.setHeadText(cursor.getString(CP.HEADTEXT_COLUMN));
    sTrain.setDescription(cursor.getString(CP.DESCRIPTION_COLUMN));
    sTrain.setMessageType(cursor.getString(CP.MESSAGETYPE_COLUMN));
    sTrain.setValidFrom(getDateFromLong(cursor.getLong(CP.VALIDFROM_COLUMN)));
    sTrain.setValidTo(getDateFromLong(cursor.getLong(CP.VALIDTO_COLUMN)));
    sTrain.setPubDate(getDateFromLong(cursor.getLong(CP.PUBDATE_COLUMN)));
    sTrain.setLink(cursor.getString(CP.LINK_COLUMN));
    // Only a stored 1 counts as changed; 0 or any other number reads as false.
    sTrain.setChanged(cursor.getLong(CP.CHANGED_COLUMN) == 1);
    sTrain.setSyncId(cursor.getString(CP.SYNCID_COLUMN));

    return sTrain;
  }

  @Override
  public STrain buildFromJSON(JSONObject jsonObject) throws JSONException {
    STrain sTrain = new STrain();
    // A null id makes getContentValues leave out _ID, so on insert the table's autoincrement key
    // assigns one.
    sTrain.setId(null);
    sTrain.setChanged(true);
    sTrain.setTitle(jsonObject.getString(CP.TITLE));
    sTrain.setHeadText(jsonObject.getString(CP.HEADTEXT));
    sTrain.setDescription(jsonObject.getString(CP.DESCRIPTION));
    // messageType is the only optional field here: the literal key equals CP.MESSAGETYPE, and when
    // it is absent the field stays null. The getString and getLong calls throw JSONException when
    // their key is missing.
    if(jsonObject.has("messageType")) {
      sTrain.setMessageType(jsonObject.getString(CP.MESSAGETYPE));
    }
    // Dates arrive as numbers; getLong also throws if the value can't be read as a number.
    sTrain.setValidFrom(getDateFromLong(jsonObject.getLong(CP.VALIDFROM)));
    sTrain.setValidTo(getDateFromLong(jsonObject.getLong(CP.VALIDTO)));
    sTrain.setPubDate(getDateFromLong(jsonObject.getLong(CP.PUBDATE)));
    sTrain.setLink(getStringFromJson(CP.LINK, jsonObject));
    sTrain.setSyncId(jsonObject.getString(CP.SYNCID));

    return sTrain;
  }

  @Override
  public ContentValues getContentValues() {
    ContentValues entry = new ContentValues();

    // The id is written only once set, so entries built from JSON are inserted without a key and
    // rows read from a cursor keep theirs.
    if ( getId() != null ) {
      entry.put( CP._ID, getId() );
    }

    entry.put( CP.TITLE, getTitle() );
    entry.put( CP.HEADTEXT, getHeadText() );
    entry.put( CP.DESCRIPTION, getDescription() );
    entry.put( CP.MESSAGETYPE, getMessageType() );
    entry.put( CP.VALIDFROM, getLongFromDate(getValidFrom()) );
    entry.put( CP.VALIDTO, getLongFromDate(getValidTo()) );
    entry.put( CP.PUBDATE, getLongFromDate(getPubDate()) );
    entry.put( CP.LINK, getLink() );
    // Stored as 1 or 0 to match the == 1 check in buildFromCursor.
    entry.put( CP.CHANGED, isChanged() ? 1 : 0 );
    entry.put( CP.SYNCID, getSyncId() );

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
  
  /**
   * Column names, column indexes and table statements for the strain table.
   */
  public static final class CP implements BaseColumns {

    /**
     * The table for this content provider.
     */
    public static final String CREATETABLE = "CREATE TABLE " + ENTITYNAME + " ("
        + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
        + CP.TITLE + " TEXT, " 
        + CP.HEADTEXT+ " TEXT, "
        + CP.DESCRIPTION + " TEXT, " 
        + CP.MESSAGETYPE+ " TEXT, "
        + CP.VALIDFROM + " REAL, " 
        + CP.VALIDTO + " REAL, "
        + CP.PUBDATE + " TIME, " 
        + CP.LINK + " TEXT," 
        + CP.CHANGED + " INTEGER, " 
        + CP.SYNCID + " TEXT);"; 
    
    /**
     * IF EXISTS keeps the drop from failing when the table has not been created yet.
     */
    public static final String DROPTABLE = "DROP TABLE IF EXISTS " + ENTITYNAME + ";";

    public static final String TITLE = "title";
    /**
     * Each index equals the column's position in CREATETABLE; adding or reordering a column there
     * means renumbering these.
     */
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
    
    /**
     * _ID is the first column in CREATETABLE, hence index 0.
     */
    public static final int ID_COLUMN = 0;
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so no content flags are reported.
    return 0;
  }

  /**
   * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The id is not written, so an entry restored from a Parcel has no id; changing this order
    // requires the same change in the Parcel constructor.
    dest.writeString(title);
    dest.writeString(headText);
    dest.writeString(description);
    dest.writeString(messageType);
    // Each null date is written as -1 so that a long can still be written in its slot.
    dest.writeLong(validFrom != null ? validFrom.getTime() : -1);
    dest.writeLong(validTo != null ? validTo.getTime() : -1);
    dest.writeLong(pubDate != null ? pubDate.getTime() : -1);
    dest.writeString(link);
    dest.writeString(syncId);
    // The boolean goes out as one byte, and the constructor reads any nonzero byte as true.
    dest.writeByte(changed ? (byte) 1 : (byte) 0);
  }

  /**
   * Gives an empty entry with every field unset; the builder methods start from it.
   */
  public STrain() {
  }

  /**
   * Restores an STrain from a parcel; a date of -1 means null.
   */
  private STrain(Parcel in) {
    // Reads in exactly the order writeToParcel writes, since a Parcel has no field names.
    this.title = in.readString();
    this.headText = in.readString();
    this.description = in.readString();
    this.messageType = in.readString();
    long tmpValidFrom = in.readLong();
    this.validFrom = tmpValidFrom == -1 ? null : new Date(tmpValidFrom);
    long tmpValidTo = in.readLong();
    this.validTo = tmpValidTo == -1 ? null : new Date(tmpValidTo);
    long tmpPubDate = in.readLong();
    this.pubDate = tmpPubDate == -1 ? null : new Date(tmpPubDate);
    this.link = in.readString();
    this.syncId = in.readString();
    this.changed = in.readByte() != 0;
  }

  /**
   * Parcelable creator object
   */
  public static Parcelable.Creator<STrain> CREATOR = new Parcelable.Creator<STrain>() {
    // Restores an entry by handing the Parcel to the private constructor.
    public STrain createFromParcel(Parcel source) {
      return new STrain(source);
    }

    // Gives an array of the requested size with every slot null.
    public STrain[] newArray(int size) {
      return new STrain[size];
    }
  };
}
