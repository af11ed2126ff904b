/*
 * Wraps a Californium Request together with the client info kept by CoapPayload. One constructor
 * wraps a received request and copies its type, code, path, device id and query into the client
 * info. The other builds a new outgoing request from a CoapClientInfo, after which callers set
 * URI, payload, token and MID through the chaining setters. applyAckTimeout then uses one shared
 * timer thread to mark the request timed out, and serialize encodes it to bytes.
 */
package com.cydalin.spotmau.coredev.coap.extend;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import com.cydalin.spotmau.coredev.coap.CoapClientInfo;
import com.cydalin.exception.InvalidParamException;

import com.cydalin.common.json.JsonRequest2;
import com.cydalin.spotmau.coredev.command.impl.SequenceCounter;

import app.crypto.StaCipher;

import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.Request;
import org.eclipse.californium.core.network.serialization.Serializer;

/**
 * 对 californium Request 的封装
 */
public class CoapRequest extends CoapPayload<JsonRequest2> {
    /**
     * Shared by every instance; assignSeqNo draws its values from it.
     */
    public static SequenceCounter idGenerator = SequenceCounter.create32Bit();
    protected final Request request;
    /**
     * A single daemon thread serves all requests, so pending timeouts never keep the JVM from
     * exiting and they run one after another.
     */
    private static final ScheduledExecutorService ACK_TIMER = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "CoapAckTimer");
            t.setDaemon(true);
            return t;
        }
    });
    protected int seqNo;

    public CoapRequest(Request request) {
        super(new com.cydalin.spotmau.coredev.coap.CoapRequest());

        this.request = request;
        coapClient.type = this.request.getType();
        coapClient.code = this.request.getCode().value;

        coapClient.path = this.request.getOptions().getUriPathString();
        // The host is a fixed literal here, not taken from the request's source.
        coapClient.host = "255.255.255.255";
        coapClient.observeSeq = 8090;
        // This is null when no query element contains dev_id, from or fi.
        coapClient.requestId = CoapUtils.extractDevId(this.request.getOptions().getUriQuery());
        applyUriQuery(this.request.getOptions().getUriQueryString());

    }// ctor

    public CoapPayload setMessageId(int msgId) {
        request.setMID(msgId);
        return this;
    }

    protected void applyUriQuery(String uriQuery) {
        coapClient.addQueryString(uriQuery);
    }

    /**
     * 请求参数， 开启加密时内部会自动加密
     */
    public CoapRequest setPayload(String payload) {

        // The choice to encrypt is made at this call, so enabled must be set before it; changing
        // enabled later does not touch a payload already set.
        if (coapClient.enabled) {
            byte[] encp = StaCipher.encryptText(payload, label);
            request.setPayload(encp);
        } else {
            request.setPayload(payload);
        }

        return this;
    }

    /**
     * 目标节点的uri 值
     */
    public CoapRequest setUri(String target) {
        request.setURI(target);
        return this;
    }

    /**
     * 定义单次请求的超时时间
     */
    public void applyAckTimeout() {
        // Only a positive timeoutMillis sets a timeout of its own; otherwise the request keeps the
        // endpoint's defaults. The library has no per-request ack timeout, so the request is marked
        // timed out once that time has passed without an answer, which tells its observers.
        if (coapClient.timeoutMillis > 0) {
            ACK_TIMER.schedule(new Runnable() {
                @Override
                public void run() {
                    // Skips requests that were already answered, cancelled or already marked, so
                    // this task sets the mark at most once.
                    if (request.getResponse() == null && !request.isCanceled() && !request.isTimedOut()) {
                        request.setTimedOut(true);
                    }
                }
            }, coapClient.timeoutMillis, TimeUnit.MILLISECONDS);
        }
    }

    public void assignSeqNo() {

        this.seqNo = idGenerator.next();
    }

    public String getDeviceId() {
        return coapClient.requestId;
    }

    public int getMessageId() {
        return request.getMID();
    }

    public String getUriPath() {
        return coapClient.path;
    }

    public Request getRequest() {
        return request;
    }

    /**
     * Returns the same object as getRequest.
     */
    public Request getRawRequest() {
        return request;
    }

    public int getSeqNo() {
        return seqNo;
    }

    public byte[] getToken() {
        return request.getToken();
    }

    public byte[] serialize() {

        // The bytes reflect the MID, token, options and payload as they are at the time of the
        // call.
        return new Serializer().serialize(request).getBytes();

    }

    @Override
    public String toString() {
        return "Req{" +
                "mid=" + getMessageId() +
                coapClient + "}";
    }

    public CoapPayload setToken(byte[] token) {
        request.setToken(token);
        return this;
    }

    public CoapRequest(CoapClientInfo cr) throws InvalidParamException {
        super(cr);

        request = new Request(CoAP.Code.valueOf(cr.code));
        request.setType(coapClient.type);
        // coapVersion is written as the content-format option, and only when it is positive.
        if (coapClient.coapVersion > 0) {
            request.getOptions().setContentFormat(coapClient.coapVersion);
        }
    }


}// class
