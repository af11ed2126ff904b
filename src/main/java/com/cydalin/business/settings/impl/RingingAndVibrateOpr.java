/*
 * Plays the default notification sound and a short vibration. Both are gated by the phone's ringer
 * mode and by the stored sound and vibrate switches read from SettingsPreference. show makes the
 * decision and calls playRinging and startVibrate.
 */
package com.cydalin.business.settings.impl;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

public class RingingAndVibrateOpr {

    private Context mContext;
    private SettingsPreference mSettingsPreference;

    public RingingAndVibrateOpr(Context context) {
        mContext = context;
        mSettingsPreference = new SettingsPreference();
    }

    public void show(boolean ringing,boolean vibrate) {
        AudioManager mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);


        // Silent mode does nothing. Vibrate mode vibrates whenever the stored vibrate switch is
        // on, ignoring both arguments.
        switch (mAudioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                if (mSettingsPreference.getVibrateSetting()) {
                    startVibrate();
                }
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                // In normal mode a stored switch must be on for its argument to count. With sound
                // on, vibrate off and arguments (true, true), only the sound plays. With both
                // switches off, nothing happens.
                if (mSettingsPreference.getSoundSetting() && mSettingsPreference
                        .getVibrateSetting()) {
                    if(ringing){
                        playRinging();
                    }
                    if(vibrate){
                        startVibrate();
                    }
                } else if (mSettingsPreference.getSoundSetting() && !mSettingsPreference
                        .getVibrateSetting()) {
                    if(ringing){
                        playRinging();
                    }
                } else if (!mSettingsPreference.getSoundSetting() && mSettingsPreference
                        .getVibrateSetting()) {
                    if(vibrate){
                        startVibrate();
                    }
                }
                break;
        }
    }

    public void playRinging() {
        MediaPlayer created = null;
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // The player is prepared synchronously and released in the completion listener.
            // created lets the catch block release it if any step throws before then.
            final MediaPlayer mediaPlayer = new MediaPlayer();
            created = mediaPlayer;
            mediaPlayer.setDataSource(mContext, notification);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            mediaPlayer.setLooping(false);
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mediaPlayer.release();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (created != null) {
                created.release();
            }
        }
    }

    public void startVibrate() {
        Vibrator mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        // Repeat index -1 plays the pattern once, about 1.4 seconds in all.
        long[] pattern = { 100, 200, 100, 1000 }; // 停止 开启 停止 开启
        mVibrator.vibrate(pattern, -1);
    }

}
