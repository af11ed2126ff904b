package com.cydalin.core.av;

import java.util.concurrent.TimeUnit;

/**
 * On each clock tick (pickSignal) takes the newest video frame and the audio buffers that are due
 * at the current time and hands them to the render threads. Frames that are already late are
 * skipped; what a held render thread does not take within a tick is dropped.
 */
class FramePickThread extends WorkerThread {
    private static final long HAND_OVER_MS = 40;

    FramePickThread(SPMediaPlayer player, String name) {
        super(player, name);
    }

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {
                player.pickSignal.take();
                long now = player.currentTime.get();

                VideoFrame picked = null;
                VideoFrame head;
                while ((head = player.videoFrames.peek()) != null && head.pts <= now) {
                    picked = player.videoFrames.poll();
                }
                if (picked != null) {
                    player.lastPickTime.set(picked.pts);
                    player.videoClock.set(picked.pts);
                    player.bitmapQueue.offer(picked.bitmap, HAND_OVER_MS, TimeUnit.MILLISECONDS);
                }

                AudioBuffer buffer;
                while ((buffer = player.audioFrames.peek()) != null && buffer.pts <= now) {
                    player.audioFrames.poll();
                    player.pcmQueue.offer(buffer, HAND_OVER_MS, TimeUnit.MILLISECONDS);
                }
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }
}
