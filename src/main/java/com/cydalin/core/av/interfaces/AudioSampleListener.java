package com.cydalin.core.av.interfaces;

/**
 * 声音采样事件
 * AudioSampleListener
 */
public interface AudioSampleListener {

    /**
     * 声音采样事件回调
     *
     * @param samples  数据采样
     * @param size     采样数
     * @param channels 通道数
     * @param ts       时间
     */
    void onAudioSamples(short[] samples, int size, long channels, double ts);
}
