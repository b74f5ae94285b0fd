/*
 * Survey menu entry, plus the check for when to prompt about the survey and the prompt itself.
 * shouldShowPopupMenu loads the survey JSON and its delays from settings into fields, and
 * showPopupMenu reads its text from that stored survey, so the check should run first or the
 * default text is shown. The prompt's answers write back to settings, and the next check reads
 * them: declining turns the survey off, postponing records the current time.
 */
package dk.dalretec.customers.vd.core.sidemenu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.SurveyWebviewActivity;
import dk.dalretec.customers.vd.core.model.Settings;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class SurveyFragmentMenuItem extends MenuItem {

	private final String LOG_TAG = "SurveyFragmentMenuItem";
    private JSONObject survey;
    /**
     * Both delays are in seconds. -1 selects the three-day default; a later failed read keeps
     * whatever value the field already holds.
     */
    private int popupInitialDelay = -1;
    private int popupRepeatDelay = -1;
    /**
     * Default prompt, replaced by the survey's popupText when showPopupMenu can read it.
     */
    private String popupText = "Vil du svare på nogle hurtige spørsmål omkring din brug af app'en?";

	/**
	 * Only sets text and icon; the survey data is loaded later by shouldShowPopupMenu.
	 */
	public SurveyFragmentMenuItem(String menuText) {
		super.setText(menuText);
		super.setImage(R.drawable.icon_survey);
	}


    /**
     * A finished survey gets a thank-you dialog. Otherwise three buttons: Ja opens the survey
     * screen, Nej tak turns off further prompts, and Senere restarts the repeat wait from now.
     */
    public void showPopupMenu(final Context ctx) {
        final Settings settings = App.getInstance().getSettings();
        try {
            // If survey is still null or lacks popupText, the exception is caught and the default
            // text stays.
            popupText = survey.getString("popupText");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isSurveyFinished(ctx)) {
            AlertDialog alertDialog = new AlertDialog.Builder(
                    ctx).create();
            alertDialog.setTitle("Spørgeskema fra Vejdirektoratet");
            alertDialog.setMessage("Din besvarelse er registreret. Tak for din deltagelse!");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK, det er forstået",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            alertDialog.show();
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(
                    ctx).create();
            alertDialog.setTitle("Spørgeskema fra Vejdirektoratet");
            alertDialog.setMessage(popupText);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ja",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            SurveyWebviewActivity.launchActivity(ctx);
                        }
                    });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Nej tak",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            settings.setShowSurvey(ctx, false);
                        }
                    });
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Senere",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            settings.setUpdateSurvey(ctx, new Date());
                        }
                    });
            alertDialog.show();
        }
    }

    /**
     * True only when the survey is unfinished and not declined, the first update is older than the
     * initial delay, and the last postponement is absent or at least the repeat delay old. With
     * popupRepeatDelay 3600 and Senere pressed 30 minutes ago, updateSurvey is after the one-hour
     * cutoff, so it returns false.
     */
    public boolean shouldShowPopupMenu(Context ctx) {
        boolean doitnow = false;
        final Settings settings = App.getInstance().getSettings();
        Date updateInitial = settings.getUpdateInitial();
        Date updateSurvey = settings.getUpdateSurvey(ctx);

        survey = settings.getSurvey(ctx);
        try {
            // If the first key fails, the second is not read either, and both keep their current
            // field values.
            popupInitialDelay = survey.getInt("popupInitialDelay");
            popupRepeatDelay= survey.getInt("popupRepeatDelay");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        int defaultDelay = 60 * 60 * 24 * 3;
        c.add(Calendar.SECOND, -(popupInitialDelay != -1 ? popupInitialDelay : defaultDelay));
        Date initial_delay = new Date(c.getTime().getTime());
        // Resets the calendar to now so the repeat cutoff is measured from the present, not from
        // the initial cutoff.
        c.setTime(new Date());
        c.add(Calendar.SECOND, -(popupRepeatDelay != -1 ? popupRepeatDelay : defaultDelay));
        Date repeat_delay = new Date(c.getTime().getTime());

        Log.i(LOG_TAG, "lastCheckDate: " + updateSurvey +
            ", repeat_delay: " + repeat_delay);

        try {
            if (settings.isSurveyFinished(ctx)) {
                //Survey is completed. Nothing to do...
                Log.i("WebSurvey", "Survey is completed.");
            } else if (!settings.isShowSurvey(ctx)) {
                Log.i("WebSurvey", "User has asked not to do the survey.");
            } else if (updateInitial == null || updateInitial.after(initial_delay)) {
                Log.i("WebSurvey", "App is just installed. Don't show the survey.");
            } else if (updateSurvey == null || !updateSurvey.after(repeat_delay)) {
                doitnow = true;
            } else {
                Log.i("WebSurvey", "" + updateSurvey);
                Log.i("WebSurvey", "User has been asked... Wait a bit before asking again.");
            }
        } catch (Exception e) {
            // An error in any condition leaves doitnow false, so a failed check never prompts.
            Log.e(LOG_TAG, "Error in survey display check: " + e.getMessage());
        }
        Log.i("WebSurvey", "" + doitnow);
        return doitnow;
    }

    private boolean isSurveyFinished(Context ctx) {
        Settings settings = App.getInstance().getSettings();
        return settings.isSurveyFinished(ctx);
    }
}
