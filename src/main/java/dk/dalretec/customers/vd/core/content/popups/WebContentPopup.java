/*
 * Activity that shows styled HTML in a transparent web view and closes on the close image or the
 * home action. onCreate builds one page from shared CSS and a zoomable viewport, then either a
 * winter area rebuilt from the intent (municipality heading, then each road's class title with its
 * salt or icy text) or a raw HTML string extra. For winter areas tagged deicing or icy it also
 * shows a button that toggles the push subscription through updatePushSubscribtion. Start and stop
 * are reported to the App singleton.
 */
package dk.dalretec.customers.vd.core.content.popups;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.model.Road;
import dk.dalretec.customers.vd.core.model.WinterArea;

import java.util.List;

@SuppressLint("SetJavaScriptEnabled")
public class WebContentPopup extends Activity {

	private static final String LOG_TAG = "WebContentPopup";
	
	WebView webView;
    private TextView subscribebtn;

    @Override
	protected void onStop() {
		super.onStop();
		App.getInstance().activityStopped(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		App.getInstance().activityStarted(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(LOG_TAG, "Starting WebContentPopup...");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
		boolean handled;
		
		switch (item.getItemId()) {
			case android.R.id.home:
				close();
				handled = true;
				break;
				
			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		try {
			setContentView(R.layout.popup_webcontent_activity);
			
			// The body is left open here; content is appended below and the body is closed just
			// before loading.
			String webcontent = "<html><head><style type=\"text/css\"> " +
					"p " + " { font-family:\"Helvetica Neue\"; font-size:16px; color:#030303;font-weight:normal; margin-bottom: 0px; background-color: transparent;} "+
					" li " + " { font-family:\"Helvetica Neue\"; font-size:16px; color:#030303;font-weight:normal; margin-bottom: 0px; background-color: transparent;}"+
					" a " + " { font-family:\"Helvetica Neue\"; font-size:16px; color:#030303;font-weight:normal; margin-bottom: 0px; background-color: transparent;}"+
					" h1 " +" { font-family:\"Helvetica Neue\"; font-size:18px; color:#030303;font-weight:bold; margin-bottom: 0px; background-color: transparent;} "+
					" h2 " +" { font-family:\"Helvetica Neue\"; font-size:16px; color:#030303;font-weight:bold; margin-bottom: 0px; background-color: transparent;} "+
			"</style><meta name='viewport' content='initial-scale=1.0,maximum-scale=10.0'/></head><body>";
			
			if (getIntent().hasExtra("winterarea")){
				// if the intent contains the extra "winterarea",
				// we know this is a winterarea, and we can treat it as such.
				final String tag = getIntent().getStringExtra("tag"); //salt or ice
				// Without a tag, setup ends here: nothing is loaded into the web view and the
				// close image gets no listener.
				if (tag == null) {
					return;
				}
				
				final WinterArea area = new WinterArea().buildFromIntent(getIntent());
				
				webcontent+="<h1>" + area.getMunicipalName()+"</h1>";
				
				List<Road> roads = area.getRoads();
				
				// One h2/p pair per road; a tag equal to deicing in any case picks the salt text
				// and every other tag the icy text, e.g. tag ICY gives getTextIcy().
				for (Road r : roads){
					webcontent += "<h2>" + r.getRoadClassTitle() + "</h2>";
					webcontent += "<p>" + (tag.equalsIgnoreCase("deicing")? r.getTextSalt() : r.getTextIcy()) + "</p>";
				}
				
				// Only these two tags show the subscribe button; for any other tag subscribebtn
				// stays null.
				if (tag.equalsIgnoreCase("deicing") || tag.equalsIgnoreCase("icy")){

					subscribebtn = (TextView) findViewById(R.id.follow_municipality_button);
					subscribebtn.setVisibility(View.VISIBLE);
					
					// The label reflects the follow state at creation; updatePushSubscribtion
					// changes it after each toggle.
					subscribebtn.setText(App.getInstance().isFollowing(area)? getString(R.string.unregister_push) : getString(R.string.register_push));
					
					subscribebtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							updatePushSubscribtion(area);
						}
					});
				}
				
			} else if (getIntent().hasExtra("POPUPHTMLASSTRING")){
				
				// Appended as is, inside the body; with neither extra the page is just the styled
				// empty body.
				webcontent += getIntent().getStringExtra("POPUPHTMLASSTRING");
				
			}
			
			webcontent += "</body>";

			webView = (WebView)findViewById(R.id.popupwebview);
			webView.getSettings().setJavaScriptEnabled(true);
			// Color 0 is fully transparent, so the layout behind the web view shows through.
			webView.setBackgroundColor(0);
			// The base URL makes relative references in the HTML resolve against the app's bundled
			// assets.
			webView.loadDataWithBaseURL("file:///android_asset/", webcontent, "text/html", "utf-8", null);
			
			ImageView close = (ImageView)findViewById(R.id.close);
			close.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					close();
				}
			});
			
		} catch (NullPointerException e) {
			e.printStackTrace();
			// A missing view or intent value during setup ends the activity instead of crashing
			// it.
			this.finish();
		}
	}

	/**
	 * Writes the flipped category to the content provider row whose syncId matches the area, then
	 * calls App.follow, sends a local REFRESH_MAP_BROADCAST and relabels the button from the
	 * computed category rather than asking App again. Any exception is printed and swallowed, so
	 * the steps after the failing one are skipped.
	 */
	private void updatePushSubscribtion(WinterArea area) {

		try {
			// toggle: category 1 means the area is followed after this call
			int category = App.getInstance().isFollowing(area) ? 0 : 1;
	        area.setCategory(category); 
	        
	        getApplicationContext().getContentResolver().update(WinterArea.CONTENT_URI, area.getContentValues(), "syncId== ?"
	        		, new String[] {area.getSyncId()});
	        
	        App.getInstance().follow(area, this);
	        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("REFRESH_MAP_BROADCAST"));
	        subscribebtn.setText(category == 1 ? getString(R.string.unregister_push) : getString(R.string.register_push));
	        
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void close() {
		Log.i(LOG_TAG, "Closing activity: " + this.toString());
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}


}
