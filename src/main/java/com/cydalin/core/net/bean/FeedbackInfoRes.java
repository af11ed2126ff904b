package com.cydalin.core.net.bean;

import com.cydalin.business.feedback.model.FeedbackReplyInfo;

import java.util.List;

/**
 * Reply of the online feedback query: the replies to a feedback.
 */
public class FeedbackInfoRes {
    public int status;
    public String msg;
    public List<FeedbackReplyInfo> result;

    @Override
    public String toString() {
        return "FeedbackInfoRes [status=" + status + ", msg=" + msg + ", result=" + result + "]";
    }
}
