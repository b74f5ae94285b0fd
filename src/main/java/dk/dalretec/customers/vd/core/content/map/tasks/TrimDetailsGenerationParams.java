/*
 * Bundles the trim segments to draw with the PolylineColorSelector that colors them, plus a shared
 * polyline WIDTH of 5; both fields are fixed once constructed.
 */
package dk.dalretec.customers.vd.core.content.map.tasks;

import dk.dalretec.customers.vd.core.content.map.PolylineColorSelector;
import dk.dalretec.customers.vd.core.model.TrimSegment;

public class TrimDetailsGenerationParams {
    public final static float WIDTH = 5f;
    public final Iterable<TrimSegment> segments;
    public final PolylineColorSelector selector;

    public TrimDetailsGenerationParams(Iterable<TrimSegment> segments, PolylineColorSelector sel) {
        this.segments = segments;
        this.selector = sel;
    }
}
