/*
 * Builds one text message in the background from the user's entries, several device build fields,
 * the app version and label, the device id and the send-positions setting. It sends that text as
 * the single "message" parameter of a GET to the feedback endpoint. The result code is 200 when
 * the HTTP helper returned a body and 404 otherwise. It is passed to the context on the main
 * thread, but only if the context implements FeedbackHandler. That handler is also told when the
 * task starts and finishes.
 */
package dk.dalretec.customers.vd.core.service;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.Constants;
import dk.dalretec.customers.vd.core.util.Util;

import java.util.HashMap;
import java.util.Map;

/*
* Sends user feedback together with device and application details
*/
public class FeedbackTask extends AsyncTask<Void, Boolean, Integer> implements ProgressInterface {
    protected static final String LOG_TAG = "FEEDBACK_TASK";

    Context context;
    String message;
    String name;
    String phone;
    String email;
    boolean wantanswer;

    public FeedbackTask(Context context, String message, String name, String email, String phone, boolean wantanswer) {
        this.context = context;
        this.message = message;
        this.name = name;
        this.phone = phone;
        this.email = email;
        this.wantanswer = wantanswer;
    }


    @Override
    protected void onPreExecute() {
        // Contexts that do not implement FeedbackHandler receive no callbacks at all.
        if (context instanceof FeedbackHandler)
            ((FeedbackHandler) context).onTaskStarted();
    }

    @Override
    protected void onPostExecute(Integer statuscode) {
        if (context instanceof FeedbackHandler) {
            ((FeedbackHandler) context).onTaskFinished();
            ((FeedbackHandler) context).processResult(statuscode);
        }
    }

    @Override
    protected Integer doInBackground(Void... bleh) {
        // 404 is also what comes back when building or sending the message throws.
        Integer statuscode = 404;
        PackageInfo pInfo;
        String version;
        // -1 marks an unknown version code, which is printed as "Unknown".
        int versionCode = -1;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            version = "Unknown";
        }

        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }

        // If the package cannot be found, "(unknown)" is used as the application name.
        final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");

        try {
            // User fields are appended as given, so a null name, phone or email shows as "null".
            String info = "Besked: " + message + "\n";


            info += "Navn: " + name + "\n";
            info += "Telefon: " + phone + "\n";
            info += "Email: " + email + "\n";
            info += "\n";

            info += "Manufacturer: " + android.os.Build.MANUFACTURER + "\n";
            info += "Board: " + android.os.Build.BOARD + "\n";
            info += "Display: " + android.os.Build.DISPLAY + "\n";
            info += "Model: " + android.os.Build.MODEL + "\n";
            info += "Application Version:" + version + "\n";
            info += "Internal Application Version:" + ((versionCode == -1) ? "Unknown" : versionCode) + "\n";
            info += "Version Codename: " + android.os.Build.VERSION.CODENAME + "\n";
            info += "Version Incremental: " + android.os.Build.VERSION.INCREMENTAL + "\n";
            info += "Version Release: " + android.os.Build.VERSION.RELEASE + "\n";
            info += "Version SDK: " + android.os.Build.VERSION.SDK_INT + "\n";
            info += "Product: " + android.os.Build.PRODUCT + "\n";
            info += "Application: " + applicationName + "\n\n";
            info += "DeviceId: " + App.getInstance().id() + "\n\n";
            info += "Send position: " + App.getInstance().getSettings().isSendpositions() + "\n\n";
            // The wantanswer flag is written as "Ja" for true and "Nej" for false.
            info += "Ønsker svar: " + (wantanswer ? "Ja" : "Nej") + "\n\n";

            Map<String, String> parameters = new HashMap<>();

            parameters.put("message", info);

            // The whole composed text travels as one request parameter.
            String result = Util.executeHttp(Constants.URLPREFIX + "feedback/send", parameters, "GET", LOG_TAG, context);
            if (result == null) {
                statuscode = 404;
            } else {
                statuscode = 200;
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Could not send feedback", e);
        }


        return statuscode;
    }


    @Override
    public void updateProgress(Integer... params) {

    }

}
