package dk.dalretec.customers.vd.core.sidemenu;

import dk.dalretec.customers.vd.core.R;

/**
 * The "Om" row. Each app's subclass names its own About activity in getActivity().
 */
public abstract class AboutFragmentMenuItem extends ActivityMenuItem {

	public AboutFragmentMenuItem() {
		super.setText("Om app'en");
		super.setImage(R.drawable.icon_about);
	}

}
