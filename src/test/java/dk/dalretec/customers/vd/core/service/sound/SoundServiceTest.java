/*
 * Drives the sound service end to end under Robolectric, against the fake server that the Host
 * rule provides. Each test builds MainActivity, waits until the service's private queue holds the
 * expected ids, then taps action-bar items, list rows, the autoplay button or notification
 * buttons. After each tap it waits on conditions over the service's playing id, the stored
 * AudioFile state, the action bar and the media notification. The @Before step gives each server
 * sound a media length; tests that need shorter sounds or failures change them before building the
 * activity. Conditions read the service's static instance, so until it exists `queued` is false
 * and `playing` sees no id.
 */
package dk.dalretec.customers.vd.core.service.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.Constants;
import dk.dalretec.customers.vd.core.content.ContentSection;
import dk.dalretec.customers.vd.core.model.AudioFile;
import dk.dalretec.customers.vd.core.model.AudioFile.AudioFileState;
import dk.dalretec.customers.vd.nordjylland.Host;
import dk.dalretec.customers.vd.nordjylland.MainActivity;
import dk.dalretec.customers.vd.nordjylland.R;

/**
 * The P4 traffic reports: SoundService, started by App and MainActivity, plays the server's drsoundfile list for
 * NORDJYLLAND (nord-1 ten and nord-2 forty minutes old; nord-3 is past the hour) through the device's media player,
 * which here is Robolectric's ShadowMediaPlayer told about the server's sound addresses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SoundServiceTest {

    /**
     * Supplies `host.server`, the fake server whose feed and sound URLs every helper below uses.
     */
    @Rule
    public Host host = new Host();

    /**
     * Unique ids from START broadcasts, in arrival order, filled only after `recordStarts` has
     * registered its receiver; tests compare its `toString()` with the expected list.
     */
    private final List<String> started = new ArrayList<String>();

    @Before
    public void soundsOnTheServer() {
        // Runs before any activity is built, so the shadow player already has a 60-second length
        // for every sound the feed lists, noevents.mp3 included.
        for (String name : new String[] { "nord-1.wav", "nord-2.wav", "nord-3.wav", "noevents.mp3" }) {
            length(name, 60000);
        }
    }

    @Test
    public void actionBarPlaysTheNewestReportStopsAndSkips() throws Exception {
        // `setup()` takes the activity through its lifecycle to resumed, so its options menu and
        // decor view exist for the clicks below.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View bar = activity.getWindow().getDecorView();
        // Expected subtitle: nord-1's feed time as hours.minutes, e.g. "14.05" for a report
        // stamped five past two.
        String newest = new SimpleDateFormat("HH.mm").format(new Date(time("nord-1.wav")));
        // Before the sound service has started, the taps do nothing
        shadowOf(activity).clickMenuItem(R.id.playstop);
        shadowOf(activity).clickMenuItem(R.id.next);
        // Once the service runs, the queue is nord-1 then nord-2, newest first; nord-3 is not in
        // it.
        Host.waitFor(queued(sound("nord-1.wav"), sound("nord-2.wav")));
        shadowOf(activity).clickMenuItem(R.id.playstop);
        // The third argument is true because after the first of two reports there is a next one,
        // so next is visible and the bar shows stop.
        Host.waitFor(playing("nord-1.wav", activity, true));
        assertEquals("P4 Nord", ((TextView) bar.findViewById(R.id.title)).getText().toString());
        assertEquals(newest, ((TextView) bar.findViewById(R.id.subTitle)).getText().toString());
        // Starting a report stores it as LISTENEDTO at once; the one after it stays DOWNLOADED
        // until it is played.
        assertEquals(AudioFileState.LISTENEDTO, stored("nord-1.wav"));
        assertEquals(AudioFileState.DOWNLOADED, stored("nord-2.wav"));

        shadowOf(activity).clickMenuItem(R.id.next);
        // On the last report the next item is hidden, so the condition expects false.
        Host.waitFor(playing("nord-2.wav", activity, false));
        // While a sound plays the bar icon acts as stop; afterwards nothing plays and the icon
        // shows play.
        bar.findViewById(R.id.icon).performClick();
        Host.waitFor(playing(null, activity, false));
        assertEquals(AudioFileState.LISTENEDTO, stored("nord-2.wav"));

        // A new tap starts again from the newest report, nord-1, not from nord-2 where it stopped.
        bar.findViewById(R.id.icon).performClick();
        Host.waitFor(playing("nord-1.wav", activity, true));
    }

    @Test
    public void queueIsTheNoEventsSoundOrTheThreeNewestReportsOfTheHourNewestFirst() throws Exception {
        // With nord-1 and nord-2 removed only nord-3 is left, and it is not queued, so the queue
        // falls back to the single id NOP4EVENT.
        host.server.delete("drsoundfile/NORDJYLLAND", sound("nord-1.wav"));
        host.server.delete("drsoundfile/NORDJYLLAND", sound("nord-2.wav"));
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitFor(queued("NOP4EVENT"));
        assertEquals("Ingen aktuel melding", service().getPlayButtonText());
        shadowOf(activity).clickMenuItem(R.id.playstop);
        Host.waitFor(playing("NOP4EVENT", null, false));
        // `mediaPlayer` is a private field of the service, read by reflection to check the source
        // it was given.
        ShadowMediaPlayer player = shadowOf((MediaPlayer) ReflectionHelpers.getField(service(), "mediaPlayer"));
        // The no-events sound is loaded from the address in Constants, not from the fake host's
        // URL.
        assertEquals(DataSource.toDataSource(Constants.SERVER_HTTP + "/p4/noevents.mp3"), player.getDataSource());

        // Four reports are added out of time order. The queue must keep the three newest, 5, 20
        // and 30 minutes old, newest first, so new-50 is dropped.
        for (int minutesAgo : new int[] { 30, 5, 50, 20 }) {
            report("new-" + minutesAgo + ".wav", minutesAgo);
        }
        // Moving the one-minute update time back to the epoch is what lets the refresh read the
        // new reports; the same step follows `report` in the other tests.
        App.getInstance().getSettings().setUpdateOneMinute(new Date(0));
        Host.waitFor(queued(sound("new-5.wav"), sound("new-20.wav"), sound("new-30.wav")));
        // The button names the newest report's time, e.g. "Nyeste melding 14.05".
        assertEquals("Nyeste melding " + new SimpleDateFormat("HH.mm").format(new Date(time("new-5.wav"))),
                service().getPlayButtonText());
    }

    @Test
    public void aRefusedOrLostAudioFocusEndsThePlayAndAShortLossReplaysTheReportThatWasPlaying() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowAudioManager audio = shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));
        Host.waitFor(queued(sound("nord-1.wav"), sound("nord-2.wav")));
        // Only the next focus request is refused, so the tap that follows must end with nothing
        // playing.
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        shadowOf(activity).clickMenuItem(R.id.playstop);
        Host.waitFor(playing(null, activity, false));
        // Focus is granted again, and the same tap now starts nord-1.
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        shadowOf(activity).clickMenuItem(R.id.playstop);
        Host.waitFor(playing("nord-1.wav", activity, true));

        shadowOf(activity).clickMenuItem(R.id.next);
        Host.waitFor(playing("nord-2.wav", activity, false));
        // A transient loss followed by a gain loads nord-2 into the player again rather than
        // moving on; the data source shows which report was reloaded.
        audio.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        audio.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        ShadowMediaPlayer player = shadowOf((MediaPlayer) ReflectionHelpers.getField(service(), "mediaPlayer"));
        assertEquals(DataSource.toDataSource(sound("nord-2.wav")), player.getDataSource());
        Host.waitFor(playing("nord-2.wav", activity, false));

        // A permanent loss ends the play with no replay.
        audio.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        Host.waitFor(playing(null, activity, false));
    }

    @Test
    public void autoplayPlaysEachReportOnceAndAStopCountsTheRestAsHeard() throws Exception {
        // One-second lengths let autoplay get through both reports within the waits.
        length("nord-1.wav", 1000);
        length("nord-2.wav", 1000);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitFor(queued(sound("nord-1.wav"), sound("nord-2.wav")));
        // Registered after the queue is full, so only starts caused by autoplay are counted.
        recordStarts();
        activity.findViewById(R.id.audioautobutton).performClick();
        Host.waitFor(stored(AudioFileState.LISTENEDTO, "nord-1.wav", "nord-2.wav"));
        Host.waitFor(playing(null, null, false));
        // Three more heartbeats pass without either report starting again, so each was played
        // once.
        heartbeats(3);
        assertEquals("[" + sound("nord-1.wav") + ", " + sound("nord-2.wav") + "]", started.toString());

        // nord-5 is the newest of the two new reports and is played first. The stop while it plays
        // stores nord-4 as heard, so nord-4 never starts and the list gains only nord-5.
        report("nord-4.wav", 2);
        report("nord-5.wav", 1);
        App.getInstance().getSettings().setUpdateOneMinute(new Date(0));
        Host.waitFor(playing("nord-5.wav", null, false));
        shadowOf(activity).clickMenuItem(R.id.playstop);
        Host.waitFor(playing(null, null, false));
        heartbeats(3);
        assertEquals("[" + sound("nord-1.wav") + ", " + sound("nord-2.wav") + ", " + sound("nord-5.wav") + "]", started.toString());
    }

    @Test
    public void aReportThatCannotPlayIsStoredAsAnErrorAndNotPlayedAgain() throws Exception {
        // nord-2 fails when its source is set, with an IOException; nord-1 loads but reports
        // MEDIA_ERROR_UNKNOWN 500 ms into its 60-second length, with no preparation delay.
        ShadowMediaPlayer.addException(DataSource.toDataSource(sound("nord-2.wav")), new IOException("gone"));
        ShadowMediaPlayer.MediaInfo breaks = new ShadowMediaPlayer.MediaInfo(60000, 0);
        breaks.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound("nord-1.wav")), breaks);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitFor(queued(sound("nord-1.wav"), sound("nord-2.wav")));
        recordStarts();

        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list is only opened once the fifth info section holds three filtered rows.
                return activity.getInfoSections().get(4).getFilteredData().size() == 3;
            }
        });
        shadowOf(activity).clickMenuItem(R.id.maplisttoggle);
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // List position of the fifth section's first row: the sum of the row counts of the four
        // sections before it.
        int header = 0;
        for (ContentSection<?> section : activity.getInfoSections().subList(0, 4)) {
            header += section.getCount();
        }
        // After this tap the test lets work run on, then taps the row two further down; that tap
        // is the one whose report, nord-2, ends stored as ISERROR.
        list.performItemClick(null, header, 0);
        Host.waitFor(noCondition());
        list.performItemClick(null, header + 2, 0);
        Host.waitFor(stored(AudioFileState.ISERROR, "nord-2.wav"));
        assertEquals("Trafikmeldingen kunne ikke afspilles.", ShadowToast.getTextOfLatestToast());
        // After the failure nothing counts as playing.
        assertNull(service().getActualPlayingId());

        ShadowToast.reset();
        // Autoplay then reaches nord-1, whose scheduled error stores it as ISERROR without a
        // toast. nord-2 is not tried again, so the started list ends with nord-1.
        activity.findViewById(R.id.audioautobutton).performClick();
        Host.waitFor(stored(AudioFileState.ISERROR, "nord-1.wav"));
        heartbeats(3);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(service().getActualPlayingId());
        assertEquals("[" + sound("nord-2.wav") + ", " + sound("nord-1.wav") + "]", started.toString());
    }

    @Test
    public void inTheBackgroundTheMediaNotificationShowsTheReportAndItsButtonsWork() throws Exception {
        // A five-second nord-2 ends within the test, which leaves nothing playing before the
        // play/pause tap.
        length("nord-2.wav", 5000);
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        Host.waitFor(queued(sound("nord-1.wav"), sound("nord-2.wav")));
        app.get().findViewById(R.id.audioautobutton).performClick();
        Host.waitFor(playing("nord-1.wav", null, false));
        // Pausing and stopping the activity puts the app in the background, where the notification
        // is read.
        app.pause().stop();
        Host.waitFor(noCondition());
        // The text is "Afspiller melding 1 af 2." joined to the report time by a space, e.g.
        // "14.05".
        assertEquals("Afspiller melding 1 af 2. " + new SimpleDateFormat("HH.mm").format(new Date(time("nord-1.wav"))), notification());
        assertEquals(R.drawable.ic_action_stop2_dark, notificationIcon());

        // Buttons are clicked on a view freshly applied from the notification's big content view.
        notificationView().findViewById(R.id.next).performClick();
        Host.waitFor(playing("nord-2.wav", null, false));
        assertEquals("Afspiller melding 2 af 2. " + new SimpleDateFormat("HH.mm").format(new Date(time("nord-2.wav"))), notification());
        Host.waitFor(playing(null, null, false));
        // After the last report has ended, play/pause starts again from nord-1; a second tap stops
        // it and the icon turns to play.
        notificationView().findViewById(R.id.playpause).performClick();
        Host.waitFor(playing("nord-1.wav", null, false));
        notificationView().findViewById(R.id.playpause).performClick();
        Host.waitFor(playing(null, null, false));
        assertEquals(R.drawable.ic_action_play2_dark, notificationIcon());

        // After close, a new report is only stored as DOWNLOADED, although autoplay was switched
        // on earlier. Two heartbeats later nothing plays and no notification is left.
        notificationView().findViewById(R.id.close).performClick();
        report("nord-4.wav", 1);
        App.getInstance().getSettings().setUpdateOneMinute(new Date(0));
        Host.waitFor(stored(AudioFileState.DOWNLOADED, "nord-4.wav"));
        heartbeats(2);
        assertNull(service().getActualPlayingId());
        assertEquals(0, shadowOf(notificationManager()).getAllNotifications().size());
    }

    private static SoundService service() {
        // Static instance field of the service; the conditions allow it to be null.
        return SoundService.SoundServiceInstance;
    }

    private String sound(String name) {
        // URL of a sound on the fake host; it serves as the feed item's link and as the stored
        // AudioFile's unique id.
        return host.server.httpUrl() + "/p4/" + name;
    }

    private void length(String name, int milliseconds) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound(name)), new ShadowMediaPlayer.MediaInfo(milliseconds, 0));
    }

    private long time(String name) throws Exception {
        // Finds the feed item whose link is this sound's URL and returns its time in milliseconds;
        // a missing item fails the test with the name.
        for (JSONObject item : host.server.feed("drsoundfile/NORDJYLLAND").items()) {
            if (item.getString("link").equals(sound(name))) {
                return item.getLong("time");
            }
        }
        throw new AssertionError(name);
    }

    /** A new report on the server, a minute long. */
    private void report(String name, int minutesAgo) throws Exception {
        // The length is registered before the feed lists the report; its time is now minus
        // minutesAgo × 60000 ms, computed as a long.
        length(name, 60000);
        host.server.put("drsoundfile/NORDJYLLAND", new JSONObject().put("link", sound(name))
                .put("time", new Date().getTime() - minutesAgo * 60000L));
    }

    private AudioFileState stored(String name) {
        // Looks up the AudioFile row whose uniqueid is the sound URL.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(AudioFile.CONTENT_URI, null,
                "uniqueid=?", new String[] { sound(name) }, null);
        try {
            // With no row the state is null. The cursor is closed in `finally` even if building
            // the AudioFile throws.
            return cursor.moveToFirst() ? new AudioFile().buildFromCursor(cursor).getAudioState() : null;
        } finally {
            cursor.close();
        }
    }

    private Callable<Boolean> stored(final AudioFileState state, final String... names) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // True only when every named sound has this state; a missing row gives null, so
                // the condition fails for any state.
                for (String name : names) {
                    if (stored(name) != state) {
                        return false;
                    }
                }
                return true;
            }
        };
    }

    /** Until the given sound plays (null: none), and, with the activity given, its action bar shows stop or play and next or not. */
    private Callable<Boolean> playing(final String name, final MainActivity activity, final boolean next) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String id = service() == null ? null : service().getActualPlayingId();
                // The playing id may equal the sound URL or the bare name, which lets NOP4EVENT be
                // passed as is. With no activity only the id is checked; with one, the next item's
                // visibility must equal `next`, and the bar icon must be play when nothing plays
                // and stop otherwise.
                return (name == null ? id == null : (sound(name).equals(id) || name.equals(id)))
                        && (activity == null || shadowOf(activity).getOptionsMenu().findItem(R.id.next).isVisible() == next
                        && icon(activity.getWindow().getDecorView()) == (name == null ? R.drawable.ic_action_play2_dark : R.drawable.ic_action_stop2_dark));
            }
        };
    }

    private static Callable<Boolean> queued(final String... ids) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (service() == null) {
                    return false;
                }
                List<String> queue = new ArrayList<String>();
                // Reads the service's private `audioFileQueue` by reflection and compares its
                // unique ids with `ids`, order included.
                for (AudioFile file : ReflectionHelpers.<List<AudioFile>>getField(service(), "audioFileQueue")) {
                    queue.add(file.getUniqueId());
                }
                return queue.equals(Arrays.asList(ids));
            }
        };
    }

    /**
     * True on its first call; passed to `waitFor` where only pending work should run on, with no
     * state to wait for.
     */
    private static Callable<Boolean> noCondition() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        };
    }

    /** Collects the ids of the START broadcasts that SoundService sends. */
    private void recordStarts() {
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only broadcasts whose ACTION extra is START are counted; other actions sent on
                // the same NOTIFICATION broadcast are ignored.
                if (SoundService.START.equals(intent.getStringExtra(SoundService.ACTION))) {
                    started.add(intent.getStringExtra(SoundService.UNIQUEID));
                }
            }
        }, new IntentFilter(SoundService.NOTIFICATION));
    }

    /** Lets RefreshHandler's heartbeat reach SoundService n more times, and its work end. */
    private static void heartbeats(int n) throws Exception {
        // One-element array, so the anonymous receiver can raise a count that the condition reads.
        final int[] count = { 0 };
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                count[0]++;
            }
        }, new IntentFilter("dk.dalretec.customers.vd.core.service.RefreshHandler"));
        final int wanted = n;
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count[0] >= wanted;
            }
        });
        // Half a second of real time after the counted beat, then one more wait, before the caller
        // checks results.
        Thread.sleep(500);
        Host.waitFor(noCondition());
    }

    private static int icon(View bar) {
        ImageView icon = (ImageView) bar.findViewById(R.id.icon);
        // Resource id that the bar icon's drawable was created from, or 0 when the bar has no icon
        // view.
        return icon == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static View notificationView() {
        Notification notification = shadowOf(notificationManager()).getAllNotifications().get(0);
        // Applies the first posted notification's big content view again on each call, so the
        // buttons and texts reflect its current state.
        return notification.bigContentView.apply(RuntimeEnvironment.getApplication(), null);
    }

    private static int notificationIcon() {
        return shadowOf(((ImageView) notificationView().findViewById(R.id.playpause)).getDrawable()).getCreatedFromResId();
    }

    private static String notification() {
        View view = notificationView();
        // Message text and time joined by a space, in the form the tests assert.
        return ((TextView) view.findViewById(R.id.notification_text)).getText() + " "
                + ((TextView) view.findViewById(R.id.notification_time)).getText();
    }
}
