/*
 * Runs an IPC session's work on its own HandlerThread. Public requests such as connect,
 * requestDisconnect, retryLastSession and sendIoCtrl become Messages, and IpcMessageCallback turns
 * them into calls to the abstract hooks on that thread. start must run first, because postMessage
 * drops messages while no handler exists. The first message the thread handles starts the
 * DataDispatcher. Session state is read and written under stateLock, and each real change is
 * passed to the channel through dispatchState.
 */
package com.cydalin.spotmau.dev.ipc;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.cydalin.common.log.SpLogger;
import com.cydalin.core.p2p.protocol.IPCPacket;
import com.cydalin.core.p2p.protocol.PacketFactory;
import com.cydalin.core.p2p.protocol.ProtocolDefines;
import com.cydalin.spotmau.dev.ipc.decode.DataDispatcher;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * IPC会话
 */
public abstract class IpcSessionBase {
    /**
     * Built with the channel and this session; it takes IoCtrl packets that cannot go through the
     * handler, and is started and stopped from the handler thread.
     */
    protected final DataDispatcher ioCtrlSender;
    protected final IpcSpcChannel session;
    protected final PacketFactory protocol;
    /**
     * A value below zero means there is no session to retry, and retryLastSession then posts
     * nothing.
     */
    protected final AtomicInteger sessionId = new AtomicInteger(-1);
    /**
     * Guarded by stateLock; other threads should read it through getState.
     */
    protected ProtocolDefines.SPIPCState state = ProtocolDefines.SPIPCState.IPC_STATE_IDLE;
    /**
     * Null before start and after release; this class reads and replaces it only under
     * handlerLock.
     */
    protected Handler handler;
    /**
     * handler锁
     */
    private final Object handlerLock = new Object();
    /**
     * 状态锁
     */
    private final Object stateLock = new Object();
    /**
     * Has no body; postMessage removes any pending post of it each time it sends a message.
     */
    private Runnable emptyTask = new Runnable() {
        @Override
        public void run() {

        }
    };

    public IpcSessionBase(IpcSpcChannel session, PacketFactory protocol) {
        this.session = session;
        this.protocol = protocol;
        this.ioCtrlSender = new DataDispatcher(session, this);
    }

    /**
     * Does nothing when a handler already exists, so repeated start calls keep one thread; after a
     * release a fresh thread is created.
     */
    private void startHandlerThread() {
        synchronized (handlerLock) {
            if (handler != null) {
                return;
            }
            String id = IpcUtils.getShortId(session);
            HandlerThread handlerThread = new HandlerThread("IPCMain" + "-" + id);
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper(), createMessageCallback());
            // An empty message with what 0 is MSG_START, so ioCtrlSender.start runs on the new
            // thread ahead of anything posted later.
            handler.sendEmptyMessage(0);
        }
    }

    private void stopHandlerThread() {
        synchronized (handlerLock) {
            if (handler == null) {
                return;
            }
            // Looper.quit ends the loop without handling messages still queued; clearing the field
            // makes postMessage drop later messages.
            handler.getLooper().quit();
            handler = null;
        }
    }

    /**
     * 创建消息处理
     */
    public IpcMessageCallback createMessageCallback() {
        return new IpcMessageCallback();
    }

    /**
     * 状态改变
     */
    protected void updateState(ProtocolDefines.SPIPCState state, int errCode) {
        // A null state is ignored, and setting the current state again dispatches nothing.
        if (state == null) {
            return;
        }
        synchronized (stateLock) {
            if (state.equals(this.state)) {
                return;
            }
            this.state = state;
        }
        // Dispatched outside stateLock, so listeners run without holding it; two racing updates
        // can therefore reach the channel in either order.
        session.dispatchState(this, state, errCode);
    }

    protected void sendWhat(int what) {
        Message message = Message.obtain();
        message.what = what;
        postMessage(message);
    }

    /**
     * The argument travels in arg1 and reaches onCommand on the handler thread.
     */
    protected void sendMessageWithArg(int arg) {
        Message message = Message.obtain();
        message.what = IpcMessageCallback.MSG_USER_COMMAND;
        message.arg1 = arg;
        postMessage(message);
    }

    /**
     * 发送IoCtrl数据
     */
    public void sendIoCtrl(IPCPacket packet) {
        SpLogger.logDebug("WsIPCSPC", "try send io ctrl:" + packet + "-" + isConnected());
        // Only a connected session with a packet holding bytes goes through the handler, ending in
        // onChannelData on the IOCTRL channel; if no handler exists, postMessage drops it.
        if (packet != null && packet.bytes != null && isConnected()) {
            Message message = Message.obtain();
            message.what = IpcMessageCallback.MSG_SEND_SPC;
            message.obj = packet;
            postMessage(message);
            return;
        }
        // Reached for a null packet, a packet with null bytes, or while not connected, so the
        // packet goes straight to the dispatcher.
        ioCtrlSender.dispatch(packet, true);
    }

    /**
     * 发送信息
     */
    protected void postMessage(Message message) {
        // Holding handlerLock stops stopHandlerThread from clearing the handler between the null
        // check and the send.
        synchronized (handlerLock) {
            if (handler != null) {
                handler.sendMessage(message);
                handler.removeCallbacks(emptyTask);
            }
        }
    }

    protected abstract void onChannelData(ProtocolDefines.SPIPCChannel channel, IPCPacket packet);

    protected abstract void onCommand(int cmdType);

    /**
     * 更改通道为启用状态
     */
    public abstract void onChannelEnabled(ProtocolDefines.SPIPCChannel channel);

    /**
     * 更改通道为禁用状态
     */
    public abstract void onChannelDisabled(ProtocolDefines.SPIPCChannel channel);

    /**
     * 就绪
     */
    protected abstract void onReady();

    /**
     * When not connected, MSG_CONNECT leads to onReady on the handler thread; two calls before the
     * state changes post two messages.
     */
    public void connect() {
        if (isConnected()) {
            return;
        }
        sendWhat(IpcMessageCallback.MSG_CONNECT);
    }

    /**
     * MSG_RELEASE is handled after the messages queued before it, then stops the thread and the
     * dispatcher.
     */
    public void requestDisconnect() {
        sendWhat(IpcMessageCallback.MSG_RELEASE);
    }

    /**
     * 重试
     */
    public void retryLastSession() {
        // Example: with sessionId 5 and a connected state, onCommand(5) runs on the handler
        // thread; with -1, or while not connected, nothing is posted.
        int sessionId = this.sessionId.get();
        if (sessionId < 0) {
            return;
        }
        if (isConnected() == false) {
            return;
        }
        sendMessageWithArg(sessionId);
    }


    @Override
    public String toString() {
        return "IPC Session{" +
                ", sessionId=" + sessionId +
                ", state=" + getState() +
                '}';
    }

    public ProtocolDefines.SPIPCState getState() {
        synchronized (stateLock) {
            return state;
        }
    }

    /**
     * 获取消息数量
     */
    public int getPendingCount() {
        if (ioCtrlSender != null) {
            return ioCtrlSender.pendingCount();
        }
        return 0;
    }

    /**
     * Must be called before posted messages can be delivered, since postMessage drops them until
     * the handler exists.
     */
    public void start() {
        startHandlerThread();
    }

    /**
     * 是否已连接
     */
    public boolean isConnected() {
        return ProtocolDefines.SPIPCState.IPC_STATE_CONNECTED.equals(getState());
    }

    /**
     * An inner class, so it uses the enclosing session's dispatcher and hooks; every case runs on
     * the handler thread.
     */
    public class IpcMessageCallback implements Handler.Callback {
        public static final int MSG_START = 0;
        public static final int MSG_CONNECT = 1;
        /**
         * 用户命令
         */
        private static final int MSG_USER_COMMAND = 2;
        /**
         * 发送SPC
         */
        public static final int MSG_SEND_SPC = 3;
        public static final int MSG_RELEASE = 10;

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START:
                    ioCtrlSender.start();
                    break;
                case MSG_CONNECT:
                    onReady();
                    break;
                case MSG_SEND_SPC:
                    if (!(msg.obj instanceof IPCPacket)) {
                        break;
                    }
                    IPCPacket packet = (IPCPacket) msg.obj;
                    onChannelData(ProtocolDefines.SPIPCChannel.IOCTRL, packet);
                    break;
                case MSG_USER_COMMAND:
                    int command = msg.arg1;
                    onCommand(command);
                    break;
                case MSG_RELEASE:
                    // Quitting only takes effect after this call returns, so ioCtrlSender.stop
                    // below still runs.
                    stopHandlerThread();
                    ioCtrlSender.stop();
                    break;
                default:
                    // Its result becomes this callback's result; true tells Handler not to call
                    // its own handleMessage.
                    return handleUnknown(msg);
            }
            return true;
        }

        /**
         * By default it consumes every unknown code.
         */
        public boolean handleUnknown(Message msg) {
            return true;
        }
    }
}
