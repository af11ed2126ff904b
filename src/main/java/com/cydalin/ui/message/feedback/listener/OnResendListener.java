package com.cydalin.ui.message.feedback.listener;

import com.cydalin.business.feedback.model.FeedbackReplyInfo;

/**
 * 重发消息回调
 */
public interface OnResendListener {

    /**
     * 重发消息
     *
     * @param replyInfo 消息内容
     */
    void onResend(FeedbackReplyInfo replyInfo);
}
