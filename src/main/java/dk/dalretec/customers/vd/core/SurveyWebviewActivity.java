/*
 * Shows a configured survey in a WebView and records when the user has completed it. onCreate
 * first reads the survey's url and end text from the settings and finishes straight away if either
 * is missing. Otherwise setupWebview appends a URL-encoded JSON payload of device and date details
 * to the url and loads it. After every page load the page HTML is sent back through a JavaScript
 * bridge, which marks the survey finished in the settings once the end text appears. Leaving
 * before that asks for confirmation and, if confirmed, stores the time of leaving.
 */
package dk.dalretec.customers.vd.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import dk.dalretec.customers.vd.core.model.Settings;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class SurveyWebviewActivity extends ActionBarActivity {
    private static final String LOG_TAG = "SurveyWebviewActivity";

    private static String SURVEY_URL = "http://ts.ktrmr.com/surveyv.aspx?i.project=P62042&s=NRD51&id=1&chk=na&pid=auto&src=1004195";
    /**
     * Set by getSurveyInfo and then extended with the payload parameter in setupWebview, so
     * setupWebview must run once and only after getSurveyInfo has succeeded.
     */
    private String url;
    /**
     * Text whose presence anywhere in a loaded page's HTML counts as completion of the survey.
     */
    private String endText;

    WebView mWebView;
    ProgressBar mProgressBar;
    /**
     * Fixed references to this activity so the anonymous listeners and the bridge class can reach
     * it as a Context or an Activity.
     */
    final Context context = this;
    final Activity activity = this;
    /**
     * Fetched once, when the activity object is constructed, and used by getSurveyInfo, getPayload
     * and the dialog's confirm button.
     */
    Settings settings = App.getInstance().getSettings();


    /**
     * Starts the activity with a plain intent and no extras, because all survey data is read from
     * the settings.
     */
    public static void launchActivity(Context ctx) {
        Intent intent = new Intent(ctx, SurveyWebviewActivity.class);
        ctx.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSurveyInfo();
        // getSurveyInfo calls finish() when the survey data is missing, and url then stays null;
        // without this return, setupWebview would build and load "null&payload=...".
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_survey_webview);
        mWebView = (WebView) findViewById(R.id.webView);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The up arrow this enables is routed to onBackPressed in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupWebview();
    }

    private void setupWebview() {
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The progress bar is hidden on every finished load and shown again by
                // onPageStarted, so it tracks each page of the survey.
                mProgressBar.setVisibility(View.GONE);
                // Process the html of the web page to search for 'the survey is completed' html code
                view.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        };

        // If getPayload returns null because encoding failed, "%7B%7D", the percent-encoded form
        // of "{}", is sent instead. The parameter begins with "&", so it is added after whatever
        // query string url already has.
        String payload = "&payload=" + (getPayload() != null ? getPayload() : "%7B%7D");
        url += payload;

        Log.i(LOG_TAG, url);
        mWebView.setWebViewClient(webViewClient);

        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The name must match window.HTMLOUT in the script run by onPageFinished, and the
        // interface is registered before loadUrl so the first page can already call it.
        mWebView.addJavascriptInterface(new SurveyJavaScriptInterface(), "HTMLOUT");
        mWebView.loadUrl(url);
    }

    /**
     * Builds a JSON object with the OS release, device model, install date and current time, both
     * dates formatted as dd-MM-yyyy HH:mm, and returns it URL-encoded as UTF-8.
     */
    private String getPayload() {
        SimpleDateFormat dateFomat = new SimpleDateFormat("dd-MM-yyyy HH:mm");

        Date answerDate = new Date();
        String answerDateString = dateFomat.format(answerDate);

        Date installDate = settings.getUpdateInitial();
        String installDateString = dateFomat.format(installDate);

        JSONObject jsonInfo = new JSONObject();
        try {
            jsonInfo.put("os", "Android " + Build.VERSION.RELEASE);
            jsonInfo.put("platform", Build.MODEL);
            jsonInfo.put("installDate", installDateString);
            jsonInfo.put("answerDate", answerDateString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String encodedJSONInfo = null;
        try {
            // Falls back to an encoded empty object when any put failed, so the survey receives
            // either all four fields or none.
            if (jsonInfo.has("os") && jsonInfo.has("platform") && jsonInfo.has("installDate") && jsonInfo.has("answerDate")) {
                encodedJSONInfo = URLEncoder.encode(jsonInfo.toString(), "UTF-8");
            } else {
                encodedJSONInfo = URLEncoder.encode("{}", "UTF-8");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null only when URLEncoder.encode threw.
        return encodedJSONInfo;
    }


    /**
     * Reads url and endText from the survey object in the settings. If the object or either key is
     * missing, or reading fails, it calls finish() and leaves the fields unset, which onCreate
     * detects with isFinishing().
     */
    private void getSurveyInfo() {
        JSONObject survey = settings.getSurvey(context);
        Log.i(LOG_TAG, "" +survey);

        if (survey != null && survey.has("url") && survey.has("endText")) {
            try {
                url  = survey.getString("url");
                endText = survey.getString("endText");
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(LOG_TAG, "Error retriving info");
                finish();
                return;
            }
        } else {
            Log.i(LOG_TAG, "Survey == null OR doesen't contain all info");
            finish();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The up arrow goes through onBackPressed so that it gets the same confirmation as
                // the back key.
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Settings settings = App.getInstance().getSettings();
        // This flag is set by SurveyJavaScriptInterface.processHTML once the end text has been
        // seen.
        boolean isFinished = settings.isSurveyFinished(this);
        if (!isFinished) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            // Setting Dialog Title
            alertDialog.setTitle("Vil du afslutte?");
            // Setting Dialog Message
            alertDialog.setMessage("Undersøgelsen er endnu ikke afsluttet. Er du sikker på du vil lukke spørgeskemaet?");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ja", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Confirming stores the current time through setUpdateSurvey before the
                    // activity closes, while the negative button has an empty listener and only
                    // dismisses the dialog, so the survey stays open.
                    settings.setUpdateSurvey(context, new Date());
                    activity.finish();
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Nej, jeg vil fortsætte", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            // Showing Alert Message
            alertDialog.show();
        } else {
            finish();
        }

    }


    /**
     * An inner, non-static class, so it reads endText and context directly from the enclosing
     * activity.
     */
    class SurveyJavaScriptInterface {
        @JavascriptInterface
        public void processHTML(String html) {
            // Mark the survey as finished once its end text shows up in the page
            if (html.contains(endText)) {
                Log.i(LOG_TAG, "The Survey is completed");
                Settings settings = App.getInstance().getSettings();
                // The flag is kept in the settings, so a later back press closes the activity
                // without asking.
                settings.setIsSurveyFinished(context, true);
                // The bridge runs on a thread of the WebView's own, so the toast is shown from the main thread
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(context, "Din besvarelse er registreret", Toast.LENGTH_SHORT).show();
                    }
                });
            }

        }
    }
}
