/*
 * A side-menu entry for push settings whose target screen depends on the app's current push-area
 * count.
 */
package dk.dalretec.customers.vd.core.sidemenu;

import android.app.Activity;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.AreaOrRouteActivity;
import dk.dalretec.customers.vd.core.ManageAreasActivity;
import dk.dalretec.customers.vd.core.R;

public class ManagePushAreaMenuItem extends ActivityMenuItem {
	String alertText = null;
	public ManagePushAreaMenuItem() {
		super.setText("Tilmeld/frameld push");
		super.setImage(R.drawable.icon_756_bell);
	}

	@Override
	public Class<? extends Activity> getActivity() {
		// A count of 0 sends the user to AreaOrRouteActivity; any other count opens
		// ManageAreasActivity. The count is read on each call, so the choice reflects the latest
		// subscriptions.
		return App.getInstance().pushNumbersOfArea()==0 ? AreaOrRouteActivity.class : ManageAreasActivity.class; 
	}
	
}
