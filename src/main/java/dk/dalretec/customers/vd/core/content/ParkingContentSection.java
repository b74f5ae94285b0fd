/*
 * Parking section listing areas inside the map box, nearest first, with name, body text and
 * distance, and no change badge.
 */
package dk.dalretec.customers.vd.core.content;

import android.content.Context;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.model.Parking;

public class ParkingContentSection extends ContentSectionGeoEntity<Parking> {
    public ParkingContentSection(Context context, IOpenPopup popupDelegate) {
        super(context, "Parkering", popupDelegate);

        super.setChangeType(ChangeType.NOCHANGE);
    }

    @Override
    protected int getRowViewId() {
        return R.layout.infotable_item_parking;
    }

    @Override
    protected void getItemView(Parking entity, ViewHolder holder) {
        holder.heading.setText(entity.getName());
        holder.body.setText(entity.getBodyText());
        System.out.println("item " + entity.getDistance());

        // Distance text is only set when Play services are available; otherwise the row keeps
        // whatever text it already had.
        if (App.getInstance().isPlayServicesAvailable()) {
            holder.distance.setText(entity.getDistanceText());
        }

    }
}
