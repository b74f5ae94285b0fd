/*
 * Base activity for a traffic-information screen. It hosts a ContentFragment in a drawer layout
 * alongside a side-menu fragment, and feeds both with data from content-provider cursor loaders.
 * Each loader id maps in onCreateLoader to a URI and selection. onLoadFinished turns the cursor
 * into model objects, stores them in the matching list field, passes them to the content section
 * and, where one exists, the map overlay, then asks the content fragment to reload. onLoaderReset
 * empties the same targets. Subclasses supply the sections, map sections, menu fragment and app
 * name, while this class runs the play/stop sound controls, item popups, offline mode and the
 * receivers paired across onResume/onPause and onCreate/onDestroy.
 */
package dk.dalretec.customers.vd.core;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import dk.dalretec.customers.vd.core.content.BridgeContentSection;
import dk.dalretec.customers.vd.core.content.BusContentSection;
import dk.dalretec.customers.vd.core.content.ContentFragment;
import dk.dalretec.customers.vd.core.content.ContentSection;
import dk.dalretec.customers.vd.core.content.FerryContentSection;
import dk.dalretec.customers.vd.core.content.IOpenPopup;
import dk.dalretec.customers.vd.core.content.LocalTrainContentSection;
import dk.dalretec.customers.vd.core.content.MetroContentSection;
import dk.dalretec.customers.vd.core.content.P4ContentSection;
import dk.dalretec.customers.vd.core.content.ParkingContentSection;
import dk.dalretec.customers.vd.core.content.RoadworkContentSection;
import dk.dalretec.customers.vd.core.content.STrainContentSection;
import dk.dalretec.customers.vd.core.content.TrafficContentSection;
import dk.dalretec.customers.vd.core.content.TrainContentSection;
import dk.dalretec.customers.vd.core.content.TrimRouteContentSection;
import dk.dalretec.customers.vd.core.content.TwitterContentSection;
import dk.dalretec.customers.vd.core.content.WebCamContentSection;
import dk.dalretec.customers.vd.core.content.WindTemperatureContentSection;
import dk.dalretec.customers.vd.core.content.map.MapSection;
import dk.dalretec.customers.vd.core.content.map.overlays.BicycleOverlay;
import dk.dalretec.customers.vd.core.content.map.overlays.BridgeOverlay;
import dk.dalretec.customers.vd.core.content.map.overlays.DeicingOverlay;
import dk.dalretec.customers.vd.core.content.map.overlays.FerryOverlay;
import dk.dalretec.customers.vd.core.content.map.overlays.Overlay;
import dk.dalretec.customers.vd.core.content.map.overlays.ParkingOverlay;
import dk.dalretec.customers.vd.core.content.map.overlays.RoadStatusOverlay;
import dk.dalretec.customers.vd.core.content.map.overlays.RoadworkOverlay;
import dk.dalretec.customers.vd.core.content.map.overlays.SlipperyRoadsOverlay;
import dk.dalretec.customers.vd.core.content.map.overlays.TemperatureOverlay;
import dk.dalretec.customers.vd.core.content.map.overlays.TrafficOverlay;
import dk.dalretec.customers.vd.core.content.map.overlays.WebcamOverlay;
import dk.dalretec.customers.vd.core.content.map.overlays.WindOverlay;
import dk.dalretec.customers.vd.core.content.popups.WebContentPopup;
import dk.dalretec.customers.vd.core.content.popups.WebContentSwipeablePopup;
import dk.dalretec.customers.vd.core.content.popups.WebcamPopup;
import dk.dalretec.customers.vd.core.model.Area;
import dk.dalretec.customers.vd.core.model.Bridge;
import dk.dalretec.customers.vd.core.model.Bus;
import dk.dalretec.customers.vd.core.model.Ferry;
import dk.dalretec.customers.vd.core.model.LocalTrain;
import dk.dalretec.customers.vd.core.model.Metro;
import dk.dalretec.customers.vd.core.model.P4SoundFile;
import dk.dalretec.customers.vd.core.model.Parking;
import dk.dalretec.customers.vd.core.model.PopupEntity;
import dk.dalretec.customers.vd.core.model.Position;
import dk.dalretec.customers.vd.core.model.RoadWork;
import dk.dalretec.customers.vd.core.model.STrain;
import dk.dalretec.customers.vd.core.model.Settings;
import dk.dalretec.customers.vd.core.model.StatusMessage;
import dk.dalretec.customers.vd.core.model.Temperature;
import dk.dalretec.customers.vd.core.model.Traffic;
import dk.dalretec.customers.vd.core.model.Train;
import dk.dalretec.customers.vd.core.model.TrimRoute;
import dk.dalretec.customers.vd.core.model.TrimSegment;
import dk.dalretec.customers.vd.core.model.TwitterStatus;
import dk.dalretec.customers.vd.core.model.WebCam;
import dk.dalretec.customers.vd.core.model.Wind;
import dk.dalretec.customers.vd.core.model.WinterArea;
import dk.dalretec.customers.vd.core.service.RefreshHandler;
import dk.dalretec.customers.vd.core.service.SurveyTask;
import dk.dalretec.customers.vd.core.service.sound.SoundService;
import dk.dalretec.customers.vd.core.service.sound.SoundServiceNotification;
import dk.dalretec.customers.vd.core.sidemenu.MenuFragment;
import dk.dalretec.customers.vd.core.sidemenu.SurveyFragmentMenuItem;
import dk.dalretec.customers.vd.core.util.analytics.Analytics;
import dk.dalretec.customers.vd.core.util.twitter.TwitterClient;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import twitter4j.ResponseList;
import twitter4j.TwitterException;

/**
 * Implements LoaderCallbacks itself, so the loader ids declared below are the only keys
 * onCreateLoader, onLoadFinished and onLoaderReset switch on. An id with no case gets a null
 * loader from onCreateLoader and passes through the other two switches without touching any list,
 * apart from the final content reload. As IOpenPopup it receives item taps through openPopup.
 */
public abstract class MainActivity extends ActionBarActivity implements IOpenPopup, LoaderManager.LoaderCallbacks<Cursor>{
    protected static final String LOG_TAG = "MainActivity";
	/**
	 * Entity loader ids. Every id in this class must differ from every other, because all three
	 * loader callbacks choose their branch by this number alone.
	 */
	protected static final int TEMPERATURE_LOADER_ID = 1;
	protected static final int TRAFFIC_LOADER_ID = 2;
	protected static final int WEBCAM_LOADER_ID = 3;
    protected static final int WIND_LOADER_ID = 4;
    protected static final int WINTERAREA_LOADER_ID = 5;
    protected static final int ROADWORK_LOADER_ID = 12;
    protected static final int TRAIN_LOADER_ID = 13;
    protected static final int BUS_LOADER_ID = 14;
    protected static final int PARKING_LOADER_ID = 15;
    protected static final int BRIDGE_LOADER_ID = 16;
    protected static final int FERRY_LOADER_ID = 17;
    protected static final int TRIMSEGMENT_LOADER_ID = 18;
    protected static final int TRIMROUTE_LOADER_ID = 19;
    protected static final int P4_LOADER_ID = 22;
    protected static final int STRAIN_LOADER_ID = 23;
    protected static final int LOCAL_TRAIN_LOADER_ID = 24;
    protected static final int METRO_LOADER_ID = 25;

	
	/**
	 * The status-message loaders all read the same StatusMessage table. They differ only in the
	 * entityType value that onCreateLoader binds into the selection, so each id here pairs with
	 * one entityType string there.
	 */
	protected static final int STATUSMESSAGE_TRAIN_LOADER_ID = 50;
	protected static final int STATUSMESSAGE_BUS_LOADER_ID = 51;
	protected static final int STATUSMESSAGE_TEMPERATURE_LOADER_ID = 52;
	protected static final int STATUSMESSAGE_TRAFFIC_LOADER_ID = 53;
	protected static final int STATUSMESSAGE_WEBCAM_LOADER_ID = 54;
    protected static final int STATUSMESSAGE_WIND_LOADER_ID = 55;
    protected static final int STATUSMESSAGE_WINTERAREA_LOADER_ID = 56;
    protected static final int STATUSMESSAGE_ROADWORK_LOADER_ID = 57;
    protected static final int STATUSMESSAGE_PARKING_LOADER_ID = 58;
	protected static final int STATUSMESSAGE_BRIDGE_LOADER_ID = 59;
	protected static final int STATUSMESSAGE_FERRY_LOADER_ID = 60;
    protected static final int STATUSMESSAGE_TRIM_LOADER_ID = 61;
    protected static final int STATUSMESSAGE_P4SOUND_LOADER_ID = 62;
    protected static final int STATUSMESSAGE_STRAIN_LOADER_ID = 63;
    protected static final int STATUSMESSAGE_LOCAL_TRAIN_LOADER_ID = 64;
    protected static final int STATUSMESSAGE_METRO_LOADER_ID = 65;

    protected static final boolean DO_CLUSTER = true;
    protected static final boolean DONT_CLUSTER = false;

    /**
     * Static, so the fonts loaded from assets in onCreate are shared by every instance of the
     * class; they stay null until an onCreate has run.
     */
    static Typeface customTypeface;
    static Typeface customTypefaceBold;
    static Typeface customTypefaceItalic;

    /**
     * Hands out this activity as the callback object, which is why the loader switch statements
     * below must cover every id in use.
     */
    private LoaderManager.LoaderCallbacks<Cursor> getLoaderCallbacks() {
		return this;
	}
	
	protected static final int MANAGE_AREAS_VIEW = 0;
	/**
	 * box keeps the last non-null bounds given to setBox. zoomLevel starts at 0, so onResume's
	 * zoomLevel >= 0 test already passes on the first resume, before any bounds update.
	 */
	protected LatLngBounds box;
	protected int zoomLevel;
    /**
     * Read from the App singleton while the activity object is constructed, so App must already
     * exist by then; showSurveyPopup reads the survey from it.
     */
    private Settings settings = App.getInstance().getSettings();
	
	/**
	 * Records a new viewport in four places: box through setBox, which ignores null; the zoom
	 * level; the sound service when one exists; and the persisted settings, from which
	 * getMapBounds reads it back. boxLoaderDirty is not read, and the result is always true.
	 */
	public boolean boundsUpdated(LatLngBounds newBounds, int zoomLevel, boolean boxLoaderDirty) {
        setBox(newBounds);
		this.zoomLevel = zoomLevel;
        if(App.getInstance().getSoundService() != null) {
            App.getInstance().getSoundService().boundsSet(newBounds);
        }
        App.getInstance().getSettings().setMapBounds(this, newBounds);
		return true; 
	}
		
	/**
	 * Prefers the bounds saved by boundsUpdated. On a start where nothing has been saved yet it
	 * falls back to the fixed box from getInitialMapBounds, so callers never get null from this
	 * path unless a subclass override returns it.
	 */
	public LatLngBounds getMapBounds() {
        LatLngBounds ret = App.getInstance().getSettings().getMapBounds(this);
        if(ret == null) {
            ret = getInitialMapBounds();
        }
		return ret;
	}

    /**
     * Fixed southwest and northeast corners used only when no bounds are stored; a subclass can
     * override this to start elsewhere.
     */
    public LatLngBounds getInitialMapBounds() {
        return new LatLngBounds(new LatLng(52.809402, 7.218017), new LatLng(58.095299, 13.150634));
    }

    public String getP4title(){
        return "P4";
    }

    /**
     * Builds the action-bar subtitle for the sound item from the service's P4 time. When no sound
     * service exists it returns the literal "-:-" instead.
     */
    public String getP4Subtitle() {
        if(App.getInstance().getSoundService() != null) {
            return "" + App.getInstance().getSoundService().getP4Time();
        }
        return "-:-";
    }

    /**
     * Each call undoes one level, in this order: an open end drawer, an open start drawer, a
     * non-content fragment in the content frame, and a content fragment showing its list instead
     * of the map. Only when the map itself is visible does it finish the activity and let the
     * sound service re-check whether it should keep running. Example: with the start drawer open
     * over the list view, the first back closes the drawer, the second switches to the map and the
     * third finishes.
     */
    public  void navigateUp() {
        if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
            mDrawerLayout.closeDrawers();
        } else if(mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawers();
        } else if(!contentFragment.isVisible()) {
            switchContent(contentFragment);
        } else if(!contentFragment.isMap) {
            contentFragment.doMap(false);
        } else {
            finish();
            if(App.getInstance().getSoundService() != null) {
                App.getInstance().getSoundService().checkForSoundServiceStatus(true);
            }
        }
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back first lets the content fragment step back through its own history, and only falls
		// through to navigateUp when it cannot. The menu key toggles the start drawer. The method
		// returns true for every key code, so no key-up reaches the superclass handler.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if(contentFragment.isVisible() && contentFragment.canGoBack()) {
                contentFragment.goBack();
            }
            else {
                navigateUp();
            }
		}
		else if(keyCode == KeyEvent.KEYCODE_MENU) {
			if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
				mDrawerLayout.closeDrawers();
			} else {
				mDrawerLayout.openDrawer(Gravity.START);			
			}
		}
		return true;
	}
	
	/**
	 * Returns no subtitle by default; subclasses may return one.
	 */
	public String getSubtitle() {
		return null;
	}

	/**
	 * Both lists are built once in onCreate by the abstract builders. The getters hand out these
	 * same list objects.
	 */
	protected List<ContentSection> infoSections;
	protected List<MapSection> mapSections;
	public List<ContentSection> getInfoSections() {
		return infoSections;
	}

	abstract protected List<MapSection> buildMapSections();	
	
	public List<MapSection> getMapSections(){
		return mapSections;
	}
	
	/**
	 * Returns -1 while no content fragment exists, which only holds before onCreate assigns one;
	 * otherwise the fragment's own map index.
	 */
	protected int getMapIndex(){
		return contentFragment != null ? contentFragment.getMapIndex() : -1;
	}
	
	abstract protected List<ContentSection> buildSections();
	

    /**
     * Map overlays that the loader callbacks clear and refill. Each overlay named in a loader
     * branch is called there without a null check, so it must be assigned before that loader first
     * delivers or resets.
     */
    protected WebcamOverlay webcamOverlay;
    protected WebcamOverlay webcamFavoriteOverlay;
    protected WindOverlay windOverlay;
    protected TrafficOverlay trafficOverlay;
    protected DeicingOverlay deicingOverlay;
    protected SlipperyRoadsOverlay slipperyRoadsOverlay;
    protected RoadworkOverlay roadWorkOverlay;
    protected TemperatureOverlay temperatureOverlay;
    protected ParkingOverlay parkingOverlay;
    protected BridgeOverlay bridgeOverlay;
    protected FerryOverlay ferryOverlay;
    protected BicycleOverlay bicycleOverlay;
    protected RoadStatusOverlay saltOverlay;
    protected RoadStatusOverlay trafficDensityOverlay;
    protected RoadStatusOverlay icyOverlay;
    protected RoadStatusOverlay bicycleSaltOverlay;
	
    /**
     * Content sections that receive loaded lists and status messages. Like the overlays, each one
     * used by a loader branch or by openPopup must be non-null before that code runs.
     */
    protected WebCamContentSection webcamContentSection;
    protected P4ContentSection p4ContentSection;
    protected TwitterContentSection twitterContentSection;
    protected WindTemperatureContentSection temperatureWindContentSection;
    protected TrafficContentSection trafficContentSection;
    protected RoadworkContentSection roadWorkContentSection;
    protected TrainContentSection trainContentSection;
    protected BusContentSection busContentSection;
    protected ParkingContentSection parkingContentSection;
    protected BridgeContentSection bridgeContentSection;
    protected FerryContentSection ferryContentSection;
    protected TrimRouteContentSection trimRouteContentSection;
    protected STrainContentSection sTrainContentSection;
    protected LocalTrainContentSection localTrainContentSection;
    protected MetroContentSection metroContentSection;


	
	/**
	 * Latest model list per loader. onLoadFinished mostly replaces a list with a new object, while
	 * onLoaderReset clears the current object in place. openPopup builds its swipe lists from
	 * these fields, so a popup shows whatever the last load left here.
	 */
	protected List<Overlay> roadworkDetailOverlays = new ArrayList<Overlay>();
	protected List<Temperature> temperatureData = new ArrayList<Temperature>();
    protected List<TwitterStatus> twitterData = new ArrayList<TwitterStatus>();
	protected List<Traffic> trafficData = new ArrayList<Traffic>();
	protected List<RoadWork> roadWorkData = new ArrayList<RoadWork>();
	protected List<WebCam> webcamData = new ArrayList<WebCam>();
    protected List<Wind> windData = new ArrayList<Wind>();
    protected List<WinterArea> winterAreaData = new ArrayList<WinterArea>();
    protected List<Train> trainData = new ArrayList<Train>();
    protected List<STrain> sTrainData = new ArrayList<STrain>();
    protected List<LocalTrain> localTrainData = new ArrayList<LocalTrain>();
    protected List<Metro> metroData = new ArrayList<Metro>();
    protected List<Bus> busData = new ArrayList<Bus>();
    protected List<Parking> parkingData = new ArrayList<Parking>();
    protected List<Bridge> bridgeData = new ArrayList<Bridge>();
    protected List<Ferry> ferryData = new ArrayList<Ferry>();
    protected List<TrimSegment> trimSegmentData = new ArrayList<TrimSegment>();
    protected List<TrimRoute> trimRouteData = new ArrayList<TrimRoute>();

    /**
     * Status messages per entity type, filled and emptied by the status-message loader branches.
     * The winter-area list is stored but not handed to any section in this class.
     */
    protected List<StatusMessage> busStatusMessages = new ArrayList<StatusMessage>();
    protected List<StatusMessage> trainStatusMessages = new ArrayList<StatusMessage>();
    protected List<StatusMessage> sTrainStatusMessages = new ArrayList<StatusMessage>();
    protected List<StatusMessage> localTrainStatusMessages = new ArrayList<StatusMessage>();
    protected List<StatusMessage> metroStatusMessages = new ArrayList<StatusMessage>();
    protected List<StatusMessage> temperatureStatusMessages = new ArrayList<StatusMessage>();
    protected List<StatusMessage> trafficStatusMessages = new ArrayList<StatusMessage>();
    protected List<StatusMessage> roadworkStatusMessages = new ArrayList<StatusMessage>();
    protected List<StatusMessage> webcamStatusMessages = new ArrayList<StatusMessage>();
    protected List<StatusMessage> windStatusMessages = new ArrayList<StatusMessage>();
    protected List<StatusMessage> winterStatusMessages = new ArrayList<StatusMessage>();
    protected List<StatusMessage> parkingStatusMessages = new ArrayList<StatusMessage>();
    protected List<StatusMessage> bridgeStatusMessages = new ArrayList<StatusMessage>();
    protected List<StatusMessage> ferryStatusMessages = new ArrayList<StatusMessage>();
    protected List<StatusMessage> trimStatusMessages = new ArrayList<StatusMessage>();
    protected List<StatusMessage> p4SoundStatusMessages = new ArrayList<StatusMessage>();
    /**
     * After a P4 load this holds at most three files, the newest first, because of the query order
     * and the subList cut in onLoadFinished.
     */
    protected List<P4SoundFile> p4Data = new ArrayList<P4SoundFile>();

    public List<Traffic> getTrafficData() {
		return trafficData;
	}

    /**
     * Exposes the current segment list object; after the next segment load it may be a different
     * object.
     */
    public List<TrimSegment> getTrimSegments() {return trimSegmentData;}

	/**
	 * Like the other FromCursor helpers, it reads from the cursor's current position onward with
	 * moveToNext, so an empty cursor, or one already moved past its last row, gives an empty list.
	 * Each row becomes a fresh model through buildFromCursor.
	 */
	private List<Temperature> getTemperatureListFromCursor(Cursor data) {
		List<Temperature> items = new ArrayList<Temperature>();
		while(data.moveToNext()){
			Temperature item = new Temperature();
			items.add(item.buildFromCursor(data));
		}
		return items;
	}
    /**
     * Maps a section to its header colour by runtime type: the train, S-train, local-train and
     * metro sections get red, bus gets yellow, the other listed sections get blue, and any
     * unlisted section, including null, falls through to grey. instanceof is tried in the order
     * written, so the first match wins.
     */
    public int headerImageId(ContentSection type) {
        return  type instanceof TwitterContentSection ? R.color.infotable_header_blue:
                type instanceof WebCamContentSection ? R.color.infotable_header_blue:
                type instanceof P4ContentSection ? R.color.infotable_header_blue:
                type instanceof TrafficContentSection ? R.color.infotable_header_blue:
                type instanceof RoadworkContentSection ? R.color.infotable_header_blue :
                type instanceof TrainContentSection ? R.color.infotable_header_red:
                type instanceof STrainContentSection ? R.color.infotable_header_red :
                type instanceof LocalTrainContentSection ? R.color.infotable_header_red :
                type instanceof MetroContentSection ? R.color.infotable_header_red :
                type instanceof BusContentSection ? R.color.infotable_header_yellow:
                type instanceof ParkingContentSection ? R.color.infotable_header_blue :
                type instanceof BridgeContentSection ? R.color.infotable_header_blue :
                type instanceof FerryContentSection ? R.color.infotable_header_blue :
                type instanceof TrimRouteContentSection ? R.color.infotable_header_blue :
                type instanceof WindTemperatureContentSection ? R.color.infotable_header_blue :
                R.color.infotable_header_grey;

    }

    /**
     * Same row-to-model loop as the temperature helper; the map filtering of traffic happens in
     * onLoadFinished, not here.
     */
    private List<Traffic> getTrafficListFromCursor(Cursor data) {
		List<Traffic> items = new ArrayList<Traffic>();
		while(data.moveToNext()){
			Traffic item = new Traffic();
			items.add(item.buildFromCursor(data));
		}
		return items;
	}
	
	private List<RoadWork> getRoadWorkListFromCursor(Cursor data) {
		List<RoadWork> items = new ArrayList<RoadWork>();
		while(data.moveToNext()){
			RoadWork item = new RoadWork();
			items.add(item.buildFromCursor(data));
		}
		return items;
	}
	private List<WebCam> getWebcamListFromCursor(Cursor data) {
		List<WebCam> items = new ArrayList<WebCam>();
		while(data.moveToNext()){
			WebCam item = new WebCam();
			items.add(item.buildFromCursor(data));
		}
		return items;
	}
    /**
     * Returns every row in the cursor's order. The cut to three files happens later, in the P4
     * branch of onLoadFinished.
     */
    private List<P4SoundFile> getP4ListFromCursor(Cursor data) {
        List<P4SoundFile> items = new ArrayList<P4SoundFile>();
        while(data.moveToNext()){
            P4SoundFile item = new P4SoundFile();
            items.add(item.buildFromCursor(data));
        }
        return items;
    }

    private List<Wind> getWindListFromCursor(Cursor data) {
        List<Wind> items = new ArrayList<Wind>();
        while(data.moveToNext()){
            Wind item = new Wind();
            items.add(item.buildFromCursor(data));
        }
        return items;
    }
    private List<WinterArea> getWinterAreaListFromCursor(Cursor data) {
        List<WinterArea> items = new ArrayList<WinterArea>();
        while(data.moveToNext()){
            WinterArea item = new WinterArea();
            items.add(item.buildFromCursor(data));
        }
        return items;
    }
    private List<Train> getTrainListFromCursor(Cursor data) {
        List<Train> items = new ArrayList<Train>();
        while(data.moveToNext()){
            Train item = new Train();
            items.add(item.buildFromCursor(data));
        }
        return items;
    }
    private List<STrain> getSTrainListFromCursor(Cursor data) {
        List<STrain> items = new ArrayList<STrain>();
        while(data.moveToNext()){
            STrain item = new STrain();
            items.add(item.buildFromCursor(data));
        }
        return items;
    }
    private List<LocalTrain> getLocalTrainListFromCursor(Cursor data) {
        List<LocalTrain> items = new ArrayList<LocalTrain>();
        while(data.moveToNext()){
            LocalTrain item = new LocalTrain();
            items.add(item.buildFromCursor(data));
        }
        return items;
    }
    private List<Metro> getMetroListFromCursor(Cursor data) {
        List<Metro> items = new ArrayList<Metro>();
        while(data.moveToNext()){
            Metro item = new Metro();
            items.add(item.buildFromCursor(data));
        }
        return items;
    }
    private List<Bus> getBusListFromCursor(Cursor data) {
        List<Bus> items = new ArrayList<Bus>();
        while(data.moveToNext()){
            Bus item = new Bus();
            items.add(item.buildFromCursor(data));
        }
        return items;
    }
    private List<Bridge> getBridgeListFromCursor(Cursor data) {
        List<Bridge> items = new ArrayList<Bridge>();
        while(data.moveToNext()){
            Bridge item = new Bridge();
            items.add(item.buildFromCursor(data));
        }
        return items;
    }
    private List<Parking> getParkingListFromCursor(Cursor data) {
        List<Parking> items = new ArrayList<Parking>();
        while(data.moveToNext()){
            Parking item = new Parking();
            items.add(item.buildFromCursor(data));
        }
        return items;
    }
    private List<Ferry> getFerryListFromCursor(Cursor data) {
        List<Ferry> items = new ArrayList<Ferry>();
        while(data.moveToNext()){
            Ferry item = new Ferry();
            items.add(item.buildFromCursor(data));
        }
        return items;
    }
    /**
     * Segments are kept in trimSegmentData only; routes pick their segments from that list when
     * the route loader finishes or a route popup opens.
     */
    private List<TrimSegment> getTrimSegmentListFromCursor(Cursor data) {
        List<TrimSegment> items = new ArrayList<TrimSegment>();
        while(data.moveToNext()){
            TrimSegment item = new TrimSegment();
            items.add(item.buildFromCursor(data));
        }
        return items;
    }
    private List<TrimRoute> getTrimRouteListFromCursor(Cursor data) {
        List<TrimRoute> items = new ArrayList<TrimRoute>();
        while(data.moveToNext()){
            TrimRoute item = new TrimRoute();
            items.add(item.buildFromCursor(data));
        }
        return items;
    }
	
	/**
	 * Shared by every status-message loader branch, since all of them read the same table and only
	 * the entityType filter differs.
	 */
	private List<StatusMessage> getStatusMessageListFromCursor(Cursor data) {
		List<StatusMessage> items = new ArrayList<StatusMessage>();
		while(data.moveToNext()){
			StatusMessage item = new StatusMessage();
			items.add(item.buildFromCursor(data));
		}
		return items;
	}
	/**
	 * Permission sets asked for at runtime. The location set is requested in onCreate on Android M
	 * and later.
	 */
	public static final String[] LOCATION_PERMS = {
			Manifest.permission.ACCESS_FINE_LOCATION };

    public static final String[] CALL_PERMS = {
            Manifest.permission.CALL_PHONE};

	/**
	 * Request codes echoed back in onRequestPermissionsResult; only LOCATION_REQUEST is acted on
	 * there, so the two must stay distinct.
	 */
	public static final int LOCATION_REQUEST = 1337;
    public static final int CALL_REQUEST = 1336;

    /**
     * App.onConnected asks for location updates only with the permission, so a connection made
     * before it was granted is made again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_REQUEST && App.getInstance().canAccessLocation() && App.getInstance().isConnected()) {
            App.getInstance().stopLocation();
            App.getInstance().startLocation();
        }
    }

    /**
     * Assigned in onCreate. noSoundAlert reads it, so that alert cannot run before onCreate.
     */
    protected AudioManager audioManager;
    /**
     * Fetches the timeline synchronously through TwitterClient and copies each status into a
     * TwitterStatus with its id, text, creation time, user id and screen name. If the call throws
     * a TwitterException, the stack trace is printed and the empty list made before the try is
     * returned. Either way the caller receives a list object, never null.
     */
    protected List<TwitterStatus> getTwitterStatusList(Context context) {
        List<TwitterStatus> twitterStatusList;

        twitterStatusList = new ArrayList<TwitterStatus>();
        TwitterClient tc = new TwitterClient(context);
        try {
            twitterStatusList = new ArrayList<TwitterStatus>();
            ResponseList<twitter4j.Status> response = tc.getTwitterTimeline(null);

            for (twitter4j.Status status : response) {
                TwitterStatus twitterStatus = new TwitterStatus(status.getId(), status.getText(), status.getText(), status.getCreatedAt(), status.getUser().getId(), status.getUser().getScreenName());
                twitterStatusList.add(twitterStatus);
            }
        } catch (TwitterException e) {
            e.printStackTrace();
        }
        return twitterStatusList;
    }

    /**
     * Set in onCreate. navigateUp, onKeyUp, closeDrawer and the offline helpers use them without
     * checks, so none of these may run before onCreate.
     */
    private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Replaced by switchContent whenever another ContentFragment is shown. The loader callbacks
	 * and receivers always reload through whichever instance is current.
	 */
	protected ContentFragment contentFragment;
	MenuFragment menuFragment;


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        // While a non-content fragment is showing, each configuration change locks the screen to
        // portrait. switchContent restores user rotation once content is back.
        if(!isContentShown) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
		super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Starts true because onCreate puts a ContentFragment in the content frame; switchContent
	 * keeps it in step with the fragment shown.
	 */
	protected boolean isContentShown = true;
	public void closeDrawer() {
		mDrawerLayout.closeDrawers();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after the activity state is restored, so the toggle's indicator matches whether the
		// drawer came back open or closed.
		mDrawerToggle.syncState();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true, so every branch handled here reports the event as consumed; only the last
        // branch defers to the superclass.
        boolean handled = true;
		// The drawer toggle gets the first chance at the item, so the home button never reaches
		// the sound branches. The open event is logged only when the start drawer does not report
		// open at that moment.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
            if(!mDrawerLayout.isDrawerOpen(Gravity.START)) {
                Analytics.doAnalyticsEvent(this, Analytics.AnalyticsCategory.NAVIGATIONMENU, Analytics.AnalyticsAction.OPEN, "");
            }
		} else if (item.getItemId() == R.id.playstop && App.getInstance().getSoundService() != null) {
            // A non-null playing id means something is playing, so the button acts as stop.
            // Otherwise it either explains that nothing is available or starts playback.
            if (App.getInstance().getSoundService().getActualPlayingId() != null) {
                Log.d(LOG_TAG, "onOptionsItemSelected() STOP");
                App.getInstance().getSoundService().stop();
            } else {
                // With nothing to play, it shows a dialog whose only button just dismisses it, and
                // playback is not started.
                if(!App.getInstance().getSoundService().hasOne()) {
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setTitle(getResources().getString(R.string.no_updates));
                    alertDialog.setMessage(getResources().getString(R.string.no_updates_in_area));
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.approve), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }

                    });

                    alertDialog.show();
                } else if (App.getInstance().getSoundService().getActualPlayingId() == null) {
                    Analytics.doAnalyticsEvent(this, Analytics.AnalyticsCategory.ACTIONBAR, Analytics.AnalyticsAction.SELECT, "PLAY_ICON");
                    // The zero-volume warning is shown, but playback still starts right after it.
                    noSoundAlert();
                    Log.d(LOG_TAG, "onOptionsItemSelected() PLAY");
                    // An app whose getAppName returns exactly "Trafikinfo" uses play(); every
                    // other app uses playFirst(). The comparison is case-sensitive.
                    if (getAppName().equals("Trafikinfo")) {
                        App.getInstance().getSoundService().play();
                    } else {
                        App.getInstance().getSoundService().playFirst();
                    }
                } else {
                    App.getInstance().getSoundService().stop();
                    App.getInstance().getSoundService().setListenedTo();
                }
            }
		} else if (item.getItemId() == R.id.next && App.getInstance().getSoundService() != null) {
            // Skips to the next item. onCreateOptionsMenu hides this item unless the service has a
            // next item and something is playing.
            App.getInstance().getSoundService().next();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
	}

    /**
     * Only warns when the music stream volume is exactly 0; it never blocks playback, and its
     * dialog button just dismisses it.
     */
    public void noSoundAlert() {
        if(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)==0) {
            Log.i(LOG_TAG, "noSoundAlert()!!");
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(getResources().getString(R.string.no_sound));
            alertDialog.setMessage(getResources().getString(R.string.no_sound_message));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.approve), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertDialog.show();
        }
    }

	/**
	 * Both default to false, so a subclass must override doSound for the sound menu to be
	 * inflated. doPopupSound's value is passed to traffic popups as the "doSound" extra.
	 */
	public boolean doSound() {
		return false;
	}

	public boolean doPopupSound() {
		return false;
	}

	/**
	 * Subclasses may supply another menu resource, but onCreateOptionsMenu still looks for the
	 * playstop and next ids in it.
	 */
	public int getSoundMenuId() {
		return R.menu.sound_actionbar;
	}
	
	/**
	 * Backed by the private "FIRST_RUN" preferences file. It holds the first-run flag and time and
	 * the sticky push-subscription flag.
	 */
	SharedPreferences sharedpreferences;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Without doSound nothing is inflated here, so no play or next items exist and only the
		// superclass result is returned.
		if(doSound()) {
			MenuInflater inflater = getMenuInflater();
	        inflater.inflate(getSoundMenuId(), menu);
	        for (int i = 0; i < menu.size(); i++) {
	        	  MenuItem item = menu.getItem(i);
	        	  if( item.getItemId() == R.id.playstop) {
		        	  if(App.getInstance().getSoundService() != null) {
                          // The item is disabled only in offline mode. Both hasOne branches enable
                          // it, so an empty service still gets a tappable button that leads to the
                          // dialog in onOptionsItemSelected.
                          if(actionbarDisabled) {
                              item.setEnabled(false);
                          } else if (App.getInstance().getSoundService().hasOne()) {
		        		        item.setEnabled(true);
                          } else {
                              item.setEnabled(true);
                          }
		        		  // From Honeycomb on, the item shows a custom action view with icon,
		        		  // title and subtitle. Older versions only set the item's icon.
		        		  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		        			  item.setActionView(R.layout.menuitem_player_layout);
		        			  View view = item.getActionView();
		        			  ImageView icon = (ImageView)view.findViewById(R.id.icon);
		        			  if(icon != null) {
		        				  icon.setClickable(true);
		        				  final MenuItem i2 = item;
		        				  // A custom action view takes the taps itself, so the icon's
		        				  // listener forwards them to onOptionsItemSelected; without it,
		        				  // tapping the icon would do nothing.
		        				  icon.setOnClickListener(new View.OnClickListener() {
		        					public void onClick(View v) {
		        						onOptionsItemSelected(i2);
		        					}
		        				  });
		
		            			  TextView title = (TextView) view.findViewById(R.id.title);
		            			  if(title != null) {
                                      title.setText(getP4title());
                                  }
		            			  TextView subTitle = (TextView) view.findViewById(R.id.subTitle);
		            			  if(subTitle != null) {
                                      subTitle.setText(getP4Subtitle());
                                  }
                                  // The play icon means nothing is playing; the stop icon appears
                                  // whenever a playing id exists. Because the menu is rebuilt
                                  // through supportInvalidateOptionsMenu, the icon follows the
                                  // service state after each sound broadcast.
                                  if(App.getInstance().getSoundService() != null &&  App.getInstance().getSoundService().getActualPlayingId() == null) {
                                      icon.setImageDrawable(getThemeDrawable(R.attr.vd__icon_action_play));
                                  } else {
                                      icon.setImageDrawable(getThemeDrawable(R.attr.vd__icon_action_stop));
                                  }

		        			  } 
		        		  } else {
                              if(App.getInstance().getSoundService() != null &&  App.getInstance().getSoundService().getActualPlayingId() == null) {
                                  item.setIcon(getThemeDrawable(R.attr.vd__icon_action_play));
                              } else {
                                  item.setIcon(getThemeDrawable(R.attr.vd__icon_action_stop));
                              }
		        		  }
		        	  } 
                      if(App.getInstance().getSoundService() != null) {
                          item.setTitle(App.getInstance().getSoundService().getPlayButtonText());
                      }
	        	  }
                  // Next is enabled only while something is playing and the service has a
                  // following item; otherwise it is both disabled and hidden.
                  if(App.getInstance().getSoundService() != null && item.getItemId() == R.id.next) {
                      if(App.getInstance().getSoundService().hasNext() && App.getInstance().getSoundService().getActualPlayingId() != null) {
                          item.setEnabled(true);
                      } else {
                          item.setEnabled(false);
                          item.setVisible(false);
                      }
                  }
	        }
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // On Android M and later, location permission is requested here when it is missing. The
        // answer arrives in onRequestPermissionsResult, which restarts location updates.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(!App.getInstance().canAccessLocation()) {
                requestPermissions(LOCATION_PERMS, LOCATION_REQUEST);
            }
        }
		// askName returns null unless a subclass overrides it. When the push call returns an area,
		// that same area is passed straight to pushDeleteArea.
		Area area = App.getInstance().pushAreaWithName(askName());
        if (area != null) {
            App.getInstance().pushDeleteArea(area);
        }
        new SurveyTask(this).askForSurvey();

        // Must be set before anything can call noSoundAlert. The keep-screen-on flag holds for as
        // long as this activity's window is shown.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The preferences must be opened before checkFirstRun and before onStart, which reads
        // firstRunTime from them.
        this.sharedpreferences = getSharedPreferences("FIRST_RUN", Context.MODE_PRIVATE);
        isFirstRun = checkFirstRun();
        Log.d(LOG_TAG, String.valueOf(isFirstRun));
		// The first content fragment is created and placed before the drawer is set up. navigateUp
		// and the loader callbacks rely on contentFragment being non-null.
		contentFragment = new ContentFragment();

        // Window features must be requested before setContentView. It enables the indeterminate
        // progress spinner used by the refresh check below.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.maindrawer);
		getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.content_frame, contentFragment)
			.commit();
		// The subclass supplies the menu fragment. The survey receiver calls reloadMenu on it, so
		// it must not be null.
		menuFragment = getMenuFragment();
		
		TypedValue val = new TypedValue();
		getTheme().resolveAttribute(R.attr.vd__icon_navigation_drawer_toggle, val, true);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// No drawer image resource is passed, and the two strings are the toggle's accessibility
		// descriptions for the open and closed states.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, null,
				R.string.abc_action_bar_home_description, R.string.abc_action_bar_up_description) {

			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				supportInvalidateOptionsMenu(); // creates call to
												// onPrepareOptionsMenu()
			}

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				supportInvalidateOptionsMenu(); // creates call to
												// onPrepareOptionsMenu()
			}
		};

		// Registering the toggle as listener lets its open and close callbacks rebuild the options
		// menu each time the drawer settles.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.left_drawer, menuFragment)
			.commit();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

        // Fonts are loaded from assets on every onCreate and overwrite the static fields shared by
        // all instances.
        customTypeface = Typeface.createFromAsset(getAssets(), Constants.HNREGULAR);
        customTypefaceBold = Typeface.createFromAsset(getAssets(), Constants.HNBOLD);
        customTypefaceItalic = Typeface.createFromAsset(getAssets(), Constants.HNITALIC);
		
		// Rotation starts unlocked; onConfigurationChanged locks portrait only while a non-content
		// fragment is shown.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

		// The sections and map sections are built only after the fragments are placed, through the
		// abstract builders that subclasses provide.
		infoSections = buildSections();
		mapSections = buildMapSections();

        // A refresh-handler timestamp left by App tells whether data may be stale. It is checked
        // once and then cleared to null, so a later onCreate without a new stamp skips the notice.
        Date timeStamp = App.getInstance().getRefreshHandlerTimeStamp();
        if (timeStamp != null) {
            Calendar refreshTimeStamp = Calendar.getInstance();
            refreshTimeStamp.setTime(timeStamp);
            Calendar now = Calendar.getInstance();
            now.setTime(new Date());
            // Compares against one minute ago. Example: stamp at 10:00:00 and now 10:02:00 gives a
            // cutoff of 10:01:00, the stamp lies before it, so the toast and spinner appear; a
            // stamp at 10:01:30 would not.
            now.add(Calendar.MINUTE, -1);
            if (refreshTimeStamp.before(now)) {
                Toast.makeText(MainActivity.this, "Opdaterer trafikinfo. Henter ny data...", Toast.LENGTH_LONG).show();
                if (this instanceof ActionBarActivity) {
                    setSupportProgressBarIndeterminateVisibility(true);
                    Log.i(LOG_TAG, "Starting loader progress");
                }
            }
            App.getInstance().setRefreshHandlerTimeStamp(null);
        }

		// Registered here and removed in onDestroy, so survey broadcasts are handled for the whole
		// life of the activity, even while it is paused.
		LocalBroadcastManager.getInstance(this).registerReceiver(mSurveyMessageReceiver, new IntentFilter(SurveyTask.SURVEY_BROADCAST));

	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mSurveyMessageReceiver);
		super.onDestroy();
	}

	/**
	 * On a survey broadcast, the side menu is reloaded first so a survey item can appear, and then
	 * the popup check runs. The "message" extra is only logged.
	 */
	private BroadcastReceiver mSurveyMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("message");
			Log.d("SurveyMessageReceiver", "Got message: " + message);
			menuFragment.reloadMenu();
			showSurveyPopup();
		}
	};

	/**
	 * The popup is considered only when a non-empty survey string is stored in settings, and then
	 * only if the menu item's own check allows it.
	 */
	private void showSurveyPopup() {
		SurveyFragmentMenuItem surveyMenu = new SurveyFragmentMenuItem("");
		if (settings.getSurvey(this.getApplicationContext()).length() > 0) {
			if (surveyMenu.shouldShowPopupMenu(this)) {
				surveyMenu.showPopupMenu(this);
			}
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The current time in milliseconds is captured once, so every time bound in the queries
		// below comes from the same instant.
		Long now = new Date().getTime();
		CursorLoader loader = null;
		switch (id) {
		case TEMPERATURE_LOADER_ID:
			loader = new CursorLoader(this, Temperature.CONTENT_URI, null, null, null, null);
			break;
		case TRAFFIC_LOADER_ID:
			// 86400000 ms is 24 hours. Traffic is kept when it has no start time or starts before
			// this time tomorrow; an entry starting in two days is left out.
			Long tmrw = now + 86400000;
			loader = new CursorLoader(this, Traffic.CONTENT_URI, null, "(DURATIONFROMTIME is null or DURATIONFROMTIME<?)", new String[] { tmrw.toString() }, null);
			break;
		case ROADWORK_LOADER_ID:
			Long xdaysfromnow = now + 86400000;
			// Keeps roadwork that has not ended, or has no end, and then either is active, has no
			// start, starts within the next 24 hours, or is inactive but currently inside its
			// from/to window. Example at time N: inactive from N−1h to N+1h passes the last
			// clause; inactive starting at N+2 days matches none and is dropped; anything that
			// ended before N is dropped regardless.
			loader = new CursorLoader(this, RoadWork.CONTENT_URI, null, "(DURATIONTOTIME is null or DURATIONTOTIME >?) AND ((activestatus==1 OR DURATIONFROMTIME is null or (DURATIONFROMTIME>? AND DURATIONFROMTIME<?)) OR (activestatus==0 AND DURATIONFROMTIME<? AND DURATIONTOTIME>?))", new String[] { now.toString(), now.toString(), xdaysfromnow.toString(), now.toString(), now.toString() }, null);
			break;
		case WEBCAM_LOADER_ID:
			// Any content change on the webcam URI first lets the superclass react, then runs this
			// activity's reset branch for the webcam id. That empties the webcam list, section and
			// both overlays until the next load delivers.
			loader = new CursorLoader(this, WebCam.CONTENT_URI, null, null, null, null){
				@Override
				public void onContentChanged() {
					super.onContentChanged();
					Log.i(LOG_TAG, "Loader data changed in webcam");
					
					onLoaderReset(this);
				}
			};

			break;
        case WIND_LOADER_ID:
            loader = new CursorLoader(this, Wind.CONTENT_URI, null, null, null, null);
            break;
        case WINTERAREA_LOADER_ID:
            loader = new CursorLoader(this, WinterArea.CONTENT_URI, null, null, null, null);
            break;
        case TRAIN_LOADER_ID:
            loader = new CursorLoader(this, Train.CONTENT_URI, null, null, null, null);
            break;
        case STRAIN_LOADER_ID:
            loader = new CursorLoader(this, STrain.CONTENT_URI, null, null, null, null);
            break;
        case LOCAL_TRAIN_LOADER_ID:
            loader = new CursorLoader(this, LocalTrain.CONTENT_URI, null, null, null, null);
            break;
        case METRO_LOADER_ID:
            loader = new CursorLoader(this, Metro.CONTENT_URI, null, null, null, null);
            break;
        case BUS_LOADER_ID:
            loader = new CursorLoader(this, Bus.CONTENT_URI, null, null, null, null);
            break;
        case PARKING_LOADER_ID:
            loader = new CursorLoader(this, Parking.CONTENT_URI, null, null, null, null);
            break;
        case BRIDGE_LOADER_ID:
            loader = new CursorLoader(this, Bridge.CONTENT_URI, null, null, null, null);
            break;
        case FERRY_LOADER_ID:
            loader = new CursorLoader(this, Ferry.CONTENT_URI, null, null, null, null);
            break;
        case TRIMSEGMENT_LOADER_ID:
            loader = new CursorLoader(this, TrimSegment.CONTENT_URI, null, null, null, null);
            break;

        case TRIMROUTE_LOADER_ID:
            loader = new CursorLoader(this, TrimRoute.CONTENT_URI, null, null, null, null);
            break;
        case P4_LOADER_ID:
            // Sorted newest first by time, which the P4 branch of onLoadFinished relies on when it
            // keeps only the first three rows.
            loader = new CursorLoader(this, P4SoundFile.CONTENT_URI, null, null, null, "time desc");
            break;

        // Each status-message loader binds one entityType value into the same selection. Changing
        // one of these strings changes which messages that section shows.
        case STATUSMESSAGE_TRAIN_LOADER_ID:
			loader = new CursorLoader(this, StatusMessage.CONTENT_URI, null, "entityType=?", new String[]{"train"}, null);
			break;
		case STATUSMESSAGE_BUS_LOADER_ID:
			loader = new CursorLoader(this, StatusMessage.CONTENT_URI, null, "entityType=?", new String[]{"bus"}, null);
			break;
		case STATUSMESSAGE_TEMPERATURE_LOADER_ID:
			loader = new CursorLoader(this, StatusMessage.CONTENT_URI, null, "entityType=?", new String[]{"temperature"}, null);
			break;
		case STATUSMESSAGE_TRAFFIC_LOADER_ID:
			loader = new CursorLoader(this, StatusMessage.CONTENT_URI, null, "entityType=?", new String[]{"traffic"}, null);
			break;
		case STATUSMESSAGE_WEBCAM_LOADER_ID:
			loader = new CursorLoader(this, StatusMessage.CONTENT_URI, null, "entityType=?", new String[]{"webcam"}, null);
			break;
        case STATUSMESSAGE_WIND_LOADER_ID:
            loader = new CursorLoader(this, StatusMessage.CONTENT_URI, null, "entityType=?", new String[]{"wind"}, null);
            break;
        case STATUSMESSAGE_WINTERAREA_LOADER_ID:
            loader = new CursorLoader(this, StatusMessage.CONTENT_URI, null, "entityType=?", new String[]{"winterarea"}, null);
            break;
        case STATUSMESSAGE_ROADWORK_LOADER_ID:
            loader = new CursorLoader(this, StatusMessage.CONTENT_URI, null, "entityType=?", new String[]{"roadwork"}, null);
            break;
        case STATUSMESSAGE_PARKING_LOADER_ID:
            loader = new CursorLoader(this, StatusMessage.CONTENT_URI, null, "entityType=?", new String[]{"parking"}, null);
            break;
        case STATUSMESSAGE_BRIDGE_LOADER_ID:
            loader = new CursorLoader(this, StatusMessage.CONTENT_URI, null, "entityType=?", new String[]{"bridge"}, null);
            break;
        case STATUSMESSAGE_FERRY_LOADER_ID:
            loader = new CursorLoader(this, StatusMessage.CONTENT_URI, null, "entityType=?", new String[]{"ferry"}, null);
            break;
        case STATUSMESSAGE_TRIM_LOADER_ID:
            loader = new CursorLoader(this, StatusMessage.CONTENT_URI, null, "entityType=?", new String[]{"trimroute"}, null);
            break;
        case STATUSMESSAGE_P4SOUND_LOADER_ID:
            loader = new CursorLoader(this, StatusMessage.CONTENT_URI, null, "entityType=?", new String[]{"sound"}, null);
            break;
        case STATUSMESSAGE_STRAIN_LOADER_ID:
            loader = new CursorLoader(this, StatusMessage.CONTENT_URI, null, "entityType=?", new String[]{"strain"}, null);
            break;
        case STATUSMESSAGE_LOCAL_TRAIN_LOADER_ID:
            loader = new CursorLoader(this, StatusMessage.CONTENT_URI, null, "entityType=?", new String[]{"localtrain"}, null);
            break;
        case STATUSMESSAGE_METRO_LOADER_ID:
            loader = new CursorLoader(this, StatusMessage.CONTENT_URI, null, "entityType=?", new String[]{"metro"}, null);
            break;
		}		
		
		// Stays null for an id with no case above.
		return loader;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch(loader.getId()) {
		case STATUSMESSAGE_TRAIN_LOADER_ID:
			trainStatusMessages.clear();
			trainContentSection.setStatusMessages(trainStatusMessages);
			break;
		case STATUSMESSAGE_BUS_LOADER_ID:
			busStatusMessages.clear();
			busContentSection.setStatusMessages(busStatusMessages);
			break;
		case STATUSMESSAGE_TEMPERATURE_LOADER_ID:
			temperatureStatusMessages.clear();
			temperatureWindContentSection.setStatusMessagesTemperature(temperatureStatusMessages);
			break;
		case STATUSMESSAGE_TRAFFIC_LOADER_ID:
			trafficStatusMessages.clear();
			trafficContentSection.setStatusMessages(trafficStatusMessages);
			break;
		case STATUSMESSAGE_WEBCAM_LOADER_ID:
			webcamStatusMessages.clear();
			webcamContentSection.setStatusMessages(webcamStatusMessages);
			break;
        case STATUSMESSAGE_ROADWORK_LOADER_ID:
            roadworkStatusMessages.clear();
            roadWorkContentSection.setStatusMessages(roadworkStatusMessages);
            break;
        case STATUSMESSAGE_PARKING_LOADER_ID:
            parkingStatusMessages.clear();
            parkingContentSection.setStatusMessages(parkingStatusMessages);
            break;
        case STATUSMESSAGE_BRIDGE_LOADER_ID:
            bridgeStatusMessages.clear();
            bridgeContentSection.setStatusMessages(bridgeStatusMessages);
            break;
        case STATUSMESSAGE_FERRY_LOADER_ID:
            ferryStatusMessages.clear();
            ferryContentSection.setStatusMessages(ferryStatusMessages);
            break;
        case STATUSMESSAGE_TRIM_LOADER_ID:
            trimStatusMessages.clear();
            trimRouteContentSection.setStatusMessages(trimStatusMessages);
            break;
        case STATUSMESSAGE_STRAIN_LOADER_ID:
            sTrainStatusMessages.clear();
            sTrainContentSection.setStatusMessages(sTrainStatusMessages);
            break;
        case STATUSMESSAGE_LOCAL_TRAIN_LOADER_ID:
            localTrainStatusMessages.clear();
            localTrainContentSection.setStatusMessages(localTrainStatusMessages);
            break;
        case STATUSMESSAGE_METRO_LOADER_ID:
            metroStatusMessages.clear();
            metroContentSection.setStatusMessages(metroStatusMessages);
            break;
        case STATUSMESSAGE_P4SOUND_LOADER_ID:
            p4SoundStatusMessages.clear();
            p4ContentSection.setStatusMessages(p4SoundStatusMessages);
            break;
        case STATUSMESSAGE_WIND_LOADER_ID:
            windStatusMessages.clear();
            temperatureWindContentSection.setStatusMessagesWind(windStatusMessages);
            break;
        // Winter messages and winter areas are cleared without informing any section; for winter
        // areas, only the deicing and slippery-road overlays are emptied.
        case STATUSMESSAGE_WINTERAREA_LOADER_ID:
            winterStatusMessages.clear();
            break;

        case TEMPERATURE_LOADER_ID:
			temperatureData.clear();
            temperatureWindContentSection.setAllTemperatureData(temperatureData);
			break;
		case TRAFFIC_LOADER_ID:
			trafficData.clear();
            trafficContentSection.setAllData(trafficData);
            trafficOverlay.clearItems();
            trafficOverlay.addItems(trafficData);
			break;
		case ROADWORK_LOADER_ID:
			roadWorkData.clear();
			roadWorkContentSection.setAllData(roadWorkData);
			roadWorkOverlay.clearItems();
			roadWorkOverlay.addItems(roadWorkData);
			break;
		case WEBCAM_LOADER_ID:
            webcamData.clear();
            webcamContentSection.setAllData(webcamData);
			webcamOverlay.clearItems();
			webcamOverlay.addItems(webcamData);
			webcamFavoriteOverlay.clearItems();
			webcamFavoriteOverlay.addItems(webcamData);
			break;
        case WIND_LOADER_ID:
            windData.clear();
            temperatureWindContentSection.setAllWindData(windData);
            break;
        case WINTERAREA_LOADER_ID:
            winterAreaData.clear();
            deicingOverlay.clearItems();
            slipperyRoadsOverlay.clearItems();
            break;
        case TRAIN_LOADER_ID:
            trainData.clear();
            trainContentSection.setAllData(trainData);
            break;
        case STRAIN_LOADER_ID:
            sTrainData.clear();
            sTrainContentSection.setAllData(sTrainData);
            break;
        case LOCAL_TRAIN_LOADER_ID:
            localTrainData.clear();
            localTrainContentSection.setAllData(localTrainData);
            break;
        case METRO_LOADER_ID:
            metroData.clear();
            metroContentSection.setAllData(metroData);
            break;
        case BUS_LOADER_ID:
            busData.clear();
            busContentSection.setAllData(busData);
            break;
        case PARKING_LOADER_ID:
            parkingData.clear();
            parkingContentSection.setAllData(parkingData);
            parkingOverlay.clearItems();
            parkingOverlay.addItems(parkingData);
            break;
        case BRIDGE_LOADER_ID:
            bridgeData.clear();
            bridgeContentSection.setAllData(bridgeData);
            bridgeOverlay.clearItems();
            bridgeOverlay.addItems(bridgeData);
            break;
        case FERRY_LOADER_ID:
            ferryData.clear();
            ferryContentSection.setAllData(ferryData);
            ferryOverlay.clearItems();
            ferryOverlay.addItems(ferryData);
            break;
        // The route section is given the current segment list object along with the emptied route
        // list.
        case TRIMROUTE_LOADER_ID:
            trimRouteData.clear();
            trimRouteContentSection.setAllData(trimRouteData);
            trimRouteContentSection.setTrimSegments(trimSegmentData);
            break;
        // Only the list is cleared; no section or overlay is notified for segments here.
        case TRIMSEGMENT_LOADER_ID:
            trimSegmentData.clear();
            break;
        case P4_LOADER_ID:
            p4Data.clear();
            p4ContentSection.setAllData(p4Data);
            break;

        }
		// Runs after every reset, even for an id with no case, so the fragment redraws from
		// whatever the sections now hold.
		contentFragment.reloadData(false,false);

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		Log.d(LOG_TAG, "Loader finished. Updating cursor loader " + loader.getId());
        // A null cursor is logged and ignored, which leaves the previous data and skips the
        // content reload.
        if (data == null) {
            Log.w(LOG_TAG, "Cursor is null. Returning." + loader.getId());
        } else {
            switch (loader.getId()) {
                case STATUSMESSAGE_TRAIN_LOADER_ID:
                    trainStatusMessages = getStatusMessageListFromCursor(data);
                    trainContentSection.setStatusMessages(trainStatusMessages);
                    break;
                case STATUSMESSAGE_BUS_LOADER_ID:
                    busStatusMessages = getStatusMessageListFromCursor(data);
                    busContentSection.setStatusMessages(busStatusMessages);
                    break;
                case STATUSMESSAGE_TEMPERATURE_LOADER_ID:
                    temperatureStatusMessages = getStatusMessageListFromCursor(data);
                    temperatureWindContentSection.setStatusMessagesTemperature(temperatureStatusMessages);
                    break;
                case STATUSMESSAGE_TRAFFIC_LOADER_ID:
                    trafficStatusMessages = getStatusMessageListFromCursor(data);
                    trafficContentSection.setStatusMessages(trafficStatusMessages);
                    break;
                case STATUSMESSAGE_WEBCAM_LOADER_ID:
                    webcamStatusMessages = getStatusMessageListFromCursor(data);
                    webcamContentSection.setStatusMessages(webcamStatusMessages);
                    break;
                case STATUSMESSAGE_ROADWORK_LOADER_ID:
                    roadworkStatusMessages = getStatusMessageListFromCursor(data);
                    roadWorkContentSection.setStatusMessages(roadworkStatusMessages);
                    break;
                case STATUSMESSAGE_PARKING_LOADER_ID:
                    parkingStatusMessages = getStatusMessageListFromCursor(data);
                    parkingContentSection.setStatusMessages(parkingStatusMessages);
                    break;
                case STATUSMESSAGE_BRIDGE_LOADER_ID:
                    bridgeStatusMessages = getStatusMessageListFromCursor(data);
                    bridgeContentSection.setStatusMessages(bridgeStatusMessages);
                    break;
                case STATUSMESSAGE_FERRY_LOADER_ID:
                    ferryStatusMessages = getStatusMessageListFromCursor(data);
                    ferryContentSection.setStatusMessages(ferryStatusMessages);
                    break;
                case STATUSMESSAGE_TRIM_LOADER_ID:
                    trimStatusMessages = getStatusMessageListFromCursor(data);
                    trimRouteContentSection.setStatusMessages(trimStatusMessages);
                    break;
                case STATUSMESSAGE_STRAIN_LOADER_ID:
                    sTrainStatusMessages = getStatusMessageListFromCursor(data);
                    sTrainContentSection.setStatusMessages(sTrainStatusMessages);
                    break;
                case STATUSMESSAGE_LOCAL_TRAIN_LOADER_ID:
                    localTrainStatusMessages = getStatusMessageListFromCursor(data);
                    localTrainContentSection.setStatusMessages(localTrainStatusMessages);
                    break;
                case STATUSMESSAGE_METRO_LOADER_ID:
                    metroStatusMessages = getStatusMessageListFromCursor(data);
                    metroContentSection.setStatusMessages(metroStatusMessages);
                    break;
                case STATUSMESSAGE_P4SOUND_LOADER_ID:
                    p4SoundStatusMessages = getStatusMessageListFromCursor(data);
                    p4ContentSection.setStatusMessages(p4SoundStatusMessages);
                    break;
                case STATUSMESSAGE_WIND_LOADER_ID:
                    windStatusMessages = getStatusMessageListFromCursor(data);
                    temperatureWindContentSection.setStatusMessagesWind(windStatusMessages);
                    break;
                case STATUSMESSAGE_WINTERAREA_LOADER_ID:
                    winterStatusMessages = getStatusMessageListFromCursor(data);
                    break;

                // Each overlay is cleared before its data is rebuilt, so a second load for the
                // same id replaces the markers instead of piling them up.
                case TEMPERATURE_LOADER_ID:
                    temperatureOverlay.clearItems();
                    temperatureData = getTemperatureListFromCursor(data);
                    temperatureWindContentSection.setAllTemperatureData(temperatureData);
                    temperatureOverlay.addItems(temperatureData);
                    break;
                // The section gets every loaded traffic entry, while the overlay gets a filtered
                // and expanded set built below. The list and the map can therefore differ in
                // count.
                case TRAFFIC_LOADER_ID:
                    trafficOverlay.clearItems();
                    trafficData = getTrafficListFromCursor(data);
                    trafficContentSection.setAllData(trafficData);

                    ArrayList<Traffic> tempTraffic = new ArrayList<Traffic>();

                    trafficOverlay.clearItems();
                    for(Traffic traffic : trafficData) {
                        // Geo types are compared case-insensitively, and getGeoType must not
                        // return null here. POINT entries pass through unchanged.
                        if(!traffic.getGeoType().equalsIgnoreCase("POINT")) {
                            if(traffic.getDurationTimeFrom() != null) {
                                if(traffic.getDurationTimeFrom().after(new Date())) {
                                }
                            }
                            // A non-point entry with no positions is dropped from the map. A
                            // POLYGON is kept as loaded. Any other shape is pinned at its first
                            // position, and a bidirectional one gets a clone pinned at its last
                            // position. Example: a line through p0..p4 marked bidirectional yields
                            // two markers, at p0 and p4.
                            List<Position> positions = traffic.getPositions();
                            if(!positions.isEmpty()) {
                                if(traffic.getGeoType().equalsIgnoreCase("POLYGON")) {
                                    tempTraffic.add(traffic);
                                } else {
                                    Position firstPosition = positions.get(0);
                                    Position lastPosition = positions.get(positions.size() - 1);
                                    traffic.setLatitude(firstPosition.getLatitude());
                                    traffic.setLongitude(firstPosition.getLongitude());
                                    tempTraffic.add(traffic);
                                    if (traffic.isBidirectional()) {

                                        Traffic endTraffic = traffic.hackClone();
                                        endTraffic.setLatitude(lastPosition.getLatitude());
                                        endTraffic.setLongitude(lastPosition.getLongitude());
                                        tempTraffic.add(endTraffic);
                                    }
                                }
                            }
                        } else {
                            tempTraffic.add(traffic);
                        }
                    }


                    // for linked entries keep only the one with the largest area per mcId
                    HashMap<String, Traffic> areaMap = new HashMap<String, Traffic>();
                    // Uses put only when no entry is stored yet or the stored area is strictly
                    // smaller, so among equal largest areas the first one seen stays in the map.
                    for (Traffic traffic : tempTraffic) {
                        if(traffic.isLinked()) {
                            Traffic sameAreaTraffic = areaMap.get(traffic.getMcId());
                            if (sameAreaTraffic == null || sameAreaTraffic.getArea() < traffic.getArea()) {
                                areaMap.put(traffic.getMcId(), traffic);
                            }
                        }
                    }

                    // Unlinked entries always pass. A linked entry passes only if its area equals
                    // the largest area for its mcId. Example: linked A(m, 5), B(m, 8), C(m, 8) and
                    // unlinked D give B in the map, and D, B and C pass while A is dropped.
                    ArrayList<Traffic> tempTraffic2 = new ArrayList<Traffic>();
                    for (Traffic traffic : tempTraffic) {
                        if(!traffic.isLinked()) {
                            tempTraffic2.add(traffic);
                            continue;
                        }
                        Traffic sameAreaTraffic = areaMap.get(traffic.getMcId());
                        if (sameAreaTraffic == null || sameAreaTraffic.getArea() == traffic.getArea()) {
                            tempTraffic2.add(traffic);

                        }
                    }

                    // Only this filtered list reaches the overlay, while trafficData keeps every
                    // loaded entry for openPopup and the section.
                    trafficOverlay.addItems(tempTraffic2);
                    break;
                case ROADWORK_LOADER_ID:
                    roadWorkOverlay.clearItems();
                    roadWorkData = getRoadWorkListFromCursor(data);
                    roadWorkContentSection.setAllData(roadWorkData);

                    roadWorkOverlay.addItems(roadWorkData);
                    break;
                // Both webcam overlays get the same full list each time.
                case WEBCAM_LOADER_ID:
                    Log.i(LOG_TAG, "Webcam loader");
                    webcamData.clear();
                    webcamOverlay.clearItems();
                    webcamFavoriteOverlay.clearItems();
                    webcamData = getWebcamListFromCursor(data);
                    webcamContentSection.setAllData(webcamData);
                    webcamFavoriteOverlay.addItems(webcamData);
                    webcamOverlay.addItems(webcamData);
                    break;
                case WIND_LOADER_ID:
                    windOverlay.clearItems();
                    windData = getWindListFromCursor(data);
                    temperatureWindContentSection.setAllWindData(windData);
                    windOverlay.addItems(windData);
                    break;
                // The deicing and slippery-road overlays are both built from the same winter-area
                // list.
                case WINTERAREA_LOADER_ID:
                    deicingOverlay.clearItems();
                    slipperyRoadsOverlay.clearItems();
                    winterAreaData = getWinterAreaListFromCursor(data);
                    deicingOverlay.addItems(winterAreaData);
                    slipperyRoadsOverlay.addItems(winterAreaData);
                    break;
                case TRAIN_LOADER_ID:
                    trainData = getTrainListFromCursor(data);
                    trainContentSection.setAllData(trainData);
                    break;
                case STRAIN_LOADER_ID:
                    sTrainData = getSTrainListFromCursor(data);
                    sTrainContentSection.setAllData(sTrainData);
                    break;
                case LOCAL_TRAIN_LOADER_ID:
                    localTrainData = getLocalTrainListFromCursor(data);
                    localTrainContentSection.setAllData(localTrainData);
                    break;
                case METRO_LOADER_ID:
                    metroData = getMetroListFromCursor(data);
                    metroContentSection.setAllData(metroData);
                    break;
                case BUS_LOADER_ID:
                    busData = getBusListFromCursor(data);
                    busContentSection.setAllData(busData);
                    break;
                case PARKING_LOADER_ID:
                    parkingOverlay.clearItems();
                    parkingData = getParkingListFromCursor(data);
                    parkingContentSection.setAllData(parkingData);
                    parkingOverlay.addItems(parkingData);
                    break;
                case BRIDGE_LOADER_ID:
                    bridgeOverlay.clearItems();
                    bridgeData = getBridgeListFromCursor(data);
                    bridgeContentSection.setAllData(bridgeData);
                    bridgeOverlay.addItems(bridgeData);
                    break;
                case FERRY_LOADER_ID:
                    ferryOverlay.clearItems();
                    ferryData = getFerryListFromCursor(data);
                    ferryContentSection.setAllData(ferryData);
                    ferryOverlay.addItems(ferryData);
                    break;
                // Segments are only stored here. Routes receive them in the route branch, so a
                // route load that finishes before the segment load passes on the segments held at
                // that moment.
                case TRIMSEGMENT_LOADER_ID:
                    trimSegmentData = getTrimSegmentListFromCursor(data);
                    break;
                // Segments are attached using whatever trimSegmentData holds right now, which is
                // empty until the segment loader has delivered.
                case TRIMROUTE_LOADER_ID:
                    trimRouteData = getTrimRouteListFromCursor(data);
                    trimRouteContentSection.setAllData(trimRouteData);
                    trimRouteContentSection.setTrimSegments(trimSegmentData);
                    break;
                case P4_LOADER_ID:
                    p4Data = getP4ListFromCursor(data);
                    // Keeps at most the three newest files, given the descending time order.
                    // Example: 5 rows keep rows 0–2, 2 rows keep both, and 0 rows stay empty.
                    p4Data = p4Data.subList(0, Math.min(3,p4Data.size()));
                    p4ContentSection.setAllData(p4Data);
                    break;
            }
            // Runs after every non-null delivery, including ids without a case.
            contentFragment.reloadData(false,false);
        }
	}
	/**
	 * Hook for subclasses, called from locationReceiver with the broadcast location, which may be
	 * null if the extra is missing. The default does nothing.
	 */
	protected void onLocationChanged(Location location) {
	}
	/**
	 * Holds the result of checkFirstRun from onCreate; the method is true only on the very first
	 * onCreate after install or data clear.
	 */
	private Boolean isFirstRun = false;
	@Override
	protected void onResume() {
		super.onResume();

        App appInstance = App.getInstance();
        // ReceiverManager is obtained for this activity and handles the receivers registered here
        // and removed again in onPause.
        ReceiverManager receiverManager = ReceiverManager.getInstance(this);
        Log.i(LOG_TAG, "MAP - zoomLevel: " + zoomLevel);
        Log.i(LOG_TAG, "MAP - Bounds: " + App.getInstance().getSettings().getMapBounds(this));
        Log.i(LOG_TAG, "MAP - ");

		// Passes null bounds, which setBox ignores, so box keeps its last value. The stored zoom
		// level is reapplied, and the null is still handed on to the sound service, when one
		// exists, and to the settings.
		if(zoomLevel >= 0) {
			boundsUpdated(null, zoomLevel, true);
		}

        // The refresh handler and sound service are restarted on each resume, and the app is
        // marked as in the foreground before the receivers go in.
        appInstance.restartRefreshHandler();
        appInstance.restartSoundService();
        appInstance.setAppInForeground(true);
        // These three receivers, plus the Twitter one below, are removed in onPause. They only
        // react while the activity is in the foreground.
        receiverManager.registerReceiver(connectivityReciever, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        receiverManager.registerReceiver(receiver, new IntentFilter(SoundService.NOTIFICATION));
        receiverManager.registerReceiver(locationReceiver, new IntentFilter(App.LOCATIONCHANGEDNOTIFICATION));

        // With autoplay active, the service's own notification is started and its refresh receiver
        // registered. The background player notification that onStop may have shown is then
        // cancelled.
        if(getApplicationContext() != null && appInstance.getSoundService() != null && appInstance.getSoundService().checkForAutoPlay()) {
            appInstance.getSoundService().startNotification();
            receiverManager.registerReceiver(appInstance.getSoundService().receiver, new IntentFilter(RefreshHandler.NOTIFICATION));
            SoundServiceNotification.cancel(getApplicationContext());
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(localTwitterDataBroadcastReceiver, new IntentFilter(TwitterClient.BROADCAST_TWITTER_DATA_UPDATE));


        // Logs a screen-start analytics event named after the concrete subclass.
        doGoogleAnalytics();
	}


    @Override
    protected void onStart() {
        super.onStart();
        // activityStarted pairs with activityStopped in onStop; App uses that count to tell
        // whether any activity is still visible.
        App.getInstance().activityStarted(this);
        // Defaults to 0 when no first-run time was stored, which counts as longer than three days
        // ago and so never blocks the prompt.
        Long firstRunTime = sharedpreferences.getLong("firstRunTime", 0);
        Log.d(LOG_TAG, "isFirstRun = " + firstRunTime.toString());

        // The prompt appears only when the app allows the "REGIONALPUSH" alert, the subclass opts
        // in through askPush, and no push area is subscribed yet.
        if (App.getInstance().showAlert("REGIONALPUSH", 1) && askPush()) {
            if (!hasSubscribedToPush()) {
                // only ask when the first run lies more than three days back
                Long timeSinceFirstRun = new Date().getTime() - 259200000L;
                if (timeSinceFirstRun > firstRunTime) {
                    new AlertDialog.Builder(this)
                            .setTitle("Push")
                            .setMessage("\u00d8nsker du at modtage push-beskeder for " + askName() + "?")
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {
                                    registerRegionalPush();
                                }
                            })
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            })
                            .show();
                    // Recorded as soon as the dialog is shown, whichever button is pressed later;
                    // only "yes" opens the area picker.
                    App.getInstance().updateAlert("REGIONALPUSH");
                }

            }
        }
    }

    private void doGoogleAnalytics() {
        Analytics.doAnalyticsEvent(this, Analytics.AnalyticsCategory.SCREEN, Analytics.AnalyticsAction.START, this.getClass().getSimpleName());
    }

    abstract public String getAppName();

    /**
     * Both default to off: no push prompt, and a null name for the area push call in onCreate.
     */
    protected boolean askPush() {
		return false;
	}
	protected String askName() {
		return null;
	}

    /**
     * Opens the area-or-route picker, where the user chooses what to subscribe to.
     */
    private void registerRegionalPush() {
        Intent i = new Intent(this, AreaOrRouteActivity.class);
        startActivity(i);
    }

	@Override
	protected void onPause() {
        Log.d(LOG_TAG, "ONPAUSE()");
		// Undoes the onResume registrations apart from the sound service's refresh receiver. The
		// survey receiver stays registered until onDestroy.
		super.onPause();
		ReceiverManager receiverManager = ReceiverManager.getInstance(this);
		receiverManager.unregisterReceiver(receiver);
        receiverManager.unregisterReceiver(connectivityReciever);
        receiverManager.unregisterReceiver(locationReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localTwitterDataBroadcastReceiver);
	}

    @Override
    protected void onStop() {
        Log.d(LOG_TAG, "LIFECYCLE: onStop()");
        super.onStop();
        // After marking this activity stopped, the code checks whether any activity is still
        // active. Only when none is does the app count as in the background and playback get
        // decided.
        App.getInstance().activityStopped(this);
        if(!App.getInstance().hasActiveActivities()) {
            Log.d(LOG_TAG, "LIFECYCLE: onStop(). No more active activities");
            App.getInstance().setAppInForeground(false);
            if(getApplicationContext() != null && App.getInstance().getSoundService() != null ) {
                SoundServiceNotification.cancel(getApplicationContext());
                // With autoplay, playback continues and a background notification is created from
                // the application's URL. Without it, playback is stopped. Any earlier notification
                // is cancelled first, so at most one remains.
                if (App.getInstance().getSoundService().checkForAutoPlay()) {
                    Log.d(LOG_TAG, "LIFECYCLE: onStop(). Starting player notification");
                    SoundServiceNotification.create(getApplicationContext(), true, "Playing in background", ((VDApplication) getApplication()).getUrl());
                    App.getInstance().getSoundService().isAppInForeground();
                } else {
                    Log.d(LOG_TAG, "LIFECYCLE: onStop(). stopping playback");
                    App.getInstance().getSoundService().stop();
                }
            }
        }
    }

	/**
	 * Supplied by the subclass during onCreate. The survey broadcast relies on it being non-null.
	 */
	abstract protected MenuFragment getMenuFragment();
    /**
     * Time of the last accepted popup, used to ignore repeated taps.
     */
    Date lastPopup;
    @Override
	public void openPopup(final Object object, String tag) {
        // Taps less than 2000 ms after the last accepted one are ignored, and only accepted taps
        // move the timestamp. Example: a tap at t=0 opens, one at t=1.5s is ignored, and one at
        // t=2.0s opens.
        if(lastPopup == null || (new Date().getTime() - lastPopup.getTime() >= 2000L)) {
            lastPopup = new Date();
            if (object instanceof WebCam) {
                WebCam webcam = (WebCam) object;
                Intent i = new Intent(this, WebcamPopup.class);
                // The swipe list is the section's filtered webcams, and the index is the tapped
                // cam's place in it, or -1 when it is not in that list.
                ArrayList<WebCam> cams = new ArrayList<WebCam>(webcamContentSection.getFilteredData());
                i.putParcelableArrayListExtra("list", cams);
                i.putExtra("index", cams.indexOf(webcam));
                webcam.populateIntent(i);
                startActivity(i);
            } else if (object instanceof Traffic) {
                Traffic traffic = (Traffic) object;

                Intent i = new Intent(this, WebContentSwipeablePopup.class);
                ArrayList<Traffic> filtereddata = new ArrayList<Traffic>();
                Set<String> filter = new HashSet<String>();
                for (Traffic r : trafficData) {
                    if (r.isWithinBounds(contentFragment.getMapBounds()) && !filter.contains(r.getMcId())) {
                        filtereddata.add(r);
                        filter.add(r.getMcId());
                    }
                }
                if (!filter.contains(traffic.getMcId())) {
                    filtereddata.add(traffic);
                    filter.add(traffic.getMcId());
                }
                if (filtereddata.size() > 0) {
                    i.putParcelableArrayListExtra("list", new ArrayList<Traffic>(filtereddata));
                    i.putExtra("doSound", doPopupSound());
                    // The offset is the first list position whose mcId matches the tapped one,
                    // which may be an in-bounds duplicate rather than the tapped object itself.
                    i.putExtra("offset", getTrafficIndexInArray(filtereddata, traffic));
                    startActivity(i);
                }

            } else if (object instanceof RoadWork) {

                RoadWork roadWork = (RoadWork) object;

                Intent i = new Intent(this, WebContentSwipeablePopup.class);
                ArrayList<RoadWork> filtereddata = new ArrayList<RoadWork>();
                Set<String> filter = new HashSet<String>();
                for (RoadWork r : roadWorkData) {
                    if (r.isWithinBounds(contentFragment.getMapBounds()) && !filter.contains(r.getMcId())) {
                        filtereddata.add(r);
                        filter.add(r.getMcId());
                    }
                }
                if (!filter.contains(roadWork.getMcId())) {
                    filtereddata.add(roadWork);
                    filter.add(roadWork.getMcId());
                }
                if (filtereddata.size() > 0) {
                    i.putParcelableArrayListExtra("list", new ArrayList<RoadWork>(filtereddata));
                    i.putExtra("offset", getRoadWorkIndexInArray(filtereddata, roadWork));
                    startActivity(i);
                }
            } else if (object instanceof WinterArea) {
                WinterArea wrapper = (WinterArea) object;
                Intent i = new Intent(this, WebContentPopup.class);
                wrapper.populateIntent(i);
                i.putExtra("tag", tag);
                startActivity(i);
            } else if (object instanceof Bus) {
                Bus bus = (Bus) object;
                Intent i = new Intent(this, WebContentSwipeablePopup.class);
                i.putParcelableArrayListExtra("list", new ArrayList<Bus>(busData));
                i.putExtra("offset", busData.indexOf(bus));
                startActivity(i);
            } else if (object instanceof Train) {
                Train train = (Train) object;
                Intent i = new Intent(this, WebContentSwipeablePopup.class);
                i.putParcelableArrayListExtra("list", new ArrayList<Train>(trainData));
                i.putExtra("offset", trainData.indexOf(train));
                startActivity(i);
            }
            else if (object instanceof STrain) {
                STrain sTrain = (STrain) object;
                Intent i = new Intent(this, WebContentSwipeablePopup.class);
                i.putParcelableArrayListExtra("list", new ArrayList<STrain>(sTrainData));
                i.putExtra("offset", sTrainData.indexOf(sTrain));
                startActivity(i);
            }
            else if (object instanceof LocalTrain) {
                LocalTrain localTrain = (LocalTrain) object;
                Intent i = new Intent(this, WebContentSwipeablePopup.class);
                i.putParcelableArrayListExtra("list", new ArrayList<LocalTrain>(localTrainData));
                i.putExtra("offset", localTrainData.indexOf(localTrain));
                startActivity(i);
            }
            else if (object instanceof Metro) {
                Metro metro = (Metro) object;
                Intent i = new Intent(this, WebContentSwipeablePopup.class);
                i.putParcelableArrayListExtra("list", new ArrayList<Metro>(metroData));
                i.putExtra("offset", metroData.indexOf(metro));
                startActivity(i);
            }else if (object instanceof Parking) {
                Parking parking = (Parking) object;
                Intent i = new Intent(this, WebContentSwipeablePopup.class);
                ArrayList<PopupEntity> filtereddata = new ArrayList<PopupEntity>();
                for (Parking r : parkingData) {
                    if (r.isWithinBounds(contentFragment.getMapBounds())) {
                        filtereddata.add(r);
                    }
                }
                if (!filtereddata.contains(parking)) {
                    filtereddata.add(0, parking);
                }
                if (filtereddata.size() > 0) {
                    i.putParcelableArrayListExtra("list", new ArrayList<PopupEntity>(filtereddata));
                    i.putExtra("offset", filtereddata.indexOf(parking));
                    startActivity(i);
                }
            } else if (object instanceof Ferry) {
                Ferry ferry = (Ferry) object;
                Intent i = new Intent(this, WebContentSwipeablePopup.class);
                ArrayList<PopupEntity> filtereddata = new ArrayList<PopupEntity>();
                for (Ferry r : ferryData) {
                    // Comparing by reference keeps the tapped ferry at its loaded position even
                    // when it lies outside the bounds. The later insert only runs if it is not in
                    // ferryData at all.
                    if (r == ferry || r.isWithinBounds(contentFragment.getMapBounds())) {
                        filtereddata.add(r);
                    }
                }
                if (!filtereddata.contains(ferry)) {
                    filtereddata.add(0, ferry);
                }
                if (filtereddata.size() > 0) {
                    i.putParcelableArrayListExtra("list", new ArrayList<PopupEntity>(filtereddata));
                    i.putExtra("offset", filtereddata.indexOf(ferry));
                    startActivity(i);
                }
            } else if (object instanceof TrimRoute) {
                // Before the list is built, the tapped route and every route in the list get their
                // segments attached from trimSegmentData, and the selection is logged to analytics
                // with the route name.
                TrimRoute trimRoute = (TrimRoute) object;
                Analytics.doAnalyticsEvent(MainActivity.this, Analytics.AnalyticsCategory.LIST, Analytics.AnalyticsAction.SELECT, "subsection:rejsetider:" + trimRoute.getRouteName());
                trimRoute.getTrimSegments(trimSegmentData);
                Intent i = new Intent(this, WebContentSwipeablePopup.class);
                ArrayList<PopupEntity> filtereddata = new ArrayList<PopupEntity>();
                for (TrimRoute r : trimRouteData) {
                    // Uses the activity's box rather than the content fragment's bounds, so routes
                    // are filtered against the last bounds passed to setBox.
                    if (r == trimRoute || r.isWithinBounds(box)) {
                        r.getTrimSegments(trimSegmentData);
                        filtereddata.add(r);
                    }
                }
                if (!filtereddata.contains(trimRoute)) {
                    trimRoute.getTrimSegments(trimSegmentData);
                    filtereddata.add(0, trimRoute);
                }
                if (filtereddata.size() > 0) {
                    i.putParcelableArrayListExtra("list", new ArrayList<PopupEntity>(filtereddata));
                    i.putExtra("offset", filtereddata.indexOf(trimRoute));
                    startActivity(i);
                }
            } else if (object instanceof P4SoundFile) {
                P4SoundFile soundFile = (P4SoundFile) object;
                if (soundFile.getLink().equals(App.getInstance().getSoundService().getActualPlayingId())) {
                    App.getInstance().getSoundService().stop();
                } else {
                    noSoundAlert();
                    App.getInstance().getSoundService().playForced(soundFile.getLink());
                }
            } else if (object instanceof TwitterStatus) {
                TwitterStatus twitterStatus = (TwitterStatus) object;
                Intent intent;
                try {
                    // throws when the Twitter app is not installed
                    getPackageManager().getPackageInfo("com.twitter.android", 0);
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://status?user_id=" + twitterStatus.getTwitter_userid() + "&status_id=" + twitterStatus.getId()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                } catch (Exception e) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + twitterStatus.getTwitter_username() + "/status/" + twitterStatus.getId()));
                }
                startActivity(intent);
            } else if (object instanceof Bridge) {
                Bridge bridge = (Bridge) object;
                Intent i = new Intent(this, WebcamPopup.class);
                if (bridge!=null) {

                    ArrayList<WebCam> bridgeCam = new ArrayList<WebCam>();

                    for (WebCam cam : webcamData) {
                        // The loop stops at the first webcam whose sync id is "299", and only when
                        // the tapped bridge's sync id matches Bridge.BRIDGE.
                        if (bridge.getSyncId().equalsIgnoreCase(Bridge.BRIDGE) && cam.getSyncId().equals("299")) {
                            bridgeCam.add(cam);
                            break;
                        }
                    }

                    if (bridge.getSyncId().equalsIgnoreCase(Bridge.BRIDGE)) {
                        // Without that camera, or when its state is not "ok", a dialog shows the
                        // bridge text; otherwise the camera opens alone in the webcam popup at
                        // index 0. A bridge with any other sync id opens nothing.
                        if (bridgeCam.isEmpty() || bridgeCam.get(0) == null || !bridgeCam.get(0).getState().equalsIgnoreCase("ok")) {
                            new AlertDialog.Builder(this)
                                    .setMessage("Limfjordsbroen:" + "\n" + bridge.getText())
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                        }
                                    })
                                    .show();
                        } else {
                            i.putParcelableArrayListExtra("list", bridgeCam);
                            i.putExtra("index", 0);
                            bridgeCam.get(0).populateIntent(i);
                            startActivity(i);
                        }
                    }
                    return;
                }

            }

        }

	}


    /**
     * Returns the first index whose mcId equals the target's, skipping entries without an mcId,
     * and 0 when none match, so the popup then opens on the first item.
     */
    private int getTrafficIndexInArray(ArrayList<Traffic> trafficList, Traffic traffic){

        Traffic trafficListEntry;
        for(int i = 0; i < trafficList.size();i++){
            trafficListEntry = trafficList.get(i);
            if(trafficListEntry.getMcId() != null && trafficListEntry.getMcId().equals(traffic.getMcId())){
                return i;
            }
        }
        return 0;
    }
    /**
     * Same lookup as for traffic, applied to roadwork: first mcId match, or 0.
     */
    private int getRoadWorkIndexInArray(ArrayList<RoadWork> roadWorkList, RoadWork roadWork){

        RoadWork roadWorkEntry;
        for(int i = 0; i < roadWorkList.size();i++){
            roadWorkEntry = roadWorkList.get(i);
            if(roadWorkEntry.getMcId() != null && roadWorkEntry.getMcId().equals(roadWork.getMcId())){
                return i;
            }
        }
        return 0;
    }

    /**
     * Concatenates the raw resources in argument order; with no ids it returns an empty string.
     */
    public String readStringsFromFiles(int... fileIds) {
		String appendedString = "";
		for (int id : fileIds) {
			String file = readStringFromFile(id);
			appendedString += file;
		}
		return appendedString;
	}
	
	public String readStringFromFile(int fileId){
		InputStream is = getResources().openRawResource(fileId);
		// The \A delimiter matches only at the start of input, so the Scanner returns the whole
		// stream as one token; an empty resource yields "".
		Scanner s = new Scanner(is).useDelimiter("\\A");
		String str = s.hasNext() ? s.next() : "";
		s.close();
		return str;
	}	

	/**
	 * Showing a ContentFragment makes it the current contentFragment and allows rotation again.
	 * Any other fragment clears isContentShown, so the next configuration change locks portrait.
	 */
	public void switchContent(Fragment fragment) {
		getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.content_frame, fragment)
			.commit();
        if(fragment instanceof ContentFragment) {
            isContentShown = true;
            contentFragment = (ContentFragment) fragment;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } else {
            isContentShown = false;
        }
		// Closing the drawers afterwards means picking an entry from the side menu also dismisses
		// the menu.
		mDrawerLayout.closeDrawers();
	}


    /**
     * Read by onCreateOptionsMenu to disable the play/stop item while offline.
     */
    protected boolean actionbarDisabled = false;
    public boolean IsActionBarDisabled() {
        return actionbarDisabled;
    }

    /**
     * Set when connectivity is lost and cleared when it returns. The delayed disable checks it so
     * a short dropout does not switch to offline mode.
     */
    protected boolean goOffline = false;

    private View noConnectionView;
    /**
     * Acts only if the connection is still lost when the delay ends and offline mode is not
     * already on. It then disables the action bar, locks the drawer closed and lays the
     * no-connection view over the content frame.
     */
    private void disable() {
        if(!goOffline) {
            Log.d(LOG_TAG, "Canceled switch to offline mode.");
        }
        if (!actionbarDisabled  && goOffline) {
            Log.d(LOG_TAG, "Entering offline mode");
            DisableActionBar();
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                noConnectionView = getLayoutInflater().inflate(R.layout.no_connection_overlay, null);
                FrameLayout frame = (FrameLayout) findViewById(R.id.content_frame);
                frame.addView(noConnectionView);
        }
    }


    /**
     * Offline mode waits 10000 ms. Example: lose the connection at t=0 and regain it at t=4s;
     * onNetworkConnected clears goOffline, so the disable at t=10s only logs.
     */
    public void onNetworkDisconnected() {
        Log.d(LOG_TAG,"Lost Connection, entering offline mode in 10000ms.");
        goOffline = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                disable();
            }
        }, 10000L);
    }
    /**
     * Undoes disable only when offline mode was actually entered, removing the same overlay view
     * that disable added.
     */
    public void onNetworkConnected() {
        goOffline = false;
        if(actionbarDisabled) {
            Log.d(LOG_TAG,"Entering online mode.");
            EnableActionBar();
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            FrameLayout frame = (FrameLayout) findViewById(R.id.content_frame);
            frame.removeView(noConnectionView);


        }
    }

    /**
     * The flag is set before the menu is invalidated, so the rebuilt menu already sees the
     * disabled state.
     */
    public void DisableActionBar(){
        actionbarDisabled = true;
        getSupportActionBar().setHomeButtonEnabled(false);
        supportInvalidateOptionsMenu(); // creates call to
        // onPrepareOptionsMenu()
    }
    public void EnableActionBar(){
        actionbarDisabled = false;
        getSupportActionBar().setHomeButtonEnabled(true);
        supportInvalidateOptionsMenu(); // creates call to
        // onPrepareOptionsMenu()
    }

    /**
     * Ignoring null keeps the previous box, which openPopup uses to filter routes; boundsUpdated
     * from onResume relies on this.
     */
    public void setBox(LatLngBounds newBox) {
        if(newBox != null) {
            box = newBox;
        } else {
            Log.w(LOG_TAG, "setBox: Tried to set box to null, ignoring.");
        }
    }
    /**
     * On the very first call after install, it stores false and the current time, which onStart's
     * three-day push rule reads later. Every later call returns false without writing.
     */
    private Boolean checkFirstRun() {
        Boolean isFirstRun = sharedpreferences.getBoolean("isFirstRun", true);
        if (isFirstRun) {
            Log.i(LOG_TAG, "firstRun");
            sharedpreferences.edit().putBoolean("isFirstRun", false).apply();
            long timeNow = new Date().getTime();
            Log.d("FirstRunTime", String.valueOf(timeNow));
            sharedpreferences.edit().putLong("firstRunTime", timeNow).apply();
        } else {
            Log.i(LOG_TAG, "NOT firstRun");
        }
        return isFirstRun;
    }

    /**
     * The flag becomes true and is stored as soon as any push area is counted. Once stored, it
     * stays true even if the count later drops to 0.
     */
    public Boolean hasSubscribedToPush() {
        Boolean hasSubscribedToPUSH = sharedpreferences.getBoolean("hasSubscribedToPush", false);
        int countArea = App.getInstance().pushNumbersOfArea();
        Log.d(LOG_TAG, "Number of subscriptions " + countArea);
        if (countArea != 0) {
            sharedpreferences.edit().putBoolean("hasSubscribedToPush", true).apply();
            hasSubscribedToPUSH = true;
        }
        return hasSubscribedToPUSH;
    }

    /**
     * Reads the attribute from the AppTheme style rather than from the activity's current theme. A
     * NullPointerException is caught and printed, and null returned; the TypedArray is recycled in
     * every case.
     */
    protected Drawable getThemeDrawable(int resId) {
        Drawable itemDrawable = null;
        TypedArray a = null;
        try {
            a = getTheme().obtainStyledAttributes(R.style.AppTheme, new int[]{resId});
            int attributeResourceId = a.getResourceId(0, 0);
            itemDrawable = getResources().getDrawable(attributeResourceId);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } finally {
            if (a != null) {
                a.recycle();
            }
        }

        return itemDrawable;
    }

    /**
     * Forwards the broadcast location to the onLocationChanged hook, but only when the intent
     * carries extras.
     */
    private BroadcastReceiver locationReceiver  = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                Location location = (Location) intent.getParcelableExtra(App.LOCATION);
                Log.i(LOG_TAG, "Received location: " + location);
                onLocationChanged(location);

            }
        }
    };

    /**
     * A missing active network counts as disconnected, the same as one that reports not connected.
     */
    private BroadcastReceiver connectivityReciever  = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null &&
                    activeNetwork.isConnected();

            if(!isConnected) {
                onNetworkDisconnected();
            } else {
                onNetworkConnected();
            }
        }
    };
    /**
     * Sound-service broadcasts with extras force a content reload and rebuild the menu, so the
     * play/stop icon and the next item follow the service state.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                contentFragment.reloadData(true,false);
                supportInvalidateOptionsMenu();
            }
        }
    };

    /**
     * Each update fetches the whole timeline again inside the receiver, replaces twitterData, and
     * redraws the content.
     */
    private BroadcastReceiver localTwitterDataBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            twitterData = getTwitterStatusList(context);
            twitterContentSection.setAllData(twitterData);

            contentFragment.reloadData(false,false);
        }
    };
}
