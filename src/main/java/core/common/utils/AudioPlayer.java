/*
 * Writes each sound's bytes to one fixed cache file and plays it with a fresh MediaPlayer. play
 * and stop are synchronized, and play calls stop first. So a new sound ends the one before it, and
 * at most one player exists at a time.
 */
package core.common.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Plays speech audio through a file in the cache folder; one sound at a time.
 */
public class AudioPlayer {
    private static AudioPlayer instance;

    private final Context context;
    private MediaPlayer player;

    private AudioPlayer(Context context) {
        this.context = context;
    }

    public static synchronized AudioPlayer getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext)
            instance = new AudioPlayer(appContext);
        return instance;
    }

    public synchronized void play(byte[] audio) {
        stop();
        // The same file name is reused, so each play overwrites the last sound. Stopping first
        // releases the old player before its file is replaced.
        File file = new File(context.getCacheDir(), "speech");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(audio);
            player = new MediaPlayer();
            player.setDataSource(file.getPath());
            player.prepare();
            player.start();
        } catch (IOException e) {
            Log.e("AudioPlayer", "cannot play", e);
        }
    }

    public synchronized void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
