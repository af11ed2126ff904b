package app.lib.qrcode.scan.core.camera;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * Beeps and vibrates when a code has been read. The beep is left out while the ringer is not in
 * normal mode.
 */
public final class ScanFeedbackManager {

    private static final int BEEP_VOLUME = 80;
    private static final int BEEP_MS = 150;
    private static final long VIBRATE_MS = 200L;

    private final Activity activity;
    private ToneGenerator tone;

    public ScanFeedbackManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Gets the beep ready; call when the screen comes to the front.
     */
    public synchronized void prepare() {
        if (tone == null && ringerNormal()) {
            try {
                tone = new ToneGenerator(AudioManager.STREAM_MUSIC, BEEP_VOLUME);
            } catch (RuntimeException e) {
                tone = null;
            }
        }
    }

    public synchronized void playFeedback() {
        if (tone != null) {
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_MS);
        }
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            try {
                vibrator.vibrate(VIBRATE_MS);
            } catch (SecurityException e) {
                // no VIBRATE permission: the beep alone tells of the scan
            }
        }
    }

    public synchronized void close() {
        if (tone != null) {
            tone.release();
            tone = null;
        }
    }

    private boolean ringerNormal() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        return audio == null || audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }
}
