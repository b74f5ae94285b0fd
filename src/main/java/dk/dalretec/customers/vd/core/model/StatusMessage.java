/*
 * Holds server messages that are filed under an entity type. buildFromJSON parses the title, text
 * and type, and then the handler sets entityType. getContentValues writes the row, and
 * buildFromCursor reads it back by column index. messageType is stored as the enum constant's name
 * and is parsed back through typeFromString. That makes a null or unrecognised value become INFO
 * rather than an error. title and message start as "", so JSON without them still gives non-null
 * text.
 */
package dk.dalretec.customers.vd.core.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import dk.dalretec.customers.vd.core.provider.VDContentProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message from the server shown above the list of one entity type (entityType is the sync or
 * status name of the handler that stored it, e.g. "traffic").
 */
public class StatusMessage extends AbstractEntity<StatusMessage> {

    private static final long serialVersionUID = 1L;

    public static final String ENTITYNAME = "statusmessage";

    public static final Uri CONTENT_URI = Uri.parse("content://" + VDContentProvider.AUTHORITY + "/" + ENTITYNAME);

    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.vd.statusmessage";

    /**
     * Stored as the constant's name. ERROR messages get a red title in the lists.
     */
    public enum StatusMessageType {
        /**
         * typeFromString loops over values(), so a new constant is read from JSON and the database
         * with no other change. A renamed constant makes stored rows that hold the old name read
         * back as INFO.
         */
        INFO, ERROR
    }

    /**
     * Has no default and buildFromJSON leaves it alone, so it stays null until the handler calls
     * setEntityType.
     */
    private String entityType;

    private String title = "";

    private String message = "";

    /**
     * Used when the JSON or the row gives no recognisable type.
     */
    private StatusMessageType messageType = StatusMessageType.INFO;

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

    public String getEntityType() { return entityType; }
    public void setEntityType(String entityType) { this.entityType = entityType; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }

    public StatusMessageType getMessageType() { return messageType; }
    public void setMessageType(StatusMessageType messageType) { this.messageType = messageType; }

    /**
     * Matches the name ignoring case; a missing or unknown name is INFO.
     */
    private static StatusMessageType typeFromString(String name) {
        if (name != null) {
            for (StatusMessageType type : StatusMessageType.values()) {
                // For example, "error" and "Error" both give ERROR, while "warning" matches
                // nothing and falls through to INFO.
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
        }
        return StatusMessageType.INFO;
    }

    @Override
    public StatusMessage buildFromCursor(Cursor cursor) {
        StatusMessage statusMessage = new StatusMessage();
        statusMessage.setId(cursor.getLong(CP.ID_COLUMN));
        statusMessage.setEntityType(cursor.getString(CP.ENTITYTYPE_COLUMN));
        statusMessage.setTitle(cursor.getString(CP.TITLE_COLUMN));
        statusMessage.setMessage(cursor.getString(CP.MESSAGE_COLUMN));
        // Reads the name that getContentValues stored through name(), for example "ERROR", so the
        // round trip keeps the type.
        statusMessage.setMessageType(typeFromString(cursor.getString(CP.MESSAGETYPE_COLUMN)));
        return statusMessage;
    }

    /**
     * Reads "title", "message" and "messageType"; a missing text stays "". entityType is set by the
     * handler afterwards.
     */
    @Override
    public StatusMessage buildFromJSON(JSONObject jsonObject) throws JSONException {
        StatusMessage statusMessage = new StatusMessage();
        statusMessage.setId(null);
        // The has checks let an absent key keep the default "" instead of throwing, as getString
        // alone would.
        if (jsonObject.has("title"))
            statusMessage.setTitle(jsonObject.getString("title"));
        if (jsonObject.has("message"))
            statusMessage.setMessage(jsonObject.getString("message"));
        // Goes through getStringFromJson rather than getString. Its result passes through
        // typeFromString, which maps null or any unmatched name to INFO.
        statusMessage.setMessageType(typeFromString(getStringFromJson("messageType", jsonObject)));
        return statusMessage;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues entry = new ContentValues();
        if (getId() != null)
            entry.put(CP._ID, getId());
        entry.put(CP.ENTITYTYPE, getEntityType());
        entry.put(CP.TITLE, getTitle());
        entry.put(CP.MESSAGE, getMessage());
        entry.put(CP.MESSAGETYPE, getMessageType().name());
        return entry;
    }

    public static final class CP implements BaseColumns {

        public static final String DROPTABLE = "DROP TABLE IF EXISTS " + ENTITYNAME + ";";

        /**
         * The column order here fixes the *_COLUMN indexes below. buildFromCursor depends on them,
         * so append any new column and give it the next index.
         */
        public static final String CREATETABLE = "CREATE TABLE " + ENTITYNAME + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CP.ENTITYTYPE + " TEXT, "
                + CP.TITLE + " TEXT, "
                + CP.MESSAGE + " TEXT, "
                + CP.MESSAGETYPE + " TEXT"
                + ");";

        /**
         * The *_COLUMN indexes must match the column order in CREATETABLE.
         */
        public static final int ID_COLUMN = 0;

        public static final String ENTITYTYPE = "entityType";
        public static final int ENTITYTYPE_COLUMN = 1;

        public static final String TITLE = "title";
        public static final int TITLE_COLUMN = 2;

        public static final String MESSAGE = "message";
        public static final int MESSAGE_COLUMN = 3;

        public static final String MESSAGETYPE = "messageType";
        public static final int MESSAGETYPE_COLUMN = 4;
    }
}
