/*
 * Wraps a SoundTouch object for 8 kHz mono 16-bit pitch shifting. The constructor creates the
 * object, and createSoundTouch opens its native processor with these fixed parameters.
 * runSoundTouchPitch forwards each buffer, and destroySoundTouch closes the processor and drops
 * the object, after which runs return 0. The calls therefore go: construct, createSoundTouch, any
 * number of runs, then destroySoundTouch.
 */
package com.cydalin.common.audio.helper;

import com.cydalin.common.audio.soundtouch.SoundTouch;
import com.cydalin.common.log.SpLogger;

/**
 *  说明  变音助手类
 *   对SoundTouch的使用，进行一些类的初始化和变音处理
 *   对soundTouch库中的native类进行包装使用
 */
public class ChangePitchHelper {

    private int sampleRate = 8000;
    private int channels = 1;

    /**
     * Two bytes per sample, matching 16-bit PCM.
     */
    private int bytesPerSample = 2;

    private SoundTouch soundTouch;


    public ChangePitchHelper() {
        initSoundTouch();
    }

    /**
     * 变音，录音时开启
     */
    public void createSoundTouch() {
        SpLogger.logDebug("", "AudioChangePitchHelper createSoundTouch, begin, mSampleRate: " + sampleRate + ", mChannels: " + channels + ", mBytesPerSample: " + bytesPerSample);
        if (soundTouch == null) {
            SpLogger.logError("", "AudioChangePitchHelper createSoundTouch, mSoundTouch is null");
            return;
        }

        // A failure returns -1 and is only logged; later runs then return 0 because SoundTouch
        // keeps a zero handle.
        int ret = soundTouch.createChangePitch(sampleRate, channels, bytesPerSample);
        SpLogger.logDebug("", "AudioChangePitchHelper createSoundTouch, end, ret: " + ret);
    }

    /**
     * 关闭变音，录音关闭时关闭
     */
    public void destroySoundTouch() {
        SpLogger.logDebug("", "AudioChangePitchHelper destroySoundTouch, begin");
        if (soundTouch == null) {
            SpLogger.logError("", "AudioChangePitchHelper destroySoundTouch, mSoundTouch is null");
            return;
        }

        soundTouch.destroyChangePitch();
        // Once dropped, the object is not rebuilt, so createSoundTouch on this helper only logs
        // and returns.
        soundTouch = null;
        SpLogger.logDebug("", "AudioChangePitchHelper destroySoundTouch, end");
    }

    /**
     * 初始化音频处理类，通过java层面实例化native类
     */
    public void initSoundTouch() {

        SpLogger.logDebug("", "AudioChangePitchHelper initSoundTouch, begin");

        soundTouch = new SoundTouch();

        if (soundTouch == null) {
            SpLogger.logError("", "AudioChangePitchHelper initSoundTouch, mSoundTouch is null");
            return;
        }

        SpLogger.logDebug("", "AudioChangePitchHelper initSoundTouch, end");
    }

    /**
     * 对音频信号进行进行实时处理
     *
     * @param pitch   变音的程度
     * @return outData的有效字节长度
     */
    public int runSoundTouchPitch(float pitch, byte[] inData, int inLen, byte[] outData) {
        SpLogger.logDebug("", "AudioChangePitchHelper runSoundTouchPitch, pitch: " + pitch + ", inLen: " + inLen);
        //先判断SoundTouch是否为空
        if (soundTouch == null) {
            SpLogger.logDebug("", "AudioChangePitchHelper runSoundTouchPitch, mSoundTouch is null");
            return 0;
        }

        return soundTouch.runChangePitch(pitch, inData, inLen, outData);
    }
}
