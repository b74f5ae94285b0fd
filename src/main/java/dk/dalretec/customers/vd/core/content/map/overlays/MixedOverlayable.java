/*
 * Supplies what MixedOverlay reads from an item: geometry type, McId key, positions and direction
 * flag.
 */
package dk.dalretec.customers.vd.core.content.map.overlays;

import dk.dalretec.customers.vd.core.model.Position;

import java.util.List;

public interface MixedOverlayable {

    String getGeoType();

    String getMcId();

    List<Position> getPositions();

    boolean isBidirectional();

}
