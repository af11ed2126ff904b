/*
 * Records a door bell voice from the microphone into a file under StoragePaths.DIR_PATH and
 * uploads it to the device named by the device_id extra. recorder doubles as the state: null means
 * idle, so the one button starts recording once the audio permission is granted, or stops and
 * uploads while recording. A handler tick updates the mm:ss label every 500 ms and stops the
 * recording itself at MAX_DURATION_MS. The local file is deleted after a failed start, an empty
 * recording, a successful upload or destruction mid-recording; after a failed upload it stays.
 */
package com.cydalin.ui.mdb.activity;

import android.Manifest;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cydalin.business.voice.bean.VoiceData;
import com.cydalin.business.voice.manager.VoiceManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.FileUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.mdb.storage.StoragePaths;
import com.cydalin.ui.view.CustomTitlebar;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import app.base.BasePresenter;

/**
 * In-app recorder for a door bell voice, used where no recorder app is installed. The button
 * starts recording and, pressed again, stops it and uploads the file to the device "device_id".
 * Like picked files, a voice must stay under 60 seconds, so recording stops on its own before.
 */
public class MdbRecordVoiceActivity extends BaseActivity {
    private static final String TAG = "MdbRecordVoiceActivity";
    /**
     * Stopping at 59 s leaves room for the 500 ms tick step: the stop lands at the first tick at
     * or after 59 000 ms, about half a second later at most, so the file stays under 60 seconds.
     */
    private static final long MAX_DURATION_MS = 59 * 1000L;

    private String deviceId;
    private TextView timeText;
    private Button recordButton;
    /**
     * Non-null only between a successful start and release; the button and onDestroy decide what
     * to do by this.
     */
    private MediaRecorder recorder;
    /**
     * Kept after the recorder is released so the file can still be uploaded or deleted.
     */
    private File recordFile;
    /**
     * elapsedRealtime is used so changes to the wall clock do not alter the shown time or the
     * limit.
     */
    private long startTime;
    private final Handler handler = new Handler();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Example: 75 400 ms elapsed gives 75 seconds, shown as 01:15.
            long elapsed = SystemClock.elapsedRealtime() - startTime;
            long seconds = elapsed / 1000;
            timeText.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
            // At the limit the tick calls stopAndUpload instead of posting itself again, so the
            // loop ends there.
            if (elapsed >= MAX_DURATION_MS) {
                stopAndUpload();
            } else {
                handler.postDelayed(this, 500);
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_mdb_record_voice;
    }

    @Override
    public void bindViews() {
        deviceId = getIntent().getStringExtra("device_id");
        // Without a device there is nothing to upload to; returning skips the view setup, so no
        // button listener is set.
        if (TextUtils.isEmpty(deviceId)) {
            showMessage(R.string.global_invalid_device);
            finish();
            return;
        }
        CustomTitlebar titlebar = findViewById(R.id.ct_title);
        titlebar.showBackAndTitle(getString(R.string.mdb_record_voice));
        timeText = findViewById(R.id.tv_record_voice_time);
        recordButton = findViewById(R.id.btn_record_voice);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder == null) {
                    // Recording starts only from the granted callback; a denial shows an error and
                    // leaves the recorder null.
                    requestPermission(1, new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionCallback() {
                        @Override
                        public void onPermissionGranted(int requestCode) {
                            startRecording();
                        }

                        @Override
                        public void onPermissionDenied(int requestCode) {
                            showMessage(R.string.mdb_voice_music_sys_err);
                        }
                    });
                } else {
                    stopAndUpload();
                }
            }
        });
    }

    private void startRecording() {
        FileUtils.createDir(StoragePaths.DIR_PATH);
        // The label plus the current milliseconds keeps names distinct between recordings; the
        // name always ends in .mp3, which stopAndUpload relies on.
        recordFile = new File(StoragePaths.DIR_PATH + ResourceUtils.getString(R.string.mdb_record_voice)
                + "_" + System.currentTimeMillis() + ".mp3");
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, output format, encoder, output file,
            // prepare, start; calling them out of order throws IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recordFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            SpLogger.logError(TAG, "record failed: " + e);
            releaseRecorder();
            FileUtils.delete(recordFile);
            showMessage(R.string.mdb_voice_music_sys_err);
            return;
        }
        // The clock starts only after start succeeded, so the label and the limit count real
        // recording time.
        startTime = SystemClock.elapsedRealtime();
        recordButton.setText(R.string.mdb_record_voice_stop);
        // The first tick runs at once, so the label shows 00:00 straight away.
        handler.post(tick);
    }

    private void stopAndUpload() {
        // The tick is removed first so a queued one cannot run against a released recorder.
        handler.removeCallbacks(tick);
        if (recorder == null) {
            return;
        }
        boolean recorded = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was recorded yet.
            recorded = false;
        }
        // Releasing sets recorder to null, so the next tap starts a new recording.
        releaseRecorder();
        recordButton.setText(R.string.mdb_record_voice_start);
        if (!recorded) {
            FileUtils.delete(recordFile);
            showMessage(R.string.mdb_record_voice_file_not_found);
            return;
        }
        // A final copy is taken so the callback deletes the file that was uploaded even if
        // recordFile is replaced by a new recording meanwhile.
        final File file = recordFile;
        // The name always has a dot from startRecording, so lastIndexOf never returns -1; for
        // example "label_123.mp3" becomes "label_123".
        String name = file.getName().substring(0, file.getName().lastIndexOf('.'));
        showLoading(getString(R.string.mdb_add_voice_uploading));
        VoiceManager.getInstance().uploadVoice(deviceId, name, "mp3", file.getAbsolutePath(), new ResultCallback<VoiceData>() {
            @Override
            public void onResultCallback(int status, VoiceData data) {
                dismissLoading();
                // Only status 200 counts as success: the local copy is deleted and the screen
                // closes; on any other status the file is kept and the screen stays open.
                if (status == 200) {
                    FileUtils.delete(file);
                    showMessage(R.string.mdb_voice_music_success);
                    finish();
                } else {
                    showMessage(R.string.mdb_voice_music_error);
                }
            }
        });
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Leaving mid-recording stops and releases the recorder and deletes the unfinished file;
        // nothing is uploaded. stop may throw if nothing was recorded yet, which is only logged.
        handler.removeCallbacks(tick);
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                SpLogger.logError(TAG, "stop on destroy: " + e);
            }
            releaseRecorder();
            FileUtils.delete(recordFile);
        }
        super.onDestroy();
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
