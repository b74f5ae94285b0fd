package dk.dalretec.customers.vd.core.content.map.drawable;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A cluster icon: the base icon with the number of items in a box below it, drawn as
 * DeicingDrawable draws it.
 */
public class WebcamDrawable extends DeicingDrawable {

    public WebcamDrawable(Bitmap icon, int numOfIcons, Context context) {
        super(icon, numOfIcons, context);
    }
}
