package com.cydalin.ui.allday;

import app.base.MvpPresenter;

public interface AllDayPlaybackPresenter extends MvpPresenter<AllDayPlaybackView> {

    /**
     * 播放下一个条目
     */
    void playNext();


    /**
     * Length of the current media in seconds. A still image always counts as 2.
     */
    int getDuration();

    /**
     * 加载指定日期的录像
     * @param showCache        是否显示缓存
     */
    void loadDay(String date, boolean showCache);

    boolean isPlaying();

    /**
     * 播放指定录像
     * @param recordId 录像ID
     */
    void playRecord(String recordId);

    /**
     * 播放
     */
    void play();

    /**
     * 暂停
     */
    void pause();

    /**
     * 播放快进进度百分比
     */
    int getSeekPercent();

    /**
     * 播放指定录像 并跳转到指定进度
     */
    void playFrom(String recordId, int seekPercent);
}
