package dk.dalretec.customers.vd.core.content.map.overlays;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * The points of one line simplified at three resolutions, so a zoomed-out map draws fewer points.
 */
public class PolylineDetails {

    private final List<LatLng> lowResolutionPoints;
    private final List<LatLng> mediumResolutionPoints;
    private final List<LatLng> highResolutionPoints;

    public PolylineDetails(List<LatLng> lowResolutionPoints, List<LatLng> mediumResolutionPoints,
            List<LatLng> highResolutionPoints) {
        this.lowResolutionPoints = lowResolutionPoints;
        this.mediumResolutionPoints = mediumResolutionPoints;
        this.highResolutionPoints = highResolutionPoints;
    }

    public List<LatLng> getLowResolutionPoints() {
        return lowResolutionPoints;
    }

    public List<LatLng> getMediumResolutionPoints() {
        return mediumResolutionPoints;
    }

    public List<LatLng> getHighResolutionPoints() {
        return highResolutionPoints;
    }
}
