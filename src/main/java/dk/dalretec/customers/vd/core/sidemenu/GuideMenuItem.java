/*
 * An abstract side-menu entry with a fixed label and info icon; each subclass decides how
 * showGuide presents the guide in the given context.
 */
package dk.dalretec.customers.vd.core.sidemenu;

import android.content.Context;

import dk.dalretec.customers.vd.core.R;

public abstract class GuideMenuItem extends MenuItem {

	public GuideMenuItem() {
		super.setText("Guide til brug af appen");
		super.setImage(R.drawable.icon_724_info);
	}

	abstract public void showGuide(Context currentContext);

}
