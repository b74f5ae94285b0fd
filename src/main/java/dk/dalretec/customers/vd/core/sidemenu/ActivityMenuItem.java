package dk.dalretec.customers.vd.core.sidemenu;

import android.app.Activity;

/**
 * A menu row that opens an activity.
 */
public abstract class ActivityMenuItem extends MenuItem {

	public abstract Class<? extends Activity> getActivity();

}
