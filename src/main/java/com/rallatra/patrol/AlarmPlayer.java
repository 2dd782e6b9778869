/*
 * Plays an alarm made of the default ringtone, looping on the ring stream, together with a
 * repeating vibration. Both are held in static fields so that stopAlarm can reach what startAlarm
 * created. startAlarm builds each part only while its field is null, so repeated calls do not
 * stack sounds or vibrations. stopAlarm cancels and releases both parts and nulls the fields, so
 * the next startAlarm builds fresh ones.
 */
package com.rallatra.patrol;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

public class AlarmPlayer {
    public static MediaPlayer player;
    public static Vibrator vibrator;
    /**
     * Android reads this as a 1000 ms delay, then alternating on/off times (2000 on, 1000 off,
     * 2000 on, 1000 off); with repeat index 1 the cycle restarts at the first 2000 ms "on" entry
     * after the initial delay.
     */
    public static final long[] vibratePattern = new long[]{1000, 2000, 1000, 2000, 1000};

    public static void startAlarm(Context context) {
        try {
            if (vibrator == null) {
                // The field is kept even when the device has no vibrator, so later calls do not
                // look the service up again.
                vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator.hasVibrator()) {
                    vibrator.vibrate(vibratePattern, 1);
                }
            }
            if (player == null) {
                Uri alarm = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                player = new MediaPlayer();
                player.setDataSource(context, alarm);
                player.setAudioStreamType(AudioManager.STREAM_RING);
                player.setLooping(true);
                player.prepare();
                player.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The player is stopped if it is playing, then released and cleared.
     */
    public static void stopAlarm(final Context context) {
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
    }
}
