/*
 * Turns H.264 video bodies into DecodedFrame objects. While the channel is recording, each body is
 * decoded to a YUV AVFrame, using the hardware decoder first and the native software decoder as
 * fallback. Otherwise it becomes an RGB_565 Bitmap built from a reusable per-thread buffer; frames
 * that lag too far behind are dropped, and the stream must begin with an I-frame. decodeBitmap
 * reads and updates the channel's shared timing state: lastSyncTimestamp, lastVideoTimestamp,
 * lastAudioTimestamp and frameCounter.
 */
package com.cydalin.spotmau.dev.ipc.decode;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;

import com.cydalin.common.log.SpLogger;
import com.cydalin.core.av.jni.AVFrame;
import com.cydalin.core.av.jni.H264Decoder;
import com.cydalin.core.p2p.protocol.media.SpVoiceBody;
import com.cydalin.spotmau.dev.ipc.IpcSpcChannel;

import app.crypto.StaCipher;

import java.nio.ByteBuffer;

public class VideoFrameDecoder {
    /**
     * Gives each decoding thread its own RGB output array, reused across frames and reallocated
     * only when the channel's frame-buffer size changes.
     */
    private static final ThreadLocal<byte[]> cachedBuffer = new ThreadLocal<>();
    private IpcSpcChannel ipc;

    public VideoFrameDecoder(IpcSpcChannel ipc) {
        this.ipc = ipc;
    }

    /**
     * 解码视频帧
     */
    public DecodedFrame decode(SpVoiceBody videoBody) {
        if (ipc.recording) {
            return decodeFrame(videoBody);
        }
        return decodeBitmap(videoBody);
    }

    private DecodedFrame decodeFrame(SpVoiceBody videoBody) {
        final byte version = videoBody.version;
        // Decrypts only bodies marked with key 0x01, and replaces the payload in place.
        if (ipc.isReady() && videoBody.key == 0x01) {
            videoBody.payload = decryptPayload(videoBody.payload);
        }

        final byte[] h264 = videoBody.payload;
        if (h264 == null) {
            return null;
        }
        final int h264Size = h264.length;

        final AVFrame frame = new AVFrame();
        frame.pts = videoBody.timestamp;

        int status = -1;
        if (ipc.hwDecoder != null) {
            status = ipc.hwDecoder.decodeFrame(videoBody.payload, h264Size, frame);
            // After one failure the hardware decoder is dropped for all later frames; this same
            // frame is then retried in software below.
            if (status < 0) {
                // 解码失败，清理硬件解码
                ipc.hwDecoder = null;
            }
        }
        if (status < 0) {
            status = H264Decoder.decodeToYuv(videoBody.payload, h264Size, frame);
        }

        // Only a positive status counts as a decoded frame.
        if (status > 0) {
            final DecodedFrame df = new DecodedFrame();
            df.frame = frame;
            df.source = videoBody;
            return df;
        }
        return null;
    }

    public DecodedFrame decodeBitmap(SpVoiceBody videoBody) {
        final long lastTimestamp = ipc.lastSyncTimestamp.get();
        // Stored before the negative-timestamp check, so a rejected frame still becomes the
        // comparison base for the next one.
        ipc.lastSyncTimestamp.set(videoBody.timestamp);
        if (videoBody.timestamp < 0) {
            SpLogger.logError("VideoDataDecoder", "invalid videoBody.timeStamp" + videoBody.timestamp);
            return null;
        }

        final boolean playing = ipc.playing;

        final long now = SystemClock.elapsedRealtime();
        final long startTime = ipc.lastVideoTimestamp.get();

        // 丢弃受阻帧
        if (startTime >= 0 && playing) {
            final long allowDelay = 15000L;
            final long elapsed = now - startTime;
            // 时间戳溢出
            if (videoBody.timestamp < lastTimestamp) {
                SpLogger.logWarn("VideoDataDecoder", "timestamp overhead: " + videoBody.timestamp + " : " + lastTimestamp);
                videoBody.timestamp += ipc.frameCounter.incrementAndGet() * Integer.MAX_VALUE;
            }

            final long delayed = videoBody.timestamp - ipc.lastAudioTimestamp.get();
            // elapsed is the wall-clock time since the first I-frame, and delayed is how far the
            // stream timestamp has moved since then. For example, if elapsed is 40000 and delayed
            // is 20000, then 40000 - 15000 = 25000 > 20000 and the frame is dropped.
            if (elapsed - allowDelay > delayed) {
                SpLogger.logWarn("VideoDataDecoder",
                        "Delayed FRAME(" + videoBody.timestamp + ":" + ipc.lastAudioTimestamp + ":" + now + ") DROP!!!!!!");
                return null;
            }
        }

        final byte[] rgb = obtainBuffer();

        final byte version = videoBody.version;
        if (ipc.isReady() && videoBody.key == 0x01) {
            videoBody.payload = decryptPayload(videoBody.payload);
        }

        final byte[] h264 = videoBody.payload;
        if (h264 == null) {
            return null;
        }
        int h264Size = h264.length;

        Bitmap bitmap = null;
        // Filled by the native decoder: index 0 above zero means a picture was produced, indexes 2
        // and 3 hold its width and height, and index 4 holds the frame type.
        final int[] spsInfo = {0, 0, 0, 0, 0};
        int surfaceWidth = 0;
        int count = 0;
        int surfaceHeight = 0;
        int rgbSize = 0;
        // Each native call consumes size bytes from the front of the payload. The remainder is
        // shifted to the start of the same array, so the payload is overwritten, and the loop ends
        // when nothing is left or on a negative result.
        while (h264Size > 0) {
            int size = H264Decoder.decode(rgb, h264, h264Size, spsInfo);
            if (size < 0) {
                break;
            }
            if (spsInfo[0] > 0) {
                if (spsInfo[2] > 0 && spsInfo[2] != surfaceWidth) {
                    // 根据buffer的大小来创建Bitmap
                    surfaceWidth = spsInfo[2];
                    surfaceHeight = spsInfo[3];
                    // RGB_565 uses 2 bytes per pixel, so 1280x720 needs 1843200 bytes. The sizes
                    // are only recomputed when the width changes.
                    rgbSize = surfaceWidth * surfaceHeight * 2;
                }
                // Overwrites the key (earlier the encryption marker) with the mapped frame type,
                // where 1 counts as an I-frame.
                videoBody.key = mapFrameType(spsInfo[4]);
                if (startTime < 0) {
                    // 首帧必须是I帧
                    if (videoBody.key != 1) {
                        SpLogger.logWarn("VideoDataDecoder", "first frame not I FRAME, DROP!!!!!!");
                        return null;
                    } else {
                        SpLogger.logInfo("VideoDataDecoder", "first frame is I FRAME");
                        ipc.lastVideoTimestamp.set(now);
                        ipc.lastAudioTimestamp.set(videoBody.timestamp);
                    }
                }

                if (count > 0) {
                    Log.d("VideoDataDecoder", "------create bitmap-----" + count);
                }
                count++;
                // A new bitmap is made for each picture; when one payload holds several pictures,
                // only the last one is returned.
                bitmap = Bitmap.createBitmap(surfaceWidth, surfaceHeight, Bitmap.Config.RGB_565);
                bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(rgb, 0, rgbSize));
            }

            h264Size -= size;
            if (h264Size > 0) {
                // System.arraycopy copies overlapping ranges correctly within one array.
                System.arraycopy(h264, size, h264, 0, h264Size);
            } else {
                h264Size = 0;
            }
        }
        if (bitmap != null) {
            final DecodedFrame df = new DecodedFrame();
            df.bitmap = bitmap;
            df.source = videoBody;
            return df;
        }
        return null;
    }

    private byte[] obtainBuffer() {
        byte[] rgb = cachedBuffer.get();
        // Reallocates when there is no buffer yet or when the channel's required size differs from
        // the cached length.
        final int bufferSize = ipc.getFrameBufferSize();
        if (rgb == null || rgb.length != bufferSize) {
            rgb = new byte[bufferSize];
            cachedBuffer.set(rgb);
        }
        return rgb;
    }

    private byte[] decryptPayload(byte[] data) {
        return StaCipher.decryptBytes(data, ipc.getEncryptKey());
    }

    // 将解码器返回的帧类型映射为视频帧类型
    private byte mapFrameType(int type) {
        // Decoder type 1 maps to 1, 2 maps to 0, and every other value maps to 2.
        switch (type) {
            case 1:
                return 1;
            case 2:
                return 0;
        }
        return 2;
    }
}
