/*
 * A started Android service that keeps a queue of audio messages built from content-provider rows,
 * plays them one at a time through a single shared MediaPlayer under transient audio focus, and
 * mirrors progress in a custom notification. Each heartbeat broadcast calls boundsUpdated, which
 * collects traffic rows inside the stored bounding box and/or sound rows from the last hour and
 * hands their ids to addSoundFiles. addSoundFiles rebuilds the queue newest first and, when
 * autoplay is on, calls updateQueue to start the first DOWNLOADED entry. Notification buttons
 * arrive as start intents with the INTENT_EXTRA_MEDIA_CONTROL action and are dispatched by
 * executeCommand. actualPlayingId works as the busy marker, while index and the isForcedPlay,
 * isFirstPlay and isAutoPlaying flags decide what the completion listener does next. These fields
 * are read and written from the main thread and from the worker threads that play, next, stop and
 * updateQueue start.
 */
package dk.dalretec.customers.vd.core.service.sound;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLngBounds;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.Constants;
import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.VDApplication;
import dk.dalretec.customers.vd.core.model.AudioFile;
import dk.dalretec.customers.vd.core.model.P4SoundFile;
import dk.dalretec.customers.vd.core.model.Settings;
import dk.dalretec.customers.vd.core.model.Traffic;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SoundService extends Service {

    private static final String LOG_TAG = "SoundService";
    /**
     * Action of the broadcasts sent when a file starts or stops; ACTION holds START or STOP and
     * UNIQUEID holds the file's unique id.
     */
    public static final String NOTIFICATION = "dk.dalretec.customers.vd.core.service.sound";
    public static final String ACTION = "ACTION";
    public static final String START = "START";
    public static final String STOP = "STOP";
    public static final String UNIQUEID = "UNIQUEID";

    /**
     * Hours and minutes separated by a dot; used for every time shown in the notification and by
     * getP4Time.
     */
    SimpleDateFormat p4TimeFormat = new SimpleDateFormat("HH.mm");
    /**
     * Set by boundsUpdated to the time of the newest sound row from the last hour, or null when
     * there is none.
     */
    Date p4Time = null;

    private MediaPlayer mediaPlayer=null;
    /**
     * Unique id of the file in play; non-null means busy, so play() and updateQueue return early.
     * stopInternal, the completion listener and a refused focus request clear it.
     */
    private String actualPlayingId;
    /**
     * After addSoundFiles this is sorted newest first; it may hold only the "NOP4EVENT"
     * placeholder, and index points into it.
     */
    private List<AudioFile> audioFileQueue=new ArrayList<AudioFile>();
    /**
     * Both cached flags are refreshed from settings by isAppInForeground and isNotificationClosed;
     * updateNotification acts only when the notification is open and the app is in the background.
     */
    private boolean appInForeground;
    private boolean isNotificationClosed;
    private LatLngBounds boundingBox;
    private Settings settings = App.getInstance().getSettings();

    /**
     * Set by handlePlaybackError so that stopInternal skips mediaPlayer.stop(); playInternal
     * clears it before each new attempt.
     */
    private boolean isError = false;
    /**
     * Together with isFirstPlay and isAutoPlaying, this decides the completion branch: forced and
     * first play end after one file, autoplay calls updateQueue, and otherwise next() advances.
     */
    private boolean isForcedPlay = false;
    private boolean isFirstPlay = false;
    /**
     * Position in audioFileQueue of the current file; the notification text shows it one-based, so
     * index 0 in a queue of 3 reads as message 1 of 3.
     */
    private int index = 0;
    private boolean doAutoPlay = false;
    private boolean isAutoPlaying = false;
    private boolean doP4Sound = false;
    private boolean doTraffic = false;
    /**
     * Assigned in onCreate so other code can reach the running service without binding.
     */
    public static SoundService SoundServiceInstance;
    /**
     * executeCommand reads this flag to tell the first play/pause press from later ones.
     */
    private boolean hasPlayed=false; //This value represents that the sound has been played at least once. Used to make sure when play is pressed, correct action happens
    private String notificationUrl = "";
    private AudioFile currentAudioFile;
    /**
     * Kept between updates so each call changes one element of the same object; isAppInForeground
     * sets it to null so the next update starts from a freshly built layout.
     */
    private Notification notification;
    private AudioManager.OnAudioFocusChangeListener afChangeListener;
    /**
     * Static placeholder AudioFile built by boundsUpdated when no recent sound rows exist;
     * addSoundFiles puts it back whenever the queue ends up empty.
     */
    private static AudioFile noEvent=null;

    /**
     * The action string and its int extra come from the notification buttons and are dispatched by
     * executeCommand, which ignores any other value.
     */
    public static final String INTENT_EXTRA_MEDIA_CONTROL = "EXTRA_MEDIA_CONTROL";
    public static final int INTENT_EXTRA_STOP		= 1;
    public static final int INTENT_EXTRA_PLAYPAUSE	= 2;
    public static final int INTENT_EXTRA_NEXT  	    = 3;

    @SuppressLint("SimpleDateFormat")
    public String getPlayButtonText() {
        String text;
        if(doP4Sound) {
            if (p4Time == null) {
                text = "Ingen aktuel melding";
            }
            else {
                // This local formatter uses the same pattern as the field it shadows.
                SimpleDateFormat p4TimeFormat = new SimpleDateFormat("HH.mm");
                text = "Nyeste melding " + p4TimeFormat.format(p4Time);
            }
        } else {
            text = "Afspil";
        }
        return text;
    }

    @SuppressLint("SimpleDateFormat")
    public String getP4Time() {
        // With no recent sound row, the current time is formatted instead.
        if (p4Time == null)
            return p4TimeFormat.format(new Date());

        return p4TimeFormat.format(p4Time);
    }

    public void foo() {
        Log.d(LOG_TAG, "FOO!!");
    }

	/**
	 * Returning null makes the service unbindable, so callers reach it through start intents and
	 * SoundServiceInstance.
	 */
	public IBinder onBind(Intent intent) {
		return null;
	}

    @Override
    public void onDestroy() {
        Log.i(LOG_TAG, "SOUND service destruction: unregister receiver");
        // Each unregister sits in its own try because the receivers are registered only on a
        // non-media-control start, and Android throws IllegalArgumentException for a receiver that
        // was never registered.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error in unregisterReceiver: " + e.getMessage());
        }
        try {
            unregisterReceiver(locationReceiver);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error in unregisterReceiver: " + e.getMessage());
        }
        SoundServiceNotification.cancel(getApplicationContext());
        super.onDestroy();
    }

    public void startNotification() {
        // The open state is written to settings first, so the following isNotificationClosed()
        // call reloads it into the cached field.
        settings.setIsNotificationClosed(getApplicationContext(), false);
        isNotificationClosed();
    }

    private void appInForeground(){
        // Called after the foreground flag is reloaded. The play/pause button shows the stop icon
        // while something plays. The text then shows the placeholder message, the position in the
        // queue, a count of queued messages, or the placeholder message again when the queue is
        // empty or holds only the placeholder.
        if (actualPlayingId != null) {
            updateNotification(R.id.playpause, R.drawable.ic_action_stop2_dark, "");
        }
        // A forced play is not part of the queue's numbering, so it falls through to the queue
        // summary below.
        if (actualPlayingId != null && !isForcedPlay) {
            if (actualPlayingId.equals("NOP4EVENT")) {
                updateNotification(R.id.notification_text, 0, getApplicationContext().getResources().getString(R.string.audio_playback_no_notification));
                updateNotification(R.id.notification_time, 0, p4TimeFormat.format(System.currentTimeMillis()));

            }
            else {
                updateNotification(R.id.notification_text, 0, "Afspiller melding "+Integer.toString(index+1)+ " af "+Integer.toString(audioFileQueue.size())+".");
                updateNotification(R.id.notification_time, 0, p4TimeFormat.format(currentAudioFile.getTime()));
            }
        }
        else if(!audioFileQueue.isEmpty() && !audioFileQueue.get(0).getUniqueId().equals("NOP4EVENT")) {
            updateNotification(R.id.notification_text, 0, "Der er i øjeblikket "+audioFileQueue.size()+" hørt(e) melding(er) under 1 time gamle.");
            updateNotification(R.id.notification_time, 0, p4TimeFormat.format(audioFileQueue.get(0).getTime()));
        }
        else {
            updateNotification(R.id.notification_text, 0, getApplicationContext().getResources().getString(R.string.audio_playback_no_notification));
            updateNotification(R.id.notification_time, 0, p4TimeFormat.format(System.currentTimeMillis()));
        }
    }

    public void stop() {
        // Every queued file is marked listened to in memory only, and the play icon is shown at
        // once; the actual stop runs on a new thread, where stopInternal broadcasts STOP.
        setListenedTo();
        updateNotification(R.id.playpause, R.drawable.ic_action_play2_dark, "");
        Log.i(LOG_TAG, "SOUND SERVICE stop()");
        new Thread(new Runnable(){
            public void run(){
                stopInternal();
            }
        }).start();


    }

    public void play() {
        // On a worker thread this always restarts from the head of the queue unless something is
        // already playing. The queue must not be empty, because get(0) throws otherwise;
        // executeCommand checks hasOne() before calling.
        new Thread(new Runnable(){
            @Override
            public void run(){
                Log.i(LOG_TAG, "SOUND Playing");
                if (actualPlayingId!=null) {
                    Log.i(LOG_TAG, "SOUND is playing "+actualPlayingId+" ignoring play");
                    return;
                }
                // Clearing both flags makes completion go on through updateQueue when autoplaying,
                // and through next() otherwise.
                isForcedPlay = false;
                isFirstPlay = false;
                index = 0;
                AudioFile audioFile = audioFileQueue.get(index);
                playInternal(audioFile);

            }
        }).start();
    }

    protected void stopInternal() {
        // Stops the player unless it is in the error state, then announces STOP for the file that
        // was playing.
        Log.i(LOG_TAG, "SOUND Stopping");
        if (mediaPlayer!=null && !isError) {
            mediaPlayer.stop();
        }
        if (actualPlayingId!=null) {
            Intent intent = new Intent(NOTIFICATION);
            intent.putExtra(UNIQUEID, actualPlayingId);
            intent.putExtra(ACTION, STOP);
            // Cleared before sending, so a listener that calls getActualPlayingId() in response
            // already sees nothing playing.
            actualPlayingId=null;
            sendBroadcast(intent);
        }
        // checkForAutoPlay() also refreshes doAutoPlay from settings. The notification is dropped
        // when autoplay is off or some activity is shown.
        if (!checkForAutoPlay() || App.getInstance().hasActiveActivities()) {
            Log.i(LOG_TAG, "Sound autoplay is off or there is active Activities running. Disable Sound Service Notification.");
            SoundServiceNotification.cancel(getApplicationContext());
        }
    }

    protected void updateNotification(int elementId, int updateImage, String updateText) {
        // Updates only reach the notification while it is open and the app is in the background.
        // API 16 is needed for bigContentView. An image id takes precedence over text, and each
        // call sets one element of the kept notification, then posts it under the same id so it
        // replaces the shown one.
        if(!isNotificationClosed && !appInForeground && (updateImage != 0 || !updateText.equals("")) && this != null && Build.VERSION.SDK_INT >= 16) {
            // Built on first use with the url read in onCreate; after isAppInForeground resets it,
            // only elements set since then appear.
            if (notification == null) notification = SoundServiceNotification.createCutomLayoutNotification(this, notificationUrl);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (updateImage != 0) {
                // Both the expanded and the collapsed views are set so the two states stay in
                // step.
                notification.bigContentView.setImageViewResource(elementId, updateImage);
                notification.contentView.setImageViewResource(elementId, updateImage);
            } else if (!updateText.equals("")) {
                notification.bigContentView.setTextViewText(elementId, updateText);
                notification.contentView.setTextViewText(elementId, updateText);
            }
            mNotificationManager.notify(R.id.notification_sound_service, notification);
        }

    }

    protected void playInternal(final AudioFile audioFile) {
        // Runs on the caller's thread and blocks in prepare() while the remote source loads; play,
        // next and updateQueue call it from a new thread, while playFirst and playForced call it
        // directly.
        Log.d(LOG_TAG, "PlayInternal. start - appInForeground: " + appInForeground + ", isNotificationClosed: " + isNotificationClosed);
        // Does nothing while the app is in the background and the notification is closed.
        if(appInForeground || !isNotificationClosed) {
            if (audioFile == null) {
                Log.d(LOG_TAG, "PlayInternal. audioFile is null.. returning");
                return;
            }
            currentAudioFile = audioFile;
            updateNotification(R.id.playpause, R.drawable.ic_action_stop2_dark, "");
            // The placeholder and forced plays show the generic text and the current time instead
            // of a queue position.
            if(currentAudioFile.getUniqueId().equals("NOP4EVENT") || isForcedPlay) {
                Log.d(LOG_TAG, "SOUND SERVICE - Notification time: NOP4EVENT!!");
                updateNotification(R.id.notification_text, 0, getApplicationContext().getResources().getString(R.string.audio_playback_no_notification));
                updateNotification(R.id.notification_time, 0, p4TimeFormat.format(System.currentTimeMillis()));
            }
            else {
                Log.d(LOG_TAG, "SOUND SERVICE - Notification time: "+currentAudioFile.getTime());
                updateNotification(R.id.notification_time, 0, p4TimeFormat.format(currentAudioFile.getTime()));
                // Example: index 1 with three queued files shows message 2 of 3.
                updateNotification(R.id.notification_text, 0, "Afspiller melding "+Integer.toString(index+1)+ " af "+Integer.toString(audioFileQueue.size())+".");
            }


            try {

                // The inner try lets a player in an illegal state still go on to the reset below.
                try{
                    if(mediaPlayer!= null ){
                        if(isPlaying() == true) {
                            Log.d(LOG_TAG, "stopping mediplayer..");
                            mediaPlayer.stop();
                        }
                    }
                }
                catch(IllegalStateException e){
                    Log.w(LOG_TAG, "Error stopping media player before playing next!", e);
                }


                // Clear current error state
                isError = false;

                // Marked busy before the START broadcast, so listeners see this id as playing.
                actualPlayingId = audioFile.getUniqueId();
                Log.i(LOG_TAG, "SOUND Playing "+audioFile.getUniqueId());
                Intent intent = new Intent(NOTIFICATION);
                intent.putExtra(UNIQUEID, audioFile.getUniqueId());
                intent.putExtra(ACTION, START);
                sendBroadcast(intent);

                // One player instance is reused for every file; reset() below returns it to idle
                // before the new data source is set.
                mediaPlayer = getMediaPlayerInstance();
                final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                Log.i(LOG_TAG, "Checking audio focus. " + mediaPlayer.toString());

                // Created once and kept, so every requestAudioFocus and abandonAudioFocus call
                // passes the same listener object and each abandon matches its request.
                if(afChangeListener == null) {
                    afChangeListener =
                            new AudioManager.OnAudioFocusChangeListener() {
                                // Remembers that a transient loss paused playback, so the next
                                // gain restarts the current file from its beginning through
                                // playInternal instead of resuming it.
                                boolean playing_active = false;

                                public void onAudioFocusChange(int focusChange) {
                                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                                            || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                                        Log.i(LOG_TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                        // Pause if playing
                                        if(isPlaying()) {
                                            mediaPlayer.pause();
                                            playing_active = true;
                                        }

                                    } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                        // Restart audio play
                                        Log.i(LOG_TAG, "AUDIOFOCUS_GAIN");

                                        if(playing_active) {

                                            // Focus is given up before playInternal requests it
                                            // again for the restart.
                                            audioManager.abandonAudioFocus(afChangeListener);
                                            playing_active = false;
                                            // Resume playback
                                            Log.i(LOG_TAG, "Restart audio playback from file start");
                                            playInternal(currentAudioFile);

                                        }
                                        else {
                                            if(mediaPlayer != null) {
                                                Log.i(LOG_TAG, "Restarting mediaplayer");
                                                mediaPlayer.start();
                                            }
                                        }
                                    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                                        Log.i(LOG_TAG, "AUDIOFOCUS_LOSS");
                        // Stop playback
                                        audioManager.abandonAudioFocus(afChangeListener);

                                        // A permanent loss stops playback only if something was
                                        // playing or had been paused by a transient loss.
                                        if (isPlaying() || playing_active) {
                                                stopInternal();
                                                playing_active = false;
                                            }
                                    }
                                }
                            };
                }

                // Captured here because actualPlayingId is already null when the STOP broadcast
                // below is built.
                final String uniqueIdFinal = audioFile.getUniqueId();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { // Sound file is completed playing now we can set the flag as listened to. Then send a broadcast to the listeners which file is no longer in play.
                    public void onCompletion(MediaPlayer mp) {

                        Log.d(LOG_TAG, "SOUND completed");

                        // Only the in-memory object is marked here; the database row was already
                        // set to LISTENEDTO after playback started.
                        currentAudioFile.setAudioState(AudioFile.AudioFileState.LISTENEDTO);
                        Log.d(LOG_TAG, "SOUND SERVICE - onCompletion - AudioState: " + currentAudioFile.getAudioState());
                        audioManager.abandonAudioFocus(afChangeListener);
                        actualPlayingId = null;
                        Intent intent = new Intent(NOTIFICATION);
                        intent.putExtra(UNIQUEID, uniqueIdFinal);
                        intent.putExtra(ACTION, STOP);
                        sendBroadcast(intent);


                        // The branches are checked in order: an error wins over forced play,
                        // forced over autoplay, and autoplay over first play; only the last case
                        // advances with next().
                        if (isError) {
                            Log.i(LOG_TAG, "SOUND SERVICE - PlayERROR!!!");
                            updateNotification(R.id.playpause, R.drawable.ic_action_play2_dark, "");
                        } else if (isForcedPlay) {
                            isForcedPlay = false;
                            Log.i(LOG_TAG, "SOUND SERVICE - ForcePlay Done");
                            updateNotification(R.id.playpause, R.drawable.ic_action_play2_dark, "");
                        } else if (isAutoPlaying) {
                            Log.d(LOG_TAG, "SOUND completed isautoplaying");
                            Log.i(LOG_TAG, "SOUND SERVICE - AutoPlay Done");
                            updateNotification(R.id.playpause, R.drawable.ic_action_play2_dark, "");
                            // updateQueue then picks the next DOWNLOADED entry; this file is
                            // already LISTENEDTO, so it is skipped.
                            updateQueue();

                        }
                        else if (isFirstPlay) {
                            isFirstPlay = false;
                            Log.i(LOG_TAG, "SOUND SERVICE - FirstPlay Done");
                            updateNotification(R.id.playpause, R.drawable.ic_action_play2_dark, "");
                        } else {
                            Log.d(LOG_TAG, "SOUND completed next");
                            Log.i(LOG_TAG, "SOUND SERVICE - Done Next");
                            next();
                        }
                    }
                });

                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        Log.d(LOG_TAG, "SOUND is prepared");

                        mp.start();
                    }
                });

                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Log.i(LOG_TAG, "SOUND SERVICE - onError()!!!");
                        audioManager.abandonAudioFocus(afChangeListener);
                        handlePlaybackError(audioFile);
                        // Returning true marks the error as handled, so MediaPlayer does not call
                        // the completion listener afterwards.
                        return true;
                    }
                });

				/* `afChangeListener` will be called on STREAM_MUSIC focus events */
                int result = audioManager.requestAudioFocus(afChangeListener,
                        AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);


				/* Request audio focus for playback.
				 If we cannot get audio focus, don't play the audio. */
                if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    Log.w(LOG_TAG, "Didn't obtain audio focus! Will not play audio! Result: "
                            + result);

                    // The START intent built above is reused with ACTION overwritten to STOP, so
                    // listeners see the same id start and stop.
                    actualPlayingId = null;
                    intent.putExtra(ACTION, STOP);
                    sendBroadcast(intent);
                    return;
                }

                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                // Any exception from reset, setDataSource, prepare or start ends in the catch
                // below and goes to handlePlaybackError.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(audioFile.getRemoteUrl());
                mediaPlayer.prepare();
                mediaPlayer.start();



            } catch (Exception e) {
                Log.e(LOG_TAG, e.toString() + "\n" + e.getStackTrace());
                Log.e(LOG_TAG, "Error while playing audio: " + audioFile.getRemoteUrl());

                handlePlaybackError(audioFile);
                return;
            }
            // Do not update db if No p4 event
            if(!audioFile.getUniqueId().equals("NOP4EVENT")) {
                // Written to the database by row id, so autoplay later treats the file as already
                // played.
                audioFile.setAudioState(AudioFile.AudioFileState.LISTENEDTO);
                Log.d(LOG_TAG, "SOUND SERVICE - audioFile.getId(): " + audioFile.getId());
                getContentResolver().update(AudioFile.CONTENT_URI, audioFile.getContentValues(), "_id=?", new String[] { audioFile.getId().toString() });
            }
        }


    }

    /**
     * Handles an error that happened during file playback. This performs a stop of the MediaPlayer,
     * marks the current file as erroneous and shows a toast error message if we are not
     * autoplaying.
     */
    private void handlePlaybackError(AudioFile audioFile) {
        Log.i(LOG_TAG, "Handling playback error (autoplaying: " + isAutoPlaying
            + ", audio state: " + audioFile.getAudioState().name() + " audioFile = " + audioFile + ")");
        // Setting the flag first makes stopInternal skip mediaPlayer.stop() on a player that
        // reported an error.
        isError = true;
        stopInternal();

        // Show a toast unless we are autoplaying or the file is already marked as erroneous
        boolean showPlaybackError = !isAutoPlaying
                && audioFile != null
                && audioFile.getAudioState() != AudioFile.AudioFileState.ISERROR;

        // Mark the audio file as having an error
        if (audioFile != null && !audioFile.getUniqueId().equals("NOP4EVENT")) {
            audioFile.setAudioState(AudioFile.AudioFileState.ISERROR);
            getContentResolver().update(AudioFile.CONTENT_URI, audioFile.getContentValues(), "_id=?", new String[] { audioFile.getId().toString() });
        }

        // Check if we should show the error message
        if (showPlaybackError) {
            Log.i(LOG_TAG, "Showing playback error dialog!");
            // playInternal often runs on a worker thread, so the toast is posted to the main
            // looper.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SoundService.this.getApplicationContext(), getResources().getString(R.string.audio_playback_error_msg), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void playFirst () {
        // get(0) throws on an empty queue, so callers must make sure it holds at least one entry.
        // isFirstPlay makes completion stop after this file.
        if (audioFileQueue.get(0)!=null) {
            isFirstPlay = true;
            index = 0;
            updateNotification(R.id.notification_text, 0, "Afspiller melding "+Integer.toString(index+1)+ " af "+Integer.toString(audioFileQueue.size())+".");
            stopInternal();
            playInternal(audioFileQueue.get(0));
        }
    }

    /**
     * The file is the queue's entry for uniqueId, or else loaded from the database, so the state it
     * gets is the one autoplay reads. isForcedPlay is set before stopping so completion ends after
     * this file and resets the flag.
     */
    public void playForced(String uniqueId) {
        isForcedPlay = true;
        Log.d(LOG_TAG, "SOUND SERVICE - playForced");
        stopInternal();
        Log.i(LOG_TAG, "SOUND Playing (forced)" + uniqueId);
        AudioFile audioFile = null;
        // The database row is the fallback; a queue entry with the same id replaces it in the loop
        // below.
        Cursor cur = getContentResolver().query(AudioFile.CONTENT_URI, null, "uniqueid=?", new String[] { uniqueId }, null);
        if (cur != null) {
            try {
                if (cur.moveToFirst()) {
                    audioFile = new AudioFile().buildFromCursor(cur);
                }
            } finally {
                cur.close();
            }
        }
        // When both exist the queue object wins, so its state is the one changed by playback; with
        // duplicate ids the last match is used.
        for (AudioFile queued : audioFileQueue) {
            if (queued.getUniqueId().equals(uniqueId)) audioFile = queued;
        }
        if (audioFile == null) {
            Log.i(LOG_TAG, "SOUND soundfile not found " + uniqueId);
            return;
        }

        playInternal(audioFile);


    }

    public boolean isPlaying() {
        return (mediaPlayer != null && mediaPlayer.isPlaying());
    }

    protected void updateQueue() {
        // Skips when a file is playing or the notification is closed. Otherwise it scans in queue
        // order, newest first, for the first DOWNLOADED entry and sets index to its position, so
        // states of LISTENEDTO and then DOWNLOADED give index 1.
        Log.i(LOG_TAG, "SOUND SERVICE - updateQueue() - audioFileQueue.size(): " + audioFileQueue.size());
        Log.i(LOG_TAG, "SOUND SERVICE - updateQueue() - isNotificationClosed: " + isNotificationClosed);
        if (actualPlayingId!=null || isNotificationClosed)
            return;

        index = 0;
        for (final AudioFile audioFile : audioFileQueue) {

            if (audioFile.getAudioState()==AudioFile.AudioFileState.DOWNLOADED) {

                Log.i(LOG_TAG, "SOUND SERVICE - updateQueue() - playInternal index: " + index);
                isAutoPlaying = true;
                // Busy from here on, so a heartbeat delivered twice does not start the file twice.
                actualPlayingId = audioFile.getUniqueId();
                new Thread(new Runnable(){
                    @Override
                    public void run(){
                        playInternal(audioFile);
                    }
                }).start();

                return;
            }
            else {
                Log.d(LOG_TAG, "SOUND updateQueue already played "+audioFile.getUniqueId());
            }
            index++;
        }

        // Reached when nothing is left to autoplay; the text falls back to a count of queued
        // messages or to the placeholder message.
        if (!audioFileQueue.isEmpty() && !audioFileQueue.get(0).getUniqueId().equals("NOP4EVENT")) {
            updateNotification(R.id.notification_text, 0, "Der er i øjeblikket "+audioFileQueue.size()+" hørt(e) melding(er) under 1 time gamle.");
        }
        else {
            updateNotification(R.id.notification_text, 0, getApplicationContext().getResources().getString(R.string.audio_playback_no_notification));
            updateNotification(R.id.notification_time, 0, p4TimeFormat.format(System.currentTimeMillis()));
        }

        // If reach here, no more autoplaying
        Log.i(LOG_TAG, "SOUND No more audio files to autoplay ");
        isAutoPlaying = false;
        index = 0;
    }

    public void next() {
        // nextInternal runs on a new thread because playInternal blocks while preparing.
        new Thread(new Runnable(){
            @Override
            public void run(){
                nextInternal();
            }
        }).start();
    }

    protected void nextInternal() {
        // Stops the current file, then moves one step down the queue.
        Log.i(LOG_TAG, "SOUND Playing next");
        stopInternal();
        index++;
        // Past the end it wraps to 0 and shows the idle summary instead of playing; with three
        // entries, index 2 becomes 3 and is reset.
        if (index>=audioFileQueue.size()) {
            index = 0;
            updateNotification(R.id.playpause, R.drawable.ic_action_play2_dark, "");
            if (!audioFileQueue.isEmpty() && !audioFileQueue.get(0).getUniqueId().equals("NOP4EVENT")) {
                updateNotification(R.id.notification_time, 0, p4TimeFormat.format(audioFileQueue.get(0).getTime()));
                updateNotification(R.id.notification_text, 0, "Der er i øjeblikket "+audioFileQueue.size()+" hørt(e) melding(er) under 1 time gamle.");
            }
            else {
                updateNotification(R.id.notification_text, 0, getApplicationContext().getResources().getString(R.string.audio_playback_no_notification));
                updateNotification(R.id.notification_time, 0, p4TimeFormat.format(System.currentTimeMillis()));
            }
            return;
        }
        AudioFile audioFile = audioFileQueue.get(index);

        playInternal(audioFile);
    }

    public boolean hasNext() {
        // True while an entry follows index: with three entries, index 1 gives true and index 2
        // gives false.
        return audioFileQueue.size()-1>index;
    }

    public boolean hasOne() { return audioFileQueue.size() > 0; }

    public void addSoundFiles(List<String> eventUniqueIds, List<Date> eventTimestamps, boolean isP4Sound) {
        // eventUniqueIds and eventTimestamps are parallel lists, with each timestamp at the same
        // position as its id. Rows in DOWNLOADED, LISTENEDTO or ISERROR state are kept, unseen ids
        // are put at the head of the queue, then the queue is pruned, the placeholder is handled,
        // entries are sorted newest first and, in sound mode, capped at three before autoplay
        // runs.
        Log.i(LOG_TAG, "addSoundFiles uniqueIds.size(): " + eventUniqueIds.size());


        List<AudioFile> internalAudioFiles = new ArrayList<AudioFile>();
        int count = 0;
        for (String uniqueId : eventUniqueIds) {
            Cursor cur = getContentResolver().query(AudioFile.CONTENT_URI, null, "uniqueid=?", new String[] { uniqueId }, null);
            if (cur != null) {
                try {
                    if (cur.moveToFirst()) {
                        AudioFile audioFile = new AudioFile().buildFromCursor(cur);
                        // The caller's timestamp replaces the stored one; for the placeholder it
                        // is null.
                        audioFile.setTime(eventTimestamps.get(count));
                        if (audioFile.getAudioState() == AudioFile.AudioFileState.DOWNLOADED ||
                                audioFile.getAudioState() == AudioFile.AudioFileState.LISTENEDTO ||
                                audioFile.getAudioState() == AudioFile.AudioFileState.ISERROR) {
                            Log.d(LOG_TAG, "SOUND found and using " + uniqueId);
                            internalAudioFiles.add(audioFile);
                        }
                        else {
                            Log.d(LOG_TAG, "SOUND found but skipping " + uniqueId + " wrong state "+audioFile.getAudioState());
                        }
                    } else {
                        Log.d(LOG_TAG, "SOUND not found " + uniqueId);
                    }
                }
                finally {
                    cur.close();
                }
            }
            count++;
        }

        for (AudioFile audioFile : internalAudioFiles) {
            // Matching is by unique id; an entry already queued keeps its in-memory object and
            // state.
            boolean found=false;
            for (AudioFile source : audioFileQueue) {
                if (audioFile.getUniqueId().equals(source.getUniqueId()))
                    found=true;

            }

            if (!found) {
                // Add new soundFiles to top of stack
                audioFileQueue.add(0, audioFile);
                Log.d(LOG_TAG, "SOUND SERVICE - audioFileQueue.add(): " + audioFile.getUniqueId());
            }
        }

        List<AudioFile> toRemoveList = new ArrayList<AudioFile>();

        // Remove old sound files from list of sound files
        if (isP4Sound) {
            for (AudioFile aF : audioFileQueue) {
                // 3600000 ms is one hour: at 12:30 an entry from 11:20 is removed. The placeholder
                // is excluded because its time is null.
                if (aF != null && !aF.getUniqueId().equals("NOP4EVENT") && aF.getTime().before(new Date(new Date().getTime() - 3600000))) {
                    Log.d(LOG_TAG, "SOUND SERVICE - audioFileQueue.remove(): " + aF.getUniqueId());
                    toRemoveList.add(aF);
                }
            }
        }
        else {
            // In traffic mode, entries that are no longer in the latest set are removed.
            for (AudioFile source : audioFileQueue) {
                boolean found=false;
                for (AudioFile newAF : internalAudioFiles) {
                    if (newAF.getUniqueId().equals(source.getUniqueId()))
                        found=true;

                }
                if (!found)
                    toRemoveList.add(source);
            }
        }

        audioFileQueue.removeAll(toRemoveList);

        // If the queue is empty, add no p4 event sound
        AudioFile noP4 = null;
        // An empty queue gets only the placeholder, and only if boundsUpdated has built it at
        // least once.
        if (audioFileQueue.size() == 0 && noEvent != null) {
            audioFileQueue.add(noEvent);
            updateNotification(R.id.notification_time, 0, p4TimeFormat.format(System.currentTimeMillis()));
            updateNotification(R.id.notification_text, 0, getApplicationContext().getResources().getString(R.string.audio_playback_no_notification));
            index = 0;
        }
        // If queue size is more that 1 then remove the NOP4event
        else if (audioFileQueue.size() > 1) {
            for (AudioFile aF:audioFileQueue) {
                if (aF.getUniqueId().equals("NOP4EVENT")) {
                    noP4=aF;
                    break;
                }
            }

        }
        if (noP4!=null) {
            audioFileQueue.remove(noP4);
        }

        // Sorting is skipped when the head is the placeholder, which keeps the comparator away
        // from its null time.
        if(!audioFileQueue.isEmpty() && !audioFileQueue.get(0).getUniqueId().equals("NOP4EVENT")){
            // Newest first
            Collections.sort(audioFileQueue, new Comparator<AudioFile>(){
                public int compare(AudioFile a1, AudioFile a2) {
                    // Comparing a2 with a1 gives descending time order, so the newest entry comes
                    // first.
                    return Long.valueOf(a2.getTime().getTime()).compareTo(a1.getTime().getTime());
                }
            });
        }
        if (isP4Sound && audioFileQueue.size() > 3) {
            // Clearing the sublist from position 3 keeps only the three newest entries.
            audioFileQueue.subList(3, audioFileQueue.size()).clear();
        }

        //Prepare playing

        Log.d("AutoPlay doAutoPlay", String.valueOf(doAutoPlay));
        // doAutoPlay holds the value from the last checkForAutoPlay() call.
        if (doAutoPlay) {
            Log.d("AutoPlay isAutoPlaying", String.valueOf(isAutoPlaying));
            updateQueue();
        }
    }

    public String getActualPlayingId() {
        return actualPlayingId;
    }

    public boolean checkForAutoPlay() {
        // Reads the setting and caches it in doAutoPlay for addSoundFiles.
        doAutoPlay = settings.isDoAutoSound();
        return doAutoPlay;
    }

    /**
     * Reloads the flag from settings and, as a side effect, refreshes the notification from a fresh layout.
     */
    public boolean isAppInForeground() {
        appInForeground = settings.isAppInForeground(getApplicationContext());
        notification = null;
        // Rewriting the notification here fills the layout that was just reset.
        appInForeground();
        return appInForeground;
    }

    public boolean isNotificationClosed() {
        isNotificationClosed = settings.isNotificationClosed(getApplicationContext());
        return isNotificationClosed;
    }

    public void boundsSet(LatLngBounds box) {
        // A null box keeps the previous one; the queue is rebuilt at once on the caller's thread.
        if (box != null)
            boundingBox = box;
        boundsUpdated(boundingBox);
    }

    @Override
    public void onCreate() {
        // Loads the cached flags and the autoplay setting before any start intent arrives,
        // publishes the instance, and reads the url the notification layout is built with.
        Log.i("LocalService", "SOUND SERVICE onCreate");
        isNotificationClosed();
        isAppInForeground();
        checkForAutoPlay();
        SoundServiceInstance = this;
        notificationUrl = ((VDApplication)getApplication()).getUrl();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("LocalService", "SOUND SERVICE Received start id " + startId + ": " + intent);

        isNotificationClosed();
        isAppInForeground();

        // Media control commands from the notification: do not register listeners, etc in this case.
        if (intent != null && intent.getAction() != null && intent.getAction().equals(INTENT_EXTRA_MEDIA_CONTROL)) {
            Log.i(LOG_TAG, "SOUND SERVICE received action " + intent.getAction() + ", " + intent);

            if (intent != null && intent.getExtras() != null) {
                Bundle bundle = intent.getExtras();

                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    Log.i(LOG_TAG, String.format("%s %s (%s)", key, value.toString(), value.getClass().getName()));
                }
            }
            // -1 matches no command, so executeCommand does nothing when the extra is missing.
            int extra = -1;

            if (intent.hasExtra(INTENT_EXTRA_MEDIA_CONTROL)) {
                extra = intent.getIntExtra(INTENT_EXTRA_MEDIA_CONTROL, -1);
            }

            executeCommand(extra);


        } else {
            if (intent != null) {
                // The mode flags come only from start intents; a null intent on a sticky restart
                // keeps the previous values.
                doP4Sound = intent.getBooleanExtra("doP4Sound", false);
                doTraffic = intent.getBooleanExtra("doTraffic", false);
            }
            // Both receivers are registered on every start that is not a media control command.
            registerReceiver(receiver , new IntentFilter("dk.dalretec.customers.vd.core.service.RefreshHandler"));
            registerReceiver(locationReceiver, new IntentFilter("dk.dalretec.customers.vd.core.app.LOCATIONCHANGED"));
            Log.d(LOG_TAG, "onStartCommand - receiver: "+receiver);
        }
        // START_STICKY asks the system to recreate the service after it is killed, passing a null
        // intent.
        return START_STICKY;
    }

    /**
     * Check for SoundService operation mode. If autoplay is enabled, notification should be updated
     * Otherwise, notification should be closed if there are no activities in the foreground
     *
     * forceShowNotificationDuringAutoplay updates the notification even when activities are active
     */
    public void checkForSoundServiceStatus(boolean forceShowNotificationDuringAutoplay) {
        if (checkForAutoPlay()) {
            if (forceShowNotificationDuringAutoplay || !App.getInstance().hasActiveActivities()) {
                Log.i(LOG_TAG, "SOUND SERVICE - checkForSoundServiceStatus()");

                // Only the time is refreshed, and only for the placeholder or when nothing has
                // been played yet.
                if (currentAudioFile != null && currentAudioFile.getUniqueId().equals("NOP4EVENT"))
                    updateNotification(R.id.notification_time, 0, p4TimeFormat.format(System.currentTimeMillis()));

                else if (currentAudioFile == null)
                    updateNotification(R.id.notification_time, 0, p4TimeFormat.format(System.currentTimeMillis()));
            }
        } else if (!App.getInstance().hasActiveActivities()) {
            // With autoplay off and no visible activity, the service closes its notification just
            // as the notification's stop button would.
            executeCommand(INTENT_EXTRA_STOP);

        }
    }

    private void executeCommand(int extra) {
        // Play/pause ignores an empty queue, always plays from the head the first time and
        // whenever idle, and otherwise shows the queue summary and stops.
        Log.i(LOG_TAG, "SOUND SERVICE received notification command: " + extra);
        if (extra == INTENT_EXTRA_STOP) {
            Log.i(LOG_TAG, "SOUND SERVICE entered: INTENT_EXTRA_STOP");
            stopFromNotification();
        }
        else if(extra == INTENT_EXTRA_PLAYPAUSE) {
            if(!hasPlayed && hasOne()){
                Log.i(LOG_TAG, "SOUND SERVICE entered: INTENT_EXTRA_PLAYPAUSE - First play, audioFileQueue.size(): "+audioFileQueue.size());
                // Stopped here, not on a thread of its own, so that play() sees nothing playing.
                if (getActualPlayingId() != null) {
                    setListenedTo();
                    stopInternal();
                }
                // Manual play clears autoplay so completion moves on with next() through the
                // queue.
                isAutoPlaying = false;
                play();
                hasPlayed=true;
            }
            else if(!hasOne()){
                Log.i(LOG_TAG, "SOUND SERVICE entered: INTENT_EXTRA_PLAYPAUSE - No audio file!!");
            }
            else if(getActualPlayingId() == null && hasOne()) {
                Log.i(LOG_TAG, "SOUND SERVICE entered: INTENT_EXTRA_PLAYPAUSE - Resume playing, audioFileQueue.size(): "+audioFileQueue.size());
                isAutoPlaying = false;
                play();
            }
            else {
                Log.i(LOG_TAG, "SOUND SERVICE entered: INTENT_EXTRA_PLAYPAUSE - Pause, audioFileQueue.size(): "+audioFileQueue.size());

                if (!audioFileQueue.isEmpty() && !audioFileQueue.get(0).getUniqueId().equals("NOP4EVENT")) {
                    updateNotification(R.id.notification_text, 0, "Der er i øjeblikket "+audioFileQueue.size()+" hørt(e) melding(er) under 1 time gamle.");
                }
                else {
                    updateNotification(R.id.notification_text, 0, getApplicationContext().getResources().getString(R.string.audio_playback_no_notification));
                    updateNotification(R.id.notification_time, 0, p4TimeFormat.format(System.currentTimeMillis()));
                }
                stop();
                setListenedTo();
            }
        }
        else if(extra == INTENT_EXTRA_NEXT) {
            Log.i(LOG_TAG, "SOUND SERVICE entered: INTENT_EXTRA_NEXT");
            // Clearing autoplay first makes the completion of the next file continue with next()
            // as well.
            isAutoPlaying = false;
            next();
        }
    }

    /* After pushing play/pause button set remaining sounds to listened to_
    */
    public void setListenedTo() {

        // Only the in-memory objects change; the database rows keep their state.
        for (AudioFile aF:audioFileQueue) {
            aF.setAudioState(AudioFile.AudioFileState.LISTENEDTO);
        }
    }

    private void stopFromNotification() {

        Log.i(LOG_TAG, "SOUND SERVICE stopFromNotification()");
        // Both flags are written to settings so they persist, and the closed flag is reloaded so
        // later updateNotification and playInternal calls see it.
        settings.setIsNotificationClosed(getApplicationContext(), true);
        settings.setIsAppInForeground(getApplicationContext(), false);
        isNotificationClosed();

        stop();

        SoundServiceNotification.cancel(getApplicationContext());
    }

    /**
     * The heartbeat receiver runs on the main thread; it rebuilds the queue from the stored box
     * and then checks whether the notification should stay.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(LOG_TAG, "SOUND heartbeat broadcast received doAutoPlay:" + doAutoPlay + ", doP4Sound:" + doP4Sound + ", doTraffic: " + doTraffic + ", audioFileQueue.size(): " + audioFileQueue.size());
            Log.i(LOG_TAG, "SOUND SERVICE - Heartbeat!");

            boundsUpdated(boundingBox);

            checkForSoundServiceStatus(false);
        }
    };

    /**
     * Forwards the received location to onLocationChanged, which only logs it.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if(bundle != null) {
                Location location = intent.getParcelableExtra("dk.dalretec.customers.vd.core.app.LOCATION");
                Log.i(LOG_TAG, "Received location: " + location);
                onLocationChanged(location);
            }
        }
    };

    public void onLocationChanged(Location location) {
        Log.d(LOG_TAG, "SOUND onlocation changed");
    }

    public void boundsUpdated(LatLngBounds box) {
        // In traffic mode it collects rows whose start time is null or before now plus 24 hours.
        // Each row inside the box is keyed by getMcId() followed by getVersion(), keeping the
        // first row per getMcId(). With a null box nothing matches, so addSoundFiles gets empty
        // lists and clears every traffic entry.
        if (doTraffic) {
            List<String> eventUniqueIdss = new ArrayList<String>();
            List<Date> eventTimestamps = new ArrayList<Date>();
            Long time = new Date().getTime();
            // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day ahead of now.
            Long tomorrow = time + (24 * 60 * 60 * 1000);
            Cursor cur = getContentResolver().query(Traffic.CONTENT_URI, null, "(DURATIONFROMTIME is null or DURATIONFROMTIME<?)", new String[]{tomorrow.toString()}, null);
            Log.d(LOG_TAG, "SOUND Box " + box);

            Set<String> filter = new HashSet<String>();
            if (cur == null) {
                Log.d(LOG_TAG, "SOUND cursor was null!");
                return;
            }

            try {
                while (cur.moveToNext()) {
                    Traffic traffic = new Traffic();
                    traffic = traffic.buildFromCursor(cur);
                    Log.d(LOG_TAG, "SOUND Checking " + traffic.getSoundFileLink());

                    // Drop duplicates in order to avoid two checks on the same event companion

                    if (box != null && traffic.isWithinBounds(box) && !filter.contains(traffic.getMcId())) {
                        Log.d(LOG_TAG, "SOUND Checking " + traffic.getSoundFileLink() + " is inside");
                        eventUniqueIdss.add(traffic.getMcId() + traffic.getVersion());
                        eventTimestamps.add(traffic.getUpdatedTime());
                        filter.add(traffic.getMcId());
                    } else {
                        Log.d(LOG_TAG, "SOUND Checking " + traffic.getSoundFileLink() + " is outside");
                    }
                }
            } finally {
                cur.close();
            }
            Log.d(LOG_TAG, "SOUND Adding soundfiles "  + eventUniqueIdss);
            // Passing false makes addSoundFiles drop queued entries missing from this set.
            addSoundFiles(eventUniqueIdss, eventTimestamps, false);
            Log.d(LOG_TAG, "SOUND Added soundfiles " + eventUniqueIdss);
        }
        Log.d("AutoPlay doP4Sound", String.valueOf(doP4Sound));
        if(doP4Sound) {
            // In sound mode all rows are read in ascending time order and those from the last hour
            // are kept; when both modes are on, this second addSoundFiles call runs after the
            // traffic one.
            List<P4SoundFile> soundFilesToPlay= new ArrayList<P4SoundFile>();

            Cursor cur = getContentResolver().query(P4SoundFile.CONTENT_URI, null, null, null, "time");

            while (cur.moveToNext()) {
                P4SoundFile soundFiles = new P4SoundFile();
                soundFiles = soundFiles.buildFromCursor(cur);

                //Cheking if soundFiles is withint one hour.

                Log.d("TimeOfSoundApp", new Date(new Date().getTime()).toString());
                Log.d("TimeOfSoundFIle", soundFiles.getTime().toString());

                Log.d(LOG_TAG, "SOUND SERVICE - Cursor P4Time: "+soundFiles.getLink() + ", "+soundFiles.getTime().toString());

                if (soundFiles.getTime().after(new Date(new Date().getTime() - 3600000))) {
                    soundFilesToPlay.add(soundFiles);

                }

            }
            cur.close();


            List<String> uniqueIds = new ArrayList<String>();
            List<Date> uniqueDates = new ArrayList<Date>();
            if(!soundFilesToPlay.isEmpty()) {
                for (P4SoundFile soundFile : soundFilesToPlay) {
                    if (soundFile != null) {
                        uniqueIds.add(soundFile.getLink());
                        uniqueDates.add(soundFile.getTime());

                        // Rows come oldest first, so p4Time ends up as the time of the newest kept row.
                        p4Time = soundFile.getTime();
                    }
                }

            }
            else {
                //No m4sound event.. build "NoEvent" event:

                // delete old NoEvents:
                String uniqueId = "NOP4EVENT";
                // The placeholder row is deleted and inserted again, so only one row has this id.
                getContentResolver().delete(AudioFile.CONTENT_URI, "uniqueid=?", new String[]{uniqueId});

                // insert NoEvent
                AudioFile audioFile = new AudioFile();
                audioFile.setUniqueId(uniqueId);
                audioFile.setLocalfile(null);
                // Stored as LISTENEDTO, so updateQueue, which plays only DOWNLOADED entries, never
                // autoplays the placeholder.
                audioFile.setAudioState(AudioFile.AudioFileState.LISTENEDTO);
                // The placeholder plays a fixed recording from the server address joined with a
                // resource path.
                String url = Constants.SERVER_HTTP +"/"+getResources().getString(R.string.noeventsurl);
                Log.i(LOG_TAG, "SOUND no p4 url " + url);
                audioFile.setRemoteUrl(url);
                getContentResolver().insert(AudioFile.CONTENT_URI, audioFile.getContentValues());

                uniqueIds.add(uniqueId);
                uniqueDates.add(null);

                p4Time = null;
                // Kept in the static field so addSoundFiles can fall back to it whenever the queue
                // empties.
                noEvent = audioFile;
            }

            // Passing true makes addSoundFiles prune by age and cap the queue at three entries.
            addSoundFiles(uniqueIds, uniqueDates, true);

        }

    }
    private MediaPlayer getMediaPlayerInstance() {
        // Created lazily and kept, so every call returns the same instance.
        if (mediaPlayer == null) {
            Log.d(LOG_TAG, "Creating a new media player instance.");
            mediaPlayer = new MediaPlayer();
        }

        return mediaPlayer;
    }
}
