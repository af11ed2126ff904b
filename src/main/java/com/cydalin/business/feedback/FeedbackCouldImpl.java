/*
 * Sends user feedback and fetches feedback replies through CloudAPI; each call builds a JsonObject
 * of parameters and passes a fixed request code. Every request gets its own TimeoutHandler. After
 * the request is issued, the handler is given the caller's callback and a message due in 30
 * seconds. A success or error response removes that message and forwards the result. If the
 * message fires first, the handler reports code 501 with null data and marks itself timed out, so
 * a late response is dropped. Callers therefore see 200 with data, an error code with null, or 501
 * with null.
 */
package com.cydalin.business.feedback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonObject;
import com.cydalin.business.feedback.model.FeedbackReplyInfo;
import com.cydalin.business.user.utils.TokenUtils;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.AppUtils;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.core.net.CloudAPI;
import com.cydalin.core.net.bean.FeedbackInfoRes;
import com.cydalin.core.cloudapi.LibConstants;
import com.cydalin.core.net.volleyframe.OnResultCallback;
import com.cydalin.main.AppContext;

import java.util.List;

public class FeedbackCouldImpl implements IFeedbackCloud {

    private static final String TAG = "FeedbackCouldImpl";

    @Override
    public void feedBack(String feedbackContent, String contact,String category, OnCallback cb) {
        Bundle parm = new Bundle();
        parm.putString("content", feedbackContent);
        parm.putString("", feedbackContent);
        parm.putString("content", feedbackContent);
        parm.putString("content", feedbackContent);
        parm.putString("content", feedbackContent);

    }

    @Override
    public void onlineFeedback(String content_type, String content,final OnCallback<FeedbackReplyInfo> cb) {
             // A null device and product -1 are the values the full overload treats as absent, so
             // neither key is sent.
             onlineFeedback(null, -1, content_type, content, cb);
    }

    @Override
    public void onlineFeedback(String device_id, int product_id, String content_type, String content,final OnCallback<FeedbackReplyInfo> cb) {
        // Built on the calling thread with the no-argument Handler constructor, so that thread
        // needs a Looper; the timeout message and handleMessage run on it.
        final TimeoutHandler handler = new TimeoutHandler();
        JsonObject params = new JsonObject();
        params.addProperty("app_user_id",
                TokenUtils.getAppUserId());
        params.addProperty("enterprise_label", LibConstants.getEnterpriseID(AppContext.getInstance().getApplication()));
        params.addProperty("platform", "android");
        params.addProperty("fb_version", AppUtils.getApkVersion(AppContext.getInstance().getApplication(),
                AppContext.getInstance().getApplicationName()));
        params.addProperty("user_token", TokenUtils.getUserToken());
        params.addProperty("content", content);
        params.addProperty("content_type", content_type);
        // Optional keys: device_id is added only when non-empty, and product_id only when it is
        // not -1.
        if(!StringUtils.isEmpty(device_id)){
            params.addProperty("device_id",device_id);
        }
        if(-1 != product_id){
            params.addProperty("product_id",product_id);
        }

        CloudAPI.request(null,
                25, params, new FeedbackReplyInfo(), new OnResultCallback<FeedbackReplyInfo>() {
                    @Override
                    public void onSuccess(FeedbackReplyInfo feedbackReplyInfo) {
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT);
                        LogUtils.d(TAG, "onlineFeedback data:" + feedbackReplyInfo);
                        // timedOut is set by handleMessage; checking it stops a response that
                        // arrives after the 30-second timeout from calling cb a second time.
                        if(cb != null && !handler.timedOut){
                            cb.onResultCallback(200, feedbackReplyInfo);
                        }
                    }

                    @Override
                    public void onError(int code, Exception e) {
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT);
                        LogUtils.d(TAG, "onlineFeedback failed:" + code + e);
                        if(cb != null && !handler.timedOut){
                            // Failures pass the server or transport code with null data.
                            cb.onResultCallback(code, null);
                        }
                    }
                });
        handler.initHandler(cb);
        // 30 * 1000 ms: if neither response callback removes this message within 30 seconds,
        // handleMessage reports the timeout.
        handler.sendEmptyMessageDelayed(TimeoutHandler.TIMEOUT_EVENT, 30 * 1000);
    }

    @Override
    public void getOnlineFeedback(String feedback_id, int message_id,final OnCallback<List<FeedbackReplyInfo>> cb) {
        final TimeoutHandler handler = new TimeoutHandler();
        JsonObject params = new JsonObject();
        params.addProperty("feedback_id",feedback_id);
        params.addProperty("message_id",message_id);

        CloudAPI.requestData(null,
                26, params, new FeedbackInfoRes(), new OnResultCallback<FeedbackInfoRes>() {
                    @Override
                    public void onSuccess(FeedbackInfoRes infores) {
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT);
                      // Only the result list inside the response wrapper is forwarded to cb.
                      List<FeedbackReplyInfo> list = infores.result;
                        LogUtils.d(TAG, "getOnlineFeedback data:" + infores);
                        if(cb != null && !handler.timedOut){
                            cb.onResultCallback(200, list);
                        }
                    }

                    @Override
                    public void onError(int code, Exception e) {
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT);
                        LogUtils.d(TAG, "getOnlineFeedback failed:" + code + e);
                        if(cb != null && !handler.timedOut){
                            cb.onResultCallback(code, null);
                        }
                    }
                });
        handler.initHandler(cb);
        handler.sendEmptyMessageDelayed(TimeoutHandler.TIMEOUT_EVENT, 30 * 1000);
    }

    public class TimeoutHandler extends Handler {
        /**
         * Also the code handed to the callback on timeout, alongside the 200 used for success.
         */
        public static final int TIMEOUT_EVENT = 501;

        public OnCallback callback;
        public boolean timedOut;
        public void initHandler(OnCallback cb){
            this.callback = cb;
        }
        @Override
        public void handleMessage(Message msg) {
            // Set before notifying, so the response callbacks, which test it, skip cb once the
            // timeout has already been reported.
            timedOut = true;
            if(callback != null){
                callback.onResultCallback(TIMEOUT_EVENT,null);
                LogUtils.d(TAG,"request timeout");
            }
        }

    }
}
