/*
 * Java front end to a native pitch-shifting library loaded once in a static block.
 * createChangePitch stores the audio format, asks native code for a processor handle in mode 1,
 * and returns 0 on success or -1. runChangePitch passes buffers to the native run with that
 * handle, and destroyChangePitch frees it and resets the handle to 0. A zero handle means no
 * processor, and runChangePitch then returns 0 without calling native code. If the library failed
 * to load, loaded stays false and calling a native method throws UnsatisfiedLinkError.
 */
package com.cydalin.common.audio.soundtouch;

import com.cydalin.common.log.SpLogger;

/**
 *  说明 soundTouch 变声音频处理
 */
public class SoundTouch
{
    private static final String TAG = "SoundTouch";
    /**
     * Set only after the library loads without error.
     */
    public static boolean loaded=false;

    // 变声的句柄，创建成功后由native层返回
    private long handle = 0;

    // 采样率
    private int sampleRate;

    // 通道数
    private int channels;

    // 每个采样的字节数
    private int bytesPerSample;

    // 变音的模式
    private int mode;
    /*
    SoundTouch库采用原生C++源码，是通过JNI技术实现变声功能。JNI主要用于调用和操作其他编程语言写的库，
    说的白话一点，就是说如果C/C++已经有处理好的库，你可以通过JNI技术在JAVA中进行调用。
     */
    static
    {
        if(!loaded)
        {
            //引入库文件
            try
            {
                // Catching Throwable keeps a missing or incompatible library from failing class
                // initialisation; only the log records it.
                System.loadLibrary("soundtouch");
                loaded=true;
                SpLogger.logDebug(TAG,"SoundTouch loadLibrary soundtouch OK");
            } catch (Throwable e)
            {
                SpLogger.logError(TAG,"SoundTouch loadLibrary soundtouch failed, error: "+e);
            }
        }
    }

    /**
     * 以下几个native函数则是位于对应的C/C++文件之中，这里只负责命名和为其他开发者提供接口的操作
     * 当调用此函数时，native层创建变音处理所需的内存空间，并返回句柄
     * 句柄被this.handle进行记录
     * @param mode 变音的处理模式
     * @param sampleRate 音频数据的采样率
     * @param channels 音频数据的通道数
     * @param bytesPerSample 音频数据的采样大小，单位为字节
     * @return 创建结果，正常为句柄，失败为0
     */
    private native long createSouchTouch(int mode, int sampleRate, int channels, int bytesPerSample);
    /**
     * 当不需要进行变音处理时，可以对内存进行进行释放
     * @param handle 句柄，创建时返回的句柄
     */
    private native int destroySoundTouch(long handle);
    /**
     * 运行进行音频转换，inData输入原始数据，outData为输出处理后的数据
     * @param handle 创建时返回的句柄
     * @param pitch 变音的程度，包括升调和降调
     * @param inData 输入音频数据 PCM，以字节为单位
     * @param inLen 输入音频数据的有效长度
     * @param outData 输出音频数据 PCM，以字节为单位
     * @return 返回outData的有效字节长度
     */
    private native int runSoundTouch(long handle, float pitch, byte[] inData, int inLen, byte[] outData);

    public int createChangePitch(int sampleRate, int channels, int bytesPerSample)
    {
        SpLogger.logDebug(TAG,"SoundTouch createSTChangePitch, begin, sampleRate: "+sampleRate+", channels: "+channels+", bytesPerSample: "+bytesPerSample);

        mode = 1;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bytesPerSample = bytesPerSample;

        handle = createSouchTouch(mode, this.sampleRate, this.channels, this.bytesPerSample);
        // A zero handle means native creation failed; it is reported as -1.
        if (handle == 0)
        {
            SpLogger.logDebug(TAG,"SoundTouch createSTChangePitch, handle is null");
            return -1;
        }
        SpLogger.logDebug(TAG,"SoundTouch createSTChangePitch, end, mHandle: " + handle);
        return 0;
    }

    public int runChangePitch(float pitch, byte[] inData, int inLen, byte[] outData)
    {
        // Null buffers or a missing handle give 0 valid output bytes, the same result as no
        // output.
        if (inData == null || outData == null)
        {
            SpLogger.logDebug(TAG,"SoundTouch runSTChangePitch, inData is null");
            return 0;
        }
        if (handle == 0)
        {
            SpLogger.logDebug(TAG,"SoundTouch runSTChangePitch, mHandle = 0");
            return 0;
        }
        SpLogger.logDebug(TAG,"SoundTouch runSTChangePitch, mHandle: " + handle);

        int ret = runSoundTouch(handle, pitch, inData, inLen, outData);

        SpLogger.logDebug(TAG,"SoundTouch runSTChangePitch, mHandle: " + handle + ", ret: " + ret);
        return ret;
    }

    public void destroyChangePitch()
    {
        SpLogger.logDebug(TAG,"SoundTouch destroySTChangePitch");
        destroySoundTouch(handle);
        // Reset so later runs return 0 instead of using a freed handle.
        handle = 0;
    }
}
