/*
 * Lets the user pick a position by panning a map, then returns the camera centre to the caller.
 * The map opens on the area passed in the "area" extra if there is one, otherwise on the app's
 * last known location, otherwise on a box around Denmark. Any camera movement greys out and
 * disables the OK button. Once the camera is idle and the map has finished loading, the centre is
 * looked up as a Danish address, shown in a text view, and OK is enabled again. OK returns the
 * position only when that lookup gave a non-empty address.
 */
package dk.dalretec.customers.vd.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import dk.dalretec.customers.vd.core.content.map.tasks.GoogleMapsInitializer;
import dk.dalretec.customers.vd.core.model.Area;

import java.util.List;
import java.util.Locale;

public class LocationFromMapActivity extends ActionBarActivity {
    protected static final String LOG_TAG = "LocFromMapActivity";

    /**
     * South-west and north-east corners of a box around Denmark, used by reBound when neither an
     * area nor a last location is available.
     */
    private static final LatLngBounds denmarkBox = new LatLngBounds(
            new LatLng(52.809402, 7.218017), new LatLng(58.095299, 13.150634));

    /**
     * Filled from the intent extras in onCreate. Null means reBound picks the camera itself.
     */
    Area area = null;
	private SupportMapFragment mapFragment;
	private GoogleMap map;
    /**
     * Copied from App's last known location in onCreate and stays null if there is none. reBound
     * then zooms to it at level 14.
     */
    private LatLng lastLocation = null;

    /**
     * Camera target captured when the map finishes loading after the camera stops moving. This is
     * the value the OK button returns.
     */
    private LatLng position;
    protected Geocoder geocoder;
    /**
     * Result of the latest getAddress call, where an empty string means no address was found. It
     * is still null before the first lookup, but OK stays disabled until then.
     */
    private String address;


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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_from_map);

        final TextView addressView = (TextView) findViewById(R.id.address_from_map);
        final Button okButton = (Button) findViewById(R.id.address_from_map_ok);
        // Starts disabled and drawn in a translucent black until the first address lookup
        // finishes.
        okButton.setEnabled(false);
        okButton.setTextColor(Color.parseColor("#42000000"));

        // Danish locale, so the geocoder returns Danish address text.
        geocoder = new Geocoder(this, new Locale("da"));

		mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
            public void onMapReady(GoogleMap googleMap) {
				map = googleMap;

                map.getUiSettings().setZoomControlsEnabled(false);
                map.getUiSettings().setMyLocationButtonEnabled(false);
                map.getUiSettings().setCompassEnabled(false);
                map.getUiSettings().setRotateGesturesEnabled(false);
                map.getUiSettings().setTiltGesturesEnabled(false);

                // Fires for user gestures and programmatic moves alike, so a position left over
                // from before a move can't be confirmed.
                map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                    @Override
                    public void onCameraMoveStarted(int i) {
                        okButton.setEnabled(false);
                        okButton.setTextColor(Color.parseColor("#42000000"));
                    }
                });

                map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        // Waits until the map has finished rendering before reading the target.
                        // Each idle event replaces the previous callback instead of stacking
                        // another one.
                        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                            @Override
                            public void onMapLoaded() {
                                position = map.getCameraPosition().target;
                                address = getAddress(position);
                                // getAddress signals "not found" with an empty string, so a
                                // placeholder text is shown instead.
                                addressView.setText(!"".equals(address) ? address : "Ingen adresse");
                                okButton.setEnabled(true);
                                okButton.setTextColor(Color.parseColor("#000000"));
                            }
                        });
                    }
                });

                // From API 23 the location permission is granted at runtime and must be checked
                // before enabling the my-location layer. Older versions grant it at install.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (App.getInstance().canAccessLocation()) {
						map.setMyLocationEnabled(true);
					}
				} else{
					map.setMyLocationEnabled(true);
				}

                // reBound is called whatever mapSizeLargerThanZero reports.
                new GoogleMapsInitializer(mapFragment, new GoogleMapsInitializer.GoogleMapsInitializerCallback() {
					@Override
					public void mapInitialized(boolean mapSizeLargerThanZero) {
						reBound(area);
					}
				}).start();
			}
		});

        Bundle b = getIntent().getExtras();
        if (b != null) {
            area = b.getParcelable("area");
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Vælg position fra kort");

        if (App.getInstance().getLastLocation() != null) {
            lastLocation = new LatLng(
                    App.getInstance().getLastLocation().getLatitude(),
                    App.getInstance().getLastLocation().getLongitude());
        }

        final Button backButton = (Button) findViewById(R.id.address_from_map_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty address shows a dialog and keeps the activity open, so no result is
                // sent.
                if (!"".equals(address)) {
                    // Falls back to the live camera target if no position was captured or either
                    // coordinate is exactly zero.
                    if (position == null || position.latitude == 0 || position.longitude == 0) {
                        position = map.getCameraPosition().target;
                    }
                    // The caller must first read the "bundle" extra and then the "position"
                    // parcelable inside it.
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("position", position);
                    Intent i = new Intent();
                    i.putExtra("bundle", bundle);
                    setResult(RESULT_OK, i);
                    finish();

                } else {
                    new AlertDialog.Builder(LocationFromMapActivity.this)
                            .setTitle("Ingen adresse")
                            .setMessage("Der blev desværre ikke fundet en adresse for den valgte lokation. Vælg venligst en ny.")
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        // Does nothing, so tapping the button only closes the
                                        // dialog.
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                        }
                                    }
                            ).show();
                }
            }
        });
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item){
	    boolean retvalue;
	    // The action-bar up arrow cancels explicitly. The back button above finishes without
	    // setting a result, which Android reports as RESULT_CANCELED.
	    if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            retvalue = true;
        } else {
            retvalue = super.onOptionsItemSelected(item);
        }
        return retvalue;
	}

    public String getAddress(LatLng latLng){
        Log.i(LOG_TAG, "getAddress() for: " + latLng);
        String addressText = "";
        try {
            if (latLng.latitude == 0 && latLng.longitude == 0) {
                addressText = "";
            } else {
                List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                String address = addresses.get(0).getAddressLine(0);
                String city = addresses.get(0).getAddressLine(1);
                String country = addresses.get(0).getAddressLine(2);
                addressText = "";
                addressText += address != null ? address : "";
                addressText += city != null ? ", " + city : "";
                addressText += country != null ? ", " + country : "";

                if (addressText.equals(addresses.get(0).getCountryName())) {
                    addressText = "";
                } else {
                    Log.i(LOG_TAG, latLng + " --> " + address + " - " + city);
                }
            }
        } catch (Exception e) {
            e.printStackTrace(); // getFromLocation() may sometimes fail
        }
        return addressText;
    }

	/**
	 * Needs the map to be ready. Without an area it animates to the last location at zoom 14, or
	 * else fits denmarkBox with 10 px padding. With an area it fits the area's bounds with no
	 * padding.
	 */
	public void reBound(Area area){
		if(area == null){
            if (lastLocation != null) {
                    CameraPosition cameraPosition = new CameraPosition.Builder().target(
                    		lastLocation).zoom(14).build();
            		map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }  else {
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(denmarkBox, 10));
                }
        } else {
            LatLngBounds box = area.getLatLngBounds();
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(box, 0));
        }
	}
}
