/*
 * Shows a list of popup entities from the intent as swipeable pages, starting at the given offset,
 * with the first entity's heading as the action bar title. The menu depends on the first entity: a
 * play/stop item when sound is requested and it is Playable, and a follow item when it is
 * Followable; both act on the page currently shown. A receiver registered in onStart and
 * unregistered in onStop rebuilds the menu when the sound service reports STOP, and every page
 * change rebuilds it and stops any playing sound. Opening logs one analytics event labelled by the
 * first entity's type.
 */
package dk.dalretec.customers.vd.core.content.popups;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.model.Bus;
import dk.dalretec.customers.vd.core.model.Ferry;
import dk.dalretec.customers.vd.core.model.LocalTrain;
import dk.dalretec.customers.vd.core.model.Metro;
import dk.dalretec.customers.vd.core.model.Parking;
import dk.dalretec.customers.vd.core.model.PopupEntity;
import dk.dalretec.customers.vd.core.model.RoadWork;
import dk.dalretec.customers.vd.core.model.STrain;
import dk.dalretec.customers.vd.core.model.Traffic;
import dk.dalretec.customers.vd.core.model.Train;
import dk.dalretec.customers.vd.core.model.TrimRoute;
import dk.dalretec.customers.vd.core.model.WinterArea;
import dk.dalretec.customers.vd.core.service.gcm.Followable;
import dk.dalretec.customers.vd.core.service.sound.Playable;
import dk.dalretec.customers.vd.core.service.sound.SoundService;
import dk.dalretec.customers.vd.core.util.analytics.Analytics;

import java.util.ArrayList;

public class WebContentSwipeablePopup extends ActionBarActivity{

	WebContentCollectionPagerAdapter webContentCollectionPagerAdapter;
	ViewPager viewPager;
	ArrayList<PopupEntity> items;
	
	/**
	 * Acts only when the intent carries extras and its ACTION extra equals STOP ignoring case;
	 * invalidating the menu makes onCreateOptionsMenu run again.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle data = intent.getExtras();
	        String action = intent.getStringExtra("ACTION");
	        if (data != null) {

	            if ("STOP".equalsIgnoreCase(action)) {
	                supportInvalidateOptionsMenu();
	            }
	        }
		}
	};

	
	
	@Override
    protected void onStart() {
		
		// Must stay paired with unregisterReceiver in onStop; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		registerReceiver(receiver, new IntentFilter("dk.dalretec.customers.vd.core.service.sound"));
		
		super.onStart();
		
		App.getInstance().activityStarted(this);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.view_pager_activity);
		
		this.items = getIntent().getParcelableArrayListExtra("list");

		// Later code reads items.get(0), so an empty or absent list closes the activity at once.
		if (items == null || items.size() == 0) {
			finish();
			return;
		}
		
		Log.i("SwipeablePopup", "WebContentSwipeablePopup: " + getTitle());

		final String title = items.get(0).getActionBarHeading();

		getSupportActionBar().setTitle(title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		try {
			ViewGroup titlestrip = (ViewGroup) findViewById(R.id.pager_title_strip);
		    // The title strip's child at index 1 is ellipsized in the middle; a missing strip
		    // gives the caught NullPointerException.
		    View v = titlestrip.getChildAt(1);
		    ((TextView)v).setEllipsize(TextUtils.TruncateAt.MIDDLE);
		} catch (NullPointerException ex) {ex.printStackTrace();}
		

		webContentCollectionPagerAdapter = new WebContentCollectionPagerAdapter(getSupportFragmentManager(), items);
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(webContentCollectionPagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
				supportInvalidateOptionsMenu();
				
				// The pager already reports the new page as current here, so a playing sound is
				// stopped on every page change.
				if (soundService != null && soundService.getActualPlayingId() != null){
					soundService.stop();
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		// The offset defaults to 0; e.g. offset 2 opens the third entity.
		int index = getIntent().getIntExtra("offset", 0);
		viewPager.setCurrentItem(index);
		
		// Tracking
		
		PopupEntity firstItem = items.get(0);
		// Labelled by the first entity only; e.g. a list starting with a Ferry gives
		// fullscreen:ferry, and an unmatched type leaves just fullscreen:.
		String label = "fullscreen:";
		if (firstItem instanceof RoadWork) {
			label+="roadwork";
		} else if(firstItem instanceof Traffic) {
			label+="traffic";
		} else if(firstItem instanceof Ferry) {
			label+="ferry";
		} else if(firstItem instanceof WinterArea) {
			label+="winterarea";
		} else if (firstItem instanceof Train) {
			label+="train";
		}else if (firstItem instanceof STrain) {
			label+="s-train";
		}else if (firstItem instanceof LocalTrain) {
			label+="localtrain";
		}else if (firstItem instanceof Metro) {
			label+="metro";
		}else if (firstItem instanceof Bus) {
			label+="bus";
		} else if(firstItem instanceof Parking) {
			label+="parking";
		} else if(firstItem instanceof TrimRoute) {
			label+="trim";
		}
		
		Analytics.doAnalyticsEvent(this, Analytics.AnalyticsCategory.EVENT, Analytics.AnalyticsAction.OPEN, label);
	}
	

	/**
	 * Set only in onCreateOptionsMenu when the sound menu is inflated, so it is null otherwise;
	 * the page listener checks for that.
	 */
	public SoundService soundService;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean value = true;

		int id = item.getItemId();

		if (id == android.R.id.home) {
			finish();
			return value;
		}

		if (id == R.id.playstop) {

			try {
				int currentIndex = viewPager.getCurrentItem();
				
				// Stops any sound that is playing, whichever entity it belongs to; otherwise plays
				// the current entity by its unique ID. Either way the icon is swapped to the
				// theme's play or stop drawable to match.
				if (items.get(currentIndex) instanceof Playable){
					
					if (soundService.getActualPlayingId() != null){
						soundService.stop();
						
						//Change icon
						TypedValue outValue = new TypedValue();
				        getTheme().resolveAttribute(R.attr.vd__icon_action_play, outValue, true);
				        int attr = outValue.resourceId;
				        
						item.setIcon(attr);
					} else {
						soundService.playForced(((Playable)items.get(currentIndex)).getUniqueID());
						
						//Change icon
						TypedValue outValue = new TypedValue();
				        getTheme().resolveAttribute(R.attr.vd__icon_action_stop, outValue, true);
				        int attr = outValue.resourceId;
				        
						item.setIcon(attr);
					}
					
				}
			} catch (NullPointerException ex) {

				ex.printStackTrace();
				// A NullPointerException here, e.g. from a null sound service, reports the item as
				// not handled.
				return false;
			}

		} else if (id == R.id.follow) {

			int currentIndex = viewPager.getCurrentItem();
			// Assumes the current entity is Followable, since the follow item is inflated only
			// when the first entity is.
			Followable itemToFollow = (Followable)items.get(currentIndex);
			
			boolean result = App.getInstance().follow(itemToFollow, this);
			
			// A true result from App.follow labels the item Følg; false labels it Følg ikke.
			if (result){
				item.setTitle("Følg");
			} else {
				item.setTitle("Følg ikke");
			}
			
		}

		// Play/stop and follow return whatever the superclass reports for the item.
		return super.onOptionsItemSelected(item);
	}

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean dosound = getIntent().getBooleanExtra("doSound", false);
		
		// The sound menu depends on the first entity and the doSound extra (default false), while
		// playback on selection checks the current entity.
		if (items != null && items.size()> 0 && dosound && items.get(0) instanceof Playable){
			
			getMenuInflater().inflate(R.menu.soundalternative_actionbar, menu);
			soundService = App.getInstance().getSoundService();
		}

		if (items != null && items.size()> 0 && items.get(0) instanceof Followable){
			
			getMenuInflater().inflate(R.menu.follow_actionbar, menu);
			
			// Walks every menu item, including sound items inflated above, and titles only the
			// follow item from the current entity's follow state.
			for (int index = 0; index < menu.size(); index++) {
				MenuItem menuItem = menu.getItem(index);
				int currentIndex = viewPager.getCurrentItem();
				Followable itemToFollow = (Followable)items.get(currentIndex);
				
				if (menuItem.getItemId() == R.id.follow){
					boolean isFollowing = App.getInstance().isFollowing(itemToFollow);
					if (isFollowing){
						menuItem.setTitle("Følg ikke");
					} else {
						menuItem.setTitle("Følg");
					}
						
				}
			}
			
			
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    protected void onStop() {
		// Unregistered before super.onStop, mirroring registration before super.onStart.
		unregisterReceiver(receiver);

		super.onStop();
		
		App.getInstance().activityStopped(this);
	}
	
}
