package dk.dalretec.customers.vd.core.content.map;

/**
 * Gives the colour (ARGB) a line or shape of an item is drawn in.
 */
public abstract class PolylineColorSelector<T> {

    public abstract int getColor(T item);
}
