/*
 * Plays queued PCM blocks on its own thread through a streaming AudioTrack, blocking on the shared
 * queue until a block arrives. The playing flag decides whether a block restarts the track or is
 * discarded with the rest of the queue; an interrupt stops the track, and shutdown ends the loop
 * and releases it.
 */
package com.cydalin.asr.aiui;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.cydalin.common.log.SpLogger;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class TtsPlayerThread extends Thread {

    private AtomicBoolean stopped;
    private AudioTrack audioTrack;
    private AtomicBoolean playing;
    private ArrayBlockingQueue<byte[]> audioQueue;

    /**
     * The engine owns and fills the queue; this thread takes from it and clears it.
     */
    public TtsPlayerThread(int sampleRate, int bufferSize, ArrayBlockingQueue<byte[]> queue) {
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_CONFIGURATION_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        audioQueue = queue;
        stopped = new AtomicBoolean(false);
        playing = new AtomicBoolean(false);
    }

    public void shutdown() {
        stopped.set(true);
        interrupt();
        SpLogger.logError("IFLYEngine", "destroyTTSThread!!!");
    }

    public void startPlay(){
        SpLogger.logDebug("IFLYEngine", "startPlay");
        // Only sets the flag; the next block taken restarts a stopped track in run.
        playing.set(true);
    }

    /**
     * Interrupting a track that is not stopped makes run() pause, flush and stop it; the queue is
     * emptied here.
     */
    public void stopPlay(){
        SpLogger.logDebug("IFLYEngine", "stopPlay");
        playing.set(false);
        audioQueue.clear();
        if(null == audioTrack){
            return;
        }

        if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
            interrupt();
        }
    }

    @Override
    public void run() {
        startPlay();
        while (null != stopped && !stopped.get()) {
            try {
                // 取数据给audioTrack播放
                byte[] audio = audioQueue.take(); // 如果队列为空，阻塞
                // A block is written directly only while the track plays; otherwise a wanted
                // playback restarts the track, and an unwanted one drops the block and empties the
                // queue.
                if (!isInterrupted() && !stopped.get() && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    // 如果音频正在播放，写入audioTrack的缓冲区
                    audioTrack.write(audio, 0, audio.length);
                } else if(playing.get()) {
                    // 如果音频停止了，重新启动播放
                    SpLogger.logDebug("IFLYEngine", "AudioTrack need play");
                    audioTrack.play();
                    audioTrack.write(audio, 0, audio.length);
                }else{
                    audioTrack.pause();
                    audioTrack.flush();
                    audioQueue.clear();
                    SpLogger.logError("IFLYEngine", "dose not speak");
                }
            } catch (InterruptedException e) {
                // Reached on an interrupt from stopPlay or shutdown; the track is stopped and the
                // loop continues, ending only once shutdown has set stopped.
                if (audioTrack != null) {
                    audioTrack.pause();
                    audioTrack.flush();
                    audioTrack.stop();
                    if (!playing.get()) {
                        audioQueue.clear();
                        playing.set(false);
                    }
                    SpLogger.logError("IFLYEngine", "AudioTrack stop");
                    continue;
                }
                break;
            }
        }

        if (null != audioTrack) {
            audioTrack.release();
            audioTrack = null;
        }
        stopped = null;
        SpLogger.logError("IFLYEngine", "TTSThread finish");
    }
}
