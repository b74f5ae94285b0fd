package dk.dalretec.customers.vd.core.content.map.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import dk.dalretec.customers.vd.core.R;

/**
 * A cluster of traffic events or road works: the most important sign with the number of events
 * below it, drawn as DeicingDrawable draws it. A sign that could not be decoded (an event type
 * without an icon) is replaced by the information sign.
 */
public class RoadSignDrawable extends DeicingDrawable {

    public RoadSignDrawable(Bitmap icon, int numOfIcons, Context context) {
        super(icon != null ? icon : BitmapFactory.decodeResource(context.getResources(), R.drawable.roadsign_information),
                numOfIcons, context);
    }
}
