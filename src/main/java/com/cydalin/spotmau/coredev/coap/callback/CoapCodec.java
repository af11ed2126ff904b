/*
 * Declares the codec contract that turns Californium CoAP requests and responses into this
 * project's request and response types, and encodes client parameters. Being a
 * DeviceEventListener, an implementation also receives device events.
 */
package com.cydalin.spotmau.coredev.coap.callback;

import com.cydalin.spotmau.coredev.api.DeviceEventListener;
import com.cydalin.spotmau.coredev.coap.CoapClientInfo;
import com.cydalin.exception.ExpiredKeyException;
import com.cydalin.spotmau.coredev.coap.extend.CoapRequest;
import com.cydalin.spotmau.coredev.coap.extend.CoapResponse2;
import com.cydalin.exception.InvalidParamException;

import java.util.regex.PatternSyntaxException;

import org.eclipse.californium.core.coap.Request;
import org.eclipse.californium.core.coap.Response;

/**
 * CoAP 逻辑接口
 */
public interface CoapCodec extends DeviceEventListener {

    /**
     * isEncrypt tells the implementation whether the payload must be decrypted first; an expired
     * key and malformed input come back as the declared exceptions.
     */
    CoapRequest parseRequest(Request req, boolean isEncrypt)
            throws InvalidParamException, ExpiredKeyException, NumberFormatException, PatternSyntaxException;

    CoapResponse2 parseResponse(Response resp, boolean isEncrypt, String method)
            throws ExpiredKeyException, NumberFormatException;

    /**
     * Builds a parameter string from client info, a version and aesKeyExp; bad input is reported
     * as InvalidParamException.
     */
    String encodeParam(CoapClientInfo req, String version, int aesKeyExp) throws InvalidParamException;
}
