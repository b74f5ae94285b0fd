/* Stand-in for Google Maps' GoogleMap (a renderer, not served in a form this code fits): keeps its markers, lines
   and areas, its camera and padding, draws them on SupportMapFragment's plain view, and tells its listeners when
   the camera moves (moveCamera/animateCamera or a drag/pinch on the view) and when a marker or a clickable line
   is tapped. Listener calls are posted to the main looper, as the real map reports after the frame. */
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class GoogleMap {
	static final float MIN_ZOOM = 2f;
	static final float MAX_ZOOM = 21f;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnPolylineClickListener {
		void onPolylineClick(Polyline polyline);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnCameraMoveStartedListener {
		int REASON_GESTURE = 1;
		int REASON_API_ANIMATION = 2;
		int REASON_DEVELOPER_ANIMATION = 3;

		void onCameraMoveStarted(int reason);
	}

	public interface OnCameraIdleListener {
		void onCameraIdle();
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	/* Implemented by android-maps-utils' MarkerManager and ClusterManager. */
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private final List<Polygon> polygons = new ArrayList<Polygon>();
	private final UiSettings uiSettings = new UiSettings();
	private final int[] padding = new int[4];
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int nextId;
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
	private boolean myLocationEnabled;
	private View view;
	private OnMarkerClickListener onMarkerClickListener;
	private OnPolylineClickListener onPolylineClickListener;
	private OnCameraChangeListener onCameraChangeListener;
	private OnCameraMoveStartedListener onCameraMoveStartedListener;
	private OnCameraIdleListener onCameraIdleListener;
	private OnMapLoadedCallback onMapLoadedCallback;

	private final Runnable redraw = new Runnable() {
		@Override
		public void run() {
			if (view != null) {
				view.postInvalidate();
			}
		}
	};

	GoogleMap() {
	}

	void attachView(View view) {
		this.view = view;
		viewSized();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + (nextId++), options, markers, redraw);
		redraw.run();
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline("pl" + (nextId++), options, polylines, redraw);
		redraw.run();
		return polyline;
	}

	public Polygon addPolygon(PolygonOptions options) {
		Polygon polygon = new Polygon(options, polygons, redraw);
		redraw.run();
		return polygon;
	}

	public void clear() {
		markers.clear();
		polylines.clear();
		polygons.clear();
		redraw.run();
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Projection getProjection() {
		return new Projection(camera, viewWidth(), viewHeight(), padding);
	}

	public void moveCamera(CameraUpdate update) {
		setCamera(update.resolve(camera, viewWidth(), viewHeight(), padding));
		notifyCameraMoved(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, true, true);
	}

	/** The stand-in does not animate: the camera is at its goal at once, and the listeners hear of it as after a move. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setPadding(int left, int top, int right, int bottom) {
		padding[0] = left;
		padding[1] = top;
		padding[2] = right;
		padding[3] = bottom;
		redraw.run();
	}

	public void setMyLocationEnabled(boolean enabled) {
		this.myLocationEnabled = enabled;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.onMarkerClickListener = listener;
	}

	public void setOnPolylineClickListener(OnPolylineClickListener listener) {
		this.onPolylineClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		this.onCameraChangeListener = listener;
	}

	public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
		this.onCameraMoveStartedListener = listener;
	}

	public void setOnCameraIdleListener(OnCameraIdleListener listener) {
		this.onCameraIdleListener = listener;
	}

	/** Called once, as soon as the map view has been laid out (at once, posted, if it already is). */
	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		this.onMapLoadedCallback = callback;
		viewSized();
	}

	/** Hands over (posted) a picture of the map view, or null while the view has no size. */
	public void snapshot(final SnapshotReadyCallback callback) {
		Bitmap bitmap = null;
		if (viewWidth() > 0 && viewHeight() > 0) {
			bitmap = Bitmap.createBitmap(viewWidth(), viewHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
		}
		final Bitmap snapshot = bitmap;
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onSnapshotReady(snapshot);
			}
		});
	}

	/**
	 * Stand-in member: what a tap on the marker does. The marker-click listener gets it; when there is none or it
	 * returns false, the camera centres on the marker.
	 */
	public void clickMarker(Marker marker) {
		if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
			return;
		}
		setCamera(new CameraPosition(marker.getPosition(), camera.zoom));
		notifyCameraMoved(OnCameraMoveStartedListener.REASON_GESTURE, true, true);
	}

	/** A tap on the view at (x, y): the topmost marker under it, else the topmost clickable line under it. */
	void tap(float x, float y) {
		Projection projection = getProjection();
		Resources resources = view == null ? null : view.getResources();
		List<Marker> markersOnTop = sortedByZIndex(markers);
		Collections.reverse(markersOnTop);
		for (Marker marker : markersOnTop) {
			RectF bounds = marker.getScreenBounds(projection, resources);
			if (bounds != null && bounds.contains(x, y)) {
				clickMarker(marker);
				return;
			}
		}
		List<Polyline> linesOnTop = sortedByZIndex(polylines);
		Collections.reverse(linesOnTop);
		for (Polyline polyline : linesOnTop) {
			if (polyline.isHit(projection, x, y)) {
				if (onPolylineClickListener != null) {
					onPolylineClickListener.onPolylineClick(polyline);
				}
				return;
			}
		}
	}

	/** A drag on the view by (dx, dy) pixels; the first step of a gesture tells that the camera starts moving. */
	void panBy(float dx, float dy, boolean first) {
		Projection projection = getProjection();
		double centerX = padding[0] + (viewWidth() - padding[0] - padding[2]) / 2.0;
		double centerY = padding[1] + (viewHeight() - padding[1] - padding[3]) / 2.0;
		setCamera(new CameraPosition(projection.fromScreen(centerX + dx, centerY + dy), camera.zoom));
		notifyCameraMoved(OnCameraMoveStartedListener.REASON_GESTURE, first, false);
	}

	/** A pinch on the view by the given number of zoom levels. */
	void zoomBy(float levels, boolean first) {
		setCamera(new CameraPosition(camera.target, camera.zoom + levels));
		notifyCameraMoved(OnCameraMoveStartedListener.REASON_GESTURE, first, false);
	}

	/** The end of a drag or pinch: the camera has settled. */
	void gestureEnded() {
		notifyCameraMoved(OnCameraMoveStartedListener.REASON_GESTURE, false, true);
	}

	/** The view has (new) size: a waiting map-loaded callback can be called. */
	void viewSized() {
		redraw.run();
		final OnMapLoadedCallback callback = onMapLoadedCallback;
		if (callback != null && viewWidth() > 0 && viewHeight() > 0) {
			onMapLoadedCallback = null;
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onMapLoaded();
				}
			});
		}
	}

	/** Draws the map: a tile grid as ground, then areas, lines and markers, each kind in z-index order. */
	void draw(Canvas canvas, Resources resources) {
		canvas.drawColor(Color.rgb(0xE8, 0xE6, 0xDF));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1f);
		paint.setColor(Color.rgb(0xD2, 0xCF, 0xC6));
		double tile = Projection.TILE_SIZE * Math.pow(2.0, camera.zoom - Math.floor(camera.zoom));
		Point origin = getProjection().toScreenLocation(new LatLng(0, 0));
		float startX = (float) (((origin.x % tile) + tile) % tile);
		float startY = (float) (((origin.y % tile) + tile) % tile);
		for (float x = startX; x < canvas.getWidth(); x += tile) {
			canvas.drawLine(x, 0, x, canvas.getHeight(), paint);
		}
		for (float y = startY; y < canvas.getHeight(); y += tile) {
			canvas.drawLine(0, y, canvas.getWidth(), y, paint);
		}
		Projection projection = getProjection();
		for (Polygon polygon : sortedByZIndex(polygons)) {
			polygon.draw(canvas, projection, paint);
		}
		for (Polyline polyline : sortedByZIndex(polylines)) {
			polyline.draw(canvas, projection, paint);
		}
		for (Marker marker : sortedByZIndex(markers)) {
			marker.draw(canvas, projection, resources, paint);
		}
	}

	private void setCamera(CameraPosition position) {
		float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
		double latitude = Math.max(-Projection.MAX_LATITUDE, Math.min(Projection.MAX_LATITUDE, position.target.latitude));
		camera = new CameraPosition(new LatLng(latitude, position.target.longitude), zoom);
		redraw.run();
	}

	private void notifyCameraMoved(final int reason, final boolean started, final boolean settled) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (started && onCameraMoveStartedListener != null) {
					onCameraMoveStartedListener.onCameraMoveStarted(reason);
				}
				if (settled && onCameraChangeListener != null) {
					onCameraChangeListener.onCameraChange(camera);
				}
				if (settled && onCameraIdleListener != null) {
					onCameraIdleListener.onCameraIdle();
				}
			}
		});
	}

	private int viewWidth() {
		return view == null ? 0 : view.getWidth();
	}

	private int viewHeight() {
		return view == null ? 0 : view.getHeight();
	}

	private static <T> List<T> sortedByZIndex(List<T> shapes) {
		List<T> sorted = new ArrayList<T>(shapes);
		Collections.sort(sorted, new Comparator<T>() {
			@Override
			public int compare(T a, T b) {
				return Float.compare(zIndexOf(a), zIndexOf(b));
			}
		});
		return sorted;
	}

	private static float zIndexOf(Object shape) {
		if (shape instanceof Marker) return ((Marker) shape).getZIndex();
		if (shape instanceof Polyline) return ((Polyline) shape).getZIndex();
		return ((Polygon) shape).getZIndex();
	}
}
