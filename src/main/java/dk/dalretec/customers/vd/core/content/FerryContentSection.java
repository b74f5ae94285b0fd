/*
 * Ferry section: one row per ferry with its line name and a sentence about the next departure. It
 * is filtered and sorted by distance, and shows no change badge.
 */
package dk.dalretec.customers.vd.core.content;

import android.content.Context;

import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.model.Ferry;
import dk.dalretec.customers.vd.core.model.FerryDeparture;
import dk.dalretec.customers.vd.core.util.Util;

public class FerryContentSection extends ContentSectionGeoEntity<Ferry> {

    public FerryContentSection(Context context, IOpenPopup popupDelegate) {
        super(context, "Færger", popupDelegate);

        super.setChangeType(ChangeType.NOCHANGE);
    }

    @Override
    protected void getItemView(Ferry entity, ViewHolder holder) {
        // Used when getNextDeparture returns null.
        String nextDepartureText = "Der er ingen afgange";
        FerryDeparture departure = entity.getNextDeparture();
        if (departure != null) {
            // Codes are compared case-insensitively. DELAYED and CANCELLED add a delayed or
            // cancelled wording, and any other code shows just the departure time. getStatusCode
            // must not return null.
            if (departure.getStatusCode().equalsIgnoreCase("DELAYED")) {
                nextDepartureText = "Næste afgang "
                        + Util.getIntelligentDate(departure.getDepartureTime()) + " er forsinket";
            } else if (departure.getStatusCode().equalsIgnoreCase("CANCELLED")) {
                nextDepartureText = "Næste afgang "
                        + Util.getIntelligentDate(departure.getDepartureTime()) + " er aflyst";
            } else {
                nextDepartureText = "Næste afgang er "
                        + Util.getIntelligentDate(departure.getDepartureTime());
            }
        }
        
        holder.heading.setText(entity.getFerryLine());
        holder.body.setText(nextDepartureText);
    }

    @Override
    protected int getRowViewId() {
        return R.layout.infotable_item_default;
    }
}
