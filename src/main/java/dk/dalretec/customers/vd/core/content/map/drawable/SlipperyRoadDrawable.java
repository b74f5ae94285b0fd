package dk.dalretec.customers.vd.core.content.map.drawable;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A cluster of slippery road areas: the "glat vej" sign with the number of areas below it, drawn
 * as DeicingDrawable draws it.
 */
public class SlipperyRoadDrawable extends DeicingDrawable {

    public SlipperyRoadDrawable(Bitmap icon, int numOfIcons, Context context) {
        super(icon, numOfIcons, context);
    }
}
