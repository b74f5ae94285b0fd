package dk.dalretec.customers.vd.core.content;

import android.content.Context;

import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.model.TwitterStatus;
import dk.dalretec.customers.vd.core.util.Util;

/**
 * The account's tweets, newest first as the timeline gives them. They are not filtered by the map's
 * bounds.
 */
public class TwitterContentSection extends ContentSection<TwitterStatus> {

    public TwitterContentSection(Context context, IOpenPopup popupDelegate) {
        super(context, "Twitter", popupDelegate);

        super.setChangeType(ChangeType.NOCHANGE);
    }

    @Override
    protected int getRowViewId() {
        return R.layout.infotable_item_default;
    }

    @Override
    protected void getItemView(TwitterStatus entity, ViewHolder holder) {
        holder.heading.setText(entity.getCreatedAt() != null ? Util.getIntelligentDate(entity.getCreatedAt()) : "");
        holder.body.setText(entity.getText());
    }
}
