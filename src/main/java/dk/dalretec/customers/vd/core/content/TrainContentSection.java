package dk.dalretec.customers.vd.core.content;

import android.content.Context;

import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.model.Train;
import dk.dalretec.customers.vd.core.util.Util;

/**
 * Train messages for the app's area. They are not filtered by the map's bounds.
 */
public class TrainContentSection extends ContentSection<Train> {
    public TrainContentSection(Context context, IOpenPopup popupDelegate) {
        super(context, "Tog", popupDelegate);

        super.setChangeType(ChangeType.NOCHANGE);
    }

    @Override
    protected int getRowViewId() {
        return R.layout.infotable_item_default;
    }

    /**
     * The body is the description without its HTML or, without a description, the time of the
     * message.
     */
    @Override
    protected void getItemView(Train entity, ViewHolder holder) {
        holder.heading.setText(entity.getTitle());
        if (entity.getDescription() != null) {
            holder.body.setText(Util.stripHTML(entity.getDescription()));
        } else {
            holder.body.setText(entity.getPubDate() != null ? Util.getIntelligentDate(entity.getPubDate()) : "");
        }
    }
}
