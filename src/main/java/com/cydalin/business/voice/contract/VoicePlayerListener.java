/*
 * Receives status codes and percent progress from VoicePlayerHelper, which posts both on the main
 * thread.
 */
package com.cydalin.business.voice.contract;

import com.cydalin.business.voice.bean.VoiceData;

public interface VoicePlayerListener {

    void onStatusChanged(VoiceData item, int state);

    void onProgress(VoiceData item, int progress);
}
