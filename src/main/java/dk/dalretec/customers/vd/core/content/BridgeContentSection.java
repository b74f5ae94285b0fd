/*
 * Content section that lists bridge and tunnel items under a fixed section title, with its change
 * type set to NOCHANGE, in the default info-table row layout.
 */
package dk.dalretec.customers.vd.core.content;

import android.content.Context;

import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.model.Bridge;

public class BridgeContentSection extends ContentSectionGeoEntity<Bridge> {
    public BridgeContentSection(Context context, IOpenPopup popupDelegate) {
        super(context, "Bro og Tunnel", popupDelegate);
        super.setChangeType(ChangeType.NOCHANGE);
    }

    @Override
    protected void getItemView(Bridge item, ViewHolder viewHolder) {
        // Three known sync ids, compared ignoring case, each get a fixed heading, and any other id
        // gets an empty heading. A null sync id would throw a NullPointerException on the first
        // comparison.
        String Text = "";
        if (item.getSyncId().equalsIgnoreCase("AA_0001"))
            Text = "Limfjordstunnelen. Nordgående.";
        else if (item.getSyncId().equalsIgnoreCase("AA_0002"))
            Text = "Limfjordstunnelen. Sydgående.";
        else if (item.getSyncId().equalsIgnoreCase("AA_0003"))
            Text = "Limfjordsbroen.";

        viewHolder.heading.setText(Text);
        viewHolder.body.setText(item.getText());
    }

    @Override
    protected int getRowViewId() {
        return R.layout.infotable_item_default;
    }
}
