/* Stand-in for Google Maps' BitmapDescriptor (Play services maps, not served in a form this code fits): a marker
   image, either a Bitmap or a drawable resource that is decoded the first time the map draws it. */
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {
	private final int resourceId;
	private Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap, int resourceId) {
		this.bitmap = bitmap;
		this.resourceId = resourceId;
	}

	/** Stand-in member for the map view: the image, a resource decoded (or a drawable drawn) on first use. */
	public Bitmap getBitmap(Resources resources) {
		if (bitmap == null && resourceId != 0 && resources != null) {
			bitmap = BitmapFactory.decodeResource(resources, resourceId);
			if (bitmap == null) {
				Drawable drawable = resources.getDrawable(resourceId, null);
				int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 32;
				int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 32;
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				drawable.setBounds(0, 0, width, height);
				drawable.draw(new Canvas(bitmap));
			}
		}
		return bitmap;
	}
}
