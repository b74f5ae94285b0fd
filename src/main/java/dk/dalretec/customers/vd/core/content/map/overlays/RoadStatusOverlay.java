/*
 * Fetches road status lines for the visible map area and draws them as coloured polylines.
 * updateRoadStatus captures the bounds, works out a request zoom level, and schedules an AsyncTask
 * after a one-second delay; each new call before the task starts cancels the pending one, so rapid
 * map changes lead to a single fetch. The task downloads a JSON array in the background and builds
 * PolylineOptions there, then on the main thread removes the old lines and adds the new ones.
 * isUpdating and runnable are shared between the caller and the task and are reset when it
 * completes, which opens the way for the next update.
 */
package dk.dalretec.customers.vd.core.content.map.overlays;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.content.map.MapSection;
import dk.dalretec.customers.vd.core.service.RoadStatusTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class RoadStatusOverlay<T> extends Overlay<T> {
	private static final String LOG_TAG = "RoadStatusOverlay";

	protected String infoType;
	protected GoogleMap map;
	/**
	 * Set when the delayed task starts and cleared in onPostExecute; while it is true,
	 * updateRoadStatus ignores new requests.
	 */
	protected boolean isUpdating = false;
	protected LatLngBounds mapBounds;
	protected int zoom;
	private final long MIN_DELAY_MS = 1000;
	private final Handler handler = new Handler();
	/**
	 * Shared by the background and main-thread steps only for the timing log lines.
	 */
	long startTime = 0;
	protected RoadStatusTask roadStatusTask;

	protected final Map<String, Polyline> polylines = new HashMap<String, Polyline>();
	protected List<PolylineOptions> statusLineOptions = new ArrayList<PolylineOptions>();
	private Runnable runnable;

	public RoadStatusOverlay(Context context, String infoType) {
		super(context);
		this.infoType = infoType;
		roadStatusTask = new RoadStatusTask(context, infoType);
	}

	/**
	 * Bounds and zoom are captured here, on the calling thread, for the background fetch to read;
	 * while a fetch runs they are left as that fetch reads them. A null map does nothing.
	 */
	public void updateRoadStatus(GoogleMap map) {
		if (map != null) {
			this.map = map;

			final UpdateRoadStatus update = new UpdateRoadStatus();
			Log.i(LOG_TAG, "EXECUTE!");
			if (!isUpdating) {
				mapBounds = map.getProjection().getVisibleRegion().latLngBounds;
				zoom = getZoom();
				// Both branches schedule a new run; the else branch first cancels any run still
				// waiting, so only the last request within a second goes ahead.
				if (runnable == null) {
						startAfterDelay(update);
				} else {
					handler.removeCallbacks(runnable);
					startAfterDelay(update);
				}
			}
		}
	}

	/**
	 * The stored runnable lets the next call cancel this run before it fires.
	 */
	private void startAfterDelay(final UpdateRoadStatus u) {
		runnable = new Runnable() {
			final UpdateRoadStatus update = u;

			@Override
			public void run() {
				// doInBackground
				isUpdating = true;
				update.execute();
			}

		};
		// Run after a delay of MIN_DELAY_MS
		handler.postDelayed(runnable, MIN_DELAY_MS);
	}

	private int getZoom() {
		// Derives the request zoom from the latitude span alone, halving the threshold at each
		// level.
		double latlngDist = mapBounds.northeast.latitude - mapBounds.southwest.latitude;
		double zoom = 2;

		if (latlngDist > 15.36) {
			zoom = 2;
		} else if (latlngDist > 7.64) {
			zoom = 3;
		} else if (latlngDist > 3.84) {
			zoom = 4;
		} else if (latlngDist > 1.92) {
			zoom = 5;
		} else if (latlngDist > 0.96) {
			zoom = 6;
		} else if (latlngDist > 0.48) {
			zoom = 7;
		} else if (latlngDist > 0.24) {
			zoom = 8;
		} else if (latlngDist > 0.12) {
			zoom = 9;
		} else if (latlngDist > 0.06) {
			zoom = 10;
		} else if (latlngDist > 0.03) {
			zoom = 11;
		} else if (latlngDist > 0.015) {
			zoom = 12;
		} else if (latlngDist > 0.0075) {
			zoom = 13;
		} else {
			zoom = 14;
		}

		// Sends two levels below the table value, but no lower than 1: a span of 1.0 gives 6 and
		// then 4, a span of 20 gives 2 and then 1, and a span of 0.005 gives 14 and then 12.
		return (int) Math.round(Math.max(zoom - 2, 1));
	}

	/**
	 * Maps status codes 0 to 9 to colour resources; any other code gets the same colour as code 3.
	 */
	private int getColor(int status) {
		switch (status) {
		case 0:
			status = context.getResources().getColor(R.color.traffic_state_freeflow);
			break;
		case 1:
			status = context.getResources().getColor(R.color.traffic_state_heavy);
			break;
		case 2:
			status = context.getResources().getColor(R.color.traffic_state_congested);
			break;
		case 3:
			status = context.getResources().getColor(R.color.traffic_state_no_data);
			break;
		case 4:
			status = context.getResources().getColor(R.color.traffic_state_salting_dark);
			break;
		case 5:
			status = context.getResources().getColor(R.color.traffic_state_salting_light);
			break;
		case 6:
			status = context.getResources().getColor(R.color.traffic_state_white);
			break;
		case 7:
			status = context.getResources().getColor(R.color.traffic_state_black);
			break;
		case 8:
			status = context.getResources().getColor(R.color.traffic_state_route);
			break;
		case 9:
			status = context.getResources().getColor(R.color.traffic_state_alternate_route);
			break;
		default:
			status = context.getResources().getColor(R.color.traffic_state_no_data);
		}
		return status;
	}

	@Override
	public BitmapDescriptor getIcon(List<T> object) {
		return null;
	}

	@Override
	public void redrawCluster() {

	}

	@Override
	public void removeFromMap() {
		super.removeFromMap();
		synchronized (polylines) {
			for (Polyline polyline : polylines.values()) {
				polyline.remove();
			}
			polylines.clear();
		}
	}

	private class UpdateRoadStatus extends AsyncTask<Void, Void, JSONArray> {
		@Override
		protected JSONArray doInBackground(Void... params) {
			startTime = System.currentTimeMillis();
			JSONArray statusArray = roadStatusTask.fetchDataFromURL(mapBounds.southwest, mapBounds.northeast, zoom);
			Log.i(LOG_TAG, "Time to GET DATA: " + (System.currentTimeMillis() - startTime));

			// The current map section is checked on the background thread so that lines for a
			// section that is not shown are never built.
			if (shouldDraw()) {
				startTime = System.currentTimeMillis();
				// Clearing here, and not in onPostExecute, means the list holds only this fetch's
				// lines when they are drawn.
				statusLineOptions.clear();
				prepareStatusLines(statusArray);
				Log.i(LOG_TAG, "Time to PREPARE OPTIONS: " + (System.currentTimeMillis() - startTime));
			}
			return statusArray;
		}

		@Override
		protected void onPostExecute(JSONArray statusArray) {
			startTime = System.currentTimeMillis();
			// Old lines are always removed, even when the new ones are not drawn, so switching
			// away from this section leaves the map empty of them.
			removeFromMap();
			Log.i(LOG_TAG, "Time to REMOVE LINES: " + (System.currentTimeMillis() - startTime));

			startTime = System.currentTimeMillis();
			if (shouldDraw()) {
				updateStatusLines();
			}
			Log.i(LOG_TAG, "Time to UPDATE LINES: " + (System.currentTimeMillis() - startTime));

			Log.i(LOG_TAG, "-------------------------------------------");

			// Resetting both fields allows the next updateRoadStatus call to schedule a fetch.
			isUpdating = false;
			runnable = null;
		}
	}

	/**
	 * Expects each element to be an object with a point array under "p" and an integer status
	 * under "c"; an element that fails to parse is skipped, and a null array adds nothing.
	 */
	private void prepareStatusLines(JSONArray statusArray) {
		JSONArray jsonLinePoints;
		// The starting value is overwritten by each element's "c" before any line is built with
		// it.
		int status = 8;
		int numPoints = 0;
		if (statusArray != null) {
			for (int i = 0; i < statusArray.length(); i++) {
				try {
					jsonLinePoints = statusArray.getJSONObject(i).getJSONArray("p");
					status = statusArray.getJSONObject(i).getInt("c");
					if (jsonLinePoints != null) {
						ArrayList<LatLng> linePoints = getLinePoints(jsonLinePoints);
						int color = getColor(status);
						numPoints += linePoints.size();
						// Every line is 3 dp wide, converted to pixels for this screen.
						PolylineOptions options = new PolylineOptions().addAll(linePoints).width(dpToPx(3)).color(color);
						statusLineOptions.add(options);
					}
				} catch (JSONException e) {
					continue;
				}
			}
			Log.i(LOG_TAG, "Zomm: " + zoom + ", Points: " + numPoints + ", lines: " + statusArray.length() + ", points/lines: " + ((numPoints == 0 || statusArray.length() == 0) ? "NO DATA!" : numPoints / statusArray.length()));
		}
	}

	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// The screen's density: on an xhdpi screen (density 2), 3 dp becomes 6 px.
		return Math.round(dp * displayMetrics.density);
	}

	private void updateStatusLines() {
		if (statusLineOptions != null) {
			for (PolylineOptions options : statusLineOptions) {
				Polyline line = map.addPolyline(options);
				// Lines are keyed by their SDK id, so removeFromMap can remove each one in the
				// next round.
				polylines.put(line.getId(), line);
			}

			// Reports the sync under the lowercased info type after drawing, and also when the
			// list is empty.
			App.getInstance().touchSync(this.infoType.toLowerCase(), true);
		}
	}

	/**
	 * Each point is a two-element array of latitude then longitude; a malformed point is logged
	 * and left out, while the rest of the line is kept.
	 */
	private ArrayList<LatLng> getLinePoints(JSONArray jsonArray) {
		ArrayList<LatLng> points = new ArrayList<LatLng>();

		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				double lat = jsonArray.getJSONArray(i).getDouble(0);
				double lng = jsonArray.getJSONArray(i).getDouble(1);
				points.add(new LatLng(lat, lng));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return points;
	}

	@Override
	public void mapMoved(CameraPosition cameraPosition, GoogleMap googleMap) {
		return;
	}

	@Override
	public boolean markerClicked(Marker marker) {
		return false;
	}

	@Override
	public void drawOnMap(GoogleMap googleMap) {

		// Drawing only requests an update, so the lines appear once the delayed fetch has
		// finished.
		updateRoadStatus(googleMap);
	}

	/**
	 * Draws when no map section is selected; otherwise the info type must be one of the four known
	 * types and the section title must equal its matching string resource.
	 */
	private boolean shouldDraw() {
		MapSection currentSection = App.getInstance().getCurrentMapSection();
		String currentTitle = null;
		boolean shouldDraw = false;

		if (currentSection == null) {
			shouldDraw = true;
		} else {
			currentTitle = currentSection.getTitle();

			if (infoType.equals("TRAFFICDENSITY") && currentTitle.equals(context.getResources().getString(R.string.mapsection_traffic_density))) {
				shouldDraw = true;
			} else if (infoType.equals("WINTERICY") && currentTitle.equals(context.getResources().getString(R.string.mapsection_icy))) {
				shouldDraw = true;
			} else if (infoType.equals("WINTERSALT") && currentTitle.equals(context.getResources().getString(R.string.mapsection_salting))) {
				shouldDraw = true;
			} else if (infoType.equals("WINTERBICYCLESALT") && currentTitle.equals(context.getResources().getString(R.string.mapsection_bicycle_salting))) {
				shouldDraw = true;
			}
		}
		return shouldDraw;
	}
}
