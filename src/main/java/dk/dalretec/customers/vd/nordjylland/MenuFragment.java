/*
 * Builds this app's side menu and reports chosen entries to analytics. populateMenuItems fills the
 * list in three groups, each after an empty section header, with a fourth empty header at the end:
 * push and audio settings, then about, guide and feedback, then two outbound links.
 * menuItemClicked identifies the tapped entry by its display text, compared either with a freshly
 * made instance of the same item class or with a fixed string, and sends one NAVIGATIONMENU SELECT
 * event for a match.
 */
package dk.dalretec.customers.vd.nordjylland;

import dk.dalretec.customers.vd.core.sidemenu.AppLinkMenuItem;
import dk.dalretec.customers.vd.core.sidemenu.AutoAudioPlayMenuItem;
import dk.dalretec.customers.vd.core.sidemenu.FeedbackFragmentMenuItem;
import dk.dalretec.customers.vd.core.sidemenu.LinkMenuItem;
import dk.dalretec.customers.vd.core.sidemenu.ManagePushAreaMenuItem;
import dk.dalretec.customers.vd.core.sidemenu.MenuItem;
import dk.dalretec.customers.vd.core.sidemenu.SectionHeaderMenuItem;
import dk.dalretec.customers.vd.core.util.analytics.Analytics;

import java.util.ArrayList;

public class MenuFragment extends dk.dalretec.customers.vd.core.sidemenu.MenuFragment {

    @Override
    protected void populateMenuItems(ArrayList<MenuItem> menuItems)
    {

        // An empty header adds separation with no visible title, if the header shows only its
        // text.
        menuItems.add(new SectionHeaderMenuItem(""));
        menuItems.add(new ManagePushAreaMenuItem());
        menuItems.add(new AutoAudioPlayMenuItem("Nye meldinger fra P4 Trafik vil automatisk blive læst op, også når app'en blot kører i baggrunden.", "Nordjylland"));



        menuItems.add(new SectionHeaderMenuItem(""));
        menuItems.add(new AboutFragmentMenuItem());
        menuItems.add(new MainGuideMenuItem());
        menuItems.add(new FeedbackFragmentMenuItem());

        menuItems.add(new SectionHeaderMenuItem(""));
        menuItems.add(new LinkMenuItem("Cykelruteplanlægger", "http://gis.forsyning.dk/gis16/cykel", "Gå til cykelruteplanlægger?", R.drawable.icon_523_cyclist, false));
        menuItems.add(new AppLinkMenuItem("Trafikinfo app", "dk.dalretec.customers.vd.trafikinfo", "Åben Vejdirektoratets app Trafikinfo?", R.drawable.icon_1024_share, false));

        menuItems.add(new SectionHeaderMenuItem(""));

    }


    @Override
    protected int getHeaderViewLayoutId()
    {
        return R.layout.navigation_drawer_header;
    }

    @Override
    protected void menuItemClicked(MenuItem menuItem)
    {
        // Entries are matched by text, and a new item is built here only to read its default text.
        // The first branch that matches wins. Entries whose text matches no branch, such as the
        // push area and audio entries, log nothing.
        if (menuItem.getText().equals(new AboutFragmentMenuItem().getText()))
        {
            // This sends the Google Analytics label "NAVIGATIONMENU:SELECT:ABOUT_APP" and the
            // Firebase event NAVIGATIONMENU_SELECT with the label "ABOUT_APP".
            Analytics.doAnalyticsEvent(getActivity(), Analytics.AnalyticsCategory.NAVIGATIONMENU, Analytics.AnalyticsAction.SELECT, "ABOUT_APP");
        }

        else if (menuItem.getText().equals(new MainGuideMenuItem().getText()))
        {
            Analytics.doAnalyticsEvent(getActivity(), Analytics.AnalyticsCategory.NAVIGATIONMENU, Analytics.AnalyticsAction.SELECT, "GUIDE");
        }


        else if (menuItem.getText().equals(new FeedbackFragmentMenuItem().getText()))
        {
            Analytics.doAnalyticsEvent(getActivity(), Analytics.AnalyticsCategory.NAVIGATIONMENU, Analytics.AnalyticsAction.SELECT, "FEEDBACK");
        }


        else if (menuItem.getText().equals("Trafikken.dk/Nordjylland"))
        {
            Analytics.doAnalyticsEvent(getActivity(), Analytics.AnalyticsCategory.NAVIGATIONMENU, Analytics.AnalyticsAction.SELECT, "link:" + "http://Trafikken.dk/Nordjylland");
        }


        else if (menuItem.getText().equals("Cykelruteplanlægger"))
        {
            Analytics.doAnalyticsEvent(getActivity(), Analytics.AnalyticsCategory.NAVIGATIONMENU, Analytics.AnalyticsAction.SELECT, "applink:" + "Cykelruteplanlægger");
        }

        else if (menuItem.getText().equals("Trafikinfo app"))
        {
            Analytics.doAnalyticsEvent(getActivity(), Analytics.AnalyticsCategory.NAVIGATIONMENU, Analytics.AnalyticsAction.SELECT, "applink:" + "Trafikinfo app");
        }

    }


}
