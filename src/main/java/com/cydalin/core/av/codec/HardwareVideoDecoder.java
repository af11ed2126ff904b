/*
 * Decodes H.264 (video/avc) frames with Android's MediaCodec and copies each decoded picture into
 * an AVFrame as a Y plane and two chroma planes. decodeFrame calls start lazily on first use or
 * after release. Each call feeds one input buffer, then polls for one output buffer with bounded
 * retries and 50 ms sleeps. The codec field and the running flag are the shared state: release
 * stops and clears the codec and resets running, so the next decode creates a fresh codec.
 */
package com.cydalin.core.av.codec;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.SystemClock;

import com.cydalin.common.log.SpLogger;
import com.cydalin.core.av.jni.AVFrame;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 硬解码
 */
public class HardwareVideoDecoder {
    private MediaCodec codec;
    /**
     * Set only after configure and start have run; decodeFrame checks it to decide whether start
     * must run first.
     */
    private boolean running = false;
    private int height;
    private int width;


    public HardwareVideoDecoder(int width, int height) {
        this.width = width;
        this.height = height;

        // 传入的尺寸被固定的1920x1080覆盖
        this.width = 1920;
        this.height = 1080;

    }

    /**
     * 初始化解码器
     */
    public void start() {
        try {
            codec = MediaCodec.createDecoderByType("video/avc");
        } catch (IOException e) {
            SpLogger.logError("WsIPC-VideoHardwareDecoder", "init codec exception:" + e.getMessage());
        }

        MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc",width, height);
        mediaFormat.setByteBuffer("", ByteBuffer.wrap(new byte[]{}));
        mediaFormat.setByteBuffer("", ByteBuffer.wrap(new byte[]{}));

        codec.configure(mediaFormat, null, null, 0);
        codec.start();
        running = true;

        SpLogger.logDebug("WsIPC-VideoHardwareDecoder", "init video codec width:" + width + ",height:" + height);
    }

    /**
     * 释放编解码器
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void release() {
        SpLogger.logDebug("WsIPC-VideoHardwareDecoder" , "unInit video codec");
        if(codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
        running = false;

    }

    /**
     * 解码视频函数
     * @param srcData  源数据
     * @return 解码结果
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public int decodeFrame(byte[] srcData, int length, AVFrame dstFrame) {
        // After release, running is false again, so this call re-creates and starts the codec
        // before decoding.
        if (!running) {
            start();
            SystemClock.sleep(50);
        }
        try {
            MediaCodec.BufferInfo bufferinfo = new MediaCodec.BufferInfo();
            ByteBuffer inputBuffer, outputBuffer;
            int inputIndex = -1, outputIndex = -1, count=3;
            // Input phase: up to three attempts, each waiting up to 10 ms (10000 µs) for a free
            // input buffer, with a 50 ms sleep after each failed one. All length bytes of srcData
            // go into one buffer with presentation time 0 and no flags. A third failure returns
            // -1.
            while (true) {
                inputIndex = codec.dequeueInputBuffer(10000);
                if (inputIndex >= 0) {
                    // 5.0以前没有getInputBuffer(int)，需从数组中获取。
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        inputBuffer = codec.getInputBuffers()[inputIndex];
                        inputBuffer.clear();
                    } else {
                        inputBuffer = codec.getInputBuffer(inputIndex);
                    }
                    if (inputBuffer == null) {
                        return -1;
                    }
                    inputBuffer.put(srcData, 0, length);
                    codec.queueInputBuffer(inputIndex, 0, length, 0, 0);
                    break;
                } else {
                    count --;
                    if (count <= 0) {
                        return -1;
                    }
                    SystemClock.sleep(50);
                    SpLogger.logError("WsIPC-VideoHardwareDecoder", "in index is negative:" + inputIndex);
                }
            }

            // The retry counter is reset to 3, but here a return happens only when it drops below
            // zero. Repeated format-change or negative-index results therefore allow up to four
            // polls, while try-again-later and buffers-changed return at once.
            SystemClock.sleep(50);
            count = 3;
            while (true) {
                outputIndex = codec.dequeueOutputBuffer(bufferinfo, 10000);
                if (outputIndex >= 0) {
                    outputBuffer = this.codec.getOutputBuffers()[outputIndex];
                    MediaFormat format = this.codec.getOutputFormat();
                    int framePixelFormat = format.getInteger("color-format");
                    int frameWidth = format.getInteger("width");
                    int frameHeight = format.getInteger("height");

                    // Assumes a Y plane of width*height bytes followed by interleaved chroma
                    // bytes. Example: 1920x1080 with 3110400 bytes remaining gives 2073600 Y bytes
                    // and 1036800 chroma bytes, split into two 518400-byte planes of even- and
                    // odd-indexed bytes.
                    int outLength = outputBuffer.remaining();
                    int yuvpixles = frameWidth * frameHeight;
                    int uvpixles = (outLength - yuvpixles);
                    int framePixelCount1 = uvpixles / 2;
                    int framePixelCount2 = uvpixles / 2;

                    byte[] frameYuvBuffer = new byte[yuvpixles];
                    outputBuffer.get(frameYuvBuffer, 0, yuvpixles);

                    byte[] framePixelBuffer1 = new byte[framePixelCount1];
                    byte[] framePixelBuffer2 = new byte[framePixelCount2];
                    byte[] uvpixlesBuffer = new byte[uvpixles];
                    outputBuffer.get(uvpixlesBuffer, 0, uvpixles);
                    for (int i = 0;i < uvpixles / 2;i ++) {
                        framePixelBuffer1[i] = uvpixlesBuffer[i*2];
                        framePixelBuffer2[i] = uvpixlesBuffer[i*2+1];
                    }
                    dstFrame.setYUV(frameYuvBuffer, frameYuvBuffer.length, framePixelBuffer1, framePixelBuffer1.length,
                                framePixelBuffer2, framePixelBuffer2.length);
                    dstFrame.setFrameSize(frameWidth, frameHeight);
                    dstFrame.setPixelFormat(framePixelFormat);

                    // Hands the buffer back to the codec without rendering; a result of 1 means a
                    // frame was written into dstFrame.
                    this.codec.releaseOutputBuffer(outputIndex, false);
                    return 1;
                } else if (MediaCodec.INFO_TRY_AGAIN_LATER == outputIndex) {
                    SpLogger.logDebug("WsIPC-VideoHardwareDecoder", "info try again later");
                    return 0;
                } else if (MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED == outputIndex) {
                    SpLogger.logDebug("WsIPC-VideoHardwareDecoder", "info output buffers changed");
                    return 0;
                } else if (MediaCodec.INFO_OUTPUT_FORMAT_CHANGED == outputIndex) {
                    MediaFormat format = codec.getOutputFormat();
                    SpLogger.logDebug("WsIPC-VideoHardwareDecoder", "info output format changed " +
                            "width:" + format.getInteger("width") + ",height:" + format.getInteger("height")
                            + ",format:" + format.getInteger("color-format"));
                    count --;
                    if (count < 0) {
                        return 0;
                    }
                    SystemClock.sleep(50);
                } else {
                    SpLogger.logError("WsIPC-VideoHardwareDecoder", "out index is negative:" + outputIndex);
                    count --;
                    if (count < 0) {
                        return -1;
                    }
                    SystemClock.sleep(50);
                }
            }
        } catch (Exception e) {
            SpLogger.logError("WsIPC-VideoHardwareDecoder", "decode error :" + e);
            e.printStackTrace();
        }
        return -1;
    }
}
