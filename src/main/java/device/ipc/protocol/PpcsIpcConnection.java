/*
 * Runs one PPCS peer-to-peer session to the device named by session.deviceId. onReady connects
 * from the IDLE state, publishes the id in the shared atomic sessionId and starts a ReceiveThread
 * for each of IOCTRL, VIDEO and AUDIO; each thread reads a header then a body, builds the packet
 * through the protocol factory and dispatches it through ioCtrlSender. onChannelEnabled and
 * onChannelDisabled flip flags the threads read to drop audio or video packets. onChannelData
 * writes outgoing packets, and onCommand closes a session and, for the current one, stops the
 * threads and returns to IDLE.
 */
package device.ipc.protocol;

import android.os.SystemClock;
import android.text.TextUtils;

import app.sp.ipc.packet.PacketHeader;

import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.st_PPCS_Session;
import com.cydalin.common.log.SpLogger;
import com.cydalin.core.p2p.protocol.BaseIPCHeader;
import com.cydalin.core.p2p.protocol.IPCPacket;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.PacketFactory;
import com.cydalin.core.p2p.protocol.ProtocolDefines;
import com.cydalin.spotmau.dev.ipc.IpcSessionBase;
import com.cydalin.spotmau.dev.ipc.IpcSpcChannel;
import com.cydalin.spotmau.dev.ipc.IpcUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class PpcsIpcConnection extends IpcSessionBase {

    /**
     * 记录音频频道的状态
     */
    private AtomicBoolean audioEnabled = new AtomicBoolean(false);

    /**
     * 记录视频频道的状态
     */
    private AtomicBoolean videoEnabled = new AtomicBoolean(false);
    private st_PPCS_Session sessionInfo;
    /**
     * One receive thread per channel; created in onReady and stopped and cleared in onCommand.
     */
    private ReceiveThread videoThread;
    private ReceiveThread audioThread;
    private ReceiveThread ioCtrlThread;

    public PpcsIpcConnection(IpcSpcChannel session, PacketFactory protocol) {
        super(session, protocol);
    }

    private void enableAudio() {
        audioEnabled.set(true);
    }


    private void enableVideo() {
        videoEnabled.set(true);
    }

    private void disableAudio() {
        audioEnabled.set(false);
    }

    private void disableVideo() {
        videoEnabled.set(false);
    }


    /**
     * Closes the given session and ignores negative ids; only when it is the current session does
     * it reset the shared id to -1, interrupt the three receive threads and go back to IDLE. The
     * -1 also makes each receive loop break at its next pass.
     */
    @Override
    protected void onCommand(int sessionId) {
        if (sessionId < 0)
            return;
        PPCS_APIs.PPCS_Close(sessionId);
        SpLogger.logDebug("WsIPCSPC","[con] disconnect uid#"+session.deviceId+"-----");
        if (sessionId == this.sessionId.get()) {
            this.sessionId.set(-1);
            stopThread(ioCtrlThread);
            ioCtrlThread = null;
            stopThread(audioThread);
            audioThread = null;
            stopThread(videoThread);
            videoThread = null;
            updateState(ProtocolDefines.SPIPCState.IPC_STATE_IDLE, 0);
        }
    }

    /**
     * Connects only when a device id is set and the state is IDLE, so calls while connecting or
     * connected do nothing. A negative connect result is stored as the session id and passed as
     * the argument of the IDLE update.
     */
    @Override
    protected void onReady() {
        if (TextUtils.isEmpty(session.deviceId))
            return;
        ProtocolDefines.SPIPCState state = getState();
        if (!ProtocolDefines.SPIPCState.IPC_STATE_IDLE.equals(state))
            return;
        updateState(ProtocolDefines.SPIPCState.IPC_STATE_CONNECTING, 0);
        SpLogger.logDebug("WsIPCSPC", "try [con] uid#"+session.deviceId+"-----");
        byte PPPP_MODE = 1;
        int nTimeOut = 0;
        int sessionId = PPCS_APIs.PPCS_Connect(session.deviceId, PPPP_MODE, nTimeOut);
        SpLogger.logDebug("WsIPCSPC", "[con] uid#"+session.deviceId+"----=" + sessionId);
        this.sessionId.set(sessionId);
        if (sessionId < 0) {
            updateState(ProtocolDefines.SPIPCState.IPC_STATE_IDLE, sessionId);
            return;
        }

        // Hands the new session id to the packet factory; with IpcProtocolParser it is kept as a
        // byte that later packet bodies carry.
        protocol.onIdle(this.sessionId.get());

        //after connected, get some session info
        sessionInfo = new st_PPCS_Session();
        if (PPCS_APIs.PPCS_Check(sessionId, sessionInfo) == 0)
            SpLogger.logDebug("WsIPCSPC", sessionInfo.toString());
        updateState(ProtocolDefines.SPIPCState.IPC_STATE_CONNECTED, 0);
        ioCtrlThread = new ReceiveThread(ProtocolDefines.SPIPCChannel.IOCTRL,sessionId);
        ioCtrlThread.start();
        videoThread = new ReceiveThread(ProtocolDefines.SPIPCChannel.VIDEO,this.sessionId.get());
        videoThread.start();
        audioThread = new ReceiveThread(ProtocolDefines.SPIPCChannel.AUDIO,this.sessionId.get());
        audioThread.start();
    }

    @Override
    public void onChannelEnabled(ProtocolDefines.SPIPCChannel channel) {
        switch (channel) {
            case VIDEO:
                enableVideo();
                break;
            case AUDIO:
                enableAudio();
                break;
        }
    }

    @Override
    public void onChannelDisabled(ProtocolDefines.SPIPCChannel channel) {
        switch (channel) {
            case VIDEO:
                disableVideo();
                break;
            case AUDIO:
                disableAudio();
                break;
        }
    }

    /**
     * Sends an outgoing packet on the channel's id; a negative write result or any exception hands
     * the packet to ioCtrlSender.sendIoctrl instead.
     */
    @Override
    protected void onChannelData(ProtocolDefines.SPIPCChannel channel, IPCPacket packet) {
        try {
            SpLogger.logDebug("WsIPCSPC", "send io ctrl to @"+ sessionId.get());
            int ret = writeToDevice(channel.id, packet.bytes);
            if (ret < 0) {
                ioCtrlSender.sendIoctrl(packet);
            }
        }catch (Exception e){
            ioCtrlSender.sendIoctrl(packet);
        }
    }

    private int writeToDevice(byte channel, byte[] bytes) throws Exception {
        return PPCS_APIs.PPCS_Write(sessionId.get(), channel, bytes, bytes.length);
    }

    /**
     * Reads one channel in a loop: a header-sized read, a header parse, a body read into the same
     * buffer, a body parse, then dispatch. Counters throttle the valid and invalid packet logs to
     * one line per minute.
     */
    class ReceiveThread extends Thread {
        private final ProtocolDefines.SPIPCChannel channel;
        /**
         * Shared by header and body reads; a header announcing more than 512000 bytes is rejected
         * before the body read.
         */
        private byte[] readBuffer = new byte[1024 * 500];
        volatile boolean running = false;
        private int[] lengthHolder;
        private int invalidCount = 0;
        private long lastInvalidLogTime = -1;
        private int validCountWindow = 0;
        private int validCount = 0;
        private long lastValidLogTime = -1;

        public ReceiveThread(ProtocolDefines.SPIPCChannel channel,int sessionId) {
            this.channel = channel;
            setName("RecIPC-"+channel+ IpcUtils.getShortId(session));
        }

        /**
         * Only VIDEO and AUDIO are gated by their flags; any other channel, such as IOCTRL, counts
         * as enabled.
         */
        private boolean isChannelEnabled(ProtocolDefines.SPIPCChannel channel){
            boolean bOK = true;
            switch (channel) {
                case VIDEO:
                    bOK = videoEnabled.get();
                    break;
                case AUDIO:
                    bOK = audioEnabled.get();
                    break;
            }
            return bOK;
        }



        /**
         * Clearing running before interrupting makes the loop stop at its next running check or
         * while condition.
         */
        @Override
        public void interrupt() {
            running = false;
            super.interrupt();
        }

        @Override
        public void run() {
            SpLogger.logDebug("WsIPCSPC", "ipc#"+ session.deviceId+" init channel #" + channel);
            do {
                int sessionId = PpcsIpcConnection.this.sessionId.get();
                if (sessionId < 0) {
                    // asynchronously closed connection, then exit.
                    break;
                }
                // lengthHolder carries the requested size into PPCS_Read and the count actually
                // read back out; that count bounds the header parse.
                int length = PacketHeader.HEADER_SIZE;
                lengthHolder = new int[]{length};
                int res = PPCS_APIs.PPCS_Read(sessionId, channel.id, readBuffer, lengthHolder, -1);
                SpLogger.logVerbose("WsIPCSPC", logPrefix(sessionId) + " read1 len:" + lengthHolder[0] + "---res:" + res);
                if (handleReadResult(sessionId, res)) {
                    break;
                }
                if (lengthHolder[0] > 0) {
                    validCountWindow++;
                    BaseIPCHeader header = protocol.newHeader();
                    try {
                        header.parse(readBuffer, 0, lengthHolder[0]);
                    } catch (IPCPacketParseException e) {
                        SpLogger.logError("WsIPCSPC", logPrefix(sessionId) + " parse p2p header err:" + e);
                        // In a do-while, continue jumps to the while (running) test, so a stopped
                        // thread still exits here.
                        continue;
                    }
                    SpLogger.logVerbose("WsIPCSPC",logPrefix(sessionId) + "parse p2p header-" + header);
                    IPCPacket packet = protocol.newPacketFromHeader(header);
                    // Invalid packets are counted and logged at most once per 60000 ms;
                    // lastInvalidLogTime starting at -1 logs the first one at once with count 1,
                    // and each later line shows how many arrived since the previous one.
                    if (!packet.isValid()) {
                        invalidCount++;
                        long now = SystemClock.elapsedRealtime();
                        if (lastInvalidLogTime < 0 || (now - lastInvalidLogTime) >= 1000 * 60) {
                            lastInvalidLogTime = now;
                            SpLogger.logDebug("WsIPCSPC", logPrefix(sessionId) + "(" + invalidCount + ")invalid packet:" + header);
                            invalidCount = 0;
                        }
                        continue;
                    } else {
                        // A negative length, or one larger than the buffer, is skipped before the
                        // body read.
                        if (header.bodyLength < 0 || header.bodyLength > readBuffer.length) {
                            SpLogger.logError("WsIPCSPC", logPrefix(sessionId) + " invalid body length:" + header.bodyLength);
                            continue;
                        }
                        // The body overwrites the header bytes in readBuffer; the header object
                        // was already parsed from them.
                        lengthHolder[0] = header.bodyLength;
                        res = PPCS_APIs.PPCS_Read(sessionId, channel.id, readBuffer, lengthHolder, -1);
                        SpLogger.logVerbose("WsIPCSPC", logPrefix(sessionId) + " read2 len:" + lengthHolder[0] + "---res:" + res);
                        if (handleReadResult(sessionId, res)) {
                            break;
                        }
                        boolean bSuccess;
                        try {
                            // Checked before parsing so a thread interrupted during the body read
                            // neither parses nor dispatches.
                            if (!running) {
                                break;
                            }
                            bSuccess = packet.parse(readBuffer, 0, lengthHolder[0]);

                        } catch (IPCPacketParseException e) {
                            SpLogger.logError("WsIPCSPC", logPrefix(sessionId) + " parse p2p body err:" + e);
                            continue;
                        } catch (Exception | Error e) {
                            SpLogger.logError("WsIPCSPC", logPrefix(sessionId) + " parse p2p body err:" + e);
                            e.printStackTrace();
                            continue;
                        }
                        // validCount counts bodies parsed without exception, including those where
                        // parse returned false; validCountWindow counts every non-empty header
                        // read, so the log shows both per minute.
                        validCount++;
                        long now = SystemClock.elapsedRealtime();
                        if (lastValidLogTime < 0 || (now - lastValidLogTime) >= 1000 * 60) {
                            lastValidLogTime = now;
                            SpLogger.logDebug("WsIPCSPC", logPrefix(sessionId) + "all(" + validCountWindow + ")valid packet:" + validCount);
                            validCountWindow = 0;
                            validCount = 0;
                        }
                        // Disabled audio or video is still read and parsed, then dropped here.
                        if (bSuccess && running && isChannelEnabled(channel)) {
                            ioCtrlSender.dispatch(packet, true);
                        }
                    }
                }
            } while (running);
            SpLogger.logDebug("WsIPCSPC", "---ReceiveThread is exit[" + (int) channel.id + "]");
        }

        /**
         * running must be true before the thread starts, or the do-while would end after its first
         * pass.
         */
        @Override
        public synchronized void start() {
            running = true;
            super.start();
        }

        /**
         * Returns true when the loop must end. The codes logged as timeout and remote close also
         * call sendMessageWithArg with the session id; the one logged as our own PPCS_Close ends
         * the loop without it. Any other result lets the loop continue.
         */
        private boolean handleReadResult(int sessionId, int res) {
            if (res == -13) {
                SpLogger.logError("WsIPCSPC", logPrefix(sessionId) + " Session Timeout");
                sendMessageWithArg(sessionId);
                return true;
            }
            if (res == -12) {
                SpLogger.logError("WsIPCSPC", logPrefix(sessionId) + " Session Remote Close");
                sendMessageWithArg(sessionId);
                return true;
            }
            if (res == -14) {
                SpLogger.logError("WsIPCSPC", logPrefix(sessionId) + " myself called PPCS_Close");
                return true;
            }
            return false;
        }

        private String logPrefix(int sessionId) {
            return "ipc#" + PpcsIpcConnection.this.session.deviceId + "@" + sessionId + "[" + channel + "]";
        }
    }

    /**
     * Null-safe; interrupts the thread without waiting for it to finish.
     */
    private void stopThread(ReceiveThread receiveThread) {
        if (receiveThread == null)
            return;
        receiveThread.interrupt();
    }
}
