package com.cydalin.core.av;

import android.graphics.Bitmap;

import java.util.concurrent.TimeUnit;

/**
 * Draws the picked pictures on the player's surface while playing and the surface exists.
 */
class VideoRenderThread extends WorkerThread {

    VideoRenderThread(SPMediaPlayer player, String name) {
        super(player, name);
    }

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {
                waitWhilePaused();
                Bitmap bitmap = player.bitmapQueue.poll(100, TimeUnit.MILLISECONDS);
                if (bitmap != null && player.surfaceReady) {
                    player.drawFrame(bitmap);
                }
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }
}
