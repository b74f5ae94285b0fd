package dk.dalretec.customers.vd.nordjylland;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import com.google.android.gms.maps.model.Marker;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.Constants;
import dk.dalretec.customers.vd.core.ReceiverManager;
import dk.dalretec.customers.vd.core.service.sound.SoundService;
import dk.dalretec.customers.vd.core.util.twitter.TwitterClient;
import server.BackendServer;

/**
 * The app in its host as a new process on the backend stand-in: the server starts, Robolectric makes
 * NordjyllandApplication (lazily: robolectric.properties sets lazyApplication=ON) with its background work held until the
 * settings point at the server. The singletons of an earlier test's process are dropped first. A test class holds it
 * as a rule: @Rule public Host host = new Host(); host.server is the stand-in.
 */
public class Host extends ExternalResource {

    public BackendServer server;

    private static final Map<String, ServiceController<?>> services = new HashMap<String, ServiceController<?>>();

    @Override
    protected void before() throws Exception {
        server = start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    public static BackendServer start() throws Exception {
        ReflectionHelpers.setStaticField(App.class, "instance", null);
        ReflectionHelpers.setStaticField(App.class, "sID", null);
        ReflectionHelpers.setStaticField(ReceiverManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SoundService.class, "SoundServiceInstance", null);
        ReflectionHelpers.setStaticField(SoundService.class, "noEvent", null);
        ReflectionHelpers.setStaticField(TwitterClient.class, "timeline", null);
        ReflectionHelpers.setStaticField(com.google.android.gms.gcm.GoogleCloudMessaging.class, "instance", null);
        ReflectionHelpers.setStaticField(android.support.v4.content.LocalBroadcastManager.class, "mInstance", null);
        services.clear();
        BackendServer server = BackendServer.start(new File("stubs/server"), 0, 0);
        PausedExecutorService held = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(held);
        RuntimeEnvironment.getApplication();
        Constants.SERVER = server.httpsUrl();
        Constants.URLPREFIX = Constants.SERVER + "/api/";
        Constants.SERVER_HTTP = server.httpUrl();
        Constants.DIRECTIONS_URL = server.httpUrl() + "/directions/json";
        Constants.TWITTER_REST_URL = server.httpUrl() + "/1.1/";
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.runAll();
        return server;
    }

    /** The markers on the map stand-in; none before the map is handed to App (at its first camera change). */
    public static List<Marker> markers() {
        if (App.getInstance().getMap() == null) {
            return new ArrayList<Marker>();
        }
        return new ArrayList<Marker>(ReflectionHelpers.<List<Marker>>getField(App.getInstance().getMap(), "markers"));
    }

    /**
     * Runs the main looper, its clock, the background work and the services that the app starts until the condition
     * holds (at most 60 s, for slow machines).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 60000000000L;
        while (!condition.call()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("Timed out waiting");
            }
            runServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        runServices();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Android's part for services: a service that the app stops is destroyed, one it starts is created once and started. */
    @SuppressWarnings("unchecked")
    public static void runServices() throws Exception {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = application.getNextStoppedService()) != null) {
            ServiceController<?> service = services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
        while ((intent = application.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<?> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService((Class<Service>) Class.forName(name), intent).create();
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, 1);
        }
    }
}
