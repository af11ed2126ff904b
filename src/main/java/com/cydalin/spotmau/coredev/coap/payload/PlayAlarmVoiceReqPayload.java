/*
 * Request that carries one voice_type integer set by the constructor, with a bare JsonPayload2 as
 * reply and a toString that shows the type.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

public class PlayAlarmVoiceReqPayload extends JsonRequest2 {
    public int voice_type;

    public PlayAlarmVoiceReqPayload(int voice_type) {
        this.voice_type = voice_type;
    }

    /**
     * Makes no range check on voice_type, so every value passes.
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
        return "PlayAlarmVoice{" +
                "voice_type=" + voice_type +
                '}';
    }
}
