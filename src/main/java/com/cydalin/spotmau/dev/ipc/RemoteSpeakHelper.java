/*
 * Streams microphone audio to a remote camera. startSpeaking posts AudioEncoder setup and capture
 * start to the shared handler, each captured block is encoded and handed, with its PCM, to the
 * DataCallback, and stopSpeaking posts a delayed stop. Setup, stop and release all run as tasks on
 * that one handler, so they execute in posting order. The speakRequested flag and the current
 * camera id let a quick stop-then-start on the same camera cancel the pending stop. Switching
 * camera runs the stop at once. Releasing the encoder also clears the listener, so setListener
 * must be called again before later frames are delivered.
 */
package com.cydalin.spotmau.dev.ipc;

import android.os.Handler;

import com.cydalin.common.audio.helper.AudioRecordHelper;
import com.cydalin.common.log.SpLogger;
import com.cydalin.core.av.jni.AudioEncoder;
import com.cydalin.spotmau.dev.ipc.listener.DataCallback;

/**
 * <b>remote mic：</b><br>
 * 远程mic编码辅助类<br>
 */
public class RemoteSpeakHelper {
    private static final String TAG = "RemoteSpeakHelper";

    //listener
    private volatile DataCallback audioListener;
    //mic处理工具
    private AudioRecordHelper audioBuffer;
    private Runnable stopRunnable;
    //初始化task
    private Runnable initRunnable;
    private Runnable releaseRunnable;
    //当前ipc标识
    private volatile String currentIpcId;
    //编码器是否已初始化
    private volatile boolean encoderInitialized = false;
    //是否要求发语音
    private volatile boolean speakRequested = false;
    //线程句柄
    private final Handler handler;

    /**
     * The handler is required because every start, stop and release step is posted to it.
     */
    public RemoteSpeakHelper(Handler handle) {
        if (handle == null) {
            throw new NullPointerException("Handle must be not null!");
        }
        handler = handle;
    }

    /**
     * 释放任务
     */
    private void scheduleRelease() {
        // The release task is built once and reused; it frees the encoder and then drops the
        // listener.
        if (releaseRunnable == null) {
            releaseRunnable = new Runnable() {
                @Override
                public void run() {
                    releaseEncoder();
                    audioListener = null;
                }
            };
        }
    }

    /**
     * 初始编码器
     */
    private void initEncoder() {
        SpLogger.logDebug(TAG, "will init=" + encoderInitialized);
        // Makes repeated init posts harmless, since every startSpeaking posts one.
        if (encoderInitialized) {
            return;
        }
        AudioEncoder.init(8000, 1);
        encoderInitialized = true;
    }

    /**
     * 释放编码器
     */
    private void releaseEncoder() {
        SpLogger.logDebug(TAG, "will release=" + encoderInitialized);

        // Releasing when nothing was initialized is a no-op.
        if (!encoderInitialized) {
            return;
        }
        AudioEncoder.uninit();
        encoderInitialized = false;
    }

    /**
     * 开始说话
     *
     * @param ipcMac    标识
     * @param voiceType 音色
     * @param pitch     语调
     */
    public void startSpeaking(String ipcMac, int voiceType, int pitch) {
        //标记-等待发送
        speakRequested = true;
        //如果连接ID相同
        if (ipcMac.equals(currentIpcId)) {
            //移除停止
            Runnable pendingStop = stopRunnable;
            // Same camera again: the delayed stop is cancelled, so capture and the encoder keep
            // running. ipcMac must not be null, because equals is called on it.
            if (pendingStop != null) {
                handler.removeCallbacks(pendingStop);
            }

            SpLogger.logWarn(TAG, "The action of stopping and starting to speak is so fast=" + ipcMac);
        } else if (currentIpcId != null) {
            // Another camera was active: its stop task is posted to run at once instead of after
            // the usual delay.
            scheduleRelease();

            //停止
            handler.removeCallbacks(stopRunnable);
            handler.post(stopRunnable);

            SpLogger.logWarn(TAG, "The action of switching ipc and speaking is so fast=" + ipcMac +
                    "=" + currentIpcId);
        }
        // Recorded before the init task is posted, so a later stopSpeaking for this id is
        // accepted.
        currentIpcId = ipcMac;

        //入队列
        ensureInitTask();

        // Posted on every start; initEncoder's guard skips the work if the encoder is already set
        // up.
        handler.post(initRunnable);

        // The capture helper is created once with a 2048 buffer. Blocks that arrive before the
        // encoder is initialized are dropped rather than encoded.
        if (audioBuffer == null) {
            audioBuffer = new AudioRecordHelper();
            audioBuffer.setBufferSize(2048);
            audioBuffer.addListener(new AudioRecordHelper.OnAudioDataListener() {
                @Override
                public void onAudioData(byte[] data, int len) {
                    //如果编码器已初始化
                    if (encoderInitialized) {
                        encodeAndDeliver(data, len);
                    }
                }
            });
        }
        // Voice type and pitch are applied again on every start.
        audioBuffer.setVoiceType(voiceType, pitch);
        //mic开始录音
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Posted after the init task, so capture starts on the handler thread only after
                // initEncoder has run.
                audioBuffer.startRecord();
            }
        });
    }

    /**
     * 停止说话
     */
    public void stopSpeaking(String ipcMac) {
        // A stop for any id other than the current camera is ignored, so a late stop from a
        // previous camera cannot end the new session.
        if (!ipcMac.equals(currentIpcId)) {
            SpLogger.logWarn(TAG, "The calling of switching ipc and speaking is so fast=" + ipcMac);
            return;
        }

        // Cleared before the delayed stop is scheduled, so the stop task can tell whether a new
        // start arrived meanwhile.
        speakRequested = false;

        if (stopRunnable == null) {
            stopRunnable = new Runnable() {
                @Override
                public void run() {
                    if (audioBuffer != null) {
                        //停止录音
                        audioBuffer.stopRecord();
                    }
                    scheduleRelease();

                    SpLogger.logWarn(TAG, "post release----=" + encoderInitialized + " wanted=" + speakRequested);
                    //如果没有需求了
                    if (!speakRequested) {
                        // Release is posted only if no start came in after the stop was requested,
                        // so a restart keeps the encoder.
                        handler.post(releaseRunnable);
                    }
                }
            };
        }
        //停止spk
        handler.removeCallbacks(stopRunnable);
        // Delayed by 800 ms: a stop at time t followed by a start on the same camera at t+300 ms
        // removes this task, and speech continues without a gap.
        handler.postDelayed(stopRunnable, 800);
    }

    /**
     * 确保初始化task
     */
    private void ensureInitTask() {
        if (initRunnable == null) {
            initRunnable = new Runnable() {
                @Override
                public void run() {
                    initEncoder();
                }
            };
        }
    }

    /**
     * 编码并交付
     *
     * @param pcm    数据
     * @param length 长度
     */
    private void encodeAndDeliver(byte[] pcm, int length) {
        if (audioListener == null) {
            return;
        }
        // Encoded output goes into a 2048-byte scratch array. A negative result is logged, zero
        // means no frame yet, and a positive length is copied into an array of exactly that size.
        byte[] encodedData = new byte[2048];
        int encodeLen = AudioEncoder.encode(encodedData, pcm, length);

        if (encodeLen < 0) {
            SpLogger.logError(TAG, "encode aac err=" + encodeLen);
            return;
        } else if (encodeLen == 0) {
            return;
        }

        byte[] arac = new byte[encodeLen];
        //copy
        System.arraycopy(encodedData, 0, arac, 0, encodeLen);

        //提交listener
        deliverFrame(arac, encodeLen, pcm, length);
    }

    public void setListener(DataCallback listener) {
        audioListener = listener;
    }

    /**
     * 交付数据
     *
     * @param aac      aac
     * @param aacLen   aac len
     * @param pcm      pcm
     * @param pcmBytes pcm byte count
     */
    private void deliverFrame(byte[] aac, int aacLen, byte[] pcm, int pcmBytes) {
        // Callers check audioListener for null just before this, in encodeAndDeliver.
        audioListener.onData(aac, aacLen, pcm, pcmBytes);
    }

}
