/*
 * Shows a feedback form with an HTML help text above it and sends the entered message, name,
 * email, phone and contact choice through a FeedbackTask. The activity passes itself to the task
 * as its FeedbackHandler, so the progress dialog, the success dialog and the failure toast all
 * come from the callbacks below. A phone link inside the HTML is caught by the WebView client,
 * logged to analytics, confirmed in a dialog and then handed to the dialer. The caller gets
 * RESULT_OK only after the user acknowledges a 2xx reply.
 */
package dk.dalretec.customers.vd.core.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.service.FeedbackHandler;
import dk.dalretec.customers.vd.core.service.FeedbackTask;
import dk.dalretec.customers.vd.core.service.MailIntentService;
import dk.dalretec.customers.vd.core.util.analytics.Analytics;

public class FeedbackActivity extends ActionBarActivity implements FeedbackHandler {
	private static final String LOG_TAG = "FeedbackActivity";
	
	private Typeface customTypeface;
	private Typeface customTypefaceItalic;
	private ProgressDialog progressDialog;
	
	private CheckBox checkBox;
	
	/**
	 * Both the link match in the WebView and the dialer URI are built from this value, so the link
	 * in the feedback_call text must read exactly "tel:" followed by it, or tapping it does
	 * nothing.
	 */
	private final String NUMBER = "12345678";
	
	/**
	 * Lets the analytics call inside the anonymous WebViewClient pass the activity, since a bare
	 * this there would be the client.
	 */
	private final Activity activity = this;
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.i(LOG_TAG, "onStop()");
		 
		// Paired with activityStarted in onStart, so App sees each visible period of this screen
		// as a start followed by a stop.
		App.getInstance().activityStopped(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.i(LOG_TAG, "onStart()");
		
		App.getInstance().activityStarted(this);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		
		Button cancelButton = (Button) findViewById(R.id.cancelbutton);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent resultData = new Intent();
				// An empty intent with RESULT_CANCELED lets the caller tell a deliberate cancel
				// apart from a sent form.
				setResult(Activity.RESULT_CANCELED, resultData);
				FeedbackActivity.this.finish();
			}
		});
		
		Button sendButton = (Button) findViewById(R.id.sendbutton);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				send();
			}
		});
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.topbar)));
		getSupportActionBar().setTitle("Feedback");
		
		customTypeface = Typeface.createFromAsset(this.getAssets(), "HelveticaNeueLTStd-Roman.otf");
		customTypefaceItalic = Typeface.createFromAsset(this.getAssets(), "HelveticaNeueLTStd-It.otf");
		
		String webcontent = "<html><head><style type=\"text/css\">"
		+" p  { font-family:\"Helvetica Neue\"; font-size:16px; color:#030303;font-weight:normal; margin-bottom: 0px; background-color: transparent;}"
		+"  li  { font-family:\"Helvetica Neue\"; font-size:16px; color:#030303;font-weight:normal; margin-bottom: 0px; background-color: transparent;}"
		+" a  { font-family:\"Helvetica Neue\"; font-size:16px; color:#030303;font-weight:normal; margin-bottom: 0px; background-color: transparent;}"
		+" h1  { font-family:\"Helvetica Neue\"; font-size:18px; color:#030303;font-weight:bold; margin-bottom: 0px; background-color: transparent;}"
		+"  h2  { font-family:\"Helvetica Neue\"; font-size:16px; color:#030303;font-weight:bold; margin-bottom: 0px; background-color: transparent;}"
		+" </style><meta name='viewport' content='initial-scale=1.0,maximum-scale=10.0'/>"
		+"</head><body>";
		
		// The feedback_call string resource becomes the page body, styled by the CSS above.
		webcontent += getResources().getString(R.string.feedback_call);
		
		WebView webView = (WebView) findViewById(R.id.popupwebview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setBackgroundColor(Color.TRANSPARENT);
		// With the asset folder as base URL, relative references in the HTML resolve to files in
		// the app's assets.
		webView.loadDataWithBaseURL("file:///android_asset/", webcontent, "text/html", "utf-8", null);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				
				// Returning true for every URL keeps the WebView from navigating anywhere, and
				// only the exact tel link reacts. For example, "tel:12345678" matches, while
				// "tel:1234 5678" or a web link is silently ignored.
				if (url.equals("tel:" + NUMBER)) {
					// The tap is logged before the confirmation, so it is counted even when the
					// user declines.
					Analytics.doAnalyticsEvent(activity, Analytics.AnalyticsCategory.FEEDBACK, Analytics.AnalyticsAction.SELECT, "phonelink:" + NUMBER);
					AlertDialog.Builder builder = new AlertDialog.Builder(FeedbackActivity.this);
					builder
						.setTitle("Ring til Trafikcenteret")
						.setMessage("\u00d8nsker du at ringe til Trafikcenteret?")
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							
							  @Override
							public void onClick(DialogInterface dialog, int whichButton) {
								  // The mail service is started with the last known location
								  // before the dialer opens, and it runs whether or not a dialer
								  // app exists.
								  Location lastKnownLocation = App.getInstance().getLastLocation();
								  Intent mailIntent = new Intent(getApplicationContext(), MailIntentService.class);
								  mailIntent.putExtra("inputlocation", lastKnownLocation);
								  startService(mailIntent);
								  
								  call();
							  }
						})
					.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						
							  @Override
							public void onClick(DialogInterface dialog, int whichButton) {
							  }
						}).show();
				}
			return true;
			}
		});
		checkBox = (CheckBox) findViewById(R.id.feedbackcheckbox);
	}
	
	private void call() {
		try {
			// ACTION_DIAL only opens the dialer with the number filled in and places no call. If
			// no app handles it, a message says so.
			Intent callIntent = new Intent(Intent.ACTION_DIAL);
			callIntent.setData(Uri.parse("tel:" + NUMBER));
			startActivity(callIntent);
		} catch (ActivityNotFoundException activityException) {
			Toast.makeText(this, "Der er ingen app til at ringe op på denne enhed", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * All four fields are read at send time. When the contact checkbox is ticked, at least one of
	 * email or phone must be non-blank. Whitespace counts as blank, so a phone of "  " trims to
	 * length 0. The message field is not checked, so an empty message is still passed on.
	 */
	private void send() {
		
		EditText messageEditText = (EditText) findViewById(R.id.feedback_text);
		
		EditText nameEditText = (EditText) findViewById(R.id.feedback_name);
		
		EditText phoneEditText = (EditText) findViewById(R.id.feedback_phone);
		
		EditText emailEditText = (EditText) findViewById(R.id.feedback_email);
		
		String phoneText = phoneEditText.getText().toString();
		
		System.out.println("Phone " + phoneText);
		
		if (checkBox.isChecked()) {
			
			boolean emailEmpty = emailEditText.getText() == null || emailEditText.getText().toString().trim().length() == 0;
			boolean phoneEmpty = phoneEditText.getText() == null || phoneEditText.getText().toString().trim().length() == 0;
			
			if (emailEmpty && phoneEmpty) {
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setTitle("");
				alertDialog.setMessage("Du skal udfylde enten et gyldigt telefonnummer eller e-mail");
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent resultData = new Intent();
						// Only the dialog closes here. The activity stays open so the user can
						// fill in a field; nothing was sent, so the caller gets RESULT_CANCELED
						// if the user leaves now.
						setResult(Activity.RESULT_CANCELED, resultData);
						dialog.dismiss();
					}
				});
				alertDialog.show();
				// Focus moves to the email field so the user can start typing a contact right
				// away.
				emailEditText.requestFocus();
				return;
			}
		}
		
		// The untrimmed text goes to the task together with the checkbox state. Progress and
		// outcome come back through onTaskStarted, processResult and onTaskFinished.
		FeedbackTask task = new FeedbackTask(this, messageEditText.getText().toString(), nameEditText.getText().toString(), emailEditText.getText().toString(), phoneEditText.getText().toString(), checkBox.isChecked() );
		task.execute();
	}

	@Override
	public void processResult(int statuscode) {
		// Any status from 200 to 299 counts as success, for example 201 or 204. A status of 199,
		// 302 or 500 shows the failure toast and keeps the form open so it can be sent again.
		if (statuscode >= 200 && statuscode < 300) {
			// 200 series response, we assume data was received
			
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("Feedback");
			alertDialog.setMessage(getResources().getString(R.string.feedback_success));
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent resultData = new Intent();
					// RESULT_OK is set, and the activity finished, only when the user confirms the
					// success dialog.
					setResult(Activity.RESULT_OK, resultData);
					dialog.dismiss();
					FeedbackActivity.this.finish();
				}
			});
			alertDialog.show();
			
		} else {
			Toast.makeText(this, R.string.feedback_failed, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
    public void onTaskStarted() {
		if (this != null) {
        // A new dialog is created each time a task starts. onTaskFinished dismisses it and clears
        // the field, so a second finish call finds null and does nothing.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(this.getResources().getString(R.string.feedback_in_progress));
        progressDialog.show();
		}
    }
	@Override
    public void onTaskFinished() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			Log.i(LOG_TAG, "onOptionsItemSelected()");
			// Up navigation finishes without calling setResult, so the caller gets the default
			// cancelled result, or whatever the validation dialog set earlier.
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
}
