package dk.dalretec.customers.vd.core.sidemenu;

/**
 * A disabled row that separates groups of items.
 */
public class SectionHeaderMenuItem extends MenuItem {

	public SectionHeaderMenuItem(String text) {
		super.setText(text);
	}

}
