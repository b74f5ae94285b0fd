/*
 * A side-menu entry that holds a link, a flag for showing an alert, and optional popup text. The
 * constructors differ only in which icon they set and whether they set popup text.
 */
package dk.dalretec.customers.vd.core.sidemenu;

import dk.dalretec.customers.vd.core.R;

public class LinkMenuItem extends MenuItem {
	String link;
	boolean showAlert;
	
	public LinkMenuItem(String name, String link, boolean showAlert) {
		super.setText(name);
		this.link = link;
		this.showAlert = showAlert;
		super.setImage(R.drawable.icon_1024_share);
	}

	public LinkMenuItem(String name, String link, int drawable, boolean showAlert) {
		super.setText(name);
		this.link = link;
		this.showAlert = showAlert;
		super.setImage(drawable);
	}

	/**
	 * This chains to the three-argument constructor, which sets the share icon first; that icon is
	 * then overwritten with drawable. In every other constructor popuptext stays null until
	 * setPopuptext is called.
	 */
	public LinkMenuItem(String name, String link, String popuptext, int drawable, boolean showAlert) {
		this(name, link, showAlert);
		this.popuptext = popuptext;
		super.setImage(drawable);
	}

	public String getLink() {
		return link;
	}
	
	private String popuptext;

	public String getPopuptext() {
		return popuptext;
	}

	public void setPopuptext(String popuptext) {
		this.popuptext = popuptext;
	}

}
