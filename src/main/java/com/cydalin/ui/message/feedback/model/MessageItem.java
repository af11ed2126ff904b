/*
 * Wraps one feedback reply for the list together with its optional callbacks; the holders check
 * each callback for null before calling it.
 */
package com.cydalin.ui.message.feedback.model;

import com.cydalin.business.feedback.model.FeedbackReplyInfo;
import com.cydalin.ui.message.feedback.listener.OnResendListener;
import com.cydalin.ui.message.feedback.listener.OnRichTextClickListener;
import com.cydalin.ui.message.feedback.listener.OnScoreSubmitListener;

public class MessageItem extends FeedbackItem {

    public FeedbackReplyInfo data;

    public OnRichTextClickListener onRichTextClickListener;

    public OnScoreSubmitListener onScoreSubmitListener;

    public OnResendListener onResendListener;

}
