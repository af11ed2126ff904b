/*
 * Captures 8 kHz mono 16-bit PCM from the microphone on a dedicated thread and hands each block
 * read, with the elapsed time since start() and a level from AudioUtils, to the registered
 * AudioSampleListeners. start() creates a new RecordLoop thread only when not already recording,
 * and stop() just clears the flag. The loop exits after its current read and then releases the
 * recorder. Each new loop first joins the thread it replaced, so a quick restart waits for the
 * older loop to give up the microphone. Listeners sit in a copy-on-write list, so other threads
 * may add or remove them while a dispatch iterates a clone.
 */
package com.cydalin.spotmau.dev.ipc;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.cydalin.common.log.SpLogger;
import com.cydalin.core.av.AudioUtils;
import com.cydalin.core.av.interfaces.AudioSampleListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <b>audio record：</b><br>
 * 音频录制.
 */
public class AudioRecorder {
    //source
    private static int audioSource = MediaRecorder.AudioSource.MIC;
    /**
     * Identifies the loop that owns recording. A loop keeps running only while it is still this
     * thread, so a stop followed by a new start makes the older loop exit even though recording is
     * true again.
     */
    private volatile Thread recordThread;
    //是否正在录音
    private volatile boolean recording;
    //pcm sample数据
    private CopyOnWriteArrayList<AudioSampleListener> listeners;

    public AudioRecorder() {
        listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Synchronized with the failure path in run(). For example, start, stop, start: the second
     * start sees recording false and creates thread B, thread A then sees recordThread is not
     * itself and leaves, and B joins A before opening the recorder.
     */
    public synchronized void start() {
        //mutex
        if (recording) {
            return;
        }
        recording = true;
        // RecordLoop is constructed before recordThread is reassigned, so its previous field
        // captures the old thread and its startTime is taken at this moment.
        recordThread = new Thread(new RecordLoop());
        recordThread.start();
    }

    public synchronized void stop() {
        // Does not wait for the loop; the loop notices the flag only after its blocking read
        // returns.
        recording = false;
    }

    /**
     * 删除listener
     *
     * @param l listener
     */
    public void removeListener(AudioSampleListener l) {
        if (l == null) {
            return;
        }
        this.listeners.remove(l);
    }

    /**
     * 添加listener
     *
     * @param listener 样本数据
     */
    public void addListener(AudioSampleListener listener) {
        if (listener == null) {
            return;
        }
        this.listeners.add(listener);
    }

    /**
     * 捕抓音频
     */
    private class RecordLoop implements Runnable {
        private AudioRecord audioRecord;
        //上一个录音线程
        private final Thread previous = recordThread;
        private long startTime = SystemClock.elapsedRealtime();
        private int bufferSize = 0;

        //初始化recorder
        private void initRecorder() {
            // The same value sizes the short buffer and each read call; failures while creating or
            // starting the recorder surface as RuntimeException, which run() catches.
            bufferSize = AudioRecord.getMinBufferSize(8000,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            SpLogger.logDebug("WsIPCSPRecord", "record audio buf-" + bufferSize);
            audioRecord = new AudioRecord(audioSource, 8000,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        }

        //释放recorder
        private void releaseRecorder() {
            // Reached only after startRecording succeeded; the failure path releases the recorder
            // itself.
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
            System.gc();
        }

        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            SpLogger.logDebug("WsIPCSPRecord", "start record audio --");

            // Waits until the previous loop has released its recorder; if interrupted, the
            // interrupt flag is restored and recording starts anyway.
            if (previous != null) {
                try {
                    previous.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            try {
                initRecorder();
                audioRecord.startRecording();
            } catch (RuntimeException e) {
                SpLogger.logDebug("WsIPCSPRecord", "record audio err-" + e);
                if (audioRecord != null) {
                    audioRecord.release();
                    audioRecord = null;
                }
                // Clears recording only if this loop is still the current one, so a failure in an
                // old loop cannot cancel a newer start.
                synchronized (AudioRecorder.this) {
                    if (recordThread == Thread.currentThread()) {
                        recording = false;
                    }
                }
                return;
            }

            //一次录取
            short[] buff = new short[bufferSize];
            //循环
            while (recording && recordThread == Thread.currentThread()) {
                try {
                    //读取
                    int size = audioRecord.read(buff, 0, bufferSize);
                    // Nothing is dispatched for an empty or failed read or when no listener is
                    // registered.
                    if (size > 0 && listeners.size() > 0) {
                        // Relative to when start() created this loop, so a block read 1500 ms
                        // after start is stamped 1500. The listener list is cloned so dispatch
                        // sees a fixed snapshot.
                        long timestampMs = SystemClock.elapsedRealtime() - startTime;
                        //提交数据
                        dispatchPcm((List<AudioSampleListener>) listeners.clone(), buff, size, timestampMs,
                                AudioUtils.computeLevelDb(buff, size));
                    }
                } catch (Exception ex) {
                    // Errors from read or from a listener are logged and the loop continues with
                    // the next read.
                    SpLogger.logDebug("WsIPCSPRecord", "record audio err-"+ex);
                }
            }
            releaseRecorder();

            SpLogger.logDebug("WsIPCSPRecord", "exit record audio --");
        }

    }

    /**
     * 提交数据
     *
     * @param copyOnWriteArray 所有的listener
     * @param _buffer          pcm 数据
     * @param _len             pcm data length
     * @param timestampMs      捕抓时间
     * @param strengthLevel    声音强度
     */
    private void dispatchPcm(List<AudioSampleListener> copyOnWriteArray, short[] _buffer, final int _len,
                             long timestampMs, double strengthLevel) {
        // Every listener gets the same array and count; the array is refilled by the next read, so
        // a listener that keeps samples must copy them.
        for (AudioSampleListener listener : copyOnWriteArray) {
            listener.onAudioSamples(_buffer, _len, timestampMs, strengthLevel);
        }
    }
}
