/*
 * Polls on its own thread until the map fragment's view exists and has been measured with non-zero
 * width and height, then posts mapInitialized(true) to the main looper so the callback runs on the
 * UI thread. It checks every 100 ms and stops silently after about 30 seconds, so the callback is
 * only ever called with true and may not be called at all. The caller must start the thread;
 * construction alone does nothing.
 */
package dk.dalretec.customers.vd.core.content.map.tasks;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.maps.SupportMapFragment;

public class GoogleMapsInitializer extends Thread {
    private static final String LOG_TAG = GoogleMapsInitializer.class.getCanonicalName();

    public interface GoogleMapsInitializerCallback {
        void mapInitialized(boolean mapSizeLargerThanZero);
    }

    public GoogleMapsInitializer(final SupportMapFragment mapFragment, final GoogleMapsInitializerCallback googleMapsInitializerCallback) {
        super(new Runnable() {
            @Override
            public void run() {
                Log.i(LOG_TAG, "Initializing map");
                int pauseMillis = 100;
                int totalWaitTime = 30000; // Milliseconds to wait, before giving up

                // 300 countdown steps: the view is checked before each of 300 sleeps and once more
                // after the last, so up to 301 checks over roughly 30 seconds.
                int timeoutCountdown = totalWaitTime / pauseMillis;
                while (true) {
                    if (mapFragment.getView() != null &&
                            mapFragment.getView().getMeasuredWidth() > 0 &&
                            mapFragment.getView().getMeasuredHeight() > 0) {
                        (new Handler(Looper.getMainLooper())).post(new Runnable() {
                            @Override
                            public void run() {
                                googleMapsInitializerCallback.mapInitialized(true);
                            }
                        });
                        return;
                    }

                    // Give up without notifying the callback
                    if (timeoutCountdown <= 0) {
                        return;
                    }
                    timeoutCountdown--;

                    try {
                        // An interrupted sleep is only logged, so polling continues and the
                        // countdown still ends the loop.
                        Thread.sleep(pauseMillis);
                    } catch (Exception e) {
                        Log.d(LOG_TAG, "Google map initializer exception", e);
                    }
                }
            }
        });
    }
}
