/*
 * Posts notifications on one high-importance channel and plays soundUri with each one. The
 * constructor registers the channel on Android 8 and later. getNotification builds a notification
 * for that channel, and notify posts it and starts the sound. The player started last is kept in
 * mPlayer so stopMediaPlayer can end it later.
 */
package alvilin.cllpl.com.myapplication.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import alvilin.cllpl.com.myapplication.R;

/** Posts a push notification and plays its sound. */
public class NotificationHelper {
    /**
     * The channel created in the constructor and every builder from getNotification share this id.
     * Android keeps a channel's settings once the channel exists, so a change of importance or
     * sound needs a new id.
     */
    private static final String CHANNEL_ID = "rider_push";
    private final Context context;
    private final Uri soundUri;
    private final NotificationManager manager;
    public MediaPlayer mPlayer;

    public NotificationHelper(Context context, Uri soundUri) {
        this.context = context;
        this.soundUri = soundUri;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "订单推送", NotificationManager.IMPORTANCE_HIGH);
            // the sound is played by mPlayer, so the channel stays silent
            channel.setSound(null, null);
            manager.createNotificationChannel(channel);
        }
    }

    public NotificationCompat.Builder getNotification(String title, String text, Uri sound) {
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true);
    }

    public void notify(int id, NotificationCompat.Builder builder) {
        manager.notify(id, builder.build());
        // Each call creates a new player and overwrites mPlayer. MediaPlayer.create returns null
        // when the sound cannot be prepared, and the notification is then shown without sound.
        mPlayer = MediaPlayer.create(context, soundUri);
        if (mPlayer != null) {
            mPlayer.start();
        }
    }

    /**
     * Stops and releases the given player. mPlayer is cleared only when it is that same player, so
     * stopping an older player leaves the current one tracked.
     */
    public void stopMediaPlayer(MediaPlayer mp) {
        if (mp != null) {
            mp.stop();
            mp.release();
        }
        if (mp == mPlayer) {
            mPlayer = null;
        }
    }
}
