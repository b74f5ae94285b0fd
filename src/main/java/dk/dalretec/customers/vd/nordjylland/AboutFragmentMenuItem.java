/*
 * Points the shared about menu entry at this app's AboutFragment instead of the core one.
 */
package dk.dalretec.customers.vd.nordjylland;

import android.app.Activity;

public class AboutFragmentMenuItem extends dk.dalretec.customers.vd.core.sidemenu.AboutFragmentMenuItem
{
    @Override
    public Class<? extends Activity> getActivity()
    {
        return AboutFragment.class;
    }


}
