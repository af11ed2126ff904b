package com.cydalin.core.av.interfaces;

/**
 * 帧事件监听
 * FrameTimeListener
 */
public interface FrameTimeListener {

    /**
     * 帧事件回调
     *
     * @param type 帧类型
     * @param ts   帧时间戳
     */
    void onFrameTime(long type, double ts);
}
