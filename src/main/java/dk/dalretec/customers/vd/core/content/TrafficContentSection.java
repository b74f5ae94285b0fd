/*
 * Traffic event section whose header badge shows the number of events in view, in red while any of
 * them is marked changed. getItemView clears that mark on each event as its row is drawn and
 * writes it back through the content resolver. Once the changed rows have been shown, the next
 * header draw goes grey.
 */
package dk.dalretec.customers.vd.core.content;

import android.content.Context;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.model.Traffic;

public class TrafficContentSection extends ContentSectionGeoEntity<Traffic> {
    @Override
    public int getChangeCount() {
        int ret = 0;

        // Counts over the filtered events only, so changed events outside the map box do not turn
        // the badge red.
        for (Traffic traffic : filteredData) {
            if (traffic.isChanged()) {
                ret++;
            }
        }

        return ret;
    }

    public TrafficContentSection(Context context, IOpenPopup popupDelegate) {
        super(context, context.getResources().getString(R.string.content_section_trafficevents), popupDelegate);

        super.setChangeType(ChangeType.CHANGENUMBER);
    }

    @Override
    protected int getRowViewId() {
        return R.layout.infotable_item_traffic;
    }

    @Override
    protected void getItemView(Traffic entity, ViewHolder holder) {
        holder.heading.setText(entity.getHeadingText());
        holder.body.setText(entity.getBodyText());
        if (App.getInstance().isPlayServicesAvailable()) {
            holder.distance.setText(entity.getDistanceText());
        }
        holder.time.setText(entity.getTimeText());
        // getIconnameResourceId must return a valid drawable id, or getDrawable throws.
        holder.image.setImageDrawable(context.getResources()
                .getDrawable(entity.getIconnameResourceId()));
        
        if (entity.isChanged()) {
            entity.setChanged(false);
            // Writes every content value of the event back to the row whose _id matches, so the
            // cleared flag survives a reload.
            context.getContentResolver().update(Traffic.CONTENT_URI, entity.getContentValues(), "_id=" + entity.getId(), null);
        }    
    }
}
