/*
 * Request payload that carries an array of channel names, built either with the array or empty so
 * it can be filled later.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

public class ChannelsPayload extends JsonRequest2 {
    public String[] channels;

    public ChannelsPayload(String[] channels){
        this.channels=channels;
    }
    public ChannelsPayload(){
    }

    @Override
    public int valid() {
        return 0;
    }

    /**
     * Pairs no response object with this request; the result is null.
     */
    @Override
    public JsonPayload2 newResPayload() {
        return null;
    }
}
