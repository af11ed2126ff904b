/*
 * Request that pairs a voice integer with a password, answered by a bare JsonPayload2.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

public class VoicePwdPayload extends JsonRequest2 {
    public int voice;
    public String pwd;

    public VoicePwdPayload(int voice,String pwd) {
        this.voice=voice;
        this.pwd=pwd;
    }

    /**
     * Accepts every combination, including a null pwd.
     */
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
        return "DLookSetVoiceReqPayload{" +
                "voice=" + voice +
                ", pwd='" + pwd + '\'' +
                '}';
    }

    /**
     * Leaves pwd null, so only voice is set.
     */
    public VoicePwdPayload(int voice) {
        this.voice = voice;
    }
}
