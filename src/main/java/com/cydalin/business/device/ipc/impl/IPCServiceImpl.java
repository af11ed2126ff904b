/*
 * Picks one cloud path for each camera request by its class and sends the request through
 * CloudAPI, turning the success/error result into a code and a flag. request works out the path
 * once and uses it for both the call and the log lines.
 */
package com.cydalin.business.device.ipc.impl;

import com.cydalin.business.device.ipc.api.IPCService;
import com.cydalin.business.device.ipc.bean.IPCDevBindUsrReq;
import com.cydalin.business.device.ipc.bean.IPCOperateLog;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.LogUtils;
import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;
import com.cydalin.core.net.CloudAPI;
import com.cydalin.core.net.volleyframe.OnResultCallback;

/**
 * Sends camera requests to the cloud paths of {@link IPCCloudService}: bind requests to
 * /device/bind_user, operation logs to /device/upload_log and unbind requests to /device/clear_bind.
 */
public class IPCServiceImpl implements IPCService {

    private static final String TAG = "IPCServiceImpl";

    /**
     * Any request of neither of the two named classes, null included, goes to /device/clear_bind,
     * because instanceof is false for null.
     */
    static String pathOf(ReqPayload req) {
        if (req instanceof IPCDevBindUsrReq) {
            return "/device/bind_user";
        } else if (req instanceof IPCOperateLog) {
            return "/device/upload_log";
        }
        return "/device/clear_bind";
    }

    @Override
    public void request(String requestTag, ReqPayload req, final ResultCallback<Boolean> callback) {
        final String path = pathOf(req);
        CloudAPI.request(requestTag, path, req, new OnResultCallback<ResPayload>() {
            @Override
            public void onSuccess(ResPayload data) {
                LogUtils.d(TAG, path + " su:" + data);
                if (callback != null) {
                    // Success is always reported as 200 and true; the reply payload is only
                    // logged.
                    callback.onResultCallback(200, true);
                }
            }

            @Override
            public void onError(int errorcode, Exception e) {
                LogUtils.e(TAG, path + " err:" + errorcode);
                if (callback != null) {
                    // The cloud's error code reaches the caller with false; the exception itself
                    // is neither logged nor passed on.
                    callback.onResultCallback(errorcode, false);
                }
            }
        });
    }
}
