package dk.dalretec.customers.vd.core.content;

import android.content.Context;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.model.RoadWork;

public class RoadworkContentSection extends ContentSectionGeoEntity<RoadWork> {
    /**
     * Counts changed road works among the filtered data. With CHANGENUMBER, a non-zero count turns
     * the header badge red.
     */
    @Override
    public int getChangeCount() {
        int ret = 0;

        for (RoadWork roadWork : filteredData) {
            if (roadWork.isChanged()) {
                ret++;
            }
        }

        return ret;
    }

    public RoadworkContentSection(Context context, IOpenPopup popupDelegate) {
        super(context, "Vejarbejder", popupDelegate);

        super.setChangeType(ChangeType.CHANGENUMBER);
    }

    @Override
    protected int getRowViewId() {
        return R.layout.infotable_item_traffic;
    }

    @Override
    protected void getItemView(RoadWork entity, ViewHolder holder) {
        holder.heading.setText(entity.getHeadingText());
        holder.body.setText(entity.getBodyText());
        if (App.getInstance().isPlayServicesAvailable()) {
            holder.distance.setText(entity.getDistanceText());
        }
        holder.time.setText(entity.getTimeText());
        holder.image.setImageDrawable(context.getResources()
                .getDrawable(entity.getIconnameResourceId()));

        // Binding a row marks the road work as seen, as TrafficContentSection does, and writes the
        // flag back by _id.
        if (entity.isChanged()) {
            entity.setChanged(false);
            context.getContentResolver().update(RoadWork.CONTENT_URI, entity.getContentValues(), "_id=" + entity.getId(), null);
        }
    }
}
