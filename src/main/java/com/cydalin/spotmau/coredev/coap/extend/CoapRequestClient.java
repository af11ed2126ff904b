/*
 * Extends Californium's CoapClient so each outgoing CoapRequest can carry a private
 * MessageObserver that reports to a ResponseCallback. sendRequest attaches the observer and then
 * sends. The observer reports a response through onLoad, and a reject (-1) or a timeout (1000)
 * through onFailure. On every retransmission it renumbers and rebuilds the payload. The observer
 * removes itself after any final outcome. Callbacks run on the executor given to setExecutor when
 * there is one, and otherwise on the thread that raised the event.
 */
package com.cydalin.spotmau.coredev.coap.extend;

import android.text.TextUtils;

import com.cydalin.common.log.SpLogger;

import java.util.concurrent.ExecutorService;

import org.eclipse.californium.core.CoapClient;
import org.eclipse.californium.core.CoapResponse;
import org.eclipse.californium.core.coap.MessageObserver;
import org.eclipse.californium.core.coap.Request;
import org.eclipse.californium.core.coap.Response;

/**
 * client
 */
public class CoapRequestClient extends CoapClient {
    // The library keeps its executor private; the one handed in is kept here for the observers.
    private ExecutorService executor;

    /**
     * Keeps the executor locally as well as passing it to the library, because the observers need
     * it to decide where callbacks run.
     */
    @Override
    public CoapClient setExecutor(ExecutorService executor) {
        this.executor = executor;
        return super.setExecutor(executor);
    }

    private ExecutorService getExecutor() {
        return executor;
    }


    /**
     * With a null callback no observer is attached, so the request is sent fire-and-forget and
     * retransmissions keep their original sequence number and payload.
     */
    public void sendRequest(ResponseCallback callback, CoapRequest coapRequest) {
        if (callback != null) {
            Request request = coapRequest.getRequest();
            MessageObserver observer= new RequestObserver(callback, coapRequest);
            request.addMessageObserver(observer);
        }
        SpLogger.logDebug("CoapPxC", "send request#" + coapRequest.getDeviceId() + "-" + coapRequest.getMessageId());
        this.send(coapRequest.getRequest());
    }

    private class RequestObserver implements MessageObserver {
        protected final ResponseCallback callback;
        protected final CoapRequest request;

        private RequestObserver(ResponseCallback callback, CoapRequest request) {
            this.callback = callback;
            this.request = request;
        }

        /**
         * Without an executor, onLoad runs directly on the library thread that delivered the
         * message, and its exceptions are not caught here. With one, exceptions are logged and
         * swallowed so they cannot kill the worker.
         */
        private void deliverResponse(final CoapResponse response) {
            ExecutorService executor = getExecutor();
            if (executor == null) {
                callback.onLoad(response);
            } else {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            callback.onLoad(response);
                        } catch (Throwable t) {
                            SpLogger.logDebug("CoapPxC", "Exception while handling response: " + t);
                        }
                    }
                });
            }
        }

        @Override
        public void onRetransmission() {
            try {
                // Each resend takes a new sequence number, so the payload must be rebuilt. For
                // clients not on coapVersion 4, the JSON is wrapped by buildSerialPayload with the
                // new number. Version 4 resends the plain JSON.
                int previous = request.getSeqNo();
                request.assignSeqNo();
                String payload = request.getPayloadJson();
                if (request.getCoapClient().coapVersion != 4) {
                    payload = CoapUtils.buildSerialPayload(request.getUriPath(), request.getPayloadJson(), request.getSeqNo());
                }
                // The old bytes are cleared first, so when the rebuilt payload is empty the
                // retransmission goes out with no payload instead of the stale one.
                request.getRequest().setBytes(null);
                if (!TextUtils.isEmpty(payload)) {
                    request.setPayload(payload);
                }
                SpLogger.logDebug("CoapPxC", "retransmission@" + previous + ":" + request.getSeqNo() + "[" + request.getUriPath() + "#" + request.getMessageId() + "]====");
            } catch (Exception e) {
                SpLogger.logDebug("CoapPxC", "retransmission err==" + e);
            }
        }

        @Override
        public void onResponse(Response response) {
            // The empty anonymous subclass is what lets this package reach CoapResponse's
            // protected constructor. A null Response is passed on as null.
            deliverResponse(response != null ? new CoapResponse(response) {} : null);
            detach();
        }

        /**
         * A bare acknowledgement is not a final outcome, so the observer stays attached and waits
         * for the separate response or a timeout.
         */
        @Override
        public void onAcknowledgement() {
        }

        @Override
        public void onReject() {
            // A reject reports state -1 and a timeout reports 1000. Both detach afterwards, so no
            // later event can report the same request twice.
            deliverFailure(-1);
            detach();
        }

        @Override
        public void onTimeout() {
            deliverFailure(1000);
            detach();
        }

        private void deliverFailure(final int state) {
            ExecutorService executor = getExecutor();
            if (executor == null) {
                callback.onFailure(state);
            } else {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            callback.onFailure(state);
                        } catch (Throwable t) {
                            SpLogger.logDebug("CoapPxC", "Exception while handling failure: " + t);
                        }
                    }
                });
            }
        }

        @Override
        public void onCancel() {
            // A cancel only detaches and logs; the callback is never told, so a caller waiting on
            // it gets neither onLoad nor onFailure.
            detach();
            SpLogger.logError("CoapPxC", "cancel@" + request.getSeqNo() + "[" + request.getUriPath() + "#" + request.getMessageId() + "]====");
        }

        /**
         * Removes this observer from the underlying Californium request. It is called after each
         * final event (response, reject, timeout, cancel).
         */
        public void detach() {
            if (request != null) {
                request.getRequest().removeMessageObserver(this);
            }
        }
    }
}
