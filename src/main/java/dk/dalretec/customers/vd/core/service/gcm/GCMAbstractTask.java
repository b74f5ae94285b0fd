/*
 * Base for background tasks that call the push web service. The constructor resolves the app label
 * and device id once. Before each call, executeHttp adds those and a device type to the query
 * parameters, and sets JSON headers. getAreaAsJson turns an Area into the request body shape.
 * Subclasses implement doInBackground on top of these helpers, and progress updates are ignored.
 */
package dk.dalretec.customers.vd.core.service.gcm;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.model.Area;
import dk.dalretec.customers.vd.core.service.ProgressInterface;
import dk.dalretec.customers.vd.core.util.Util;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GCMAbstractTask extends AsyncTask<Void, Void, Void> implements ProgressInterface {
	Context context;
	String applicationName;
	String deviceId;
	protected static final String LOG_TAG = "GCMAbstractTask";
	
	public GCMAbstractTask(Context context){
		this.context = context;
	    // The app label becomes the appId parameter; if the package lookup fails, the label falls
	    // back to "(unknown)" instead of failing construction.
	    PackageManager pm = this.context.getPackageManager();
	    ApplicationInfo ai = null;
	    try {
			ai = pm.getApplicationInfo( this.context.getPackageName(), 0);
	    } catch (final PackageManager.NameNotFoundException e) {
	    }
	    applicationName = (String)(ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
	    this.deviceId = App.getInstance().id();
	}
	
	@Override
	public void updateProgress(Integer... values) {
		
	}
	
	/**
	 * Never throws: any failure, including response text that is not JSON, is logged and yields an
	 * empty JSONObject, while success adds httpresultcode 200, so callers can tell the two apart
	 * by that key.
	 */
	protected JSONObject executeHttp(String url, Map<String, String> params, HashMap<String,String> headers, String body, String method){
		JSONObject result;
		try {
			// The identifying entries are written into the map the caller passed, so that map
			// changes as a side effect.
			if(params==null)params = new HashMap<String,String>();
			params.put("appId", applicationName);
			params.put("deviceId", deviceId);
			params.put("deviceType", "ANDROID");
			
			Log.i(LOG_TAG, deviceId);
			if(headers==null)headers = new HashMap<String,String>();
			headers.put("Accept", "application/json");
			headers.put("Content-type", "application/json");
			result = new JSONObject(Util.executeHttp(url, params, headers, body, method, LOG_TAG, context));
			Log.i(LOG_TAG, "ExecuteHttp result for URL " + url + ": " + result.toString() + " and BODY: " + body);
			result.put("httpresultcode", HttpURLConnection.HTTP_OK);
		}catch(Exception e){
			Log.e(LOG_TAG, "Error calling webservice", e);
			result = new JSONObject();
		}
		return result;
	}
	
	/**
	 * Routes are sent as a polygon of points decoded from the route JSON's overview_polyline;
	 * plain areas are sent as two corner coordinate pairs.
	 */
	protected JSONObject getAreaAsJson(Area area) throws JSONException{
		Log.i(LOG_TAG, "id: " + area.getId());
		Log.i(LOG_TAG, "areaId: " + area.getAreaId());
		if (area.isRoute()) { 
			JSONObject jso = new JSONObject(area.getRoute());
			JSONArray jsa = new JSONArray();
			jsa.put(jso);
			String encodedPoints = jsa.getJSONObject(0).getJSONObject("overview_polyline").getString("points");
			List<LatLng> decodedPoints = PolyUtil.decode(encodedPoints);
			JSONArray polygon = new JSONArray();
			// Each decoded point becomes a two-element array, e.g. a point at 55.6, 12.5 adds
			// [55.6,12.5] to polygon.
			for (LatLng latLng : decodedPoints) {
				JSONArray latLngS = new JSONArray();
				latLngS.put(latLng.latitude);
				latLngS.put(latLng.longitude);
				polygon.put(latLngS);
			}
			JSONObject routeToSend = new JSONObject();
			// Both branches key the object by getId, not getAreaId, and set isDeletable to 0.
			routeToSend.put("routeId", area.getId().toString());
			routeToSend.put("name", area.getName());
			routeToSend.put("polygon", polygon);
			routeToSend.put("isDeletable", 0);
			Log.i(LOG_TAG, routeToSend.toString());
			return routeToSend;
		} else {
			JSONObject areaToSend = new JSONObject();
			areaToSend.put("areaId", area.getId().toString());
			areaToSend.put("name", area.getName());
			areaToSend.put("latitude1", area.getLatitude1());
			areaToSend.put("longitude1", area.getLongitude1());
			areaToSend.put("latitude2", area.getLatitude2());
			areaToSend.put("longitude2", area.getLongitude2());
			areaToSend.put("isDeletable", 0);
			return areaToSend;
	        
		}
	}
}
