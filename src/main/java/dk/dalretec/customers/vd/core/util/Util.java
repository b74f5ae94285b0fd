/*
 * Helpers for a traffic-event app. They turn event dates into Danish status and date texts and
 * strip a fixed set of HTML tags and entities. They also map numeric event type codes through the
 * private TrafficEventType enum to road-sign drawables, icon names, push-icon resources and a sort
 * weight. getIconnameResourceId is the hub of the icon path: getIconname,
 * getPushIconnameResourceId and getTrafficImportance all work from the drawable id it picks.
 * executeHttp encodes parameters with getParametersAsString and, before connecting, installs a TLS
 * socket factory from setSslSocketFactory, built once from a single SSLContext kept in a static
 * field.
 */
package dk.dalretec.customers.vd.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.service.HttpUtil;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class Util {

    /**
     * Tag for the class's own log lines; executeHttp logs under the caller's tag instead, and only
     * setSslSocketFactory uses this one.
     */
    public static final String LOG_TAG = Util.class.getCanonicalName();

    /**
     * Shared by every connection once built; setSslSocketFactory writes it under the Util.class
     * lock and builds a new one while it is null.
     */
    public static SSLContext sslContext = null;

    /**
     * Returns the status line for an event. With both range ends set, an event starting later
     * reads as a start time and any other as an expected end, each formatted by
     * getIntelligentDate. Otherwise the age of the last update, or of the creation when no update
     * exists, picks one of three texts. When the range is incomplete, at least one of updatedDate
     * and createdDate must be non-null or getTime throws NullPointerException.
     */
    public static String getIntelligentEventText(Date fromDate, Date toDate, Date updatedDate, Date createdDate) {
        String activityStatus = "";
        Date currentTime = new Date();

        if (fromDate != null && toDate != null) {
            //Hvis der er løbetider for aktiviteten
            if(fromDate.after(currentTime)) {
                // fromDate strictly after now; e.g. an event starting tomorrow at 08.00 gives
                // "Starter i morgen kl. 08.00".
                activityStatus = "Starter " + getIntelligentDate(fromDate);
            } else {
                // Reached when the start is now or already past; toDate is shown even if it has
                // passed too.
                activityStatus = "Forventes afsluttet " + getIntelligentDate(toDate);
            }
        } else {
            /*
             * TODO: Måske beregn og vis rent faktisk dato for adskillige opdaterings-scenarier
             * I dag + tid         eller
             * I går + tid         eller
             * DD/mm-YYYY - tid    eller
             * DD/mm-YYYY - tid    eller
             * DD/mm-YYYY
             */

            // Hvis ikke der er et løbetids-interval, så brug i stedet updatedTime eller createdTime
            String minOnly = "Opdateret for ";
            //Hvis eventet ikke har en updateTime, så brug i stedet createdTime
            Date editedTime = null;
            if (updatedDate == null) {
                editedTime = createdDate;
            } else
                editedTime = updatedDate;

            // Milliseconds since the last edit; an edit in the future makes this negative, which
            // lands in the first branch below and yields a negative minute count in the text.
            long diffMinutes = currentTime.getTime()-editedTime.getTime();
            // Whole minutes (integer division)
            double editedMinutes = diffMinutes / 60000L;

            long roundedEditedMinutes = 0;
            // editedMinutes already holds a whole number, so this converts it to long for the
            // text; e.g. 150000 ms gives 2 and the text "Opdateret for 2 minutter siden".
            roundedEditedMinutes = Math.round(editedMinutes);

            // 60 minutes up to a day gets the fixed "more than an hour" text, more than a day the
            // "more than a day" text.
            if (editedMinutes < 60) {
                minOnly += roundedEditedMinutes + " minutter siden";
                activityStatus = minOnly;
            } else if (editedMinutes <= 1440) {
                // Covers 60 to 1440 minutes inclusive, so an edit made exactly 24 hours ago still
                // gets the hour text rather than the day text.
                activityStatus = "Opdateret for mere end en time siden";
            } else if (editedMinutes > 1440) {
                activityStatus = "Opdateret for mere end et døgn siden";
            }
        }
        return activityStatus;
    }

    /**
     * Formats a distance with no decimals and a "km" suffix; negative values give the placeholder
     * "--". DecimalFormat rounds half-even by default, so 12.6 gives "13km" and 2.5 gives "2km".
     * The four '#' signs do not cap the digit count and the pattern has no grouping, so 12345.0
     * gives "12345km".
     */
    public static String getDistanceText(double distance) {
        String distanceText = null;

        if (distance < 0.0) {
            distanceText = "--";
        } else {
            DecimalFormat df1 = new DecimalFormat("####");
            distanceText = df1.format(distance);
            distanceText = distanceText + "km";
        }

        return distanceText;
    }

    /**
     * Formats a moment relative to today as "i dag kl. HH.mm", "i morgen kl. HH.mm", or otherwise
     * "dd.MM.yyyy HH.mm", all in the device's default time zone. Today and tomorrow are recognised
     * by comparing day-of-year numbers, read from one calendar that is first set to now and then
     * moved to the given time.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getIntelligentDate(Date time) {
        // New formatter instances per call; SimpleDateFormat keeps mutable state, so shared
        // instances would not be thread-safe.
        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
        SimpleDateFormat tf = new SimpleDateFormat("HH.mm");

        TimeZone tz = TimeZone.getDefault();
        Calendar cal = new GregorianCalendar(tz);

        //this is the last day in the year (normally 365 or 366)
        int lastDay = cal.getActualMaximum(Calendar.DAY_OF_YEAR);

        //this is the first day in the year (normally 1)
        int firstDay = cal.getActualMinimum(Calendar.DAY_OF_YEAR);

        //get current day number
        int currentDay = cal.get(Calendar.DAY_OF_YEAR);

        // Advancing past the last day of the year rolls into the next year, so on that last day
        // tomorrowDay becomes 1.
        cal.add(Calendar.DAY_OF_YEAR, 1);

        //number for tomorrow
        int tomorrowDay = cal.get(Calendar.DAY_OF_YEAR);

        cal.add(Calendar.DAY_OF_YEAR, -2);

        // Replaces the calendar's whole time, so everything read after this line refers to the
        // given moment rather than now.
        cal.setTime(time);

        //number for activitytime
        int activityDay = cal.get(Calendar.DAY_OF_YEAR);

        Boolean today = false;
        Boolean tomorrow = false;

        // Only the day number within the year is compared, so the year of time plays no part here.
        if (activityDay == currentDay) {
            today = true;
        } else {
            today = false;
        }

        if (activityDay == tomorrowDay) {
            tomorrow = true;
        } else if (activityDay == lastDay && tomorrowDay == firstDay) {
            tomorrow = true;
        }


        String text ="";


        // Today wins when both flags are set; on the last day of the year a time on that same day
        // sets both, through the year-end test above, and is shown as today.
        if (today) {
            text ="i dag kl. " + tf.format(time);
        } else if (tomorrow) {
            text ="i morgen kl. " + tf.format(time);
        } else {
            text =df.format(time) + " " + tf.format(time);
        }
        return text;
    }

    // TODO: I sammenhæng med multi-threading analyse, gøre public static final Pattern's ved statements nedenfor. (Se også Pattern-doc for flere detajler om multi-threading og Pattern.compile)
    public static String stripHTML(String text) {
        // Removes or replaces a fixed list of tags and entities by successive regex passes, each
        // compiling its pattern anew. Lazy ".*?" stops at the first '>', and '.' does not match
        // line breaks, so a tag split over lines is kept. Prefixes are not word-bounded: "<a.*?>"
        // also removes "<abbr>" and "<p.*?>" also removes "<pre>". A null text throws
        // NullPointerException.
        String strippedHTML = text;

        strippedHTML = strippedHTML.replaceAll("<span.*?>", "");
        // A closing span becomes a space so text in adjacent spans does not run together;
        // "<span.*?>" above cannot match it because it begins with "</".
        strippedHTML = strippedHTML.replaceAll("</span>", " ");
        strippedHTML = strippedHTML.replaceAll("<br.*?>", "");

        strippedHTML = strippedHTML.replaceAll("<a.*?>", "");
        strippedHTML = strippedHTML.replaceAll("</a>", "");

        strippedHTML = strippedHTML.replaceAll("<br>", "");

        strippedHTML = strippedHTML.replaceAll("<p.*?>", "");
        strippedHTML = strippedHTML.replaceAll("<p>", "");
        strippedHTML = strippedHTML.replaceAll("</p>", "");

        // Ikke unicode
        strippedHTML = strippedHTML.replaceAll("&nbsp;", " ");

        // Strong tags become spaces rather than nothing, so "a<strong>b</strong>c" gives "a b c".
        strippedHTML = strippedHTML.replaceAll("<strong>", " ");
        strippedHTML = strippedHTML.replaceAll("</strong>", " ");
        strippedHTML = strippedHTML.replaceAll("<strong.*?>", " ");

        // Entities
        strippedHTML = strippedHTML.replaceAll("&aring;", "å");
        strippedHTML = strippedHTML.replaceAll("&Aring;", "Å");
        strippedHTML = strippedHTML.replaceAll("&aelig;", "æ");
        strippedHTML = strippedHTML.replaceAll("&AElig;", "Æ");
        strippedHTML = strippedHTML.replaceAll("&oslash;", "ø");
        strippedHTML = strippedHTML.replaceAll("&Oslash;", "Ø");
        // Only these named entities are decoded; any other, such as "&amp;", stays in the text.
        // '&' and ';' have no special meaning in a regex, so each pattern matches literally.
        strippedHTML = strippedHTML.replaceAll("&quot;", "\"");
        strippedHTML = strippedHTML.replaceAll("&eacute;", "é");
        strippedHTML = strippedHTML.replaceAll("&acute;", "'");

        return strippedHTML;
    }


    /**
     * Maps the drawable chosen by getIconnameResourceId back to its resource name, so other
     * resource names can be built from it. Returns null when no road sign applies, that is when
     * the id is -1.
     */
    public static String getIconname(Long eventTypeId, Date durationTimeFrom, boolean active) {
        int currentResourceId = getIconnameResourceId(eventTypeId, durationTimeFrom, active);
        String iconname = null;
        if (currentResourceId == dk.dalretec.customers.vd.core.R.drawable.roadsign_trafikmelding) {
            iconname = "roadsign_trafikmelding";
        } else if (currentResourceId == dk.dalretec.customers.vd.core.R.drawable.roadsign_trafikmelding_future) {
            iconname = "roadsign_trafikmelding_future";
        } else if (currentResourceId == dk.dalretec.customers.vd.core.R.drawable.roadsign_koe) {
            iconname = "roadsign_koe";
        } else if (currentResourceId == dk.dalretec.customers.vd.core.R.drawable.roadsign_glat_vej) {
            iconname = "roadsign_glat_vej";
        } else if (currentResourceId == dk.dalretec.customers.vd.core.R.drawable.roadsign_vind) {
            iconname = "roadsign_vind";
        } else if (currentResourceId == dk.dalretec.customers.vd.core.R.drawable.roadsign_sne) {
            iconname = "roadsign_sne";
        } else if (currentResourceId == dk.dalretec.customers.vd.core.R.drawable.roadsign_vejarbejde) {
            iconname = "roadsign_vejarbejde";
        } else if (currentResourceId == dk.dalretec.customers.vd.core.R.drawable.roadsign_vejarbejde_future) {
            iconname = "roadsign_vejarbejde_future";
        } else if (currentResourceId == dk.dalretec.customers.vd.core.R.drawable.roadsign_spaerret_haendelse) {
            iconname = "roadsign_spaerret_haendelse";
        } else if (currentResourceId == dk.dalretec.customers.vd.core.R.drawable.roadsign_spaerret_haendelse_future) {
            iconname = "roadsign_spaerret_haendelse_future";
        } else if (currentResourceId == dk.dalretec.customers.vd.core.R.drawable.roadsign_spaerret_vejarbejde) {
            iconname = "roadsign_spaerret_vejarbejde";
        } else if (currentResourceId == dk.dalretec.customers.vd.core.R.drawable.roadsign_spaerret_vejarbejde_future) {
            iconname = "roadsign_spaerret_vejarbejde_future";
        }
        return iconname;
    }

    /**
     * Looks up a push-notification variant of the event's sign, named as the getIconname result
     * plus "_push_" plus "white" or "color". For a Queue event from LOLLIPOP on, the name is
     * "roadsign_koe_push_white". getIdentifier returns 0 when no drawable has that name, which
     * includes the "null_push_..." name built for an event without a sign.
     */
    public static int getPushIconnameResourceId(Context context, Long eventTypeId, Date durationTimeFrom, boolean active) {
        String iconname = Util.getIconname(eventTypeId, durationTimeFrom, active) + "_push_" + Util.getPushExtension();

        return context.getResources().getIdentifier(iconname, "drawable", context.getPackageName());

    }

    public static String getPushExtension() {
        return isNewPushIcons() ? "white" : "color";
    }

    public static boolean isNewPushIcons() {
        // Decides between the two push-icon families: from LOLLIPOP on "white", before it "color".
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isSamsungPhone() {
        String manufacturer = Build.MANUFACTURER;
        // Lower-casing makes the match independent of how the manufacturer string is capitalised.
        return "samsung".equals(manufacturer.toLowerCase());
    }

    /**
     * Chooses the road-sign drawable for an event, or -1 when its type has none. A null type id is
     * looked up as code 0 (Unknown), and a code with no enum constant gives null; neither matches
     * a branch, nor does Parking, so all three give -1. The roadwork, blocked-road, combined and
     * activity groups each have a separate future drawable; queue, wind, snow and both
     * slippery-road types always get their one sign.
     */
    public static int getIconnameResourceId(Long eventTypeId, Date durationTimeFrom, boolean active) {
        Date currentTime = new Date();
        int resourceId = -1;
        // Future only when a start time exists and lies strictly after now.
        boolean future = durationTimeFrom != null && durationTimeFrom.after(currentTime) ? true : false;
        // If not active
        if (!future && !active) {
            // An inactive event is drawn like an upcoming one; e.g. code 53, no start time, active
            // false gives roadsign_vejarbejde_future.
            future = true;
        }
        // The enum's own valueOf(int) looks the code up in its map; intValue() keeps only the low
        // 32 bits of the id.
        TrafficEventType eventType = TrafficEventType.valueOf(eventTypeId != null ? eventTypeId.intValue() : 0);
        if (eventType == TrafficEventType.Queue) {
            resourceId = R.drawable.roadsign_koe;
        } else if (eventType == TrafficEventType.SlipperyRoad) {
            resourceId = R.drawable.roadsign_glat_vej;
        } else if (eventType == TrafficEventType.Wind) {
            resourceId = R.drawable.roadsign_vind;
        } else if (eventType == TrafficEventType.IcyRoad) {
            resourceId = R.drawable.roadsign_glat_vej;
        } else if (eventType == TrafficEventType.Snow) {
            resourceId = R.drawable.roadsign_sne;
        } else // TODO: er dette korrekt?
            if (eventType == TrafficEventType.RoadworkNonlocalUnplanned || eventType == TrafficEventType.RoadworkNonlocalPlanned
                || eventType == TrafficEventType.RoadworkLocalUnplanned || eventType == TrafficEventType.RoadworkLocalPlanned) {
                // Vejarbejde
                resourceId = future ? R.drawable.roadsign_vejarbejde_future : R.drawable.roadsign_vejarbejde;
            } else if (eventType == TrafficEventType.BlockedRoadNonlocalUnplanned || eventType == TrafficEventType.BlockedRoadLocalUnplanned
                || eventType == TrafficEventType.BlockedRoadNonlocalPlanned || eventType == TrafficEventType.BlockedRoadLocalPlanned) {
                // Spæret
                resourceId = future ? R.drawable.roadsign_spaerret_haendelse_future : R.drawable.roadsign_spaerret_haendelse;
            } else if (eventType == TrafficEventType.RoadworkBlockedRoadLocalPlanned || eventType == TrafficEventType.RoadworkBlockedRoadLocalUnplanned
                || eventType == TrafficEventType.RoadworkBlockedRoadNonlocalPlanned || eventType == TrafficEventType.RoadworkBlockedRoadNonlocalUnplanned) {
                // Spæret + Vejarbejde
                resourceId = future ? R.drawable.roadsign_spaerret_vejarbejde_future : R.drawable.roadsign_spaerret_vejarbejde;
            } else if (eventType == TrafficEventType.ActivityPlanned || eventType == TrafficEventType.ActivityUnplanned) {
                // Arbejde/Event
                resourceId = future ? R.drawable.roadsign_trafikmelding_future : R.drawable.roadsign_trafikmelding;
            }

        return resourceId;
    }

    /**
     * Copies every byte from in to out in 1024-byte chunks until read returns -1, then closes both
     * streams, so the caller must not use either afterwards. IOExceptions are printed, not thrown;
     * a failed read or write leaves out holding whatever was written so far and is still followed
     * by both closes. It also prints "CP4" to standard output on each call.
     */
    public static void copyFile(InputStream in, OutputStream out) {
        try {
            System.out.println("CP4");
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces targetFile with a copy of srcFile. Any existing target is deleted and an empty one
     * created before the source is opened, so a missing source leaves an empty target behind. The
     * stream overload closes both streams and the inner finally closes the input again, which a
     * FileInputStream ignores. Errors are printed, not thrown.
     */
    public static void copyFile(File srcFile, File targetFile) {
        InputStream in;

        try {
            if (targetFile.exists()) {
                targetFile.delete();
            }
            targetFile.createNewFile();
            in = new FileInputStream(srcFile);
            try {
                Util.copyFile(in, new FileOutputStream(targetFile));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps the numeric event-type codes to named constants. Declaration order does not follow code
     * order; lookups go through the map, so only the codes must be unique.
     */
    private enum TrafficEventType {
        // Ukendt
        Unknown(0),

        // Vejspærring/vejarbejde
        RoadworkBlockedRoadNonlocalUnplanned(45),
        RoadworkBlockedRoadNonlocalPlanned(46),
        RoadworkBlockedRoadLocalUnplanned(47),
        RoadworkBlockedRoadLocalPlanned(48),

        // Vejarbejde
        RoadworkNonlocalUnplanned(52),
        RoadworkLocalUnplanned(53),
        RoadworkNonlocalPlanned(55),
        RoadworkLocalPlanned(56),

        // Vejspærring
        BlockedRoadNonlocalUnplanned(41),
        BlockedRoadLocalUnplanned(43),
        BlockedRoadNonlocalPlanned(42),
        BlockedRoadLocalPlanned(44),

        // Kø
        Queue(12),

        // Glat vej
        SlipperyRoad(71),

        // Vind
        Wind(13),

        // Is eller sne
        IcyRoad(73),
        Snow(72),

        // Parkering
        Parking(91),

        // Arbejde/Event
        ActivityUnplanned(11),
        ActivityPlanned(80);

        /**
         * Filled by the static block below, which runs after every constant exists; two constants
         * with the same code would leave only the later one in the map.
         */
        private static Map<Integer, TrafficEventType> map = new HashMap<Integer, TrafficEventType>();

        static {
            for (TrafficEventType pageType : TrafficEventType.values()) {
                map.put(pageType.type, pageType);
            }
        }

        private int type;

        TrafficEventType(int type) {
            this.type = type;
        }

        /**
         * Returns the constant for a code, or null when no constant has it; e.g. 72 gives Snow and
         * 99 gives null. This overload takes an int and sits beside the enum's generated
         * valueOf(String).
         */
        public static TrafficEventType valueOf(int pageType) {
            return map.get(pageType);
        }
    }

    /**
     * Gives each event a weight from the drawable picked by getIconnameResourceId, so events
     * sharing a sign share a weight and both slippery-road types get 40. Current blocked roads get
     * 10 and future roadwork 120; with no sign the result is 0. E.g. code 41, active, no start
     * time gives roadsign_spaerret_haendelse and so 10; the same event inactive gives the future
     * sign and 70.
     */
    public static int getTrafficImportance(Long eventTypeId, Date from, boolean active) {
        final int S1 = 10;
        final int S2 = 20;
        final int S3 = 40;
        final int S4 = 50;
        final int S5 = 60;
        final int S6 = 65;
        final int S7 = 70;
        final int S8 = 80;
        final int S9 = 90;
        final int S10 = 100;
        final int S11 = 110;
        final int S12 = 120;

        int resourceId = getIconnameResourceId(eventTypeId, from, active);
        int importance = 0;

        // Each drawable id appears once, so branch order does not matter; the weights alone rank
        // the signs, e.g. current plain roadwork (100) falls between blocked roadwork now (90) and
        // later (110).
        if (resourceId == R.drawable.roadsign_spaerret_haendelse) {
            // Spærret - nu
            importance = S1;
        } else if (resourceId == R.drawable.roadsign_trafikmelding) {
            // Trafikmelding - nu
            importance = S2;
        } else if (resourceId == R.drawable.roadsign_glat_vej) {
            // Glat vej
            importance = S3;
        } else if (resourceId == R.drawable.roadsign_vind) {
            // Vind
            importance = S4;
        } else if (resourceId == R.drawable.roadsign_sne) {
            // Is eller sne
            importance = S5;
        } else if (resourceId == R.drawable.roadsign_koe) {
            // Kø
            importance = S6;
        } else if (resourceId == R.drawable.roadsign_spaerret_haendelse_future) {
            // Spærret - senere
            importance = S7;
        } else if (resourceId == R.drawable.roadsign_trafikmelding_future) {
            // Trafikmelding - senere
            importance = S8;
        } else if (resourceId == R.drawable.roadsign_spaerret_vejarbejde) {
            // Spærret + Vejarbejde - nu
            importance = S9;
        } else if (resourceId == R.drawable.roadsign_spaerret_vejarbejde_future) {
            // Spærret + Vejarbejde - senere
            importance = S11;
        } else if (resourceId == R.drawable.roadsign_vejarbejde) {
            // Normalt vejarbejde (ikke spærret) - nu
            importance = S10;
        } else if (resourceId == R.drawable.roadsign_vejarbejde_future) {
            // Normalt vejarbejde (ikke spærret) - senere
            importance = S12;
        }
        return importance;
    }

    /**
     * Execute HTTP request using HttpUrlConnection.
     *
     * @param urlStr        url to fetch
     * @param postParams    request parameters as HashMap<String, String>
     * @param httpMethod    http method to use ("POST", "GET", "PUT", "DELETE")
     * @param logTag        tag to use in log statements
     * @param context       Application Context.
     *
     * @return response string
     *
     * @throws Exception when error.
     */
    public static String executeHttp(String urlStr, Map<String, String> postParams,
                                     String httpMethod, String logTag, Context context) throws Exception {
        // Sends without extra headers or an explicit body, so for POST, PUT and DELETE the encoded
        // postParams become the body and for other methods they go into the query string.
        return executeHttp(urlStr, postParams, null, null, httpMethod, logTag, context);
    }

    /**
     * Execute HTTP request using HttpUrlConnection.
     *
     * @param urlStr        url to fetch
     * @param urlParams     url parameters as HashMap<String, String>
     * @param headers       request headers
     * @param postString    post body
     * @param httpMethod    http method to use ("POST", "GET", "PUT", "DELETE")
     * @param logTag        tag to use in log statements
     * @param context       Application Context.
     *
     * @return response string
     *
     * @throws Exception when error.
     */
    public static String executeHttp(String urlStr, Map<String, String> urlParams, Map<String, String> headers,
                                     String postString, String httpMethod, String logTag, Context context) throws Exception {
        // Sends the request and returns the whole response body as text. A given postString leaves
        // the parameters in the URL. After connect, failures reading the status or body are logged
        // with the URL and rethrown, and the connection is disconnected in every case. urlStr must
        // be https, since the connection is cast to HttpsURLConnection and an http URL throws
        // ClassCastException.
        String responseString = null;
        InputStream inputStream = null;

        String additionalParameters = getParametersAsString(urlParams);
        // Example: POST with params {q: "a b"} and no body sends "q=a+b" as the body and keeps
        // urlStr as is; GET with the same params requests urlStr + "?q=a+b".
        if ((("POST".equalsIgnoreCase(httpMethod) || "PUT".equalsIgnoreCase(httpMethod) || "DELETE".equalsIgnoreCase(httpMethod))
            ) && (postString == null)) {
            postString = additionalParameters;
            additionalParameters = null;
        }

        // A null or empty map encodes to "", which adds no '?'.
        if ((additionalParameters != null) && !"".equals(additionalParameters)) {
            urlStr = urlStr + '?' + additionalParameters;
        }
        URL url = new URL(urlStr);
        Log.d(logTag, "URL: " + url.toString());

        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

        // Must run before connect so the connection uses the TLS context built from the bundled
        // CA.
        setSslSocketFactory(connection, context);

        // Both timeouts are 120000 ms, i.e. two minutes each.
        connection.setReadTimeout(120000);
        connection.setConnectTimeout(120000);
        // Upper-casing lets callers pass the method in any case; a null httpMethod throws
        // NullPointerException here.
        connection.setRequestMethod(httpMethod.toUpperCase());
        connection.setRequestProperty("Accept-Encoding", "gzip"); // Use compression
        connection.setRequestProperty("X-VD-APPVERSION", "500"); // TODO: Update version number (get from build.gradle)
        connection.setRequestProperty("X-VD-APPID", "ANDROID");

        // Set headers
        if (headers != null) {
            // Set after the fixed properties, so a caller header with the same name replaces the
            // default value.
            for (String header : headers.keySet()) {
                connection.setRequestProperty(header, headers.get(header));
            }
        }

        // Set body
        if (postString != null) {
            // Chunked mode with 0 uses the default chunk length and streams the body instead of
            // buffering it to compute Content-Length.
            connection.setDoOutput(true);
            connection.setChunkedStreamingMode(0);
            Log.d(logTag, "Post body: " + postString);
        }

        // An empty body enables output but writes nothing.
        if ((postString != null) && !"".equals(postString)) {
            OutputStream outPutStream = connection.getOutputStream();
            // The body is always sent as UTF-8; closing the writer before connect() finishes the
            // request body.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outPutStream, "UTF-8"));
            writer.write(postString);
            writer.flush();
            writer.close();
            outPutStream.close();
        }

        connection.connect();

        try {
            // For error statuses getInputStream below throws an IOException, so the caller sees an
            // exception rather than the error body.
            int responseCode = connection.getResponseCode();
            Log.i(logTag, "Response from server: " + responseCode);

            inputStream = new BufferedInputStream(connection.getInputStream());
            responseString = new HttpUtil().convertStreamToString(inputStream);

            Log.d(logTag, "Fetched entity from URL: " + urlStr + ((postString != null) ? " with POST body: " + postString : ""));
        } catch (Exception e) {
            Log.e(logTag, "Error reading URL: " + urlStr + ((postString != null) ? " with POST body: " + postString : ""), e);
            // Rethrown after logging so callers decide how to react; finally still closes the
            // stream and disconnects.
            throw e;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ise) {
                    Log.w(logTag, "Could not close input stream", ise);
                }
            }

            try {
                connection.disconnect();
            } catch (Exception cde) {
                Log.w(logTag, "Could not disconnect connection", cde);
            }
        }

        return responseString;
    }

    /**
     * Get the http url parameters as a formatted string.
     *
     * @param params http url parameters as a map (string->string)
     *
     * @return Joined parameter string for use in url.
     *
     * @throws UnsupportedEncodingException when UTF-8 not a valid encoding
     */
    public static String getParametersAsString(Map<String, String> params) throws UnsupportedEncodingException {
        // Joins the entries as key=value pairs separated by '&', each side encoded with URLEncoder
        // as UTF-8, in the map's iteration order; e.g. {a: "x y", b: "1"} gives "a=x+y&b=1". A
        // null map gives "", as does an empty one; a null value throws NullPointerException in
        // encode.
        if (params == null) {
            return "";
        }

        StringBuilder result = new StringBuilder();
        String delimiter = "";

        for (String key : params.keySet()) {
            result.append(delimiter).append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(params.get(key), "UTF-8"));
            delimiter = "&";
        }

        return result.toString();
    }

    /**
     * Installs a socket factory that trusts only the CA certificate stored as raw resource
     * ca_cert. The context is built once under the Util.class lock and reused for every later
     * connection. Build errors are logged, not thrown; while sslContext stays null the connection
     * keeps its default factory and the next call tries again.
     */
    public static void setSslSocketFactory(HttpsURLConnection connection, Context context) {
        synchronized (Util.class) {
            if (sslContext == null) {
                Log.i(LOG_TAG, "Creating new SSL context");
                try {
                    // Load CAs from an InputStream
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    InputStream caInput = context.getResources().openRawResource(R.raw.ca_cert);
                    Certificate ca;
                    try {
                        ca = cf.generateCertificate(caInput);
                        Log.i(LOG_TAG, "SSL context: ca=" + ((X509Certificate) ca).getSubjectDN());
                    } finally {
                        caInput.close();
                    }

                    // Create a KeyStore containing our trusted CAs
                    String keyStoreType = KeyStore.getDefaultType();
                    KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                    // Loading with null creates an empty key store, so the single CA added next is
                    // the only trusted entry.
                    keyStore.load(null, null);
                    keyStore.setCertificateEntry("ca", ca);

                    // Create a TrustManager that trusts the CAs in our KeyStore
                    String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                    TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                    tmf.init(keyStore);

                    // Create an SSLContext that uses our TrustManager
                    sslContext = SSLContext.getInstance("TLS");
                    // No key managers and the default random source, so the client presents no
                    // certificate of its own.
                    sslContext.init(null, tmf.getTrustManagers(), null);
                } catch (Exception e) {
                    Log.w(LOG_TAG, "Error creating SSL socket factory", e);
                }
            }
            if (sslContext != null) {
                connection.setSSLSocketFactory(sslContext.getSocketFactory());
            }
        }
    }
}
