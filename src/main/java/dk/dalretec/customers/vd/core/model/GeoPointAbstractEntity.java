package dk.dalretec.customers.vd.core.model;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.util.Util;

/**
 * Base for entities placed at one geographic point. The coordinates are kept as plain doubles
 * (no LatLng field), so subclasses stay Serializable for intent extras.
 */
public abstract class GeoPointAbstractEntity<T> extends AbstractEntity<T> {

    private static final long serialVersionUID = 1L;

    double latitude;
    double longitude;

    /**
     * Distance in km from the user's last known location, as last computed by getDistance. -1
     * means unknown.
     */
    double distance = -1;

    /**
     * Filled by ContentSectionGeoEntity before it sorts, so the sort compares fixed values.
     */
    public double sortDistance;

    public GeoPointAbstractEntity() {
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

    /**
     * Distance in km from App's last location. Without a location the last computed value is
     * kept, which is negative until one has been computed.
     */
    public double getDistance() {
        Location location = App.getInstance().getLastLocation();
        if (location != null) {
            float[] results = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), getLatitude(), getLongitude(), results);
            distance = results[0] / 1000d;
        }
        return distance;
    }

    public String getDistanceText() {
        return Util.getDistanceText(getDistance());
    }

    public boolean isWithinBounds(LatLngBounds box) {
        return box.contains(new LatLng(getLatitude(), getLongitude()));
    }

    /**
     * Lower is more important, as in Util.getTrafficImportance; 0 for entities without a rank.
     */
    public int getImportance() {
        return 0;
    }
}
