package com.cydalin.core.av;

import android.os.Handler;
import android.os.SystemClock;

/**
 * The playback clock, run on the player's timer thread while playing: every tick it moves the
 * current time (start position plus the time played, paused spans left out), signals the frame
 * picker, and ends playback once the stream is read and every queue is drained.
 */
class ProgressTask implements Runnable {
    static final long TICK_MS = 40;
    private static final Object SIGNAL = new Object();

    private final SPMediaPlayer player;
    private long startRealtime = -1;
    private long startPosition = 0;

    ProgressTask(SPMediaPlayer player) {
        this.player = player;
    }

    /** The clock starts again from position (ms) at the next tick. */
    void restart(long position) {
        startRealtime = -1;
        startPosition = position;
    }

    @Override
    public void run() {
        if (!PlayerState.Playing.equals(player.mediaState.get())) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (startRealtime < 0) {
            startRealtime = now;
            player.totalPausedTime.set(0);
        }
        long position = startPosition + (now - startRealtime - player.totalPausedTime.get());
        long duration = player.duration.get();
        if (duration > 0 && position > duration) {
            position = duration;
        }
        player.setCurrentTime(position);
        player.onProgress(position);
        player.pickSignal.offer(SIGNAL);

        if (player.decodeFinished.get() && player.videoPackets.isEmpty() && player.videoFrames.isEmpty()
                && player.audioPackets.isEmpty() && player.audioFrames.isEmpty()) {
            player.eventHandler.sendEmptyMessage(EventHandler.MSG_FINISHED);
            return;
        }
        Handler timer = player.timerHandler;
        if (timer != null) {
            timer.postDelayed(this, TICK_MS);
        }
    }
}
