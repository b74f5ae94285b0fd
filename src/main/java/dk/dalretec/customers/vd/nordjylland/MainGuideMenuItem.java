/*
 * Opens a guide of eight pictures with matching titles, either on demand from the side menu or
 * automatically from MainActivity on start.
 */
package dk.dalretec.customers.vd.nordjylland;

import android.content.Context;

import dk.dalretec.customers.vd.core.GuideActivity;
import dk.dalretec.customers.vd.core.sidemenu.GuideMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class MainGuideMenuItem extends GuideMenuItem
{
    @Override
    public void showGuide(Context context)
    {
        launchGuide(context, true);
    }

    public static void launchGuide(Context context, boolean force)
    {
        // A missing first-run time reads as 0, which always passes the age check, so the guide
        // also shows when no first run was ever recorded.
        Long firstrunTime = context.getSharedPreferences("FIRST_RUN", 0).getLong("firstRunTime",0);

        // Show automatically only when the first run was more than three days ago
        if ((new Date().getTime() - 259200000) > firstrunTime || force)
        {
            // Pictures and titles are paired by position, so both lists have to keep the same
            // length, here eight.
            GuideActivity.launchActivity(context,
                    new ArrayList<Integer>(Arrays.asList(
                            R.drawable.main_guide_1, R.drawable.main_guide_2, R.drawable.main_guide_3, R.drawable.main_guide_4, R.drawable.main_guide_5, R.drawable.main_guide_6, R.drawable.main_guide_7, R.drawable.main_guide_8
                    )),
                    new ArrayList<String>(Arrays.asList("Quick-guide", "Trafikkort", "Listevisning", "Melding", "Menu", "Push-beskeder", "Push-beskeder", "Push-beskeder")));
        }
    }
}
