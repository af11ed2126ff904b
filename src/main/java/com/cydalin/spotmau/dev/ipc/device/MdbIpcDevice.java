/*
 * Holds one device's attribute set in an MdbInfo kept in the inherited info field, and offers
 * typed getters, setters, feature checks and stream control over it on top of IPCPlayer. Starting
 * live or playback video goes through startPlay, which first asks the device to stream and only
 * then reopens the inherited stream connection. Most setters send one or more attributes with
 * reqSetAttr or reqSetAttrs and write the same values into the cached MdbInfo only when the reply
 * code is 200, so the cache follows what the device accepted. transformRealTimeStatus replaces the
 * cache as a whole, while reqExtendDataInternal fills its power-saving part from an HTTPS request.
 * Firmware-version checks, product attributes read in config, and whether an attribute appears in
 * the real-time status or shadow together decide which settings a device has.
 */
package com.cydalin.spotmau.dev.ipc.device;

import android.os.SystemClock;
import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.log.SpLogger;
import com.cydalin.core.av.AudioUtils;
import com.cydalin.core.av.interfaces.IMediaPlayer;
import com.cydalin.spotmau.coredev.coap.callback.CoapCommands;
import com.cydalin.spotmau.coredev.coap.opera.OperaCoapApi;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceExtendData;
import com.cydalin.spotmau.coredev.hal.attr.Attr;
import com.cydalin.spotmau.coredev.product2.ProductManager;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.IpcAudioChannel;
import com.cydalin.spotmau.dev.ipc.IpcManager;
import com.cydalin.spotmau.dev.ipc.IpcSpcChannel;
import com.cydalin.spotmau.dev.ipc.PlayStatus;
import com.cydalin.spotmau.dev.ipc.RemoteSpeakHelper;
import com.cydalin.spotmau.dev.ipc.bean.DeviceAttributes;
import com.cydalin.spotmau.dev.ipc.bean.GetMdbExtendInfoReq;
import com.cydalin.spotmau.dev.ipc.bean.GetMdbExtendInfoRes;
import com.cydalin.spotmau.dev.ipc.bean.GetMdbRecordsRes;
import com.cydalin.spotmau.dev.ipc.bean.GetSpotmauRecordsReq;
import com.cydalin.spotmau.dev.ipc.bean.IpcSetting;
import com.cydalin.spotmau.dev.ipc.bean.MdbInfo;
import com.cydalin.spotmau.dev.ipc.bean.PowerSaving;
import com.cydalin.spotmau.dev.ipc.bean.RecordListProvider;
import com.cydalin.spotmau.dev.ipc.bean.RecordsRequestMarker;
import com.cydalin.spotmau.dev.ipc.listener.DataCallback;
import com.cydalin.spotmau.dev.ipc.listener.ProtectedInfoApi;
import com.cydalin.spotmau.exception.HttpStatusChecker;

import app.net.http.HttpHelper;
import app.net.http.ServiceFactory;
import app.net.http.model.ApiResponse;
import app.net.http.model.RequestConfig;
import app.p2p.stream.SpotMauProtocolFactory;
import app.p2p.stream.StreamSession;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * MDB设备类
 */
public class MdbIpcDevice extends IPCPlayer {

    /**
     * Taken from IpcManager on the first attachAudioListener call and kept afterwards;
     * detachAudioListener uses it only when it is already set.
     */
    private RemoteSpeakHelper speakHelper;
    /**
     * Built once and reused for every talk session; it reads session and avSink on each frame, so
     * it follows whichever session is current.
     */
    private DataCallback audioDataCallback;
    /**
     * Set to true by config when the product's attribute list contains SUPPORT_MDSC; nothing in
     * this class sets it back to false.
     */
    private boolean supportMdsc = false;
    /**
     * Set to true by config when the product's attribute list contains IPC_MDB, and read through
     * isSupportIpcMdb.
     */
    private boolean supportIpcMdb = false;

    /**
     * Uses CategoryType.MDB as the default category.
     */
    public MdbIpcDevice(String id, int productId) {
        this(id, productId, CategoryType.MDB);
    }

    public MdbIpcDevice(String id, int productId, CategoryType type) {
        super(id, productId, type);
        // Starts with an empty MdbInfo, so the instanceof checks in the getters pass and they
        // return MdbInfo's initial field values, not their fallbacks, before any status arrives.
        info = new MdbInfo();
    }

    @Override
    protected boolean isLiveMode(BaseIPC.PlayMode playMode) {
        // Only PlayMode.Live counts as live; Playback and every other mode fall through to false.
        switch (playMode) {
            case Live:
                return true;
        }
        return false;
    }

    @Override
    public void reconnect() {
        // Reconnecting goes through startPlay, so the device is asked to stream again before the
        // inherited reconnect runs; with neither live nor playback mode set, nothing is
        // reconnected.
        startPlay();
    }

    private void startPlay() {
        // Live and playback take separate paths; in both, the device request comes first and the
        // inherited stream reconnect second.
        if (BaseIPC.PlayMode.Live.equals(playMode)) {
            // 重置播放状态
            playStatus = PlayStatus.Idle;

            // The start mark uses elapsed realtime, so wall-clock changes do not affect the
            // reported connection time; for example, a failure 2300 ms later reports 2300.
            final long connStart = SystemClock.elapsedRealtime();

            // Asks for live video at the play task's quality, passing 15; the stream is reopened
            // only from inside the callback, after the device has answered.
            reqRealTimeVideo(listening, playTask.quality,
                    15, new ResultCallback<String>() {
                        @Override
                        public void onResultCallback(int code, String data) {
                            if (!HttpStatusChecker.isSuccess(code)) {
                                // Code 1000 is reported as -1 and any other failure code as
                                // itself, both under result type 103 with the elapsed
                                // milliseconds.
                                if (1000 == code) {
                                    reportP2pResult(103, -1, (int) (SystemClock.elapsedRealtime() - connStart));
                                } else {
                                    reportP2pResult(103, code, (int) (SystemClock.elapsedRealtime() - connStart));
                                }

                                // Puts the player into an error idle state and returns without
                                // reconnecting, so a failed request never opens the stream.
                                resetPlayStatus(PlayStatus.IdleUnknownErr);

                                return;
                            }

                            reconnectStream();
                        }
                    });
        } else if (BaseIPC.PlayMode.Playback.equals(playMode)) {
            // Playback asks for the file at playbackPath, passing 1 and no callback, then
            // reconnects at once without waiting for the device's answer.
            reqViewVideoPlayback(playTask.playbackPath, 1, null);

            reconnectStream();
        }
    }

    /**
     * Lets the anonymous callback in startPlay reach IPCPlayer.reconnect: super inside the
     * callback would mean the callback's own superclass, and calling reconnect() would loop back
     * into startPlay.
     */
    private void reconnectStream() {
        super.reconnect();
    }

    @Override
    public void createSession() {
        // The channel and its StreamSession share this one protocol factory instance.
        SpotMauProtocolFactory protocolFactory = new SpotMauProtocolFactory();
        IpcAudioChannel audioParams = new IpcAudioChannel(12, 8000, 2);
        // The channel is stored in session before the StreamSession is attached, and the
        // StreamSession is built holding a reference back to that channel.
        session = new IpcSpcChannel(config.ipcId, protocolFactory, audioParams, false, true);
        IpcSpcChannel channel = session;
        channel.setSession(new StreamSession(channel, protocolFactory, false));
    }

    @Override
    public void config() {
        // Runs the inherited configuration first, then sets the two support flags from the
        // product's attribute list; a null or empty list leaves both flags unchanged.
        super.config();
        List<String> features = ProductManager.getInstance().getAttrs(productId);
        if (features != null && features.size() > 0) {
            for (String feature : features) {
                if ("IPC_MDB".equals(feature)) {
                    supportIpcMdb = true;
                }
                if ("SUPPORT_MDSC".equals(feature)) {
                    supportMdsc = true;
                }
            }
        }
    }

    @Override
    public JsonPayload2 transformRealTimeStatus(String json) {
        if (json != null) {
            // Parses into a fresh MdbInfo; the cache is replaced only when the result is an
            // MdbInfo, and otherwise the parsed payload is still returned while the old cache
            // stays.
            JsonPayload2 payload = (JsonPayload2) new MdbInfo().fromJson(json);
            if (payload instanceof MdbInfo) {
                MdbInfo mdbInfo = (MdbInfo) payload;
                info = mdbInfo;
                DeviceAttributes current = info;
                // The device identifier comes from p2p_id and is copied into the inherited ipc_id
                // field before it is compared with the saved config.
                current.ipc_id = mdbInfo.p2p_id;
                if (!TextUtils.isEmpty(current.ipc_id)) {
                    // Creates the setting object on first use so the identifier has somewhere to
                    // be stored.
                    if (config == null) {
                        config = new IpcSetting();
                    }
                    // 设备ID变化时保存到本地
                    if (TextUtils.isEmpty(config.ipcId) || !config.ipcId.equals(info.ipc_id)) {
                        config.ipcId = info.ipc_id;
                        saveLocalData();
                    }
                }
            }
            return payload;
        }
        // Null JSON gives null and leaves the cache untouched.
        return null;
    }

    @Override
    public void setCaptureVideo(boolean videoCapturing) {
        // Changes only the local capt_vid_status, 1 while capturing and 0 otherwise; nothing is
        // sent to the device.
        if (info instanceof MdbInfo) {
            ((MdbInfo) info).capt_vid_status = videoCapturing ? 1 : 0;
        }
    }

    @Override
    public int getCaptureTime() {
        // Also the value queryCaptureTime passes to its caller.
        if (info instanceof MdbInfo) {
            return ((MdbInfo) info).capt_vid_time;
        }
        return 0;
    }

    @Override
    public int getSignal() {
        // This getter and the plain getters below read one field from the cached MdbInfo and fall
        // back to a fixed value when info holds another type; the fallback is 0 unless a comment
        // says otherwise.
        if (info instanceof MdbInfo) {
            return ((MdbInfo) info).signal;
        }
        return 0;
    }

    @Override
    public String getWifiSsid() {
        if (info instanceof MdbInfo) {
            return ((MdbInfo) info).wifi_ssid;
        }
        return null;
    }

    @Override
    public int getSdTotalSize() {
        if (info instanceof MdbInfo) {
            return ((MdbInfo) info).sd_total_cap;
        }
        return 0;
    }

    @Override
    public int getSdUsedSize() {
        if (info instanceof MdbInfo) {
            return ((MdbInfo) info).sd_used_cap;
        }
        return 0;
    }

    /**
     * Clears only the cached SD used size; the device is not told.
     */
    public void clearSdUsedCap() {
        if (info instanceof MdbInfo) {
            ((MdbInfo) info).sd_used_cap = 0;
        }
    }

    @Override
    public void startPlaybackFile(com.cydalin.spotmau.dev.ipc.listener.IPCPlayer mPlayer, int fileType, String filePath) {
        // The sync mode is set after the inherited start returns, so it is the last sync mode
        // applied to this player.
        super.startPlaybackFile(mPlayer, fileType, filePath);

        // Pts 时间戳同步模式，避免出现播放跳跃
        mPlayer.setSyncMode(IMediaPlayer.SyncMode.Pts);
    }

    @Override
    public boolean isRecordingSupported() {
        // True only when the product id is not 2603 and the cached talkback is exactly 0; any
        // other talkback value, or a cache that is not an MdbInfo, gives false.
        if (isProductNot2603() && info instanceof MdbInfo) {
            if (((MdbInfo) info).talkback == 0)
                return true;
        }
        return false;
    }

    public boolean isNot2603OrVersion200() {
        // True for every product other than 2603, and for 2603 only when the firmware passes the
        // 2.00.00 check.
        return (productId != 2603) || supportVersion("2.00.00");
    }

    public boolean isProduct2604Or2605Or2607() {
        return productId == 2604 || productId == 2605 || productId == 2607;
    }

    public int getSysTotalCap() {
        if (info instanceof MdbInfo) {
            return ((MdbInfo) info).sys_total_cap;
        }
        return 0;
    }

    public int getSysUsedCap() {
        if (info instanceof MdbInfo) {
            return ((MdbInfo) info).sys_used_cap;
        }
        return 0;
    }

    public int getScreenBrightness() {
        if (info instanceof MdbInfo) {
            return ((MdbInfo) info).screen_brightness;
        }
        return 0;
    }

    @Override
    public int getFrameRate() {
        if (info instanceof MdbInfo) {
            // Returns the cached motion_detect_pic value, the same field setMotionDetectCapture
            // writes from its frameRate argument.
            return ((MdbInfo) info).motion_detect_pic;
        }
        return 0;
    }

    @Override
    public int getContrast() {
        if (info instanceof MdbInfo) {
            // Returns the cached motion_detect_video value, the same field setMotionDetectCapture
            // writes from its contrast argument.
            return ((MdbInfo) info).motion_detect_video;
        }
        return 0;
    }

    @Override
    public boolean isPtzSupported() {
        if (info instanceof MdbInfo) {
            // True only when capt_vid_status is exactly 1, which is the value
            // setCaptureVideo(true) stores.
            return ((MdbInfo) info).capt_vid_status == 1 ? true : false;
        }
        return false;
    }

    public int isPlayable() {
        if (info instanceof MdbInfo) {
            // Returns the raw alert_tones value, which setAlertTones writes.
            return ((MdbInfo) info).alert_tones;
        }
        return 0;
    }

    public int getExposureCompensation() {
        if (info instanceof MdbInfo) {
            return ((MdbInfo) info).exposure_compensation;
        }
        return 0;
    }

    public int needsRestart() {
        if (info instanceof MdbInfo) {
            // Returns the raw bioassay value, which setBioassay writes.
            return ((MdbInfo) info).bioassay;
        }
        return 0;
    }

    @Override
    public boolean isNightVision() {
        if (info instanceof MdbInfo) {
            // True only when the cached detach value is 1; hasStatusChanged watches the same key.
            return ((MdbInfo) info).detach == 1 ? true : false;
        }
        return false;
    }

    public int getTalkback() {
        if (info instanceof MdbInfo) {
            return ((MdbInfo) info).talkback;
        }
        return 0;
    }

    // 悬停报警策略
    public int getHoverAlertStatus() {
        if (info instanceof MdbInfo) {
            return ((MdbInfo) info).hover_alert_status;
        }
        return 0;
    }

    public int getHoverAlertFace() {
        if (info instanceof MdbInfo) {
            return ((MdbInfo) info).hover_alert_face;
        }
        // Falls back to 1, not 0, when the cache is not an MdbInfo.
        return 1;
    }

    public int getHoverAlertThreshold() {
        if (info instanceof MdbInfo) {
            return ((MdbInfo) info).hover_alert_threshold;
        }
        return 0;
    }

    public int getHoverAlertFacePush() {
        if (info instanceof MdbInfo) {
            return ((MdbInfo) info).hover_alert_face_push;
        }
        // Falls back to 3 when the cache is not an MdbInfo.
        return 3;
    }

    public List<Integer> getHoverAlertFacePushConfig() {
        if (info instanceof MdbInfo) {
            return ((MdbInfo) info).hover_alert_face_push_config;
        }
        return null;
    }

    public int getHoverAlertActionType() {
        if (info instanceof MdbInfo) {
            MdbInfo.Action action = ((MdbInfo) info).hover_alert_action;
            // Type and time both live in the nested Action object; when it is missing, this getter
            // and getHoverAlertActionTime both return 0.
            if (action != null) {
                return action.action;
            }
        }
        return 0;
    }

    public int getHoverAlertActionTime() {
        if (info instanceof MdbInfo) {
            MdbInfo.Action action = ((MdbInfo) info).hover_alert_action;
            if (action != null) {
                return action.time;
            }
        }
        return 0;
    }

    // 移动侦测
    public int getMotionDetect() {
        if (info instanceof MdbInfo) {
            return ((MdbInfo) info).motion_detect;
        }
        return 0;
    }

    public int getMotionDetectFace() {
        if (info instanceof MdbInfo) {
            return ((MdbInfo) info).motion_detect_face;
        }
        return 0;
    }

    public int getMotionDetectFacePush() {
        if (info instanceof MdbInfo) {
            return ((MdbInfo) info).motion_detect_face_push;
        }
        // Falls back to 3 when the cache is not an MdbInfo.
        return 3;
    }

    public List<Integer> getMotionDetectFacePushConfig() {
        if (info instanceof MdbInfo) {
            return ((MdbInfo) info).motion_detect_face_push_config;
        }
        return null;
    }

    public int getMotionDetectInterval() {
        if (info instanceof MdbInfo) {
            return ((MdbInfo) info).motion_detect_interval;
        }
        return 0;
    }

    // 铃声
    public int getRingTones() {
        if (info instanceof MdbInfo) {
            return ((MdbInfo) info).ring_tones;
        }
        return 0;
    }

    public int getRingActionAction() {
        if (info instanceof MdbInfo) {
            MdbInfo.Action action = ((MdbInfo) info).ring_action;
            // Same nested-Action rule as the hover alert: a missing ring_action gives 0 for both
            // action and time.
            if (action != null) {
                return action.action;
            }
        }
        return 0;
    }

    public int getRingActionTime() {
        if (info instanceof MdbInfo) {
            MdbInfo.Action action = ((MdbInfo) info).ring_action;
            if (action != null) {
                return action.time;
            }
        }
        return 0;
    }

    public int getRingActionInterval() {
        if (info instanceof MdbInfo) {
            return ((MdbInfo) info).ring_action_interval;
        }
        return 0;
    }

    public int getRingKeyLightConfig() {
        if (info instanceof MdbInfo) {
            return ((MdbInfo) info).ring_key_light_config;
        }
        return 0;
    }

    public int getRingCall() {
        if (info instanceof MdbInfo) {
            return ((MdbInfo) info).ring_call;
        }
        return 0;
    }

    public int getRingCallFace() {
        if (info instanceof MdbInfo) {
            return ((MdbInfo) info).ring_call_face;
        }
        // Falls back to 1 when the cache is not an MdbInfo.
        return 1;
    }

    public int getRingView() {
        if (info instanceof MdbInfo) {
            return ((MdbInfo) info).ring_view;
        }
        return 0;
    }

    public int getRingLeaveMessageConfig() {
        if (info instanceof MdbInfo) {
            return ((MdbInfo) info).ring_leave_message_config;
        }
        return 0;
    }

    public int getPickAlert() {
        if (info instanceof MdbInfo) {
            return ((MdbInfo) info).pick_alert;
        }
        return 0;
    }

    // 电池相关
    @Override
    public String getPowerValue() {
        if (info instanceof MdbInfo) {
            return ((MdbInfo) info).power_value;
        }
        return null;
    }

    /**
     * 室内音量
     */
    public int getInsideVolume() {
        if (info instanceof MdbInfo) {
            return ((MdbInfo) info).inside_volume;
        }
        return 0;
    }

    public int getIndoorBln() {
        if (info instanceof MdbInfo) {
            return ((MdbInfo) info).indoor_bln;
        }
        return 0;
    }

    public int getRingLeaveMessageDuration() {
        if (info instanceof MdbInfo) {
            return ((MdbInfo) info).ring_leave_message_duration;
        }
        // Falls back to 45 when the cache is not an MdbInfo.
        return 45;
    }

    public boolean supportsVersion206() {
        // Each supportsVersion method passes a fixed version string to the inherited
        // supportVersion; some of them below repeat the same string.
        return supportVersion("2.06.00");
    }

    @Override
    public boolean isLiveReady() {
        // 检测开关是否打开
        if (info instanceof MdbInfo && ((MdbInfo) info).power_saving != null) {
            PowerSaving power_saving = ((MdbInfo) info).power_saving;
            SpLogger.logDebug("Mdb", "power saving psd:" + power_saving);
            if (power_saving.enable == 1) {
                return true;
            }
        }
        return false;
    }

    public int getOutsideVolume() {
        if (info instanceof MdbInfo) {
            return ((MdbInfo) info).outside_volume;
        }
        return 0;
    }

    public int getResol() {
        if (info instanceof MdbInfo) {
            return ((MdbInfo) info).resol;
        }
        return 0;
    }

    public void loadExtendData(ResultCallback<DeviceExtendData> callback) {
        // Same as reqExtendData, under another name.
        reqExtendData(callback);
    }

    // 电量扩展信息获取
    public void reqExtendData(final ResultCallback<DeviceExtendData> callback) {
        // With cached power-saving data the caller gets code 200 at once, and a refresh follows
        // whose result only updates the cache; without cached data, or with a null callback, the
        // caller waits for the network answer. Both paths allow one retry.
        if (info instanceof MdbInfo && callback != null && ((MdbInfo) info).power_saving != null) {
            // 本地有数据，直接回调外部
            callback.onResultCallback(200, ((MdbInfo) info).power_saving);
            // 再次请求服务器数据
            reqExtendDataInternal(null, true);
        } else {
            // 本地没有数据，直接从服务器拉取数据并且返回
            reqExtendDataInternal(callback, true);
        }
    }

    public boolean supportsVersion208() {
        return supportVersion("2.08.00");
    }

    public boolean supportsVersion220() {
        return supportVersion("2.20.00");
    }

    @Override
    public CoapCommands getCoapApi() {
        // Creates a new OperaCoapApi bound to this device on each call.
        return new OperaCoapApi(this);
    }

    public boolean supportsVersion200() {
        return supportVersion("2.00.00");
    }

    public boolean isSupportIpcMdb() {
        return supportIpcMdb;
    }

    public boolean isSupportMdsc() {
        return supportMdsc;
    }

    @Override
    public String[] getAllAttrNames() {
        // Lists the names of MdbInfo's own declared fields by reflection, so adding a field to
        // MdbInfo adds its name to every full query; fields inherited from its superclasses are
        // not included, and a class with no fields gives null.
        Field[] fields = MdbInfo.class.getDeclaredFields();

        String[] attrNames = null;
        if (fields.length > 0) {
            List<String> attrList = new ArrayList<>();
            for (Field field : fields) {
                attrList.add(field.getName());
            }
            attrNames = attrList.toArray(new String[0]);
        }
        return attrNames;
    }

    @Override
    public int getCoapVer() {
        return 3;
    }

    @Override
    public boolean hasStatusChanged(List<String> keys) {
        // Each of these three checks tests for a single key in the changed-key list, detach for
        // status, power_saving for alert and talkback for motion; a null list counts as no change.
        return keys != null && keys.contains("detach");
    }

    @Override
    public boolean hasAlert(List<String> keys) {
        return keys != null && keys.contains("power_saving");
    }

    @Override
    public boolean hasMotion(List<String> keys) {
        return keys != null && keys.contains("talkback");
    }

    public boolean supportsMirror() {
        // Fixed capability answers for this device class; as public non-final methods, subclasses
        // can override them.
        return false;
    }

    public boolean supportsRotate() {
        return false;
    }

    public boolean supportsMotionDetect() {
        return true;
    }

    public boolean supportsRingCall() {
        return true;
    }

    @Override
    public void queryCaptureTime(final ResultCallback<Integer> cb) {
        // Asks the device for both capture keys, but the answer comes from the cached
        // capt_vid_time through getCaptureTime, not from the returned list; the request's code is
        // passed on unchanged.
        String[] keys = new String[]{
                "capt_vid_time",
                "capt_vid_status"
        };
        reqGetAttrs(keys, new ResultCallback<List<Attr>>() {
            @Override
            public void onResultCallback(int code, List<Attr> data) {
                if (cb != null) {
                    cb.onResultCallback(code, getCaptureTime());
                }
            }
        });
    }

    public boolean supportsVersion150() {
        return supportVersion("1.50.00");
    }

    /* 语音对讲设置 */

    /**
     * 开始语音对讲
     */
    @Override
    public void attachAudioListener(int index, final int sampleRate, final int channel) {
        if (speakHelper == null) {
            // The helper is taken from IpcManager only once and then reused.
            speakHelper = IpcManager.getInstance().getSpeakHelper();
        }

        if (audioDataCallback == null) {
            audioDataCallback = new DataCallback() {
                double lastLevel = 0.0;

                @Override
                public void onData(byte[] encoded, int encodedLen, byte[] pcm, int pcmLen) {
                    // One wall-clock timestamp stamps both the packet sent to the device and the
                    // level reported to the sink.
                    long ts = System.currentTimeMillis();

                    // 发给设备
                    IpcSpcChannel session2 = session;
                    // Reads session into a local once, so the null check and the send see the same
                    // object; with no session the frame is dropped but the level is still
                    // reported.
                    if (session2 != null) {
                        session2.sendAudioPacket(encoded, ts, 5);
                    }

                    // 用于音量指示
                    if (avSink != null) {
                        double level = AudioUtils.computeByteLevelDb(pcm, pcmLen);
                        // Reports a level only when it moves more than 0.2 from the last reported
                        // one: with 10.0 last reported, 10.15 is skipped and 10.3 is reported and
                        // becomes the new baseline.
                        if (Math.abs(level - lastLevel) > 0.2) {
                            avSink.onFrameTime(ts, level);
                            lastLevel = level;
                        }
                    }
                }
            };
        }
        // The listener is set before startSpeaking, so frames produced once speaking starts go to
        // this callback.
        speakHelper.setListener(audioDataCallback);
        speakHelper.startSpeaking(id, sampleRate, channel);
    }

    @Override
    public void detachAudioListener(final int index) {
        // Stops speaking for this device id; a detach before any attach does nothing.
        if (speakHelper != null) {
            speakHelper.stopSpeaking(id);
        }
    }

    public boolean supportsVersion210() {
        return supportVersion("2.10.00");
    }

    /**
     * This performs the same 2.10.00 check as supportsVersion210() and isVersionAtLeast210().
     */
    public boolean supportsVersion210Plus() {
        return supportVersion("2.10.00");
    }

    public boolean isVersionAtLeast210() {
        return supportVersion("2.10.00");
    }

    @Override
    protected void query(AdapterType type, final ResultCallback<String> callback) {
        List<String> keys = Arrays.asList(getAllAttrNames());
        // A NativeMdbIpc instance passes a count of 10 and any other instance passes the total key
        // count, both with the same full key list from getAllAttrNames.
        if (this instanceof NativeMdbIpc) {
            reqGetAttrByCount(type, 10, keys, null, callback);
        } else {
            reqGetAttrByCount(type, keys.size(), keys, null, callback);
        }
    }

    public void setMotionDetect(final int value, final ResultCallback<Boolean> callback) {
        // Turning motion detection off with 0 also sends hover_alert_status 0 and, when the
        // firmware passes the 2.06.00 check, ring_key_light_config 0, all in one request; turning
        // it on sends only motion_detect.
        List<Attr> attrs = new ArrayList<>();
        attrs.add(new Attr("motion_detect", value));
        if (value == 0) {
            attrs.add(new Attr("hover_alert_status", value));
            if (supportsVersion206()) {
                attrs.add(new Attr("ring_key_light_config", value));
            }
        }
        reqSetAttrs(attrs, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                // The cache follows the same rule, but only on code 200, so a rejected request
                // leaves every cached field as it was; the caller is called back in both cases.
                if (200 == code) {
                    ((MdbInfo) info).motion_detect = value;
                    if (value == 0) {
                        ((MdbInfo) info).hover_alert_status = value;
                        if (supportsVersion206()) {
                            ((MdbInfo) info).ring_key_light_config = value;
                        }
                    }
                }
                if (callback != null) {
                    callback.onResultCallback(code, data);
                }
            }
        });
    }

    public void setMotionDetectFace(final int value, final ResultCallback<Boolean> callback) {
        // This and the other one-key setters that wrap their callback share one pattern: one
        // reqSetAttr, the cached field changed only on code 200, and a non-null caller callback
        // given the original code and data whatever the outcome.
        reqSetAttr(new Attr("motion_detect_face", value), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                if (200 == code) {
                    ((MdbInfo) info).motion_detect_face = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, data);
                }
            }
        });
    }

    public void setMotionDetectFacePushConfig(final List<Integer> value, final ResultCallback<Boolean> callback) {
        // On success the cache keeps this same list object, so a caller who edits the list later
        // also changes the cached config.
        reqSetAttr(new Attr("motion_detect_face_push_config", value), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                if (200 == code) {
                    ((MdbInfo) info).motion_detect_face_push_config = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, data);
                }
            }
        });
    }

    public void setMotionDetectFacePush(final int value, final ResultCallback<Boolean> callback) {
        reqSetAttr(new Attr("motion_detect_face_push", value), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                if (200 == code) {
                    ((MdbInfo) info).motion_detect_face_push = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, data);
                }
            }
        });
    }

    public void setMotionDetectInterval(final int value, final ResultCallback<Boolean> callback) {
        reqSetAttr(new Attr("motion_detect_interval", value), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                if (200 == code) {
                    ((MdbInfo) info).motion_detect_interval = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, data);
                }
            }
        });
    }

    public void setInsideVolume(final int value, final ResultCallback<Boolean> callback) {
        reqSetAttr(new Attr("inside_volume", value), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                if (200 == code) {
                    ((MdbInfo) info).inside_volume = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, data);
                }
            }
        });
    }

    public void setOutsideVolume(final int value, final ResultCallback<Boolean> callback) {
        reqSetAttr(new Attr("outside_volume", value), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                if (200 == code) {
                    ((MdbInfo) info).outside_volume = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, data);
                }
            }
        });
    }

    public void setHoverAlertStatus(final int value, final ResultCallback<Boolean> callback) {
        List<Attr> attrs = new ArrayList<>();
        // Turning the hover alert on while the cached motion_detect is 0 also sends motion_detect
        // 1: with motion cached as 0 and value 1, both keys are sent, and with motion cached as 1,
        // only hover_alert_status is sent; turning it off never touches motion detection.
        attrs.add(new Attr("hover_alert_status", value));
        if (value == 1 && ((MdbInfo) info).motion_detect == 0) {
            attrs.add(new Attr("motion_detect", value));
        }
        reqSetAttrs(attrs, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                if (200 == code) {
                    ((MdbInfo) info).hover_alert_status = value;
                    // On success with value 1 the cache stores motion_detect 1 whether or not it
                    // was sent, which matches the device either way, because it was either sent or
                    // already 1.
                    if (value == 1) {
                        ((MdbInfo) info).motion_detect = value;
                    }
                }
                if (callback != null) {
                    callback.onResultCallback(code, data);
                }
            }
        });
    }

    public void setHoverAlertFace(final int value, final ResultCallback<Boolean> callback) {
        reqSetAttr(new Attr("hover_alert_face", value), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                if (200 == code) {
                    ((MdbInfo) info).hover_alert_face = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, data);
                }
            }
        });
    }

    public void setHoverAlertFacePushConfig(final List<Integer> value, final ResultCallback<Boolean> callback) {
        reqSetAttr(new Attr("hover_alert_face_push_config", value), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                if (200 == code) {
                    ((MdbInfo) info).hover_alert_face_push_config = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, data);
                }
            }
        });
    }

    public void setHoverAlertFacePush(final int value, final ResultCallback<Boolean> callback) {
        reqSetAttr(new Attr("hover_alert_face_push", value), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                if (200 == code) {
                    ((MdbInfo) info).hover_alert_face_push = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, data);
                }
            }
        });
    }

    public void setHoverAlertThreshold(final int value, final ResultCallback<Boolean> callback) {
        reqSetAttr(new Attr("hover_alert_threshold", value), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                if (200 == code) {
                    ((MdbInfo) info).hover_alert_threshold = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, data);
                }
            }
        });
    }

    public void setHoverAlertAction(final int type, final int time, final ResultCallback<Boolean> callback) {
        // Type and time are sent as one nested Action object, and that same object replaces the
        // cached one on success.
        final MdbInfo.Action action = new MdbInfo.Action();
        action.action = type;
        action.time = time;

        reqSetAttr(new Attr("hover_alert_action", action), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                if (200 == code) {
                    ((MdbInfo) info).hover_alert_action = action;
                }
                if (callback != null) {
                    callback.onResultCallback(code, data);
                }
            }
        });
    }

    public void setScreenBrightness(final int value, final ResultCallback<Boolean> callback) {
        reqSetAttr(new Attr("screen_brightness", value), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                if (200 == code) {
                    ((MdbInfo) info).screen_brightness = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, data);
                }
            }
        });
    }

    public void setResol(final int value, final ResultCallback<Boolean> callback) {
        reqSetAttr(new Attr("resol", value), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                if (200 == code) {
                    ((MdbInfo) info).resol = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, data);
                }
            }
        });
    }

    public void setRingAction(final int type, final int time, final ResultCallback<Boolean> callback) {
        // Same nested-object pattern as setHoverAlertAction, under the ring_action key.
        final MdbInfo.Action action = new MdbInfo.Action();
        action.action = type;
        action.time = time;

        reqSetAttr(new Attr("ring_action", action), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                if (200 == code) {
                    ((MdbInfo) info).ring_action = action;
                }
                if (callback != null) {
                    callback.onResultCallback(code, data);
                }
            }
        });
    }

    public void setRingActionInterval(final int value, final ResultCallback<Boolean> callback) {
        reqSetAttr(new Attr("ring_action_interval", value), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                if (200 == code) {
                    ((MdbInfo) info).ring_action_interval = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, data);
                }
            }
        });
    }

    public void setRingKeyLightConfig(final int value, final ResultCallback<Boolean> callback) {
        List<Attr> attrs = new ArrayList<>();
        // Works like setHoverAlertStatus: turning the key light on while motion detection is
        // cached as off also turns motion detection on, and setMotionDetect(0) in turn clears this
        // setting on firmware that passes the 2.06.00 check.
        attrs.add(new Attr("ring_key_light_config", value));
        if (value == 1 && ((MdbInfo) info).motion_detect == 0) {
            attrs.add(new Attr("motion_detect", value));
        }
        reqSetAttrs(attrs, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                if (200 == code) {
                    ((MdbInfo) info).ring_key_light_config = value;
                    if (value == 1) {
                        ((MdbInfo) info).motion_detect = value;
                    }
                }
                if (callback != null) {
                    callback.onResultCallback(code, data);
                }
            }
        });
    }

    public void setRingCall(final int value, final ResultCallback<Boolean> callback) {
        reqSetAttr(new Attr("ring_call", value), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                if (200 == code) {
                    ((MdbInfo) info).ring_call = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, data);
                }
            }
        });
    }

    public void setRingCallFace(final int value, final ResultCallback<Boolean> callback) {
        reqSetAttr(new Attr("ring_call_face", value), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                if (200 == code) {
                    ((MdbInfo) info).ring_call_face = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, data);
                }
            }
        });
    }

    public void setRingLeaveMessageConfig(final int value, final ResultCallback<Boolean> callback) {
        reqSetAttr(new Attr("ring_leave_message_config", value), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                if (200 == code) {
                    ((MdbInfo) info).ring_leave_message_config = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, data);
                }
            }
        });
    }

    public void setMotionDetectCapture(final int frameRate, final int contrast, final ResultCallback<Boolean> callback) {
        // Both values go in one request and are cached together on code 200; Arrays.asList gives a
        // fixed-size list.
        List<Attr> attrs = Arrays.asList(new Attr("motion_detect_pic", frameRate),
                new Attr("motion_detect_video",contrast));
        reqSetAttrs(attrs, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                if (200 == code) {
                    ((MdbInfo) info).motion_detect_pic = frameRate;
                    ((MdbInfo) info).motion_detect_video = contrast;
                }
                if (callback != null) {
                    callback.onResultCallback(code, data);
                }
            }
        });
    }

    public void setRingTones(final int value, final ResultCallback<Boolean> callback) {
        reqSetAttr(new Attr("ring_tones", value), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                if (200 == code) {
                    ((MdbInfo) info).ring_tones = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, data);
                }
            }
        });
    }

    public void setRingView(final int value, final ResultCallback<Boolean> callback) {
        reqSetAttr(new Attr("ring_view", value), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                if (200 == code) {
                    ((MdbInfo) info).ring_view = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, data);
                }
            }
        });
    }

    public void setAlertTones(final int value, final ResultCallback<Boolean> callback) {
        // Writes alert_tones, which isPlayable returns.
        reqSetAttr(new Attr("alert_tones", value), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                if (200 == code) {
                    ((MdbInfo) info).alert_tones = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, data);
                }
            }
        });
    }

    public void setTalkback(final int value, final ResultCallback<Boolean> callback) {
        // talkback also decides isRecordingSupported, which is true only while it is 0, and is the
        // key hasMotion watches.
        reqSetAttr(new Attr("talkback", value), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                if (200 == code) {
                    ((MdbInfo) info).talkback = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, data);
                }
            }
        });
    }

    public void setIndoorBln(final int value, final ResultCallback<Boolean> callback) {
        reqSetAttr(new Attr("indoor_bln", value), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                if (200 == code) {
                    ((MdbInfo) info).indoor_bln = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, data);
                }
            }
        });
    }

    public void setPickAlert(final int value, final ResultCallback<Boolean> callback) {
        // Writes pick_alert only; isPickAlertWithSound reads the separate audio_alert field, which
        // no setter in this class changes.
        reqSetAttr(new Attr("pick_alert", value), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                if (200 == code) {
                    ((MdbInfo) info).pick_alert = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, data);
                }
            }
        });
    }

    public void setExposureCompensation(final int value, final ResultCallback<Boolean> callback) {
        reqSetAttr(new Attr("exposure_compensation", value), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                if (200 == code) {
                    ((MdbInfo) info).exposure_compensation = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, data);
                }
            }
        });
    }

    public void setBioassay(final int value, final ResultCallback<Boolean> callback) {
        // Writes bioassay, which needsRestart returns.
        reqSetAttr(new Attr("bioassay", value), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                if (200 == code) {
                    ((MdbInfo) info).bioassay = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, data);
                }
            }
        });
    }

    public void setRingLeaveMessageDuration(final int value, final ResultCallback<Boolean> callback) {
        reqSetAttr(new Attr("ring_leave_message_duration", value), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                if (200 == code) {
                    ((MdbInfo) info).ring_leave_message_duration = value;
                }
                if (callback != null) {
                    callback.onResultCallback(code, data);
                }
            }
        });
    }

    public boolean supportsVersion205() {
        return supportVersion("2.05.00");
    }

    public boolean isProductNot2603() {
        return productId != 2603;
    }


    //查询mdb扩展数据
    private void reqExtendDataInternal(final ResultCallback<DeviceExtendData> callback, final boolean retryAtNextFailure) {
        HttpHelper httpHelper = null;

        // 设置参数封装
        GetMdbExtendInfoReq params = new GetMdbExtendInfoReq();
        params.user_token = httpHelper.getAuthToken();
        // The request carries the user's auth token and this device's id.
        params.device_id = id;

        // 开始网络接口请求
        ServiceFactory serviceFactory = null;
        // Sends the request over HTTPS through a signed ProtectedInfoApi service; enqueue returns
        // at once and the reply is handled in the callbacks below.
        serviceFactory.createSignedService(ProtectedInfoApi.class
                , new RequestConfig.Builder()
                // HTTPS请求
                .https(true)
                .build())
                .getProtectedInfo(params)
                .enqueue(new Callback<ApiResponse<GetMdbExtendInfoRes.MdbExtendInfo>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<GetMdbExtendInfoRes.MdbExtendInfo>> call, Response<ApiResponse<GetMdbExtendInfoRes.MdbExtendInfo>> response) {
                        // The body is null when the HTTP reply carries no parsed content.
                        ApiResponse<GetMdbExtendInfoRes.MdbExtendInfo> body = response.body();

                        // The cache takes new power-saving data only from a status-200 body with a
                        // non-null mdb_power_saving; any other reply keeps the cached data that
                        // reqExtendData may already have returned.
                        if (body != null && body.status == 200 && body.result != null && body.result.mdb_power_saving != null) {
                            ((MdbInfo) MdbIpcDevice.this.info).power_saving = body.result.mdb_power_saving;
                        }

                        if (callback != null) {
                            // The caller gets 200 with the fresh data, or 1007 with null when the
                            // body's status is 200 but it has no power-saving data, or otherwise
                            // the body's status (or the HTTP code when there is no body) with
                            // null. An error reply is not retried; only onFailure retries.
                            if (body != null && body.status == 200) {
                                if (body.result != null && body.result.mdb_power_saving != null) {
                                    callback.onResultCallback(200, ((MdbInfo) info).power_saving);
                                } else {
                                    callback.onResultCallback(1007, null);
                                }
                            } else {
                                callback.onResultCallback(body != null ? body.status : response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<GetMdbExtendInfoRes.MdbExtendInfo>> call, Throwable t) {
                        // 解析错误代码
                        HttpHelper httpHelper = null;
                        // The resolved code is only logged; the caller never sees it.
                        int errorCode = httpHelper.resolveErrorCode(t);
                        SpLogger.logDebug("Mdb", "req extend data internal data error:" + errorCode);

                        // The first failure retries once with retrying turned off, so a second
                        // failure reports -1 to the caller: reqExtendData starts with true, a
                        // failure retries with false, and another failure gives -1.
                        if (retryAtNextFailure) {
                            // 重试一次
                            reqExtendDataInternal(callback, false);
                        } else {
                            if (callback != null) {
                                callback.onResultCallback(-1, null);
                            }
                        }
                    }
                });
    }


    @Override
    public void getRealtimeIpcId(final ResultCallback<String> callback) {
        // Asks the device for p2p_id but answers with the identifier already stored in config,
        // ignoring the returned list; only the code comes from this query.
        String[] names = new String[]{
                "p2p_id"
        };
        reqGetAttrs(names, new ResultCallback<List<Attr>>() {
            @Override
            public void onResultCallback(int code, List<Attr> data) {
                //这里先使用原来存储的
                if (callback != null) {
                    callback.onResultCallback(code, config.ipcId);
                }
            }
        });
    }

    /**
     * 请求获取记录（用 GetMdbRecordsRes 作为响应数据结构）
     */
    @Override
    public void reqSpotmauRecords(RecordsRequestMarker marker, ResultCallback<RecordListProvider> callback) {
        // The marker is cast without a check, so callers must pass a GetSpotmauRecordsReq; its
        // payload slot gets a new GetMdbRecordsRes on every call before the request is handed on.
        GetSpotmauRecordsReq markerReq = (GetSpotmauRecordsReq) marker;
        markerReq.configResPayload = new GetMdbRecordsRes();
        super.reqSpotmauRecords(markerReq, callback);
    }

    /*
     * Settings the door bell screens show only when the device has them: a device has a setting
     * when it reports its attribute (under its long name or, on newer firmware, its short name) in
     * its real-time status or its shadow.
     */

    private boolean reportsAttr(String... names) {
        // Parses the real-time status once for all names; an empty status or JSON that fails to
        // parse leaves json null, so only attribute values can match.
        String status = getRealTimeStatus();
        org.json.JSONObject json = null;
        if (!TextUtils.isEmpty(status)) {
            try {
                json = new org.json.JSONObject(status);
            } catch (org.json.JSONException e) {
                json = null;
            }
        }
        // Returns true at the first name that has an attribute value or a key in the status JSON,
        // so listing a long and a short name accepts either; an empty name list, or no match,
        // gives false. For example, hasCameraLight is true when only rklc appears in the status.
        for (String name : names) {
            if (getAttrIntValue(name) != null || (json != null && json.has(name))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Value of an attribute that only newer firmware has (kept in the shadow), 0 until reported.
     */
    private int getShadowIntValue(String shadowName) {
        // A key the device has never reported reads as 0, the same as a reported 0.
        Integer value = getAttrIntValue(shadowName);
        return value != null ? value : 0;
    }

    public boolean hasScreenBrightness() {
        return reportsAttr("screen_brightness", "scbc");
    }

    public boolean hasVolumeControl() {
        // Any one of the two volume names or volc turns the volume controls on.
        return reportsAttr("outside_volume", "inside_volume", "volc");
    }

    public boolean hasCameraLight() {
        return reportsAttr("ring_key_light_config", "rklc");
    }

    public boolean hasBreathingLight() {
        return reportsAttr("indoor_bln", "inbc");
    }

    public boolean hasHomeKeyShake() {
        // This setting is checked under its short name only.
        return reportsAttr("hksc");
    }

    public boolean hasCallType() {
        return reportsAttr("talkback", "tabc");
    }

    public boolean canSelectVideoFormat() {
        // Depends on volc alone, the same key getVideoMode and setVideoMode use and one of the
        // keys that also turns on hasVolumeControl.
        return reportsAttr("volc");
    }

    public boolean supportsVisitorLeaveMessage() {
        return reportsAttr("ring_leave_message_config", "tglc");
    }

    /**
     * Face pushes are chosen per face when the device reports the push config lists; older
     * devices have a single push value.
     */
    public boolean usesPushConfig() {
        // Any one of the four list keys, long or short, switches the screens to per-face push
        // lists.
        return reportsAttr("motion_detect_face_push_config", "hover_alert_face_push_config",
                "frmpc", "frhpc");
    }

    /**
     * The alarm plays a sound (attribute audio_alert other than 0).
     */
    public boolean isPickAlertWithSound() {
        if (info instanceof MdbInfo) {
            // Any non-zero audio_alert counts as sound; a cache that is not an MdbInfo gives
            // false.
            return ((MdbInfo) info).audio_alert != 0;
        }
        return false;
    }

    public int getHomeKeyShake() {
        // Read from the shadow by its short key, so a device that has not reported hksc reads 0.
        return getShadowIntValue("hksc");
    }

    public void setHomeKeyShake(int value, ResultCallback<Boolean> callback) {
        // The three short-key setters hand the caller's callback straight to reqSetAttr and do not
        // write the cached MdbInfo; their getters read through getAttrIntValue instead.
        reqSetAttr(new Attr("hksc", value), callback);
    }

    /**
     * Video format: 0 standard, 1 high, 2 super.
     */
    public int getVideoMode() {
        return getShadowIntValue("volc");
    }

    public void setVideoMode(int value, ResultCallback<Boolean> callback) {
        reqSetAttr(new Attr("volc", value), callback);
    }

    /**
     * Motion detection sensitivity, 1 (low) to 3 (high).
     */
    public int getDetectSensitivity() {
        // The method returns 0, which is outside the 1 to 3 range, while the device has not
        // reported mdsc.
        return getShadowIntValue("mdsc");
    }

    public void setDetectSensitivity(int value, ResultCallback<Boolean> callback) {
        reqSetAttr(new Attr("mdsc", value), callback);
    }
}
