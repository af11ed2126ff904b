/*
 * Actions the feedback screen asks of its presenter: loading message pages, rating, sending text,
 * image or video, resending a message and handling rich-text taps.
 */
package com.cydalin.ui.message.feedback;

import com.cydalin.business.feedback.model.FeedbackReplyInfo;

import app.base.MvpPresenter;

public interface FeedbackPresenter extends MvpPresenter<FeedbackView> {
    void loadMessages(boolean bLoadLog);

    void rateMessage(int score, int msgid);

    void sendImage(String filePath);

    void sendVideo(String mUriFilePath);

    void sendText(String trim);

    void resendMessage(FeedbackReplyInfo msg);

    void onCustomAction(int type, String url);
}
