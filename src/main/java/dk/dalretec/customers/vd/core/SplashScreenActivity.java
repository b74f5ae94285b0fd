/*
 * Abstract splash screen that points the user to a separate app identified by a fixed package
 * name. The action label reads open or get depending on whether that package is installed. A tap
 * launches the app or falls back to its Google Play page. Start and stop are reported to App.
 * Subclasses can supply bundled areas.
 */
package dk.dalretec.customers.vd.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dk.dalretec.customers.vd.core.model.Area;
import dk.dalretec.customers.vd.core.util.AndroidAppUtils;

import java.util.ArrayList;

public abstract class SplashScreenActivity extends Activity {
    static final String LOG_TAG = "SPLASH_SCREEN_ACTIVITY";
    /**
     * Package checked, launched or looked up on Google Play by startApp.
     */
    private String packagename = "dk.dalretec.customers.vd.trafikinfo";
    public static final String INTENT_EXTRA_SKIP_SPLASH = "INTENT_EXTRA_SKIP_FLASH";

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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splashscreen_activity);
        final SplashScreenActivity activity = this;

        LinearLayout actionArea = (LinearLayout) findViewById(R.id.splash_action_area);
        TextView actionText = (TextView) findViewById(R.id.splash_action_text);

        // The label is chosen once here; startApp checks again at tap time.
        if (AndroidAppUtils.isAppPackageInstalled(packagename, this))
            actionText.setText("Åben Trafikinfo App");
        else
            actionText.setText("Hent Trafikinfo App i Google Play");

        actionArea.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startApp(activity);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Installed with a launch intent starts the app. Installed without one, or not installed,
     * opens Google Play. Any exception shows a Toast built with this activity rather than ctx and
     * prints the stack trace.
     */
    public void startApp(Context ctx) {
        try {
            if (AndroidAppUtils.isAppPackageInstalled(packagename, ctx)) {
                Intent appIntent = AndroidAppUtils.getLaunchIntentForAppPackage(packagename, ctx);

                if (appIntent != null) {
                    Log.i(LOG_TAG, "Found app for package: " + packagename);
                    ctx.startActivity(appIntent);
                } else {
                    Log.i(LOG_TAG, "Could not find launch intent for package: " + packagename);
                    AndroidAppUtils.launchGooglePlayForAppPackage(packagename, ctx);
                }
            } else {
                Log.i(LOG_TAG, "Could not find installed app for package: " + packagename);
                AndroidAppUtils.launchGooglePlayForAppPackage(packagename, ctx);
            }
        }
        catch (Exception e) {
            Toast.makeText(this, "Kunne ikke hente Trafikinfo App i Google Play", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Subclasses override this to supply areas; the base returns a new empty list on each call.
     */
    protected ArrayList<Area> getBundledAreas() {
        return new ArrayList<Area>();
    }
}
