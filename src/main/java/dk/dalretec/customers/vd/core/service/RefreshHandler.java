/*
 * A self-rescheduling Android Handler drives periodic data refreshes. Each message checks
 * timestamps kept in the app Settings, collects the intent lists whose interval has passed, starts
 * a download for each, broadcasts a heartbeat and posts the next message 30 seconds later.
 * Subclasses fill the lists with FakeIntent values from the protected factory methods.
 * startDownload maps each id to one or more entity handlers, which run together in a
 * GenericDownloaderTask. stop takes effect at the next message, which then does not reschedule.
 */
package dk.dalretec.customers.vd.core.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.content.map.MapSection;
import dk.dalretec.customers.vd.core.model.Settings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class RefreshHandler extends Handler {
    protected static final String DEBUG_TAG = "RefreshHandler";
    public static final String NOTIFICATION = "dk.dalretec.customers.vd.core.service.RefreshHandler";

    /**
     * Subclasses fill these lists. handleMessage adds a whole list to the run set when its
     * interval has passed; startupIntents is added only on the first run.
     */
    protected List<FakeIntent> startupIntents = new ArrayList<FakeIntent>();
	protected List<FakeIntent> oneMinuteIntents = new ArrayList<FakeIntent>();
	protected List<FakeIntent> fiveMinuteIntents = new ArrayList<FakeIntent>();
	protected List<FakeIntent> oneHourIntents = new ArrayList<FakeIntent>();
	protected List<FakeIntent> oneDayIntents = new ArrayList<FakeIntent>();
	protected List<FakeIntent> oneWeekIntents = new ArrayList<FakeIntent>();

	/**
	 * Checked at the start of each message. When true, the handler logs and posts nothing, so the
	 * loop ends. restart clears the flag but posts no message, so sleep must be called to resume.
	 */
	protected boolean stop = false;

	protected Context ctx;

	/**
	 * Ids carried by FakeIntent and matched in startDownload; an id with no case there makes
	 * startDownload throw.
	 */
	public static final int WEBCAM = 0;
	public static final int BUS = 1;
	public static final int TRAIN = 2;
	public static final int TRAFFIC = 3;
	public static final int P4SOUND = 4;
	public static final int TRIM = 5;
	public static final int BRIDGE = 6;
	public static final int PARKING = 7;
	public static final int TEMPERATURE = 8;
	public static final int WIND = 9;
	public static final int ROADWORK = 10;
	public static final int WINTERAREA = 11;
	public static final int FERRY = 12;
	public static final int REALTIME = 14;
	public static final int STRAIN = 15;
	public static final int LOCALTRAIN = 16;
    public static final int METRO = 17;

	public static final int TWITTER = 100;

	/**
	 * Its text is passed to the transport tasks. For HOVEDSTADEN the text differs from the name,
	 * so toString gives "KBH".
	 */
	public enum PublicTransportArea { NORDJYLLAND("NORDJYLLAND"), TREKANTEN("TREKANTEN"), OESTJYLLAND("OESTJYLLAND"), HOVEDSTADEN("KBH");
		private final String text;

		private PublicTransportArea(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	public RefreshHandler(Context ctx) {
		this.ctx = ctx;
	}

	public void stop() {
		stop = true;
	}

	public void restart() {
		stop = false;
	}

	public int getStartupIntentCount() {
		return startupIntents.size();
	}
	/**
	 * Each tier fires when the time since its stamp is over its length, and it then moves its
	 * stamp to now; several tiers can fire in one pass and their lists are concatenated.
	 */
	@Override
	public void handleMessage(Message msg) {
		if(stop) {
			Log.i(DEBUG_TAG, "Stopping");
		} else {
			List<FakeIntent> intentsToRun = new ArrayList<FakeIntent>();
			Settings settings =  App.getInstance().getSettings();

			Date now = new Date();

			// A null initial stamp marks the first run: the startup list runs and every tier stamp
			// is set 180000 ms ahead. Elapsed time below is then -180000, so no tier fires on this
			// pass. The one-minute tier first fires once now exceeds that stamp by more than 60000
			// ms, about four minutes after start.
			if (settings.getUpdateInitial() == null) {
				Log.i(DEBUG_TAG, "Refresh INITIAL");
				new SurveyTask(ctx).askForSurvey();
				Date inThreeMinutes = new Date(new Date().getTime() + 180000);

				intentsToRun.addAll(startupIntents);

				settings.setUpdateInitial(now);
				settings.setUpdateOneMinute(inThreeMinutes);
				settings.setUpdateFiveMinute(inThreeMinutes);
				settings.setUpdateOneHour(inThreeMinutes);
				settings.setUpdateOneDay(inThreeMinutes);
				settings.setUpdateOneWeek(inThreeMinutes);
			}
			// The comparison is strict: with a stamp T, a message at T+60000 does not fire, but
			// the next one, 30 s later, does. Besides its list, this tier also refreshes the road
			// status overlay and starts a RealtimeTask directly.
			if ((now.getTime() - settings.getUpdateOneMinute().getTime()) > 60000) {
				Log.i(DEBUG_TAG, "Refresh ONE MINUTE");
				updateRoadStatus();
				intentsToRun.addAll(oneMinuteIntents);
				settings.setUpdateOneMinute(now);
				RealtimeTask realtimeTask = new RealtimeTask(ctx);
				realtimeTask.execute();
			}
			if ((now.getTime() - settings.getUpdateFiveMinute().getTime()) > 300000) {
				Log.i(DEBUG_TAG, "Refresh FIVE MINUTE");
				intentsToRun.addAll(fiveMinuteIntents);
				settings.setUpdateFiveMinute(now);
			}
			if ((now.getTime() - settings.getUpdateOneHour().getTime()) > 3600000) {
				Log.i(DEBUG_TAG, "Refresh ONE HOUR");
				new SurveyTask(ctx).askForSurvey();
				intentsToRun.addAll(oneHourIntents);
				settings.setUpdateOneHour(now);
			}
			if ((now.getTime() - settings.getUpdateOneDay().getTime()) > 86400000) {
				Log.i(DEBUG_TAG, "Refresh ONE DAY");
				intentsToRun.addAll(oneDayIntents);
				settings.setUpdateOneDay(now);
			}
			if ((now.getTime() - settings.getUpdateOneWeek().getTime()) > 604800000) {
				Log.i(DEBUG_TAG, "Refresh ONE WEEK");
				intentsToRun.addAll(oneWeekIntents);
				settings.setUpdateOneWeek(now);
			}

			// Ids are joined only for the log line.
			String debugString = "";
			for(FakeIntent intentToRun : intentsToRun) {
				startDownload(intentToRun);
				debugString += intentToRun.id + ", ";
			}

			Log.i(DEBUG_TAG, "Refresh Running intents [" + debugString + "]");

			Log.i(DEBUG_TAG, "SOUND Sending heartbeat to SoundService");
			// The heartbeat goes out on every active pass, even when no intent ran.
			Intent intent = new Intent(NOTIFICATION);
			ctx.sendBroadcast(intent);

			// With 30 s ticks, each tier fires on the first tick after its length is exceeded, so
			// real periods run up to about 30 s longer.
			sleep(30000);
		}
	}

	/**
	 * Refreshes only the overlay whose key matches the current section title, compared with
	 * localized strings. A null section or any other title does nothing.
	 */
	private void updateRoadStatus() {
		MapSection currentSection = App.getInstance().getCurrentMapSection();
		if (currentSection != null) {
			String sectionTitle = currentSection.getTitle();
			Log.i(DEBUG_TAG, "REFRESH RoadStatusOverlay");
			if (sectionTitle.equals(ctx.getResources().getString(R.string.mapsection_traffic_density))) {
				App.getInstance().getRoadStatusOverlay("TRAFFICDENSITY").updateRoadStatus(App.getInstance().getMap());
			} else if (sectionTitle.equals(ctx.getResources().getString(R.string.mapsection_icy))) {
				App.getInstance().getRoadStatusOverlay("WINTERICY").updateRoadStatus(App.getInstance().getMap());
			} else if (sectionTitle.equals(ctx.getResources().getString(R.string.mapsection_salting))) {
				App.getInstance().getRoadStatusOverlay("WINTERSALT").updateRoadStatus(App.getInstance().getMap());
			} else if (sectionTitle.equals(ctx.getResources().getString(R.string.mapsection_bicycle_salting))) {
				App.getInstance().getRoadStatusOverlay("WINTERBICYCLESALT").updateRoadStatus(App.getInstance().getMap());
			}
		}
	}

	/**
	 * Removing pending what-0 messages first leaves a single pending tick, so a repeated call does
	 * not start a second loop.
	 */
	public void sleep(long delayMillis) {
		this.removeMessages(0);
		sendMessageDelayed(obtainMessage(0), delayMillis);
	}

	protected FakeIntent getWebCamIntent() {
		return new FakeIntent(WEBCAM);
	}

	protected FakeIntent getTrafficIntent(boolean download) {
		return new FakeIntent(TRAFFIC, download);
	}

	protected FakeIntent getWindIntent() {
		return new FakeIntent(WIND);
	}

	protected FakeIntent getTemperatureIntent() {
		return new FakeIntent(TEMPERATURE);
	}

	protected FakeIntent getWinterAreaIntent() {
		return new FakeIntent(WINTERAREA);
	}

	protected FakeIntent getRoadWorkIntent() {
		return new FakeIntent(ROADWORK);
	}

	protected FakeIntent getBusIntent(PublicTransportArea area) {
		return new FakeIntent(BUS,area);
	}

	protected FakeIntent getTrainIntent(PublicTransportArea area) {
		return new FakeIntent(TRAIN,area);
	}

	protected FakeIntent getSTrainIntent(PublicTransportArea area) {
		return new FakeIntent(STRAIN,area);
	}

	protected FakeIntent getLocalTrainIntent(PublicTransportArea area) {
		return new FakeIntent(LOCALTRAIN,area);
	}

    protected FakeIntent getMetroIntent(PublicTransportArea area) {
        return new FakeIntent(METRO,area);
    }

	protected FakeIntent getParkingIntent() {
		return new FakeIntent(PARKING);
	}

	protected FakeIntent getBridgeIntent() {
		return new FakeIntent(BRIDGE);
	}

	protected FakeIntent getTrimIntent() {
		return new FakeIntent(TRIM);
	}

	protected FakeIntent getFerryIntent() {
		return new FakeIntent(FERRY);
	}

	protected FakeIntent getP4Intent(String area) {
		return new FakeIntent(P4SOUND, area);
	}

	protected FakeIntent getRealtimeIntent() {
		return new FakeIntent(REALTIME);
	}

	protected FakeIntent getTwitterRunnerIntent() {
		return new FakeIntent(TWITTER);
	}

	/**
	 * The P4 area string, when set, overrides the enum area. All handlers collected here run
	 * together in one GenericDownloaderTask, and TRIM adds four. Runnables go to a new five-thread
	 * pool on each call; the pool is shut down after submitting, so its threads end when the tasks
	 * finish.
	 */
	public void startDownload(FakeIntent intent) {

		List<Runnable> runners = new ArrayList<Runnable>();
		List<AbstractEntityHandler<?>> downloaders = new ArrayList<AbstractEntityHandler<?>>();
		int type = intent.id;

		String area = null;
		if (intent.area != null) {
			area = intent.area.toString();
		}
		if (intent.areaP4 != null) {
			area = intent.areaP4;
		}
		boolean download = intent.doDownload;
		switch(type) {
			case WEBCAM:
				downloaders.add(new WebCamTask(ctx));
				break;
			case BUS:
				downloaders.add(new BusTask(ctx, area));
				break;
			case TEMPERATURE:
				downloaders.add(new TemperatureTask(ctx));
				break;
			case WIND:
				downloaders.add(new WindTask(ctx));
				break;
			case ROADWORK:
				downloaders.add(new RoadWorkTask(ctx));
				break;
			case WINTERAREA:
				downloaders.add(new WinterAreaTask(ctx));
				break;
			case TRAIN:
				downloaders.add(new TrainTask(ctx, area));
				break;
			case STRAIN:
				downloaders.add(new STrainTask(ctx, area));
				break;
			case LOCALTRAIN:
				downloaders.add(new LocalTrainTask(ctx, area));
				break;
            case METRO:
                downloaders.add(new MetroTask(ctx, area));
                break;
			case PARKING:
				downloaders.add(new ParkingTask(ctx));
				break;
			case FERRY:
				downloaders.add(new FerryTask(ctx));
				break;
			case TRAFFIC:
				downloaders.add(new TrafficTask(ctx, download));
				break;
			case TWITTER:
				runners.add(new TwitterRunnerTask(ctx));
				break;
			case BRIDGE:
				downloaders.add(new BridgeTask(ctx));
				break;
			case TRIM:
				downloaders.add(new TrimSegmentTask(ctx));
				downloaders.add(new TrimSegmentTrafficTask(ctx));
				downloaders.add(new TrimRouteTask(ctx));
				downloaders.add(new TrimRouteTrafficTask(ctx));
				break;
			case P4SOUND:
				downloaders.add(new SoundTask(ctx, area));
				break;
			// The exception propagates out of handleMessage before sleep is reached, so no next
			// tick is posted.
			default:
				Log.e(DEBUG_TAG, "unknown downloader element", null);
				throw new IllegalArgumentException("unknown downloader element: " + type);
		}
		if (!downloaders.isEmpty()) {
			new GenericDownloaderTask(downloaders).execute((String[]) null);
		}
		if (!runners.isEmpty()) {
			ExecutorService fixedPool = Executors.newFixedThreadPool(5);
			for (Runnable runner : runners) {
				fixedPool.submit(runner);
			}
			fixedPool.shutdown();

		}
	}
}
