/*
 * Lets the user frame a map region for push notifications and turns the visible bounds into an
 * Area. The area comes from the intent extra: with none, the camera opens on the fixed denmarkBox;
 * otherwise it opens on the area's own bounds. Saving checks the visible region against that box,
 * warns when it lies outside but still allows saving, then snapshots the map to a PNG in private
 * storage. A new area, or one not in edit mode, continues to PushCategoriesActivity, while an area
 * in edit mode is stored through App directly and the screen closes.
 */
package dk.dalretec.customers.vd.core.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.content.map.tasks.GoogleMapsInitializer;
import dk.dalretec.customers.vd.core.model.Area;
import dk.dalretec.customers.vd.core.model.Settings;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class NewAreaActivity extends ActionBarActivity {
	
	private static final String LOG_TAG = NewAreaActivity.class.getCanonicalName();

	/**
	 * Corners are south-west 52.809402, 7.218017 and north-east 58.095299, 13.150634. The box
	 * serves both as the default camera view and as the reference for the save check.
	 */
	private static final LatLngBounds denmarkBox = new LatLngBounds(new LatLng(52.809402, 7.218017), new LatLng(58.095299, 13.150634)); 
	
	protected GoogleMap map;
	protected SupportMapFragment mapFragment;
	
	/**
	 * Null means a new area is being created. It is set in onCreate from the "area" extra and set
	 * again once the map is ready.
	 */
	Area area = null;
	
	protected int hasBeenPositioned = 3;
	
	@Override
	protected void onStop() {
		super.onStop();
		App.getInstance().activityStopped(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		App.getInstance().activityStarted(this);
		
		// The word in the hint matches the menu chosen in onCreateOptionsMenu under the same
		// condition: the edit menu for an existing area in edit mode, otherwise the "next" menu.
		String text = "Næste";
		if (area != null && isEditMode())
			text = "Gem";
		
		String msg = "Tilpas kortet til det område du ønsker at modtage pushbeskeder fra og tryk '" + text + "'";
		String title = "Vælg kortudsnit";
		
		getSupportActionBar().setTitle(title);
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (id == R.id.save) {
			// The region currently on screen is used, so the saved area is exactly what the user
			// framed.
			LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;

			LatLng dkNorthEast = denmarkBox.northeast;
			LatLng dkSouthWest = denmarkBox.southwest;

			// Add 1 degree offset to make the matching easier (about 111 kilometers)
			if (bounds.northeast.latitude <= dkNorthEast.latitude + 1 && bounds.northeast.longitude <= dkNorthEast.longitude + 1
					&& bounds.southwest.latitude >= dkSouthWest.latitude - 1 && bounds.southwest.longitude >= dkSouthWest.longitude - 1) {
				// Example: north-east 58.9, 13.5 and south-west 54.0, 8.0 passes, since 58.9 <=
				// 59.095299, 13.5 <= 14.150634, 54.0 >= 51.809402 and 8.0 >= 6.218017. A
				// north-east latitude of 60.0 fails and opens the warning instead.
				save(bounds);
			} else {
				notInDkAlert(bounds);
			}
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void notInDkAlert(final LatLngBounds bounds) {
		// The warning does not block: OK saves the same bounds anyway, and Back only closes the
		// dialog so the user can adjust the map.
		new AlertDialog.Builder(this).setMessage(R.string.no_notification_outside_dk)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						save(bounds);
					}
				}).setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Do nothing
					}
				}).show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (area != null && isEditMode()) {
			getMenuInflater().inflate(R.menu.pushcategories_actionbar, menu);
		} else {
			getMenuInflater().inflate(R.menu.pushnewareanext_actionbar, menu);
		}

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.managearea_map);
		// Read here too, so that onStart's hint and the menu already know the area
		area = (Area) getIntent().getParcelableExtra("area");
		
		// Retrieve the google map
		mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
		mapFragment.getMapAsync(new OnMapReadyCallback() {

			@Override
			public void onMapReady(GoogleMap googleMap) {
				map = googleMap;

				// Disable gestures and buttons
				map.getUiSettings().setZoomControlsEnabled(false);
				map.getUiSettings().setMyLocationButtonEnabled(false);
				map.getUiSettings().setCompassEnabled(false);
				map.getUiSettings().setRotateGesturesEnabled(false);
				map.getUiSettings().setTiltGesturesEnabled(false);

				// Determine the object that was passed
				Bundle extras = getIntent().getExtras();
				if (extras != null) {
					// The field is replaced with the area from the extra again once the map is
					// ready.
					area = (Area) extras.getParcelable("area");
				}

				Log.d(LOG_TAG, "SDK: " + android.os.Build.VERSION.SDK_INT);

				// Check that permissions are granted on android 6.0+
				if (android.os.Build.VERSION.SDK_INT >= 23) {
					if (App.getInstance().canAccessLocation()) {
						map.setMyLocationEnabled(true);
					}
				} else {
					map.setMyLocationEnabled(true);
				}

				// reBound runs only after the initializer calls back, and the size flag it passes
				// is not used.
				GoogleMapsInitializer initialize = new GoogleMapsInitializer(mapFragment,
						new GoogleMapsInitializer.GoogleMapsInitializerCallback() {

							@Override
							public void mapInitialized(boolean mapSizeLargerThanZero) {
								reBound(area);
							}
						});

				initialize.start();
			}
		});

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.mapsection);
	}
	
	private boolean isEditMode() {
		Intent intent = getIntent();
		
		// True only when the "editmode" extra is present and set to true. A missing extra and a
		// false value both mean "not editing".
		if (intent.hasExtra("editmode")) {
			if (intent.getBooleanExtra("editmode", false)) {
				return true;
			}
			
		}
		return false;
	}
	
	private Context getContext() {
		return this;
	}
	
	
	
	@SuppressWarnings("resource")
	protected  void save(final LatLngBounds bounds) {
		// The snapshot arrives asynchronously, so everything that depends on the image, including
		// navigation, happens inside the callback.
		map.snapshot(new GoogleMap.SnapshotReadyCallback() {

			@Override
			public void onSnapshotReady(Bitmap bitmap) {
				// The default name is the current time in milliseconds plus ".png", so a time
				// value of 1000 gives "1000.png". An area that already has a file keeps that name,
				// so its old image is overwritten.
				String filename = new Date().getTime() + ".png";
				
				if (NewAreaActivity.this.area != null && NewAreaActivity.this.area.getFilename() != null) {
					filename = NewAreaActivity.this.area.getFilename();
				}

				FileOutputStream out = null;

				try {
					out = openFileOutput(filename, Context.MODE_PRIVATE);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				} catch (Exception e) {
					e.printStackTrace();
					// If writing fails, the name becomes null and the flow still continues, so the
					// area carries a null filename.
					filename = null;

				} finally {
					try {
						if (out != null) {
							out.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				if (area == null) {
					//User added area
					Area newArea = new Area();
					newArea.setFilename(filename);
					
					Intent intent = new Intent(getContext(), PushCategoriesActivity.class);
					
					newArea.setLatitude1(bounds.southwest.latitude);
					newArea.setLatitude2(bounds.northeast.latitude);
					newArea.setLongitude1(bounds.southwest.longitude);
					newArea.setLongitude2(bounds.northeast.longitude);
					
					intent.putExtra("area", (Parcelable) newArea);
					intent.putExtra("editmode", isEditMode());
					// Request code 1 ties back to onActivityResult, which closes this screen when
					// the category step returns RESULT_OK.
					startActivityForResult(intent, 1);
				} else {
					if (isEditMode()) {
						//Existing area is being edited
						area.setLatitude1(bounds.southwest.latitude);
						area.setLatitude2(bounds.northeast.latitude);
						area.setLongitude1(bounds.southwest.longitude);
						area.setLongitude2(bounds.northeast.longitude);
						area.setFilename(filename);
						// An edited area is stored here directly instead of going through the
						// category step.
						App.getInstance().pushAreaSave(area);
						
						Settings settings = App.getInstance().getSettings();
						// The save goes through even when push reception is off; the user only
						// gets a warning.
						if(settings.isReceivePush(NewAreaActivity.this) == false) {
							Toast.makeText(NewAreaActivity.this, getResources().getString(R.string.receive_push_disabled_warning), Toast.LENGTH_LONG).show();
						}
						finish();
					} else {
						//Area is not being edited. Proceed to category selection
						Intent intent = new Intent(getContext(), PushCategoriesActivity.class);
						area.setLatitude1(bounds.southwest.latitude);
						area.setLatitude2(bounds.northeast.latitude);
						area.setLongitude1(bounds.southwest.longitude);
						area.setLongitude2(bounds.northeast.longitude);
						area.setFilename(filename);

						intent.putExtra("area", (Parcelable) area);
						intent.putExtra("editmode", isEditMode());
						startActivityForResult(intent, 1);
					}
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				finish();
			}
		}
	}

	protected void reBound(Area area) {
		
		//Bound to the Danish map box if no Area is given
		if (area == null) {
			// The default box gets 10 pixels of padding. A given area is fitted edge to edge with
			// no padding, so it shows just as it was saved.
			map.moveCamera(CameraUpdateFactory.newLatLngBounds(denmarkBox, 10));
		} else {
			LatLngBounds box = area.getLatLngBounds();
			map.moveCamera(CameraUpdateFactory.newLatLngBounds(box, 0));
		}
	}
}
