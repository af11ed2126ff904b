package com.cydalin.core.av.interfaces;

import android.graphics.Bitmap;
import android.view.View;

import com.cydalin.common.ResultCallback2;
import com.cydalin.core.av.DirectionType;

/**
 * IMediaPlayer interface for Video and Audio.
 */
public interface IMediaPlayer {
    /**
     * 开始播放
     */
    void play();

    /**
     * 开启截图
     *
     * @param callback 截图回调
     */
    void captureFrame(ResultCallback2<Bitmap> callback);

    /**
     * 设置静音
     */
    void setMuted(boolean muted);

    /**
     * 停止播放
     */
    void stop();

    /**
     * 暂停播放
     */
    void pause();

    /**
     * 设置点击监听
     *
     * @param viewClickListener 点击监听
     */
    void setOnViewClickListener(ViewClickListener viewClickListener);

    /**
     * 设置同步模式
     */
    void setSyncMode(SyncMode syncMode);

    /**
     * 视角方向监听
     */
    interface ViewDirectionListener {

        /**
         * 方向回调
         *
         * @param view      监听view
         * @param direction 方向
         */
        void onDirectionChanged(View view, DirectionType direction);
    }

    /**
     * 点击监听
     */
    interface ViewClickListener {
        /**
         * 普通点击
         *
         * @param v 被点击的view
         */
        void onClick(View v);

        /**
         * 长按监听
         *
         * @param v 被点击view
         */
        void onLongClick(View v);
    }

    /**
     * 同步模式
     */
    enum SyncMode {
        /**
         * Callers pass one of these to setSyncMode. None is a real constant, so a player can be
         * given no sync mode without passing null. Renaming a constant changes its name() and
         * valueOf() strings; reordering changes ordinal().
         */
        Fps, Pts, None
    }
}
