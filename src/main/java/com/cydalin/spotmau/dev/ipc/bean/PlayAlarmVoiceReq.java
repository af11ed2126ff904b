/*
 * Request to play the alarm voice for a given duration. valid always returns 0, and the response
 * is a bare JsonPayload2.
 */
package com.cydalin.spotmau.dev.ipc.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

public class PlayAlarmVoiceReq extends JsonRequest2 {

    /**
     * duration has no initializer, so the value set here is kept even though the field is declared
     * below.
     */
    public PlayAlarmVoiceReq(int duration) {
        this.duration = duration;
    }

    /**
     * The duration of play alarm voice
     */
    public int duration;

    @Override
    public int valid() {
        return 0;
    }

    @Override
    public JsonPayload2 newResPayload() {
        return new JsonPayload2();
    }

    @Override
    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append("PlayAlarmVoice{");
        b.append("duration=").append(duration);
        b.append('}');
        return b.toString();
    }
}
