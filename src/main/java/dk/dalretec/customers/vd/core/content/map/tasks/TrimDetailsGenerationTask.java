/*
 * Simplifies each trim segment's positions on a background thread into three point lists, one per
 * Douglas-Peucker tolerance, and returns them in a map keyed by the segment's vdmmid. The
 * index-range DouglasPeucker overload marks the points to keep in a BitSet, the list overload
 * turns that into the kept points in order, and PointLineDistance supplies the distance behind
 * every keep-or-drop choice. Distances are measured directly in latitude and longitude degrees,
 * treated as plane coordinates.
 */
package dk.dalretec.customers.vd.core.content.map.tasks;

import android.os.AsyncTask;
import android.util.Pair;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import dk.dalretec.customers.vd.core.content.map.LatLngUtils;
import dk.dalretec.customers.vd.core.content.map.overlays.PolylineDetails;
import dk.dalretec.customers.vd.core.model.TrimSegment;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class TrimDetailsGenerationTask extends AsyncTask<Void, Void, Map<Long, PolylineDetails>> {
    private final List<TrimSegment> segments;
    private final GoogleMap map;

    /**
     * Uses an explicit stack of index ranges instead of recursion: each popped range finds its
     * interior point farthest from the line between its endpoints, splits there when that distance
     * exceeds epsilon, and otherwise clears every interior bit.
     */
    public static BitSet DouglasPeucker(List<LatLng> points, int startIndex, int lastIndex, double epsilon) {
        Stack<Pair<Integer, Integer>> stk = new Stack<Pair<Integer, Integer>>();
        stk.push(new Pair<Integer, Integer>(startIndex, lastIndex));
        int globalStartIndex = startIndex;
        // Bit k stands for point startIndex + k, which is why every access subtracts
        // globalStartIndex.
        BitSet set = new BitSet(lastIndex - startIndex + 1);

        if (points.size() < 1) {
            return set;
        }
        // All points start as kept and only interior points of a range are ever cleared, so the
        // first and last index always stay.
        set.set(0, lastIndex - startIndex + 1, true);
        while (stk.size() > 0) {
            int start = stk.peek().first;
            int end = stk.peek().second;
            stk.pop();

            double dmax = 0;
            int index = start;

            for (int i = index + 1; i < end; i++) {
                if (set.get(i - globalStartIndex)) {
                    double d = PointLineDistance(points.get(i), points.get(start), points.get(end));
                    if (d > dmax) {
                        index = i;
                        dmax = d;
                    }
                }
            }
            // With epsilon 0.001, for A (0, 0), B (0.0005, 0.005) and C (0, 0.01) as (lat, lon), B
            // lies 0.0005 from line AC, so the range is not split and B is dropped; with epsilon
            // 0.0003, B is kept.
            if (dmax > epsilon) {
                stk.push(new Pair<Integer, Integer>(start, index));
                stk.push(new Pair<Integer, Integer>(index, end));
            } else {
                for (int i = start + 1; i < end; i++) set.set(i - globalStartIndex, false);
            }
        }
        return set;
    }

    public static List<LatLng> DouglasPeucker(List<LatLng> points, double epsilon) {
        List<LatLng> resList = new ArrayList<LatLng>();
        if (points.size() < 1) {
            return resList;
        }
        // Covers the whole list, so the result always holds the first and last points and keeps
        // the input order.
        BitSet bitArray = DouglasPeucker(points, 0, points.size() - 1, epsilon);
        int n = points.size();
        for (int i = 0; i < n; i++) {
            if (bitArray.get(i)) {
                resList.add(points.get(i));
            }
        }
        return resList;
    }

    /**
     * Perpendicular distance of point from the infinite line through start and end, as the cross
     * product of the two difference vectors divided by the start-to-end length; when start equals
     * end the divisor is zero, giving Infinity, or NaN if the point coincides too.
     */
    public static double PointLineDistance(LatLng point, LatLng start, LatLng end) {
        double n = Math.abs((end.longitude - start.longitude) * (start.latitude - point.latitude) -
                (start.longitude - point.longitude) * (end.latitude - start.latitude));
        double d = Math.sqrt((end.longitude - start.longitude) * (end.longitude - start.longitude) +
                (end.latitude - start.latitude) * (end.latitude - start.latitude));
        return n / d;
    }

    public TrimDetailsGenerationTask(GoogleMap map, List<TrimSegment> segments) {
        this.map = map;
        this.segments = segments;
    }

    /**
     * Douglas-Peucker tolerances in degrees (about 100 m, 30 m and 5 m) for the low, medium and
     * high resolution points.
     */
    private static final double LOW_RESOLUTION_EPSILON = 0.001;
    private static final double MEDIUM_RESOLUTION_EPSILON = 0.0003;
    private static final double HIGH_RESOLUTION_EPSILON = 0.00005;

    /**
     * One PolylineDetails per segment with points, keyed by its vdmmid. Segments without points are
     * left out.
     */
    @Override
    protected Map<Long, PolylineDetails> doInBackground(Void... params) {
        Map<Long, PolylineDetails> result = new HashMap<Long, PolylineDetails>();

        for (TrimSegment segment : segments) {
            if (segment == null || segment.getVdmmId() == null) {
                continue;
            }
            List<LatLng> points = LatLngUtils.toLatLngList(segment.getPositions());
            if (points.isEmpty()) {
                continue;
            }
            // A later segment with the same vdmmid replaces the earlier entry.
            result.put(segment.getVdmmId(), new PolylineDetails(
                    DouglasPeucker(points, LOW_RESOLUTION_EPSILON),
                    DouglasPeucker(points, MEDIUM_RESOLUTION_EPSILON),
                    DouglasPeucker(points, HIGH_RESOLUTION_EPSILON)));
        }

        return result;
    }
}
