/*
 * Runs one P2P streaming session to the device of an IpcSpcChannel. When the base class signals
 * ready, it connects a P2PClient to the channel's device id and moves the state from IDLE to
 * CONNECTING and then to CONNECTED. The state goes back to IDLE on a failed connect or when the
 * client reports it has closed. Outgoing channel packets go straight to the client. Incoming
 * packets go to ioCtrlSender unless their audio or video channel is paused. Enabling video sets
 * needKeyFrame, so video is dropped until a packet with a valid key arrives. Enabling or disabling
 * audio initialises or releases the FaacDecoder for the device id.
 */
package app.p2p.stream;

import com.cydalin.common.log.SpLogger;
import com.cydalin.core.av.FaacDecoder;
import com.cydalin.core.p2p.protocol.IPCPacket;
import com.cydalin.core.p2p.protocol.PacketFactory;
import com.cydalin.core.p2p.protocol.ProtocolDefines;
import com.cydalin.core.p2p.protocol.media.SpVoiceBody;
import com.cydalin.core.p2p.spotmau.client.ClientListener;
import com.cydalin.core.p2p.spotmau.client.ConnectListener;
import com.cydalin.core.p2p.spotmau.client.P2PClient;
import com.cydalin.core.p2p.spotmau.client.ThreadCallback;
import com.cydalin.spotmau.dev.ipc.IpcSessionBase;
import com.cydalin.spotmau.dev.ipc.IpcSpcChannel;

public class StreamSession extends IpcSessionBase implements ClientListener, ThreadCallback {

    /**
     * Defaults to 10000 ms. The low-delay constructor lowers it to 6000 ms.
     */
    private int connectTimeoutMs = 10 * 1000;
    /**
     * Volatile, like audioPaused and needKeyFrame, so a flag set in a channel callback is seen by
     * whichever thread calls onReceive.
     */
    private volatile boolean videoPaused = false;
    private volatile boolean audioPaused = false;
    public P2PClient client;
    /**
     * Passed to connectAsync. It stays false when the two-argument constructor is used.
     */
    private boolean lowDelay;
    /**
     * The channel whose device id is the P2P connect target and the audio decoder's source tag.
     */
    private final IpcSpcChannel channel;


    public StreamSession(IpcSpcChannel protocol, PacketFactory factory) {
        super(protocol, factory);
        channel = protocol;
        client = new P2PClient(this.protocol, this);
        // The session is both the client's ThreadCallback and its listener, so onReceive,
        // onClosed, onStart and onStop are called here.
        client.setListener(this);
    }

    public StreamSession(IpcSpcChannel protocol, PacketFactory factory, boolean lowDelay) {
        super(protocol, factory);
        channel = protocol;
        client = new P2PClient(this.protocol, this);
        client.setListener(this);
        this.lowDelay = lowDelay;
        if (lowDelay) {
            connectTimeoutMs = 6 * 1000;
        }
    }

    @Override
    protected void onCommand(int cmd) {
        // Every command closes the client with code 0, whatever the value of cmd. The close then
        // arrives in onClosed and resets the state to IDLE.
        client.close(0);
    }

    @Override
    protected void onReady() {
        ProtocolDefines.SPIPCState state = getState();
        // Only an IDLE session starts a connect, so a repeated onReady while connecting or
        // connected does not open a second connection.
        if (!ProtocolDefines.SPIPCState.IPC_STATE_IDLE.equals(state)) {
            return;
        }
        updateState(ProtocolDefines.SPIPCState.IPC_STATE_CONNECTING, 0);

        client.connectAsync(channel.deviceId, connectTimeoutMs, lowDelay, new ConnectListener() {
            @Override
            public void onConnectFailed(int code, String summary) {
                SpLogger.logError("p2p", "code = " + code + "  " + summary);
                // Returning to IDLE with the failure code lets a later onReady try again.
                updateState(ProtocolDefines.SPIPCState.IPC_STATE_IDLE, code);
            }

            @Override
            public void onConnected() {
                updateState(ProtocolDefines.SPIPCState.IPC_STATE_CONNECTED, 0);
                // The base class's sessionId is copied from the client only after the state is set
                // to CONNECTED.
                sessionId.set(client.getSessionId());
            }
        });
    }

    @Override
    protected void onChannelData(ProtocolDefines.SPIPCChannel channelId, IPCPacket packet) {
        // Packets from every channel go through the one client, and channelId is not used.
        client.send(packet);
    }

    @Override
    public void onChannelDisabled(ProtocolDefines.SPIPCChannel channelId) {
        switch (channelId) {
            case AUDIO: {
                audioPaused = true;
                // The decoder is keyed by the channel's device id, the same id passed to
                // FaacDecoder.init when audio is enabled.
                FaacDecoder.uninit(channel.deviceId);
            }
            break;
            case VIDEO: {
                videoPaused = true;
            }
            break;
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onChannelEnabled(ProtocolDefines.SPIPCChannel channelId) {

        switch (channelId) {
            case AUDIO: {

                // The decoder is initialised before audioPaused is cleared, so audio packets pass
                // through onReceive again only after init has returned.
                FaacDecoder.init(channel.deviceId);
                audioPaused = false;
            }
            break;
            case VIDEO: {
                // needKeyFrame is set before videoPaused is cleared, so the first video packet let
                // through after enabling is checked for a key.
                needKeyFrame = true;
                videoPaused = false;
            }
            break;
        }
    }

    private volatile boolean needKeyFrame;

    /**
     * Called for every message from remote
     */
    @Override
    public void onReceive(IPCPacket packet) {

        // Only proto 10 (video) and 11 (audio) are filtered. Every other proto falls through to
        // the dispatch below.
        switch (packet.header.proto) {

            // video
            case 10: {
                if (videoPaused) {
                    return;
                }

                // While a key frame is awaited, packets failing isKeyValid are dropped. The first
                // passing packet clears the flag and is dispatched, and later packets skip this
                // check.
                if (needKeyFrame) {
                    SpVoiceBody spVoiceBody = (SpVoiceBody) packet.body;
                    if (!spVoiceBody.isKeyValid()) {
                        SpLogger.logDebug("WsIPCSPC", "need key frame but no!!!");
                        return;
                    } else {
                        needKeyFrame = false;
                    }
                }
            }
            break;
            // audio
            case 11: {
                if (audioPaused) {
                    return;
                }
            }
            break;
        }

        // Reached by every packet that is not dropped above.
        ioCtrlSender.dispatch(packet, false);
    }


    @Override
    public void onClosed(int code) {
        // Resetting to IDLE lets the next onReady connect again.
        updateState(ProtocolDefines.SPIPCState.IPC_STATE_IDLE, code);
    }
}
