/*
 * Asks for a name for an area whose two corner coordinates come in as intent extras, with an
 * optional existing name to prefill. On save it builds an Area and inserts it through the content
 * resolver. It takes the row id from the returned URI, hands the area to GCMSaveAreaTask, and
 * returns RESULT_OK. Cancel and Up close the screen without inserting anything.
 */
package dk.dalretec.customers.vd.core.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.model.Area;
import dk.dalretec.customers.vd.core.service.gcm.GCMSaveAreaTask;

public class SaveAreaActivity extends ActionBarActivity {

    EditText edittext;
    double latitude1;
	double latitude2;
	double longitude1;
	double longitude2;
	private Typeface customTypeface;
	private Typeface customTypefaceItalic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);

	        
		    setContentView(R.layout.managearea_save);
		    
			// A missing coordinate extra becomes -1, and that value is stored as is.
			latitude1 = getIntent().getDoubleExtra("latitude1", -1);
			latitude2 = getIntent().getDoubleExtra("latitude2", -1);
			longitude1 = getIntent().getDoubleExtra("longitude1", -1);
			longitude2 = getIntent().getDoubleExtra("longitude2", -1);
		    edittext= (EditText) findViewById(R.id.nameedittext);
		    
		    if (getIntent().hasExtra("areaname")) {
		         String areaname = getIntent().getStringExtra("areaname");
		         edittext.setText(areaname);
		    }


		    Button cbutton = (Button)findViewById(R.id.cancelbutton);
		    cbutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel returns RESULT_CANCELED with an empty intent.
					Intent data = new Intent();
					setResult(RESULT_CANCELED,data);
					finish();
				}
			});
		    
		    Button button = (Button)findViewById(R.id.savebutton);
		    button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					save();
				}
			});
		    
		    //custom actionbar title
		    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		    getSupportActionBar().setDisplayShowTitleEnabled(true);
		    getSupportActionBar().setBackgroundDrawable(
		    		new ColorDrawable(getResources().getColor(R.color.topbar)));
		    getSupportActionBar().setTitle("Angiv navn");
			customTypeface = Typeface.createFromAsset(getAssets(), "HelveticaNeueLTStd-Roman.otf");
			customTypefaceItalic = Typeface.createFromAsset(getAssets(), "HelveticaNeueLTStd-It.otf");
	}

	private void save() {
		// An empty name does nothing, and the screen stays open.
		if (edittext.getEditableText().length()>0) {
			Area area = new Area();
			area.setName(edittext.getEditableText().toString());
			area.setLatitude1(latitude1);
			area.setLongitude1(longitude1);
			area.setLatitude2(latitude2);
			area.setLongitude2(longitude2);
			
			Uri uri = getContentResolver().insert(Area.CONTENT_URI, area.getContentValues());
			// The inserted row's URI ends in its id. Long.valueOf throws if that last segment is
			// not a number.
			long row = Long.valueOf(uri.getLastPathSegment());
			area.setId(row);
			GCMSaveAreaTask task = new GCMSaveAreaTask(this, area);
			task.execute(); 

			// The result is set and the screen closes as soon as execute returns.
			Intent data = new Intent();
		    setResult(RESULT_OK,data );
		    finish();
		}
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean ret=true;

		switch (item.getItemId()) {
	       // Up finishes without setResult, so the caller gets the default RESULT_CANCELED.
	       case android.R.id.home:
               finish();
	    	   break;
	       default:
	    	   ret=super.onOptionsItemSelected(item);
	    	   break;
	    }
	    return ret;
	}

}
