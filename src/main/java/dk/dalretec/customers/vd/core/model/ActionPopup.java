package dk.dalretec.customers.vd.core.model;

import android.content.Intent;

/**
 * A popup entity that offers one action button; getAction may be null when the action is not an
 * intent.
 */
public interface ActionPopup {

    Intent getAction();

    String getActionTitle();
}
