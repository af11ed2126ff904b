/*
 * Abstract base for one side of a CoAP exchange, holding the client the message belongs to, a
 * typed JSON payload and a free-form label. getPayloadJson turns the payload into the text that is
 * sent.
 */
package com.cydalin.spotmau.coredev.coap.extend;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;
import com.cydalin.spotmau.coredev.coap.CoapClientInfo;

/**请求/回复载体
 */
public abstract class CoapPayload<T extends JsonResult> {
    /**Coap请求客户端*/
    protected final CoapClientInfo coapClient;
    /**数据载体*/
    protected T payload;
    /**标识*/
    protected String label;

    protected CoapPayload(CoapClientInfo coapClient){
        this.coapClient=coapClient;
    }

    /**
     * Get coap request client
     */
    public CoapClientInfo getCoapClient() {
        return coapClient;
    }

    /**
     * Get request/reply payload
     */
    public T getPayload() {
        return payload;
    }

    /**
     * Get request/reply payload as json string.
     */
    public String getPayloadJson() {
        // Assigning T to JsonPayload compiles because JsonResult is a JsonPayload. A null payload,
        // a null or empty toJson result and the literal "null" all become "{}", so callers always
        // get object text.
        JsonPayload json = this.payload;
        if (json == null) {
            return "{}";
        }
        String s = json.toJson();
        if (s != null && !"null".equals(s) && !s.isEmpty()) {
            return s;
        }
        return "{}";
    }

    /**
     * Get request/reply label.
     */
    public String getLabel() {
        return label;
    }

    public void setPayload(T payload) {
        this.payload = payload;
    }

    /**
     * Returns this so the label can be chained onto construction; setPayload has no such return.
     */
    public CoapPayload<T> setLabel(String label) {
        this.label = label;
        return this;
    }
}
