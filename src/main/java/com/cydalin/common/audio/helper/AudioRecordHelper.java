/*
 * Records 8 kHz mono 16-bit PCM on a dedicated thread and hands each buffer to registered
 * listeners, optionally pitch-shifting it through ChangePitchHelper first. startRecord starts a
 * RecordThread. Its run initialises the AudioRecord, reads in a loop while its running flag is
 * set, then sends one zero-filled buffer and releases the recorder. stopRecord clears the flag and
 * joins the thread. setVoiceType picks the pitch and the type; a non-zero type switches pitch
 * shifting on when the recorder is initialised, and the thread switches it off again at release.
 */
package com.cydalin.common.audio.helper;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.cydalin.common.log.SpLogger;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 类描述 ：获音音频录制类
 */
public class AudioRecordHelper {
    private static final String TAG = "AudioRecordHelper";
    // 录音源
    private static int audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;

    private RecordThread recordThread;

    /**
     * Size requested through setBufferSize; -1 means none. It is used only when it exceeds the
     * minimum and no voice type is set.
     */
    private int bufferSize = -1;

    private boolean pitchEnabled = false;
    private byte[] pitchBuffer;
    private float pitch = 0f;
    private int voiceType = 0;

    private ChangePitchHelper pitchHelper;

    /**
     * Copy-on-write, so listeners can be added from other threads while the recording thread is
     * delivering data.
     */
    private CopyOnWriteArrayList<OnAudioDataListener> listeners = new CopyOnWriteArrayList<>();

    private void releasePitchHelper() {
        SpLogger.logDebug("AudioRecordHelper", "AudioRecordHelper destroyChangePitch");
        if(pitchHelper != null){
            pitchHelper.destroySoundTouch();
            pitchHelper = null;
        }
    }

    private class RecordThread extends Thread {

        private int bufferSize = 0;

        private AudioRecord audioRecord;

        /**
         * startRecord sets this before the thread starts, so isRecording is true at once;
         * stopRecord clears it to end the read loop.
         */
        private AtomicBoolean running = new AtomicBoolean(false);

        /**
         * If the minimum were 640 bytes and setBufferSize(3200) had been called with voice type 0,
         * reads would use 3200. With a voice type the minimum is kept, the same size pitchBuffer
         * gets in setPitchEnabled.
         */
        private boolean initRecord() {
            // 获取缓冲区字节数
            bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

            SpLogger.logDebug(TAG, "initRecord , TYPE : " + voiceType);
            if (voiceType != 0) {
                setPitchEnabled(true);
            } else {
                if (AudioRecordHelper.this.bufferSize > 0 && bufferSize < AudioRecordHelper.this.bufferSize) {
                    bufferSize = AudioRecordHelper.this.bufferSize;
                }
            }

            // 真正开始初始化录音对
            Log.d("AudioRecordHelper", "init audio recorder buf-" + bufferSize);
            try {
                audioRecord = new AudioRecord(audioSource, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            } catch (Exception e) {
                SpLogger.logError(TAG, "init record error:" + e.toString());
                return false;
            }
            // An uninitialised recorder is released, and the pitch state and running flag are
            // reset so isRecording reports false.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                SpLogger.logError(TAG, "Audio Record init fail!!!");
                audioRecord.release();
                audioRecord = null;
                if (pitchEnabled) {
                    setPitchEnabled(false);
                }
                running.set(false);
                return false;
            }
            return true;
        }

        /**
         * 释放录音的变音资源
         */
        private void releaseRecord() {
            if (pitchEnabled) {
                setPitchEnabled(false);
            }
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
            System.gc();
        }

        @Override
        public void run() {
            Log.d(TAG, "start record audio --");
            if (!initRecord()) return;
            audioRecord.startRecording();
            // Reused for every read; listeners get copies, never this array.
            byte[] buf = new byte[bufferSize];
            while (running.get()) {
                try {
                    // read blocks until data arrives and can return a negative error code; the
                    // unshifted path passes on positive counts only.
                    int recSize = audioRecord.read(buf, 0, bufferSize);
                    if (pitchEnabled) {
                        // The return value is the number of valid bytes written into pitchBuffer;
                        // 0 or less sends nothing.
                        int outOffset = AudioRecordHelper.this.pitchHelper.runSoundTouchPitch(pitch, buf, recSize, pitchBuffer);
                        if (outOffset > 0 && listeners.size() > 0) {
                            notifyListeners(pitchBuffer, outOffset);
                        }
                    } else {
                        if (recSize > 0 && listeners.size() > 0) {
                            notifyListeners(buf, recSize);
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG, "record audio err-" + e);
                }
            }

            // After the loop, one full-length buffer of silence goes to the listeners; an
            // exception thrown by a listener here is ignored so release still runs.
            Arrays.fill(buf, (byte) 0);
            try {
                notifyListeners(buf, bufferSize);
            } catch (Exception e) {
            }
            releaseRecord();
            Log.d(TAG, "exit record audio --");
        }
    }

    /**
     * A new thread is created each time because a finished Thread cannot be restarted; this does
     * nothing while recording is already on.
     */
    public synchronized void startRecord() {
        if (isRecording()) {
            return;
        }
        recordThread = new RecordThread();
        recordThread.running.set(true);
        recordThread.start();
    }

    /**
     * join waits for the closing silence buffer and the release. It must not be called from the
     * recording thread, such as from a listener callback, because that thread would then wait on
     * itself forever.
     */
    public synchronized void stopRecord() {
        if (recordThread == null) {
            return;
        }
        recordThread.running.set(false);
        try {
            recordThread.join();
        } catch (InterruptedException e) {
            Log.d(TAG, "interrupted join err=" + e.toString());
        }
        recordThread = null;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public void addListener(OnAudioDataListener listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
    }

    private void notifyListeners(byte[] data, final int length) {
        // Iterates over a snapshot, and each listener gets its own copy of the first length bytes,
        // so changes to one copy affect neither other listeners nor the read buffer.
        for (OnAudioDataListener listener : (List<OnAudioDataListener>) listeners.clone()) {
            byte[] temp = new byte[length];
            System.arraycopy(data, 0, temp, 0, length);
            listener.onAudioData(temp, length);
        }
    }

    public boolean isRecording() {
        if (recordThread == null) {
            return false;
        }
        return recordThread.running.get();
    }

    /**
     * 是否启用音频的变音操作 配置录音时使用的变音句柄，和相关数据
     *
     * @param changePitch
     */
    private void setPitchEnabled(boolean changePitch) {
        SpLogger.logDebug(TAG, "AudioRecordHelper setEnableAudioChangePitch, changePitch: " + changePitch);
        //如果当前加载的变音和新变音一致，可以不用运行下面的

        if (pitchEnabled == changePitch) {
            return;
        }
        this.pitchEnabled = changePitch;
        if (pitchEnabled) {
            pitchHelper = new ChangePitchHelper();
            pitchHelper.createSoundTouch();
            pitchBuffer = new byte[AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)];
        } else {
            releasePitchHelper();
        }
    }

    private void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public interface OnAudioDataListener {
        void onAudioData(byte[] data, int length);
    }

    /**
     * 根据变音的类型，重新设置pitch的参数
     *
     * @param type
     */
    public void setVoiceType(int direct, int type) {
        float pitch = 0f;
        this.voiceType = type;
        SpLogger.logDebug(TAG, "setVoiceType , type : " + type);
        switch (voiceType) {
            case 1:
                if (1 == direct) {
                    pitch = 0.15f;
                } else {
                    pitch = -0.25f;
                }
                break;
            case 2:
                if (1 == direct) {
                    pitch = 0.75f;
                } else {
                    pitch = 0.5f;
                }
                break;
            case 3:
                if (1 == direct) {
                    pitch = -0.25f;
                } else {
                    pitch = -0.6f;
                }
                break;
            default:
                break;

        }
        setPitch(pitch);
    }
}
