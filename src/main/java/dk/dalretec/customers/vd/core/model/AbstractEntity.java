/*
 * Base for persisted model types. Each subclass supplies its table SQL, content URI and type, and
 * converts itself between Cursor rows, JSON and ContentValues. This class holds the shared id and
 * index and passes whole entities through Intents as Serializable extras keyed by the entity name.
 * Static helpers convert dates to longs, with -1 meaning null.
 */
package dk.dalretec.customers.vd.core.model;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractEntity<T> implements Serializable {

    private static final long serialVersionUID = 1L;
    Long id;

    Long index;

    public abstract String getEntityName();

    public abstract Uri getContentUri();

    public abstract String getContentType();

    public abstract String getCreateTable();

    public abstract String getDropTable();

    public abstract T buildFromCursor(Cursor cursor);

    public abstract T buildFromJSON(JSONObject jsonObject) throws JSONException;

    public abstract ContentValues getContentValues();

    public T buildFromIntent(Intent intent) {
        // Reads the extra that populateIntent stored under the same entity-name key. The cast is
        // unchecked, and a missing extra gives null.
        return (T) intent.getSerializableExtra(getEntityName());
    }

    public void populateIntent(Intent intent) {
        // Because this is typed as a Serializable AbstractEntity, the Serializable putExtra
        // overload is chosen, even for subclasses that are also Parcelable.
        intent.putExtra(getEntityName(), this);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public static String getStringFromJson (String key, JSONObject jsonObject) {
        // Returns null both when the key is absent and when reading fails, including for a null
        // jsonObject, because the exception is swallowed.
        String value = null;
        try {
            if(jsonObject.has(key))
                value = jsonObject.getString(key);

        } catch (Exception e) {}
        return value;
    }

    public static Date getDateFromLong (Long millisecons) {

        Date date;
        // -1 is the null sentinel that getLongFromDate writes, so an instant of exactly -1 ms
        // cannot be told apart from null. A null argument fails here on unboxing.
        if(millisecons == -1) {
            date = null;
        } else {
            Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
            cal.setTimeInMillis(millisecons);
            date = cal.getTime();
        }
        return date;
    }

    public static long getLongFromDate (Date date) {
        if (date == null)
            return -1;
        return date.getTime();
    }

    public Long getIndex() {
        return index;
    }

    public void setIndex(Long index) {
        this.index = index;
    }
}
