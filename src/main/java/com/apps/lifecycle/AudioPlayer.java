/*
 * Plays audio files through one MediaPlayer that is held in a static field and shared by all
 * callers, so starting a new file stops whatever was playing. play creates the player on first use
 * and resets it on later calls. isPlaying and pause do nothing harmful when there is no player,
 * and release frees it and clears the field so the next play builds a new one.
 */
package com.apps.lifecycle;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class AudioPlayer {
    public static MediaPlayer player;

    public static void play(String filePath, MediaPlayer.OnCompletionListener onCompletionListener) {
        if (player == null) {
            player = new MediaPlayer();
            // This listener is registered only once, when the player is created. Resetting on
            // error returns the player to the idle state so the next play can set a new data
            // source.
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    player.reset();  //当出错时重置状态
                    return false;
                }
            });
        } else {
            // Reset returns a reused player to the idle state, which setDataSource requires.
            player.reset();
        }
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnCompletionListener(onCompletionListener);
        try {
            player.setDataSource(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        player.start();
    }

    public static boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public static void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public static void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
