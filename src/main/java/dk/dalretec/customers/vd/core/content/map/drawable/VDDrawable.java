package dk.dalretec.customers.vd.core.content.map.drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * Base of the map icon drawables. The size is given in dip and kept in pixels; the icon selectors
 * set the bounds they draw into themselves.
 */
public abstract class VDDrawable extends Drawable {

    protected Context context;
    protected int width;
    protected int height;

    public VDDrawable(int heightDip, int widthDip, Context context) {
        this.context = context;
        this.height = getDIPInt(heightDip);
        this.width = getDIPInt(widthDip);
    }

    /**
     * dip to pixels for this screen, e.g. 15 dip at density 2.0 gives 30.
     */
    public float getDIPFloat(int dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    public int getDIPInt(int dip) {
        return Math.round(getDIPFloat(dip));
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }
}
