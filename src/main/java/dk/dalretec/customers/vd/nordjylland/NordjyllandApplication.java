/*
 * Supplies the Nordjylland app's application-level settings to the shared VDApplication: URL
 * scheme, analytics name and instances, remote logger, refresh handler and the P4 sound flag.
 * onCreate starts Crashlytics through Fabric and points the shared Constants at this app's
 * backend.
 */
package dk.dalretec.customers.vd.nordjylland;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import dk.dalretec.customers.vd.core.Constants;
import dk.dalretec.customers.vd.core.VDApplication;
import dk.dalretec.customers.vd.core.service.RefreshHandler;
import dk.dalretec.customers.vd.core.util.RLog;
import dk.dalretec.customers.vd.nordjylland.service.NordjyllandRefreshHandler;

import io.fabric.sdk.android.Fabric;

public class NordjyllandApplication extends VDApplication
{
        @Override
    public String getUrl()
    {
        return "nordjylland://";
    }


    // Google Analytics
    private Tracker mTracker;


    @Override
    public String getGoogleAnalyticsAppname() {
        return "NordjyllandApplication";
    }


    @Override
    public synchronized Tracker getGoogleAnalyticsDefaultTracker() {

        // The tracker is created on the first call and reused after that. Because the method is
        // synchronized, concurrent first calls cannot create two trackers.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

            mTracker = analytics.newTracker(R.xml.global_tracker);
        }

        return mTracker;
    }

    @Override
    public RLog getRemoteLogger()
    {
        return dk.dalretec.customers.vd.nordjylland.util.RLog.getInstance();
    }

    //FireBase
    @Override
    public FirebaseAnalytics getFirebaseAnalytics()
    {
        // The instance is fetched on each call rather than kept in a field here.
        return FirebaseAnalytics.getInstance(this);
    }



    @Override
    public void onCreate() {

        // This runs before Fabric is started and before the server constants below are assigned.
        super.onCreate();

        Fabric.with(this, new Crashlytics());

        Constants.SERVER = "https://prod.backend.example";
        // URLPREFIX is built from SERVER, so SERVER must be assigned first. URLPREFIX becomes
        // SERVER followed by "/api/".
        Constants.URLPREFIX = Constants.SERVER + "/api/";

    }

    @Override
    protected RefreshHandler getRefreshHandler() {
        return new NordjyllandRefreshHandler(this);
    }

    @Override
    public boolean doP4Sound() {
        return true;
    }

}
