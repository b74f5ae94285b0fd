package dk.dalretec.customers.vd.core.model;

import android.os.Parcelable;

/**
 * An entity that WebContentSwipeablePopup can show as one page of HTML.
 */
public interface PopupEntity extends Parcelable {

    String getHtmlString();

    String getTitleStripHeading();

    String getActionBarHeading();
}
