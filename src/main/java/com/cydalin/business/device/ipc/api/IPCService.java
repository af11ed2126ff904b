package com.cydalin.business.device.ipc.api;

import com.cydalin.common.ResultCallback;
import com.cydalin.core.command.bean.ReqPayload;

/**
 * Sends a camera's cloud requests (bind, unbind, operation logs); the callback gets 200 and true
 * on success, else the error code and false.
 */
public interface IPCService {

    void request(String requestTag, ReqPayload req, ResultCallback<Boolean> callback);
}
