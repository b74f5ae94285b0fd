/* Stand-in for Google Maps' Polygon (Play services maps, not served in a form this code fits): a filled area kept by
   the GoogleMap that made it until remove(); the map's plain view draws it. */
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
	private final List<Polygon> owner;
	private final Runnable redraw;
	private final List<LatLng> points;
	private final int fillColor;
	private final int strokeColor;
	private final float strokeWidth;
	private final float zIndex;
	private boolean visible = true;

	/** Stand-in member: made by GoogleMap.addPolygon, which keeps it in owner and redraws on each change. */
	public Polygon(PolygonOptions options, List<Polygon> owner, Runnable redraw) {
		this.owner = owner;
		this.redraw = redraw;
		this.points = new ArrayList<LatLng>(options.points);
		this.fillColor = options.fillColor;
		this.strokeColor = options.strokeColor;
		this.strokeWidth = options.strokeWidth;
		this.zIndex = options.zIndex;
		owner.add(this);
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

	/** Stand-in member: fills and outlines the area on the map view. */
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
		path.close();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(fillColor);
		canvas.drawPath(path, paint);
		if (strokeWidth > 0) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeWidth(strokeWidth);
			paint.setColor(strokeColor);
			canvas.drawPath(path, paint);
		}
	}
}
