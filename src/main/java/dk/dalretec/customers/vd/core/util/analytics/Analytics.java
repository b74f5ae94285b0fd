/*
 * Sends each analytics hit to both Google Analytics and Firebase Analytics, using the Tracker and
 * FirebaseAnalytics instances that the VDApplication supplies. doAnalyticsEvent and
 * doAnalyticsScreenEvent are the combined entry points: each shapes the label for one backend and
 * then calls the Google sender and the Firebase sender, in that order. The activity argument is
 * used only to reach its application, which must be a VDApplication or the cast fails.
 */
package dk.dalretec.customers.vd.core.util.analytics;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import dk.dalretec.customers.vd.core.VDApplication;

public class Analytics
{

    /**
     * Enum names are sent as they are: they become the Google Analytics category and action
     * strings and the two halves of the Firebase event name.
     */
    public enum AnalyticsCategory
    {NONE, SCREEN, MAP, NAVIGATIONMENU, ACTIONBAR, LIST, WEBCAM, FEEDBACK, EVENT}

    public enum AnalyticsAction
    {NONE, START, STOP, SELECT, OPEN, CLOSE, FOLLOW, UNFOLLOW, VIEW, }

    /**
     * For category LIST, action OPEN and label "road", Google Analytics gets "LIST:OPEN:road" and
     * Firebase gets "road" under event LIST_OPEN. A null or empty label goes to Google Analytics
     * unchanged and to Firebase as "".
     */
    public static void doAnalyticsEvent(Activity activity, AnalyticsCategory category, AnalyticsAction action, String label)
    {
        //G.A. label
        String GA_label;
        if (label != null && !label.isEmpty())
            GA_label = category.toString() + ":" + action.toString() + ":" + label;
        else
            GA_label = label;

        //Firebase label, cut to 35 characters
        String Firebase_label= "";
        // Firebase_label stays "" for a null label, so doFireBaseEvent never receives null from
        // here. A label longer than 35 characters keeps only its first 35.
        if (label != null)
        {
            if (label.length() > 35) Firebase_label = label.substring(0, 35);
            else Firebase_label = label;
        }


        //Do GA event
        doGoogleAnalyticsEvent(activity, category, action, GA_label);

        //Do Firebase event
        doFireBaseEvent(activity, category, action, Firebase_label);

    }


    public static void doAnalyticsScreenEvent(Activity activity, String screenname)
    {
        //Do Google Analytics
        doGoogleAnalyticsScreenEvent(activity, screenname);

        //Do FireBase
        doFireBaseScreenEvent(activity, screenname);

    }

    //Google Analytics
    public static void doGoogleAnalyticsEvent(Activity activity, AnalyticsCategory category, AnalyticsAction action, String label)
    {
        VDApplication app = (VDApplication) activity.getApplication();
        Tracker tracker = app.getGoogleAnalyticsDefaultTracker();
        String screen_name = app.getGoogleAnalyticsAppname();


        Log.i("AnalyticsLog", "Building Google Analytics event : " + category.toString() + ", " + action.toString() + ", " + label);
        // The screen name is reset to the bare app name before every event, replacing any
        // per-screen name that doGoogleAnalyticsScreenEvent left on the shared tracker.
        tracker.setScreenName(screen_name);
        tracker.send(new HitBuilders.EventBuilder().setCategory(category.toString()).setAction(action.toString()).setLabel(label).build());

    }

    //Google Analytics
    public static void doGoogleAnalyticsScreenEvent(Activity activity, String screenname)
    {
        VDApplication app = (VDApplication) activity.getApplication();
        Tracker tracker = app.getGoogleAnalyticsDefaultTracker();

        // With the app name "NordjyllandApplication" and screen "Map", this gives
        // "NordjyllandApplication:Map".
        String screen_name = app.getGoogleAnalyticsAppname() + ":" + screenname;


        Log.i("AnalyticsLog", "Building Google Analytics event for screen start: " + screen_name);
        tracker.setScreenName(screen_name);

        // The screen view hit carries no name of its own and takes the one just set on the
        // tracker, so setScreenName has to come first.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());


    }



    //Firebase
    public static void doFireBaseEvent(Activity activity, AnalyticsCategory category, AnalyticsAction action, String label)
    {
        VDApplication app = (VDApplication) activity.getApplication();
        FirebaseAnalytics mFireBaseAnalytics = app.getFirebaseAnalytics();


        Log.i("AnalyticsLog", "Building FireBase Analytics event : " + category.toString() + ", " + action.toString() + ", " + label);

        // label.toString() requires a non-null label. The label is stored twice, under "label" and
        // under "value".
        Bundle bundle = new Bundle();
        bundle.putString("category", category.toString());
        bundle.putString("action", action.toString());
        bundle.putString("label", label.toString());
        bundle.putString("value", label);

        // The event name joins the two enum names with an underscore, for example
        // NAVIGATIONMENU_SELECT.
        mFireBaseAnalytics.logEvent(category.toString() + "_" + action.toString(), bundle);

    }


    //Firebase
    public static void doFireBaseScreenEvent(Activity activity, String screenname)
    {
        VDApplication app = (VDApplication) activity.getApplication();
        FirebaseAnalytics mFireBaseAnalytics = app.getFirebaseAnalytics();

        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", screenname);
        bundle.putString("value", screenname);
        // Screen views are logged as event SCREEN_VIEW, built from the same enums that
        // doFireBaseEvent uses, with the screen name under both "ScreenName" and "value".
        mFireBaseAnalytics.logEvent(AnalyticsCategory.SCREEN.toString() + "_" + AnalyticsAction.VIEW.toString(),  bundle);

    }




}
