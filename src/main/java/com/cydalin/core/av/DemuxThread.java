package com.cydalin.core.av;

import com.cydalin.common.util.Logger;
import com.cydalin.core.av.jni.AVPacket;

/**
 * Opens the media, then, once prepare releases it, reads packets into the video and audio packet
 * queues. The bounded queues hold it back while the decoders are behind. At the end of the stream
 * it marks decoding finished and holds until a seek or stop.
 */
class DemuxThread extends WorkerThread {
    private static final String TAG = "WsIPCDemux";

    DemuxThread(SPMediaPlayer player, String name) {
        super(player, name);
    }

    @Override
    public void run() {
        player.loadSource();
        if (!player.isReady()) {
            Logger.log(TAG, "media not playable");
            player.eventHandler.sendEmptyMessage(EventHandler.MSG_ERROR);
            return;
        }
        player.onInitialized();
        if (player.playRequested) {
            player.eventHandler.sendEmptyMessage(EventHandler.MSG_PREPARE);
        }
        try {
            while (!isInterrupted()) {
                waitWhilePaused();
                long seek = player.pendingSeek.getAndSet(-1);
                if (seek >= 0) {
                    player.demuxer.seek(seek);
                }
                AVPacket packet = player.demuxer.readPacket();
                if (packet == null) {
                    player.decodeFinished.set(true);
                    pauseWork();
                    continue;
                }
                player.decodeFinished.set(false);
                if (packet.getType() == AVPacket.PACKET_TYPE_VIDEO) {
                    player.videoPackets.put(packet);
                } else if (packet.getType() == AVPacket.PACKET_TYPE_AUDIO) {
                    player.audioPackets.put(packet);
                }
            }
        } catch (InterruptedException e) {
            // stopped
        } finally {
            player.demuxer.close();
        }
    }
}
