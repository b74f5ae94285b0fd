package dk.dalretec.customers.vd.core.content;

import android.content.Context;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.model.TrimRoute;
import dk.dalretec.customers.vd.core.model.TrimSegment;

import java.util.List;

/**
 * Travel-time routes ("Rejsetider") inside the map's bounds, nearest first.
 */
public class TrimRouteContentSection extends ContentSectionGeoEntity<TrimRoute> {

    public TrimRouteContentSection(Context context, IOpenPopup popupDelegate) {
        super(context, "Rejsetider", popupDelegate);

        super.setChangeType(ChangeType.NOCHANGE);
    }

    /**
     * Attaches to each route of the section its own segments out of all segments, so the routes
     * that a tap hands to the popup carry them. Callers set the routes first.
     */
    public void setTrimSegments(List<TrimSegment> trimSegments) {
        for (TrimRoute route : allData) {
            route.getTrimSegments(trimSegments);
        }
    }

    @Override
    protected int getRowViewId() {
        return R.layout.infotable_item_parking;
    }

    /**
     * The route name, its travel time now and without traffic, and its distance when Play services
     * are available.
     */
    @Override
    protected void getItemView(TrimRoute entity, ViewHolder holder) {
        holder.heading.setText(entity.getRouteName());
        holder.body.setText("Rejsetid " + getMinutesText(entity.getActualTravelTime())
                + " (normalt " + getMinutesText(entity.getFreeFlowTravelTime()) + ")");

        if (App.getInstance().isPlayServicesAvailable()) {
            holder.distance.setText(entity.getDistanceText());
        }
    }

    /**
     * Seconds rounded to whole minutes, e.g. 650 gives "11 min".
     */
    private String getMinutesText(int seconds) {
        return ((seconds + 30) / 60) + " min";
    }
}
