/*
 * A side-menu entry with a fixed label and list icon whose getActivity always returns
 * ManageAreasActivity as the screen to open.
 */
package dk.dalretec.customers.vd.core.sidemenu;

import android.app.Activity;

import dk.dalretec.customers.vd.core.ManageAreasActivity;
import dk.dalretec.customers.vd.core.R;

public class ManageAreasMenuItem extends ActivityMenuItem {
	public ManageAreasMenuItem() {
		super.setText("Vælg/slet områder");
		super.setImage(R.drawable.icon_729_top_list);
	}

	@Override
	public Class<? extends Activity> getActivity() {
		return ManageAreasActivity.class;
	}
	
}
