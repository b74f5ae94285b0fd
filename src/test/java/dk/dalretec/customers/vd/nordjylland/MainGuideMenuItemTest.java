/*
 * Tests the guide in two ways. The first starts it from the menu item on the About screen and
 * checks its eight pages, their titles and dots, that the guide counts as in front, and the shown
 * flag it writes. The second lets MainActivity decide: it starts the guide only once the first run
 * is backdated past three days, and no longer after a guide has been set up. guideStarted empties
 * the started-activity queue, so each call sees only the activities started since the previous
 * call.
 */
package dk.dalretec.customers.vd.nordjylland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.GuideActivity;

/** The guide: its eight pages from the side menu, and when MainActivity shows it by itself. */
@RunWith(RobolectricTestRunner.class)
public class MainGuideMenuItemTest {

    @Rule
    public Host host = new Host();

    @Test
    public void showsEightTitledPagesWithTheirDotsAndIsRememberedAsShown() {
        // Any activity serves as the menu's context; the guide intent lands in the About
        // activity's queue of started activities.
        ActivityController<AboutFragment> about = Robolectric.buildActivity(AboutFragment.class).setup();
        Activity menu = about.get();
        new MainGuideMenuItem().showGuide(menu);
        ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        GuideActivity guide = controller.get();
        // The About screen goes to the background first, so only the guide's own lifecycle decides
        // hasActiveActivities.
        about.pause().stop();
        // Back from the background the guide counts as in front again
        controller.pause().stop().restart().start().resume();
        assertTrue(App.getInstance().hasActiveActivities());
        ViewPager pager = (ViewPager) guide.findViewById(dk.dalretec.customers.vd.core.R.id.guide_pager);
        LinearLayout dots = (LinearLayout) guide.findViewById(dk.dalretec.customers.vd.core.R.id.guide_dots);
        assertEquals(8, pager.getAdapter().getCount());
        assertEquals(8, dots.getChildCount());
        String titles = "";
        for (int page = 0; page < 8; page++) {
            // The pager jumps to the page without smooth scrolling, and idling the looper lets it
            // lay the page out.
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < pager.getChildCount(); i++) {
                View shown = pager.getChildAt(i);
                // The pager keeps neighbouring pages as children too. Only the child whose left
                // edge equals the scroll offset is in view, so only that page's title is added.
                titles += shown.getLeft() == pager.getScrollX() ? ShowApp.text(shown.findViewById(dk.dalretec.customers.vd.core.R.id.guide_title)) + ";" : "";
            }
            for (int dot = 0; dot < 8; dot++) {
                // Only the current page's dot uses the selected drawable. On page 2, for example,
                // dot 2 is selected and dots 0, 1 and 3 to 7 are not.
                assertEquals(dot == page ? R.drawable.viewpager_dot_selected : R.drawable.viewpager_dot_not_selected,
                        shadowOf(((ImageView) dots.getChildAt(dot)).getDrawable()).getCreatedFromResId());
            }
        }
        // Three pages share the title Push-beskeder.
        assertEquals("Quick-guide;Trafikkort;Listevisning;Melding;Menu;Push-beskeder;Push-beskeder;Push-beskeder;", titles);
        // Reading the flag from the guide's preference file shows that the guide marked itself as
        // shown.
        assertTrue(guide.getSharedPreferences("guidePreference", Context.MODE_PRIVATE).getBoolean("didShowGuide", false));
    }

    @Test
    public void mainActivityShowsItOnceWhenTheFirstRunIsOverThreeDaysAgo() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On a fresh first run the first-run time is now, so no guide is started.
        assertNull(guideStarted(first));
        // Backdates the first run by 4 × 86400000 ms, which is four days and one day past the
        // threshold. commit writes synchronously, so the next activity reads the new value.
        first.getSharedPreferences("FIRST_RUN", Context.MODE_PRIVATE).edit()
                .putLong("firstRunTime", new Date().getTime() - 4 * 86400000L).commit();
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent guide = guideStarted(later);
        // The guide intent carries eight image resource ids, one for each page.
        assertEquals(8, guide.getIntegerArrayListExtra(GuideActivity.INTENT_EXTRA_IMAGE_RES_ID_LIST).size());
        // Setting up the guide activity marks it as shown, so the third MainActivity starts none.
        Robolectric.buildActivity(GuideActivity.class, guide).setup();
        assertNull(guideStarted(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    /**
     * Returns the last guide intent in the queue, or null when there is none. Any other started
     * activity is skipped.
     */
    private static Intent guideStarted(Activity activity) {
        Intent guide = null;
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
            // An intent without a component is compared as null and skipped.
            if (GuideActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
                guide = next;
            }
        }
        return guide;
    }
}
