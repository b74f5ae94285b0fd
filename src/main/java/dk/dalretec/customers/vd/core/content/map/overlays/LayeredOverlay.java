/*
 * Groups child overlays under string tags and forwards drawing and removal to each of them, with a
 * zoom-based filter for selecting children. The children are held in a HashMap, so the order in
 * which they are drawn is not fixed.
 */
package dk.dalretec.customers.vd.core.content.map.overlays;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class LayeredOverlay<T> extends Overlay<T> {

    private final Map<String, Overlay> overlays;

    public LayeredOverlay(Context context) {
        super(context);
        overlays = new HashMap<>();
    }

    /**
     * A second overlay added under the same tag replaces the first, and returning this lets calls
     * be chained.
     */
    public LayeredOverlay addOverlay(String tag, Overlay overlay) {
        overlays.put(tag, overlay);
        return this;
    }

    public Iterable<Overlay> getOverlays() {
        // The returned collection is a live view, so it reflects overlays added later.
        return overlays.values();
    }

    public Overlay getOverlay(String tag) {
        return overlays.get(tag);
    }

    public Iterable<Overlay> getOverlays(float maxzoom) {
        List<Overlay> result = new ArrayList<>();
        for (Overlay o : overlays.values()) {
            // Keeps each child whose zoom range contains the given level.
            if (o.getZoomRange().contains(maxzoom)) {
                result.add(o);
            }
        }
        return result;
    }

    @Override
    public void drawOnMap(GoogleMap map) {
        for (Overlay o : overlays.values()) {
            o.drawOnMap(map);
        }
    }

    @Override
    public void removeFromMap() {
        // The group's own state is cleared before each child's.
        super.removeFromMap();
        for (Overlay o : overlays.values()) {
            o.removeFromMap();
        }
    }

}
