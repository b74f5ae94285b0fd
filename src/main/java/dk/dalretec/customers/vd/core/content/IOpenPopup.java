package dk.dalretec.customers.vd.core.content;

/**
 * Opens the popup for an item tapped in the list or on the map. The tag tells map overlays apart
 * ("deicing", "icy" or "").
 */
public interface IOpenPopup {

    void openPopup(Object object, String tag);
}
