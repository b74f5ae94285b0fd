/*
 * Lets the user pick a location and returns it to the caller as a LatLng. Three paths end the
 * screen with RESULT_OK and the same result shape: an Intent extra "bundle" holding a Bundle whose
 * "position" entry is the LatLng. These paths are tapping the my-location row when a device
 * position is known, picking a geocoder suggestion, and a point returned by
 * LocationFromMapActivity. Typed text of at least THRESHOLD characters is posted to
 * MyMessageHandler, which geocodes it and calls notifyResult to refill the adapter. A click on a
 * row indexes back into that same address list. Location updates started by this screen are
 * tracked in startedLocation, so they follow the activity's start and stop.
 */
package dk.dalretec.customers.vd.core.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.ArrayAdapterNoFilter;
import dk.dalretec.customers.vd.core.LocationFromMapActivity;
import dk.dalretec.customers.vd.core.R;

import java.io.IOException;
import java.util.List;

public class AddressSearchActivity extends ActionBarActivity implements TextWatcher {

    protected static final String LOG_TAG = "AddressSearchActivity";

    /**
     * The only message code MyMessageHandler acts on; beforeTextChanged removes pending messages
     * by this code.
     */
    private static final int MESSAGE_TEXT_CHANGED = 0;

    /**
     * With zero, each lookup is queued without waiting; beforeTextChanged can still remove one
     * that has not run yet.
     */
    private static final int AUTOCOMPLETE_DELAY = 0;

    /**
     * Minimum text length for a lookup, also used as the AutoCompleteTextView threshold; for
     * example "Aa" gives no suggestions but "Aar" does.
     */
    private static final int THRESHOLD = 3;

    private AutoCompleteTextView locationTextView;
    private LinearLayout myLocation;
    private ArrayAdapter<String> autoCompleteAdapter;

    /**
     * Latest geocoder results. notifyResult keeps them index-aligned with the adapter rows, and
     * onClick relies on that.
     */
    private List<Address> autoCompleteSuggestionAddresses;

    /**
     * The last known device location, or null while none is available.
     */
    private LatLng lastLocation = null;

    /**
     * The location chosen by the user; null until one is picked.
     */
    private LatLng locationLatLng = null;

    protected Geocoder geocoder;

    private Handler messageHandler;

    private InputMethodManager imm;

    /**
     * Set before the field is prefilled so that setText triggers no lookup; the next onTextChanged
     * clears it.
     */
    private boolean skipNextLookup = false;

    /**
     * True only when this screen started location updates itself, so only those updates are
     * stopped and restarted here.
     */
    private boolean startedLocation = false;
    /**
     * Set near the end of onCreate; onConnection checks it because setupMyLocation needs
     * myLocation and the row's views.
     */
    private boolean hasCreated = false;

    static AddressSearchActivity instance;

    public static AddressSearchActivity getInstance() {
        if (instance == null) {
            instance = new AddressSearchActivity();
        }

        return instance;
    }

    @Override
    protected void onStart() {
        super.onStart();
        App.getInstance().activityStarted(this);
        // Updates this screen started are stopped in onStop, so they start again on return.
        if(startedLocation){
            App.getInstance().startLocation();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(LOG_TAG, "onStop()");
        App.getInstance().activityStopped(this);
        if(startedLocation){
            App.getInstance().stopLocation();
        }
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Static reference to the running screen, read through getInstance.
        instance = this;
		
		setContentView(R.layout.address_search);

        imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

        geocoder = new Geocoder(this);

        locationTextView = (AutoCompleteTextView) findViewById(R.id.choose_location);
        setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);

        // The handler is created on the UI thread, so lookups run on that thread's looper; it
        // holds the application context rather than this activity.
        messageHandler = new MyMessageHandler(getApplicationContext());

        autoCompleteAdapter = new ArrayAdapterNoFilter(this, android.R.layout.simple_dropdown_item_1line);
        // Automatic notifications are off so notifyResult can clear and refill the rows, then
        // notify once at the end.
        autoCompleteAdapter.setNotifyOnChange(false);

        setupAutoCompleteTextView(locationTextView);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Find lokation");

        // Seeds lastLocation from App's cached fix, if there is one, so the my-location row can
        // answer at once.
        if(App.getInstance().getLastLocation() != null)
            lastLocation = new LatLng(App.getInstance().getLastLocation().getLatitude(), App.getInstance().getLastLocation().getLongitude());

        myLocation = (LinearLayout) findViewById(R.id.my_location);
        myLocation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Without a known position, the row shows a message instead of returning a result.
                if (lastLocation != null) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    Bundle bundle = new Bundle();
                    // Same result shape as onClick and onActivityResult: a Bundle under "bundle"
                    // holding the LatLng as "position".
                    bundle.putParcelable("position", lastLocation);

                    Intent i = new Intent();
                    i.putExtra("bundle", bundle);
                    setResult(RESULT_OK, i);
                    finish();
                } else {
                    makeDialog("Din lokation er i øjeblikket ikke tilgængelig.");
                }
            }
        });

        LinearLayout locationFromMap = (LinearLayout) findViewById(R.id.choose_on_map);
        locationFromMap.setOnClickListener(new View.OnClickListener() /* Launch the map. */ {

            @Override
            public void onClick(View arg0) {
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                Intent i = new Intent(getApplicationContext(), LocationFromMapActivity.class);
                // Request code 1 is the value onActivityResult checks for.
                startActivityForResult(i,1);
            }
        });
        final ImageView clearsearchtext = (ImageView)findViewById(R.id.clear_search_text);
        clearsearchtext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationTextView.setText("");
            }
        });
        hasCreated = true;
        try {
            // From API 23, location access is granted at runtime. Updates start only when App
            // reports access; without it the row is greyed out and nothing starts. Older versions
            // skip the check.
            if (Build.VERSION.SDK_INT >= 23) {
                if (App.getInstance().canAccessLocation()) {
                    if (App.getInstance().getLastLocation() != null)
                        lastLocation = new LatLng(App.getInstance().getLastLocation().getLatitude(), App.getInstance().getLastLocation().getLongitude());
                    else {
                        // Runs after the click listener is attached at the top, since
                        // setOnClickListener makes a view clickable again. The row stays disabled
                        // until onConnection supplies a position, and the updates started here are
                        // recorded for the lifecycle methods to stop.
                        setupMyLocation(false);
                        App.getInstance().startLocation();
                        startedLocation = true;
                    }
                }
                else {
                    setupMyLocation(false);
                }
            }
            else {
                if (App.getInstance().getLastLocation() != null)
                    lastLocation = new LatLng(App.getInstance().getLastLocation().getLatitude(), App.getInstance().getLastLocation().getLongitude());
                else {
                    setupMyLocation(false);
                    App.getInstance().startLocation();
                    startedLocation = true;
                }
            }
        }
        catch(Exception ex){
            // Any failure in the location setup is logged, and the screen stays usable for text
            // search and the map.
            Log.e(LOG_TAG, ex.getMessage() + ex.getStackTrace().toString());
        }
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up cancels: the caller gets RESULT_CANCELED with no data, and any updates this screen
        // started are stopped first.
        boolean handled = true;
        if (item.getItemId() == android.R.id.home) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            setResult(RESULT_CANCELED);
            if (startedLocation) {
                App.getInstance().stopLocation();
            }
            finish();
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Looks up geocoder suggestions for the entered text and fills the autocomplete list.
     */
    private class MyMessageHandler extends Handler {

        private Context context;

        public MyMessageHandler(Context context) {
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_TEXT_CHANGED: {
                // The text captured by onTextChanged at the time of posting.
                String enteredText = (String) msg.obj;

                try {
                    // First asks for up to 3 matches with ", Denmark" appended, so "Aarhus" is
                    // sent as "Aarhus, Denmark"; if that yields none, the raw text is tried.
                    autoCompleteSuggestionAddresses = new Geocoder(this.context).getFromLocationName(
                            enteredText + ", Denmark", 3);

                    if (autoCompleteSuggestionAddresses.size() < 1) {
                        autoCompleteSuggestionAddresses = new Geocoder(this.context).getFromLocationName(
                                enteredText, 3);
                    }

                    if (!autoCompleteSuggestionAddresses.isEmpty()){
                        Log.i(LOG_TAG, autoCompleteSuggestionAddresses.get(0).toString());
                    }

                    // The handler runs on the UI thread, so the adapter is changed directly.
                    notifyResult(autoCompleteSuggestionAddresses);
                } catch (IOException ex) {
                    // On a geocoder I/O failure the previous suggestions stay in place.
                    Log.e(LOG_TAG, "Failed to get autocomplete suggestions", ex);
                }

                break;
            }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Drops a lookup still waiting in the queue, so only the newest text gets geocoded.
        messageHandler.removeMessages(MESSAGE_TEXT_CHANGED);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String value = s.toString();

        // Short or empty text, or the single change caused by prefilling, clears the suggestions
        // instead. That branch also resets skipNextLookup, so later typing looks up normally.
        if (!"".equals(value) && value.length() >= THRESHOLD && !skipNextLookup) {
            Message msg = Message.obtain(messageHandler, MESSAGE_TEXT_CHANGED, s.toString());
            messageHandler.sendMessageDelayed(msg, AUTOCOMPLETE_DELAY);
        } else {
            autoCompleteAdapter.clear();
            skipNextLookup = false;
        }

        // Emptying the field forgets a previously chosen location.
        if ("".equals(locationTextView.getText().toString())) {
            locationLatLng = null;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void setupAutoCompleteTextView(AutoCompleteTextView searchField) {
        searchField.addTextChangedListener(this);

        searchField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is the row index, which notifyResult keeps equal to the index
                // in autoCompleteSuggestionAddresses.
                onClick(position);
            }
        });

        locationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationTextView.setCursorVisible(true);
            }
        });

        searchField.setThreshold(THRESHOLD);
        searchField.setAdapter(autoCompleteAdapter);

        /* Prefill the field with the caller's current input, if any. */
        Intent i = getIntent();

        // Must be set before setText below, because setText notifies text watchers synchronously.
        // Without a prefill, the first short input clears the flag.
        skipNextLookup = true; // Skip suggestions for the prefilled text.

        if (i != null && i.getStringExtra("currentInput") != null &&
            !i.getStringExtra("currentInput").isEmpty()) {
            locationTextView.setCursorVisible(true);
            locationTextView.setText(i.getStringExtra("currentInput"));
            locationTextView.requestFocus();

            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            locationTextView.setSelection(0);
        }
        else {
            locationTextView.setCursorVisible(false);
        }
    }

    private void onClick(int position) {

        // Positions beyond the latest geocoder results are ignored.
        if (position < autoCompleteSuggestionAddresses.size()) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            // Updates this screen started are stopped before the result is returned.
            if (startedLocation) {
                App.getInstance().stopLocation();
            }

            final Address selected = autoCompleteSuggestionAddresses.get(position);

            locationLatLng =
                new LatLng(selected.getLatitude(),
                           selected.getLongitude());

            Bundle bundle = new Bundle();
            bundle.putParcelable("position", locationLatLng);

            Intent i = new Intent();
            i.putExtra("bundle", bundle);
            setResult(RESULT_OK, i);
            finish();
        }
    }
	
    /**
     * Rebuilds the rows from autoCompleteSuggestionAddresses.
     */
    private void notifyResult(final List<Address> suggestions) {

        // Rows must match the latest results, since a click indexes into them
        autoCompleteAdapter.clear();
        for (int i = 0; i < autoCompleteSuggestionAddresses.size(); i++) {
            String address = autoCompleteSuggestionAddresses.get(i).getAddressLine(0);
            String city    = autoCompleteSuggestionAddresses.get(i).getAddressLine(1);
            String country = autoCompleteSuggestionAddresses.get(i).getAddressLine(2);
            String completeAddress = "";
            // Joins up to three address lines with ", ": all three when a country line exists,
            // address and city when only the city exists, otherwise the address alone.
            if (country != null) {
                completeAddress = address + ", " + city + ", " + country;
            } else if (city != null) {
                completeAddress = address + ", " + city;
            } else {
                completeAddress = address;
            }

            boolean doesContain = false;
            for (int j = 0; j < autoCompleteAdapter.getCount(); j++) {
                if (autoCompleteAdapter.getItem(j).equals(completeAddress)) {
                    doesContain = true;
                    break;
                }
            }
            // A result whose text is already listed is dropped from the results too, so row i
            // stays result i.
            if (doesContain) {
                // Example: for results "A", "A", "B", the first is inserted at row 0. The
                // duplicate is removed and i drops back to 0, so "B", now at index 1, becomes row
                // 1.
                autoCompleteSuggestionAddresses.remove(i--);
            } else {
                autoCompleteAdapter.insert(completeAddress, i);
            }
        }
        // A single notification after all inserts, since setNotifyOnChange(false) suppressed one
        // per insert.
        autoCompleteAdapter.notifyDataSetChanged();
    }
    
    /**
     * Reverse-geocodes one point into display text. The point (0,0) is treated as no point, and
     * any failure, including an empty result list, gives "".
     */
    public String getAddress(LatLng latlng) {

        Log.i(LOG_TAG, "getAddress()");
        String display = "";
        try {
            if (latlng.latitude == 0 && latlng.longitude == 0) {
                display = "";
            } else {
                List<Address> addresses = geocoder.getFromLocation(latlng.latitude, latlng.longitude,
                        1);
                String address = addresses.get(0).getAddressLine(0);
                String city    = addresses.get(0).getAddressLine(1);
                String country = addresses.get(0).getAddressLine(2);
                Log.i(LOG_TAG, latlng + " --> " + address + " - " + city + " - " + country);
                if (country != null) {
                    display = address + ", " + city + ", " + country;
                } else {
                    display = address + ", " + city;
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            display = "";
        }
        return display;
    }
    
    /**
     * Forward-geocodes the text to the first match's coordinates; no match or any exception
     * returns null.
     */
    public LatLng getLatLng(String input) {
        Log.i(LOG_TAG, "getLatLng()");
        LatLng latlng = null;

        try {
            Address address = geocoder.getFromLocationName(input, 1).get(0);

            double lat = address.getLatitude();
            double lon = address.getLongitude();
            latlng = new LatLng(lat, lon);
            Log.i(LOG_TAG, input + " --> " + latlng);

        } catch (Exception ex) {
            ex.printStackTrace();
            latlng = null;
        }

        return latlng;
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

        Log.i(LOG_TAG, "onActivityResult()");

        // Only a successful result from the map picker (request 1) is passed on; a cancelled map
        // leaves this screen open.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (startedLocation) {
                App.getInstance().stopLocation();
            }

            // The map picker returns the same "bundle"/"position" shape that this screen hands on
            // to its own caller.
            locationLatLng =
                ((Bundle)data.getParcelableExtra("bundle")).getParcelable("position");

            Bundle bundleOut = new Bundle();
            bundleOut.putParcelable("position", locationLatLng);

            Intent intentOut = new Intent();
            intentOut.putExtra("bundle", bundleOut);

            setResult(RESULT_OK, intentOut);
            finish();
        }
	}

    private void makeDialog(String text) {
        // Shows the text with a single OK button that only dismisses the dialog.
        new AlertDialog.Builder(this).setMessage(text)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }

    /**
     * true restores the normal icon and opaque grey text and makes the row clickable; false swaps
     * in the unavailable icon, fades the text to alpha 0x44 and stops clicks.
     */
    public void setupMyLocation(boolean canAccessLocation){
        if(canAccessLocation){
            myLocation.setClickable(true);
            ((ImageView)findViewById(R.id.my_location_img)).setImageResource(R.drawable.icon_845_location_target);
            ((TextView)findViewById(R.id.my_location_text)).setTextColor(Color.parseColor("#FF757575"));
        }
        else{
            myLocation.setClickable(false);
            ((ImageView)findViewById(R.id.my_location_img)).setImageResource(R.drawable.icon_845_location_target_unavailable);
            ((TextView)findViewById(R.id.my_location_text)).setTextColor(Color.parseColor("#44757575"));
        }
    }

    public void onConnection(LatLng loc) {
        // Stores the new position. The row is enabled only once onCreate has found its views and
        // only for a non-null position, so a null clears lastLocation and leaves the row as it
        // was.
        lastLocation = loc;
        if (hasCreated && loc != null) {
            setupMyLocation(true);
        }
    }
}
