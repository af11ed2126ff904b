/*
 * Plays PCM that arrives on an IPC session's audio channel through an AudioPlayerHelper, set up by
 * default for 8 kHz mono 16-bit output. The session pushes data through onChannelData, and
 * getInterestedChannel asks for AUDIO only. The public controls map straight onto the helper:
 * clearQueue pauses it, start resumes it, reset starts then pauses it, and flush stops it.
 */
package com.cydalin.spotmau.dev.ipc;

import android.media.AudioFormat;

import com.cydalin.common.audio.helper.AudioPlayerHelper;
import com.cydalin.common.log.SpLogger;
import com.cydalin.core.p2p.protocol.IPCPacket;
import com.cydalin.core.p2p.protocol.ProtocolDefines;
import com.cydalin.core.p2p.protocol.media.SpAudioBody;
import com.cydalin.spotmau.dev.ipc.listener.IPCChannelListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <b>音频设备：</b><br>
 * 接收音频通道数据并播放
 */

public class IpcAudioChannel implements IPCChannelListener {
    //播放器
    final AudioPlayerHelper pcmQueue;

    public IpcAudioChannel() {
        this(AudioFormat.CHANNEL_OUT_MONO, 8000, AudioFormat.ENCODING_PCM_16BIT);
    }

    public IpcAudioChannel(int channel, int samplerate, int encode) {
        pcmQueue = new AudioPlayerHelper(channel, samplerate, encode);
    }

    @Override
    public void onChannelState(IpcSpcChannel session, ProtocolDefines.SPIPCState state, int ssrc) {

    }

    @Override
    public void onChannelData(IpcSpcChannel session, ProtocolDefines.SPIPCChannel c, IPCPacket packet,
                              Object data) {
        SpLogger.logVerbose("WsIPCSPA", "rec audio#'"+session.deviceId+"' fr-" + c+"---"+packet);
        // A packet is played when the channel is AUDIO or its body is an SpAudioBody. The data
        // object must then be a DecodedBuffer, and only its first length bytes are written.
        if (c.equals(ProtocolDefines.SPIPCChannel.AUDIO) || packet.body instanceof SpAudioBody) {
            //数据传送
            DecodedBuffer buf = (DecodedBuffer) data;
            this.pcmQueue.write(buf.data, 0, buf.length);
        }
    }

    /**
     * 清空
     */
    public void clearQueue() {
        this.pcmQueue.pause();
    }

    public void start(){
        this.pcmQueue.resume();
    }

    /**
     * 重置
     */
    public void reset() {
        // Leaves the player started but paused, so a later start() resumes it without creating
        // anything new.
        this.pcmQueue.start();
        this.pcmQueue.pause();
    }

    /**
     * 停止播放
     */
    public void flush(){
        this.pcmQueue.stop();
    }

    @Override
    public List<ProtocolDefines.SPIPCChannel> getInterestedChannel() {
        // A new mutable list is built on each call, so callers may change it.
        ProtocolDefines.SPIPCChannel[] channels = {ProtocolDefines.SPIPCChannel.AUDIO};
        List<ProtocolDefines.SPIPCChannel> list = new ArrayList<>(Arrays.asList(channels));
        return list;
    }
}
