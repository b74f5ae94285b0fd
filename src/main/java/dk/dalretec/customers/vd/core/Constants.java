/*
 * Holds app-wide settings shared by other classes: server addresses and the API prefix built from
 * them, HTML headers wrapped around web content, the network timeout, keys for the Twitter
 * timeline and the directions service, list paths and area suffixes for the data tasks, font file
 * names and short keys naming message types. The non-final fields can be reassigned at runtime,
 * while the static final String fields with constant values are compile-time constants copied into
 * the classes that use them, so changing one needs those classes rebuilt.
 */
package dk.dalretec.customers.vd.core;

public final class Constants {

    /**
     * Base address of the backend; URLPREFIX below is computed from it once, when the class is
     * initialized, so assigning SERVER later leaves URLPREFIX built from the old value.
     */
    public static String SERVER = "https://api.backend.example";
    public static String SERVER_HTTP = "http://api.backend.example";
    /**
     * Opening HTML for a web view page, ending with an open body tag so content must follow it: a
     * viewport allowing zoom up to ten times, one style block giving p, li and a elements 16px
     * normal text and h1 18px and h2 16px bold text in the same font and colour, and a script that
     * on each link click or touchend sets window.location to that link's href.
     */
    public static final String STYLE = "<html><head><meta name='viewport' content='initial-scale=1.0,maximum-scale=10.0'/>"
            + "<style type=\"text/css\"> p  { font-family:\"Helvetica Neue\"; font-size:16px; color:#030303;"
            + "font-weight:normal; margin-bottom: 0px; background-color: transparent;}  li  { font-family:\"Helvetica Neue\"; "
            + "font-size:16px; color:#030303;"
            + "font-weight:normal; margin-bottom: 0px; background-color: transparent;} a  { font-family:\"Helvetica Neue\"; "
            + "font-size:16px; color:#030303;font-weight:normal; margin-bottom: 0px; background-color: transparent;} "
            + "h1  { font-family:\"Helvetica Neue\"; font-size:18px; color:#030303;"
            + "font-weight:bold; margin-bottom: 0px; background-color: transparent;}  "
            + "h2  { font-family:\"Helvetica Neue\"; font-size:16px; color:#030303;"
            + "font-weight:bold; margin-bottom: 0px; background-color: transparent;} </style>" + "<script src='jquery-2.0.0.js'></script>"
            + "</script><script>$(document).ready(function(){$('a').on('click touchend', function(e) {var el = $(this);var link = el.attr('href');window.location = link;});});"
            + "</script></head><body>";

    /**
     * Same styles as STYLE but with the viewport meta placed after them and no script, so links
     * keep the web view's default handling.
     */
    public static final String STYLE2 = "<html><head>" + "<style type=\"text/css\"> p  { font-family:\"Helvetica Neue\"; font-size:16px; color:#030303;"
            + "font-weight:normal; margin-bottom: 0px; background-color: transparent;}  li  { font-family:\"Helvetica Neue\"; "
            + "font-size:16px; color:#030303;"
            + "font-weight:normal; margin-bottom: 0px; background-color: transparent;} a  { font-family:\"Helvetica Neue\"; "
            + "font-size:16px; color:#030303;font-weight:normal; margin-bottom: 0px; background-color: transparent;} "
            + "h1  { font-family:\"Helvetica Neue\"; font-size:18px; color:#030303;"
            + "font-weight:bold; margin-bottom: 0px; background-color: transparent;}  "
            + "h2  { font-family:\"Helvetica Neue\"; font-size:16px; color:#030303;"
            + "font-weight:bold; margin-bottom: 0px; background-color: transparent;} </style>"
            + "<meta name='viewport' content='initial-scale=1.0,maximum-scale=10.0'/></head><body>";

    public final static String POPUPHTMLASSTRING = "POPUPHTMLASSTRING";
    public final static String SECURITYSPLASHCOUNTER = "SECURITYSPLASHCOUNTER";
    public static final long NETWORK_TIMEOUT = 10 * 1000; // 10 secs

    public static String URLPREFIX = SERVER + "/api/";

    // Twitter timeline read by TwitterClient: account, app keys and the REST base address.
    public static String TWITTER_ACCOUNT = "sampleaccount";
    public static String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    public static String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
    public static String TWITTER_ACCESS_TOKEN = "YOUR_TWITTER_ACCESS_TOKEN";
    public static String TWITTER_ACCESS_TOKEN_SECRET = "YOUR_TWITTER_ACCESS_TOKEN_SECRET";
    public static String TWITTER_REST_URL = "https://api.twitter.com/1.1/";

    // Directions web service used by NewRouteActivity (answers in the Google Directions JSON shape).
    public static String DIRECTIONS_URL = "https://maps.googleapis.com/maps/api/directions/json";
    public static String DIRECTIONS_KEY = "YOUR_DIRECTIONS_API_KEY";

    /**
     * Paths under URLPREFIX of the lists fetched by BusTask, TrainTask, LocalTrainTask,
     * TemperatureTask, RoadWorkTask and FerryTask, and the area suffixes sent by the train tasks
     * (as STrainTask sends "STOG" and MetroTask "METRO").
     */
    public static final String BUS_PATH = "publicbus/json/synced";
    public static final String TRAIN_PATH = "publictrain/json/synced";
    public static final String TRAIN_AREA_SUFFIX = "TOG";
    public static final String LOCALTRAIN_AREA_SUFFIX = "LOKALTOG";
    public static final String TEMPERATURE_PATH = "temperature/json/synced";
    public static final String ROADWORK_PATH = "roadwork/json/synced";
    public static final String FERRY_PATH = "ferry/json/list";
    public static final String FERRY_LIST_NAME = "ferries";

    public static final String ENTITY_DOWNLOAD_INTENT = "dk.dalretec.core.actions.ENTITIES_FETCHED";

    // Fontnames
    public static final String HNREGULAR = "HelveticaNeueLTStd-Roman.otf";
    public static final String HNBOLD = "HelveticaNeueLTStd-Bd.otf";
    public static final String HNITALIC = "HelveticaNeueLTStd-It.otf";

    /**
     * These keys are compared as plain strings, so their values, not the field names, are what
     * must stay unchanged; TRAFIKMELDING, for one, holds "udraab" rather than its own name.
     */
    public static final String FIRSTTIME = "firsttime";
    public static final String KOE = "koe";
    public static final String SNE = "sne";
    public static final String TRAFIKMELDING = "udraab";
    public static final String VEJARBEJDE = "vejarbejde";
    public static final String TRAVELTIME = "traveltime";
    public static final String VIND = "vind";
    public static final String WEBCAM = "webcam";
    public static final String SPAERRET = "spaerret";
    public static final String GLAT = "glat";
    public static final String GLATFOERE = "glatfoere";
}
