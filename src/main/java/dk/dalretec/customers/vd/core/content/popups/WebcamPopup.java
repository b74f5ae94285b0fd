/*
 * Shows a swipeable set of webcams passed in the launching intent, with one page per camera,
 * starting at a requested index. onCreate reads the "list" and "index" extras and builds a
 * WebcamCollectionPagerAdapter over the list. It binds that adapter to the ViewPager, links the
 * sliding tab strip to the pager, then sends an analytics open event for the starting camera. The
 * start and stop callbacks report the activity to the App singleton. Orientation changes hide the
 * action bar and favourite label in landscape and show them in portrait.
 */
package dk.dalretec.customers.vd.core.content.popups;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.android.common.view.SlidingTabLayout;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.model.WebCam;
import dk.dalretec.customers.vd.core.util.analytics.Analytics;
import dk.dalretec.customers.vd.core.util.analytics.Analytics.AnalyticsAction;
import dk.dalretec.customers.vd.core.util.analytics.Analytics.AnalyticsCategory;

import java.util.ArrayList;

public class WebcamPopup extends ActionBarActivity {

	private static final String LOG_TAG = "WebcamPopup";
	WebcamCollectionPagerAdapter webcamCollectionPagerAdapter;
	ViewPager viewPager;
	SlidingTabLayout slidingTabLayout;

    @Override
	protected void onStart() {
		super.onStart();
		App.getInstance().activityStarted(this);
    }

	@Override
	protected void onStop() {
		super.onStop();
		App.getInstance().activityStopped(this);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled;
	    // The action-bar Up arrow (android.R.id.home) closes the popup; other items fall through
	    // to the default handling.
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	finish();
	        	handled = true;
	            break;
	        default:
	        	handled = super.onOptionsItemSelected(item);
	            break;
	    }

	    return handled;
    }
	
	@SuppressWarnings("unchecked")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the display awake for as long as this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		getSupportActionBar().setTitle("Webkamera");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Null when the intent carries no "list" extra.
		ArrayList<WebCam> cams = getIntent().getParcelableArrayListExtra("list");
		if(cams == null || cams.isEmpty()){
			finish();
			// A missing list ends setup here, since every later step reads from it.
			if (cams == null) {
				return;
			}
		}
		
		int startposition = getIntent().getIntExtra("index", 0);
		// The index must address an existing camera; with three cameras, an index of 3 or -1 is
		// logged and the activity is closed.
		if(startposition < 0 || startposition >= cams.size()){
			Log.i(LOG_TAG, "index out of bounds: " + startposition);
			finish();
		}
		setContentView(R.layout.tab_view_pager_activity);
		
		viewPager = (ViewPager)findViewById(R.id.viewpager);
		slidingTabLayout = (SlidingTabLayout)findViewById(R.id.sliding_tabs);

		webcamCollectionPagerAdapter = new WebcamCollectionPagerAdapter(
				getSupportFragmentManager(), cams);
		
		viewPager.setAdapter(webcamCollectionPagerAdapter);
		viewPager.setCurrentItem(startposition);
		
        slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.title));
        slidingTabLayout.setDividerColors(getResources().getColor(R.color.title));
		// Called after the pager has its adapter, so the tab strip can build its tabs from that
		// adapter's pages.
		slidingTabLayout.setViewPager(viewPager);
		
		WebCam cam = null;
		// A camera is taken for the event only when the index lies inside the list. Without one,
		// the event goes out as "N/A" through the Google Analytics call; a valid camera is
		// reported by its title.
		if(cams != null && (startposition >= 0 && startposition < cams.size()))
			cam = cams.get(startposition);
		if (cams == null || cams.size() == 0 || cam == null)
			Analytics.doGoogleAnalyticsEvent(this, AnalyticsCategory.WEBCAM, AnalyticsAction.OPEN, "N/A");
		else
			Analytics.doAnalyticsEvent(this, AnalyticsCategory.WEBCAM, AnalyticsAction.OPEN, cam.getTitle());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		TextView favorittext = (TextView)findViewById(R.id.popup_webcam_favoritetext);
		// Landscape hides the action bar and the favourite text, leaving the pages the full
		// screen, and portrait restores both. Any other orientation value leaves them unchanged.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getSupportActionBar().hide();
			favorittext.setVisibility(View.GONE);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			getSupportActionBar().show();
			favorittext.setVisibility(View.VISIBLE);
		}
		super.onConfigurationChanged(newConfig);
	}
	
}
