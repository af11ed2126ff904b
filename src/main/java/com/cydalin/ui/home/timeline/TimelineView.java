/*
 * View contract the timeline presenter drives: show empty, append or replace messages, and pass
 * unread ids.
 */
package com.cydalin.ui.home.timeline;

import app.base.ContextProvider;

import com.cydalin.smessage.bean.SMessage;

import java.util.List;

public interface TimelineView extends ContextProvider<TimelinePresenter> {

    void showEmpty();

    void appendMessages(boolean toHead, List<SMessage> messages);

    void showMessages(List<SMessage> messages);

    void setUnread(List<Long> unread);
}
