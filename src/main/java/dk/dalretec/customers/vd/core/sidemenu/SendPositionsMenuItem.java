package dk.dalretec.customers.vd.core.sidemenu;

import dk.dalretec.customers.vd.core.R;

/**
 * The switch row that lets the app send the device's positions.
 */
public class SendPositionsMenuItem extends MenuItem {

	public SendPositionsMenuItem() {
		super.setText("Send positioner");
		super.setImage(R.drawable.icon_845_location_target);
	}

}
