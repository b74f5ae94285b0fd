/*
 * Point entity with an id and coordinates, exposed to its geo-point base class through getLatitude
 * and getLongitude. Nothing of it is persisted: its content values are empty, and its cursor and
 * JSON builders read no input.
 */
package dk.dalretec.customers.vd.core.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import dk.dalretec.customers.vd.core.provider.VDContentProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class BicycleArea extends GeoPointAbstractEntity<BicycleArea> {

    private double lat;
    private double lng;

    public BicycleArea(long id, double lat, double lng) {
        // Sets the inherited id field directly, boxing the long to a Long.
        this.id = id;

        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public double getLatitude() {
        return lat;
    }

    @Override
    public double getLongitude() {
        return lng;
    }

    /**
     * The URI is the provider authority root with no entity path.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + VDContentProvider.AUTHORITY + "/");

    @Override
    public String getEntityName() {
        return "";
    }

    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }

    @Override
    public String getContentType() {
        return "";
    }

    @Override
    public String getCreateTable() {
        return "";
    }

    @Override
    public String getDropTable() {
        return "";
    }

    @Override
    public BicycleArea buildFromCursor(Cursor cursor) {
        // Every call returns a new instance with the same fixed id and coordinates, whatever the
        // cursor holds.
        return new BicycleArea(99999999, 55.602043, 10.092893);
    }

    @Override
    public BicycleArea buildFromJSON(JSONObject jsonObject) throws JSONException {
        return new BicycleArea(99999999, 55.602043, 10.092893);
    }

    @Override
    public ContentValues getContentValues() {
        return new ContentValues();
    }
}
