package dk.dalretec.customers.vd.core.sidemenu;

import dk.dalretec.customers.vd.core.R;

/**
 * The automatic playback switch row. alertText is shown when playback is switched on; a set app
 * name shows the P4 logo.
 */
public class AutoAudioPlayMenuItem extends MenuItem {
	private String alertText;

	public AutoAudioPlayMenuItem(String alertText, String appName) {
		super.setText("Automatisk afspilning");
		super.setImage(R.drawable.icon_autoplay);
		this.alertText = alertText;
		this.appName = appName;
	}

	public String getAlertText() {
		return alertText;
	}

}
