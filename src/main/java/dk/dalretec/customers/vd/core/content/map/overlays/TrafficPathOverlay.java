/*
 * Draws trim segments as polylines coloured by traffic state. The state text is upper-cased, so
 * "heavy" and "HEAVY" match alike. FREEFLOW, HEAVY and CONGESTED map to colour resources, and any
 * other state is grey.
 */
package dk.dalretec.customers.vd.core.content.map.overlays;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.model.PolylineOptions;

import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.content.map.LatLngUtils;
import dk.dalretec.customers.vd.core.content.map.PolylineColorSelector;
import dk.dalretec.customers.vd.core.model.TrimSegment;

public class TrafficPathOverlay extends PolylineOverlay<TrimSegment> {

    /**
     * Created during field initialisation; it reads the context only when getColor runs, not at
     * construction.
     */
    private PolylineColorSelector selector = new TrafficPolylineColorSelector();

    public TrafficPathOverlay(Context ctx) {
        super(ctx);
    }

    @Override
    public PolylineOptions getPolylineOptions(TrimSegment item) {
        // The segment's points in the colour of its state; the width is left at its default.
        return new PolylineOptions().addAll(LatLngUtils.toLatLngList(item.getPositions())).color(selector.getColor(item));
    }

    private final class TrafficPolylineColorSelector extends PolylineColorSelector<TrimSegment> {
        @Override
        public int getColor(TrimSegment t) {
            int color;
            // Upper-casing before the switch makes the match ignore the case of the incoming
            // state.
            switch (t.getTrafficState().toUpperCase()){
                case "FREEFLOW" :
                    color = context.getResources().getColor(R.color.traffic_state_freeflow);
                    break;
                case "HEAVY" :
                    color = context.getResources().getColor(R.color.traffic_state_heavy);
                    break;
                case "CONGESTED" :
                    color = context.getResources().getColor(R.color.traffic_state_congested);
                    break;
                default : color = Color.GRAY;
                break;
            }
            return color;
        }
    }
}
