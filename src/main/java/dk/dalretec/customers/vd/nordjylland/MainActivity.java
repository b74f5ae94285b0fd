/*
 * Configures the shared main screen for the Nordjylland app: fixed names and flags, the map's
 * starting bounds, the map tabs with their overlays, and the list sections. onCreate registers one
 * loader per data feed and per status-message feed with this activity as callback, then may open
 * the guide. buildMapSections and buildSections hand the same inherited data fields to map
 * overlays and to list sections. Each resume sends a content-view event to Fabric Answers.
 * Whenever the base class accepts a new map viewport, the bridge loader is rerun.
 */
package dk.dalretec.customers.vd.nordjylland;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.GuideActivity;
import dk.dalretec.customers.vd.core.VDApplication;
import dk.dalretec.customers.vd.core.content.BridgeContentSection;
import dk.dalretec.customers.vd.core.content.BusContentSection;
import dk.dalretec.customers.vd.core.content.ContentSection;
import dk.dalretec.customers.vd.core.content.P4ContentSection;
import dk.dalretec.customers.vd.core.content.ParkingContentSection;
import dk.dalretec.customers.vd.core.content.RoadworkContentSection;
import dk.dalretec.customers.vd.core.content.TrafficContentSection;
import dk.dalretec.customers.vd.core.content.TrainContentSection;
import dk.dalretec.customers.vd.core.content.TrimRouteContentSection;
import dk.dalretec.customers.vd.core.content.WebCamContentSection;
import dk.dalretec.customers.vd.core.content.map.MapSection;
import dk.dalretec.customers.vd.core.content.map.overlays.BridgeOverlay;
import dk.dalretec.customers.vd.core.content.map.overlays.ParkingOverlay;
import dk.dalretec.customers.vd.core.content.map.overlays.RoadStatusOverlay;
import dk.dalretec.customers.vd.core.content.map.overlays.RoadworkOverlay;
import dk.dalretec.customers.vd.core.content.map.overlays.TrafficOverlay;
import dk.dalretec.customers.vd.core.content.map.overlays.WebcamOverlay;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends dk.dalretec.customers.vd.core.MainActivity {

    @Override
    protected MenuFragment getMenuFragment() {
        // Builds this package's MenuFragment, so the side menu uses the Nordjylland entries and
        // their analytics instead of the core menu.
        return new MenuFragment();
    }

    @Override
    protected boolean askPush() {
        return true;
    }

    @Override
    public String getAppName() {
        return "Nordjylland";
    }

    @Override
    protected String askName()
    {
        return "Nordjylland";
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public String getP4title() {
        return "P4 Nord";
    }


    @Override
    public String getP4Subtitle()
    {
        return super.getP4Subtitle();
    }

    @Override
    public boolean doSound() {
        return true;
    }

    @Override
    public int getSoundMenuId(){
        return R.menu.soundalternative_actionbar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // super.onCreate runs first so the activity is fully set up before any loader is
        // registered against it.
        super.onCreate(savedInstanceState);

        // Every loader reports back to this activity. initLoader reuses an existing loader with
        // the same id, so after a configuration change the loaded data is kept rather than fetched
        // again.
        final LoaderManager lm = getSupportLoaderManager();
        lm.initLoader(TRAFFIC_LOADER_ID, null, MainActivity.this);
        lm.initLoader(WEBCAM_LOADER_ID, null, MainActivity.this);
        lm.initLoader(ROADWORK_LOADER_ID, null, MainActivity.this);
        lm.initLoader(TRAIN_LOADER_ID, null, MainActivity.this);
        lm.initLoader(BUS_LOADER_ID, null, MainActivity.this);
        lm.initLoader(PARKING_LOADER_ID, null, MainActivity.this);
        lm.initLoader(BRIDGE_LOADER_ID, null, MainActivity.this);
        lm.initLoader(TRIMSEGMENT_LOADER_ID, null, MainActivity.this);
        lm.initLoader(TRIMROUTE_LOADER_ID, null, MainActivity.this);

        // Status-message loaders cover bus, train, traffic, webcam, roadwork, parking and bridge,
        // plus a single trim loader for the two trim data feeds. P4 has only its data loader
        // below.
        lm.initLoader(STATUSMESSAGE_BUS_LOADER_ID, null, MainActivity.this);
        lm.initLoader(STATUSMESSAGE_TRAIN_LOADER_ID, null, MainActivity.this);
        lm.initLoader(STATUSMESSAGE_TRAFFIC_LOADER_ID, null, MainActivity.this);
        lm.initLoader(STATUSMESSAGE_WEBCAM_LOADER_ID, null, MainActivity.this);

        lm.initLoader(STATUSMESSAGE_ROADWORK_LOADER_ID, null, MainActivity.this);
        lm.initLoader(STATUSMESSAGE_PARKING_LOADER_ID, null, MainActivity.this);
        lm.initLoader(STATUSMESSAGE_BRIDGE_LOADER_ID, null, MainActivity.this);
        lm.initLoader(STATUSMESSAGE_TRIM_LOADER_ID, null, MainActivity.this);

        lm.initLoader(P4_LOADER_ID, null, MainActivity.this);


        doDetails();


        // The guide opens by itself only while this preference flag is still false. launchGuide,
        // called with force false, then also applies its own first-run age check.
        SharedPreferences preferences = getSharedPreferences(GuideActivity.GUIDE_PREFERENCE_TAG, Context.MODE_PRIVATE);
        boolean didShowGuide = preferences.getBoolean(GuideActivity.GUIDE_PREFERENCE_DID_SHOW_GUIDE, false);
        if (!didShowGuide)
        {
            MainGuideMenuItem.launchGuide(this, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only on first creation, so each return to this screen is
        // logged as another view.
        doFabricAnswers();
    }


    private void doFabricAnswers(){

        VDApplication app = (VDApplication) getApplication();


        // With this app's name the content name becomes "NordjyllandApplication:MainActivity".
        // This matches the "appname:screen" format that Google Analytics screen views use.
        String screen_name = app.getGoogleAnalyticsAppname() + ":" + "MainActivity";


        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName(screen_name)
                .putContentType("Screen")
                .putContentId("1")
                .putCustomAttribute("Start", "Screen start: " + screen_name));

    }

    @Override
    public LatLngBounds getInitialMapBounds() {
        // South-west and north-east corners of the starting view. These are the same coordinates
        // that define the bundled Nordjylland area in SplashScreenActivity.
        return new LatLngBounds(
                new LatLng(56.3335010, 8.4213250),
                new LatLng(58.0729860, 10.6924340));
    }


    @Override
    public List<MapSection> buildMapSections() {
        List<MapSection> sections = new ArrayList<MapSection>();

        // The overlays are assigned to inherited fields and replace any from an earlier build. The
        // two webcam overlays are separate instances that differ only in their flags.
        webcamFavoriteOverlay = new WebcamOverlay(this,true, false);
        trafficOverlay = new TrafficOverlay(this, true);
        bridgeOverlay = new BridgeOverlay(this, false);
        roadWorkOverlay = new RoadworkOverlay(this, true);
        webcamOverlay = new WebcamOverlay(this,false, true);
        parkingOverlay = new ParkingOverlay(this, true);
        // The traffic-density overlay is also registered on the App instance under
        // "TRAFFICDENSITY", the same key it is built with.
        trafficDensityOverlay = new RoadStatusOverlay<>(this, "TRAFFICDENSITY");
        App.getInstance().setRoadStatusOverlay(trafficDensityOverlay, "TRAFFICDENSITY");


        //Add data to overlays
        trafficOverlay.addItems(trafficData);
        // Both webcam overlays receive the same webcamData. bridgeOverlay and
        // trafficDensityOverlay receive no items here.
        roadWorkOverlay.addItems(roadWorkData);
        webcamFavoriteOverlay.addItems(webcamData);
        webcamOverlay.addItems(webcamData);
        parkingOverlay.addItems(parkingData);



        // Tabs appear in the order they are added to sections. webcamFavoriteOverlay is one
        // instance shared by three tabs. The numbers 2 and 5 match the positions of the traffic
        // and trim route sections in the list that buildSections returns.
        MapSection mapSection = new MapSection("Trafikmeldinger")
                .addOverlay(trafficDensityOverlay)
                .addOverlay(trafficOverlay)
                .addOverlay(webcamFavoriteOverlay)
                .addOverlay(bridgeOverlay)
                .helpContent(readStringsFromFiles(R.raw.trim, R.raw.trafikmeldinger, R.raw.bridgetunnel, R.raw.areareports))
                .contentSections(2, 5)
                .lastUpdateIds("traffic", "trimsegmenttraffic", "bridge");
        sections.add(mapSection);

        // The inherited roadworkDetailOverlays are added ahead of the roadwork overlay. Position 7
        // in the buildSections list is the roadwork section.
        MapSection mapSectionRoadwork = new MapSection("Vejarbejder")
                .addOverlays(roadworkDetailOverlays)
                .addOverlay(roadWorkOverlay)
                .addOverlay(webcamFavoriteOverlay)
                .helpContent(readStringFromFile(R.raw.roadworks))
                .contentSections(7)
                .lastUpdateIds("roadwork");
        sections.add(mapSectionRoadwork);


        // Positions 8 here and 6 in the parking tab match the webcam and parking sections in the
        // buildSections list.
        MapSection mapSectionWebcam = new MapSection("Webkamera")
                .addOverlay(webcamOverlay)
                .helpContent(readStringFromFile(R.raw.webcams))
                .contentSections(8)
                .lastUpdateIds("webcam");
        sections.add(mapSectionWebcam);


        final MapSection parkingMapSection = new MapSection("Parkering")
                .addOverlay(webcamFavoriteOverlay)
                .addOverlay(parkingOverlay)
                .helpContent(readStringFromFile(R.raw.parkering))
                .contentSections(6)
                .lastUpdateIds("parking");
        sections.add(parkingMapSection);

        return sections;


    }

    @Override
    protected List<ContentSection> buildSections() {
        // The order of additions fixes each section's position, from train at 0 through webcam at
        // 8. The contentSections numbers in buildMapSections line up with these positions, so
        // reordering this list changes which sections those numbers match.
        List<ContentSection> sections = new ArrayList<ContentSection>();

        // Only the train and bus sections get a header title and status messages. The other
        // sections keep whatever their classes default to.
        trainContentSection = new TrainContentSection(this, this);
        trainContentSection.setHeadertitle("Tog - Nordjylland");
        trainContentSection.setAllData(trainData);
        trainContentSection.setStatusMessageShow(ContentSection.StatusMessageShow.SHOW);
        trainContentSection.setStatusMessages(trainStatusMessages);
        sections.add(trainContentSection);

        busContentSection= new BusContentSection(this, this);
        busContentSection.setHeadertitle("Bus - Nordjylland");
        busContentSection.setAllData(busData);
        busContentSection.setStatusMessageShow(ContentSection.StatusMessageShow.SHOW);
        busContentSection.setStatusMessages(busStatusMessages);
        sections.add(busContentSection);

        trafficContentSection= new TrafficContentSection(this, this);
        trafficContentSection.setAllData(trafficData);
        sections.add(trafficContentSection);

        bridgeContentSection = new BridgeContentSection(this, this);
        bridgeContentSection.setAllData(bridgeData);
        sections.add(bridgeContentSection);

        p4ContentSection = new P4ContentSection(this, this);
        p4ContentSection.setAllData(p4Data);
        sections.add(p4ContentSection);

        trimRouteContentSection = new TrimRouteContentSection(this, this);
        trimRouteContentSection.setAllData(trimRouteData);
        // The trim route section takes the segment data as well as the route data.
        trimRouteContentSection.setTrimSegments(trimSegmentData);
        sections.add(trimRouteContentSection);

        parkingContentSection = new ParkingContentSection(this, this);
        parkingContentSection.setAllData(parkingData);
        sections.add(parkingContentSection);

        roadWorkContentSection = new RoadworkContentSection(this, this);
        roadWorkContentSection.setAllData(roadWorkData);
        sections.add(roadWorkContentSection);

        webcamContentSection = new WebCamContentSection(this, this);
        webcamContentSection.setAllData(webcamData);
        sections.add(webcamContentSection);


        return sections;
    }



    public void doDetails() {

    }


    @Override
    public boolean boundsUpdated(LatLngBounds box, int zoomLevel, boolean force)
    {
        // The base class decides whether the new viewport counts as an update. When it returns
        // false, the bridge loader is left running as it is and false is passed on.
        if (!super.boundsUpdated(box, zoomLevel, force)) {
            return false;
        }


        // initLoader alone would reuse the existing BRIDGE_LOADER_ID loader, so it is destroyed first to
        // force a fresh load for the new bounds.
        LoaderManager lm = getSupportLoaderManager();

        // Restart the bounds-dependent loader
        lm.destroyLoader(BRIDGE_LOADER_ID);
        lm.initLoader(BRIDGE_LOADER_ID, null, MainActivity.this);




        return true;

    }


}
