/*
 * On the main thread after a failed download, logs the voice and sets the helper to error state
 * -1, which its listeners are told about.
 */
package com.cydalin.business.voice.manager;

import com.cydalin.common.log.SpLogger;

class DownloadFailTask implements Runnable {
    final DownloadCallback callback;

    DownloadFailTask(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        SpLogger.logDebug(VoicePlayerHelper.TAG, "download fail:" + callback.data);
        callback.helper.onPlayError();
    }
}
