/*
 * Bridges the cloud message service and the local message store. A paged list request is built
 * from the user's token, and the server's messages are converted into stored messages tagged with
 * the user id. They are inserted through the shared local manager and then handed to the caller
 * with a status code. Other calls fetch a notice template, send one read request per message id,
 * and build a query URL that reports a message as read. Replies arrive through OnResultCallback
 * and are forwarded to OnCallback with 200 on success or the error code.
 */
package com.cydalin.business.message.impl;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.cydalin.business.message.MessageFactory;
import com.cydalin.business.message.bean.EMessage;
import com.cydalin.business.message.bean.NoticeTemplate;
import com.cydalin.business.message.bean.UserMessage;
import com.cydalin.business.message.interfaces.ICloudMsgManager;
import com.cydalin.business.message.interfaces.IMessageManager;
import com.cydalin.business.user.UserManager;
import com.cydalin.business.user.bean.User;
import com.cydalin.business.user.utils.TokenUtils;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.LogUtils;
import com.cydalin.core.db.bean.EZMessage;
import com.cydalin.core.net.CloudAPI;
import com.cydalin.core.net.bean.MessageListResult;
import com.cydalin.core.net.bean.MessageR;
import com.cydalin.core.net.volleyframe.OnResultCallback;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class CloudMsgManager implements ICloudMsgManager {

    private static final String TAG = "CloudMsgManager";
    /**
     * Shared local manager, taken from the factory at construction; getMsgList writes fetched
     * messages through it.
     */
    private IMessageManager mMsgManager;

    public CloudMsgManager() {
        mMsgManager = MessageFactory.getMessageManager();
    }


    /**
     * Fetches a page of messages around msgId, newer or older by isNewer, stores them and reports
     * back. A null user ends the call at once with -1000 and a null list, and cb is called there
     * without a null check, so cb must be non-null in that case.
     */
    @Override
    public void getMsgList(final User user, int msgId, boolean isNewer, int limit,
                           final OnCallback<List<EZMessage>> cb) {

        if (user == null) {
            LogUtils.d(TAG, "getMsgList:user is null!! return.");
            cb.onResultCallback(-1000, null);
            return;
        }

        MessageR msgReq = new MessageR();
        msgReq.setUser_token(user.getUser_token());
        msgReq.setId(msgId);
        // The direction reaches the server as the string new or old.
        msgReq.setCompare(isNewer ? "new" : "old");
        msgReq.setLimit(limit);

        CloudAPI.requestData(null, 31,
                msgReq, new MessageListResult(), new OnResultCallback<MessageListResult>() {
            @Override
            public void onSuccess(MessageListResult data) {

                // Stays null if conversion throws, so the finally block then reports 5000 with a
                // null list. A null result list also makes insertMessage throw on size(), which
                // lands in the same catch.
                List<EZMessage> ezMsgList = null;
                int code = 200;
                try {
                    ezMsgList = fromEMessageList(data.getResult(), user);
                    // The insert sits inside the try, so a database failure also turns the code
                    // into 5000; counts is only logged.
                    int counts = mMsgManager.insertMessage(ezMsgList);
                    Log.d(TAG, "onSuccess:counts=" + counts);
                } catch (Exception ex) {
                    LogUtils.e(TAG, "getMsgList error:" + Log.getStackTraceString(ex));
                    code = 5000;
                } finally {
                    // The callback runs in finally, and gets 5000 when conversion or the
                    // database insert fails.
                    if (cb != null) {
                        cb.onResultCallback(code, ezMsgList);
                    }
                }
            }

            // Network or server errors forward the error code unchanged with a null list, and
            // nothing is stored.
            @Override
            public void onError(int errCode, Exception errMsg) {
                if (cb != null) {
                    cb.onResultCallback(errCode, null);
                }
            }
        });

    }

    /**
     * Converts server messages to stored messages through UserMessage and stamps each with the
     * user's id. A null input list gives null, and a null user skips every message, so the result
     * is then an empty list. Example: three server messages and a user give a three-element list,
     * each element carrying that user's id.
     */
    public static List<EZMessage> fromEMessageList(List<EMessage> eMsgList, User user) {

        List<EZMessage> ezMsgList = eMsgList == null ? null : new ArrayList<EZMessage>();

        if (ezMsgList == null) {
            return null;
        }

        EZMessage ezMsg;
        for (EMessage msg : eMsgList) {
            ezMsg = EZMessage.fromUserMessage(new UserMessage(msg));

            if (user != null) {
                ezMsg.setUserId(user.getUser_id());
                ezMsgList.add(ezMsg);
            }
        }

        return ezMsgList;
    }

    @Override
    public void deleteMessage(int msgId) {

    }

    @Override
    public void deleteMessage(List<Integer> msgIdList) {

    }

    /**
     * Asks the cloud for the template matching a device, product and event, and passes the
     * template string back with 200. When the reply object is null the callback is not called at
     * all, so the caller gets no answer in that case.
     */
    @Override
    public void getNoticeTemplate(String deviceId, int productId, String event, final OnCallback<String> callback) {
        JsonObject params = new JsonObject();
        params.addProperty("device_id", deviceId);
        params.addProperty("product_id", productId);
        params.addProperty("event", event);
        CloudAPI.request(null, 21, params, new NoticeTemplate(), new OnResultCallback<NoticeTemplate>() {
            @Override
            public void onSuccess(NoticeTemplate data) {
                if (callback != null && data != null) {
                    callback.onResultCallback(200, data != null ? data.template : null);
                }
            }

            @Override
            public void onError(int errorcode, Exception e) {
                if (callback != null) {
                    callback.onResultCallback(errorcode, null);
                }
            }
        });
    }

    /**
     * Sends one read request per id, each with the same user token, and ignores their individual
     * outcomes. The callback gets 200 and true once every request has been started, not when they
     * finish. It gets 5000 and false only if building or starting them throws. A null array
     * returns without calling cb.
     */
    @Override
    public void markMsgAsRead(int[] msgIds, OnCallback<Boolean> cb) {

        if (msgIds == null) {
            return;
        }

        try {
            String userToke = TokenUtils.getUserToken();
            for (int id : msgIds) {

                JsonObject params = new JsonObject();
                params.addProperty("user_token", userToke);
                params.addProperty("message_id", id);
                CloudAPI.request(null, 42, params, null, new OnResultCallback() {
                    @Override
                    public void onSuccess(Object data) {

                    }

                    @Override
                    public void onError(int errorcode, Exception e) {

                    }

                });
            }

            if (cb != null) {
                cb.onResultCallback(200, true);
            }

        } catch (Exception e) {
            if (cb != null) {
                cb.onResultCallback(5000, false);
            }
        }
    }

    /**
     * Queues a raw Volley request to the read-log URL. Parsing always yields the fixed string 200
     * without reading the body, and delivery does nothing.
     */
    @Override
    public void uploadMsgReadedLog(long msgId) {

        Request<String> request = new Request<String>(getUploadLogUrl(msgId), null) {
            @Override
            protected void deliverResponse(String response) {

            }

            @Override
            public Response<String> parseNetworkResponse(
                    NetworkResponse response) {

                return Response.success("200", null);
            }
        };

        CloudAPI.add(request, "uploadMsgReadedLog");
    }


    /**
     * Builds the read-log URL with the reader id, a fixed type, pid and key, and the message id as
     * value, all URL-encoded as UTF-8. The reader id is the current user's id when someone is
     * logged in, otherwise the app user id from TokenUtils. If URI creation throws, the error is
     * logged and the initial value is returned.
     */
    private String getUploadLogUrl(long msgId) {

        String url = "";
        List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();

        String rid;

        User user = UserManager.getInstance().getCurrentUserInfo();
        if (user != null) {
            rid = String.valueOf(user.getUser_id());
        } else {
            rid = TokenUtils.getAppUserId();
        }

        paramList.add(new BasicNameValuePair("rid", rid));
        paramList.add(new BasicNameValuePair("type", "message_fbk"));
        paramList.add(new BasicNameValuePair("pid", "0"));
        paramList.add(new BasicNameValuePair("ky", "read"));
        paramList.add(new BasicNameValuePair("va", String.valueOf(msgId)));

        String param;

        try {
            param = URLEncodedUtils.format(paramList, "UTF-8");

            URI uri = URIUtils.createURI("http", "stats.example", -1,
                    "kv.gif", param, null);
            LogUtils.d(TAG, "Requst Url:" + uri.toString());

            url = uri.toString();

        } catch (URISyntaxException e) {
            LogUtils.e(TAG, "create request failed:" + Log.getStackTraceString(e));
        }

        return url;
    }
}
