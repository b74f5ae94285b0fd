package dk.dalretec.customers.vd.core.content.map;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import dk.dalretec.customers.vd.core.model.Position;

import java.util.ArrayList;
import java.util.List;

public final class LatLngUtils {

    private LatLngUtils() {
    }

    /**
     * The points in the same order. A null list gives an empty list.
     */
    public static List<LatLng> toLatLngList(List<Position> positions) {
        List<LatLng> points = new ArrayList<LatLng>();
        if (positions != null) {
            for (Position position : positions) {
                points.add(position.getLatLng());
            }
        }
        return points;
    }

    public static LatLng fromLocation(Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }
}
