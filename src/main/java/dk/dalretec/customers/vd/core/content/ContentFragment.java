/*
 * Shows either a Google map split into tabbed map sections or a list of content sections, and
 * switches between the two. onCreateView waits for the map asynchronously, then wires the tab
 * pager, list, marker and camera listeners, and starts an initializer that moves the camera to the
 * starting bounds. Only after that does hasMapInitialized let camera moves update the overlays,
 * push bounds to the host activity and call reloadData. reloadData postpones reloads with a Timer.
 * Location following is shared with App through subscribe and unsubscribe calls, and
 * canGoBackStack records map/list toggles so the back key can undo them.
 */
package dk.dalretec.customers.vd.core.content;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.android.common.view.SlidingTabLayout;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.MainActivity;
import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.content.map.LatLngUtils;
import dk.dalretec.customers.vd.core.content.map.MapSection;
import dk.dalretec.customers.vd.core.content.map.OverlayManager;
import dk.dalretec.customers.vd.core.content.map.overlays.Overlay;
import dk.dalretec.customers.vd.core.content.map.tasks.GoogleMapsInitializer;
import dk.dalretec.customers.vd.core.content.popups.WebContentPopup;
import dk.dalretec.customers.vd.core.model.TrimSegment;
import dk.dalretec.customers.vd.core.util.analytics.Analytics;

import java.util.Date;
import java.util.List;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment hosted by MainActivity that also listens for location updates, moving the camera to
 * each fix while subscribed.
 */
public class ContentFragment extends Fragment implements LocationListener {

	/**
	 * Action of a local broadcast that makes refreshMapReceiver force a reload. The receiver is
	 * registered in onCreate and unregistered in onDestroy.
	 */
	public static final String REFRESH_MAP_BROADCAST = "REFRESH_MAP_BROADCAST";

	ContentGroupAdapter mAdapter;

	/**
	 * Stays null until onMapReady runs, so most methods that touch it check for null first.
	 */
	protected GoogleMap googleMap;

	/**
	 * Holds the pending postponed reload. It is cancelled on stop, on a forced reload and when the
	 * fragment is detached, and replaced each time a reload is postponed.
	 */
	Timer timer;

	private static final String LOG_TAG = "ContentFragment";

	/**
	 * True while the map is shown and false while the list is shown. doMap and doList set it, and
	 * the menu icon and the last-update label read it.
	 */
	public boolean isMap = true;
	protected ListView listView;
	/**
	 * Stays -1 until changeMap selects a section; callers compare it against the size of
	 * mapSections before indexing.
	 */
	protected int mapIndex = -1;
	/**
	 * onMapReady pushes false as the base entry, and doMap and doList push true when asked to.
	 * Only the top entry decides canGoBack.
	 */
	protected Stack<Boolean> canGoBackStack = new Stack<Boolean>();

	/**
	 * Fetched again from the activity on every onResume, so it can be replaced while paused.
	 */
	private List<MapSection> mapSections;
	protected OverlayManager overlayManager;


	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;


	TextView lastupdateView;

	RelativeLayout infobarBottom;

	/**
	 * Fixed bounds with the given corners, returned by getMapBounds until a map exists and used as
	 * the centre in reBound.
	 */
	LatLngBounds denmarkBox = new LatLngBounds(new LatLng(52.809402, 7.218017), new LatLng(58.095299, 13.150634));

	/**
	 * While true, onMapReady selects section 0 once the map is wired up.
	 */
	boolean firstTimeMap = true;

	/**
	 * Becomes true only after the initializer has moved the camera, so camera changes caused by
	 * map setup are ignored.
	 */
	boolean hasMapInitialized = false;

	private static final String WEBCAM = "Webkamera";

	/**
	 * Time of the first postponed reload since the last real reload; reset to null whenever a
	 * reload runs.
	 */
	Date lastupdate = null;

	/**
	 * Time the help popup was last opened, used to allow at most one popup every 2000 ms.
	 */
	private Date lastPopup;

	public int getMapIndex() {
		return mapIndex;
	}

	/**
	 * Returns the visible region of the map, or denmarkBox when no map exists yet.
	 */
	public LatLngBounds getMapBounds() {
		LatLngBounds latLngBounds = denmarkBox;
		if (googleMap != null) {
			Log.i(LOG_TAG, "MapBounds: " + googleMap.getProjection().getVisibleRegion().latLngBounds + ", Zoom: " + googleMap.getCameraPosition().zoom);
			latLngBounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
		}
		return latLngBounds;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(LOG_TAG, "onResume()");
		// onPause always unsubscribes, so a subscription is renewed here only while following is
		// on.
		if (App.getInstance().isFollowing())
			App.getInstance().subscribeToLocationUpdates(this);

		mapSections = ((MainActivity) getActivity()).getMapSections();

		// Checked against the freshly fetched list, since the saved index may be past its end.
		if (mapIndex >= 0 && mapIndex<mapSections.size()) {
			for (Overlay o : mapSections.get(mapIndex).getOverlays()) {
				o.redrawCluster();
			}
		}

		// changeMap rejects an index that is out of range on its own, so only the -1 case is
		// filtered here.
		if (mapIndex >= 0)
			changeMap(mapIndex);

		// Forced so the subtitle, overlays and filter are brought up to date at once instead of
		// after the delay.
		reloadData(true, false);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);


		// The icon shows the view the toggle switches to: a list icon while the map is visible, a
		// map icon while the list is.
		if (this.isMap)
			menu.findItem(R.id.maplisttoggle).setIcon(getThemeDrawable(R.attr.vd__icon_action_view_as_list));
		else
			menu.findItem(R.id.maplisttoggle).setIcon(getThemeDrawable(R.attr.vd__icon_action_map));
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateOptionsMenu(android.view.Menu, android.view.MenuInflater)
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main_actionbar, menu);
		// Each item is disabled only when the host is a MainActivity reporting its action bar
		// disabled. The centre-position icon reflects whether following is on.
		for(int index=0;index<menu.size();index++){
			MenuItem menuItem = menu.getItem(index);
			if (getActivity() instanceof MainActivity && ((MainActivity)getActivity()).IsActionBarDisabled()) menuItem.setEnabled(false);
			else menuItem.setEnabled(true);
			if (menuItem.getItemId() == R.id.centerposition) {
				if (App.getInstance().isFollowing()) {
					menuItem.setIcon(getThemeDrawable(R.attr.vd__icon_action_location_found));
				} else {
					menuItem.setIcon(getThemeDrawable(R.attr.vd__icon_action_location_searching));
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Without Play Services, every item selection shows this dialog instead of its own action,
		// and then still reaches super.
		if (!App.getInstance().isPlayServicesAvailable()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
			builder.setTitle(R.string.no_play_services).setMessage(R.string.legacy_location_message).setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create().show();
		} else if (item.getItemId() == R.id.maplisttoggle) {
			// Passes false, so toggling from the menu adds no back-stack entry. The icon is chosen
			// from the state after the toggle.
			this.toggle(false);
			if (this.isMap) {
				item.setIcon(getThemeDrawable(R.attr.vd__icon_action_view_as_list));
			} else {
				item.setIcon(getThemeDrawable(R.attr.vd__icon_action_map));
			}
		} else if (item.getItemId() == R.id.centerposition) {
			Analytics.doAnalyticsEvent(this.getActivity(), Analytics.AnalyticsCategory.ACTIONBAR, Analytics.AnalyticsAction.SELECT, "CENTERPOSITION_ICON");
			
			App.getInstance().checkLocationServicesAvailable();

			// Turning following off also stops location updates. Turning it on subscribes and, if
			// a fix is known, jumps there at once.
			if (App.getInstance().isFollowing()) {
				App.getInstance().doUnFollow();
				App.getInstance().unsubscribeLocationUpdates(ContentFragment.this);
				item.setIcon(getThemeDrawable(R.attr.vd__icon_action_location_searching));
			} else {
				App.getInstance().doFollow();
				App.getInstance().subscribeToLocationUpdates(ContentFragment.this);
				if (App.getInstance().getLastLocation() != null)
					moveMapTo(App.getInstance().getLastLocation(), false);
				item.setIcon(getThemeDrawable(R.attr.vd__icon_action_location_found));
			}

		} 
		// Returns super's result for every item, including the ones handled above.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Centres the camera on the location while keeping the zoom. It stores disablefollow in
	 * userInteraction; every caller here passes false.
	 */
	private void moveMapTo(Location location, boolean disablefollow) {
		userInteraction = disablefollow;
		if (googleMap != null)
			googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
	}

	/**
	 * While false, disableFollowLocation does nothing. Camera handling and page selection set it
	 * true again just before calling it.
	 */
	private boolean userInteraction = true;

	/**
	 * Ends following and invalidates the menu, so onCreateOptionsMenu draws the searching icon
	 * again.
	 */
	protected void disableFollowLocation() {
		if (userInteraction) {
			App.getInstance().doUnFollow();
			if (getActivity() != null)
				getActivity().supportInvalidateOptionsMenu();
		}
	}

	@Override
	public void onStop() {
		// Cancels any postponed reload so no UpdateTask fires while the fragment is stopped.
		if (timer != null)
			timer.cancel();
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with onResume, which subscribes again only if following is still on.
		App.getInstance().unsubscribeLocationUpdates(this);
	}

	public boolean canGoBack() {
		// Example: right after onMapReady the stack is [false], so this is false. After
		// doList(true) it is [false, true], so this is true. goBack pops back to [false].
		return canGoBackStack != null && ! canGoBackStack.isEmpty() ? canGoBackStack.peek() : false;
	}

	public void goBack() {
		// toggle is called with false, so undoing a step does not push a new entry.
		if (canGoBack()) {
			canGoBackStack.pop();
			this.toggle(false);
		}
	}

	public Activity getParentActivity() {
		return this.getActivity();
	}

	/**
	 * Reloads the map data when a refresh broadcast is received.
	 */
	private BroadcastReceiver refreshMapReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(LOG_TAG, "Refresh map broadcast");


			// The reload touches views, so it runs on the UI thread, and is skipped once the
			// fragment has no activity.
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						reloadData(true, false);
					}});
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered here and unregistered in onDestroy, so the receiver outlives view recreation.
		// MapsInitializer prepares the Maps classes that CameraUpdateFactory needs.
		LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(refreshMapReceiver, new IntentFilter(REFRESH_MAP_BROADCAST));
		MapsInitializer.initialize(this.getActivity().getApplicationContext());

	}

	@Override
	public void onDestroy() {

		if (getActivity() != null)
			LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(refreshMapReceiver);

		super.onDestroy();
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(LOG_TAG, "onCreateView");
		final View view = inflater.inflate(R.layout.content, container, false);
		this.setHasOptionsMenu(true);
		// The adapter gets its sections now, but the list itself is attached only once the map
		// callback runs.
		mAdapter = new ContentGroupAdapter(this);


		MainActivity mainActivity = (MainActivity) getActivity();

		mAdapter.setContentSections(mainActivity.getInfoSections());

		// Every view lookup and listener below waits for the map to be ready, so the fields they
		// set stay null until then.
		getMapFragment().getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap map) {
				lastupdateView = (TextView) view.findViewById(R.id.updatedText);
				infobarBottom = (RelativeLayout) view.findViewById(R.id.infobarBottom);




				// One pager page for each map section that the activity currently holds.
				mSectionsPagerAdapter =
					new SectionsPagerAdapter(getActivity(), getChildFragmentManager(), ((MainActivity)getActivity()).getMapSections());

				// Set up the ViewPager with the sections adapter.
				mViewPager = (ViewPager) view.findViewById(R.id.pager);
				mViewPager.setAdapter(mSectionsPagerAdapter);
				// SlidingTabLayout.setViewPager takes the pager's listener over, so this one is
				// handed on through the tab strip's listener below.
				final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						changeMap(position);
						Log.i(LOG_TAG, "Changing to map section " + position);
						if (App.getInstance().isFollowing()) {
							if (App.getInstance().getLastLocation() != null)
								moveMapTo(App.getInstance().getLastLocation(), false);
						} else {
							userInteraction = true;
							disableFollowLocation();
						}

					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				};

				// The tab strip takes the title colour for its indicator and dividers before it is
				// bound to the pager.
				SlidingTabLayout slidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
				slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.title));
				slidingTabLayout.setDividerColors(getResources().getColor(R.color.title));
				slidingTabLayout.setViewPager(mViewPager);

				// Asks the pager's parents not to intercept its touch events.
				mViewPager.requestDisallowInterceptTouchEvent(true);


				// Only page selection is forwarded; scroll events are ignored.
				slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

					@Override
					public void onPageSelected(int position) {
						pageChangeListener.onPageSelected(position);
					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					}
				});


				String title = ((MainActivity)getActivity()).getAppName();
				((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(title);

				String subTitle = ((MainActivity)getActivity()).getSubtitle();
				((ActionBarActivity)getActivity()).getSupportActionBar().setSubtitle(subTitle);

				listView = (ListView)view.findViewById(R.id.listview);


				// Base entry, so back navigation is not offered on the first view.
				canGoBackStack.push(false);


				listView.setAdapter(mAdapter);

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						// The adapter handles the click; the list then scrolls so the row after
						// the clicked one comes into view.
						ContentGroupAdapter mAdapter = (ContentGroupAdapter) listView.getAdapter();
						if (position >= 0) {
							mAdapter.click(position);

							listView.smoothScrollToPosition(position + 1);
						}
					}
				});


				// In landscape the action bar and list are hidden; in portrait the list appears
				// only in list mode. onConfigurationChanged repeats this rule on rotation.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					((ActionBarActivity)getActivity()).getSupportActionBar().hide();
					listView.setVisibility(View.INVISIBLE);
				} else {
					((ActionBarActivity)getActivity()).getSupportActionBar().show();
					if (!isMap)
						listView.setVisibility(View.VISIBLE);
				}

				infoImageView = (ImageView) view.findViewById(R.id.mapinfo);
				infoImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showMapInfo();
					}
				});

				// Initialize the googleMap
				googleMap = map;
				// Built-in controls and gestures are turned off. The 36-pixel bottom padding
				// shifts the map's controls and centre upward.
				googleMap.getUiSettings().setZoomControlsEnabled(false);
				googleMap.getUiSettings().setMyLocationButtonEnabled(false);
				googleMap.getUiSettings().setCompassEnabled(false);
				googleMap.getUiSettings().setRotateGesturesEnabled(false);
				googleMap.getUiSettings().setTiltGesturesEnabled(false);
				googleMap.setPadding(0, 0, 0, 36);
				// changeMap calls into this without a null check, so it must exist before the
				// changeMap call at the end of this callback.
				overlayManager = new OverlayManager(googleMap, getActivity());

				// From Android M on, the my-location layer is enabled only when location access is
				// granted. Older versions enable it unconditionally.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (App.getInstance().canAccessLocation())
						googleMap.setMyLocationEnabled(true);
				} else
					googleMap.setMyLocationEnabled(true);

				// The current section's overlays get the marker first, and the first one returning
				// true stops the search. Otherwise overlayManager handles it, with the host
				// activity as IOpenPopup. Returning true consumes the click, so the map's default
				// marker behaviour does not run.
				googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker marker) {
						if (mapIndex >= 0 && mapIndex<mapSections.size()) {
							boolean markerHandledByOverlay = false;
							for (Overlay o : mapSections.get(mapIndex).getOverlays()) {
								if (o.markerClicked(marker)) {
									markerHandledByOverlay = true;
									break;
								}
							}

							if (!markerHandledByOverlay)
								overlayManager.onMarkerClick(marker, (IOpenPopup) getParentActivity());	
						} else {
							overlayManager.onMarkerClick(marker, (IOpenPopup) getParentActivity());
						}

						return true;
					}
				});

				// Updates overlays and data whenever the camera moves.
				googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

					// Ignored until the map has been moved to its initial bounds.
					@Override
					public void onCameraChange(CameraPosition cameraPosition) {
						// Camera moves made during setup pass through here unhandled until the
						// initializer callback sets the flag.
						if (hasMapInitialized) {
							if (mapIndex >= 0 && mapIndex<mapSections.size()) {
								for (Overlay o : mapSections.get(mapIndex).getOverlays()) {
									o.mapMoved(cameraPosition, googleMap);
								}
							}

							// App is given the map again on every handled move.
							App.getInstance().setMap(googleMap);


							overlayManager.onCameraChange(cameraPosition);

							// Non-forced, so bursts of camera moves are folded into postponed
							// reloads.
							newBounds(getMapBounds(), false);

							Log.d(LOG_TAG, "Camera Change " + toString());

							// The coordinates stay 0 when no fix is known. The int cast truncates
							// toward zero, for example 55.67689 becomes 55676 and then 55.676, so
							// differences under 0.001 degrees do not stop following.
							double iLat=0,iLng=0,oLat = 0, oLng = 0;		
							Location lastLocation = App.getInstance().getLastLocation();

							if (lastLocation!=null) {
								// Truncate to three decimals before comparing
								LatLng latLng = LatLngUtils.fromLocation(lastLocation);
								iLat = (int)(latLng.latitude * 1000) / 1000.0;
								iLng = (int)(latLng.longitude * 1000) / 1000.0;
								oLat = (int)(cameraPosition.target.latitude * 1000) / 1000.0;
								oLng = (int)(cameraPosition.target.longitude * 1000) / 1000.0;
							}


							// The map was moved away from the last known location, so stop following it.
							if (lastLocation!=null && (iLat != oLat || iLng != oLng)) {
								Log.i(LOG_TAG, "Camera target differs from last location update. disableFollowLocation.");
								userInteraction = true;
								disableFollowLocation();
							}
						}
					}
				});

				// The callback reports whether the map view has a non-zero size. If not, the
				// screen size is passed explicitly, because newLatLngBounds with padding alone
				// needs a laid-out map.
				new GoogleMapsInitializer(getMapFragment(), new GoogleMapsInitializer.GoogleMapsInitializerCallback() {
					@Override
					public void mapInitialized(boolean mapSizeLargerThanZero) {
						Log.i(LOG_TAG, "Map is ready. Going to initial bounds.");
						LatLngBounds initialMapBounds = ((MainActivity)getActivity()).getMapBounds();

						// Saved bounds that are null or have all four coordinates at 0.0 fall back
						// to the activity's initial bounds.
						if (initialMapBounds == null || (initialMapBounds.southwest.latitude == 0.0 && initialMapBounds.southwest.longitude == 0.0 && initialMapBounds.northeast.latitude == 0.0 && initialMapBounds.northeast.longitude == 0.0)) initialMapBounds=((MainActivity)getActivity()).getInitialMapBounds();

						if (mapSizeLargerThanZero) {
							googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(initialMapBounds, 50));
							// A resulting zoom of exactly 2.0 makes it retry with the activity's
							// initial bounds.
							if (googleMap.getCameraPosition().zoom == 2.0)
								// it is a failover situation
								googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(((MainActivity)getActivity()).getInitialMapBounds(), 50));
						} else {
							final int mapWidth = getResources().getDisplayMetrics().widthPixels;
							final int mapHeight = getResources().getDisplayMetrics().heightPixels;
							googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(initialMapBounds, mapWidth, mapHeight, 50));
							if (googleMap.getCameraPosition().zoom == 2.0)
								// it is a failover situation
								googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(((MainActivity)getActivity()).getInitialMapBounds(), mapWidth, mapHeight, 50));
						}

						// From here on, camera changes are handled by the listener above.
						hasMapInitialized = true;

					}
				}).start();

				// Here is where the "first" loading of data should occur as the "onCameraChange" event isn't called the first time.
				mAdapter.refreshFilter(ContentFragment.this.getMapBounds());

				// Selects the first section so overlays are drawn without waiting for a tab tap.
				if (firstTimeMap) changeMap(0);

			}
		});




		return view;
	}

	/**
	 * The map is a child fragment of this fragment's layout, so it is found through the child
	 * manager.
	 */
	private SupportMapFragment getMapFragment() {
		FragmentManager fm = getChildFragmentManager();
		return (SupportMapFragment) fm.findFragmentById(R.id.map);
	}

	/**
	 * Moves the camera to every received fix, keeping the current zoom.
	 */
	public void onLocationChanged(Location location) {
		Log.i(LOG_TAG, "Received location update " + ContentFragment.this.toString());
		LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
		if (googleMap != null)
			googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
	}

	private ImageView infoImageView;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Landscape hides the action bar and list and shows the bottom info bar. Portrait in list
		// mode shows the list and hides the info bar.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			ActionBar supportActionBar = ((ActionBarActivity)getParentActivity()).getSupportActionBar();
			if (supportActionBar != null) {
				supportActionBar.hide();
			} else {
				Log.e(LOG_TAG, "Action bar is null");
			}
			if (listView != null) {
				listView.setVisibility(View.INVISIBLE);
			} else {
				Log.e(LOG_TAG, "Listview is null");
			}
			if (infobarBottom != null) {
				infobarBottom.setVisibility(View.VISIBLE);

			}

		} else {
			if (!isMap) {

				listView.setVisibility(View.VISIBLE);

				if (infobarBottom != null) {
					infobarBottom.setVisibility(View.GONE);
				}
			}
			ActionBar supportActionBar = ((ActionBarActivity)getParentActivity()).getSupportActionBar();
			if (supportActionBar != null) {
				supportActionBar.show();
			}
		}
	}

	/**
	 * Returns null for an index out of range. Otherwise it redraws the section's clusters, stores
	 * the index and passes the section to App. It resets overlayManager to only this section's
	 * overlays, forces a draw and reports bounds and zoom. The zoom is truncated here (7.8 gives
	 * 7) but rounded in newBounds (7.8 gives 8). It returns the section's content section ids.
	 */
	public Iterable<Integer> changeMap(int pos) {
		if (pos <0 || pos >= mapSections.size()) return null;

		for (Overlay o : mapSections.get(pos).getOverlays()) {
			o.redrawCluster();
		}

		mapIndex = pos;
		MapSection mapSection = mapSections.get(mapIndex);
		App.getInstance().setCurrentMapSection(mapSection);

		Iterable<Integer> list = mapSection.getContentSections();
		Log.i(LOG_TAG, "Section: " + mapSection.getTitle());
		overlayManager.clear();
		overlayManager.addOverlays(mapSections.get(mapIndex).getOverlays());
		overlayManager.drawOrUpdateOverlays(true);

		MainActivity main = ((MainActivity)getActivity());
		if (googleMap != null && main != null) {
			main.boundsUpdated(getMapBounds(), (int)googleMap.getCameraPosition().zoom, false);
		}
		updateLastUpdate();

		Analytics.doAnalyticsEvent(getActivity(), Analytics.AnalyticsCategory.MAP, Analytics.AnalyticsAction.SELECT, mapSection.getTitle());

		return list;
	}

	/**
	 * Reads the label from the activity's current list at the same index, which can be newer than
	 * the cached section used for the title check.
	 */
	public void updateLastUpdate() {
		if (mapIndex >=0) {
			Log.i(LOG_TAG, "updateLastUpdate()");
			MapSection mapSection = mapSections.get(mapIndex);


			List<MapSection> currentMapSections = ((MainActivity)getActivity()).getMapSections();
			if (currentMapSections.size() > 0) {
				MapSection  currentSection = currentMapSections.get(mapIndex);
				String lastupdated = currentSection.getLastupdated();
				// A null label hides the text. The section titled WEBCAM (ignoring case) shows a
				// fixed text; every other section shows its timestamp. The text is made visible
				// only in map mode.
				if (lastupdated == null) lastupdateView.setVisibility(View.GONE);
				else {
					if (mapSection.getTitle().equalsIgnoreCase(WEBCAM)) {
						if (isMap)
							lastupdateView.setVisibility(View.VISIBLE);
						lastupdateView.setText("Billeder opdateres ca. hvert 10. sekund");
					} else {
						if (isMap)
							lastupdateView.setVisibility(View.VISIBLE);
						lastupdateView.setText(lastupdated);
						if (getActivity() != null && getActivity() instanceof ActionBarActivity && currentSection != null) {
							Long lastupdatedMinutes = currentSection.getLastupdatedMinutes();
							if (lastupdatedMinutes != null) {
								// A section updated 0 or 1 minutes ago turns off the action bar's
								// progress indicator.
								if (lastupdatedMinutes >= 0 && lastupdatedMinutes<=1) {
									((ActionBarActivity)getActivity()).setSupportProgressBarIndeterminateVisibility(false);
								}
							}
						}
					}
				}
			}
		}
	}

	protected void showMapInfo() {
		// Example: a tap at t opens the popup, a tap at t+1500 ms is ignored and a tap at t+2000
		// ms opens it again.
		if (lastPopup == null || (new Date().getTime()-lastPopup.getTime()) >= 2000) {
			lastPopup = new Date();
			Intent intent = new Intent(ContentFragment.this.getActivity(), WebContentPopup.class);		

			List<MapSection> currentMapSections = ((MainActivity)getActivity()).getMapSections();
			MapSection  currentSection = currentMapSections.get(mapIndex);
			String htmlString  = currentSection.getHelpContent();		
			// The popup gets the current section's help HTML under the extra key
			// POPUPHTMLASSTRING.
			intent.putExtra("POPUPHTMLASSTRING", htmlString);		
			startActivity(intent);
		}
	}

	protected void newBounds(LatLngBounds box, boolean autoFit) {

		// Non-forced, so it either reloads because the window is older than 5 s, or postpones by 1
		// s.
		reloadData(false, false);	

		MainActivity main = ((MainActivity)getActivity());
		if (googleMap != null && main != null) {
			// Rounds the zoom, where changeMap and reBound truncate it.
			main.boundsUpdated(box, Math.round(googleMap.getCameraPosition().zoom), false);
		} else {
			Log.e(LOG_TAG, "Shouldn't be null!!! mapFragment=" + googleMap + " main=" + main);
		}
	}

	/**
	 * Centres the camera on denmarkBox at zoom 6, then reports the resulting bounds and truncated
	 * zoom to the activity.
	 */
	protected void reBound() {
		LatLngBounds box = denmarkBox;

		int zoom = 6;
		if (googleMap != null) {
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(box.getCenter(), zoom));
		}

		MainActivity main = ((MainActivity)getActivity());
		if (main != null && googleMap != null) {
			main.boundsUpdated(getMapBounds(), (int)googleMap.getCameraPosition().zoom, false);
		}
	}

	public int getSegmentColor(TrimSegment trimSegment) {
		int color = Color.GRAY;
		// Compared in upper case, so "heavy" and "Heavy" both map to yellow; any unmatched state
		// stays gray.
		switch (trimSegment.getTrafficState().toUpperCase()) {
		case "FREEFLOW":
			color = Color.GREEN;
			break;
		case "HEAVY":
			color = Color.YELLOW;
			break;
		case "CONGESTED":
			color = Color.RED;
			break;
		}
		return color;
	}

	/**
	 * Reloads the data for the current map bounds. Unless forced or the last pending
	 * reload is older than 5 seconds, the reload is postponed by 1 second.
	 */
	public void reloadData(boolean force, boolean forcePath) {
		Log.d(LOG_TAG, "reloadData " + force + " " + forcePath);
		// A detached fragment only cancels its pending reload and reloads nothing.
		if (!isAdded()) {
			if (timer != null)
				timer.cancel();
		} else {
			boolean toOld = false;
			// Example: a postponed call at t=0 sets lastupdate. Calls every 500 ms keep
			// rescheduling, and the first call after t=5000 ms reloads at once. Continuous camera
			// motion still reloads about every 5 s.
			if (lastupdate != null && ((new Date().getTime()) - lastupdate.getTime() > 5000)) toOld=true;

			if (force || toOld) {
				if (timer != null) timer.cancel();
				// Cleared so the next postponed call opens a fresh 5-second window.
				lastupdate = null;
				Log.d(LOG_TAG, "reloadData RELOADING " + toOld);

				String subTitle = ((MainActivity)getActivity()).getSubtitle();
				((ActionBarActivity)getActivity()).getSupportActionBar().setSubtitle(subTitle);


				// Redraws the current overlays without forcing; skipped until the map and overlay
				// manager exist.
				if (getActivity() != null && googleMap != null && overlayManager != null)
					overlayManager.drawOrUpdateOverlays(false);

				// A sound service, if App has one, is given the same bounds as the list filter.
				if (App.getInstance().getSoundService() != null)
					App.getInstance().getSoundService().boundsSet(getMapBounds());

				mAdapter.refreshFilter(getMapBounds());


				updateLastUpdate();


			} else {
				Log.d(LOG_TAG, "reloadData NOT RELOADING");
				// cancel the pending reload, if any
				if (timer != null) timer.cancel();
				if (lastupdate == null)
					lastupdate = new Date();
				// A cancelled Timer cannot schedule again, so a new one is made for each
				// postponement.
				timer = new Timer();

				// If no newer request cancels it, the task forces the reload 1000 ms later.
				UpdateTask task = new UpdateTask(forcePath);
				timer.schedule(task, 1000);
			}
		}
	}

	/**
	 * Runs on the Timer's thread and hands a forced reload to the UI thread, carrying forcePath
	 * unchanged. It does nothing if the fragment has no activity by then.
	 */
	class UpdateTask extends TimerTask {
		boolean forcePath;

		public UpdateTask(boolean forcePath) {
			this.forcePath = forcePath;
		}

		@Override
		public void run() {
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						reloadData(true, forcePath);
					}});
			}
		}
	}

	Timer showUpdateViewTimer, hideUpdateViewTimer;

	/**
	 * Turns on the action bar's indeterminate progress on the UI thread, then clears its own timer
	 * field.
	 */
	class ShowUpdateViewTask extends TimerTask {
		@Override
		public void run() {
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (getActivity() != null && getActivity() instanceof ActionBarActivity) {
							((ActionBarActivity)getActivity()).setSupportProgressBarIndeterminateVisibility(true);
						}
						showUpdateViewTimer = null;
					}});
			}
		}
	}
	/**
	 * Turns off the action bar's indeterminate progress on the UI thread, then clears its own
	 * timer field.
	 */
	class HideUpdateViewTask extends TimerTask {
		@Override
		public void run() {
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (getActivity() != null && getActivity() instanceof ActionBarActivity) {
							((ActionBarActivity)getActivity()).setSupportProgressBarIndeterminateVisibility(false);
						}
						hideUpdateViewTimer = null;
					}});
			}
		}
	}

	@SuppressLint("NewApi")
	public void doMap(boolean addToBackStack) {
		this.isMap = true;
		if (Integer.valueOf(android.os.Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
			getActivity().invalidateOptionsMenu();
		}
		if (addToBackStack)
			this.canGoBackStack.push(true);
		listView.setVisibility(View.INVISIBLE);


		if (infobarBottom != null) {
			infobarBottom.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("NewApi")
	public void doList(boolean addToBackStack) {
		Analytics.doAnalyticsEvent(this.getActivity(), Analytics.AnalyticsCategory.LIST, Analytics.AnalyticsAction.OPEN, "");
		if (infobarBottom != null) {
			infobarBottom.setVisibility(View.GONE);
		}

		this.isMap = false;
		if (Integer.valueOf(android.os.Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
			getActivity().invalidateOptionsMenu();
		}
		if (addToBackStack)
			this.canGoBackStack.push(true);
		if (listView != null) listView.setVisibility(View.VISIBLE);
	}

	/**
	 * Resolves a drawable attribute against the AppTheme style. A NullPointerException, such as
	 * when no activity is attached, is logged and yields null. The TypedArray is recycled in
	 * finally on every path.
	 */
	protected Drawable getThemeDrawable(int id) {
		TypedArray ta = null;
		Drawable d = null;
		try {
			ta = this.getActivity().getTheme().obtainStyledAttributes(R.style.AppTheme, new int[] { id });
			int resource = ta.getResourceId(0, 0);
			d = this.getResources().getDrawable(resource);
		} catch(NullPointerException e) {
			e.printStackTrace();
		} finally {
			if (ta != null) ta.recycle();
		}
		return d;
	}

	/**
	 * Switches to the other view; b is passed on as addToBackStack.
	 */
	public void toggle(boolean b) {
		if(isMap)
			doList(b);
		else 
			doMap(b);

	}

}
