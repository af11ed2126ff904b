/*
 * Declares the CoAP operations used to talk to devices. It covers building and parsing request,
 * response and ACK frames, and sending commands and binds with asynchronous callbacks. It also
 * manages secure keys per uid and key-acquisition tasks, and registers listeners for device state,
 * event and online notifications. A raw notification frame first goes through
 * prepareDevNotification, and the resulting CNotification is then passed with a payload object to
 * a parse method.
 */
package com.cydalin.core.coap.interfaces;

import com.cydalin.common.ResultCallback;
import com.cydalin.core.coap.bean.CBindDevReqPayload;
import com.cydalin.core.coap.bean.CNotification;
import com.cydalin.core.coap.bean.CRes;
import com.cydalin.core.coap.bean.CSubscribeReqPayload;
import com.cydalin.core.coap.bean.CTarget;
import com.cydalin.core.command.bean.Payload;
import com.cydalin.core.command.bean.Reply;
import com.cydalin.core.hal.bean.Device;

import java.util.concurrent.ScheduledExecutorService;

import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.CoAP.ResponseCode;
import org.eclipse.californium.core.coap.Request;
import org.eclipse.californium.core.coap.Response;

public interface ICoap {
    /**
     * The deprecated subscribe and unsubscribe pairs build request bytes for a uid and read
     * response bytes back into a CRes.
     */
    @Deprecated
    byte[] makeSubscribeRequest(String uid, CSubscribeReqPayload payload);

    @Deprecated
    CRes parseSubscribeResponse(byte[] bytesOfRes);

    @Deprecated
    byte[] makeUnsubscribeRequest(String uid, String nonce);

    @Deprecated
    CRes parseUnsubscribeResponse(byte[] bytesOfRes);

    /**
     * Keys are tracked per uid, with each update carrying the next key and a short version.
     */
    void updateSecureKey(String uid, String nextKey, short version);

    boolean hasSecureKey(String uid);

    void removeExpiredSecureKey(String uid);

    void clearSecureKeys();

    /**
     * Registered listeners are told through OnKeyAcquiringListener when a key is acquired or
     * invalid.
     */
    void addOnKeyAcquiringListener(OnKeyAcquiringListener listener);

    void removeOnKeyAcquiringListener(OnKeyAcquiringListener listener);

    /**
     * Tasks are added with a Device but removed by uid string.
     */
    void addKeyAcquireTask(Device device);

    void removeKeyAcquireTask(String uid);

    void updateUid(String uid);

    Reply parseFindingResponse(byte[] resFrame);

    void setOnDevStateListener(OnDevStateListener listener);

    void setOnDevEventListener(OnDevEventListener listener);

    void setOnDevOnlineListener(OnDevOnlineListener listener);

    /**
     * Bind, command and reset results arrive through ResultCallback rather than return values.
     */
    void bindDevice(CTarget dev, CBindDevReqPayload payload, ResultCallback<String> callback);

    void sendCmd(int cmdId, CTarget dev, String uid, String cmd, ResultCallback<Reply> callback);

    /**
     * Fire-and-forget variant of sendCmd with no callback.
     */
    void sendCmdWithoutResponse(int cmdId,CTarget dev,String uid,String cmd);

    /**
     * Frame-level counterparts that return raw request bytes or parse raw response bytes into a
     * Reply.
     */
    byte[] makeFindingRequest(int cmdId, String uid);

    Reply parseCmdResponse(byte[] resFrame);

    byte[] makeCmdRequest(int cmdId, String uid, String sessionKey, String cmd);

    CNotification prepareDevNotification(byte[] reqFrame);

    <T extends Payload> void parseDevNotification(CNotification devNofity, T childPayload);

    <T extends Payload> void parseDevEncryptedNotification(CNotification devNofity, T payload);

    void resetCBox(CTarget dev, ResultCallback<String> callback);

    /**
     * One ACK overload answers a Californium Request, and the other builds the frame from a
     * command id and uid; getACKResponse returns a Response object instead of bytes.
     */
    byte[] makeACKResponse(Request request, CoAP.ResponseCode respCode);

    byte[] makeACKResponse(int cmdId, String uid, ResponseCode respCode);

    Response getACKResponse(Request request, CoAP.ResponseCode respCode);

    void setExecutor(ScheduledExecutorService executor);

    interface OnKeyAcquiringListener {
        void onKeyAcquired(Device device, String sessionKey);

        void onKeyInvalid(String did);
    }
}
