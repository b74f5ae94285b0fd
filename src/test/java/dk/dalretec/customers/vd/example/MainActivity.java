/*
 * Builds the example region's main screen on the core MainActivity. onCreate starts fourteen of
 * the core's loaders. buildSections makes six list sections and buildMapSections makes seven map
 * tabs; both store their sections and overlays in fields that the core's load callbacks reach.
 * onLoadFinished lets the core handle each cursor first and then copies the travel-time segments
 * into this screen's two line overlays. The map tabs point at list sections by their index in the
 * list that buildSections returns, so the two orders must change together.
 */
package dk.dalretec.customers.vd.example;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.content.ContentSection;
import dk.dalretec.customers.vd.core.content.FerryContentSection;
import dk.dalretec.customers.vd.core.content.LocalTrainContentSection;
import dk.dalretec.customers.vd.core.content.MetroContentSection;
import dk.dalretec.customers.vd.core.content.STrainContentSection;
import dk.dalretec.customers.vd.core.content.TwitterContentSection;
import dk.dalretec.customers.vd.core.content.WindTemperatureContentSection;
import dk.dalretec.customers.vd.core.content.map.MapSection;
import dk.dalretec.customers.vd.core.content.map.overlays.BicycleOverlay;
import dk.dalretec.customers.vd.core.content.map.overlays.DeicingOverlay;
import dk.dalretec.customers.vd.core.content.map.overlays.FerryOverlay;
import dk.dalretec.customers.vd.core.content.map.overlays.RoadStatusOverlay;
import dk.dalretec.customers.vd.core.content.map.overlays.SlipperyRoadsOverlay;
import dk.dalretec.customers.vd.core.content.map.overlays.TemperatureOverlay;
import dk.dalretec.customers.vd.core.content.map.overlays.TrafficPathOverlay;
import dk.dalretec.customers.vd.core.content.map.overlays.TrimSegmentOverlay;
import dk.dalretec.customers.vd.core.content.map.overlays.WindOverlay;
import dk.dalretec.customers.vd.core.model.BicycleArea;
import dk.dalretec.customers.vd.core.sidemenu.MenuFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An example region app's main screen, joined as the Nordjylland one joins its own: the core's sections and overlays
 * for wind and temperature, winter, ferries, S-train, local train, metro, Twitter and travel-time lines, fed by the
 * core's loaders.
 */
public class MainActivity extends dk.dalretec.customers.vd.core.MainActivity {

    /**
     * onLoadFinished dereferences both of these overlays, so buildMapSections must have run before
     * the first trim-segment load finishes.
     */
    protected TrimSegmentOverlay trimSegmentOverlay;
    protected TrafficPathOverlay trafficPathOverlay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoaderManager lm = getSupportLoaderManager();
        // Fourteen ids: eight data loaders and six status-message loaders, all with this activity
        // as the callback.
        for (int id : new int[] { TEMPERATURE_LOADER_ID, WIND_LOADER_ID, WINTERAREA_LOADER_ID, FERRY_LOADER_ID, TRIMSEGMENT_LOADER_ID,
                STRAIN_LOADER_ID, LOCAL_TRAIN_LOADER_ID, METRO_LOADER_ID, STATUSMESSAGE_TEMPERATURE_LOADER_ID, STATUSMESSAGE_WIND_LOADER_ID,
                STATUSMESSAGE_FERRY_LOADER_ID, STATUSMESSAGE_STRAIN_LOADER_ID, STATUSMESSAGE_LOCAL_TRAIN_LOADER_ID, STATUSMESSAGE_METRO_LOADER_ID }) {
            // No arguments are passed. initLoader reuses an existing loader that has the same id
            // rather than making a new one, so running this again keeps the data already loaded.
            lm.initLoader(id, null, this);
        }
    }

    @Override
    protected List<ContentSection> buildSections() {
        // The wind and temperature section gets the windData and temperatureData lists as they
        // stand when the sections are built.
        temperatureWindContentSection = new WindTemperatureContentSection(this, this);
        temperatureWindContentSection.setAllWindData(windData);
        temperatureWindContentSection.setAllTemperatureData(temperatureData);
        ferryContentSection = new FerryContentSection(this, this);
        sTrainContentSection = new STrainContentSection(this, this);
        localTrainContentSection = new LocalTrainContentSection(this, this);
        metroContentSection = new MetroContentSection(this, this);
        twitterContentSection = new TwitterContentSection(this, this);
        // This order sets the indexes that the map tabs use: 0 is wind and temperature and 1 is
        // ferries. The result is wrapped in an ArrayList because the list from Arrays.asList
        // cannot grow or shrink.
        return new ArrayList<ContentSection>(Arrays.asList(temperatureWindContentSection, ferryContentSection, sTrainContentSection,
                localTrainContentSection, metroContentSection, twitterContentSection));
    }

    @Override
    protected List<MapSection> buildMapSections() {
        windOverlay = new WindOverlay(this, DO_CLUSTER);
        temperatureOverlay = new TemperatureOverlay(this, DO_CLUSTER);
        slipperyRoadsOverlay = new SlipperyRoadsOverlay(this, DO_CLUSTER);
        deicingOverlay = new DeicingOverlay(this, DO_CLUSTER);
        // Only the bicycle overlay is built with DONT_CLUSTER; the other five marker overlays here
        // use DO_CLUSTER.
        bicycleOverlay = new BicycleOverlay(this, DONT_CLUSTER);
        // The bicycle overlay starts with an empty list of areas, and none of the loaders started
        // in onCreate is named for bicycle areas.
        bicycleOverlay.addItems(new ArrayList<BicycleArea>());
        ferryOverlay = new FerryOverlay(this, DO_CLUSTER);
        // The two line overlays take no clustering flag, and onLoadFinished fills both of them
        // from the same segments.
        trimSegmentOverlay = new TrimSegmentOverlay(this);
        trafficPathOverlay = new TrafficPathOverlay(this);
        // Each road-status key is written twice, here and again in the App registration below, and
        // the two copies must match.
        icyOverlay = new RoadStatusOverlay<Object>(this, "WINTERICY");
        saltOverlay = new RoadStatusOverlay<Object>(this, "WINTERSALT");
        bicycleSaltOverlay = new RoadStatusOverlay<Object>(this, "WINTERBICYCLESALT");
        // The three overlays are registered on the App singleton under their keys, so code outside
        // this activity can reach them.
        App.getInstance().setRoadStatusOverlay(icyOverlay, "WINTERICY");
        App.getInstance().setRoadStatusOverlay(saltOverlay, "WINTERSALT");
        App.getInstance().setRoadStatusOverlay(bicycleSaltOverlay, "WINTERBICYCLESALT");
        // Seven tabs in this order. Screen.tab finds a tab by its title, and four of the titles
        // are fixed Danish strings rather than resources. Both winter tabs pass winterarea to
        // lastUpdateIds and both line tabs pass trimsegmenttraffic, while the bicycle salting tab
        // passes none. Only the first tab and the ferry tab point at list sections.
        return new ArrayList<MapSection>(Arrays.asList(
                new MapSection("Vind og temperatur").addOverlay(windOverlay).addOverlay(temperatureOverlay).contentSections(0)
                        .lastUpdateIds("wind", "temperature"),
                new MapSection(getString(R.string.mapsection_icy)).addOverlay(icyOverlay).addOverlay(slipperyRoadsOverlay)
                        .lastUpdateIds("winterarea"),
                new MapSection(getString(R.string.mapsection_salting)).addOverlay(saltOverlay).addOverlay(deicingOverlay)
                        .lastUpdateIds("winterarea"),
                new MapSection(getString(R.string.mapsection_bicycle_salting)).addOverlay(bicycleSaltOverlay).addOverlay(bicycleOverlay),
                new MapSection("Færger").addOverlay(ferryOverlay).contentSections(1),
                new MapSection("Rejsetider").addOverlay(trimSegmentOverlay).lastUpdateIds("trimsegmenttraffic"),
                new MapSection("Trafik").addOverlay(trafficPathOverlay).lastUpdateIds("trimsegmenttraffic")));
    }

    /** The core keeps the travel-time segments only in trimSegmentData; the region hands them to its line overlays. */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The core handles the cursor first, so trimSegmentData already holds the new segments
        // when the check below reads it.
        super.onLoadFinished(loader, data);
        if (loader.getId() == TRIMSEGMENT_LOADER_ID) {
            // Each overlay is cleared before it is filled, so a reload replaces the segments
            // instead of doubling them.
            trimSegmentOverlay.clearItems();
            trimSegmentOverlay.addItems(trimSegmentData);
            trafficPathOverlay.clearItems();
            trafficPathOverlay.addItems(trimSegmentData);
        }
    }

    /**
     * The side menu is the Nordjylland one, so the example shows that region's menu entries.
     */
    @Override
    protected MenuFragment getMenuFragment() {
        return new dk.dalretec.customers.vd.nordjylland.MenuFragment();
    }

    /**
     * A fixed name, not read from resources.
     */
    @Override
    public String getAppName() {
        return "Eksempel";
    }
}
