/*
 * Drives an IPC camera over one P2P session (IpcSpcChannel) for live view and recorded playback,
 * and sends control commands built by getCoapApi through sendCommand. The ipc id arrives in
 * real-time attributes (onNamedAttributes, transformRealTimeStatus) and goes into config.ipcId;
 * startRecord then creates and starts the session. Channel state callbacks are posted to handler
 * and reach onStateChanged; on Connected, authAccessTask sends access authorization over the
 * session, and its reply comes back on IOCTRL through handleChannelData and onAuthResult. Live and
 * playback share playMode, playStatus, session and the listener lists, and the first VIDEO packet
 * moves TryPlaying to Playing. Image and authorization requests wait in pendingTasks, each with a
 * timeout posted on IpcManager.
 */
package com.cydalin.spotmau.dev.ipc.device;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import app.service.ServiceLocator;
import app.cache.disk.DiskCache;
import device.ipc.protocol.IpcProtocolParser;
import device.ipc.protocol.PpcsIpcConnection;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ListUtils;
import com.cydalin.common.util.NetworkStateUtils;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.core.av.AudioUtils;
import com.cydalin.core.av.DirectionType;
import com.cydalin.core.av.interfaces.AudioSampleListener;
import com.cydalin.core.av.interfaces.IMediaPlayer;
import com.cydalin.core.p2p.protocol.IPCPacket;
import com.cydalin.core.p2p.protocol.ProtocolDefines;
import com.cydalin.core.p2p.protocol.media.SpByteBody;
import com.cydalin.core.p2p.protocol.media.SpRecordFileBody;
import com.cydalin.core.p2p.protocol.media.SpStringBody;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.communication.gpb.GpbClient;
import com.cydalin.spotmau.communication.gpb.api.IGpbClient;
import com.cydalin.spotmau.communication.gpb.bean.StatusEvent;
import com.cydalin.spotmau.coredev.coap.CoapManager;
import com.cydalin.spotmau.coredev.coap.callback.CoapListener;
import com.cydalin.spotmau.coredev.coap.extend.CoapRequest;
import com.cydalin.spotmau.coredev.coap.payload.CapacityRes;
import com.cydalin.spotmau.coredev.coap.payload.PlaybackResult;
import com.cydalin.spotmau.coredev.coap.payload.StorageInfoRes;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.command.Reply;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.IPCFlipType;
import com.cydalin.spotmau.dev.ipc.IPCRecordType;
import com.cydalin.spotmau.dev.ipc.IPCSenseType;
import com.cydalin.spotmau.dev.ipc.IpcAudioChannel;
import com.cydalin.spotmau.dev.ipc.IpcManager;
import com.cydalin.spotmau.dev.ipc.IpcSpcChannel;
import com.cydalin.spotmau.dev.ipc.PlayStatus;
import com.cydalin.spotmau.dev.ipc.QualityLevel;
import com.cydalin.spotmau.dev.ipc.bean.GetSpotmauRecordsReq;
import com.cydalin.spotmau.dev.ipc.bean.IpcDetailInfo;
import com.cydalin.spotmau.dev.ipc.bean.IpcSetting;
import com.cydalin.spotmau.dev.ipc.bean.IpcStatusResPayload;
import com.cydalin.spotmau.dev.ipc.bean.RecordFileInfo;
import com.cydalin.spotmau.dev.ipc.bean.RecordListProvider;
import com.cydalin.spotmau.dev.ipc.bean.RecordsRequestMarker;
import com.cydalin.spotmau.dev.ipc.listener.IPCChannelListener;
import com.cydalin.spotmau.dev.ipc.listener.RecordPlayCallback;
import com.cydalin.spotmau.dev.ipc.listener.RecordPlaybackHelper;
import com.cydalin.exception.BaseRuntimeException;
import com.cydalin.spotmau.exception.HttpStatusChecker;
import com.cydalin.spotmau.main.App;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * IPC camera device: drives the P2P session for live view and playback and sends the COAP control requests.
 */
public class IPCPlayer extends BaseIPC implements IPCChannelListener, CoapListener.ResultHandler,
        MonitorHost.NamedAttributeListener, IMediaPlayer.ViewDirectionListener, IGpbClient.MessageListener {

    /** Pending requests keyed by image name or COAP message id **/
    protected Map<String, PendingTask> pendingTasks = new ConcurrentHashMap<>();

    /**
     * Created once by createSession inside startRecord, and only after config.ipcId is known, so
     * it stays null until then. Most methods check it for null, but startPlaybackFile,
     * stopPlayback(listener), pauseLive's Playing branch and reconnect use it directly, so they
     * rely on startRecord having run first.
     */
    public IpcSpcChannel session;

    /**
     * Set by startListener and cleared by stopListener. playWithQuality re-enables audio while it
     * is set, and reqRealTimeVideo sends it as the traverse flag (1 or 0). It is volatile because
     * COAP callbacks read it from other threads.
     */
    protected volatile boolean listening = false;

    /**
     * Counts consecutive connection failures in onConnectFailed; in this file only startLive sets
     * it back to 0. Example: first failure gives 1 and reconnects, second gives 2 and reconnects,
     * third gives 3 and resets to IdleConnectErr.
     */
    private AtomicInteger connectFailCount = new AtomicInteger();

    /** Requests access authorization once the session is connected **/
    private Runnable authAccessTask = new Runnable() {
        // Runs directly from onStateChanged when the session connects with a play mode set, and
        // from startPlayer when playStatus is Connected.
        @Override
        public void run() {
            // Allowed only for a monitor device in Connected or Prepare. Once the status reaches
            // Ready, or drops to an idle error, a late run does nothing.
            if (!isPlayable()) {
                return;
            }

            SpLogger.logDebug("", "#" + id + " req auth access--");
            // Prepare marks authorization as in flight; startPlayer returns early on Prepare, so
            // another start request does not send a second authorization.
            setPlayStatus(PlayStatus.Prepare);
            // Start time for the spendTime value in the failure report below.
            final long time = SystemClock.elapsedRealtime();
            // The session's deviceId is the authorization source; reqAccessAuth answers 1001 at
            // once when it is empty or the session is null.
            reqAccessAuth(session.deviceId, new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int statusCode, Boolean result) {
                    SpLogger.logDebug("", "#" + id + " req auth access res--" + statusCode);
                    if (statusCode != 200) {
                        // Failure is reported under 104. Status 1000 is the PendingTask timeout
                        // code and is reported as -1; for example, a reply missing for 10 s gives
                        // reportP2pResult(104, -1, about 10000).
                        reportP2pResult(104, 1000 == statusCode ? -1 : statusCode, (int) (SystemClock.elapsedRealtime() - time));
                        // resetPlayStatus closes the session and clears playMode, so
                        // onConnectFailed-style retries do not restart it.
                        resetPlayStatus(PlayStatus.IdleUnknownErr);

                    } else {
                        // Ready means this session may now request streams; startPlayer later goes
                        // straight to playTask from this status.
                        setPlayStatus(PlayStatus.Ready);

                        // The play mode can be cleared while authorization is pending, for example
                        // by pauseLive; the status then stays Ready without streaming.
                        if (hasPlayMode()) {
                            playTask.run();
                        }
                    }
                }
            });
        }
    };

    /** Forwards the audio samples' level to the audio level listener **/
    private AudioSampleListener audioListener = new AudioSampleListener() {
        @Override
        public void onAudioSamples(short[] samples, int length, long timestamp, double volume) {
            // avSink may be null when nothing listens for levels; samples arrive only between
            // attachAudioListener and detachAudioListener.
            if (avSink != null) {
                avSink.onFrameTime(timestamp, volume);
            }
        }
    };

    /**
     * Uses the IPC category by default.
     */
    public IPCPlayer(String id, int pid) {
        this(id, pid, CategoryType.IPC);
    }

    public IPCPlayer(String id, int pid, CategoryType categoryType) {
        super(id, pid, categoryType);

        // Every getter below casts info to IpcDetailInfo behind an instanceof check. If info is
        // any other type, they fall back to defaults: -1 for SD size, 0 for numbers, null for SSID
        // and false for flags.
        this.info = new IpcDetailInfo();
    }

    /**
     * Whether the access authorization may be requested now.
     */
    private boolean isPlayable() {
        // Non-monitor devices never authorize or play here.
        if(!IpcManager.isMonitorDevice(this)) {
            return false;
        }

        // Connected is the first request; Prepare allows a repeated run while the first is still
        // in flight.
        switch (playStatus) {
            case Connected:
            case Prepare:
                return true;

            default:
                return false;
        }
    }

    /**
     * Whether a play mode is set while the session is down but could be reconnected.
     */
    private boolean needsRestart() {
        // Checked by onNamedAttributes, onResult and the GPB login event, so each of them can
        // bring a dropped session back while the user still wants video.
        return hasPlayMode() && !isSessionConnected() && isAccessReady();
    }

    public void createSession() {
        // The connection below shares this parser instance with the channel.
        IpcProtocolParser protocolParser = new IpcProtocolParser();
        IpcAudioChannel audioChannel = new IpcAudioChannel();
        String deviceCode = App.getInstance().getConfig().getImei();
        // PPCS is initialized with the app's IMEI before the channel object is built.
        IpcSpcChannel.initPpcs(deviceCode);
        session = new IpcSpcChannel(config.ipcId, protocolParser, audioChannel,true,false);
        // The connection wraps the session and is handed back to it, so the two refer to each
        // other.
        PpcsIpcConnection connection = new PpcsIpcConnection(session,protocolParser);
        session.setSession(connection);
    }

    /**
     * Whether the session exists, the ipc id is known, GPB is up and the device's COAP link is up.
     */
    public boolean isAccessReady() {
        // All five must hold: session built, config present, ipc id known, GPB client connected
        // and a valid COAP key for this device id. onConnectFailed retries only under the same
        // conditions.
        return session != null && config != null && !TextUtils.isEmpty(config.ipcId)
                && ServiceLocator.getGpbClient().isConnected()
                && CoapManager.getInstance().hasValidKey(id);
    }

    /**
     * @return true if an SD card is present
     */
    public boolean hasSdCard() {
        // -1 is the getSdTotalSize fallback; any other stored value, 0 included, counts as a card
        // being present.
        return getSdTotalSize() != -1;
    }

    public boolean isSessionConnected() {
        // False until createSession has run.
        if(session == null) return false;
        return session.isSessionReady();
    }

    @Override
    public List<ProtocolDefines.SPIPCChannel> getInterestedChannel() {
        // onChannelData handles only these two channels and ignores any others.
        List<ProtocolDefines.SPIPCChannel> ads = new ArrayList<>(2);
        ads.add(ProtocolDefines.SPIPCChannel.IOCTRL);
        ads.add(ProtocolDefines.SPIPCChannel.VIDEO);
        return ads;
    }

    public void reqSyncAudio(final ResultCallback<Boolean> callback) {
        SpLogger.logDebug("", "#" + id + " reqSyncAudio...");
        // The callback receives the device's reply to the sync-audio command.
        Command cmd = getCoapApi().syncAudio(callback);
        sendCommand(cmd);
    }

    @Override
    public int getRecordMode() {
        // 1 when recording is anything other than Off, 0 when it is Off or info is not an
        // IpcDetailInfo.
        return info instanceof IpcDetailInfo && ((IpcDetailInfo) info).recordType != IPCRecordType.Off ? 1 : 0;
    }

    @Override
    public String getWifiSsid() {
        return info instanceof IpcDetailInfo ? ((IpcDetailInfo) info).ipcSSID : null;
    }

    @Override
    public int getSdTotalSize() {
        return info instanceof IpcDetailInfo ? ((IpcDetailInfo) info).totalSDSize : -1;
    }

    @Override
    public JsonPayload2 transformRealTimeStatus(String attrValue) {

        // Null input returns null without touching info or config.
        if(null != attrValue){

            // The parsed object is returned even when it is not an IpcStatusResPayload; only a
            // matching payload updates info.
            JsonPayload2 res = (JsonPayload2) new IpcStatusResPayload().fromJson(attrValue);
            if (res instanceof IpcStatusResPayload) {
                ((IpcStatusResPayload)res).toIPCInfo((IpcDetailInfo) info,this);

                // keep the ipc id for the remote connection
                if (info != null && !TextUtils.isEmpty(info.ipc_id)) {
                    // A missing config is created here so the ipc id has somewhere to live.
                    if (config == null) config = new IpcSetting();
                    // saveLocalData runs only when the id changes. Example: config.ipcId "A" with
                    // info.ipc_id "A" does nothing; with "B" it stores "B" and saves.
                    if (!TextUtils.isEmpty(config.ipcId)
                            && config.ipcId.equals(info.ipc_id)) {

                    } else {
                        config.ipcId = info.ipc_id;
                        saveLocalData();
                    }
                }
            }
            return res;
        }
        return  null;
    }

    @Override
    public void startRecord() {
        // Registers this object with the GPB client, CoapManager and DeviceCenter; stopPlayback
        // removes the same three.
        ServiceLocator.getGpbClient().setMessageListener(this);
        CoapManager.getInstance().addListener(this);
        DeviceCenter.getInstance().addOnRealtimeStateListener(this);
        // Without an ipc id only the listeners are registered; onNamedAttributes calls this again
        // once the id arrives.
        if (config != null && !TextUtils.isEmpty(config.ipcId)) {
            // The session is built once per object and reused after stopPlayback resets it.
            if (session == null) {
                createSession();
                session.addListener(this);
                // The channel also keeps this object in its direct listener field, besides the
                // list added above.
                session.listener = this;
                session.setExecutor(App.getInstance().getExecutor());
            }
            // startSession runs on every call, including repeated calls from onNamedAttributes.
            session.startSession();
        }
    }

    @Override
    public boolean isPtzSupported() {
        // PTZ support follows the isCaptureVideo flag of the device info.
        return info instanceof IpcDetailInfo && ((IpcDetailInfo)info).isCaptureVideo;
    }

    @Override
    public void stopListener(int operatorFlags) {

        SpLogger.logDebug("", "stop listener#" + id + "---status=" + playStatus);
        // Local audio stops even when listening is already false.
        if (session != null) {
            session.stopAudio();
        }
        // The device is told to stop realtime audio only when listening was on, with up to three
        // retries.
        if (listening) {
            listening = false;
            disableRealtimeAudioWithRetry(0);
        }
    }

    @Override
    public void stopAudio(int operatorFlags) {
        if (session == null) {
            return;
        }
        // The enabled flag makes stopHandler run once per enable.
        if (enabled) {
            enabled = false;
            session.stopHandler();
        }
    }

    @Override
    public void detachAudioListener(int operatorFlags) {
        if (session == null) {
            return;
        }
        // Reverses attachAudioListener: the stream worker stops and audio levels no longer reach
        // avSink.
        session.stopStreamWorker();
        session.removeFrameListener(audioListener);
    }

    @Override
    public RecordPlaybackHelper getRenderer() {
        // The session itself is the playback helper.
        return session;
    }

    public void connectSession(int operatorFlags) {
        if (session != null) {
            session.connect();
            // suspendTime marks when this connect began; listenersForMode and onConnectFailed
            // measure elapsed time from it.
            suspendTime = SystemClock.elapsedRealtime();
        }
    }

    public boolean isSessionReady(int operatorFlags) {
        return session != null && session.isSessionReady();
    }

    @Override
    public boolean hasCaptureStatus(List<String> names) {
        // Only the capt_vid_status attribute counts as capture status.
        return names != null && names.contains("capt_vid_status");
    }

    @Override
    protected void resetPlayStatus(PlayStatus toStatus) {
        // While streaming, the device is first told to stop video and audio, then the local
        // session is stopped and closed.
        if (PlayStatus.Playing == playStatus
                || PlayStatus.TryPlaying == playStatus) {
            stopRealtimeVideoWithRetry(0);
            stopListener(0);
        }
        if (session != null) {
            session.stopVideo();
            session.stopAudio();
            session.closeSession();
        }

        // Clearing playMode makes hasPlayMode false, so no authorization or reconnect restarts
        // playback afterwards.
        playMode = PlayMode.None;
        setPlayStatus(toStatus);
    }

    @Override
    public void stopLive() {
        // Reloads the stored config, including the ipc id, before startRecord re-registers
        // listeners and restarts the session.
        readLocalData();

        startRecord();
    }

    @Override
    public void stopPlayback() {
        // Unregisters the listeners that startRecord added; the session object is kept and only
        // reset.
        DeviceCenter.getInstance().removeOnRealtimeStateListener(this);
        CoapManager.getInstance().removeListener(this);
        ServiceLocator.getGpbClient().removeMessageListener(this);

        if (session != null) {
            session.resetSession();
        }
    }

    /**
     * Reports a successful p2p connection.
     */
    public void listenersForMode() {
        // Product id 2502 and devices not remotely connected are not reported.
        if (productId == 2502 || !isRemoteConnected()) {
            return;
        }
        // p2pStartTime is read later by reportP2pEnd and reportP2pSuspend for the connection
        // duration.
        p2pStartTime = SystemClock.elapsedRealtime();

        // The event name depends on whether this is an MdbIpcDevice.
        String type = this instanceof MdbIpcDevice ? "" : "";
        String event = this instanceof MdbIpcDevice ? "m-p2p-success" : "c-p2p-success";
        String net2;
        // Network type 20 maps to c-wifi, 4 to its own value and anything else to c-othernet.
        int state = NetworkStateUtils.getNetworkType();
        switch (state) {
            case 20: {
                net2 = "c-wifi";
            }
            break;

            case 4: {
                net2 = "";
            }
            break;

            default: {
                net2 = "c-othernet";
            }
            break;
        }

        int spendTime = 0;
        // Elapsed time since connectSession. Example: connect at 1000 ms and first video at 3500
        // ms gives 2500; zeroing it means only the first success after a connect carries a
        // duration.
        if (suspendTime > 0) {
            spendTime = (int) (SystemClock.elapsedRealtime() - suspendTime);
            suspendTime = 0;
        }
        UsageReporter.reportAppBehavior(type, event, net2, spendTime, id);
    }

    /**
     * Reports the start of a p2p connection.
     */
    public void reportP2pStart() {
        // Same exclusions as the success report; the start report always sends spendTime 0.
        if (productId == 2502 || !isRemoteConnected()) {
            return;
        }

        String type = this instanceof MdbIpcDevice ? "" : "";
        String event = this instanceof MdbIpcDevice ? "m-p2p-start" : "c-p2p-start";
        String net2;
        int state = NetworkStateUtils.getNetworkType();
        switch (state) {
            case 20: {
                net2 = "";
            }
            break;

            case 4: {
                net2 = "";
            }
            break;

            default: {
                net2 = "";
            }
            break;
        }
        UsageReporter.reportAppBehavior(type, event, net2, 0, id);
    }

    /**
     * Reports the end of a p2p connection.
     */
    public void reportP2pEnd() {
        // Same exclusions; the duration runs from the success report.
        if (productId == 2502 || !isRemoteConnected()) {
            return;
        }

        String type = this instanceof MdbIpcDevice ? "" : "";
        String event = this instanceof MdbIpcDevice ? "" : "";
        String net2;
        int state = NetworkStateUtils.getNetworkType();
        switch (state) {
            case 20: {
                net2 = "c-wifi";
            }
            break;

            case 4: {
                net2 = "";
            }
            break;

            default: {
                net2 = "c-othernet";
            }
            break;
        }
        int spendTime = 0;
        // p2pStartTime is zeroed after use, so a second end report without a new success reports
        // 0.
        if (p2pStartTime > 0) {
            spendTime = (int) (SystemClock.elapsedRealtime() - p2pStartTime);
            p2pStartTime = 0;
        }
        UsageReporter.reportAppBehavior(type, event, net2, spendTime, id);
    }

    protected void reconnect() {
        // If the session is still ready, the Connected state is replayed so authorization runs
        // again without a new connect. Otherwise a connect starts, and the state callbacks follow.
        if (session.isSessionReady()) {
            onStateChanged(ProtocolDefines.SPIPCState.IPC_STATE_CONNECTED, 0);

        } else {
            connectSession(0);
        }
    }

    public void reqContinueViewVideoPlayback(final ResultCallback<Boolean> callback) {
        SpLogger.logDebug("", "#" + id + " reqContinueViewVideoPlayback...");
        // Resumes paused playback on the device; resumePlayback uses it.
        Command cmd = getCoapApi().continuePlayback(callback);
        sendCommand(cmd);
    }

    public void reqSkipPlaybackVideo(ResultCallback<Boolean> callback) {
        // Also used by reqRecordType for IPCRecordType.Off.
        Command cmd = getCoapApi().skipPlayback(callback);
        sendCommand(cmd);
    }

    protected void reqDisableRealtimeAudio(final ResultCallback<Boolean> callback) {
        SpLogger.logDebug("", "#" + id + " reqDisableRealtimeAudio...");
        // The device reply goes to the callback; disableRealtimeAudioWithRetry decides whether to
        // resend.
        Command cmd = getCoapApi().disableRealtimeAudio(callback);
        sendCommand(cmd);
    }

    public int getCaptureTime() {
        // Falls back to 0 when info is not an IpcDetailInfo; queryCaptureTime reads it after
        // refreshing status.
        return info instanceof IpcDetailInfo ? ((IpcDetailInfo)info).captureTime : 0;
    }

    @Override
    public void setCaptureVideo(boolean isCaptureVideo) {
        // Updates the flag that isPtzSupported reads.
        if(info instanceof IpcDetailInfo){
            ((IpcDetailInfo)info).isCaptureVideo = isCaptureVideo;
        }
    }

    @Override
    public int getSignal() {
        // 0 when info is not an IpcDetailInfo.
        return info instanceof IpcDetailInfo ? ((IpcDetailInfo)info).signal : 0;
    }

    @Override
    public boolean isAudioEnabled() {
        // True only when run_status equals 2.
        return info instanceof IpcDetailInfo &&
                ((IpcDetailInfo)info).run_status == 2;
    }

    protected void reqEnableRealtimeAudio(final ResultCallback<Boolean> callback) {
        SpLogger.logDebug("", "#" + id + " reqEnableRealtimeAudio...");
        Command cmd = getCoapApi().enableRealtimeAudio(callback);
        sendCommand(cmd);
    }

    /**
     * Queries the SD card capacity and stores it in the device info.
     */
    public void reqSdCardInfo(final ResultCallback<JsonPayload2> callback) {
        // The command's reply is handled here before the caller's callback sees it.
        Command cmd = getCoapApi().getStorageInfo(new ResultCallback<JsonPayload2>() {
            @Override
            public void onResultCallback(int statusCode, JsonPayload2 result) {
                // Only a successful reply carrying a StorageInfoRes updates the info.
                if (HttpStatusChecker.isSuccess(statusCode) && result instanceof StorageInfoRes) {
                    if (info instanceof IpcDetailInfo) {
                        // The local name shadows the info field; IPCPlayer.this.info below reaches
                        // the field.
                        StorageInfoRes info = (StorageInfoRes) result;
                        IpcDetailInfo ipcDetail = (IpcDetailInfo) IPCPlayer.this.info;
                        ipcDetail.totalSDSize = info.total_cap;
                        // Free space is total minus used, or 0 when total is 0 or less. Example:
                        // total 32000 and used 12000 give 20000.
                        ipcDetail.freeSDszie = info.total_cap <= 0 ? 0 : (info.total_cap - info.used_cap);

                        // The storage JSON is also passed to DeviceCenter for this device id.
                        DeviceCenter.getInstance().getDeviceRequest(id, info.toJson());
                    }
                }

                // The caller gets the raw status and payload whether or not info was updated.
                if (callback != null) {
                    callback.onResultCallback(statusCode, result);
                }
            }
        });
        sendCommand(cmd);
    }

    public void reqRestart(ResultCallback<Boolean> callback) {
        SpLogger.logDebug("", "#" + id + " reqRestart...");
        // Only logs and sends; the device reply goes straight to the caller.
        Command cmd = getCoapApi().restart(callback);
        sendCommand(cmd);
    }

    public void reqStandby(ResultCallback<Boolean> callback) {
        SpLogger.logDebug("", "#" + id + " reqStandby...");
        Command cmd = getCoapApi().standby(callback);
        sendCommand(cmd);
    }

    @Override
    public void pauseLive(com.cydalin.spotmau.dev.ipc.listener.IPCPlayer playerListener) {
        // Non-monitor devices and playback mode ignore live pause; playback uses pausePlayback.
        if (!IpcManager.isMonitorDevice(this) || PlayMode.Playback.equals(playMode)) {
            return;
        }
        SpLogger.logInfo("", "pause#" + id + "--[con]-status=" + playStatus);

        // The listener is dropped from the live list and stopped even when other viewers remain.
        int index = ListUtils.indexOf(liveListeners, playerListener);
        if (index >= 0) {
            liveListeners.remove(index);
        }
        if (playerListener != null) {
            playerListener.stop();
        }

        // other live viewers remain
        if (ListUtils.size(liveListeners) > 0) return;

        // Cancels a playTask that startPlayer posted with its 500 ms delay, so it cannot start
        // after this pause.
        handler.removeCallbacks(playTask);
        playMode = PlayMode.None;
        // Only an active or starting stream needs stopping; other states just lose their play
        // mode.
        switch (playStatus) {
            case TryPlaying:
            case Playing:
                stopAudio(-1);
                stopListener(0);
                detachAudioListener(0);
                session.stopVideo();
                stopRealtimeVideoWithRetry(0);
                // Ready keeps the authorized session, so the next startLive goes straight to
                // playTask.
                setPlayStatus(PlayStatus.Ready);
                break;

            default:
                break;
        }
        // The end report is sent even if nothing was playing.
        reportP2pEnd();
    }

    @Override
    public void reqStopViewVideoPlayback(final ResultCallback<Boolean> callback) {
        SpLogger.logDebug("", "#" + id + " reqStopViewVideoPlayback...");
        Command cmd = getCoapApi().stopPlayback(callback);
        sendCommand(cmd);
    }

    private void disableRealtimeAudioWithRetry(final int retry) {
        // The device reply decides on a retry: retry starts at 0, so with retry < 3 there are at
        // most four requests.
        reqDisableRealtimeAudio(new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int statusCode, Boolean isSuccess) {
                // Retrying stops once live mode and listening are both back on, so a late failure
                // does not turn off audio the user re-enabled.
                if (!isSuccess && retry < 3
                        && (!PlayMode.Live.equals(playMode) || !listening)) {
                    SpLogger.logDebug("", "#" + id + " retry disable realtime audio!");
                    disableRealtimeAudioWithRetry(retry + 1);
                }
            }
        });
    }

    @Override
    public void stop() {
        // After this the channel no longer delivers state or data to this object.
        if (session != null) {
            session.removeListener(this);
        }
        // Pending callbacks are dropped without being called; their timeout tasks later find no
        // key and do nothing.
        pendingTasks.clear();
    }

    @Override
    public void release() {
        // stop removes the channel listener and pending tasks; stopPlayback unregisters the
        // managers and resets the session.
        stop();
        stopPlayback();
    }

    @Override
    public void startPlayback(com.cydalin.spotmau.dev.ipc.listener.IPCPlayer listener) {
        // Replays the last target file given to startPlaybackFile, with 0 total seconds.
        startPlaybackFile(listener, 0, playTask.playbackPath);
    }

    private void onConnectFailed(int connectionState) {
        // Only negative connection codes are reported: -114 and -113 as a suspend, others as a
        // result with time since connectSession.
        if (connectionState < 0) {
            if (-114 == connectionState || -113 == connectionState) {
                reportP2pSuspend(connectionState);
            } else {
                reportP2pResult(connectionState, -1, (int) (SystemClock.elapsedRealtime() - suspendTime));

            }
        }
        // Retries only while the user wants video, access is possible and the network is up;
        // otherwise the status drops to IdleUnknownErr.
        if (hasPlayMode() && isAccessReady() && NetworkUtils.isNetworkAvailable(App.getInstance().getAppContext())) {
            int failTimes = connectFailCount.incrementAndGet();
            SpLogger.logDebug("", "p2p connect fail times:" + failTimes + ",errC:" + connectionState);
            // failTimes 1 and 2 reconnect; the third failure gives up with IdleConnectErr.
            if (failTimes < 3) {
                reconnect();
            } else {
                resetPlayStatus(PlayStatus.IdleConnectErr);
            }
        } else {
            resetPlayStatus(PlayStatus.IdleUnknownErr);
        }
    }

    private void stopRealtimeVideoWithRetry(final int retry) {
        // Up to four stop requests, as in disableRealtimeAudioWithRetry.
        reqStopRealtimeVideo(new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int statusCode, Boolean isSuccess) {
                // Retries stop if live mode has been entered again in the meantime, so the new
                // stream is not stopped.
                if (!isSuccess && !PlayMode.Live.equals(playMode) && retry < 3) {
                    SpLogger.logDebug("", "#" + id + " retry disable realtime video!");
                    stopRealtimeVideoWithRetry(retry + 1);
                }
            }
        });
    }

    @Override
    public void clearPendingTasks() {
        pendingTasks.clear();
    }

    @Override
    public SpRecordFileBody getStreamSource() {
        // Frame info exists only while a playback file is playing; live view and idle states
        // return null.
        if (session != null && PlayMode.Playback.equals(playMode) && isPlaying()) {
            return session.frameInfo.get();
        }
        return null;
    }

    @Override
    public void disconnect(int operatorFlags) {
        if (session != null) {
            // Only closes the P2P session; playMode and playStatus are left unchanged.
            session.closeSession();
        }
    }

    @Override
    public void attachAudioListener(int time, int sampleRate, int points) {
        // The time, sample rate and point arguments are not passed on; the stream worker starts
        // before the listener is added.
        if (session == null) {
            return;
        }
        session.startStreamWorker();
        session.addFrameListener(audioListener);
    }

    @Override
    public void stopPlayback(com.cydalin.spotmau.dev.ipc.listener.IPCPlayer playerListener) {
        // Ignored during live view and for non-monitor devices.
        if (!IpcManager.isMonitorDevice(this) || PlayMode.Live.equals(playMode)) {
            return;
        }

        SpLogger.logInfo("", "stop playback#" + id + "--[con]-status=" + playStatus);

        // The listener is removed from the playback list before it is stopped.
        int index = ListUtils.indexOf(playbackListeners, playerListener);
        if (index >= 0) {
            playbackListeners.remove(index);
        }

        // Cancels a delayed playTask from startPlaybackFile, which always posts with a delay.
        handler.removeCallbacks(playTask);
        playMode = PlayMode.None;
        session.playing = true;
        if (playerListener != null) {
            playerListener.stop();
        }

        switch (playStatus) {
            case TryPlaying:
            case Playing:
            // Ready is included because paused playback on the device still needs an explicit
            // stop.
            case Ready: {
                reqStopViewVideoPlayback(new ResultCallback<Boolean>() {
                    @Override
                    public void onResultCallback(int statusCode, Boolean isSuccess) {
                        // One resend, and only if playback was not started again meanwhile.
                        if (!isSuccess && !PlayMode.Playback.equals(playMode)) {
                            SpLogger.logDebug("", "#" + id + "send stop pb again!!");
                            reqStopViewVideoPlayback(null);
                        }
                    }
                });
                session.stopVideo();
                session.stopAudio();
                setPlayStatus(PlayStatus.Ready);
                // The P2P session is closed after stopping, while playStatus stays Ready.
                disconnect(0);
            }
            break;

            default:
                break;
        }
    }

    public void reqSkipViewVideoPlayback(int offset, ResultCallback<Boolean> callback) {
        SpLogger.logDebug("", "#" + id + " reqSkipViewVideoPlayback...");
        // offset is passed through unchanged to the skip command.
        Command cmd = getCoapApi().skipViewPlayback(offset, callback);
        sendCommand(cmd);
    }

    @Override
    public void reqViewVideoPlayback(String utcTime, int playSpeed, ResultCallback<PlaybackResult> callback) {
        SpLogger.logDebug("", "#" + id + " reqViewVideoPlayback...");
        // An empty time gets 1001 and no command is sent.
        if (TextUtils.isEmpty(utcTime)) {
            if (callback != null) callback.onResultCallback(1001, null);
        } else {
            Command cmd = getCoapApi().viewPlayback(utcTime, playSpeed, callback);
            sendCommand(cmd);
        }
    }

    @Override
    public void startLive(com.cydalin.spotmau.dev.ipc.listener.IPCPlayer playerListener, QualityLevel level, int engineMode, boolean post) {
        // Live view needs a monitor device and a remote connection; otherwise the call does
        // nothing.
        if (!IpcManager.isMonitorDevice(this)) return;
        if (!isRemoteConnected()) {
            return;
        }

        // playTask keeps the quality and the engine mode as frame rate for the play step.
        this.playMode = PlayMode.Live;
        this.playTask.quality = level;
        this.playTask.frameRate = engineMode;

        // Live view sets a 1080 by 720 video size, while playback uses 1920 by 1080.
        session.setVideoWidth(1080, 720);

        // Each listener is added once, wrapped in a WeakReference.
        if (ListUtils.indexOf(liveListeners, playerListener) < 0) {
            liveListeners.add(new WeakReference(playerListener));
        }
        // post makes startPlayer delay playTask by 500 ms.
        startPlayer(playerListener, post);
        reportP2pStart();
        // A fresh live start gives onConnectFailed its full set of retries.
        connectFailCount.set(0);
    }

    protected void reqViewRealTimeVideo(int traverse, int relay, int vid, int stream, ResultCallback<String> callback) {
        // The reply's string is the stream secret key handled in playWithQuality.
        Command cmd = getCoapApi().viewRealtimeVideo(traverse, relay, vid, stream, callback);
        sendCommand(cmd);
    }

    protected boolean isLiveMode(PlayMode mode) {
        // Only Live counts; Playback and None do not.
        switch (mode) {
            case Live:
                return true;

            default:
                return false;
        }
    }

    @Override
    public void resumePlayback(com.cydalin.spotmau.dev.ipc.listener.IPCPlayer listener) {
        // Resume is accepted only after pausePlayback has cleared playMode to None.
        if (!IpcManager.isMonitorDevice(this)
                || !PlayMode.None.equals(playMode)) {
            return;
        }
        // The mode is set before the status check, so a resume in a non-Ready state still marks
        // playback as wanted.
        this.playMode = PlayMode.Playback;

        switch (playStatus) {
            case Ready:
                // TryPlaying lasts until the first VIDEO packet in onChannelData switches it to
                // Playing.
                setPlayStatus(PlayStatus.TryPlaying);
                reqContinueViewVideoPlayback(new ResultCallback<Boolean>() {
                    @Override
                    public void onResultCallback(int statusCode, Boolean result) {
                        // One resend, only if playback has not started and is still wanted.
                        if (!result && !PlayStatus.Playing.equals(playStatus) && PlayMode.Playback.equals(playMode)) {
                            SpLogger.logDebug("", "#" + id + " send resume pb again!!");
                            reqContinueViewVideoPlayback(null);
                        }
                    }
                });
                // Local video starts without waiting for the device reply.
                session.startVideo();
                if (listener != null) {
                    listener.play();
                }
                break;

            default:
                break;
        }
    }

    public void reqSetNightMode(int value, ResultCallback<Boolean> callback) {
        // Replies -1 and false at once, without contacting the device.
        if (callback != null) {
            callback.onResultCallback(-1, false);
        }
    }

    protected void startPlayer(com.cydalin.spotmau.dev.ipc.listener.IPCPlayer listener, boolean fromUser) {
        SpLogger.logInfo("", "play#" + id + "[" + playMode + "]--[con]-status=" + playStatus);
        // playTask holds the listener weakly, and active marks it as wanted.
        playTask.listenerRef = new WeakReference<>(listener);
        playTask.active = true;

        // Ready falls through to the play step below; the other statuses decide whether to wait,
        // authorize or reconnect.
        switch (playStatus) {
            case Ready:
                break;

            case Playing:
            case TryPlaying: {
                if (session != null) {
                    // An already playing stream only tells the new listener its status.
                    listener.onPlayStatus(this, 0);
                }
            }
            return;

            case Connected:
                // Authorization starts, then control also reaches the play step below.
                authAccessTask.run();
                break;

            case Prepare:
            // Prepare and Connecting wait for onStateChanged or the authorization reply.
            case Connecting:
                return;

            default: {
                // From idle or error states, reconnect only when access is possible. A missing
                // COAP key is requested, and onResult can then reconnect.
                if (isAccessReady()) {
                    reconnect();
                }
                if(!CoapManager.getInstance().hasValidKey(id)) {
                    CoapManager.getInstance().updateKeyForDevice(this);
                }
            }
            return;
        }

        // play
        handler.removeCallbacks(playTask);
        if (fromUser) {
            // Requests from the user run 500 ms later, so pause or stop calls in between can
            // cancel them.
            handler.postDelayed(playTask, 500L);
        } else {
            playTask.run();
        }
    }

    @Override
    protected void playWithQuality(com.cydalin.spotmau.dev.ipc.listener.IPCPlayer listener, boolean post, QualityLevel quality, int engineMode, boolean recording) {
        if (session != null) {
            // Applies the engine mode as the local stream quality.
            session.setStreamQuality(engineMode);
            session.playing = true;
            session.playing = isLiveMode(PlayMode.Live);
            session.startVideo();
            // Audio is restarted only if it was on before. MdbIpcDevice starts local audio only,
            // while others also ask the device through startListener.
            if (listening) {
                if (this instanceof MdbIpcDevice) {
                    session.startAudio();
                } else {
                    startListener(0);
                }
            }
        }

        final long time = SystemClock.elapsedRealtime();
        // listening becomes the traverse flag and the engine mode the stream value in the device
        // request.
        reqRealTimeVideo(listening, quality, engineMode, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int statusCode, String secretKey) {
                if (session == null) return;
                if (statusCode == 200) {
                    // On 200, the session is marked ready only for a non-empty key, and that key
                    // is used for decryption.
                    session.setReady(!TextUtils.isEmpty(secretKey));
                    session.setEncryptKey(secretKey);
                } else {
                    resetPlayStatus(PlayStatus.IdleUnknownErr);
                    // A failed request is reported under 105, with 1000 mapped to -1 as in
                    // authorization.
                    reportP2pResult(105, 1000 == statusCode ? -1 : statusCode, (int) (SystemClock.elapsedRealtime() - time));
                }
            }
        });
    }

    @Override
    public void startListener(int operatorFlags) {
        SpLogger.logDebug("", "start listener#" + id + "---status=" + playStatus);
        // Local audio starts first; the device is asked only while the session is ready.
        if (session != null) {
            session.startAudio();
            if (session.isSessionReady()) {
                reqEnableRealtimeAudio(new ResultCallback<Boolean>() {
                    @Override
                    public void onResultCallback(int statusCode, Boolean result) {
                        // A refused enable stops local audio again, but listening stays true.
                        if (statusCode != 200) {
                            IpcSpcChannel channel = session;
                            if (channel != null) {
                                channel.stopAudio();
                            }
                        }
                    }
                });
            }
        }
        // Set even without a session, so a later playWithQuality turns audio back on.
        listening = true;
    }

    /**
     * @param imgurl URL
     * @return the thumbnail file
     */
    public static String getThumbFile(String imgurl) {
        // Delegates to RecordFileInfo.
        return RecordFileInfo.getThumbFile(imgurl);
    }

    @Override
    public void loadImage(String imgurl, final ResultCallback<String> callback) {
        // The callback is used here without a null check, so callers must pass one. An empty URL
        // gets 1001.
        if (TextUtils.isEmpty(imgurl)) {
            callback.onResultCallback(1001, null);
            return;
        }
        // 1503 when no session exists yet.
        if (session == null) {
            callback.onResultCallback(1503, null);
            return;
        }
        // The cache key joins the session's deviceId with the image URL, so the same name on
        // different devices does not collide.
        final String cacheUrl = AudioUtils.combineSanitized(session.deviceId, imgurl);
        String cached = DiskCache.getInstance().getString(cacheUrl);
        // A cache hit answers 200 at once without touching the device.
        if (cached != null) {
            SpLogger.logDebug("", "#" + id + " taskIPCImg from cache=" + imgurl);
            if (callback != null) {
                callback.onResultCallback(200, cached);
            }
            return;
        }

        // 1003 when the session is not ready to carry the request.
        if (!isSessionReady(0)) {
            if (callback != null) {
                callback.onResultCallback(1003, null);
            }
            return;
        }

        final String key = imgurl;
        final PendingTask task = pendingTasks.get(key);
        // A second request for the same image replaces the callback, so only the latest caller
        // gets the path. A timeout still goes to the callback captured at scheduling.
        if (task != null) {
            task.callback = callback;

        } else {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    requestIpcImage(key, callback);
                }
            };
            // Requests the image and waits up to 35 s before answering 1000.
            PendingTask.schedule(pendingTasks, key, r, callback, 35000);
        }
    }

    @Override
    public void reqCheckCapture(final ResultCallback<Boolean> callback) {
        Command cmd = getCoapApi().checkCapture(new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int statusCode, Boolean result) {
                // A successful check refreshes real-time status with no callback, which updates
                // info through the attribute path.
                if (HttpStatusChecker.isSuccess(statusCode)) {
                    queryRealTimeStatus(null);
                }
                if (callback != null) {
                    callback.onResultCallback(statusCode, result);
                }
            }
        });
        sendCommand(cmd);
    }

    @Override
    public void reqFlip(IPCFlipType type, final ResultCallback<Boolean> callback) {
        SpLogger.logDebug("", "#" + id + " reqFlipIPC...");
        // The flip type's code is sent to the device.
        Command cmd = getCoapApi().flip(type.code, callback);
        sendCommand(cmd);
    }

    @Override
    public void getRealtimeIpcId(final ResultCallback<String> callback) {
        // The caller gets config.ipcId after the status query, whatever the query returned.
        queryRealTimeStatus(new ResultCallback<String>() {
            @Override
            public void onResultCallback(int statusCode, String result) {
                if (callback != null) {
                    callback.onResultCallback(statusCode, config.ipcId);
                }
            }
        });
    }

    @Override
    public void queryCaptureTime(final ResultCallback<Integer> callback) {
        // Reports the capture time stored in info after the status refresh.
        queryRealTimeStatus(new ResultCallback<String>() {
            @Override
            public void onResultCallback(int statusCode, String result) {
                if (callback != null) {
                    callback.onResultCallback(statusCode, getCaptureTime());
                }
            }
        });
    }

    public void reqRecordType(IPCRecordType type, final ResultCallback<Boolean> callback) {
        // A null type returns without calling back.
        if (type == null) {
            return;
        }
        // Off is sent as the skip-playback command; other types go through reqSetNames with their
        // code and no names.
        if (IPCRecordType.Off.equals(type)) {
            reqSkipPlaybackVideo(callback);
        } else {
            reqSetNames(type.code, null, callback);
        }
    }

    public void reqSpotmauRecords(RecordsRequestMarker marker, final ResultCallback<RecordListProvider> callback) {
        // The marker must be a GetSpotmauRecordsReq, and the reply payload is cast to
        // RecordListProvider.
        GetSpotmauRecordsReq req = (GetSpotmauRecordsReq) marker;
        Command cmd = getCoapApi().requestVideoList(req, new ResultCallback<JsonPayload2>() {
            @Override
            public void onResultCallback(int statusCode, JsonPayload2 payload) {
                if (callback != null) {
                    callback.onResultCallback(statusCode, (RecordListProvider) payload);
                }
            }
        });
        sendCommand(cmd);
    }

    public void reqDeviceInfos(String[] names, final ResultCallback<CapacityRes> callback) {

        // Sends a deleteVideos command for the given names; null or empty names get 1001 without a
        // request.
        if (names != null && names.length > 0) {
            Command cmd = getCoapApi().deleteVideos(names, new ResultCallback<JsonPayload2>() {
                @Override
                public void onResultCallback(int statusCode, JsonPayload2 payload) {
                    // Only a CapacityRes payload reaches the caller; anything else arrives as null
                    // with the same status.
                    if (payload instanceof CapacityRes) {
                        if (callback != null)
                            callback.onResultCallback(statusCode, (CapacityRes) payload);
                    } else {
                        if (callback != null) callback.onResultCallback(statusCode, null);
                    }
                }
            });
            sendCommand(cmd);
        } else {
            if (callback != null) callback.onResultCallback(1001, null);
        }
    }

    public void reqSetNames(int electron_type, String[] names, final ResultCallback<Boolean> callback) {
        // electron_type and names are passed unchanged to the enable-video command.
        Command cmd = getCoapApi().enableVideo(electron_type, names, callback);
        sendCommand(cmd);
    }

    @Override
    public void reqCaptureImage(int channel, int action, ResultCallback<Boolean> callback) {
        Command s = getCoapApi().captureImage(channel, action, callback);
        // Logs the built payload before sending.
        SpLogger.logDebug("", "#" + id + " reqCaptureImage:param=" + s.getPayload());
        sendCommand(s);
    }

    @Override
    public void reqCaptureVideoDuration(long duration, ResultCallback<Boolean> callback) {
        SpLogger.logDebug("", "#" + id + " reqCaptureVideo...");
        Command cmd = getCoapApi().captureVideo(duration, callback);
        sendCommand(cmd);
    }

    public void reqCtrlPtz(DirectionType directType, int degree, ResultCallback<Boolean> callback) {
        SpLogger.logDebug("", "#" + id + " reqCtrlPtz:directType=" + directType.code + " degree=" + degree);
        // The direction's code and the degree go to the device unchanged.
        Command cmd = getCoapApi().ctrlPtz(directType.code, degree, callback);
        sendCommand(cmd);
    }

    protected void reqRealTimeVideo(boolean viewRealTime, QualityLevel stream, int engineMode, ResultCallback<String> callback) {
        SpLogger.logDebug("", "#" + id + " reqViewRealTimeVideo-" + viewRealTime + ""
                + stream + ", fps:" + engineMode);
        // Maps the call to the device request: traverse 1 while listening, else 0, relay always 1,
        // then the quality code and the engine mode. Example: listening with quality code 2 and
        // engine mode 15 gives (1, 1, 2, 15).
        reqViewRealTimeVideo(viewRealTime ? 1 : 0, 1, stream.code, engineMode, callback);
    }

    @Override
    public void reqStopRealtimeVideo(final ResultCallback<Boolean> callback) {
        SpLogger.logDebug("", "#" + id + " reqStopViewRealtimeVideo...");
        // Callers decide on retries, as stopRealtimeVideoWithRetry does.
        Command cmd = getCoapApi().stopRealtimeVideo(callback);
        sendCommand(cmd);
    }

    @Override
    public void startPlaybackFile(com.cydalin.spotmau.dev.ipc.listener.IPCPlayer playerListener, int totalSeconds, String targetFile) {
        // Needs a monitor device and a remote connection, like startLive.
        if (!IpcManager.isMonitorDevice(this)) return;

        if (!isRemoteConnected()) {
            return;
        }

        playMode = PlayMode.Playback;

        session.playing = false;
        session.playing = isLiveMode(playMode);
        // Playback uses a 1920 by 1080 video size.
        session.setVideoWidth(1920, 1080);

        // Stored so startPlayback can replay the same file later.
        playTask.playbackPath = targetFile;
        // The listener is used directly here, so it must not be null, and it is switched to
        // frame-rate sync.
        playerListener.setSyncMode(IMediaPlayer.SyncMode.Fps);
        if (ListUtils.indexOf(playbackListeners, playerListener) < 0) {
            playbackListeners.add(new WeakReference<com.cydalin.spotmau.dev.ipc.listener.IPCPlayer>(playerListener));
        }

        // Playback always starts through the 500 ms delayed path.
        startPlayer(playerListener, true);
    }

    @Override
    public void reqStopCaptureVideo(ResultCallback<Boolean> callback) {
        SpLogger.logDebug("", "#" + id + " reqStopCaptureVideo...");
        // Only logs and sends; the device reply goes to the caller.
        Command cmd = getCoapApi().stopCaptureVideo(callback);
        sendCommand(cmd);
    }

    @Override
    public void pausePlayback(com.cydalin.spotmau.dev.ipc.listener.IPCPlayer playerListener) {
        // Only an active playback can be paused.
        if (!IpcManager.isMonitorDevice(this) || !PlayMode.Playback.equals(playMode)) {
            return;
        }

        // None lets resumePlayback accept the next resume.
        playMode = PlayMode.None;
        switch (playStatus) {
            // Only a playing stream is paused on the device; other states just lose their play
            // mode.
            case Playing:
                reqPauseViewVideoPlayback(new ResultCallback<Boolean>() {
                    @Override
                    public void onResultCallback(int statusCode, Boolean result) {
                        // One resend, only if playback has not been resumed since.
                        if (!result && PlayMode.Playback.equals(playMode)) {
                            SpLogger.logDebug("", "#" + id + " send pause pb again!!");
                            reqPauseViewVideoPlayback(null);
                        }
                    }
                });
                session.stopVideo();
                if (playerListener != null) {
                    playerListener.pause();
                }
                // Ready lets resumePlayback send continue instead of starting over.
                setPlayStatus(PlayStatus.Ready);
                break;
            default:
                break;
        }
    }

    @Override
    protected void updateQuality(QualityLevel level, int engineMode) {
        // Quality changes apply only while something is playing with a mode set.
        if (isPlaying() && hasPlayMode()) {
            if (session != null) {
                session.setStreamQuality(engineMode);
            }
            // The reply, including any new secret key, is not handled since no callback is given.
            reqRealTimeVideo(listening, level, engineMode, null);
        }
    }

    @Override
    public void reqPauseViewVideoPlayback(ResultCallback<Boolean> callback) {
        SpLogger.logDebug("", "#" + id + " reqPauseViewVideoPlayback...");
        // Callers decide on retries, as pausePlayback does.
        Command cmd = getCoapApi().pausePlayback(callback);
        sendCommand(cmd);
    }

    @Override
    protected void playWithKey(com.cydalin.spotmau.dev.ipc.listener.IPCPlayer playerListener, boolean fromUser, String secretKey) {
        // Local video and audio both start before the device reply.
        if (session != null) {
            session.startVideo();
            session.startAudio();
        }

        // secretKey is sent as the playback time with speed 1; an empty value gets 1001 and no
        // command is sent.
        reqViewVideoPlayback(secretKey, 1, new ResultCallback<PlaybackResult>() {
            @Override
            public void onResultCallback(int statusCode, PlaybackResult result) {
                if (session == null) return;
                if (statusCode == 200
                        && result != null) {
                    // Same handling as live view: ready only for a non-empty key, which then
                    // decrypts the stream.
                    session.setReady(!TextUtils.isEmpty(result.getSecretKey()));
                    session.setEncryptKey(result.getSecretKey());
                }
            }
        });
    }

    /**
     * Sends the access authorization request over the P2P session; the reply arrives on the IOCTRL channel.
     */
    protected void reqAccessAuth(String authSrc, final ResultCallback<Boolean> callback) {
        // Answers 1001 and false without sending when there is no session or source.
        if (session == null || TextUtils.isEmpty(authSrc)) {
            if (callback != null) {
                callback.onResultCallback(1001, false);
            }
            return;
        }

        // The command carries no callback because the reply comes back over the P2P IOCTRL
        // channel, not through COAP.
        Command command = getCoapApi().accessAuth(authSrc, null);

        CoapRequest request = null;
        try {
            // A BaseRuntimeException passes its own status on; any other exception gives -1. In
            // both cases nothing is scheduled.
            session.sendAccessAuth(command.getRequestData());

        } catch (BaseRuntimeException e) {
            SpLogger.logError("", "" + id + " req access auth err=" + e);
            if (callback != null) {
                callback.onResultCallback(e.getStatus(), null);
            }
            return;

        } catch (Exception e) {
            SpLogger.logError("", "" + id + " req access auth err2=" + e);
            if (callback != null) {
                callback.onResultCallback(-1, null);
            }
            return;
        }

        if (callback != null) {
            // Waits under the command's message id for 10 s; onAuthResult uses the same key, and a
            // timeout answers 1000.
            PendingTask.schedule(pendingTasks, "COAP-CTRL-MID-" + command.getMessageId(), null, callback, 10000);
        }
    }

    private void onAuthResult(final int messageId, final int sockHandle, final Reply reply) {
        // Runs on handler so the status changes in authAccessTask's callback happen on that
        // thread.
        IPCPlayer.this.handler.post(new Runnable() {
            @Override
            public void run() {
                // Removing the entry and cancelling its timeout means a reply and a timeout can
                // never both reach the callback.
                PendingTask task = pendingTasks.remove("COAP-CTRL-MID-" + messageId);
                if (task != null) {
                    IpcManager.getInstance().removeCallbacks(task.timeoutTask);
                }
                // An expired key triggers a refresh even when no request is waiting.
                if (getCoapApi().isKeyExpired(reply.errorCode)) {
                    SpLogger.logDebug("", "" + id + " key res expired!");
                    CoapManager.getInstance().refreshKey(IPCPlayer.this);
                }

                if (200 != reply.errorCode) {
                    // Every non-200 reply is reported as a command fault with its URI.
                    ServiceLocator.getLogger().reportCmdFault(id, reply.errorCode, reply.uri);
                }
                if (task != null && task.callback != null) {
                    // The callback gets the error code, with true only for 200.
                    task.callback.onResultCallback(reply.errorCode, reply.errorCode == 200);
                }
            }
        });
    }

    private void handleStringBody(final SpStringBody stringBody, final String path) {
        // Packets for images that timed out or were never requested are dropped.
        final PendingTask task = pendingTasks.get(stringBody.name);
        if (task == null) return;
        // The timeout is cancelled before the callback is posted, so it cannot fire in between.
        IpcManager.getInstance().removeCallbacks(task.timeoutTask);
        handler.post(new Runnable() {
            @Override
            public void run() {
                SpLogger.logDebug("", "#" + id + " taskIPCImg callback--" + path);
                // path is a disk cache key, and its stored value is what the caller receives.
                String img_path = DiskCache.getInstance().getString(path);
                if (task.callback != null) {
                    task.callback.onResultCallback(200, img_path);
                }
                // Removed only after the callback runs, so a second loadImage call before then
                // just swaps the callback.
                pendingTasks.remove(stringBody.name);
            }
        });
    }

    /**
     * Asks the IPC for an image; the image path arrives later as a string packet.
     */
    private void requestIpcImage(final String imgName, final ResultCallback<String> callback) {
        SpLogger.logDebug("", "#" + id +" taskIPCImg =" + imgName);
        // The image itself does not come back in this reply.
        Command cmd = getCoapApi().viewImage(imgName, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int statusCode, String url) {
                SpLogger.logDebug("", "#" + id +" taskIPCImg -" + statusCode);
                if (200 == statusCode) {
                    // On 200, the returned string becomes the session's key and ready flag; the
                    // path arrives later as a proto 12 string packet handled by handleStringBody.
                    session.setReady(!TextUtils.isEmpty(url));
                    session.setEncryptKey(url);
                } else {
                    // On failure the timeout is cancelled, the caller gets the status, and the
                    // task is removed.
                    PendingTask task = pendingTasks.get(imgName);
                    if (task != null) {
                        IpcManager.getInstance().removeCallbacks(task.timeoutTask);
                    }
                    if (callback != null) callback.onResultCallback(statusCode, null);
                    pendingTasks.remove(imgName);
                }
            }
        });
        sendCommand(cmd);
    }

    protected void onStateChanged(ProtocolDefines.SPIPCState state, int code) {
        SpLogger.logInfo("", "" + id +""+state+", err#"+code);
        // Connected and Connecting only update the status; every other state counts as a failure.
        switch (state) {
            case IPC_STATE_CONNECTED:
            {
                setPlayStatus(PlayStatus.Connected);
                // Authorization starts at once only when the user still wants video.
                if (hasPlayMode()) {
                    authAccessTask.run();
                }
            }
            break;

            case IPC_STATE_CONNECTING:
            {
                setPlayStatus(PlayStatus.Connecting);
            }
            break;

            default:
            {
                // Drops any posted authorization run before handling the failure.
                handler.removeCallbacks(authAccessTask);
                onConnectFailed(code);
            }
            break;
        }
    }

    @Override
    public void reportP2pResult(int time, int state, int spendTime) {
        // Same exclusions as the other p2p reports.
        if (productId == 2502 || !isRemoteConnected()) {
            return;
        }
        String type = this instanceof MdbIpcDevice ? "" : "";
        String event = this instanceof MdbIpcDevice ? "" : "";
        String param = "";
        // The parameter is filled only while GPB is connected and the network is available. State
        // 1211 leaves it empty, state -1 carries only the first argument, and other states put the
        // state after it.
        if (GpbClient.getInstance().isConnected() && NetworkUtils.isNetworkAvailable(App.getInstance().getAppContext())) {
            if (state != 1211) {
                if (state == -1) {
                    param = "" + time;
                } else {
                    param = time + "" + state;
                }
            }
        }
        UsageReporter.reportAppBehavior(type, event, param, spendTime, id);
    }

    @Override
    public void onProgress(RecordPlaybackHelper channel, final com.cydalin.spotmau.dev.ipc.listener.IPCPlayer listener, final long progress) {
        // Progress is forwarded on handler, and only if a renderer is set.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (renderer != null) {
                    renderer.onRecordPlayed(IPCPlayer.this, listener, progress);
                }
            }
        });
    }

    /**
     * @param values   sensitivity, {@link IPCSenseType#FIFE} when null
     * @param callback result callback
     */
    public void reqSenseAlert(IPCSenseType values, final ResultCallback<Boolean> callback) {
        SpLogger.logDebug("", "#" + id + " reqSetAlertSense...");
        // A null sensitivity becomes FIFE before sending.
        if (values == null) values = IPCSenseType.FIFE;
        Command cmd = getCoapApi().setAlertSense(values.code, callback);
        sendCommand(cmd);
    }

    @Override
    public void setRenderer(RecordPlayCallback callback) {
        // The renderer receives progress from onProgress.
        this.renderer = callback;
    }

    @Override
    public void onDirectionChanged(View scannerView, DirectionType direction) {
        SpLogger.logDebug("", "" + id + "" + direction);
        // Each direction event moves the camera 20 degrees; the reply is only logged.
        reqCtrlPtz(direction,
                20,
                new ResultCallback<Boolean>() {
                    @Override
                    public void onResultCallback(int i, Boolean aBoolean) {
                        SpLogger.logDebug("", "" + id + "" + i);
                    }
                });
    }

    @Override
    public void onChannelState(final IpcSpcChannel session, final ProtocolDefines.SPIPCState state, final int code) {
        // Callbacks from any channel other than the current session are ignored.
        if (this.session == null || session != this.session) return;
        // Posted so onStateChanged always runs on handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                onStateChanged(state, code);
            }
        });
    }

    @Override
    public void onChannelData(IpcSpcChannel channel, final ProtocolDefines.SPIPCChannel chanId, final IPCPacket pkg, final Object var) {
        // Ignores channels other than the current session and null packets.
        if (session != channel || pkg == null) return;

        switch (chanId) {
            case IOCTRL: {
                // Control packets are parsed on the calling thread; replies are posted later in
                // onAuthResult and handleStringBody.
                handleChannelData(chanId, pkg, var);
            }
            break;

            case VIDEO: {
                // Each VIDEO packet posts a check, but only the first one during TryPlaying
                // changes anything.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // first video data: the stream is playing
                        if (playStatus.equals(PlayStatus.TryPlaying)) {
                            setPlayStatus(PlayStatus.Playing);
                            // Reports the successful connection once, with the time since
                            // connectSession.
                            listenersForMode();
                        }
                    }
                });
            }
            break;

            default: {
            }
            break;
        }
    }

    private void handleChannelData(ProtocolDefines.SPIPCChannel chanId, IPCPacket pkg, Object tag) {
        if (pkg == null || pkg.header == null) {
            return;
        }

        // proto 2 carries record file info, 1 a COAP reply, and 12 an image path string; other
        // values are ignored.
        switch (pkg.header.proto) {
            case 2: {
                if (!(pkg.body instanceof SpRecordFileBody)) return;
                SpRecordFileBody recordInfo = (SpRecordFileBody) pkg.body;
                if(session != null) {
                    // Stored frame info is what getStreamSource returns during playback.
                    session.setFrameInfo(recordInfo);
                }
                SpLogger.logDebug("", "#" + id + " record info--" + recordInfo);
                if (session != null) {
                    session.startVideo();
                }
            }
            break;

            case 1: {
                if (!(pkg.body instanceof SpByteBody)) return;
                SpByteBody body = (SpByteBody) pkg.body;

                if (body != null) {
                    // An unparsable payload is dropped, so any waiting authorization ends by
                    // timeout.
                    Reply reply = CoapManager.getInstance().parseReply(body.payload);
                    if (reply == null) return;

                    SpLogger.logDebug("", "#" + id + "" + reply);
                    // The channel id is passed as the socket handle.
                    onAuthResult(reply.messageId, chanId.id, reply);
                }
            }
            break;

            case 12: {
                if (!(pkg.body instanceof SpStringBody)) return;
                // image path for a pending image request
                handleStringBody((SpStringBody) pkg.body, (String) tag);
            }
            break;

            default: {
            }
            break;
        }
    }

    @Override
    public void onNamedAttributes(DeviceMonitor monitor, String attrValue, List<String> attrNames) {

        // Only attributes for this device are handled.
        if (monitor == null || !equals(monitor.device)) {
            return;
        }

        SpLogger.logDebug("", "#" + id + " ipc get info(" + playMode + ") state:" + attrValue);
        transformRealTimeStatus(attrValue);

        // once the ipc id is known the session can be created
        if (info != null && !TextUtils.isEmpty(info.ipc_id)) {
            if (config == null) config = new IpcSetting();
            config.ipcId = info.ipc_id;
            startRecord();

            // The session is reconnected if the user still wants video and it has dropped.
            if (needsRestart()) {
                reconnect();
            }
        }
    }

    @Override
    public void onResult(DeviceBase device, String msg) {
        // COAP results for other devices are ignored.
        if (!equals(device)) {
            return;
        }

        // A COAP result for this device, for example after a key update, can bring back a dropped
        // session.
        if (needsRestart()) {
            reconnect();
        }
    }

    @Override
    public void onError(DeviceBase device, int state, String from) {

    }

    @Override
    public void onMessage(String reason) {
        // The local id shadows the field; the reason must equal this device's id exactly.
        String id = this.id;
        if (id == null || !id.equals(reason)) {
            return;
        }
        SpLogger.logDebug("", "#" + this.id +" key is invalid--- "+reason);
        // The session is closed and the status set to IdleAuthFailed, but playMode is left as it
        // was.
        disconnect(0);
        setPlayStatus(PlayStatus.IdleAuthFailed);
    }

    @Override
    public void onMessage(StatusEvent event) {
        SpLogger.logDebug("", "Gpb event-" + event.getType() + "-" + event.getStatus());
        switch (event.getType()) {
            case StatusEvent.TYPE_LOGIN: {
                // Login status 1220 allows a reconnect when needsRestart holds.
                if (event.getStatus() == 1220 && needsRestart()) {
                    reconnect();
                }
                break;
            }

            case StatusEvent.TYPE_CONNECTION: {
                // Connection statuses 1215 or 1218 close the P2P session.
                if (event.getStatus() == 1215 || event.getStatus() == 1218) {
                    disconnect(0);
                }
                break;
            }
            default: {
            }
            break;
        }
    }

    /**
     * 0 means no connect is being timed; each report that reads it sets it back to 0.
     */
    private long suspendTime = 0;

    public void reportP2pSuspend(int code) {
        // Same exclusions as the other p2p reports.
        if (productId == 2502 || !isRemoteConnected()) {
            return;
        }
        String type = this instanceof MdbIpcDevice ? "" : "";
        String event = this instanceof MdbIpcDevice ? "m-p2p-suspend" : "c-p2p-suspend";
        // The code is sent only while GPB and the network are up; otherwise 106 is sent.
        String param = GpbClient.getInstance().isConnected() && NetworkUtils.isNetworkAvailable(App.getInstance().getAppContext()) ? "" + code : "106";
        int spendTime = 0;
        // Duration since the success report, zeroed so it is counted once.
        if (p2pStartTime > 0) {
            spendTime = (int) (SystemClock.elapsedRealtime() - p2pStartTime);
            p2pStartTime = 0;
        }
        UsageReporter.reportAppBehavior(type, event, param, spendTime, id);
    }

    /** Time the p2p connection succeeded **/
    private long p2pStartTime = 0;

    @Override
    public boolean isBatteryPowered() {
        return false;
    }

    @Override
    public boolean supportsLive() {
        return true;
    }

    @Override
    public boolean supportsPlayback() {
        return true;
    }

    @Override
    public boolean supportsTalk() {
        return true;
    }

    /**
     * Volume and brightness read 0 here, and their setters do nothing.
     */
    public int getVolume() {
        return 0;
    }

    public int getBrightness() {
        return 0;
    }

    /**
     * Always reports awake.
     */
    public boolean isSleeping() {
        return false;
    }

    @Override
    public boolean hasAlertStatus(List<String> names) {
        return false;
    }

    @Override
    public boolean hasRecordStatus(List<String> names) {
        return false;
    }

    @Override
    public boolean hasStorageStatus(List<String> names) {
        return false;
    }

    /**
     * Does nothing and never calls the callback.
     */
    public void reqSetVolume(int value, ResultCallback<Boolean> callback) {}

    /**
     * Does nothing and never calls the callback.
     */
    public void reqSetBrightness(int value, ResultCallback<Boolean> callback) {}

    @Override
    public int getBatteryLevel() {
        return 0;
    }

    @Override
    public boolean supportsDoorbell() {
        return false;
    }

    /**
     * A pending request with its timeout task and result callback.
     */
    static final class PendingTask {
        /**
         * Kept so a reply can cancel it through IpcManager.removeCallbacks before it fires.
         */
        Runnable timeoutTask;
        /**
         * Volatile because loadImage can replace it from the caller's thread while handler threads
         * read it.
         */
        volatile ResultCallback callback;

        PendingTask(Runnable runnable, Runnable timeoutTask, ResultCallback callback) {
            // The runnable argument is not stored; only the timeout and the callback are kept.
            this.timeoutTask = timeoutTask;
            this.callback = callback;
        }

        public static void schedule(final Map<String, PendingTask> pendingTasks, final String key, Runnable runnable, final ResultCallback callback, int timeout) {
            Runnable timeoutTask = new Runnable() {
                @Override
                public void run() {
                    // Fires only if no reply has removed the key. It then removes the key and
                    // answers 1000 with null, calling the callback without a null check.
                    if (pendingTasks.containsKey(key)) {
                        SpLogger.logDebug("taskIPCImg timeout-" + key);
                        pendingTasks.remove(key);
                        callback.onResultCallback(1000, null);
                    }
                }
            };
            // The entry is stored before the request runs, so a fast reply finds it.
            pendingTasks.put(key, new PendingTask(runnable, timeoutTask, callback));
            // The request runs on IpcManager's queue, and the timeout is counted from scheduling.
            IpcManager.getInstance().post(runnable);
            IpcManager.getInstance().postDelayed(timeoutTask, timeout);
        }
    }

    /**
     * Album files are deleted on the device through reqDeviceInfos.
     */
    @Override
    public boolean canEditAlbum() {
        // Album files can be edited; deleting them goes through reqDeviceInfos.
        return true;
    }
}
