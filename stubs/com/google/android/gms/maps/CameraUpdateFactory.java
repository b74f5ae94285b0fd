/* Stand-in for Google Maps' CameraUpdateFactory (Play services maps, not served in a form this code fits): camera
   moves to a point, a point and zoom, a camera position, or the largest zoom at which a box fits the view (Web
   Mercator, 256-pixel tiles). */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLng(final LatLng latLng) {
		return new CameraUpdate() {
			@Override
			CameraPosition resolve(CameraPosition current, int viewWidth, int viewHeight, int[] padding) {
				return new CameraPosition(latLng, current.zoom);
			}
		};
	}

	public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
		return new CameraUpdate() {
			@Override
			CameraPosition resolve(CameraPosition current, int viewWidth, int viewHeight, int[] padding) {
				return new CameraPosition(latLng, zoom);
			}
		};
	}

	public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
		return new CameraUpdate() {
			@Override
			CameraPosition resolve(CameraPosition current, int viewWidth, int viewHeight, int[] padding) {
				return cameraPosition;
			}
		};
	}

	/** Fits the box into the map view less the padding; the map view must have been laid out. */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate() {
			@Override
			CameraPosition resolve(CameraPosition current, int viewWidth, int viewHeight, int[] mapPadding) {
				if (viewWidth <= 0 || viewHeight <= 0) {
					throw new IllegalStateException("Map size can't be 0. The map view has not been laid out yet; "
							+ "wait for its layout or use newLatLngBounds(LatLngBounds, int, int, int).");
				}
				return fit(bounds, viewWidth - mapPadding[0] - mapPadding[2], viewHeight - mapPadding[1] - mapPadding[3], padding);
			}
		};
	}

	/** Fits the box into a width x height area less the padding, whatever the map view's size. */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
		return new CameraUpdate() {
			@Override
			CameraPosition resolve(CameraPosition current, int viewWidth, int viewHeight, int[] mapPadding) {
				return fit(bounds, width, height, padding);
			}
		};
	}

	private static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding) {
		double west = Projection.mercatorX(bounds.southwest.longitude);
		double spanX = Projection.mercatorX(bounds.northeast.longitude) - west;
		if (spanX < 0) {
			spanX += 1.0;
		}
		double north = Projection.mercatorY(bounds.northeast.latitude);
		double south = Projection.mercatorY(bounds.southwest.latitude);
		double spanY = south - north;
		double availableWidth = Math.max(1, width - 2 * padding);
		double availableHeight = Math.max(1, height - 2 * padding);
		double zoom = GoogleMap.MAX_ZOOM;
		if (spanX > 0) {
			zoom = Math.min(zoom, Math.log(availableWidth / (Projection.TILE_SIZE * spanX)) / Math.log(2));
		}
		if (spanY > 0) {
			zoom = Math.min(zoom, Math.log(availableHeight / (Projection.TILE_SIZE * spanY)) / Math.log(2));
		}
		LatLng center = new LatLng(Projection.latitudeOf((north + south) / 2.0), Projection.longitudeOf(west + spanX / 2.0));
		return new CameraPosition(center, (float) zoom);
	}
}
