package dk.dalretec.customers.vd.core.sidemenu;

import android.support.v4.app.Fragment;

/**
 * A menu row that replaces MainActivity's content with a fragment.
 */
public abstract class FragmentMenuItem extends MenuItem {

	public abstract Fragment getFragment();

}
