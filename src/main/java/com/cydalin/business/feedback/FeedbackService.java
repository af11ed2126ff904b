/*
 * Declares the feedback operations: sending a message, uploading a file, pulling replies, and
 * reading the newest reply as a summary or a time. Network results arrive through ResultCallback,
 * while the summary and time are returned directly.
 */
package com.cydalin.business.feedback;

import com.cydalin.business.feedback.model.FeedbackImageInfo;
import com.cydalin.business.feedback.model.FeedbackReplyInfo;
import com.cydalin.common.ResultCallback;

import java.util.List;

public interface FeedbackService {

    void sendFeedback(int messageId, String contentType, String content, ResultCallback<FeedbackImageInfo> callback);

    void uploadFile(String filePath, ResultCallback<String> callback);

    String getLastMessageSummary();

    /**
     *
     * @param messageId 消息id
     * @param step 拉取方向
     * @param callback 回调
     */
    void fetchFeedbackList(int messageId, int step, ResultCallback<List<FeedbackReplyInfo>> callback);

    long getLatestTime();

}
