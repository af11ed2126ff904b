/*
 * Passes the player's message codes to SPMediaPlayer methods on the Looper it is built with, so
 * the actions run one at a time in the order they were sent. MSG_PLAY starts playback when the
 * player is Prepared and resumes it otherwise. A seek is clamped to the stream length. Once the
 * media is past initialization, a seek clears every queue and prepares again from the target.
 */
package com.cydalin.core.av;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs the player's actions one after another on its event thread. The message codes are those
 * SPMediaPlayer and its worker threads send.
 */
class EventHandler extends Handler {
    static final int MSG_OPEN = 0;
    static final int MSG_PREPARE = 1;
    static final int MSG_SEEK = 2;
    static final int MSG_ERROR = 3;
    static final int MSG_PAUSE = 4;
    static final int MSG_PLAY = 5;
    static final int MSG_FINISHED = 6;

    private final SPMediaPlayer player;

    EventHandler(SPMediaPlayer player, Looper looper) {
        super(looper);
        this.player = player;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_OPEN:
                ((ProgressTask) player.progressTask).restart(0);
                player.openMedia();
                break;
            case MSG_PREPARE:
                player.prepareMedia();
                break;
            case MSG_SEEK:
                seek((Long) msg.obj);
                break;
            case MSG_ERROR:
                player.onPlaybackError();
                break;
            case MSG_PAUSE:
                player.pauseInternal();
                break;
            case MSG_PLAY:
                // Prepared means playback has not started yet, so play starts it; from any other
                // state it resumes.
                if (PlayerState.Prepared.equals(player.mediaState.get())) {
                    player.playMedia();
                } else {
                    player.resumeInternal();
                }
                break;
            case MSG_FINISHED:
                player.onFinished();
                break;
            default:
                break;
        }
    }

    /**
     * Before the stream is prepared the target is only kept for the demuxer; afterwards playback
     * stops, the queues are dropped and the player prepares again from the target.
     */
    private void seek(long target) {
        long duration = player.duration.get();
        // Clamping: -500 becomes 0, and 75000 with a duration of 60000 becomes 60000. When the
        // duration is 0 or less there is no upper bound.
        if (target < 0) {
            target = 0;
        } else if (duration > 0 && target > duration) {
            target = duration;
        }
        PlayerState state = player.mediaState.get();
        player.seekTarget.set(target);
        // Both are set before the state check, so the demuxer uses pendingSeek even when the
        // method returns early.
        player.pendingSeek.set(target);
        ((ProgressTask) player.progressTask).restart(target);
        switch (state) {
            case Idle:
            case Initializing:
            case Initialized:
                return;
            case Playing:
                // Playback is paused before its queues are emptied.
                player.pauseInternal();
                break;
            default:
                break;
        }
        player.mediaState.set(PlayerState.Seeking);
        player.videoPackets.clear();
        player.audioPackets.clear();
        player.videoFrames.clear();
        player.audioFrames.clear();
        // Cleared so an end of stream reached before the seek does not end playback from the new
        // position.
        player.decodeFinished.set(false);
        // The current time jumps to the target, so frames are picked against the new position.
        player.currentTime.set(target);
        player.prepareMedia();
    }
}
