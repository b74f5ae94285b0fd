/*
 * Audio file record stored in the audiofile table. It holds a remote URL, a local path and local
 * id, a unique id, a type and a download state. buildFromCursor and getContentValues map it by the
 * fixed positions in CP. The state is saved as the enum's text and restored with valueOf. The time
 * field has no column, so it survives only in memory and in Java serialization.
 */
package dk.dalretec.customers.vd.core.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import dk.dalretec.customers.vd.core.provider.VDContentProvider;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioFile extends AbstractEntity<AudioFile> {

    private static final long serialVersionUID = 1L;

    public static final String ENTITYNAME = "audiofile";

    public static final Uri CONTENT_URI = Uri.parse("content://" + VDContentProvider.AUTHORITY + "/" + ENTITYNAME);

    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.vd.audiofile";

    String remoteUrl;

    String localfile;

    String uniqueId;

    String type;

    int localFileId = 0;

    /**
     * New instances start with localFileId 0 and state NEWSOUNDFILE. getContentValues therefore
     * only meets a null state if setAudioState(null) was called.
     */
    AudioFileState audioState = AudioFileState.NEWSOUNDFILE;

    /**
     * Not part of the table or the ContentValues, so a time set here is lost after a database
     * round trip.
     */
    Date time;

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
    public AudioFile buildFromCursor(Cursor cursor) {
        AudioFile audioFile = new AudioFile();
        // Reads by fixed position, so the cursor must hold all seven columns in table order.
        audioFile.setId(cursor.getLong(CP.ID_COLUMN));
        audioFile.setRemoteUrl(cursor.getString(CP.REMOTEURL_COLUMN));
        audioFile.setLocalfile(cursor.getString(CP.LOCALFILE_COLUMN));
        audioFile.setUniqueId(cursor.getString(CP.UNIQUEID_COLUMN));
        audioFile.setType(cursor.getString(CP.TYPE_COLUMN));
        // valueOf matches enum constant names. This works because each constant's text equals its
        // name. A null or unknown state string throws here.
        audioFile.setAudioState(AudioFileState.valueOf(cursor.getString(CP.STATE_COLUMN)));
        audioFile.setLocalFileId(cursor.getInt(CP.LOCALFILEID_COLUMN));
        return audioFile;
    }

    @Override
    public AudioFile buildFromJSON(JSONObject jsonObject) throws JSONException {
        return null;
    }


    @Override
    public ContentValues getContentValues() {
        ContentValues entry = new ContentValues();
        // _ID is omitted when unset, so AUTOINCREMENT assigns it on insert.
        if (getId() != null)
            entry.put(CP._ID, getId());
        entry.put(CP.REMOTEURL, getRemoteUrl());
        entry.put(CP.LOCALFILE, getLocalfile());
        entry.put(CP.UNIQUEID, getUniqueId());
        entry.put(CP.TYPE, getType());
        // The state is stored as its text, so DOWNLOADED becomes "DOWNLOADED". A null state would
        // throw here.
        entry.put(CP.STATE, getAudioState().toString());
        entry.put(CP.LOCALFILEID, getLocalFileId());
        return entry;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getLocalfile() {
        return localfile;
    }

    public void setLocalfile(String localfile) {
        this.localfile = localfile;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public AudioFileState getAudioState() {
        return audioState;
    }

    public void setAudioState(AudioFileState audioState) {
        this.audioState = audioState;
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getLocalFileId() {
        return localFileId;
    }

    public void setLocalFileId(int localFileId) {
        this.localFileId = localFileId;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    /**
     * Each constant carries a text identical to its name, and toString returns that text. Keep
     * them identical, because buildFromCursor restores states with valueOf, which goes by name.
     */
    public enum AudioFileState {
        NEWSOUNDFILE("NEWSOUNDFILE"),
        DOWNLOADING("DOWNLOADING"),
        DOWNLOADED("DOWNLOADED"),
        LISTENEDTO("LISTENEDTO"),
        DELETED("DELETED"),
        ISERROR("ISERROR");
        private final String text;

        private AudioFileState(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return this.text;
        }
    }

    public static final class CP implements BaseColumns {

        public static final String DROPTABLE = "DROP TABLE IF EXISTS " + ENTITYNAME + ";";

        /**
         * No IF NOT EXISTS, so this fails when the table already exists. Run DROPTABLE first.
         */
        public static final String CREATETABLE = "CREATE TABLE " + ENTITYNAME + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CP.REMOTEURL + " TEXT, "
                + CP.LOCALFILE + " TEXT, "
                + CP.UNIQUEID + " TEXT, "
                + CP.TYPE + " TEXT, "
                + CP.STATE + " TEXT, "
                + CP.LOCALFILEID + " INTEGER" +
                ");";

        public static final String REMOTEURL = "remoteurl";

        public static final String LOCALFILE = "localfile";

        public static final String UNIQUEID = "uniqueid";

        public static final String TYPE = "type";

        public static final String STATE = "state";

        public static final String LOCALFILEID = "localfileid";

        /**
         * Positions follow the CREATETABLE order, from _id at 0 to localfileid at 6.
         */
        public static final int ID_COLUMN = 0;

        public static final int REMOTEURL_COLUMN = 1;

        public static final int LOCALFILE_COLUMN = 2;

        public static final int UNIQUEID_COLUMN = 3;

        public static final int TYPE_COLUMN = 4;

        public static final int STATE_COLUMN = 5;

        public static final int LOCALFILEID_COLUMN = 6;

    }
}
