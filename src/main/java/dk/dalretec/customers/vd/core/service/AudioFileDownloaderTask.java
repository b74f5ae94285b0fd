/*
 * Tracks audio files in the AudioFile table by unique id and fetches their bytes into the app's
 * private files directory. doInBackground and doNow both take (remoteUrl, uniqueId, type) and look
 * up the row. They create the row, with a local file named after the current time, when it is
 * missing or has no URL. They skip all work when the stored URL equals the given one and the state
 * is not NEWSOUNDFILE. doInBackground downloads over HTTPS, marking the row NEWSOUNDFILE before
 * and DOWNLOADED after, and sets NEWSOUNDFILE again on any failure so a later call retries. doNow
 * records the URL and marks the row DOWNLOADED without fetching.
 */
package dk.dalretec.customers.vd.core.service;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import dk.dalretec.customers.vd.core.model.AudioFile;
import dk.dalretec.customers.vd.core.util.StringUtils;
import dk.dalretec.customers.vd.core.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class AudioFileDownloaderTask extends AsyncTask<String, Void, Void> {
    private static final String LOG_TAG = "AudioFileDownloaderTask";
    Context context;

    public AudioFileDownloaderTask(Context context) {
        this.context = context;
    }

    public static void cleanup(Context context) {
    }

    public static void deleteAllWithType(Context context, String type) {
        // The keep list is empty, so every row of the type is removed.
        deleteAllWithType(context, type, new ArrayList<String>());
    }

    /**
     * Rows are collected and the cursor closed before any delete. notDelete is matched on
     * uniqueId, while deletion targets _id. Example: rows "a" and "b" of one type with notDelete
     * ["b"] remove only "a".
     */
    public static void deleteAllWithType(Context context, String type, List<String> notDelete) {
        Cursor cursor = context.getContentResolver().query(AudioFile.CONTENT_URI, null, "type=?", new String[]{type}, null);
        List<AudioFile> audioFiles = new ArrayList<>();
        while (cursor.moveToNext())
            audioFiles.add(new AudioFile().buildFromCursor(cursor));
        cursor.close();
        for (AudioFile audioFile : audioFiles) {
            boolean delete = true;
            if (notDelete.contains(audioFile.getUniqueId()))
                delete = false;
            if (delete)
                context.getContentResolver().delete(AudioFile.CONTENT_URI, "_id=?", new String[]{audioFile.getId().toString()});
        }
    }

    /**
     * params must hold remote URL, unique id and type in that order, otherwise indexing throws
     * ArrayIndexOutOfBoundsException.
     */
    public Void doNow(String... params) {
        String remoteurl = params[0];
        String uniqueId = params[1];
        String type = params[2];

        Cursor cursor = context.getContentResolver().query(AudioFile.CONTENT_URI, null, "uniqueid=?", new String[]{uniqueId}, null);
        AudioFile audioFile = null;
        Log.d(LOG_TAG, "SOUND AudioFileDownloaderTask cursor size " + cursor.getCount() + " " + uniqueId);
        if (cursor.moveToFirst())
            audioFile = new AudioFile().buildFromCursor(cursor);
        cursor.close();

        // A missing row or empty stored URL can only be filled from the given URL. Without one
        // there is nothing to record.
        if (audioFile == null || StringUtils.isEmpty(audioFile.getRemoteUrl())) {

            if (StringUtils.isEmpty(remoteurl)) {
                Log.w(LOG_TAG, "AudioFileDownloaderTask - both given and model remote urls are null!"); // We have nothing to fetch with, skip it..
                return null;
            } else {
                Log.d(LOG_TAG, "AudioFileDownloaderTask audioFile==null " + uniqueId);
                audioFile = new AudioFile();
                audioFile.setUniqueId(uniqueId);
                // The local file name is the current time in milliseconds, so each new row gets
                // its own file.
                audioFile.setLocalfile("" + new Date().getTime());
                audioFile.setRemoteUrl(remoteurl);
                audioFile.setType(type);
                context.getContentResolver().insert(AudioFile.CONTENT_URI, audioFile.getContentValues());
            }
        } else {
            // Work goes ahead only when the URL changed or the row is still NEWSOUNDFILE.
            if (audioFile.getRemoteUrl().equals(remoteurl) && !AudioFile.AudioFileState.NEWSOUNDFILE.equals(audioFile.getAudioState())) {
                Log.d(LOG_TAG, "SOUND AudioFileDownloaderTask not new remote and already exists " + uniqueId);
                return null;
            } else
                Log.d(LOG_TAG, "SOUND AudioFileDownloaderTask audioFile not null " + uniqueId);
        }


        audioFile.setRemoteUrl(remoteurl);
        audioFile.setAudioState(AudioFile.AudioFileState.DOWNLOADED);
        // The row is matched by uniqueId, so every row with that id receives the new URL and
        // state.
        context.getContentResolver().update(AudioFile.CONTENT_URI, audioFile.getContentValues(), "uniqueid=?", new String[]{uniqueId});

        return null;
    }

    @Override
    protected Void doInBackground(String... params) {
        String remoteurl = params[0];
        String uniqueId = params[1];
        String type = params[2];

        Cursor cursor = context.getContentResolver().query(AudioFile.CONTENT_URI, null, "uniqueid=?", new String[]{uniqueId}, null);
        AudioFile audioFile = null;
        if (cursor.moveToFirst())
            audioFile = new AudioFile().buildFromCursor(cursor);
        cursor.close();
        if (audioFile == null || StringUtils.isEmpty(audioFile.getRemoteUrl())) {
            if (!StringUtils.isEmpty(remoteurl)) {
                System.out.println("AudioFileDownloaderTask audioFile==null " + uniqueId);
                audioFile = new AudioFile();
                audioFile.setUniqueId(uniqueId);
                audioFile.setLocalfile("" + new Date().getTime());
                audioFile.setRemoteUrl(remoteurl);
                audioFile.setType(type);
                context.getContentResolver().insert(AudioFile.CONTENT_URI, audioFile.getContentValues());
            } else {
                Log.w(LOG_TAG, "AudioFileDownloaderTask - both given and model remote urls are null!"); // We have nothing to fetch with, skip it..
                return null;
            }
        } else {
            if (audioFile.getRemoteUrl().equals(remoteurl) && !audioFile.getAudioState().equals(AudioFile.AudioFileState.NEWSOUNDFILE))
                return null;
        }


        audioFile.setRemoteUrl(remoteurl);

        try {
            // The file is resolved under getFilesDir, the same place openFileOutput writes to.
            File localfile = new File(context.getFilesDir(), audioFile.getLocalfile());

            audioFile.setAudioState(AudioFile.AudioFileState.NEWSOUNDFILE);
            // NEWSOUNDFILE is stored before any network work. A download cut off mid-way therefore
            // leaves the row eligible for a retry.
            context.getContentResolver().update(AudioFile.CONTENT_URI, audioFile.getContentValues(), "uniqueid=?", new String[]{uniqueId});


            if (localfile.exists()) {
                localfile.delete();
            }

            // Only spaces are encoded, so "a b.mp3" becomes "a%20b.mp3". Other characters pass
            // through unchanged.
            URL url = new URL(remoteurl.replaceAll(" ", "%20"));

            // DOWNLOADING is set only on the in-memory object. The final update writes DOWNLOADED
            // or NEWSOUNDFILE in its place.
            audioFile.setAudioState(AudioFile.AudioFileState.DOWNLOADING);
            // The cast needs an https URL. A plain http URL throws ClassCastException, which the
            // catch below turns into NEWSOUNDFILE.
            HttpsURLConnection c = (HttpsURLConnection) url.openConnection();
            Util.setSslSocketFactory(c, context);
            c.setRequestMethod("GET");
            c.setDoOutput(false);
            c.connect();
            FileOutputStream fos = context.openFileOutput(audioFile.getLocalfile(), Context.MODE_PRIVATE);


            File outputFile = context.getFilesDir();
            InputStream is = c.getInputStream();

            byte[] buffer = new byte[1024];
            int len1 = 0;
            try {
                // Copies in 1024-byte chunks until read returns no bytes. The finally block closes
                // both streams and disconnects even when a read or write fails.
                while ((len1 = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, len1);
                }
            } finally {
                fos.close();
                is.close();
                c.disconnect();
            }


            audioFile.setAudioState(AudioFile.AudioFileState.DOWNLOADED);

        } catch (Exception e) {
            // Any failure, including a bad URL or network error, puts the row back to
            // NEWSOUNDFILE.
            audioFile.setAudioState(AudioFile.AudioFileState.NEWSOUNDFILE);
            e.printStackTrace();
        }
        // One write stores the outcome of both the success and failure paths.
        context.getContentResolver().update(AudioFile.CONTENT_URI, audioFile.getContentValues(), "uniqueid=?", new String[]{uniqueId});
        return null;
    }

}
