/*
 * Holds one route as a full point list and a simplified point list, and draws it on a GoogleMap as
 * a clickable polyline with a marker showing the travel time. drawRoute first removes any earlier
 * drawing. It then draws the simplified points in the colour chosen by setZIndex and places the
 * duration marker at a point of the full route that stays clear of the other routes' simplified
 * points. hideRoute and removeRouteFromMap act on the polyline and marker that drawRoute created.
 */
package dk.dalretec.customers.vd.core.content.map;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.ui.IconGenerator;

import java.util.ArrayList;
import java.util.List;

public class Route
{
	protected static final String LOG_TAG = "Route";
	
	private static final String GREY_COLOR = "#b8b8b8";
	private static final String BLUE_COLOR = "#05b1fb";
	
	/**
	 * The full points are the candidates for the marker position. simpleRoutePoints are what gets
	 * drawn and what other routes test against. getStartPoint, getEndPoint and
	 * getBestMarkerLocation all need points to be non-empty.
	 */
	private List<LatLng> points;
	private List<LatLng> simpleRoutePoints;

	private Polyline route;
	private GoogleMap map;
	private int duration;
	private String markerId;
	/**
	 * Set from the drawn polyline's id in drawRoute, and null until the first draw.
	 */
	private String id;
	private Marker marker;
	private LatLng northEast;
	private LatLng southWest;
	private IconGenerator iconGenerator;
	private String color = GREY_COLOR;
	private String routeString;
	private int zIndex = 0;

	public Route(GoogleMap map) {
		this.map = map;
	}

	public String getId() {
		return id;
	}


	public void setRoute(List<LatLng> points) {
		this.points = points;
	}

	public List<LatLng> getRoute() {
		return points;
	}

	public void setSimpleRoute(List<LatLng> simpleRoutePoints) {
		this.simpleRoutePoints = simpleRoutePoints;
	}

	public List<LatLng> getSimpleRoute() {
		return simpleRoutePoints;
	}

	public void setDuration(int durationSeconds) {
		this.duration = durationSeconds;
	}

	public int getDuration() {
		return duration;
	}

	public String getDurationString() {
		int input = getDuration();
		// Hours are taken modulo one day and minutes are rounded, a full 60 into the next hour:
		// 3630 s gives "1 t 1 min", 7170 s gives "2 t", and 29 s gives "0 min".
		int roundedMinutes = (int) Math.round((input%86400)/60.0);
		int numberOfHours = roundedMinutes/60;
		int numberOfMinutes = roundedMinutes%60;
		String resultString = "";
		
		if (numberOfHours > 0) {
			if (numberOfMinutes > 0) {
				resultString = numberOfHours + " t " + numberOfMinutes + " min";
			} else {
				resultString = numberOfHours + " t";
			}
		} else {
			resultString = numberOfMinutes + " min";			
		}

	    return resultString;
	}

	public LatLng getStartPoint() {
		return points.get(0);
	}

	public LatLng getEndPoint() {
		return points.get(points.size()-1);	
	}

	public LatLng getPoint(int i) {
		return points.get(i);
	}

	public void setNorthEast(LatLng latLng) {
		this.northEast = latLng;
	}

	public LatLng getNortEast() {
		return northEast;
	}

	public void setSouthWest(LatLng latLng) {
		this.southWest = latLng;
	}

	public LatLng getSouthWest() {
		return southWest;
	}

	public void setIconGenerator(IconGenerator iconGenerator) {
		this.iconGenerator = iconGenerator;
	}

	public IconGenerator getIconGenerator() {
		return iconGenerator;
	}

	public void setMarkerId(String markerId) {
		this.markerId = markerId;
	}

	public String getMarkerId() {
		return markerId;
	}

	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	public Marker getMarker() {
		return marker;
	}

	public void setRouteString(String routeString) {
		this.routeString = routeString;
	}

	public String getRouteString() {
		return routeString;
	}

	/**
	 * The colour is read only when drawRoute builds the polyline, so the z-index must be set
	 * before drawing. An index of 0 or below gives grey, and above 0 gives blue.
	 */
	public void setZIndex(int index) {
		this.zIndex = index;

		if(index <= 0)
			color = GREY_COLOR;
		else
			color = BLUE_COLOR;
	}

	public LatLng getBestMarkerLocation(List<Route> otherRoutes, float zoom) {
		List<LatLng> goodLatLngsList = new ArrayList<LatLng>();

		double alpha = 0.01;

		// Below zoom 8, alpha is fixed at 0.01. From zoom 8 up it comes from getAlpha, which gives
		// about 0.0109 at zoom 8 and 0.001 at 15.5, so the required clearance shrinks as the view
		// closes in.
		if (zoom < 8) {
			// Static alpha for 'too' far away views
			alpha = 0.01;
		} else {
			// Calculate alpha depending on the zoom
			alpha = getAlpha(zoom);
		}

		// For every point in current Route
		for (LatLng thisP : points) {
			// Set is true by default
			boolean isGoodPoint = true;

			for (Route r : otherRoutes) {
				// Null entries and the route carrying this route's id are skipped, so the list
				// passed in may include this route itself.
				if (r == null || (r.getId() != null && r.getId().equals(id))) {
					continue;
				}
				List<LatLng> allPointsOthers = r.getSimpleRoute();
				for (LatLng otherP : allPointsOthers) {
					// A point is rejected if any other route has a simplified point strictly
					// inside the square of half-width alpha around it. The inner and outer breaks
					// stop at the first such hit.
					if (otherP.latitude > (thisP.latitude - alpha) &&
							otherP.latitude < (thisP.latitude + alpha) &&
							otherP.longitude > (thisP.longitude - alpha) &&
							otherP.longitude < (thisP.longitude + alpha)) {
						// It is not a good point. Break the for loop
						isGoodPoint = false;
						break;
					}
				}
				if (!isGoodPoint) {
					break;
				}
			}

			if (isGoodPoint) {
				goodLatLngsList.add(thisP);
			}
		}

		LatLng bestPoint;

		if (!goodLatLngsList.isEmpty()) {
			// The middle clear point is taken: with 7 clear points, index 3 is used. With no clear
			// points, the middle of the whole route is used instead.
			bestPoint = goodLatLngsList.get((goodLatLngsList.size()/2));
		} else {
			// We don't have any good points, choose the middle point of the route
			bestPoint = points.get((points.size()/2));
		}


		return bestPoint;
	}

	public double getAlpha(float zoom) {
		// Linear mapping of the zoom level: the closer the zoom, the smaller the alpha
		double OldRange = -7.4997229999999995;
		double NewRange = 0.0099;
		// At zoom 15.5 this yields 0.001, and each zoom step lower adds about 0.00132.
		return (((zoom - 15.5) * NewRange) / OldRange) + 0.001;
	}

	public void drawRoute(List<Route> otherRoutes, float zoom) {
		// The old polyline and marker are removed first so that redrawing does not leave copies on
		// the map.
		removeRouteFromMap();

		List<LatLng> route_overview_polyline = simpleRoutePoints; 

		route = map.addPolyline(new PolylineOptions()
			.addAll(route_overview_polyline)
			.width(20)
			.color(Color.parseColor(color))
			.geodesic(true)
			.zIndex(zIndex)
			.clickable(true)
			);

		Log.i(LOG_TAG, "route_overview_polyline: " + route_overview_polyline.size());

		// id is set before the marker position is computed, so getBestMarkerLocation skips this
		// route when it appears in otherRoutes. iconGenerator must be set before this call.
		id = route.getId();
		Bitmap icon = iconGenerator.makeIcon(getDurationString());
		marker = map.addMarker(new MarkerOptions()
			.position(getBestMarkerLocation(otherRoutes, zoom))
			.icon(BitmapDescriptorFactory.fromBitmap(icon)));
		markerId = marker.getId();
	}

	public void hideRoute() {
		// Both calls need drawRoute to have run, because route and marker are only created there.
		route.setVisible(false);
		marker.setVisible(false);
	}

	public void removeRouteFromMap() {
		if (route != null) { route.remove(); }
		if (marker != null) { marker.remove(); }
	}

	public Polyline getPolyLine() {
		return route;
	}
}
