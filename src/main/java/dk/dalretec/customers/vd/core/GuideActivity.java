/*
 * Runs a swipeable guide: launchActivity packs a list of image resource ids and a list of titles
 * into the Intent, onCreate reads them back, and GuidePagerAdapter builds one GuideFragment per
 * title with the matching image and title as arguments. A row of dots under the pager mirrors the
 * current page; addDots creates them and selectDot refreshes them whenever the ViewPager reports a
 * new page. Opening the screen also records in shared preferences that the guide has been shown.
 */
package dk.dalretec.customers.vd.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends ActionBarActivity {
    private static final String LOG_TAG = "GuideActivity";
    public static final String GUIDE_PREFERENCE_TAG = "guidePreference";
    public static final String GUIDE_PREFERENCE_DID_SHOW_GUIDE = "didShowGuide";
    public static final String INTENT_EXTRA_IMAGE_RES_ID_LIST = "INTENT_EXTRA_IMAGE_RES_ID_LIST";
    public static final String INTENT_EXTRA_TITLE_LIST = "INTENT_EXTRA_TITLE_LIST";
    private GuidePagerAdapter mPagerAdapter;
    private ViewPager mViewPager;
    private ArrayList<Integer> imageResIdList;
    private ArrayList<String> titleList;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both lists come from the Intent built by launchActivity. The page count follows
        // titleList, so imageResIdList needs at least as many entries, and starting this activity
        // without the extras leaves the lists null, failing as soon as addDots reads the count.
        imageResIdList = getIntent().getIntegerArrayListExtra(INTENT_EXTRA_IMAGE_RES_ID_LIST);
        titleList = getIntent().getStringArrayListExtra(INTENT_EXTRA_TITLE_LIST);

        setContentView(R.layout.guide);

        mPagerAdapter = new GuidePagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.guide_pager);
        mViewPager.setAdapter(mPagerAdapter);

        // Must run after the adapter is set, since addDots reads its page count and attaches a
        // listener to mViewPager.
        addDots();

        final SharedPreferences sharedPreferences = getSharedPreferences(GUIDE_PREFERENCE_TAG, Context.MODE_PRIVATE);
        // commit writes synchronously, so the flag is saved before onCreate returns; it is set on
        // every launch, not only the first.
        sharedPreferences.edit().putBoolean(GUIDE_PREFERENCE_DID_SHOW_GUIDE, true).commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        App.getInstance().activityStarted(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        App.getInstance().activityStopped(this);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.empty, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled;
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    public class GuidePagerAdapter extends FragmentStatePagerAdapter {
        public GuidePagerAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(final int i) {
            // A fresh fragment is made for each request; FragmentStatePagerAdapter saves and
            // recreates pages that leave the screen, which is why the data goes in the arguments
            // Bundle rather than in fields.
            final Fragment fragment = new GuideFragment();
            final Bundle args = new Bundle();
            args.putInt(GuideFragment.ARG_IMAGE_RES_ID, imageResIdList.get(i));
            args.putString(GuideFragment.ARG_TITLE, titleList.get(i));
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return titleList.size();
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            // Page titles are just the zero-based position as text, e.g. "2" for the third page;
            // the real title is shown inside the fragment.
            return "" + position;
        }
    }

    /**
     * Static, with the default constructor, so the framework can recreate it after a state
     * restore; everything it shows comes from its arguments.
     */
    public static class GuideFragment extends Fragment {
        public static final String ARG_IMAGE_RES_ID = "imageResId";
        public static final String ARG_TITLE = "title";

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
            final View rootView = inflater.inflate(R.layout.guide_fragment, container, false);

            final Bundle args = getArguments();
            final TextView titleTextView = (TextView) rootView.findViewById(R.id.guide_title);
            titleTextView.setText(args.getString(ARG_TITLE));
            final ImageView imageView = (ImageView) rootView.findViewById(R.id.guide_image);
            imageView.setImageResource(args.getInt(ARG_IMAGE_RES_ID));

            return rootView;
        }
    }

    // Manipulation with page dots
    private List<ImageView> dots;

    public void addDots() {
        dots = new ArrayList<ImageView>();
        final LinearLayout dotsLayout = (LinearLayout) findViewById(R.id.guide_dots);

        // Converts 6 dp to whole pixels, truncating, e.g. 6 × density 1.5 = 9 px, used as the
        // margin on all four sides of each dot.
        final int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());

        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            final ImageView dot = new ImageView(this);
            dot.setImageDrawable(getResources().getDrawable(R.drawable.viewpager_dot_not_selected));
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, margin, margin, margin);
            dotsLayout.addView(dot, params);
            dots.add(dot);
        }

        // Initial select
        selectDot(0);

        // Add listeners
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                selectDot(position);
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
            }
        });
    }

    public void selectDot(final int idx) {
        final Resources res = getResources();
        // Loops over the adapter count and indexes dots, which addDots filled with one view per
        // page; calling this before addDots would fail on the null list.
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            // Every dot is reset, not just the old and new ones, so no previous selection needs
            // tracking; with three pages and idx 1, dot 1 is selected and dots 0 and 2 are not.
            final int drawableId = (i == idx) ? (R.drawable.viewpager_dot_selected) : (R.drawable.viewpager_dot_not_selected);
            final Drawable drawable = res.getDrawable(drawableId);
            dots.get(i).setImageDrawable(drawable);
        }
    }

    public static void launchActivity(final Context context, final ArrayList<Integer> imageResIdList, final ArrayList<String> titleList) {
        final Intent intent = new Intent(context, GuideActivity.class);
        intent.putIntegerArrayListExtra(INTENT_EXTRA_IMAGE_RES_ID_LIST, imageResIdList);
        intent.putStringArrayListExtra(INTENT_EXTRA_TITLE_LIST, titleList);
        context.startActivity(intent);
    }
}
