/*
 * Base activity for an "about" screen that renders HTML in a WebView. onCreate builds a page head
 * with fixed styles and a jQuery script, then lets the subclass append body content through
 * addToWebContent. It fills the {0}, {1} and {2} placeholders with the app version name, version
 * code and part of Constants.SERVER before loading the page. readStringFromFile reads a raw
 * resource into one string. Start and stop are reported to the App singleton.
 */
package dk.dalretec.customers.vd.core.fragments;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.webkit.WebView;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.Constants;
import dk.dalretec.customers.vd.core.R;

import java.io.InputStream;
import java.util.Scanner;

@SuppressLint("SetJavaScriptEnabled")
public abstract class AboutFragment extends ActionBarActivity {

    private Typeface customTypeface ;
    private Typeface customTypefaceItalic ;

	@Override
	protected void onStop() {
		super.onStop();
		App.getInstance().activityStopped(this);
	}

	@Override
    public void onStart() {
		super.onStart();
		App.getInstance().activityStarted(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about);

		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.topbar)));

        getSupportActionBar().setTitle("Om");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Create the font from the asset folder
        customTypeface = Typeface.createFromAsset(getAssets(),"HelveticaNeueLTStd-Roman.otf");
        customTypefaceItalic = Typeface.createFromAsset(getAssets(),"HelveticaNeueLTStd-It.otf");



        // The inline script makes every link react to both click and touchend by navigating
        // straight to its href. It relies on the jQuery file being resolved against the asset base
        // URL set below.
        String webcontent = "<html><head><meta name='viewport' content='initial-scale=1.0,maximum-scale=10.0'/><style type=\"text/css\"> " +
		        "p " +
		        " " +
		        "{ font-family:\"Helvetica Neue\"; font-size:16px; color:#030303;font-weight:normal; margin-bottom: 0px; background-color: transparent;} " +
		        " " +
		        "li " +
		        " " +
		        "{ font-family:\"Helvetica Neue\"; font-size:16px; color:#030303;font-weight:normal; margin-bottom: 0px; background-color: transparent;} " +
		        "a " +
		        " " +
		        "{ font-family:\"Helvetica Neue\"; font-size:16px; color:#030303;font-weight:normal; margin-bottom: 0px; background-color: transparent;} " +

		        "h1 " +
		        " " +
		        "{ font-family:\"Helvetica Neue\"; font-size:18px; color:#030303;font-weight:bold; margin-bottom: 0px; background-color: transparent;} " +

		        " h2 " +
		        " " +
		        "{ font-family:\"Helvetica Neue\"; font-size:16px; color:#030303;font-weight:bold; margin-bottom: 0px; background-color: transparent;} " +
		        "</style>" +
		        "<script src='jquery-2.0.0.js'></script></script>" +

		        "<script>" +

		        "$(document).ready(function(){" +

		        "$('a').on('click touchend', function(e) {" +
		        "var el = $(this);" +
		        "var link = el.attr('href');" +
		        "window.location = link;" +
		        "});" +

		        "});" +

		        "</script>" +
		        "</head><body>";
        // The subclass returns this string with its body markup appended; any placeholders it
        // includes are substituted next.
        webcontent = addToWebContent(webcontent);

		// Both numbers come from this app's own package info. If the lookup fails, the stack trace
		// is printed and the {0} and {1} markers stay in the page as they are.
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0)
					.versionName;
			int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			// String.replace swaps every occurrence, so a placeholder may appear several times in
			// the body.
			webcontent = webcontent.replace("{0}", versionName);
			webcontent = webcontent.replace("{1}", "" + versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Takes the four characters after "://" in SERVER (e.g. "prod" for "https://prod...").
		webcontent = webcontent.replace("{2}", Constants.SERVER.substring(Constants.SERVER.indexOf("://") + 3, Constants.SERVER.indexOf("://") + 7));
        
        webcontent = webcontent + "</body>";
		WebView web = (WebView) findViewById(R.id.web);
		// JavaScript is needed for the jQuery link handler in the head.
		web.getSettings().setJavaScriptEnabled(true);
        web.setBackgroundColor(Color.TRANSPARENT);
        // The asset base URL lets the relative script src 'jquery-2.0.0.js' load from the app's
        // assets folder.
        web.loadDataWithBaseURL("file:///android_asset/", webcontent, "text/html", "utf-8", null);
        // Alpha 1 of 255 leaves the background almost fully transparent.
        web.setBackgroundColor(Color.argb(1, 0, 0, 0));		
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // The Up arrow closes the screen; other items go to the default handler.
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

    
    public String readStringFromFile(int id){
        InputStream is = getResources().openRawResource(id);
        // The \A delimiter matches only at the start of input, so next() returns the whole stream
        // as one token; an empty resource gives "".
        Scanner s = new Scanner(is).useDelimiter("\\A");
        String value = s.hasNext() ? s.next() : "";
        s.close();
        return value;
    }

    /**
     * Receives the head markup and must return it with the page body appended; the closing body
     * tag is added afterwards.
     */
    protected abstract String addToWebContent(String webcontent);
}
