/*
 * Wraps a received Californium Response with an error code and message that callers fill in after
 * construction. Integer.MIN_VALUE marks the code as not yet set.
 */
package com.cydalin.spotmau.coredev.coap.extend;

import com.cydalin.common.json.JsonPayload2;

import org.eclipse.californium.core.coap.Response;

/**
 * 对 californium Response 的封装
 */
public class CoapResponse2 extends CoapPayload<JsonPayload2> {

    protected final Response response;

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    protected int errorCode = Integer.MIN_VALUE;// 未设置
    protected String errorMessage;

    public CoapResponse2(Response response) {
        // Starts with empty client info; the path, query and device id are not read from the
        // response here.
        super(new com.cydalin.spotmau.coredev.coap.CoapRequest());

        this.response = response;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getMessageId() {
        return response.getMID();
    }

    public Response getResponse() {
        return response;
    }

    public boolean isErrorUnset() {
        return errorCode == Integer.MIN_VALUE;
    }

    public boolean isOk() {
        // Only exactly 200 counts as success; the unset value and every other code return false.
        return errorCode == 200;
    }

    @Override
    public String toString() {
        return "Res{" +
                "mid= " + getMessageId() +
                ", err= " + errorCode + "[" + errorMessage + "]" +
                " " + coapClient +
                '}';
    }


}// class
