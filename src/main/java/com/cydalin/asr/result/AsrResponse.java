/*
 * Response holder that pairs a status code with a VoiceResult and a context string.
 */
package com.cydalin.asr.result;

import com.cydalin.asr.model.VoiceResult;

public class AsrResponse {

    public int status;

    public VoiceResult result;

    public String context;

}
