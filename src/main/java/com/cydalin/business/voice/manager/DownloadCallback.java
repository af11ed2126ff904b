/*
 * Gets the download result for one voice and posts a DownloadSuccessTask or DownloadFailTask to
 * the helper's main-thread handler, so the follow-up runs on the main thread and not on the
 * downloader's thread.
 */
package com.cydalin.business.voice.manager;

import app.download.DownloadListener;
import com.cydalin.business.voice.bean.VoiceData;

class DownloadCallback implements DownloadListener {

    final VoicePlayerHelper helper;
    final VoiceData data;

    DownloadCallback(VoicePlayerHelper helper, VoiceData voice) {
        this.helper = helper;
        this.data = voice;
    }

    @Override
    public void onProgress(String url, int progress) {
    }

    @Override
    public void onSuccess(String url, String path) {
        helper.mainHandler.post(new DownloadSuccessTask(this));
    }

    @Override
    public void onFailure(String url) {
        helper.mainHandler.post(new DownloadFailTask(this));
    }
}
