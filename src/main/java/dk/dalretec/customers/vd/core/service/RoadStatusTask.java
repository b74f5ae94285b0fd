/*
 * Fetches road status map data on demand for a map bounding box, rather than syncing stored
 * entities. fetchDataFromURL sends the two corners, the zoom level and the info type as GET
 * parameters to the map endpoint and returns the response's "map" array. The inherited sync hooks
 * are overridden to do nothing or to return no parameters.
 */
package dk.dalretec.customers.vd.core.service;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import dk.dalretec.customers.vd.core.Constants;
import dk.dalretec.customers.vd.core.model.AbstractEntity;
import dk.dalretec.customers.vd.core.model.WinterRoute;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoadStatusTask extends OldAbstractDownloaderTask<WinterRoute> {
    private static final String LOG_TAG = "RoadStatusTask";
    /**
     * Last raw response; it keeps its previous value when the request throws.
     */
    public JSONObject jsonObject = null;
    private String url = Constants.URLPREFIX + "map";

    private Context ctx;
    /**
     * Sent as the "type" parameter on every fetch.
     */
    private String infoType;


    public RoadStatusTask(Context context, String infoType) {
        super(context, Constants.URLPREFIX + "map", true, HttpMethod.GET, "RoadStatus", null, null, null, "RoadStatusTask", null);
        this.ctx = context;
        this.infoType = infoType;
    }

    // Parameters:
    // - LatLng sW: Southwest corner of the map.
    // - LatLng nE: Northeast corner of the map.
    public JSONArray fetchDataFromURL(LatLng sW, LatLng nE, int zoom) {
        // Stays null on an IO error or when the response has no "map" array, so callers must check
        // for null.
        JSONArray array = null;

        Map<String,String> parameters = new HashMap<String,String>();

        parameters.put("latitude1", String.valueOf(sW.latitude));
        parameters.put("longitude1", String.valueOf(sW.longitude));
        parameters.put("latitude2", String.valueOf(nE.latitude));
        parameters.put("longitude2", String.valueOf(nE.longitude));
        parameters.put("type", infoType);
        parameters.put("zoomLevel", String.valueOf(zoom));

        try {
            jsonObject = super.executeHttp(url, parameters, "GET", ctx);

            array = jsonObject.getJSONArray("map");
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error for url: " + url, e);
        } catch (JSONException je) {
            Log.e(LOG_TAG, "Error for JSON: No Map in JSONArray. " + je);
        }

        return array;
    }

    @Override
    public WinterRoute newInstance() {
        return new WinterRoute();
    }

    @Override
    protected void delete(List<AbstractEntity<WinterRoute>> result) {}

    @Override
    public void clear(){}

    /**
     * Callers supply all request parameters to fetchDataFromURL, so the inherited path gets none.
     */
    @Override
    protected Map<String, String> getParameters() {
        return new HashMap<String,String>();
    }


}
