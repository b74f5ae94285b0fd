/* Stand-in for Google Maps' Polyline (Play services maps, not served in a form this code fits): a line kept by the
   GoogleMap that made it until remove(); the map's plain view draws it and hit-tests taps on clickable ones. */
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private static final float TOUCH_SLOP = 24f;

	private final String id;
	private final List<Polyline> owner;
	private final Runnable redraw;
	private List<LatLng> points;
	private float width;
	private int color;
	private final float zIndex;
	private final boolean clickable;
	private boolean visible = true;

	/** Stand-in member: made by GoogleMap.addPolyline, which keeps it in owner and redraws on each change. */
	public Polyline(String id, PolylineOptions options, List<Polyline> owner, Runnable redraw) {
		this.id = id;
		this.owner = owner;
		this.redraw = redraw;
		this.points = new ArrayList<LatLng>(options.points);
		this.width = options.width;
		this.color = options.color;
		this.zIndex = options.zIndex;
		this.clickable = options.clickable;
		owner.add(this);
	}

	public String getId() {
		return id;
	}

	public void setPoints(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
		redraw.run();
	}

	public void setColor(int color) {
		this.color = color;
		redraw.run();
	}

	public void setWidth(float width) {
		this.width = width;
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

	/** Stand-in member: draws the line onto the map view. */
	public void draw(Canvas canvas, Projection projection, Paint paint) {
		if (!visible || points.size() < 2) {
			return;
		}
		Path path = new Path();
		for (int i = 0; i < points.size(); i++) {
			Point p = projection.toScreenLocation(points.get(i));
			if (i == 0) {
				path.moveTo(p.x, p.y);
			} else {
				path.lineTo(p.x, p.y);
			}
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(width);
		paint.setColor(color);
		canvas.drawPath(path, paint);
	}

	/** Stand-in member: whether a tap at (x, y) on the map view falls on this line (clickable, shown ones only). */
	public boolean isHit(Projection projection, float x, float y) {
		if (!clickable || !visible || !owner.contains(this)) {
			return false;
		}
		float reach = Math.max(width / 2f, TOUCH_SLOP);
		for (int i = 1; i < points.size(); i++) {
			Point a = projection.toScreenLocation(points.get(i - 1));
			Point b = projection.toScreenLocation(points.get(i));
			double dx = b.x - a.x;
			double dy = b.y - a.y;
			double lengthSquared = dx * dx + dy * dy;
			double t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, ((x - a.x) * dx + (y - a.y) * dy) / lengthSquared));
			double ex = a.x + t * dx - x;
			double ey = a.y + t * dy - y;
			if (ex * ex + ey * ey <= reach * reach) {
				return true;
			}
		}
		return false;
	}
}
