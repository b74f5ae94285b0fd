/* Stand-in for Google Maps' Marker (Play services maps, not served in a form this code fits): an icon at a position,
   kept by the GoogleMap that made it until remove(); the map's plain view draws it and hit-tests taps on it. */
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.google.android.gms.maps.Projection;

import java.util.List;

public final class Marker {
	private static final int DEFAULT_WIDTH = 24;
	private static final int DEFAULT_HEIGHT = 32;

	private final String id;
	private final List<Marker> owner;
	private final Runnable redraw;
	private LatLng position;
	private BitmapDescriptor icon;
	private final float anchorU;
	private final float anchorV;
	private final float zIndex;
	private boolean visible;

	/** Stand-in member: made by GoogleMap.addMarker, which keeps it in owner and redraws on each change. */
	public Marker(String id, MarkerOptions options, List<Marker> owner, Runnable redraw) {
		if (options.position == null) {
			throw new IllegalArgumentException("no position is set for the marker");
		}
		this.id = id;
		this.owner = owner;
		this.redraw = redraw;
		this.position = options.position;
		this.icon = options.icon;
		this.anchorU = options.anchorU;
		this.anchorV = options.anchorV;
		this.zIndex = options.zIndex;
		this.visible = options.visible;
		owner.add(this);
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		redraw.run();
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
		redraw.run();
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		redraw.run();
	}

	public float getZIndex() {
		return zIndex;
	}

	public void remove() {
		if (owner.remove(this)) {
			redraw.run();
		}
	}

	/** Stand-in member: where the icon lies on the map view (anchor at the position); null when hidden. */
	public RectF getScreenBounds(Projection projection, Resources resources) {
		if (!visible || !owner.contains(this)) {
			return null;
		}
		Bitmap bitmap = icon == null ? null : icon.getBitmap(resources);
		int width = bitmap == null ? DEFAULT_WIDTH : bitmap.getWidth();
		int height = bitmap == null ? DEFAULT_HEIGHT : bitmap.getHeight();
		Point point = projection.toScreenLocation(position);
		float left = point.x - anchorU * width;
		float top = point.y - anchorV * height;
		return new RectF(left, top, left + width, top + height);
	}

	/** Stand-in member: draws the icon (a red pin when none is set) onto the map view. */
	public void draw(Canvas canvas, Projection projection, Resources resources, Paint paint) {
		RectF bounds = getScreenBounds(projection, resources);
		if (bounds == null) {
			return;
		}
		Bitmap bitmap = icon == null ? null : icon.getBitmap(resources);
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, bounds.left, bounds.top, paint);
			return;
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.rgb(0xEA, 0x43, 0x35));
		float radius = bounds.width() / 2f;
		canvas.drawCircle(bounds.centerX(), bounds.top + radius, radius, paint);
		paint.setStrokeWidth(4f);
		canvas.drawLine(bounds.centerX(), bounds.top + radius, bounds.centerX(), bounds.bottom, paint);
		paint.setColor(Color.rgb(0x7A, 0x12, 0x0B));
		canvas.drawCircle(bounds.centerX(), bounds.top + radius, radius / 3f, paint);
	}
}
