/*
 * Implements FeedbackService over Retrofit. sendFeedback and fetchFeedbackList post signed HTTPS
 * requests that carry the app id. uploadFile posts a multipart form to the static host, with query
 * parameters from buildAuthParams. Each network call runs asynchronously through enqueue and
 * reports a code plus a result to the ResultCallback: 200 with the body's result on success, null
 * otherwise. getLastMessageSummary and getLatestTime send no request; they only read the newest
 * reply that FeedbackController returns for the current user id.
 */
package com.cydalin.business.feedback;

import android.text.TextUtils;

import com.cydalin.business.feedback.api.FeedbackApi;
import com.cydalin.business.feedback.dao.FeedbackController;
import com.cydalin.business.media.MediaUtils;
import com.cydalin.business.feedback.model.FeedbackImageInfo;
import com.cydalin.business.feedback.model.FeedbackListRequest;
import com.cydalin.business.feedback.model.FeedbackReplyInfo;
import com.cydalin.business.feedback.model.FeedbackSendRequest;
import com.cydalin.business.feedback.model.FileUploadInfo;
import com.cydalin.business.message.parser.ActionParser;
import com.cydalin.business.message.parser.model.MatchResult;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.DateUtils;
import com.cydalin.common.util.Md5Util;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.main.AppConfig;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import app.net.http.ServiceFactory;
import app.net.http.HttpHelper;
import app.net.http.model.RequestConfig;
import app.net.http.model.ApiResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackServiceImpl implements FeedbackService {


    @Override
    public void sendFeedback(int messageId, String type, String content, final ResultCallback<FeedbackImageInfo> callback) {
        FeedbackSendRequest request = new FeedbackSendRequest();
        request.app_id = App.getInstance().getConfig().getAppId();
        request.content = content;
        request.content_type = type;
        // -1 means no message id, so message_id is left at its default on the request.
        if(-1 != messageId){
            request.message_id = messageId;
        }
        // Each call builds a fresh signed service over HTTPS through ocsApi; nothing is cached in
        // this class.
        ServiceFactory.createSignedService(FeedbackApi.class, new RequestConfig.Builder()
                .https(true)
                .ocsApi()
                .build()).sendFeedback(request).enqueue(new Callback<ApiResponse<FeedbackImageInfo>>() {
            @Override
            public void onResponse(Call<ApiResponse<FeedbackImageInfo>> call, Response<ApiResponse<FeedbackImageInfo>> response) {
                ApiResponse<FeedbackImageInfo> body = response.body();
                // Success needs a body whose own status is 200. Otherwise the HTTP code is
                // reported with null, so a 200 HTTP reply whose body status differs still arrives
                // as code 200 with a null result.
                if(body != null && 200 == body.status) {
                    FeedbackImageInfo info = body.result;
                    if (callback != null) {
                        callback.onResultCallback(200, info);
                    }
                }else{
                    if(callback != null){
                        callback.onResultCallback(response.code(), null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<FeedbackImageInfo>> call, Throwable t) {
                // When there is no HTTP response, HttpHelper.resolveErrorCode turns the throwable
                // into the code, and the result is null.
                if(callback != null){
                    callback.onResultCallback(HttpHelper.resolveErrorCode(t), null);
                }
            }
        });
    }

    @Override
    public String getLastMessageSummary() {
        // Passes the current user id to findLatestByFeedbackId. No reply gives the fixed
        // customer-service greeting, which is also returned for any unrecognised content_type.
        FeedbackReplyInfo feedbackReplyInfo = FeedbackController.findLatestByFeedbackId(MediaUtils.getCurrentUserId());
        if(feedbackReplyInfo == null){
            return "您好，客服小秘书为您服务！";
        }else if("video".equals(feedbackReplyInfo.content_type)){
            return "[视频]";
        }else if("image".equals(feedbackReplyInfo.content_type)){
            return "[图片]";
        }else if("text".equals(feedbackReplyInfo.content_type)){
            if(!TextUtils.isEmpty(feedbackReplyInfo.content)) {
                // Each two-character sequence of a backslash followed by n in the stored text
                // becomes a real newline before parsing.
                String content = feedbackReplyInfo.content.replace("\\n","\n");
                // When ActionParser returns a MatchResult, its getFinalString replaces the text;
                // otherwise the text is returned unchanged.
                MatchResult entityContext = new ActionParser().parseEntries(content);
                if(entityContext != null){
                    content = entityContext.getFinalString();
                }
                return content;
            }else{
                return "";
            }
        }else if("score_req".equals(feedbackReplyInfo.content_type)){
            // A score request with empty content is shown as a prompt to rate the service; any
            // content counts as already rated.
            if(TextUtils.isEmpty(feedbackReplyInfo.content)){
                return "请对我们的服务进行评价";
            }
            return "[服务评价] 已评分！";
        }
        return "您好，客服小秘书为您服务！";
    }

    @Override
    public void fetchFeedbackList(int messageId, int step, final ResultCallback<List<FeedbackReplyInfo>> callback) {
        FeedbackListRequest request = new FeedbackListRequest();
        request.message_id = messageId;
        request.step = step;
        request.app_id = App.getInstance().getConfig().getAppId();
        // Uses the same request and reply handling as sendFeedback, except that message_id is
        // always sent, with no -1 check.
        ServiceFactory.createSignedService(FeedbackApi.class, new RequestConfig.Builder()
                .https(true)
                .ocsApi()
                .build()).fetchFeedbackList(request).enqueue(new Callback<ApiResponse<List<FeedbackReplyInfo>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<FeedbackReplyInfo>>> call, Response<ApiResponse<List<FeedbackReplyInfo>>> response) {
                ApiResponse<List<FeedbackReplyInfo>> body = response.body();
                if(body != null && 200 == body.status){
                    List<FeedbackReplyInfo> replyList = body.result;
                    if(callback != null){
                        callback.onResultCallback(200, replyList);
                    }
                }else{
                    if (callback != null) {
                        callback.onResultCallback(response.code(), null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<FeedbackReplyInfo>>> call, Throwable t) {
                if(callback != null){
                    callback.onResultCallback(HttpHelper.resolveErrorCode(t), null);
                }
            }
        });
    }

    @Override
    public long getLatestTime() {
        FeedbackReplyInfo feedbackReplyInfo = FeedbackController.findLatestByFeedbackId(MediaUtils.getCurrentUserId());
        // With no reply the latest time is 0; otherwise DateUtils parses ctime and its getTime
        // value is returned.
        if(feedbackReplyInfo == null){
            return 0;
        }
        return DateUtils.parseDate(feedbackReplyInfo.ctime).getTime();
    }

    private Map<String, String> buildAuthParams(String fileName) {
        AppConfig appConfig = App.getInstance().getConfig();
        // vc is the MD5 string of the log server value, the file name, the word service and the
        // auth server value, joined in that order. Only the log server value is sent as it is, as
        // access_key, and the literal service matches the type form part in uploadFile.
        String vc = Md5Util.getStringMd5(appConfig.getLogServer() + fileName + "service" + appConfig.getAuthServer());
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("access_key", appConfig.getLogServer());
        queryParams.put("vc", vc);
        return queryParams;
    }

    @Override
    public void uploadFile(String filePath, final ResultCallback<String> callback) {
        // A missing file is reported at once as code 1009 with null, before any request is built.
        File file = new File(filePath);
        if(!file.exists()){
            callback.onResultCallback(1009, null);
            return;
        }
        // The upload goes to the static host rather than through ocsApi, with the auth parameters
        // in the query string, API version 1.0.0 and a write timeout value of 30.
        RequestConfig config = new RequestConfig.Builder()
                .baseUrl(App.getInstance().getConfig().getStaticHost())
                .queryParams(buildAuthParams(file.getName()))
                .apiVersion("1.0.0")
                .writeTimeout(30L)
                .build();
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // The form has two parts: type set to service, and the file under the field name file with
        // the file's own name.
        builder.addFormDataPart("type", "service");
        builder.addFormDataPart("file", file.getName(),
                RequestBody.create(MediaType.parse("multipart/octet-stream"), file));
        ServiceFactory.createQueryService(FeedbackApi.class, config).uploadFile(builder.build()).enqueue(new Callback<ApiResponse<FileUploadInfo>>() {
            @Override
            public void onResponse(Call<ApiResponse<FileUploadInfo>> call, Response<ApiResponse<FileUploadInfo>> response) {
                ApiResponse<FileUploadInfo> body = response.body();
                if(body != null && 200 == body.status){
                    String accessPath = body.result.access_path;
                    if(callback != null){
                        callback.onResultCallback(200, accessPath);
                    }
                }else{
                    if(callback != null){
                        // Unlike the other calls, a failed reply reports the body's status, or -1
                        // when there is no body, instead of the HTTP code.
                        callback.onResultCallback(body != null?body.status:-1, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<FileUploadInfo>> call, Throwable t) {
                if(callback != null){
                    callback.onResultCallback(HttpHelper.resolveErrorCode(t), null);
                }
            }
        });
    }
}
