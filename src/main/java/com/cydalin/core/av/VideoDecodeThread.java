/*
 * Drains the player's video packet queue on its own thread one packet at a time, decoding each
 * through the native decoder into the shared scratch buffer and turning each usable picture into a
 * timestamped frame on the frame queue. The decoder and the buffer are set up before the loop and
 * released in the finally block however the loop ends, so an interrupt during the blocking take
 * still frees them.
 */
package com.cydalin.core.av;

import android.graphics.Bitmap;

import com.cydalin.common.util.Logger;
import com.cydalin.core.av.jni.AVPacket;
import com.cydalin.core.av.jni.H264Decoder;

import java.nio.ByteBuffer;

/**
 * Decodes H.264 packets to RGB565 pictures in this thread's scratch buffer and queues them as
 * frames. The first frame decoded while preparing makes the player prepared.
 */
class VideoDecodeThread extends WorkerThread {
    private static final String TAG = "WsIPCVideoDecode";

    VideoDecodeThread(SPMediaPlayer player, String name) {
        super(player, name);
    }

    @Override
    public void run() {
        SPMediaPlayer.prepareBuffer();
        H264Decoder.init();
        try {
            while (!isInterrupted()) {
                // Blocks until a packet arrives; an interrupt while waiting throws and ends the
                // thread.
                AVPacket packet = player.videoPackets.take();
                byte[] rgb = SPMediaPlayer.getAndSet();
                // info: [0] > 0 once the stream parameters are known, [2] width, [3] height.
                int[] info = new int[5];
                // A negative result drops this packet with only a log line; no frame is queued for
                // it.
                int ret = H264Decoder.decode(packet.getEncodedData(), rgb, packet.getLen(), info);
                if (ret < 0) {
                    Logger.log(TAG, "decode err--" + ret);
                    continue;
                }
                // A size the decoder did not report falls back to the player's known video size.
                int width = info[2] > 0 ? info[2] : (int) player.videoWidth.get();
                int height = info[3] > 0 ? info[3] : (int) player.videoHeight.get();
                // RGB565 uses two bytes per pixel, so 640x480 needs 614400 bytes; an unknown size,
                // or one larger than the scratch buffer, skips the packet.
                if (width <= 0 || height <= 0 || width * height * 2 > rgb.length) {
                    continue;
                }
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(rgb, 0, width * height * 2));
                player.videoFrames.put(new VideoFrame(packet.getTimestamp(), bitmap));

                if (PlayerState.Preparing.equals(player.mediaState.get())) {
                    player.onPrepared();
                    player.notifyReady();
                    if (player.playRequested) {
                        player.eventHandler.sendEmptyMessage(EventHandler.MSG_PLAY);
                    }
                }
            }
        } catch (InterruptedException e) {
            // stopped
        } finally {
            H264Decoder.uninit();
            SPMediaPlayer.releaseBuffer();
        }
    }
}
