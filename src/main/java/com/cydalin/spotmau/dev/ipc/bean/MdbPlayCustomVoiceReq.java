/*
 * Request asking the device to play a stored custom voice chosen by id. valid always reports 0,
 * and the response is a bare JsonPayload2.
 */
package com.cydalin.spotmau.dev.ipc.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

public class MdbPlayCustomVoiceReq extends JsonRequest2 {

    /**
     * The id of the custom voice
     */
    public int id;

    public MdbPlayCustomVoiceReq(int id) {
        this.id = id;
    }

    @Override
    public int valid() {
        return 0;
    }

    @Override
    public JsonPayload2 newResPayload() {
        // Builds a fresh generic payload on each call, carrying only what JsonPayload2 itself
        // defines.
        return new JsonPayload2();
    }

    @Override
    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append("MdbPlayCustomVoice{");
        b.append("id=").append(id);
        b.append('}');
        return b.toString();
    }
}
