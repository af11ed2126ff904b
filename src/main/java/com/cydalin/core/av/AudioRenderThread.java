package com.cydalin.core.av;

import java.util.concurrent.TimeUnit;

/**
 * Writes the picked PCM buffers to the player's AudioTrack while playing; the audio clock follows
 * the last buffer written.
 */
class AudioRenderThread extends WorkerThread {

    AudioRenderThread(SPMediaPlayer player, String name) {
        super(player, name);
    }

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {
                waitWhilePaused();
                AudioBuffer buffer = player.pcmQueue.poll(100, TimeUnit.MILLISECONDS);
                if (buffer != null) {
                    player.writeAudio(buffer);
                    player.audioClock.set(buffer.pts);
                }
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }
}
