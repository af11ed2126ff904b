/*
 * Callbacks a FeedbackPresenter uses to drive the feedback screen: loading indicators, delivering
 * message lists, reporting rating and video upload results, and opening pages linked from
 * messages.
 */
package com.cydalin.ui.message.feedback;

import com.cydalin.business.feedback.model.FeedbackReplyInfo;

import app.base.ContextProvider;

import java.util.List;

public interface FeedbackView extends ContextProvider<FeedbackPresenter> {
    void hideLoading();

    void showGettingFeedback();

    void showMessages(List<FeedbackReplyInfo> msgList, boolean needScroll);

    void addMessages(List<FeedbackReplyInfo> msgList);

    void showScoreSubmitting();

    void onScoreSubmitted(boolean bSuccess);

    void showVideoUploading();

    void onVideoUploaded(int ret);

    void openWebPage(String msg);

    void openDevicePage(String msg);

    void openStorePage(String msg);

    void openAppPage(String msg);

    void onMessageClick(String content);
}
