/*
 * Ties one camera device's peer-to-peer session to the app side. It builds and sends control, auth
 * and audio packets through the session, and fans incoming packets and connection states out to
 * weakly held listeners. Microphone samples arrive through onAudioSamples, are G.711-encoded, are
 * encrypted once the channel is marked ready, and are sent as timed data packets. Incoming voice
 * and audio bodies are also written to a muxer when one is set. Playback progress is derived from
 * either frame indexes or timestamps, measured against the recording info stored by setFrameInfo.
 * A session must be set with setSession before the start, stop, connect and send methods, which
 * call it without a null check.
 */
package com.cydalin.spotmau.dev.ipc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import app.crypto.StaCipher;
import com.decoder.util.G711Codec;
import com.p2p.pppp_api.PPCS_APIs;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.FileUtils;
import com.cydalin.common.util.ListUtils;
import com.cydalin.core.av.CodecConfigParser;
import com.cydalin.core.av.codec.HardwareVideoDecoder;
import com.cydalin.core.av.format.VideoSize;
import com.cydalin.core.av.interfaces.AudioSampleListener;
import com.cydalin.core.av.jni.FFmpegMuxing;
import com.cydalin.core.p2p.protocol.IPCPacket;
import com.cydalin.core.p2p.protocol.PacketFactory;
import com.cydalin.core.p2p.protocol.ProtocolDefines;
import com.cydalin.core.p2p.protocol.media.SpAudioBody;
import com.cydalin.core.p2p.protocol.media.SpByteBody;
import com.cydalin.core.p2p.protocol.media.SpRecordFileBody;
import com.cydalin.core.p2p.protocol.media.SpTimedDataBody;
import com.cydalin.core.p2p.protocol.media.SpVoiceBody;
import com.cydalin.spotmau.dev.ipc.listener.IPCChannelListener;
import com.cydalin.spotmau.dev.ipc.listener.IPCPlayer;
import com.cydalin.spotmau.dev.ipc.listener.RecordPlaybackHelper;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class IpcSpcChannel implements RecordPlaybackHelper, AudioSampleListener {
    private static final String TAG = "WsIPCSPC";

    /**
     * Process-wide guard, shared by all channels, so the native library is initialized at most
     * once.
     */
    private static boolean ppcsInitialized = false;

    /**
     * Volatile because the key is set and read from different threads; it is used only when ready
     * is true.
     */
    private volatile String encryptKey;
    public String deviceId;
    public final boolean playbackMode;
    private final PacketFactory protocol;
    private final IpcAudioChannel eventHandler;

    public IpcSessionBase session;

    private AudioRecorder streamWorker;

    /**
     * Only consulted by getFrameBufferSize; the height passed to setVideoWidth is dropped.
     */
    private int videoWidth; // 视频流宽度

    public PlaybackListener listener;
    private volatile FFmpegMuxing muxer = null;
    /**
     * These timestamps use -1 to mean nothing received yet; startVideo resets all three along with
     * the frame counter.
     */
    public AtomicLong lastVideoTimestamp = new AtomicLong(-1L);
    public AtomicLong lastAudioTimestamp = new AtomicLong(-1L);
    public AtomicLong lastSyncTimestamp = new AtomicLong(-1L);
    public AtomicInteger frameCounter = new AtomicInteger(0);
    public AtomicReference<Bitmap> snapshotBitmap = new AtomicReference<>();
    /**
     * Weak references keep listeners collectible; cleared entries are skipped during dispatch
     * rather than removed.
     */
    public CopyOnWriteArrayList<WeakReference<IPCChannelListener>> observers = new CopyOnWriteArrayList<>();
    private ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Milliseconds of the last reported playback position, or -1 until the first report.
     */
    long lastProgress = -1;

    /**
     * Once true, outgoing audio is encrypted with encryptKey.
     */
    private volatile boolean ready = false;

    public AtomicReference<SpRecordFileBody> frameInfo = new AtomicReference<>();

    public volatile boolean playing = true;
    public volatile boolean recording = false;

    public HardwareVideoDecoder hwDecoder;
    private boolean hwDecodeEnabled = false;

    /**
     * The flag is set before the native call, so every later call returns immediately even if this
     * first initialize logged an error.
     */
    public static void initPpcs(String dUid){
        if(!ppcsInitialized){
            ppcsInitialized = true;
            int ret = PPCS_APIs.PPCS_Initialize(dUid.getBytes());
            if(ret < 0){
                SpLogger.logError(TAG, "---init ppcs api error#"+ret);
            }
        }
    }

    public void setSession(IpcSessionBase session) {
        this.session = session;
    }

    /**
     * The handler is registered as the first observer. The hardware decoder is created only when
     * the device check passes and a maximum video size is found; otherwise hwDecoder stays null.
     */
    public IpcSpcChannel(String deviceId, PacketFactory protocol, IpcAudioChannel handler, boolean playbackMode, boolean hwDecodeEnabled) {
        this.deviceId = deviceId;
        this.playbackMode = playbackMode;
        this.hwDecodeEnabled = hwDecodeEnabled;
        this.protocol = protocol;
        this.eventHandler = handler;
        this.observers.add(new WeakReference<IPCChannelListener>(handler));

        if (isHwDecodeSupported()) {
            VideoSize size = CodecConfigParser.findMaxVideoSize();
            SpLogger.logDebug(TAG, "video hardware decode support size:"+size);
            if (size != null) {
                hwDecoder = new HardwareVideoDecoder(size.getWidth(), size.getHeight());
            }
        }
    }

    public int getFrameBufferSize(){
        // Example: width 1920 gives 1920*1080*2 = 4147200 bytes, and any other width gives
        // 720*1280*2 = 1843200.
        return videoWidth==1920?1920*1080*2:720*1280*2;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public int getQueueSize(){
        return session != null ? session.getPendingCount() : 0;
    }

    public void startSession(){
        session.start();
    }

    public boolean isSessionReady(){
        return session != null && session.isConnected();
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isHwDecodeSupported() {
        // All three must hold: one of the two listed manufacturers, hardware decoding requested in
        // the constructor, and Android 6.0 (API 23) or later.
        return (Build.MANUFACTURER.equalsIgnoreCase("huawei") || Build.MANUFACTURER.equalsIgnoreCase("xiaomi"))
                && hwDecodeEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public void startHandler(){
        if(eventHandler != null)
            eventHandler.start();
    }

    public void sendPauseTransmit() {
        IPCPacket pkt = null;
        try {
            pkt = protocol.newControlPacket((byte) 2);
            pkt.header.type = ProtocolDefines.SPCtrlType.ACK;
            // A failure while building the packet is logged and nothing is sent.
            pkt.make();
        } catch (Exception e) {
            SpLogger.logError(TAG, "---send pause transmite pkt err--"+e);
            return;
        }
        session.sendIoCtrl(pkt);
    }


    public void stopHandler(){
        if(eventHandler != null)
            eventHandler.clearQueue();
    }

    public int startAudio() {
        // Returns -1 without touching the handler when the session is not connected. Otherwise the
        // handler is reset before the audio channel is enabled, so stale queued data is not
        // played.
        if (session.isConnected()) {
            eventHandler.reset();
            session.onChannelEnabled(ProtocolDefines.SPIPCChannel.AUDIO);
            return 0;
        }
        return -1;
    }

    /**
     * 启动录音
     */
    public void startStreamWorker(){
        if(streamWorker == null){
            // Created once and reused; registering this channel routes recorded samples to
            // onAudioSamples.
            streamWorker = new AudioRecorder();
            streamWorker.addListener(this);
        }
        streamWorker.start();
    }

    public int startVideo() {
        // Reset so progress and sync restart from scratch for the new stream; setting lastProgress
        // to -1 lets the next progress update report.
        lastVideoTimestamp.set(-1);
        lastAudioTimestamp.set(-1);
        lastSyncTimestamp.set(-1);
        frameCounter.set(0);
        lastProgress = -1L;
        session.onChannelEnabled(ProtocolDefines.SPIPCChannel.VIDEO);
        return 0;
    }

    public int stopAudio() {
        if (session.isConnected()) {
            session.onChannelDisabled(ProtocolDefines.SPIPCChannel.AUDIO);
            // Disables the channel first, then flushes whatever the handler still holds.
            eventHandler.flush();
            return 0;
        }
        return -1;
    }

    public void releaseMuxer(){
        if(muxer!=null){
            muxer.finish();
            muxer = null;
        }
    }

    public void stopStreamWorker(){
        if(streamWorker == null)
            return;

        streamWorker.stop();
    }

    public int stopVideo() {
        session.onChannelDisabled(ProtocolDefines.SPIPCChannel.VIDEO);
        return 0;
    }

    /**
     * 请求立刻断开连接
     */
    public void resetSession(){
        session.requestDisconnect();
    }


    public void connect(){
        session.connect();
    }

    @Override
    public void onAudioSamples(short[] samples, int size, long timestamp, double decibel) {
        SpLogger.logDebug(TAG, "[Audio] record:"+size+", de"+decibel);
        try {
            // G.711 yields one byte per 16-bit sample, so size samples fill exactly size bytes.
            byte[] buffer = new byte[size];
            G711Codec.encode(482, samples, size, buffer);

            sendAudioPacket(buffer, timestamp, 6);
        } catch (Exception e) {
            SpLogger.logError(TAG, "[Audio] record err-"+e);
        }
    }


    public void sendAudioPacket(byte[] rawData, long timestamp, int type) {
        IPCPacket pkt = null;
        try {
            pkt = protocol.newPacket((byte) 100);
            pkt.header.type = ProtocolDefines.SPCtrlType.NON;
            byte[] data = rawData;
            // Before ready is set, the raw encoded bytes are sent unencrypted.
            if(isReady()){
                data = StaCipher.encryptBytes(rawData, getEncryptKey());
            }
            SpTimedDataBody body = (SpTimedDataBody)pkt.body;
            body.payload = data;
            // The timestamp is narrowed to int, keeping only its low 32 bits.
            body.timeStamp = (int) timestamp;
            body.type = (byte) type;
            pkt.make();
        } catch (Exception e) {
            SpLogger.logError(TAG, "---send audio pkt err--"+e);
            return;
        }
        session.sendIoCtrl(pkt);
    }


    public void setStreamQuality(int qos){
    }
    
    public void addFrameListener(AudioSampleListener listener){
        // No-op until startStreamWorker has created the recorder.
        if(streamWorker != null){
            streamWorker.addListener(listener);
        }
    }

    public void removeFrameListener(AudioSampleListener listener){
        if(streamWorker != null){
            streamWorker.removeListener(listener);
        }
    }

    public void addListener(IPCChannelListener listener){
        // Lookup is by reference identity through the weak entries, so adding the same listener
        // twice keeps one entry.
        int pos = ListUtils.indexOfReference(observers, listener);
        if(listener == null || pos >= 0){
            return;
        }
        observers.add(new WeakReference<IPCChannelListener>(listener));
    }

    public void removeListener(IPCChannelListener listener){
        if(listener == null){
            return;
        }
        int pos = ListUtils.indexOfReference(observers, listener);
        if(pos < 0){
            return;
        }
        // Removes by the index found above; the other entries keep their order.
        observers.remove(pos);
    }

    public void dispatchPacket(IpcSessionBase session, ProtocolDefines.SPIPCChannel channel, IPCPacket pkt) {
        dispatchPacketToListeners(session, channel, pkt, null);
    }

    /**
     * 分发数据包给各监听者
     * @param session
     * @param channel
     * @param pkt
     * @param tag
     */
    public void dispatchPacketToListeners(IpcSessionBase session, ProtocolDefines.SPIPCChannel channel,
                                          IPCPacket pkt, Object tag) {
        // Packets from a session other than the current one are dropped, so a replaced session
        // cannot reach listeners.
        if(session != this.session){
            return;
        }
        for (WeakReference<IPCChannelListener> ob : (List<WeakReference<IPCChannelListener>>) observers.clone()) {
            if (ob == null) continue;
            final IPCChannelListener l = ob.get();
            // Each listener receives only the channels listed in its interested set.
            if (l == null || !l.getInterestedChannel().contains(channel)) continue;
            l.onChannelData(this, channel, pkt, tag);
        }
        // Muxing happens after all listeners have seen the packet.
        muxPacket(pkt);
    }

    /**
     * 封装到文件流
     * @param pkt
     */
    private void muxPacket(IPCPacket pkt) {
        if(muxer != null) {
            // Voice bodies carry a key flag that is passed through to the muxer, while audio
            // bodies are written without it; any other body type is not muxed.
            if (pkt.body instanceof SpVoiceBody) {
                SpVoiceBody body = (SpVoiceBody) pkt.body;
                muxer.writePacketWithFlag(body.data, body.data.length, body.isKeyValid(), (int) body.timestamp);
            } else if (pkt.body instanceof SpAudioBody) {
                SpAudioBody body = (SpAudioBody) pkt.body;
                muxer.writePacket(body.data, body.data.length, (int) body.timeStamp);
            }
        }
    }

    /**
     * 分发连接状态给各监听者
     * @param session
     * @param state
     * @param code
     */
    public void dispatchState(IpcSessionBase session, ProtocolDefines.SPIPCState state, int code){
        // Same stale-session check as in packet dispatch.
        if(session != this.session){
            return;
        }
        for (WeakReference<IPCChannelListener> ob : (List<WeakReference<IPCChannelListener>>) observers.clone()) {
            if (ob == null) continue;
            final IPCChannelListener l = ob.get();
            if (l == null) continue;
            l.onChannelState(this, state, code);
        }
    }

    public void closeSession() {
        session.retryLastSession();
    }

    /**
     * 设置记录信息
     * @param info
     */
    public void setFrameInfo(SpRecordFileBody info) {
        frameInfo.set(info);
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    public void setVideoWidth(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
    }

    public void updateProgress(IPCPlayer player, long volatTime, long gopLen){
        // Playback mode measures progress in frames, and live mode measures it in timestamps.
        if(playbackMode){
            updateProgressByFrame(player, volatTime, gopLen);
        }else{
            updateProgressByTime(player, volatTime, gopLen);
        }
    }

    /**
     * 更新进度
     * @param player
     * @param videoTimestamp
     * @param gopLen
     */
    private void updateProgressByTime(IPCPlayer player, long videoTimestamp, long gopLen) {
        SpRecordFileBody info = frameInfo.get();
        if(info == null || info.videoTotalFrame < 0){
            return;
        }
        if(videoTimestamp >= 0 && gopLen >= 0){
            // Example: timestamp 5000 and gopLen 1000 give 4000.
            long volatTs = videoTimestamp-gopLen; // 转化为相对值
            // Within 1000 ms after the last report (a backward move also counts), only a position
            // within 800 ms of the total length is reported, and it is reported as the total
            // length. Otherwise the new position is stored and reported. The first call, with
            // lastProgress at -1, always takes the reporting branch.
            if(lastProgress >= 0 && volatTs-lastProgress <= 1000){
                if(Math.abs(volatTs-info.videoTotalLen) < 800){
                    if(listener != null)
                        listener.onProgress(this, player, info.videoTotalLen);
                }
            }else{
                SpLogger.logVerbose(TAG, "update:"+videoTimestamp+"-"+gopLen+"="+volatTs);
                lastProgress = volatTs;
                if(listener != null)
                    listener.onProgress(this, player, lastProgress);
            }
        }
    }

    /**
     * 按帧数更新进度
     * @param player
     * @param volatTime
     * @param gopLen
     */
    public void updateProgressByFrame(IPCPlayer player, long volatTime, long gopLen) {
        SpRecordFileBody info = frameInfo.get();
        if(info == null || info.videoTotalFrame < 0){
            return;
        }
        if(gopLen >= 0 && volatTime >= 0 && info.videoFps > 0){
            // Within two frames of the total frame count, the total length is reported as
            // finished.
            if(info.videoTotalFrame-volatTime <= 2){
                if(listener != null)
                    listener.onProgress(this, player, info.videoTotalLen);
                return;
            }
            // Converts a frame index to milliseconds: frame 50 at 25 fps gives 50*1000/25 = 2000.
            long volaTs = (int) (volatTime* 1000f / info.videoFps);
            // Reported only when at least 1000 ms past the last report; with lastProgress at -1,
            // the first position of 999 ms or more is reported.
            if(volaTs-lastProgress >= 1000){
                SpLogger.logVerbose(TAG, "update:"+volatTime+"/"+(int) info.videoFps+"-"+info.videoTotalFrame+"="+volaTs);
                lastProgress = volaTs;
                if(listener != null)
                    listener.onProgress(this, player, lastProgress);
            }
        }
    }

    public void setExecutor(ExecutorService executor) {
        // A null executor is ignored and the current one is kept.
        if(executor == null)return;
        this.executor = executor;
    }

    /**
     * 保存截图
     * @param context
     * @param path
     */
    @Override
    public void start(Context context, final String path) {
        // Runs off the caller's thread, and context is not used. Nothing happens when no snapshot
        // has been captured, and onReady fires only after a successful save.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap image = snapshotBitmap.get();
                if(image == null){
                    return;
                }
                boolean ret = FileUtils.saveBitmap(image, path);
                SpLogger.logDebug("save snapshot#"+deviceId+"-"+ret);
                if(ret){
                    if(listener != null){
                        listener.onReady(IpcSpcChannel.this);
                    }
                }
            }
        });
    }

    /**
     * 发送通道验证包
     * @param verify
     */
    public void sendAccessAuth(byte[] verify) {
        IPCPacket pkt = null;
        try {
            // Build failures are logged and abort without sending.
            pkt = protocol.newPacket((byte) 1);
            pkt.header.type = ProtocolDefines.SPCtrlType.CON;
            SpByteBody body = (SpByteBody) pkt.body;
            body.payload = verify;
            pkt.make();
        } catch (Exception e) {
            SpLogger.logError(TAG, "---send access auth pkt err--"+e);
            return;
        }
        SpLogger.logDebug(TAG, "try access auth ...");
        session.sendIoCtrl(pkt);
    }

    @Override
    public String toString() {
        return "IPC{" +
                "id='" + deviceId + '\'' +
                '}';
    }
}
