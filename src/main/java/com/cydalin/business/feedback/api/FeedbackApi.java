/*
 * Declares three Retrofit POST endpoints, each returning an ApiResponse wrapper. Send and list
 * take request objects as the body.
 */
package com.cydalin.business.feedback.api;

import app.net.http.model.ApiResponse;

import com.cydalin.business.feedback.model.FeedbackImageInfo;
import com.cydalin.business.feedback.model.FeedbackListRequest;
import com.cydalin.business.feedback.model.FeedbackReplyInfo;
import com.cydalin.business.feedback.model.FeedbackSendRequest;
import com.cydalin.business.feedback.model.FileUploadInfo;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface FeedbackApi {

    @POST("/v1/app/feedback/send/")
    Call<ApiResponse<FeedbackImageInfo>> sendFeedback(@Body FeedbackSendRequest req);

    @POST("/v1/app/feedback/list/")
    Call<ApiResponse<List<FeedbackReplyInfo>>> fetchFeedbackList(@Body FeedbackListRequest req);

    /**
     * Takes a prebuilt multipart body; the base URL and the access_key and vc query parameters
     * come from the RequestConfig the caller builds.
     */
    @POST("/file/upload_by_type/")
    Call<ApiResponse<FileUploadInfo>> uploadFile(@Body RequestBody body);
}
