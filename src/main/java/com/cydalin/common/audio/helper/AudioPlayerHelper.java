/*
 * Streams PCM audio to an AudioTrack through a background queue worker. write wraps the caller's
 * bytes in an AudioChunk and enqueues it on the AudioPusher, whose queue holds at most 30 items.
 * The worker's onStart creates and starts the track, onProcess writes each item to it, and onStop
 * stops and releases it. start and stop create and tear down the pusher, and stop waits for the
 * worker to end. pause and resume only toggle a flag that makes write drop new data and onProcess
 * write nothing. Before each write the backlog size picks a slight speed-up so a growing queue
 * drains faster.
 */
package com.cydalin.common.audio.helper;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.worker.QueueWorker;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class AudioPlayerHelper {

    private final int audioFormat;
    private final int channelConfig;
    private final int sampleRate;

    private volatile boolean started = false;
    private volatile boolean paused = false;

    private AudioTrack audioTrack;
    /**
     * Volatile because write reads it on caller threads while stop clears it.
     */
    volatile AudioPusher pusher;

    public AudioPlayerHelper(int channelConfig, int sampleRate, int audioFormat) {
        this.audioFormat = audioFormat;
        this.channelConfig = channelConfig;
        this.sampleRate = sampleRate;
    }

    /**
     * getMinBufferSize returns an error code for an unsupported rate, channel or format. The track
     * is built once with that minimum buffer in streaming mode and kept for reuse. Any failure
     * returns false, and onStart answers that by releasing the track.
     */
    private boolean startTrack() {
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        if (minBufferSize == AudioTrack.ERROR_BAD_VALUE || minBufferSize == AudioTrack.ERROR) {
            SpLogger.logError("AudioPlayerHelper", "init audio track err when get min buffer-" + minBufferSize);
            return false;
        }
        try {
            if (audioTrack == null) {
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, audioFormat, minBufferSize, AudioTrack.MODE_STREAM);
            }
            // 开始播放
            audioTrack.play();
        } catch (IllegalArgumentException e) {
            SpLogger.logError("AudioPlayerHelper", "init audio track err-" + e);
            return false;
        } catch (IllegalStateException e) {
            SpLogger.logError("AudioPlayerHelper", "init audio track err-" + e);
            return false;
        } catch (Exception e) {
            SpLogger.logError("AudioPlayerHelper", "init audio track err-" + e);
            return false;
        }
        return true;
    }

    private void releaseTrack() {
        if (audioTrack != null) {
            SpLogger.logDebug("AudioPlayerHelper", "release audio track!!!");
            audioTrack.release();
            audioTrack = null;
        }
    }

    /**
     * Written by the worker from the queue size just before each write.
     */
    private int pendingCount = 0;

    // 根据队列中积压的数据量调整播放速度
    protected void adjustPlaybackSpeed() {
        if (!speedEnabled) {
            return;
        }
        if (!started) {
            return;
        }
        if (pendingCount < 1) {
            return;
        }
        float speed = 1.0f;
        if (pendingCount > 25) {
            speed = 1.2f;
        } else if (pendingCount > 20) {
            speed = 1.1f;
        } else if (pendingCount > 13) {
            speed = 1.05f;
        } else if (pendingCount > 11) {
            speed = 1.03f;
        } else if (pendingCount > 7) {
            speed = 1.01f;
        }
        setPlaybackSpeed(speed);
    }

    public void resume() {
        if (!started) {
            return;
        }
        paused = false;
    }

    /**
     * The flag is set only after the worker is started; a second start while running does nothing.
     */
    public void start() {
        if (started) {
            return;
        }
        pusher = new AudioPusher();
        pusher.startWorker();
        started = true;
    }

    public void stop() {
        if (!started) {
            return;
        }
        // The pusher is detached and started cleared before waiting, so write calls made during
        // shutdown return early.
        pusher.stopWorker();
        AudioPusher tmp = pusher;
        pusher = null;
        started = false;
        try {
            tmp.awaitStop();
        } catch (InterruptedException e) {
            SpLogger.logDebug("AudioPlayerHelper", "stop audio player interrupted.");
        }
    }

    public void pause() {
        if (!started) {
            return;
        }
        paused = true;
    }

    /**
     * Play an audio
     *
     * @param data   PCM data buffer
     * @param offset data start offset
     * @param length buffer length
     */
    public void write(byte[] data, int offset, int length) {
        if (pusher == null || paused || !started)
            return;
        pusher.enqueue(new AudioChunk(data, offset, length), 60000, TimeUnit.SECONDS);
    }

    /**
     * 设置播放器倍率，基于采样率
     *
     * @param speed the target speed ratio
     */
    private void setPlaybackSpeed(float speed) {
        if (!started) {
            return;
        }
        // Below API 23 speed is applied by changing the sample rate, so 8000 Hz at 1.05 becomes
        // 8400 Hz, which also raises the pitch. From API 23 on, setPlaybackParams changes the
        // speed alone.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
            audioTrack.setPlaybackRate((int) (sampleRate * speed));
        } else {
            audioTrack.setPlaybackParams(audioTrack.getPlaybackParams().setSpeed(speed));
        }
    }

    private boolean speedEnabled = true;

    /**
     * Holds the caller's array itself, so its bytes should stay unchanged until the worker has
     * written them.
     */
    public static class AudioChunk {
        private final int offset;

        public final byte[] data;
        public final int length;

        public AudioChunk(byte[] data, int offset, int length) {
            this.data = data;
            this.offset = offset;
            this.length = length;
        }
    }

    private class AudioPusher extends QueueWorker<Object> {

        public AudioPusher() {
            super("AudioPusher", new LinkedBlockingQueue<Object>(30));
        }

        @Override
        protected void onStop() {
            if (audioTrack == null) {
                return;
            }
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }

        @Override
        protected boolean onStart() {
            boolean res = startTrack();
            if (!res) {
                releaseTrack();
            }
            return res;
        }

        @Override
        protected boolean onProcess(Object input) {
            // Items taken while the track is not playing or playback is paused are consumed
            // without output.
            if (audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING && !paused) {
                pendingCount = queueSize();
                adjustPlaybackSpeed();
                // The ByteBuffer overload with blocking mode exists only from API 21. Chunks use
                // the byte-array overload, which writes length bytes starting at offset.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (input instanceof ByteBuffer)) {
                    audioTrack.write((ByteBuffer) input, ((ByteBuffer) input).remaining(), AudioTrack.WRITE_BLOCKING);
                } else if (input instanceof AudioChunk) {
                    AudioChunk chunk = (AudioChunk) input;
                    audioTrack.write(chunk.data, chunk.offset, chunk.length);
                }
            }
            return true;
        }
    }
}
