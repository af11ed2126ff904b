/*
 * Presenter contract for the home timeline: refresh state, list reload, date selection and a
 * resume hook.
 */
package com.cydalin.ui.home.timeline;

import app.base.MvpPresenter;

import java.util.Date;

public interface TimelinePresenter extends MvpPresenter<TimelineView> {

    // 设置刷新状态
    void setRefreshing(boolean bl);

    // 刷新列表
    void refreshList();

    // 选中日期
    void showDate(Date dat);

    void onResume();
}
