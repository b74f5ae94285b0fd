/*
 * Keeps the list of overlays for one GoogleMap and decides which of them are shown as the camera
 * or the chosen map changes. addOverlays fills the list, and drawOrUpdateOverlays draws or removes
 * each overlay according to the current zoom. onCameraChange removes overlays outside their zoom
 * range and refreshes road status overlays, while onMarkerClick hands a tapped marker to the
 * overlay that owns it. clear wipes the map and empties the list so that a new set can be added.
 */
package dk.dalretec.customers.vd.core.content.map;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import dk.dalretec.customers.vd.core.content.IOpenPopup;
import dk.dalretec.customers.vd.core.content.map.overlays.Overlay;
import dk.dalretec.customers.vd.core.content.map.overlays.RoadStatusOverlay;
import dk.dalretec.customers.vd.core.model.BicycleArea;

import java.util.ArrayList;
import java.util.List;

public final class OverlayManager
{
	private static final String LOG_TAG = OverlayManager.class.getSimpleName();
	private List<Overlay> overlays;
	private Context context;
    private GoogleMap map;
	private CameraPosition previousCamera;

    public OverlayManager(GoogleMap map, Context context)
    {
		this.context = context;
        this.map = map;
        overlays = new ArrayList<Overlay>();
    }

    /**
	 * Draw the overlays whose zoom range contains the current zoom level and
	 * remove the others from the map.
	 * 
	 */
    public void drawOrUpdateOverlays(boolean changeMap)
	{
		Log.i(LOG_TAG, "drawOrUpdateOverlays");

        for(Overlay overlay : overlays)
		{
			// Road status is updated on camera change unless the map changed
			if(overlay instanceof RoadStatusOverlay && !changeMap)
				continue;
		
			// Each zoom range is tested against the map's current camera: an overlay is drawn when
			// its range holds the zoom and removed otherwise.
			if(overlay.getZoomRange().contains(map.getCameraPosition().zoom))
				overlay.drawOnMap(map);
			else
				overlay.removeFromMap();
        }
	}

	public void onMarkerClick(Marker marker, IOpenPopup popupView)
	{
		Log.i(LOG_TAG, "onMarkerClick");

		for(Overlay overlay : overlays)
		{
			// The first overlay that knows this marker id handles the click, and the break after
			// handling stops the search. Overlays that return null are skipped.
			final Object clickedItem = overlay.getItemForMarkerId(marker.getId());
			
			if(clickedItem == null)
				continue;

			if(clickedItem instanceof BicycleArea)
			{
				// Bicycle areas open no popup. Instead, the camera animates to zoom 12 on the
				// marker, and a toast appears 500 ms later.
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(marker.getPosition().latitude, marker.getPosition().longitude), 12f));

				// A Handler created without a Looper argument posts to the calling thread's
				// Looper, so this code must run on a thread that has one.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "Henter saltningsdata.", Toast.LENGTH_SHORT).show();
					}
				}, 500);
        	}
        	else
	        	popupView.openPopup(clickedItem, overlay.getOverlayType());

        	break;
        }
	}

	/**
	 * Clear the map and remove all overlays
	 * 
	 */
	public void clear()
	{
		Log.i(LOG_TAG, "Clear overlays");

		// The map is cleared first, then each overlay drops its own map objects, and only then is
		// the list emptied.
		map.clear();

        for(Overlay overlay : overlays)
			overlay.removeFromMap();

        overlays.clear();
	}

	/**
	 * Add overlays to be managed
	 * 
	 */
	public void addOverlays(Iterable<Overlay> layers)
	{
		for(Overlay layer : layers)
			overlays.add(layer);
	}

	public void onCameraChange(CameraPosition cameraPosition)
	{
		Log.i(LOG_TAG, "Camera changed to: "+cameraPosition.toString());

		for(Overlay overlay : overlays)
		{
			// Road status overlays are refreshed on every camera change, whatever the zoom.
			// drawOrUpdateOverlays skips them unless changeMap is true.
			if(overlay instanceof RoadStatusOverlay)
			{
				((RoadStatusOverlay) overlay).updateRoadStatus(map);
				continue;
			}
			
			// Only removal happens here. Overlays whose range now holds the zoom are drawn later
			// by drawOrUpdateOverlays.
			if(!overlay.getZoomRange().contains(cameraPosition.zoom))
			{
				overlay.removeFromMap();
			}
		}

		previousCamera = cameraPosition;
	}
}
