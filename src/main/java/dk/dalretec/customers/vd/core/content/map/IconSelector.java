package dk.dalretec.customers.vd.core.content.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.List;

/**
 * Picks the marker icon for one entity or for a cluster of entities.
 */
public abstract class IconSelector<T> {

    public abstract BitmapDescriptor getIcon(List<T> entities);

    /**
     * Draws the drawable into a width x height pixel bitmap and makes a marker icon of it.
     */
    protected BitmapDescriptor fromDrawable(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
