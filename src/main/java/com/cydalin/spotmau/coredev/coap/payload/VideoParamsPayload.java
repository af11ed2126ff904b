/*
 * Request with fps, resol, audio and encry integers, all 0 until assigned after construction; its
 * reply is read into LiveRes to get the secret key.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

public class VideoParamsPayload extends JsonRequest2 {
    public int fps;
    public int resol;
    public int audio;
    public int encry;

    public VideoParamsPayload(){

    }

    @Override
    public int valid() {
        return 0;
    }

    @Override
    public JsonPayload2 newResPayload() {
        return new LiveRes();
    }
}
