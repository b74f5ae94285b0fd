/*
 * Wraps a geo-point entity as a map cluster item whose position is copied from the entity's
 * latitude and longitude once, in the constructor, so later coordinate changes on the entity do
 * not move the item; getObject returns that same entity.
 */
package dk.dalretec.customers.vd.core.content.map.overlays;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import dk.dalretec.customers.vd.core.model.GeoPointAbstractEntity;

public class VDItem<T extends GeoPointAbstractEntity> implements ClusterItem {
    private final LatLng mPosition;
    private final GeoPointAbstractEntity<T> object;

    public VDItem(GeoPointAbstractEntity<T> object) {
        this.object = object;
        mPosition = new LatLng(object.getLatitude(), object.getLongitude());
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    public GeoPointAbstractEntity<T> getObject() {
        return object;
    }
}
