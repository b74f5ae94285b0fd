/*
 * Base Application that sets up the shared App singleton at process start. onCreate passes App the
 * two sound flags and the refresh handler supplied by the subclass, then registers the
 * notification categories built here. Subclasses must provide the URL, remote logger, analytics
 * objects and refresh handler, and may override the flags and buildCategories to change the
 * defaults. init runs before setCategories, and getRefreshHandler is called during onCreate, so a
 * subclass must be able to return it at that point.
 */
package dk.dalretec.customers.vd.core;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import dk.dalretec.customers.vd.core.fragments.Category;
import dk.dalretec.customers.vd.core.service.RefreshHandler;
import dk.dalretec.customers.vd.core.util.RLog;

import java.util.ArrayList;
import java.util.List;

public abstract class VDApplication extends Application {
    public final String TAG = "VDApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        App.getInstance().init(this, doP4Sound(), doTrafficSound(), getRefreshHandler());
        App.getInstance().setCategories(buildCategories());
        doGoogleAnalytics();
    }

    private void doGoogleAnalytics() {
    }

    public abstract String getUrl();

    public abstract RLog getRemoteLogger();            // Own remote logging

    public abstract Tracker getGoogleAnalyticsDefaultTracker();

    public abstract String getGoogleAnalyticsAppname();

    public abstract FirebaseAnalytics getFirebaseAnalytics();

    protected abstract RefreshHandler getRefreshHandler();

    /**
     * Defaults to false; subclasses override it to turn on sound for P4 traffic notifications.
     */
    public boolean doP4Sound() {
        return false;
    } // Traffic notifications with sound on P4

    /**
     * Defaults to false; subclasses override it to turn on sound for traffic notifications.
     */
    public boolean doTrafficSound() {
        return false;
    }  // Traffic notifications with sound

    /**
     * Defaults to true, so the roadwork category is added unless a subclass overrides this.
     */
    protected boolean doRoadworkCategory() {
        return true;
    }

    /**
     * Each Category gets a display name, a numeric id, the road-sign drawables linked to it and a
     * push sound resource. The ids are distinct powers of two: 1, 4, 8, 16, 64 and 32 here, with 2
     * for roadwork.
     */
    protected List<Category> buildCategories() {
        List<Category> result = new ArrayList<Category>();
        result.add(new Category("Hændelser", 1, new Integer[]{R.drawable.roadsign_spaerret_haendelse, R.drawable.roadsign_trafikmelding, R.drawable.roadsign_glat_vej, R.drawable.roadsign_vind}, R.raw.push1));
        result.add(new Category("Uheld", 4, new Integer[]{R.drawable.roadsign_spaerret_haendelse, R.drawable.roadsign_trafikmelding}, R.raw.push3));
        result.add(new Category("Spærret", 8, new Integer[]{R.drawable.roadsign_spaerret_haendelse, R.drawable.roadsign_spaerret_vejarbejde}, R.raw.push4));
        result.add(new Category("Kraftig vind", 16, new Integer[]{R.drawable.roadsign_vind}, R.raw.push5));
        result.add(new Category("Glatføre", 64, new Integer[]{R.drawable.roadsign_glat_vej}, R.raw.push7));
        result.add(new Category("Kø", 32, new Integer[]{R.drawable.roadsign_koe}, R.raw.push6));

        // Roadwork is appended last and only when doRoadworkCategory returns true, so the list
        // holds six or seven entries.
        if (doRoadworkCategory()) {
            result.add(new Category("Vejarbejder", 2, new Integer[]{R.drawable.roadsign_spaerret_vejarbejde, R.drawable.roadsign_vejarbejde}, R.raw.push2));
        }
        return result;
    }
}
