/*
 * Defines the screen contract the presenter drives. It shows loading, covers, progress and status
 * per record id, hosts the video player whose listeners, source, start, seek and release the
 * presenter controls, and asks the user for playback permission through checkPermission.
 */
package com.cydalin.ui.allday;

import android.graphics.Bitmap;
import android.media.MediaPlayer;

import app.base.ContextProvider;

import com.cydalin.business.visitor.bean.CloudVisitorRecord;
import com.cydalin.common.ResultCallback;

import java.util.List;

public interface AllDayPlaybackView extends ContextProvider<AllDayPlaybackPresenter> {

    /**
     * 等待加载最新的图片或视频
     */
    void showLoading();

    /**
     * 清空画面
     */
    void clearPlayer();

    /**
     * 隐藏加载
     */
    void hideLoading();

    /**
     * 显示播放
     */
    void showPlaying();

    /**
     * 全天播放完成
     */
    void showPlayComplete();

    /**
     * 显示图片
     * @param id   录像ID
     */
    void showCover(Bitmap bitmap, String id);

    /**
     * 更新进度
     * @param id       录像ID
     */
    void updateProgress(int value, int duration, String id);

    /**
     * 设置播放器监听
     */
    void setPlayerListeners(MediaPlayer.OnCompletionListener completionHandler, MediaPlayer.OnPreparedListener preparedHandler,
                            MediaPlayer.OnErrorListener errorHandler);

    /**
     * Answers through the callback; the presenter ignores the result code and starts playback only
     * when the Boolean is true.
     */
    void checkPermission(ResultCallback<Boolean> callback);

    /**
     * 展示录像
     */
    void showRecords(int code, List<CloudVisitorRecord> records);

    /**
     * 显示当前状态
     * @param recordId  录像ID
     */
    void showPlayStatus(int status, String recordId);

    /**
     * 显示播放控制
     */
    void showControls();

    /**
     * 播放视频
     */
    void setVideoSource(String path);

    /**
     * Expected in milliseconds, because the presenter divides it by 1000 to get seconds and seeks
     * in milliseconds.
     */
    int getVideoDuration();

    /**
     * 开始视频播放
     */
    void startPlayer();

    /**
     * 释放播放资源
     */
    void release();

    /**
     * 播放指定进度
     */
    void seekTo(int duration);
}
