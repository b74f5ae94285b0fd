/*
 * Draws trim segments in two asynchronous passes. With no stored details, drawOnMap runs
 * TrimDetailsGenerationTask on a copy of the items, stores the per-id PolylineDetails it returns
 * and calls itself again. With details stored, drawOnMap runs TrimRelaxationTask for the current
 * zoom and visible bounds, then updates or adds polylines keyed by the same ids. removeFromMap
 * clears the details, so the next draw regenerates them. clearItems sets forceRedraw, so the next
 * generation pass removes the old lines first.
 */
package dk.dalretec.customers.vd.core.content.map.overlays;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.PolylineOptions;

import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.content.map.PolylineColorSelector;
import dk.dalretec.customers.vd.core.content.map.tasks.TrimDetailsGenerationTask;
import dk.dalretec.customers.vd.core.content.map.tasks.TrimRelaxationTask;
import dk.dalretec.customers.vd.core.model.TrimSegment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

public class TrimSegmentOverlay extends PolylineOverlay<TrimSegment> {

    private static final String LOG_TAG = "TRIMSEGMENTOVERLAY";
    private PolylineColorSelector selector = new TrafficPolylineColorSelector();
    /**
     * Set by clearItems and consumed by the next generation result, which removes the old lines
     * before storing new details.
     */
    private boolean forceRedraw = false;
    /**
     * Keyed by the Long ids the generation task returns; the same keys index the polylines updated
     * by the relaxation pass.
     */
    private Map<Long, PolylineDetails> details = new HashMap<>();

    public TrimSegmentOverlay(Context ctx) {
        super(ctx);
    }

    @Override
    public void drawOnMap(final GoogleMap map) {
        if (details == null || details.size() == 0) {
            // details are generated first; drawing continues once they are ready
            final TrimDetailsGenerationTask task = new TrimDetailsGenerationTask(map, new ArrayList<>(items)) {
                @Override
                protected void onPostExecute(Map<Long, PolylineDetails> result) {
                    if (forceRedraw) {
                        // removeFromMap clears details, so it must run before the result is
                        // stored; in the other order the fresh details would be wiped at once.
                        removeFromMap();
                        forceRedraw = false;
                    }
                    details = result;
                    // With details stored, this call takes the relaxation branch. An empty result
                    // has no lines to draw, so no further pass is started.
                    if (!result.isEmpty())
                        drawOnMap(map);
                }
            };
            try {
                // On Honeycomb and later, the task goes to the shared thread pool so it can run
                // alongside other tasks; earlier platforms use plain execute.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    task.execute();
            } catch (RejectedExecutionException rejected) {
                // If the pool refuses the task, one more try uses the default executor; a second
                // failure is only logged and nothing is drawn.
                Log.e(LOG_TAG, "Got an RejectedExecutionException on draw map. Trying to run task normally.");
                try {
                    task.execute();
                } catch (Exception ex) {
                    Log.e(LOG_TAG, "Exception on draw map. FAIL.");
                }
            }
        } else {
            // The zoom and bounds are read now, on the calling thread, and the task works from
            // them.
            final TrimRelaxationTask task = new TrimRelaxationTask(items, details, map.getCameraPosition().zoom,
                    map.getProjection().getVisibleRegion().latLngBounds, selector) {
                @Override
                protected void onPostExecute(Map<Long, PolylineOptions> result) {
                    // The width grows with zoom: 5 up to zoom 7, zoom times 0.75 above that (zoom
                    // 10 gives 7.5, zoom 15 gives 11.25), and 15 above zoom 15.
                    float linewidth = 5;
                    // Read again at completion, so the width follows the camera as it is when the
                    // result arrives.
                    float zoom = map.getCameraPosition().zoom;
                    if (zoom > 7 && zoom <= 15)
                        linewidth = zoom * 0.75f;
                    else if (zoom > 15)
                        linewidth = 15;
                    for (Map.Entry<Long, PolylineOptions> e : result.entrySet()) {
                        // A line that already exists for an id is updated in place rather than
                        // removed and re-added. Ids absent from the result keep their current
                        // lines.
                        if (polylines.containsKey(e.getKey())) {
                            polylines.get(e.getKey()).setPoints(e.getValue().getPoints());
                            polylines.get(e.getKey()).setColor(e.getValue().getColor());
                            polylines.get(e.getKey()).setWidth(linewidth);
                        } else {
                            polylines.put(e.getKey(), map.addPolyline(new PolylineOptions().color(e.getValue().getColor()).addAll(e.getValue().getPoints()).width(linewidth)));
                        }
                    }
                }
            };
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    task.execute();
            } catch (RejectedExecutionException rejected) {
                Log.e(LOG_TAG, "Got an RejectedExecutionException on draw map. Trying to run task normally.");
                try {
                    task.execute();
                } catch (Exception ex) {
                    Log.e(LOG_TAG, "Exception on draw map. FAIL.");
                }
            }
        }
    }

    @Override
    public PolylineOptions getPolylineOptions(TrimSegment item) {
        // Returns null; lines for this overlay are built from the relaxation task's results
        // instead.
        return null;
    }

    @Override
    public void removeFromMap() {
        super.removeFromMap();
        // Clearing after the superclass removal makes the next drawOnMap start with the generation
        // pass.
        details.clear();
    }

    @Override
    public void clearItems() {
        super.clearItems();
        // The lines stay on the map until the next generation result arrives, and that result
        // removes them before storing new details.
        forceRedraw = true;
    }

    /**
     * The same state-to-colour mapping as in TrafficPathOverlay: upper-cased FREEFLOW, HEAVY and
     * CONGESTED map to colour resources, and anything else is grey.
     */
    private final class TrafficPolylineColorSelector extends PolylineColorSelector<TrimSegment> {
        @Override
        public int getColor(TrimSegment t) {
            int color;
            switch (t.getTrafficState().toUpperCase()) {
                case "FREEFLOW":
                    color = context.getResources().getColor(R.color.traffic_state_freeflow);
                    break;
                case "HEAVY":
                    color = context.getResources().getColor(R.color.traffic_state_heavy);
                    break;
                case "CONGESTED":
                    color = context.getResources().getColor(R.color.traffic_state_congested);
                    break;
                default:
                    color = Color.GRAY;
                    break;
            }
            return color;
        }
    }
}
