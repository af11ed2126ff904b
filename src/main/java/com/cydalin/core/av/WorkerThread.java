package com.cydalin.core.av;

/**
 * A player thread that can be held and released. It starts held; interrupt ends it.
 */
abstract class WorkerThread extends Thread {
    final SPMediaPlayer player;
    private boolean paused = true;

    WorkerThread(SPMediaPlayer player, String name) {
        super(name);
        this.player = player;
    }

    final synchronized void pauseWork() {
        paused = true;
    }

    final synchronized void resumeWork() {
        paused = false;
        notifyAll();
    }

    final synchronized void waitWhilePaused() throws InterruptedException {
        while (paused) {
            wait();
        }
    }
}
