/*
 * Callback that receives a message id and its chosen whole-star score.
 */
package com.cydalin.ui.message.feedback.listener;

public interface OnScoreSubmitListener {

    void onScoreSubmit(int messageId, int score);
}
