package com.cydalin.business.voice.manager;

/**
 * Starts playback of the downloaded voice; playVoice moves the call to the player thread.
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
