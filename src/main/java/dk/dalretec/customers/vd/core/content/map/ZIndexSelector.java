package dk.dalretec.customers.vd.core.content.map;

import dk.dalretec.customers.vd.core.R;

/**
 * Gives markers their drawing order from their road sign, so the more important sign lies on top
 * and a cluster shows its most important sign. The order is that of Util.getTrafficImportance.
 */
public class ZIndexSelector {

    /**
     * The pseudo icon id that MarkerOverlay and BridgeOverlay use for their markers. They lie above
     * every road sign.
     */
    private static final int BRIDGE_MARKER = 1337;

    /**
     * Most important first.
     */
    private static final int[] SIGNS_BY_IMPORTANCE = {
            R.drawable.roadsign_spaerret_haendelse,
            R.drawable.roadsign_trafikmelding,
            R.drawable.roadsign_glat_vej,
            R.drawable.roadsign_vind,
            R.drawable.roadsign_sne,
            R.drawable.roadsign_koe,
            R.drawable.roadsign_spaerret_haendelse_future,
            R.drawable.roadsign_trafikmelding_future,
            R.drawable.roadsign_spaerret_vejarbejde,
            R.drawable.roadsign_vejarbejde,
            R.drawable.roadsign_spaerret_vejarbejde_future,
            R.drawable.roadsign_vejarbejde_future
    };

    /**
     * The most important sign gets 12, the least 1, an unknown id 0 and the bridge marker 13.
     */
    public float getZIndex(int iconResId) {
        if (iconResId == BRIDGE_MARKER) {
            return SIGNS_BY_IMPORTANCE.length + 1;
        }
        for (int i = 0; i < SIGNS_BY_IMPORTANCE.length; i++) {
            if (SIGNS_BY_IMPORTANCE[i] == iconResId) {
                return SIGNS_BY_IMPORTANCE.length - i;
            }
        }
        return 0;
    }
}
