/*
 * P4 Trafik sound clip section. Each row shows the clip time and a play or stop icon. It is not
 * geo-filtered, so the base refreshFilter lists every clip.
 */
package dk.dalretec.customers.vd.core.content;

import android.content.Context;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.model.P4SoundFile;
import dk.dalretec.customers.vd.core.util.Util;

public class P4ContentSection extends ContentSection<P4SoundFile> {
    ISoundServiceDelegate soundServiceDelegate;

    public P4ContentSection(Context context, IOpenPopup popupDelegate) {
        super(context, "P4 Trafik", popupDelegate);

        super.setChangeType(ChangeType.NOCHANGE);

    }

    @Override
    protected int getRowViewId() {
        return R.layout.infotable_item_p4sound;
    }

    @Override
    protected void getItemView(P4SoundFile entity, ViewHolder holder) {
        holder.heading.setText(Util.getIntelligentDate(entity.getTime()));

        // The stop icon marks the clip whose link equals the id the sound service is playing now;
        // getLink must not be null.
        if (entity.getLink().equals(App.getInstance().getSoundService().getActualPlayingId())) {
            holder.image.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.grey35circlestop));
        } else {
            holder.image.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.grey30circleplay));
        }
    }
}
