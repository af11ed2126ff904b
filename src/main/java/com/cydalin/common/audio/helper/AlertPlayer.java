/*
 * Plays the device's default ringtone on a loop through the ring stream, optionally with repeating
 * vibration, and stops both. One instance is created lazily from the first context given and keeps
 * that context's application context; contexts passed later are ignored. startAlert reuses its
 * MediaPlayer by resetting it, while stopAlert releases it, so the next start builds a new one.
 */
package com.cydalin.common.audio.helper;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Vibrator;

import java.io.IOException;

/**
 * 类描述 ：系统铃声播放类
 */
public class AlertPlayer {
    private MediaPlayer player;

    /**
     * 震动
     */
    private Vibrator vibrator;

    private Context context;

    private static AlertPlayer instance;

    private AlertPlayer(Context context) {
        this.context = context.getApplicationContext();
        if (this.context != null) {
            vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
        }
    }

    public static AlertPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new AlertPlayer(context);
        }

        return instance;
    }

    /**
     * 播放系统铃声
     *
     * @param shake 是否震动
     */
    public void startAlert(boolean shake) {
        try {
            // A missing vibrator service returns here before any sound is set up, so there is then
            // no ringtone either.
            if (context == null || vibrator == null) {
                return;
            }
            if (shake) {
                // Wait 0 ms, vibrate 1000 ms, pause 1000 ms; repeat index 0 loops from the start
                // until stopAlert cancels it.
                long[] patter = new long[]{0, 1000, 1000};
                vibrator.vibrate(patter, 0);// 震动
            }
            if (player == null) {
                player = new MediaPlayer();
            } else {
                // reset returns the existing player to its idle state so a data source can be set
                // again.
                player.reset();
            }

            player.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));// 铃声设置
            player.setAudioStreamType(AudioManager.STREAM_RING);
            player.prepare();
            player.setLooping(true);
            player.start();// 振铃响起
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止播放铃声
     */
    public void stopAlert() {
        try {
            if (player != null) {
                player.stop();
                player.release();
                // A released player cannot be reused, so the field is cleared for startAlert to
                // build a new one.
                player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
