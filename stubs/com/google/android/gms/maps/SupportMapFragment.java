/* Stand-in for Google Maps' SupportMapFragment (Play services maps, not served in a form this code fits): a support
   Fragment whose view is a plain view that draws its GoogleMap (see GoogleMap) and turns taps, drags and pinches into
   marker clicks and camera moves; getMapAsync hands the GoogleMap over on the main looper. */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new PlainMapView(inflater.getContext(), map);
		map.attachView(view);
		return view;
	}

	@Override
	public void onDestroyView() {
		map.attachView(null);
		super.onDestroyView();
	}

	public void getMapAsync(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(map);
			}
		});
	}

	/** The map's view: draws the map and passes the user's gestures on to it. */
	static final class PlainMapView extends View {
		private final GoogleMap map;
		private final GestureDetector gestureDetector;
		private final ScaleGestureDetector scaleDetector;
		private boolean moving;

		PlainMapView(Context context, GoogleMap googleMap) {
			super(context);
			this.map = googleMap;
			gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDown(MotionEvent e) {
					return true;
				}

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					map.tap(e.getX(), e.getY());
					return true;
				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
					map.panBy(distanceX, distanceY, !moving);
					moving = true;
					return true;
				}
			});
			scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					map.zoomBy((float) (Math.log(detector.getScaleFactor()) / Math.log(2)), !moving);
					moving = true;
					return true;
				}
			});
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			scaleDetector.onTouchEvent(event);
			if (!scaleDetector.isInProgress()) {
				gestureDetector.onTouchEvent(event);
			}
			int action = event.getActionMasked();
			if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && moving) {
				moving = false;
				map.gestureEnded();
			}
			return true;
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			map.viewSized();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			map.draw(canvas, getResources());
		}
	}
}
