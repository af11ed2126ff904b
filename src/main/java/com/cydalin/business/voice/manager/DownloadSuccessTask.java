package com.cydalin.business.voice.manager;

/**
 * Starts playback of the downloaded voice on the main thread, not the player thread.
 */
class DownloadSuccessTask implements Runnable {
    final DownloadCallback callback;

    DownloadSuccessTask(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.helper.playVoice(callback.data);
    }
}
