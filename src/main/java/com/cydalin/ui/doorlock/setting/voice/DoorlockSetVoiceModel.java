/*
 * Model for the voice screen: requestSetVoice forwards the chosen level and the reply callback to
 * the door lock's setVoice, and the presenter reads the result code from that callback.
 */
package com.cydalin.ui.doorlock.setting.voice;

import android.content.Intent;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.ui.base.DoorLockModel;

public class DoorlockSetVoiceModel extends DoorLockModel {

    public DoorlockSetVoiceModel(Intent intent) {
        super(intent);
    }

    /**
     * 设置语音
     */
    public void requestSetVoice(int voice, ResultCallback<JsonPayload2> callback) {
        doorLock.setVoice(voice, callback);
    }
}
