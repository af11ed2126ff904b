/*
 * Callback for taps on a parsed link within a text message.
 */
package com.cydalin.ui.message.feedback.listener;

public interface OnRichTextClickListener {

    void onRichTextClick(int messageId, String url);
}
