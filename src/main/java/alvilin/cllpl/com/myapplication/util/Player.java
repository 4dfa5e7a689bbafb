/*
 * Plays audio from a URL with one MediaPlayer at a time. playUrl stops and releases any earlier
 * player, then builds a new one and prepares it in the background. onPrepared starts the player
 * and marks it prepared, and onCompletion frees it through stop.
 */
package alvilin.cllpl.com.myapplication.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

/** Streams one voice clip at a time. */
public class Player implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    public MediaPlayer mediaPlayer;
    private boolean prepared;

    public void playUrl(String url) {
        stop();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setDataSource(url);
            // Preparation runs asynchronously, so network loading stays off the caller's thread.
            // An error thrown during setup is only logged, which leaves mediaPlayer set but never
            // started.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e("Player", "cannot play " + url + ": " + e.getMessage());
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mp.start();
    }

    /** The clip ended: free the player. While the clip is loading or playing it changes nothing. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp == null || mp != mediaPlayer || !prepared || mp.isPlaying()) return;
        stop();
    }

    public void stop() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }
}
