/*
 * Turns trim segments into colored polyline options for the current zoom on a background thread.
 * For each segment it looks up the precomputed PolylineDetails by vdmmid, picks the low, medium or
 * high resolution points by zoom, copies them, shifts the copy sideways with relaxPath and colors
 * the line through the selector. Segments that are null, have no details or have no points at the
 * chosen resolution are left out of the result, and a null details map gives an empty result.
 */
package dk.dalretec.customers.vd.core.content.map.tasks;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;

import dk.dalretec.customers.vd.core.content.map.PolylineColorSelector;
import dk.dalretec.customers.vd.core.content.map.overlays.PolylineDetails;
import dk.dalretec.customers.vd.core.model.TrimSegment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrimRelaxationTask extends AsyncTask<Void, Void, Map<Long, PolylineOptions>> {
    private final double zoom;
    private final Collection<TrimSegment> items;
    private final Map<Long, PolylineDetails> details;
    private final LatLngBounds bounds;
    private final PolylineColorSelector selector;

    public TrimRelaxationTask(Collection<TrimSegment> items, Map<Long, PolylineDetails> details, double zoom, LatLngBounds bounds, PolylineColorSelector selector) {
        this.zoom = zoom;
        this.items = items;
        this.details = details;
        this.bounds = bounds;
        this.selector = selector;
    }

    @Override
    protected Map<Long, PolylineOptions> doInBackground(Void... params) {
        Map<Long, PolylineOptions> res = new HashMap<>();

        if (details != null) {
            // Iterates over a copy of the collection taken when the task runs.
            Collection<TrimSegment> items_copy = new ArrayList<TrimSegment>(items);

            for (TrimSegment seg : items_copy) {
                if (seg == null) {
                    // Check if we got null elements for some reason
                    continue;
                }

                PolylineDetails polylineDetails = details.get(seg.getVdmmId());
                if (polylineDetails == null) {
                    continue;
                }

                List<LatLng> points;
                // Zoom below 10 uses low resolution, 10 up to below 13 uses medium, and 13 and
                // above uses high, so zoom 12.5 picks medium.
                if (zoom < 10.0) {
                    points = polylineDetails.getLowResolutionPoints();
                } else if (zoom < 13.0) {
                    points = polylineDetails.getMediumResolutionPoints();
                } else {
                    points = polylineDetails.getHighResolutionPoints();
                }

                if (points == null || points.size() == 0) {
                    continue;
                }


                // relaxPath edits the list in place, so it works on a copy rather than on the list
                // held by PolylineDetails.
                List<LatLng> result = new ArrayList<LatLng>();
                result.addAll(points);

                relaxPath(result, zoom);

                // The result is keyed by vdmmid, so a later segment with the same id replaces an
                // earlier one.
                res.put(seg.getVdmmId(),
                        new PolylineOptions()
                                .addAll(result)
                                .color(selector.getColor(seg)));
            }
        }

        return res;
    }

    private void relaxPath(List<LatLng> path, double zoom) {
        // Shifts each point sideways, perpendicular to the direction towards the next point.
        // The shift is scaled by (15 - zoom)^2 / zoom^2, so it vanishes at zoom 15.
        double delta;
        double lengthTemp = 0;
        double latTemp;
        double lonTemp;

        // Ensure zoom >= 1
        if (zoom < 1.0) {
            // Values below 1 are treated as 1, which gives the largest shift, delta 196.
            zoom = 1.0;
        }

        double vectorLat = 0;
        double vectorLon = 0;
        // Zoom 5 gives 4, zoom 10 gives 0.25 and zoom 15 gives 0; above 15 it grows again, so zoom
        // 20 gives 0.0625.
        delta = (1.0 / (zoom * zoom) * Math.pow((15.0 - zoom), 2));

        // A path with a single point is left unchanged, since the loop needs at least one step.
        for (int i = 0; i < path.size() - 1; i++) {
            LatLng p1 = path.get(i);

            if (i < path.size() - 1) {
                LatLng p2 = path.get(i + 1);
                // The direction comes from the unshifted points i and i + 1, because only earlier
                // indexes have been shifted by this step.
                vectorLat = (p2.latitude - p1.latitude);
                vectorLon = (p2.longitude - p1.longitude);
                lengthTemp = Math.sqrt(Math.pow(vectorLat, 2) + Math.pow(vectorLon, 2));
            }

            // A zero-length step, two equal consecutive points, leaves point i unshifted; if it is
            // the last step, the last point stays too.
            if (lengthTemp != 0) {
                latTemp = p1.latitude;
                lonTemp = p1.longitude;
                // The unit direction is turned a quarter turn, so the point moves to the right of
                // the direction of travel: heading east at zoom 10 lowers latitude by 0.25 / 150,
                // about 0.00167, and heading north raises longitude by 0.25 / 200, which is
                // 0.00125.
                latTemp -= (vectorLon / lengthTemp) / 150 * delta; // Change the latitude
                lonTemp += (vectorLat / lengthTemp) / 200 * delta; // Change the longitude

                // Replace the point with the shifted one
                path.remove(i);
                path.add(i, new LatLng(latTemp, lonTemp));

                // On the last step the final point gets the same shift as the point before it,
                // since it has no next point of its own.
                if (i == path.size() - 2) {
                    // Also shift the last point of the path
                    LatLng p3 = path.get(i + 1);
                    latTemp = p3.latitude;
                    lonTemp = p3.longitude;
                    latTemp -= (vectorLon / lengthTemp) / 150 * delta; // Change the latitude
                    lonTemp += (vectorLat / lengthTemp) / 200 * delta; // Change the longitude
                    path.remove(i + 1);
                    path.add(i + 1, new LatLng(latTemp, lonTemp));
                }
            }
        }
    }
}
