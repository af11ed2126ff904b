/*
 * Models a version-3 IP camera whose state is an IpcInfo snapshot parsed from real-time status
 * JSON by transformRealTimeStatus, which also keeps config.ipcId matched to the device id and
 * saves it when it changes. Most getters read one field of that snapshot and fall back to 0 or
 * null when info is not an IpcInfo. Each setter sends one attribute through reqSetAttr, copies the
 * value into the snapshot only on a success status, then forwards the raw result. createSession
 * builds the stream channel from config.ipcId, so config must exist first. attachAudioListener and
 * detachAudioListener start and stop talkback through a shared RemoteSpeakHelper, sending encoded
 * audio into that session.
 */
package com.cydalin.spotmau.dev.ipc.device;

import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.log.SpLogger;
import com.cydalin.core.av.AudioUtils;
import com.cydalin.core.av.interfaces.IMediaPlayer;
import com.cydalin.spotmau.coredev.coap.callback.CoapCommands;
import com.cydalin.spotmau.coredev.coap.opera.OperaCoapApi;
import com.cydalin.spotmau.coredev.hal.attr.Attr;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.IpcAudioChannel;
import com.cydalin.spotmau.dev.ipc.IpcManager;
import com.cydalin.spotmau.dev.ipc.IpcSpcChannel;
import com.cydalin.spotmau.dev.ipc.RemoteSpeakHelper;
import com.cydalin.spotmau.dev.ipc.bean.IpcInfo;
import com.cydalin.spotmau.dev.ipc.bean.IpcSetting;
import com.cydalin.spotmau.dev.ipc.listener.DataCallback;
import com.cydalin.spotmau.exception.HttpStatusChecker;
import app.p2p.stream.SpotMauProtocolFactory;
import app.p2p.stream.StreamSession;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IpcSpDeviceV3 extends IPCPlayer {
    /**
     * Obtained lazily from IpcManager on the first attachAudioListener call; detachAudioListener
     * does nothing while it is still null.
     */
    private RemoteSpeakHelper speakHelper;
    /**
     * Created once and reused for every later attach, so its lastLevel carries over between
     * talkback runs.
     */
    private DataCallback dataCallback;

    public IpcSpDeviceV3(String devTypeId, int productId) {
        super(devTypeId, productId);
        // Starting with an empty IpcInfo lets the instanceof checks in the getters pass before the
        // first status arrives.
        info = new IpcInfo();
    }

    @Override
    public boolean isAudioEnabled() {
        IpcInfo spInfo = (IpcInfo) info;
        // Audio counts as enabled only when run_status is 0; a null snapshot gives false.
        if (spInfo != null && spInfo.run_status == 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isPtzSupported() {
        IpcInfo spInfo = (IpcInfo) info;
        // True only when capt_vid_status is 1, a value that setCaptureVideo can also set locally.
        return spInfo != null && spInfo.capt_vid_status == 1;
    }

    @Override
    public int getCoapVer() {
        return 3;
    }

    @Override
    public int getCaptureTime() {
        if (info instanceof IpcInfo) {
            return ((IpcInfo) info).capt_vid_time;
        }
        return 0;
    }

    @Override
    public int getSpeed() {
        if (info instanceof IpcInfo) {
            // The value comes from alarm_audio_type of the latest snapshot.
            return ((IpcInfo) info).alarm_audio_type;
        }
        return 0;
    }

    @Override
    public int getSaturation() {
        if (info instanceof IpcInfo) {
            return ((IpcInfo) info).motion_detect_video;
        }
        return 0;
    }

    @Override
    public int getWidth() {
        if (info instanceof IpcInfo) {
            return ((IpcInfo) info).led_status;
        }
        return 0;
    }

    @Override
    public int getHeight() {
        if (info instanceof IpcInfo) {
            return ((IpcInfo) info).light_mode;
        }
        return 0;
    }

    @Override
    public int getBitrate() {
        if (info instanceof IpcInfo) {
            return ((IpcInfo) info).light_status;
        }
        return 0;
    }

    @Override
    public int getFrameRate() {
        if (info instanceof IpcInfo) {
            return ((IpcInfo) info).motion_detect_pic;
        }
        return 0;
    }

    @Override
    public int getBrightness() {
        if (info instanceof IpcInfo) {
            return ((IpcInfo) info).motion_detect_sens;
        }
        return 0;
    }

    @Override
    public int getContrast() {
        if (info instanceof IpcInfo) {
            return ((IpcInfo) info).motion_detect;
        }
        return 0;
    }

    @Override
    public int getHue() {
        IpcInfo spInfo = info instanceof IpcInfo ? (IpcInfo) info : null;
        //是否打开了录制功能
        if (spInfo != null && spInfo.rec_vid_setting != null && spInfo.rec_vid_setting.enable == 1 && spInfo.rec_vid_setting.type == 0) {
            // Example: a setting with enable 1 and type 0 gives 1; enable 1 with type 1, or no
            // setting at all, gives 0.
            return 1;
        }
        return 0;
    }

    @Override
    public int getVolume() {
        if (info instanceof IpcInfo) {
            return ((IpcInfo) info).volume;
        }
        return 0;
    }

    @Override
    public int getSignal() {
        if (info instanceof IpcInfo) {
            return ((IpcInfo) info).signal;
        }
        return 0;
    }

    @Override
    public int getStorageState() {
        if (info instanceof IpcInfo) {
            // This is sd_used_cap, which clearSdUsedCap can zero locally until the next status
            // parse.
            return ((IpcInfo) info).sd_used_cap;
        }
        return 0;
    }

    @Override
    public int getSdTotalSize() {
        if (info instanceof IpcInfo) {
            return ((IpcInfo) info).sd_total_cap;
        }
        return 0;
    }

    @Override
    public int getRecordMode() {
        if (info instanceof IpcInfo) {
            // The value comes from video_flip of the latest snapshot.
            return ((IpcInfo) info).video_flip;
        }
        return 0;
    }

    public int getAlertSensitivity() {
        if (info instanceof IpcInfo) {
            return ((IpcInfo) info).alert_sens;
        }
        return 0;
    }

    @Override
    public String getWifiSsid() {
        if (info instanceof IpcInfo) {
            return ((IpcInfo) info).wifi_ssid;
        }
        return null;
    }

    @Override
    public JsonPayload2 transformRealTimeStatus(String status) {
        // A null status yields null without touching info or config.
        if (null != status) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(status);
                // Example: {"rec_vid_setting":"{\"enable\":1}"} is rewritten so that
                // rec_vid_setting holds a nested object with enable 1 before IpcInfo parses it.
                if (jsonObject.has("rec_vid_setting")) {
                    Object obj = jsonObject.get("rec_vid_setting");
                    // the recording setting may arrive as an embedded JSON string
                    if (obj instanceof String) {
                        jsonObject.put("rec_vid_setting", new JSONObject((String) obj));
                        status = jsonObject.toString();
                    }
                }
            } catch (JSONException e) {
                // On a parse failure the original string goes on unchanged to IpcInfo.fromJson.
                SpLogger.logError("WsIPCSP-v3", e.toString());
            }

            // A fresh IpcInfo is parsed on every call and, if the result is an IpcInfo, it
            // replaces the whole snapshot.
            JsonPayload2 jsonPayload2 = (JsonPayload2) new IpcInfo().fromJson(status);

            if (jsonPayload2 instanceof IpcInfo) {
                info = (IpcInfo) jsonPayload2;

                // When the status has no ipc_id, p2p_id is used as the device id.
                if (TextUtils.isEmpty(info.ipc_id)) {
                    info.ipc_id = ((IpcInfo) jsonPayload2).p2p_id;
                }

                if (!TextUtils.isEmpty(info.ipc_id)) {
                    if (config == null) {
                        config = new IpcSetting();
                    }
                    // Saving only when the id is new or different keeps local data from being
                    // rewritten on every status update.
                    if (TextUtils.isEmpty(config.ipcId) || !config.ipcId.equals(info.ipc_id)) {
                        config.ipcId = info.ipc_id;
                        saveLocalData();
                    }
                }
            }
            // The parsed payload is returned even when it is not an IpcInfo, in which case info
            // keeps its previous value.
            return jsonPayload2;
        }
        return null;
    }

    /**
     * Only the local copy is zeroed; no request goes to the device.
     */
    public void clearSdUsedCap() {
        if (info instanceof IpcInfo) {
            ((IpcInfo) info).sd_used_cap = 0;
        }
    }

    @Override
    public void setVolume(final int volume, final ResultCallback<Boolean> callback) {
        // The local volume changes only after a success status, so after a failed request
        // getVolume still reports the old value; the caller's callback gets the status either way.
        reqSetAttr(new Attr("volume", volume), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int statusCode, Boolean value) {
                if (HttpStatusChecker.isSuccess(statusCode)) {
                    ((IpcInfo) info).volume = volume;
                }
                if (callback != null) {
                    callback.onResultCallback(statusCode, value);
                }
            }
        });
    }

    @Override
    public void setRecVidEnabled(final int enable, final ResultCallback<Boolean> callback) {
        // Always requests type 0 with no time segments, the combination that getHue reports as 1
        // when enable is 1.
        final IpcInfo.RecVidSetting recVidSetting = new IpcInfo.RecVidSetting();
        recVidSetting.enable = enable;
        recVidSetting.type = 0;
        recVidSetting.time_segs = null;
        reqSetAttr(new Attr("rec_vid_setting", recVidSetting), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int statusCode, Boolean value) {
                // On success the same object that was sent becomes the snapshot's rec_vid_setting.
                if (HttpStatusChecker.isSuccess(statusCode)) {
                    ((IpcInfo) info).rec_vid_setting = recVidSetting;
                }

                if (callback != null) {
                    callback.onResultCallback(statusCode, value);
                }
            }
        });
    }

    @Override
    public void setRunStatus(final int status, final ResultCallback<Boolean> callback) {
        // On success the local run_status follows, so a status of 0 makes isAudioEnabled return
        // true.
        reqSetAttr(new Attr("run_status", status), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int statusCode, Boolean value) {
                if (HttpStatusChecker.isSuccess(statusCode)) {
                    ((IpcInfo) info).run_status = status;
                }

                if (callback != null) {
                    callback.onResultCallback(statusCode, value);
                }
            }
        });
    }

    @Override
    protected boolean isLiveMode(BaseIPC.PlayMode playMode) {
        // Every play mode is handled as live.
        return true;
    }

    @Override
    public void queryCaptureTime(final ResultCallback<Integer> callback) {
        // Both capture attributes are requested, but the callback reports getCaptureTime from the
        // local snapshot instead of reading the returned list.
        reqGetAttrs(new String[]{"capt_vid_time", "capt_vid_status"}, new ResultCallback<List<Attr>>() {
            @Override
            public void onResultCallback(int code, List<Attr> attrs) {
                if (callback != null) {
                    callback.onResultCallback(code, getCaptureTime());
                }
            }
        });
    }

    @Override
    public void createSession() {
        SpotMauProtocolFactory factory = new SpotMauProtocolFactory();
        IpcAudioChannel audioChannel = new IpcAudioChannel(12, 8000, 2);
        // Needs config with the device id, which transformRealTimeStatus creates once it parses a
        // status with an id; the StreamSession is built on the channel and then attached back to
        // it.
        session = new IpcSpcChannel(this.config.ipcId, factory, audioChannel, true, false);
        session.setSession(new StreamSession(session, factory));
    }

    //start a layer to upload audio data
    @Override
    public void attachAudioListener(int beginChannel, int rate, int bits) {
        if (null == speakHelper) {
            speakHelper = IpcManager.getInstance().getSpeakHelper();
        }

        if (null == dataCallback) {
            dataCallback = new DataCallback() {
                double lastLevel = 0d;

                @Override
                public void onData(byte[] g711Raw, int len, byte[] pcmRaw, int rawLen) {
                    // The wall-clock time in milliseconds is used both as the audio packet
                    // timestamp and as the frame time given to avSink.
                    long sample = System.currentTimeMillis();
                    if (null != session) {
                        session.sendAudioPacket(g711Raw, sample, 5);
                    }

                    if (null != avSink) {
                        double level = AudioUtils.computeByteLevelDb(pcmRaw, rawLen);
                        // A level goes to avSink only when it moves by more than 0.2 dB: with
                        // lastLevel 10.0, a level of 10.1 is dropped, while 10.3 is sent and
                        // becomes the new lastLevel.
                        if (Math.abs(level - lastLevel) > 0.2) {
                            avSink.onFrameTime(sample, level);
                            lastLevel = level;
                        }
                    }
                }
            };
        }
        // Each attach registers the same callback again and then starts speaking for this device's
        // id with the given rate and bits.
        speakHelper.setListener(dataCallback);
        speakHelper.startSpeaking(this.id, rate, bits);
    }

    //stop a layer to upload audio data
    @Override
    public void detachAudioListener(int index) {
        if (null != speakHelper) {
            // Stops talkback for this device's id; if no attach has run yet, nothing happens.
            speakHelper.stopSpeaking(this.id);
        }
    }

    @Override
    public CoapCommands getCoapApi() {
        // A new OperaCoapApi bound to this device is built on each call.
        return new OperaCoapApi(this);
    }

    @Override
    public String[] getAllAttrNames() {
        // Names come from the fields declared in IpcInfo itself, inherited ones excluded, in
        // reflection order; null is returned when it declares none.
        Field[] fields = IpcInfo.class.getDeclaredFields();
        if (fields.length > 0) {
            ArrayList<String> arrayList = new ArrayList<>();
            for (Field f : fields) {
                arrayList.add(f.getName());
            }
            return arrayList.toArray(new String[]{});
        }
        return null;
    }

    @Override
    public void getRealtimeIpcId(final ResultCallback<String> callback) {
        // The reply list is not read; the callback gets config.ipcId as last stored by
        // transformRealTimeStatus.
        reqGetAttrs(new String[]{"p2p_id"}, new ResultCallback<List<Attr>>() {
            @Override
            public void onResultCallback(int code, List<Attr> value) {
                if (callback != null) {
                    callback.onResultCallback(code, config.ipcId);
                }
            }
        });
    }

    @Override
    public void queryRealTimeStatusPayloadNow(final ResultCallback<JsonPayload2> callback) {
        // The callback can fire twice: first with 200 and the payload parsed from the cached
        // status, then again from the live query.
        JsonPayload2 jsonPayload2 = parseRealTimePayload(getRealTimeStatus());
        if (jsonPayload2 != null && callback != null) {
            callback.onResultCallback(200, jsonPayload2);
        }
        queryRealTimeStatusPayload(callback);
    }

    @Override
    public void reqFirmwareVer(String latestVer, final ResultCallback<String> callback) {
        // Only the first returned attribute is read; the latestVer argument plays no part in the
        // result.
        reqGetAttrs(new String[]{"version"}, new ResultCallback<List<Attr>>() {
            @Override
            public void onResultCallback(int code, List<Attr> value) {
                if (callback == null) {
                    return;
                }

                if (HttpStatusChecker.isSuccess(code)) {
                    Attr vAttr = null;
                    if (value != null && value.size() > 0) {
                        vAttr = value.get(0);
                    }

                    if (vAttr != null && vAttr.getAttrValue() instanceof String) {
                        callback.onResultCallback(code, (String) vAttr.getAttrValue());
                    } else {
                        SpLogger.logDebug("WsIPCSP-v3", "reqFirmwareVer err=" + vAttr);
                        // A success reply without a String value becomes code 1007 with a null
                        // version.
                        callback.onResultCallback(1007, null);
                    }
                } else {
                    // A failure code is passed through unchanged with a null version.
                    callback.onResultCallback(code, null);
                }
            }
        });
    }

    @Override
    public void setCaptureVideo(boolean enabled) {
        // Changes only the local flag read by isPtzSupported; nothing is sent to the device.
        if (info instanceof IpcInfo) {
            ((IpcInfo) info).capt_vid_status = enabled ? 1 : 0;
        }
    }

    public void setMotionSensitivity(int level, final ResultCallback<Boolean> callback) {
        // Levels outside 1 to 3, or a missing session, are rejected at once with code 1001 and
        // false, and nothing is sent.
        if (session == null || level < 1 || level > 3) {
            if (callback != null) {
                callback.onResultCallback(1001, false);
            }
            return;
        }

        // A valid level goes out as the command built by playAlarmVoice with that level and the
        // caller's callback.
        sendCommand(getCoapApi().playAlarmVoice(level, callback));
    }

    @Override
    public void startPlaybackFile(com.cydalin.spotmau.dev.ipc.listener.IPCPlayer player, int channel, String filePath) {
        // The base playback setup runs first, then the player is switched to PTS-based sync.
        super.startPlaybackFile(player, channel, filePath);
        player.setSyncMode(IMediaPlayer.SyncMode.Pts);
    }
}
