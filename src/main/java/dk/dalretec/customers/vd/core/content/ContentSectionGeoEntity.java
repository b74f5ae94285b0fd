/*
 * Limits a section's data to entities inside the map's bounding box and sorts them nearest first.
 * The filter copies each kept entity's getDistance into its sortDistance field, and
 * DistanceComparator sorts on that stored value, so filtering has to run before sorting.
 */
package dk.dalretec.customers.vd.core.content;

import android.content.Context;

import com.google.android.gms.maps.model.LatLngBounds;

import dk.dalretec.customers.vd.core.model.GeoPointAbstractEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class ContentSectionGeoEntity<T extends GeoPointAbstractEntity<T>> extends
        ContentSection<T> {

    @Override
    public void refreshFilter(LatLngBounds box) {
        filteredData = applyGeoBoundingboxfilter(box);
        // sort by distance
        Collections.sort(filteredData, new DistanceComparator());
    }

    protected List<T> applyGeoBoundingboxfilter(LatLngBounds box) {
        // Also assigns the field directly, so filteredData is already replaced before the caller
        // assigns the return value.
        filteredData = new ArrayList<T>();

        for (T entity : allData) {
            if (entity.isWithinBounds(box))
            {
                // Returner distance som sortDistance
                entity.sortDistance = entity.getDistance();
                filteredData.add(entity);
            }
        }

        return filteredData;
    }

    /**
     * Compares the values cached by the filter rather than calling getDistance again.
     */
    class DistanceComparator implements Comparator<T> {
        @Override
        public int compare(T o1, T o2) {
            return Double.compare(o1.sortDistance, o2.sortDistance);
        }
    }

    public ContentSectionGeoEntity(Context context, String headertitle, IOpenPopup popupDelegate) {
        super(context, headertitle, popupDelegate);
    }
}
