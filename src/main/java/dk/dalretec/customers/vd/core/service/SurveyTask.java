/*
 * Checks the server for a questionnaire for this app and device and stores it in Settings.
 * askForSurvey runs the request on an AsyncTask, and a local SURVEY_BROADCAST follows whatever the
 * outcome. A survey whose id differs from the stored one is saved and marked to show and
 * unfinished, with its update time reset to epoch zero. An empty response, or one missing a
 * required key, stores an empty JSONObject instead. The entity sync hooks are empty overrides.
 */
package dk.dalretec.customers.vd.core.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.Constants;
import dk.dalretec.customers.vd.core.model.AbstractEntity;
import dk.dalretec.customers.vd.core.model.RoadWork;
import dk.dalretec.customers.vd.core.model.Settings;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SurveyTask extends AbstractSyncEntityHandler<RoadWork> {

	private static final String LOG_TAG = "SurveyTask";
	public static final String SURVEY_BROADCAST = "SURVEY_BROADCAST";
	
	public JSONObject survey = null;
    private String url = Constants.URLPREFIX + "questionnaire";

    private Context ctx;
    /**
     * -1 stands for no stored survey, so any received id other than -1 counts as new.
     */
    private int existingId = -1;

    /**
     * Read from the app singleton when the task is constructed.
     */
    Settings settings =  App.getInstance().getSettings();

    public SurveyTask(Context context) {
		super(context, Constants.URLPREFIX + "questionnaire", null, null);
        this.ctx = context;
    }

	public void askForSurvey() {
		new CheckForSurvey().execute();
	}

	private void getSurvey() {
		Log.i(LOG_TAG, "Check for surveys...");
		// The app's visible label is sent as appId.
		String appName = acquireAppName();
		if (appName != null) {
			Map<String,String> parameters = new HashMap<String,String>();
			parameters.put("appId", appName);
	        parameters.put("deviceType", "ANDROID");
	        parameters.put("deviceId", App.getInstance().id());

	        try {
	            JSONArray result = executeHttpGetArray(url, parameters, null, null, "GET", ctx);
	            if (result.length() > 0) {
	            	survey = result.getJSONObject(0);
	            	Log.i(LOG_TAG, ""+survey);
					// Only a non-empty stored survey supplies existingId.
					if (settings.getSurvey(ctx) != null && settings.getSurvey(ctx).length() > 0) {
						existingId = settings.getSurvey(ctx).getInt("id");
					}
					// All seven keys are required; otherwise the stored survey is replaced with an
					// empty object.
					if (survey != null && survey.length() > 0 && survey.has("id") && survey.has("menuText") && survey.has("popupText") && survey.has("url") && survey.has("popupInitialDelay") && survey.has("popupRepeatDelay") && survey.has("endText")) {
	            		// When the id matches, the stored survey and the user's show and finished
	            		// flags are left unchanged.
	            		if (survey.getInt("id") != existingId) {
							settings.setShowSurvey(ctx,true);
							settings.setIsSurveyFinished(ctx,false);
							settings.setUpdateSurvey(ctx,new Date(0));
							settings.setSurvey(ctx,survey);
	            		}
	            	} else {
						settings.setSurvey(ctx,new JSONObject());
	            	}
            	} else {
					settings.setSurvey(ctx,new JSONObject());
            	}
	        } catch(Exception e) {
	        	Log.e(LOG_TAG, "Error for url: " + url, e);
	        }

        }	        
	}
	
	/**
	 * The network call runs in doInBackground, and the broadcast is sent from onPostExecute on the
	 * main thread.
	 */
	private class CheckForSurvey extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			getSurvey();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			sendBroadcastMessage(ctx, "");
		}		
	}

	// Broadcast message to notify the rest of the app that the survey check has finished.
	private void sendBroadcastMessage(Context ctx, String message) {
	    Intent intent = new Intent(SURVEY_BROADCAST);
	    intent.putExtra("message", message);
	    LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
	}
	
    /**
     * Looks up the application label of the app context's package through PackageManager.
     */
    public String acquireAppName() {
        PackageManager pm = App.getInstance().getContext().getPackageManager();
         ApplicationInfo ai;
         try {
             ai = pm.getApplicationInfo( App.getInstance().getContext().getPackageName(), 0);
         } catch (final PackageManager.NameNotFoundException e) {
             ai = null;
         }
         return pm.getApplicationLabel(ai).toString();
    }

    @Override
    public RoadWork newInstance() {
        return new RoadWork();
    }

    @Override
    protected void delete(List<AbstractEntity<RoadWork>> result) {}

    @Override
    public void clear(){}

    @Override
    protected Map<String, String> getParameters() {
        return new HashMap<String, String>();
    }

}
