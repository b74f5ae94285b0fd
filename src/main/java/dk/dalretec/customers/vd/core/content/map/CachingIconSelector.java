package dk.dalretec.customers.vd.core.content.map;

import com.google.android.gms.maps.model.BitmapDescriptor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Icon selector that draws each icon once. Lists with the same key string share one icon, so the
 * key must encode everything createIcon draws.
 */
public abstract class CachingIconSelector<T> extends IconSelector<T> {

    private final Map<String, BitmapDescriptor> icons = new HashMap<String, BitmapDescriptor>();

    @Override
    public synchronized BitmapDescriptor getIcon(List<T> entities) {
        String key = getKeyString(entities);
        BitmapDescriptor icon = icons.get(key);
        if (icon == null) {
            icon = createIcon(entities);
            // A null icon is not kept, so it is asked for again next time.
            if (icon != null) {
                icons.put(key, icon);
            }
        }
        return icon;
    }

    protected abstract String getKeyString(List<T> entities);

    protected abstract BitmapDescriptor createIcon(List<T> entities);
}
