package dk.dalretec.customers.vd.core.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One point of a traffic or roadwork geometry. Lists of these are written to files by
 * App.setPositions, so only plain doubles are kept and the LatLng is made on demand.
 */
public class Position implements Serializable {

    private static final long serialVersionUID = 1L;

    double latitude;
    double longitude;

    public Position(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public static Position BuildFromJSON(JSONObject jsonObject) throws JSONException {
        return new Position(jsonObject.getDouble("latitude"), jsonObject.getDouble("longitude"));
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }
}
