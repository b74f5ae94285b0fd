/*
 * Builds and runs the side menu. Subclasses fill a list of MenuItem objects, the fragment may
 * append a survey entry, and the inner ArrayAdapter draws each entry with a layout picked by the
 * item's runtime type. The switch rows read and write the shared App settings and post a dialog
 * after a change. The click listener acts on the clicked item's type: it swaps fragments, shows a
 * guide, opens a link or another app after an optional confirm, starts an activity or opens the
 * survey screen. onCreateView must run first because it loads the static typefaces the rows use,
 * and onActivityCreated sets listView before it calls reloadMenu.
 */
package dk.dalretec.customers.vd.core.sidemenu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.MainActivity;
import dk.dalretec.customers.vd.core.ManageAreasActivity;
import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.SurveyWebviewActivity;
import dk.dalretec.customers.vd.core.model.Settings;
import dk.dalretec.customers.vd.core.util.analytics.Analytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public abstract class MenuFragment extends Fragment {

    /**
     * Keeps its own reference to the list it passes to the superclass, so getView and isEnabled
     * can look items up by position and test their subtype.
     */
    public class MenuAdapter extends ArrayAdapter<MenuItem> {

        private final ArrayList<MenuItem> menuItems;

        public MenuAdapter(Context context,
                           ArrayList<MenuItem> menuItems) {
            super(context, android.R.layout.simple_list_item_1, menuItems);
            this.menuItems = menuItems;
        }

        /**
         * Section headers report disabled, so the ListView neither highlights them nor delivers
         * clicks for them; every other item type is clickable.
         */
        @Override
        public boolean isEnabled(int position) {
            MenuItem menuItem = menuItems.get(position);
            if (menuItem instanceof SectionHeaderMenuItem) {
                return false;
            }
            return true;
        }

        @SuppressLint("DefaultLocale")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getActivity().getLayoutInflater();

            MenuItem menuItem = menuItems.get(position);

            View rowView = convertView;
            if (menuItem instanceof SectionHeaderMenuItem){
                // section header
                rowView = inflater.inflate(R.layout.sidemenu_header, parent, false);
                TextView textView = (TextView) rowView.findViewById(R.id.text);
                textView.setTypeface(customTypeface);
                // Headers are shown in upper case using the device's default locale, which is why
                // the DefaultLocale lint warning is suppressed on this method.
                final String text = menuItem.getText().toUpperCase();
                textView.setText(text);
                return rowView;
            }
            else if (menuItem instanceof AutoAudioPlayMenuItem) {
                rowView = inflater.inflate(R.layout.sidemenu_item_audioauto, parent, false);
                TextView textView = (TextView) rowView.findViewById(R.id.text);
                textView.setText(menuItem.getText());
                textView.setTypeface(customTypeface);
                ImageView imageView = (ImageView) rowView.findViewById(R.id.menuimage);
                imageView.setImageResource(menuItem.getImage());
                // show the logo only when an app name is set
                if(menuItem.getAppName() != null && !menuItem.getAppName().isEmpty()) {
                    ImageView imageViewLogo = (ImageView) rowView.findViewById(R.id.imageViewP4Logo);
                    imageViewLogo.setImageResource(R.drawable.p4_logo_2);
                }
                CompoundButton switchButton = (CompoundButton) rowView.findViewById(R.id.audioautobutton);
                // A null alert text means no dialog appears when auto-play is switched on.
                final String alertText = ((AutoAudioPlayMenuItem) menuItem).getAlertText();
                Settings settings = App.getInstance().getSettings();
                // The switch state is set from settings before any listener is attached to this
                // newly inflated view, so this initial setChecked writes nothing back.
                if (settings.isDoAutoSound()) switchButton.setChecked(true);
                else switchButton.setChecked(false);
                switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Settings settings = App.getInstance().getSettings();
                        // Writes and saves the flag first, then calls the sound service to check
                        // for auto-play and start its notification.
                        settings.setDoAutoSound(buttonView.isChecked());
                        App.getInstance().updateSettings();
                        App.getInstance().getSoundService().checkForAutoPlay();
                        App.getInstance().getSoundService().startNotification();
                        // Posting r with zero delay runs the dialog after this callback returns,
                        // on the looper of the thread that created the Handler, here the UI
                        // thread.
                        Handler h = new Handler();
                        h.postDelayed(r, 0);

                        if (isChecked) Analytics.doAnalyticsEvent(getActivity(), Analytics.AnalyticsCategory.NAVIGATIONMENU, Analytics.AnalyticsAction.SELECT, "AUTOPLAY_ON");
                        else  Analytics.doAnalyticsEvent(getActivity(), Analytics.AnalyticsCategory.NAVIGATIONMENU, Analytics.AnalyticsAction.SELECT, "AUTOPLAY_OFF");
                    }

                    // Field of the anonymous listener, set when the listener object is built, so
                    // it already exists when onCheckedChanged posts it.
                    Runnable r = new Runnable() {
                        @Override
                        public void run()
                        {
                            Settings settings = App.getInstance().getSettings();
                            // Re-reads the saved setting when it runs, so switching auto-play off
                            // shows nothing. Switching it on with a non-null alert text shows one
                            // dialog, whose empty Ok handler only dismisses it.
                            if (settings.isDoAutoSound() && alertText != null) {
                                AlertDialog alertDialog = new AlertDialog.Builder(
                                        getActivity()).create();
                                alertDialog.setTitle("Automatisk afspilning");
                                alertDialog.setMessage(alertText);
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                alertDialog.show();
                            }
                        }
                    };
                });
            } else if(menuItem instanceof SendPositionsMenuItem) {
                // Reuses the auto-play layout and its switch id, skipping the logo check, but
                // binds the switch to the send-positions setting instead.
                rowView = inflater.inflate(R.layout.sidemenu_item_audioauto, parent, false);
                TextView textView = (TextView) rowView.findViewById(R.id.text);
                textView.setText(menuItem.getText());
                textView.setTypeface(customTypeface);
                ImageView imageView = (ImageView) rowView.findViewById(R.id.menuimage);
                imageView.setImageResource(menuItem.getImage());
                CompoundButton switchButton = (CompoundButton) rowView.findViewById(R.id.audioautobutton);
                Settings settings = App.getInstance().getSettings();
                if (settings.isSendpositions()) switchButton.setChecked(true);
                else switchButton.setChecked(false);
                switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Settings settings = App.getInstance().getSettings();
                        settings.setSendpositions(isChecked);
                        App.getInstance().updateSettings();
                        // Switching on shows the consent dialog and starts location updates.
                        // Switching off stops them only when App.isFollowing() is false; while
                        // following, location keeps running.
                        if (isChecked) {
                            Handler h = new Handler();
                            h.postDelayed(r, 0);
                            App.getInstance().startLocation();
                        } else if (!App.getInstance().isFollowing()){
                            App.getInstance().stopLocation();
                        }
                        if (isChecked) Analytics.doAnalyticsEvent(getActivity(), Analytics.AnalyticsCategory.NAVIGATIONMENU, Analytics.AnalyticsAction.SELECT, "SENDPOSITION_ON");
                        else Analytics.doAnalyticsEvent(getActivity(), Analytics.AnalyticsCategory.NAVIGATIONMENU, Analytics.AnalyticsAction.SELECT, "SENDPOSITION_OFF");
                    }

                    Runnable r = new Runnable() {
                        @Override
                        public void run()
                        {
                            AlertDialog alertDialog = new AlertDialog.Builder(
                                    getActivity()).create();
                            alertDialog.setTitle("Send Positioner");
                            alertDialog.setMessage("Jeg tillader at Vejdirektoratet modtager mine GPS-positioner anonymt. \n\nFunktionen kan til hver en tid slås fra. \n\nVed at tillade dette hjælper du Vejdirektoratet til at opnå bedre kendskab til hvor trafikken ikke glider som den skal, og Vejdirektoratet kan på denne måde give dig og dine medtrafikanter bedre trafikinformation.");
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                            alertDialog.show();
                        }
                    };
                });
            } else {
                rowView = inflater.inflate(R.layout.sidemenu_item, parent, false);
                TextView textView = (TextView) rowView.findViewById(R.id.text);
                textView.setText(menuItem.getText());
                textView.setTypeface(customTypeface);
                ImageView imageView = (ImageView) rowView.findViewById(R.id.menuimage);
                imageView.setImageResource(menuItem.getImage());
            }

            return rowView;
        }

    }
    private final String TAG = "Core.MenuFragment";

    protected static final long TIME_LIMIT = 1483401600000L;

    /**
     * Static, so every MenuFragment and its adapters share the typefaces loaded by the latest
     * onCreateView; the adapter rows apply the regular one.
     */
    static Typeface customTypeface;
    static Typeface customTypefaceBold;
    static Typeface customTypefaceItalic;
    /**
     * Assigned in onActivityCreated; reloadMenu dereferences it, so it must be set before that
     * call.
     */
    ListView listView;

    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * Subclasses append their items, in display order, to the empty list they are given.
     */
    protected abstract void populateMenuItems(ArrayList<MenuItem> menuItems);

    /**
     * Called for each non-null clicked item before the type-based handling in the click listener
     * runs.
     */
    protected abstract void menuItemClicked(MenuItem menuItem);

    /**
     * Rebuilds the whole list on each call: the subclass items, then the survey entry when
     * showSurvey allows it, then a new adapter. Calling this before onActivityCreated fails
     * because listView is still null.
     */
    public void reloadMenu() {
        ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
        populateMenuItems(menuItems);

        if (showSurvey()) {
            menuItems = addSurveyMenuItem(menuItems);
        }

        // The adapter gets the application context, but its rows are inflated through
        // getActivity() in getView.
        MenuAdapter adapter = new MenuAdapter(getActivity().getApplicationContext(), menuItems);
        listView.setAdapter(adapter);
    }

    /**
     * Appends the survey entry between two empty section headers, which show as blank,
     * non-clickable spacer rows. Without a menuText key the list comes back unchanged; if
     * getString throws, the error is printed and the list keeps the header already added.
     */
    private ArrayList<MenuItem> addSurveyMenuItem(ArrayList<MenuItem> menuItems) {
        // Add survey
        Settings settings = App.getInstance().getSettings();
        JSONObject survey = settings.getSurvey(getActivity());

        try {
            if (survey.has("menuText")) {
                menuItems.add(new SectionHeaderMenuItem(""));
                menuItems.add(new SurveyFragmentMenuItem(survey.getString("menuText")));
                menuItems.add(new SectionHeaderMenuItem(""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return menuItems;
    }

    /**
     * Shows the survey entry only when a survey with popupInitialDelay exists, it is not finished,
     * and the first-update date lies at least that many seconds in the past. A delay that cannot
     * be read falls back to 60*60*24*3 = 259200 seconds, three days.
     */
    private boolean showSurvey() {
        boolean show = false;
        Settings settings = App.getInstance().getSettings();
        Date updateInitial = settings.getUpdateInitial();
        Context ctx = getContext();
        // Without an attached context the survey settings are not read, so a detached fragment
        // shows no entry.
        if (ctx != null) {
            JSONObject survey = settings.getSurvey(getContext());
            if (survey != null && survey.has("popupInitialDelay")) {
                int popupInitialDelay = -1;
                try {
                    popupInitialDelay = survey.getInt("popupInitialDelay");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Calendar c = Calendar.getInstance();
                c.setTime(new Date());
                // The cutoff is now minus the delay. With popupInitialDelay 86400 the cutoff is 24
                // hours ago, and an updateInitial from two days ago is not after it, so the entry
                // shows. A stored value of -1 is handled like a read failure and gets the
                // three-day default.
                c.add(Calendar.SECOND, -(popupInitialDelay != -1 ? popupInitialDelay
                        : 60 * 60 * 24 * 3));
                Date initial_delay = new Date(c.getTime().getTime());

                if (settings.isSurveyFinished(getContext())) {
                    //Survey is completed. Nothing to do...
                    Log.i(TAG, "Survey is completed.");
                } else if (updateInitial == null || updateInitial.after(initial_delay)) {
                    // Reached when updateInitial is null or later than the cutoff, meaning the
                    // first update is more recent than the delay.
                    Log.i(TAG, "App is just installed. Don't show the survey.");
                } else {
                    show = true;
                }
            } else Log.i(TAG, "No survey.");
        }
        return show;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fills the static typefaces before any row is drawn; the reloadMenu call in
        // onActivityCreated depends on this order.
        customTypeface = Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeueLTStd-Roman.otf");
        customTypefaceBold = Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeueLTStd-Bd.otf");
        customTypefaceItalic = Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeueLTStd-It.otf");

        // Inflated without a parent; onActivityCreated later finds the ListView with id
        // android.R.id.list inside it.
        return inflater.inflate(R.layout.sidemenu_list, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (ListView) getView().findViewById(android.R.id.list);
        if (listView.getHeaderViewsCount() == 0) {
            // Only add the header if the list doesn't have one yet
            if (getHeaderViewLayoutId() != 0) {
                // Reached only for a non-zero id; a getHeaderViewLayoutId of 0 means the subclass
                // wants no header.
                LayoutInflater inflater = getLayoutInflater(savedInstanceState);
                View header = inflater.inflate(getHeaderViewLayoutId(), null);
                // Added before reloadMenu sets the adapter, since older ListView versions reject
                // headers added after setAdapter.
                listView.addHeaderView(header);
            }
        }

        reloadMenu();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // Positions count the header row, so the lookup goes through parent.getAdapter(),
                // which accounts for it. addHeaderView(view) adds the header with null data, so
                // clicking it gives null and none of the branches below run.
                MenuItem o = (MenuItem) parent.getAdapter().getItem(position);
                if(o != null) {
                    menuItemClicked(o);
                }

                // The checks run in order, so an item matching more than one type takes the first
                // matching branch.
                if (o instanceof FragmentMenuItem) {
                    Fragment newFragment = ((FragmentMenuItem) o).getFragment();
                    // Content is swapped only when the host is a MainActivity; otherwise the new
                    // fragment is dropped.
                    switchFragment(newFragment);
                } else if (o instanceof GuideMenuItem) {
                    GuideMenuItem menuItem = (GuideMenuItem) o;
                    menuItem.showGuide(getActivity());
                } else if (o instanceof LinkMenuItem) {
                    final LinkMenuItem menuItem = (LinkMenuItem) o;
                    String url = menuItem.getLink();
                    // With showAlert set, the link opens only after the user confirms; a non-null
                    // popup text replaces the default title.
                    if (menuItem.showAlert) {
                        // ask user - leave or stay
                        AlertDialog alertDialog = new AlertDialog.Builder(
                                getActivity()).create();
                        String title = "Forlade?";
                        if (menuItem.getPopuptext() != null) {
                            title = menuItem.getPopuptext();
                        }
                        alertDialog.setTitle(title);
                        alertDialog.setMessage("Ønsker du at forlade applikationen for at aktivere dette link?");
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ja",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        startActivity(browserIntent);
                                    }
                                });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Nej",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        alertDialog.show();
                    } else {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    }
                } else if (o instanceof ActivityMenuItem) {
                    ActivityMenuItem thisitem = (ActivityMenuItem) o;
                    Intent i = new Intent(getActivity(), thisitem.getActivity());
                    // ManageAreasActivity starts for a result with request code 0, so the host
                    // activity's onActivityResult receives its outcome. The test compares the
                    // class itself, so a subclass of it takes the plain startActivity path.
                    if (thisitem.getActivity() == ManageAreasActivity.class) {
                        getActivity().startActivityForResult(i, 0);
                    } else {
                        getActivity().startActivity(i);
                    }
                } else if (o instanceof AppLinkMenuItem) {
                    final AppLinkMenuItem appItem = (AppLinkMenuItem) o;
                    // Same confirm-then-act flow as links, but the positive button calls startApp
                    // instead of opening a browser.
                    if (appItem.showAlert) {
                        // ask user - leave or stay
                        AlertDialog alertDialog = new AlertDialog.Builder(
                                getActivity()).create();
                        String title = "Åbn anden app?";
                        if (appItem.getPopuptext() != null) {
                            title = appItem.getPopuptext();
                        }
                        alertDialog.setTitle(title);
                        alertDialog.setMessage("Ønsker du at forlade applikationen for at aktivere denne app?");
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ja",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        appItem.startApp(getActivity());
                                    }
                                });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Nej",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        alertDialog.show();
                    } else {
                        appItem.startApp(getActivity());
                    }
                } else if (o instanceof SurveyFragmentMenuItem) {
                    // Opens the survey screen directly, without the prompt that
                    // SurveyFragmentMenuItem.showPopupMenu shows.
                    SurveyWebviewActivity.launchActivity(getContext());
                }
            }
        });
    }

    /**
     * Guarded because the fragment can be detached or hosted by another activity; in either case
     * nothing is switched.
     */
    private void switchFragment(Fragment newFragment) {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mainAct = (MainActivity) getActivity();
            mainAct.switchContent(newFragment);
        }
    }

    /**
     * Layout resource for the list header; return 0 for none.
     */
    protected abstract int getHeaderViewLayoutId();
}
