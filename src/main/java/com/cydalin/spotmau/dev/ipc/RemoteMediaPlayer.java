/*
 * GL player view that draws decoded video frames arriving from a device session. onPlayStatus
 * binds the view to a device player, registers it as a listener on that player's session and
 * detaches it from the previous session. onChannelData ignores data from sessions other than the
 * bound one and queues the frame's YUV planes. onFrameDrawn notifies the render listener after the
 * first drawn frame of a binding, and release unbinds everything. ipcRef is the shared binding
 * read by all callbacks.
 */
package com.cydalin.spotmau.dev.ipc;

import android.content.Context;
import android.util.AttributeSet;

import com.cydalin.core.av.GlMediaPlayer;
import com.cydalin.core.av.jni.AVFrame;
import com.cydalin.core.p2p.protocol.IPCPacket;
import com.cydalin.core.p2p.protocol.ProtocolDefines;
import com.cydalin.core.p2p.protocol.media.SpVoiceBody;
import com.cydalin.spotmau.dev.ipc.decode.DecodedFrame;
import com.cydalin.spotmau.dev.ipc.listener.IPCChannelListener;
import com.cydalin.spotmau.dev.ipc.listener.IPCPlayer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class RemoteMediaPlayer extends GlMediaPlayer implements IPCPlayer, IPCChannelListener {
    /**
     * Swapped atomically, so a callback on another thread sees either the old binding or the new
     * one, never a half-updated one.
     */
    private final AtomicReference<BaseIPC> ipcRef = new AtomicReference<>();
    /**
     * Set after the first drawn frame and cleared on rebind and release, so the render listener
     * fires at most once per binding.
     */
    private volatile boolean rendering = false;
    private OnRenderListener renderListener;

    public RemoteMediaPlayer(Context context) {
        super(context);
    }

    public RemoteMediaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onPlayStatus(BaseIPC ipc, int status) {
        // Only device players carry a session; any other BaseIPC is ignored and the existing
        // binding is kept.
        if (!(ipc instanceof com.cydalin.spotmau.dev.ipc.device.IPCPlayer))
            return;

        com.cydalin.spotmau.dev.ipc.device.IPCPlayer player = (com.cydalin.spotmau.dev.ipc.device.IPCPlayer) ipc;
        setOnViewSlideListener(player);
        IpcSpcChannel spcChannel = player.session;
        // The new device is stored before the old session is detached, so from this point data
        // still arriving from the old session counts as stale.
        BaseIPC previous = ipcRef.getAndSet(ipc);
        IpcSpcChannel previousChannel = previous instanceof com.cydalin.spotmau.dev.ipc.device.IPCPlayer ? ((com.cydalin.spotmau.dev.ipc.device.IPCPlayer) previous).session : null;
        // If the new device shares the old session, the listener is left registered on it.
        if (previousChannel != null && previousChannel != spcChannel)
            previousChannel.removeListener(this);
        rendering = false;
        if (spcChannel == null)
            return;
        spcChannel.addListener(this);
        // Reached only when a non-null session has just been attached.
        reset();
    }

    @Override
    public void release() {
        running = false;
        rendering = false;
        setOnViewSlideListener(null);
        // The cast holds because onPlayStatus stores only device players in ipcRef.
        com.cydalin.spotmau.dev.ipc.device.IPCPlayer player = (com.cydalin.spotmau.dev.ipc.device.IPCPlayer) ipcRef.getAndSet(null);
        if (null == player)
            return;
        IpcSpcChannel spcChannel = player.session;
        if (null == spcChannel)
            return;
        spcChannel.removeListener(this);
        ipcRef.set(null);
    }

    @Override
    protected void onFrameDrawn() {
        BaseIPC baseIPC = ipcRef.get();
        if (null == baseIPC)
            return;
        // The first frame drawn after binding triggers the listener; later frames skip it until
        // rendering is cleared again.
        if (!rendering) {
            rendering = true;
            OnRenderListener listener = renderListener;
            if (null != listener)
                listener.onRender(this, baseIPC);
        }
    }

    @Override
    public List<ProtocolDefines.SPIPCChannel> getInterestedChannel() {
        // Only the video channel is of interest; a new mutable list is returned on each call.
        return new ArrayList<>(Arrays.asList(ProtocolDefines.SPIPCChannel.VIDEO));
    }

    @Override
    public void onChannelState(IpcSpcChannel session, ProtocolDefines.SPIPCState state, int error) {
    }

    /**
     * True when nothing is bound or the data comes from a session other than the bound device's.
     */
    private boolean isStaleSession(IpcSpcChannel session) {
        com.cydalin.spotmau.dev.ipc.device.IPCPlayer player = (com.cydalin.spotmau.dev.ipc.device.IPCPlayer) ipcRef.get();
        return player == null || session != player.session;
    }

    @Override
    public void onChannelData(IpcSpcChannel session, ProtocolDefines.SPIPCChannel channelId, IPCPacket packet, Object data) {
        if (isStaleSession(session))
            return;
        // Only video packets with an SpVoiceBody body are handled, and their data is cast to
        // DecodedFrame.
        if (ProtocolDefines.SPIPCChannel.VIDEO.equals(channelId) && packet.body instanceof SpVoiceBody) {
            AVFrame frame = ((DecodedFrame) data).frame;
            if (null != frame)
                enqueueFrame(frame.pts, frame.width, frame.height, ByteBuffer.wrap(frame.y, 0, frame.ySize), ByteBuffer.wrap(frame.u, 0, frame.uSize), ByteBuffer.wrap(frame.v, 0, frame.vSize));
        }
    }

    @Override
    public int getVideoPacketSize() {
        com.cydalin.spotmau.dev.ipc.device.IPCPlayer player = (com.cydalin.spotmau.dev.ipc.device.IPCPlayer) ipcRef.get();
        IpcSpcChannel ipcSpcChannel = null != player ? player.session : null;
        // Reports 0 when no device or session is bound.
        return null != ipcSpcChannel ? ipcSpcChannel.getQueueSize() : 0;
    }

    @Override
    public void setOnRenderListener(OnRenderListener listener) { this.renderListener = listener; }

    @Override
    protected void onPtsChanged(long pts) {
        com.cydalin.spotmau.dev.ipc.device.IPCPlayer player = (com.cydalin.spotmau.dev.ipc.device.IPCPlayer) ipcRef.get();
        if (player != null) {
            IpcSpcChannel spcChannel = player.session;
            if (spcChannel != null)
                spcChannel.updateProgress(this, pts, duration);
        }
    }
}
