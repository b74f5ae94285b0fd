package dk.dalretec.customers.vd.core.content;

import android.content.Context;

import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.model.STrain;
import dk.dalretec.customers.vd.core.util.Util;

/**
 * S-train messages for the app's area. They are not filtered by the map's bounds.
 */
public class STrainContentSection extends ContentSection<STrain> {
    public STrainContentSection(Context context, IOpenPopup popupDelegate) {
        super(context, "S-Tog", popupDelegate);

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
    protected void getItemView(STrain entity, ViewHolder holder) {
        holder.heading.setText(entity.getTitle());
        if (entity.getDescription() != null) {
            holder.body.setText(Util.stripHTML(entity.getDescription()));
        } else {
            holder.body.setText(entity.getPubDate() != null ? Util.getIntelligentDate(entity.getPubDate()) : "");
        }
    }
}
