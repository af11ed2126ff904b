/*
 * Carries an ai_voice_box value meant to be OPEN (1) or CLOSE (0). newResPayload returns null, so
 * no typed response payload is supplied.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

public class AiVoiceBoxRes extends JsonRequest2 {
    public static final int OPEN = 1;
    public static final int CLOSE = 0;

    public int ai_voice_box;

    @Override
    public JsonPayload2 newResPayload() {
        return null;
    }

}
