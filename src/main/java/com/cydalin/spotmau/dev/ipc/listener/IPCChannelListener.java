/*
 * Listener for IPC channel traffic that names its channels of interest and receives data and state
 * changes.
 */
package com.cydalin.spotmau.dev.ipc.listener;

import com.cydalin.core.p2p.protocol.IPCPacket;
import com.cydalin.core.p2p.protocol.ProtocolDefines;
import com.cydalin.spotmau.dev.ipc.IpcSpcChannel;

import java.util.List;

public interface IPCChannelListener {

    /**
     * @return 感兴趣的通道
     */
    List<ProtocolDefines.SPIPCChannel> getInterestedChannel();

    /**
     * From DataDispatcher, the payload is a DecodedBuffer for audio, a DecodedFrame for video and
     * a cache-key String for the data channel.
     */
    void onChannelData(IpcSpcChannel channel, ProtocolDefines.SPIPCChannel cid, IPCPacket packet, Object payload);

    void onChannelState(IpcSpcChannel channel, ProtocolDefines.SPIPCState state, int error);
}
