/*
 * Takes audio packets from the player's audioPackets queue and decodes each into a new PCM array
 * through FaacDecoder, using the thread name as the source. Results with a positive size go into
 * audioFrames with the packet's timestamp. The decoder is set up when run starts and released in
 * finally, however the loop ends.
 */
package com.cydalin.core.av;

import com.cydalin.common.util.Logger;
import com.cydalin.core.av.jni.AVPacket;

/**
 * Decodes audio packets to PCM buffers through the shared FaacDecoder, under this thread's name
 * as the source.
 */
class AudioDecodeThread extends WorkerThread {
    private static final String TAG = "WsIPCAudioDecode";
    /** Room for the PCM of one decoded frame. */
    private static final int PCM_BUFFER_SIZE = 8192;

    AudioDecodeThread(SPMediaPlayer player, String name) {
        super(player, name);
    }

    @Override
    public void run() {
        String source = getName();
        FaacDecoder.init(source);
        try {
            while (!isInterrupted()) {
                AVPacket packet = player.audioPackets.take();
                // A new array for each packet, because the queued AudioBuffer keeps this array.
                byte[] pcm = new byte[PCM_BUFFER_SIZE];
                int size;
                try {
                    size = FaacDecoder.decode(source, packet.getEncodedData(), pcm, packet.getLen());
                } catch (InterruptedException e) {
                    throw e;
                } catch (Exception e) {
                    Logger.log(TAG, "decode err--" + e);
                    // A packet that fails to decode is logged and skipped, and the loop goes on.
                    continue;
                }
                if (size > 0) {
                    // Size is capped at the array length; put blocks while audioFrames is full.
                    player.audioFrames.put(new AudioBuffer(pcm, Math.min(size, pcm.length), packet.getTimestamp()));
                }
            }
        } catch (InterruptedException e) {
            // stopped
        } finally {
            FaacDecoder.uninit(source);
        }
    }
}
