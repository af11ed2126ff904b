package com.cydalin.business.feedback;

import com.cydalin.business.feedback.model.FeedbackReplyInfo;
import com.cydalin.common.OnCallback;

import java.util.List;

/**
 * Sending and fetching feedback. Results arrive asynchronously through OnCallback. In
 * FeedbackCouldImpl, a timeout is reported as code 501 with null data.
 */
public interface IFeedbackCloud {


    /**
     *
     * @param feedbackContent：反馈内容
     * @param contact：联系方式
     * @param cb：反馈回调
     */
    public void feedBack(String feedbackContent, String contact,String category, OnCallback cb);


    /**
     *
     * @param content_type：反馈类型
     * @param content:反馈内容
     * @param cb：反馈回调
     */
    public void onlineFeedback( String content_type, String content, OnCallback<FeedbackReplyInfo> cb);

    /**
     *
     * @param device_id：设备id
     * @param product_id：产品id
     * @param content_type：反馈类型
     * @param content:反馈内容
     * @param cb：反馈回调
     */
    public void onlineFeedback(String device_id, int product_id, String content_type, String content, OnCallback<FeedbackReplyInfo> cb);

    /**
     *
     * @param feedback_id
     * @param message_id
     * @param cb
     */
    public void getOnlineFeedback(String feedback_id,int message_id,OnCallback<List<FeedbackReplyInfo>> cb);
}
