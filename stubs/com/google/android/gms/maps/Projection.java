/* Stand-in for Google Maps' Projection (Play services maps, not served in a form this code fits): Web Mercator
   between the map and its view, taken when asked for (camera, view size and padding of that moment). The world is
   256 * 2^zoom pixels wide; the camera target lies at the middle of the view less the map's padding. A map whose view
   has no size yet sees only its camera target. */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
	static final double TILE_SIZE = 256.0;
	static final double MAX_LATITUDE = 85.05112878;

	private final int width;
	private final int height;
	private final double centerX;
	private final double centerY;
	private final double worldSize;
	private final double targetX;
	private final double targetY;
	private final LatLng target;

	Projection(CameraPosition camera, int width, int height, int[] padding) {
		this.target = camera.target;
		this.width = width;
		this.height = height;
		this.centerX = padding[0] + (width - padding[0] - padding[2]) / 2.0;
		this.centerY = padding[1] + (height - padding[1] - padding[3]) / 2.0;
		this.worldSize = TILE_SIZE * Math.pow(2.0, camera.zoom);
		this.targetX = mercatorX(camera.target.longitude);
		this.targetY = mercatorY(camera.target.latitude);
	}

	/** x of a longitude on a world one unit wide, 0 at 180° west. */
	static double mercatorX(double longitude) {
		return (longitude + 180.0) / 360.0;
	}

	/** y of a latitude on a world one unit high, 0 at the northern edge (85.05°). */
	static double mercatorY(double latitude) {
		double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	static double latitudeOf(double y) {
		double clamped = Math.max(0.0, Math.min(1.0, y));
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * clamped))));
	}

	static double longitudeOf(double x) {
		return x * 360.0 - 180.0;
	}

	public VisibleRegion getVisibleRegion() {
		if (width == 0 || height == 0) {
			return new VisibleRegion(new LatLngBounds(target, target));
		}
		double left = targetX - centerX / worldSize;
		double right = targetX + (width - centerX) / worldSize;
		double top = targetY - centerY / worldSize;
		double bottom = targetY + (height - centerY) / worldSize;
		double west;
		double east;
		if (right - left >= 1.0) {
			west = -180.0;
			east = 180.0 - 1e-9;
		} else {
			west = longitudeOf(left);
			east = longitudeOf(right);
		}
		return new VisibleRegion(new LatLngBounds(new LatLng(latitudeOf(bottom), west), new LatLng(latitudeOf(top), east)));
	}

	public Point toScreenLocation(LatLng location) {
		double dx = mercatorX(location.longitude) - targetX;
		if (dx > 0.5) dx -= 1.0;
		if (dx < -0.5) dx += 1.0;
		double dy = mercatorY(location.latitude) - targetY;
		return new Point((int) Math.round(centerX + dx * worldSize), (int) Math.round(centerY + dy * worldSize));
	}

	public LatLng fromScreenLocation(Point point) {
		return fromScreen(point.x, point.y);
	}

	LatLng fromScreen(double x, double y) {
		return new LatLng(latitudeOf(targetY + (y - centerY) / worldSize), longitudeOf(targetX + (x - centerX) / worldSize));
	}
}
