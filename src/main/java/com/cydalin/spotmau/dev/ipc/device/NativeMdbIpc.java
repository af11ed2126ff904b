/*
 * Keeps one camera device's settings in step with the device and runs its connection steps. Status
 * pushes go through transformRealTimeStatus, which replaces the cached IpcStatusInfo and may store
 * a new IPC id. The attribute setters and queries reach the device through the inherited
 * reqSetAttr, reqSetAttrs and reqGetAttrs. reqSpotmauRecords turns the JSON reply of
 * requestVideoList into a GetMdbRecordsRes. Opening a view image is a chain: connectViewImage
 * fetches a secure key, sends a wake image request and connects the session, then onStateChanged
 * requests access auth and completes the pending VIEW_IPC_IMAGE task. viewImageRunning and the
 * pendingTasks map are the state these steps share.
 */
package com.cydalin.spotmau.dev.ipc.device;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.log.SpLogger;
import com.cydalin.core.p2p.protocol.ProtocolDefines;
import com.cydalin.spotmau.coredev.coap.CoapManager;
import com.cydalin.spotmau.coredev.coap.callback.CoapCommands;
import com.cydalin.spotmau.coredev.coap.v4.CoapApiV4;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.attr.Attr;
import com.cydalin.spotmau.dev.ipc.IpcAudioChannel;
import com.cydalin.spotmau.dev.ipc.IpcManager;
import com.cydalin.spotmau.dev.ipc.IpcSpcChannel;
import com.cydalin.spotmau.dev.ipc.bean.DeviceAttributes;
import com.cydalin.spotmau.dev.ipc.bean.GetMdbRecordsRes;
import com.cydalin.spotmau.dev.ipc.bean.GetRecordsReq;
import com.cydalin.spotmau.dev.ipc.bean.GetSpotmauRecordsReq;
import com.cydalin.spotmau.dev.ipc.bean.IpcSetting;
import com.cydalin.spotmau.dev.ipc.bean.IpcStatusInfo;
import com.cydalin.spotmau.dev.ipc.bean.MdbRecordInfo;
import com.cydalin.spotmau.dev.ipc.bean.RecordEntry;
import com.cydalin.spotmau.dev.ipc.bean.RecordListProvider;
import com.cydalin.spotmau.dev.ipc.bean.RecordsRequestMarker;
import com.cydalin.spotmau.exception.HttpStatusChecker;
import app.p2p.stream.SpotMauProtocolFactory;
import app.p2p.stream.StreamSession;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * MDB IPC device that talks CoAP v4 and caches its status in an IpcStatusInfo held in info.
 * Each setter sends the attribute change and writes the cache only after the device accepts it.
 * Each getter reads the cache and returns a fixed default when info is not an IpcStatusInfo.
 */
public class NativeMdbIpc extends MdbIpcDevice {

    /**
     * Set by connectViewImage and cleared in its key-failure branch or in the callback of the
     * scheduled VIEW_IPC_IMAGE task. While it is set, further connectViewImage calls return at
     * once, and onStateChanged answers a CONNECTED state with an access auth request.
     */
    private boolean viewImageRunning = false;

    @Override
    public boolean isProductNot2603() {
        return true;
    }


    /**
     * Delegates with CategoryType.MDB as the category.
     */
    public NativeMdbIpc(String id, int channel) {
        this(id, channel, CategoryType.MDB);
    }

    public NativeMdbIpc(String id, int channel, CategoryType categoryType) {
        super(id, channel, categoryType);
        // info starts as an IpcStatusInfo, so setter callbacks that cast it without an instanceof
        // check find that type before any status push arrives. transformRealTimeStatus later swaps
        // in parsed objects.
        info = new IpcStatusInfo();
    }

    @Override
    public void createSession() {
        // The channel and its StreamSession share one protocol factory.
        SpotMauProtocolFactory f = new SpotMauProtocolFactory();
        IpcAudioChannel ipcAudioChannel = new IpcAudioChannel(12, 8000, 2);
        // The channel is built first because the StreamSession constructor takes it. The channel
        // is then handed that stream session, so each holds a reference to the other.
        session = new IpcSpcChannel(config.ipcId, f, ipcAudioChannel, false, false);
        session.setSession(new StreamSession(session, f, false));
    }

    @Override
    public boolean hasStatusChanged(List<String> attrs) {
        // Reports a change only when the pushed names include des, the field isNightVision reads.
        // A null list gives false.
        return attrs != null && attrs.contains("des");
    }


    @Override
    public void setRingCallFace(int ringCallFace, ResultCallback<Boolean> callback) {
        reqSetAttr(new Attr("frrcc", ringCallFace), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                // This setter tests HttpStatusChecker.isSuccess, where several others here accept
                // only an exact 200. On failure the cache is left as it was, and the caller still
                // receives the device's code and result.
                if (HttpStatusChecker.isSuccess(code)) {
                    ((IpcStatusInfo)info).frrcc = ringCallFace;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    @Override
    public int getRingCallFace() {
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            return ((IpcStatusInfo)a).frrcc;
        }
        return 0;
    }

    @Override
    public int getRingTones() {
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            return ((IpcStatusInfo)a).rgtc;
        }
        return 0;
    }

    @Override
    public int getRingKeyLightConfig() {
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            return ((IpcStatusInfo)a).rklc;
        }
        return 0;
    }

    /**
     * Sends only rklc, wrapped in a one-element list for reqSetAttrs.
     */
    @Override
    public void setRingKeyLightConfig(int config, ResultCallback<Boolean> callback) {
        List<Attr> attrs = new ArrayList<>();
        attrs.add(new Attr("rklc", config));
        reqSetAttrs(attrs, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                if (200 == code) {
                    // The cast assumes info holds an IpcStatusInfo, as the constructor and
                    // transformRealTimeStatus arrange.
                    DeviceAttributes a = info;
                    ((IpcStatusInfo) a).rklc = config;
                    // Only rklc went to the device, yet a config of 1 also sets the cached mdec to
                    // 1. Other config values leave mdec unchanged.
                    if (config == 1) {
                        ((IpcStatusInfo)a).mdec = config;
                    }
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    @Override
    public int getRingLeaveMessageDuration() {
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            return ((IpcStatusInfo)a).rglmc;
        }
        // The fallback of 45 applies only when info is not an IpcStatusInfo; most other getters
        // here fall back to 0.
        return 45;
    }

    @Override
    public boolean isLiveReady() {
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            // posc can be absent, so the null check yields false instead of throwing. The device
            // counts as ready only when posc.ena is exactly 1.
            if (((IpcStatusInfo)a).posc != null) {
                return ((IpcStatusInfo)a).posc.ena == 1;
            }
        }
        return false;
    }

    @Override
    public int getSysTotalCap() {
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            return ((IpcStatusInfo)a).smtc;
        }
        return 0;
    }

    @Override
    public void setRingLeaveMessageDuration(int rglms, ResultCallback<Boolean> callback) {
        reqSetAttr(new Attr("rglmc", rglms), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                // Exact comparison: only code 200 updates the cache, even if other codes count as
                // success elsewhere.
                if (200 == code) {
                    ((IpcStatusInfo)info).rglmc = rglms;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    @Override
    public int getSysUsedCap() {
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            return ((IpcStatusInfo)a).smuc;
        }
        return 0;
    }

    @Override
    public void setRingView(int ringView, ResultCallback<Boolean> callback) {
        reqSetAttr(new Attr("rgbsc", ringView), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                if (200 == code) {
                    ((IpcStatusInfo)info).rgbsc = ringView;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    @Override
    public int getRingView() {
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            return ((IpcStatusInfo)a).rgbsc;
        }
        return 0;
    }

    @Override
    public String getWifiSsid() {
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            return ((IpcStatusInfo)a).wid;
        }
        return null;
    }

    @Override
    public int getTalkback() {
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            return ((IpcStatusInfo)a).tabc;
        }
        return 0;
    }

    @Override
    public void setRingCall(int ringCall, ResultCallback<Boolean> callback) {
        reqSetAttr(new Attr("rgrcc", ringCall), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                if (200 == code) {
                    ((IpcStatusInfo)info).rgrcc = ringCall;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    @Override
    public int getRingCall() {
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            return ((IpcStatusInfo)a).rgrcc;
        }
        return 0;
    }

    @Override
    public void setRingTones(int tones, ResultCallback<Boolean> callback) {
        reqSetAttr(new Attr("rgtc", tones), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                if (200 == code) {
                    ((IpcStatusInfo)info).rgtc = tones;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    @Override
    public void setTalkback(int talkback, ResultCallback<Boolean> callback) {
        reqSetAttr(new Attr("tabc", talkback), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                if (200 == code) {
                    ((IpcStatusInfo)info).tabc = talkback;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }
    @Override
    public boolean isRecording() {
        // True only when supportVersion accepts 2.22.00. setMotionDetect uses this to decide
        // whether turning mdec off also clears the cached rklc.
        return supportVersion("2.22.00");
    }
    @Override
    public int getCaptureTime() {
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            return ((IpcStatusInfo)a).cavt;
        }
        return 0;
    }

    /**
     * Reads hksc; getHomeKeyShake returns this value.
     */
    public int getHksc() {
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            return ((IpcStatusInfo)a).hksc;
        }
        return 0;
    }

    public boolean isRecordingActive() {
        return true;
    }
    /**
     * Reads volc; getVideoMode returns this value.
     */
    public int getPlaybackCount() {
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            return ((IpcStatusInfo)a).volc;
        }
        return 0;
    }

    public boolean supportsVersion370000() {
        return supportVersion("3.70.00");
    }

    public boolean supportsVersion270000() {
        return supportVersion("2.70.00");
    }

    @Override
    public boolean isPtzSupported() {
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            // Compares the cached cavs with 1. setCaptureVideo writes cavs locally, and
            // hasCaptureStatus watches for it in pushes.
            return ((IpcStatusInfo)a).cavs == 1;
        }
        return false;
    }

    @Override
    public boolean isNightVision() {
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            // Reads des, the attribute whose appearance in a push makes hasStatusChanged true.
            return ((IpcStatusInfo)a).des == 1;
        }
        return false;
    }

    public boolean isDeviceSupported() {
        // Both conditions must hold. For example, productId 2622 gives false whatever the firmware
        // version, and 2619 gives false unless supportVersion accepts 2.70.00.
        return (productId == 2619 || productId == 2620 ||
                productId == 2621 ||
                productId == 2623 || productId == 2625)
                && supportVersion("2.70.00");
    }

    @Override
    public int isPlayable() {
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            return ((IpcStatusInfo)a).atc;
        }
        return 0;
    }

    @Override
    public boolean hasMotion(List<String> attrs) {
        // Matches pushes naming tabc, the field getTalkback and isRecordingSupported read. A null
        // list gives false.
        return attrs != null && attrs.contains("tabc");
    }

    @Override
    public int needsRestart() {
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            return ((IpcStatusInfo)a).frbc;
        }
        return 0;
    }

    @Override
    public int getExposureCompensation() {
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            return ((IpcStatusInfo)a).excc;
        }
        return 0;
    }


    @Override
    public void setMotionDetectFacePushConfig(final List<Integer> values, final ResultCallback<Boolean> callback) {
        reqSetAttr(new Attr("frmpc", values), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                // The list object passed in is stored as given, so a later change the caller makes
                // to it also changes the cached frmpc.
                if (HttpStatusChecker.isSuccess(code)) {
                    ((IpcStatusInfo)info).frmpc = values;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    @Override
    public int getHoverAlertActionType() {
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            // haac stays null until a status push or setHoverAlertAction supplies it, so act falls
            // back to 0 until then.
            if (((IpcStatusInfo)a).haac != null) {
                return ((IpcStatusInfo)a).haac.act;
            }
        }
        return 0;
    }

    @Override
    public void clearSdUsedCap() {
        // Changes only the local sduc; nothing is sent to the device, and the next status push
        // replaces the whole object anyway.
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            ((IpcStatusInfo)a).sduc = 0;
        }
    }

    @Override
    public int getHoverAlertActionTime() {
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            if (((IpcStatusInfo)a).haac != null) {
                return ((IpcStatusInfo)a).haac.t;
            }
        }
        return 0;
    }

    @Override
    public void setRingAction(final int act, final int t, final ResultCallback<Boolean> callback) {
        // Builds the rgac object from both arguments, so act and t travel together in a single
        // attribute.
        IpcStatusInfo.RgacConfig rgac = new IpcStatusInfo.RgacConfig();
        rgac.act = act;
        rgac.t = t;
        reqSetAttr(new Attr("rgac", rgac), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                if (200 == code) {
                    DeviceAttributes a = info;
                    // rgac is created on demand and both fields are copied in. setHoverAlertAction
                    // and setMotionDetectCapture instead store the object they sent.
                    if (((IpcStatusInfo) a).rgac == null) {
                        ((IpcStatusInfo) a).rgac = new IpcStatusInfo.RgacConfig();
                    }
                    ((IpcStatusInfo) a).rgac.act = act;
                    ((IpcStatusInfo) a).rgac.t = t;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    @Override
    public int getHoverAlertFace() {
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            return ((IpcStatusInfo)a).frhac;
        }
        return 0;
    }

    @Override
    public void setHoverAlertFacePushConfig(final List<Integer> values, final ResultCallback<Boolean> callback) {
        reqSetAttr(new Attr("frhpc", values), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                // As with frmpc, the caller's list itself becomes the cached frhpc.
                if (HttpStatusChecker.isSuccess(code)) {
                    ((IpcStatusInfo)info).frhpc = values;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    /**
     * Enabling hover alert (1) also sends mdec 1 in the same request when the cached mdec is 0.
     * Any other value sends haec alone. The cast needs info to hold an IpcStatusInfo, which
     * the constructor sets.
     */
    @Override
    public void setHoverAlertStatus(int status, ResultCallback<Boolean> callback) {
        List<Attr> attrs = new ArrayList<>();
        attrs.add(new Attr("haec", status));
        if (status == 1 && ((IpcStatusInfo) info).mdec == 0) {
            attrs.add(new Attr("mdec", status));
        }
        reqSetAttrs(attrs, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                if (200 == code) {
                    DeviceAttributes a = info;
                    ((IpcStatusInfo) a).haec = status;
                    // When mdec was not sent because the cache already held a non-zero value, the
                    // cache is still rewritten to 1. A status other than 1 leaves mdec alone.
                    if (status == 1) {
                        ((IpcStatusInfo)a).mdec = status;
                    }
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    @Override
    public boolean isMuted() {
        // Answers only whether supportVersion accepts 2.20.50; it does not read the cache.
        return supportVersion("2.20.50");

    }
    /**
     * Writes hksc; setHomeKeyShake delegates here.
     */
    public void setHksc(int hksc, ResultCallback<Boolean> callback) {
        reqSetAttr(new Attr("hksc", hksc), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                if (200 == code) {
                    ((IpcStatusInfo) info).hksc = hksc;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    @Override
    public List<Integer> getHoverAlertFacePushConfig() {
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            return ((IpcStatusInfo)a).frhpc;
        }
        return null;
    }

    /**
     * Writes volc; setVideoMode delegates here.
     */
    public void setPlaybackCount(int volc, final ResultCallback<Boolean> callback) {

        reqSetAttr(new Attr("volc", volc), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                if (200 == code) {
                    ((IpcStatusInfo) info).volc = volc;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }
    /**
     * Writes tglc, which getTglc reads back; only an exact 200 updates the cache.
     */
    public void setTglc(int ringSwitch, ResultCallback<Boolean> callback) {
        reqSetAttr(new Attr("tglc", ringSwitch), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                if (200 == code) {
                    ((IpcStatusInfo)info).tglc = ringSwitch;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }
    public int getTglc() {
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            return ((IpcStatusInfo)a).tglc;
        }
        return 0;
    }
    @Override
    public int getHoverAlertStatus() {
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            return ((IpcStatusInfo)a).haec;
        }
        return 0;
    }
    @Override
    public String[] getAllAttrNames() {
        // Reflection lists every declared field of IpcStatusInfo, including any static or
        // non-attribute fields. Java does not guarantee the order.
        Field[] fields = IpcStatusInfo.class.getDeclaredFields();
        // Returns null, not an empty array, when the class declares no fields.
        if (fields.length > 0) {
            List<String> names = new ArrayList<>();
            for (Field f : fields) {
                names.add(f.getName());
            }
            return names.toArray(new String[0]);
        }
        return null;
    }

    @Override
    public CoapCommands getCoapApi() {
        // Builds a new CoapApiV4 bound to this device on each call. reqSpotmauRecords and
        // requestWakeViewImage each build their command from a fresh instance.
        return new CoapApiV4(this);
    }

    @Override
    public String getPowerValue() {
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            // String form of pwv; null only when info is not an IpcStatusInfo.
            return String.valueOf(((IpcStatusInfo)a).pwv);
        }
        return null;
    }

    @Override
    public boolean hasAlert(List<String> attrs) {
        // Matches pushes naming posc, the object isLiveReady checks. A null list gives false.
        return attrs != null && attrs.contains("posc");
    }

    @Override
    public int getSignal() {
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            return ((IpcStatusInfo)a).sgn;
        }
        return 0;
    }

    public void setBrightness(int bright, ResultCallback<Boolean> callback) {
        // Writes mdsc; setDetectSensitivity delegates here and getBrightness reads the value back.
        reqSetAttr(new Attr("mdsc", bright), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                if (HttpStatusChecker.isSuccess(code)) {
                    ((IpcStatusInfo)info).mdsc = bright;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    @Override
    public int getHoverAlertThreshold() {
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            return ((IpcStatusInfo)a).hatc;
        }
        return 0;
    }

    @Override
    public int getIndoorBln() {
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            return ((IpcStatusInfo)a).inbc;
        }
        return 0;
    }

    @Override
    public void setAlertTones(int atc, ResultCallback<Boolean> callback) {
        reqSetAttr(new Attr("atc", atc), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                if (200 == code) {
                    ((IpcStatusInfo)info).atc = atc;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    @Override
    public void setIndoorBln(int inbc, ResultCallback<Boolean> callback) {
        reqSetAttr(new Attr("inbc", inbc), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                if (200 == code) {
                    ((IpcStatusInfo)info).inbc = inbc;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    @Override
    public void setBioassay(int frbc, ResultCallback<Boolean> callback) {
        reqSetAttr(new Attr("frbc", frbc), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                if (HttpStatusChecker.isSuccess(code)) {
                    ((IpcStatusInfo)info).frbc = frbc;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    @Override
    public void setExposureCompensation(int excc, ResultCallback<Boolean> callback) {
        reqSetAttr(new Attr("excc", excc), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                if (200 == code) {
                    ((IpcStatusInfo)info).excc = excc;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    @Override
    public int getScreenBrightness() {
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            return ((IpcStatusInfo)a).scbc;
        }
        return 0;
    }

    @Override
    public void setHoverAlertFace(int hoverAlertFace, ResultCallback<Boolean> callback) {
        reqSetAttr(new Attr("frhac", hoverAlertFace), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                if (HttpStatusChecker.isSuccess(code)) {
                    ((IpcStatusInfo)info).frhac = hoverAlertFace;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    @Override
    public int getMotionDetectInterval() {
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            return ((IpcStatusInfo)a).mdic;
        }
        return 0;
    }

    @Override
    public int getFrameRate() {
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            // Returns mdac.t only when mdac.act is 1, the mode setMotionDetectCapture picks when
            // only its first argument is non-zero. For example, a stored act 1, t 5 gives 5 here;
            // a stored act 2, t 10 gives 0 here and 10 from getSaturation.
            if (((IpcStatusInfo)a).mdac != null && ((IpcStatusInfo)a).mdac.act == 1) {
                return ((IpcStatusInfo)a).mdac.t;
            }
        }
        return 0;
    }

    public boolean isTrue() {
        return false;
    }

    @Override
    public int getMotionDetectFace() {
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            return ((IpcStatusInfo)a).frmdc;
        }
        return 0;
    }

    public boolean isTrue2() {
        return false;
    }

    @Override
    public boolean isVersionAtLeast210() {
        return true;
    }

    @Override
    public int getBrightness() {
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            return ((IpcStatusInfo)a).mdsc;
        }
        // Falls back to 1, not 0, when info is not an IpcStatusInfo.
        return 1;
    }

    @Override
    public void setHoverAlertThreshold(int hatc, ResultCallback<Boolean> callback) {
        reqSetAttr(new Attr("hatc", hatc), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                if (HttpStatusChecker.isSuccess(code)) {
                    ((IpcStatusInfo)info).hatc = hatc;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    @Override
    public List<Integer> getMotionDetectFacePushConfig() {
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            return ((IpcStatusInfo)a).frmpc;
        }
        return null;
    }

    @Override
    public int getSaturation() {
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            // Counterpart of getFrameRate: returns mdac.t only when mdac.act is 2, which
            // setMotionDetectCapture stores whenever its second argument is non-zero.
            if (((IpcStatusInfo)a).mdac != null && ((IpcStatusInfo)a).mdac.act == 2) {
                return ((IpcStatusInfo)a).mdac.t;
            }
        }
        return 0;
    }

    @Override
    public int getPickAlert() {
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            return ((IpcStatusInfo)a).pac;
        }
        return 0;
    }

    @Override
    public void setPickAlert(int pac, ResultCallback<Boolean> callback) {
        reqSetAttr(new Attr("pac", pac), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                if (200 == code) {
                    ((IpcStatusInfo)info).pac = pac;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    public boolean hasLowDelay() {
        return true;
    }

    public boolean hasVideoChannel() {
        return true;
    }

    public boolean hasAudioChannel() {
        return true;
    }

    public boolean hasSnapshot() {
        return true;
    }

    @Override
    public void setScreenBrightness(int scbc, ResultCallback<Boolean> callback) {
        reqSetAttr(new Attr("scbc", scbc), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                if (200 == code) {
                    ((IpcStatusInfo)info).scbc = scbc;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    @Override
    public int getResol() {
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            return ((IpcStatusInfo)a).res;
        }
        return 0;
    }

    @Override
    public void setResol(int res, ResultCallback<Boolean> callback) {
        reqSetAttr(new Attr("res", res), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                if (200 == code) {
                    ((IpcStatusInfo)info).res = res;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    @Override
    public void setMotionDetectInterval(int mdic, ResultCallback<Boolean> callback) {
        reqSetAttr(new Attr("mdic", mdic), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                if (HttpStatusChecker.isSuccess(code)) {
                    ((IpcStatusInfo)info).mdic = mdic;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    @Override
    public int getRingActionInterval() {
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            return ((IpcStatusInfo)a).rgric;
        }
        return 0;
    }

    @Override
    public void setRingActionInterval(int rgric, ResultCallback<Boolean> callback) {
        reqSetAttr(new Attr("rgric", rgric), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                if (200 == code) {
                    ((IpcStatusInfo)info).rgric = rgric;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    @Override
    public int getSdTotalSize() {
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            return ((IpcStatusInfo)a).sdtc;
        }
        return 0;
    }

    @Override
    public int getSdUsedSize() {
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            return ((IpcStatusInfo)a).sduc;
        }
        return 0;
    }

    public boolean isProductTrue() {
        // True only for the two product ids 2623 and 2625.
        return productId == 2623 || productId == 2625;
    }

    @Override
    public int getCoapVer() {
        // Reports version 4, matching the CoapApiV4 that getCoapApi builds.
        return 4;
    }

    @Override
    public int getRingActionAction() {
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            if (((IpcStatusInfo)a).rgac != null) {
                return ((IpcStatusInfo)a).rgac.act;
            }
        }
        // Falls back to 1 both when info is not an IpcStatusInfo and when rgac has not been set.
        return 1;
    }

    @Override
    public void reqSpotmauRecords(RecordsRequestMarker recordsReq, final ResultCallback<RecordListProvider> callback) {
        // The cast requires callers to pass a GetSpotmauRecordsReq; any other RecordsRequestMarker
        // throws ClassCastException here.
        GetSpotmauRecordsReq m = (GetSpotmauRecordsReq) recordsReq;
        // Copies datetime, type, direction and count into the short-named fields of the request
        // that requestVideoList sends.
        GetRecordsReq req = new GetRecordsReq();
        req.dt = m.getDatetime();
        req.tys = m.getType();
        req.di = m.getDirect();
        req.c = m.getCount();
        // sendCommand dispatches the command that getCoapApi built; the reply arrives in the
        // callback below.
        sendCommand(getCoapApi().requestVideoList(req, new ResultCallback<JsonPayload2>() {
            @Override
            public void onResultCallback(int code, JsonPayload2 data) {
                if (HttpStatusChecker.isSuccess(code)) {
                    String res = null;
                    List<RecordEntry> records = null;
                    try {
                        // The raw reply bytes are decoded as UTF-8 and logged before parsing.
                        res = new String(data.rawData, "UTF-8");
                        SpLogger.logDebug("WsIPCNativeMdb", "#" + id + " req record list res:" + res);
                        // The TypeToken carries the generic List<RecordEntry> type to Gson, so the
                        // reply must be a JSON array of entries.
                        records = new Gson().fromJson(res, new TypeToken<List<RecordEntry>>() {
                        }.getType());
                    } catch (Exception e) {
                        // A decode or parse failure is only logged; records stays null and the
                        // code below treats it like an empty reply.
                        SpLogger.logError("WsIPCNativeMdb", e.toString());
                    }
                    // A null or empty list yields code 200 with a null result, so a caller sees
                    // the same outcome for no records and for an unreadable reply.
                    if (records != null && records.size() > 0) {
                        GetMdbRecordsRes msg = new GetMdbRecordsRes();
                        // amount equals the number of parsed entries; for example, a three-element
                        // array gives amount 3 and three MdbRecordInfo files in the same order.
                        msg.amount = records.size();
                        msg.files = new ArrayList<>();
                        for (RecordEntry e : records) {
                            // This local named info shadows the cached status field, so the loop
                            // never touches the device cache.
                            MdbRecordInfo info = new MdbRecordInfo();
                            info.path = e.p;
                            info.type = e.tp;
                            info.capt_time = e.ct;
                            info.size = e.sz;
                            info.duration = e.du;
                            info.thumb = e.th;
                            msg.files.add(info);
                        }
                        if (callback != null) {
                            callback.onResultCallback(200, msg);
                        }
                    } else {
                        if (callback != null) {
                            callback.onResultCallback(200, null);
                        }
                    }
                } else {
                    if (callback != null) {
                        // Any code that HttpStatusChecker.isSuccess rejects is passed straight
                        // through with a null result.
                        callback.onResultCallback(code, null);
                    }
                }
            }
        }));
    }

    @Override
    public int getRingActionTime() {
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            if (((IpcStatusInfo)a).rgac != null) {
                return ((IpcStatusInfo)a).rgac.t;
            }
        }
        return 0;
    }

    private void requestWakeViewImage(final ResultCallback<Boolean> callback) {
        // Requests /empty.jpg and ignores the returned URL. The callback gets true only for an
        // exact 200.
        sendCommand(getCoapApi().viewImage("/empty.jpg", new ResultCallback<String>() {
            @Override
            public void onResultCallback(int code, String url) {
                if (callback != null) {
                    callback.onResultCallback(code, 200 == code);
                }
            }
        }));
    }

    public void connectViewImage(final ResultCallback<Boolean> callback) {
        // A call made while a sequence is running returns without ever invoking its own callback.
        if (viewImageRunning) return;
        viewImageRunning = true;
        SpLogger.logDebug("WsIPCNativeMdb", "connect before view image");
        // markAcquiring is paired with the unmarkAcquiring at the top of the reply, which runs on
        // both success and failure.
        CoapManager.getInstance().markAcquiring(id);
        // The same 7200 value is given to requestSecureKey and to updateKey, so change both
        // together.
        requestSecureKey((short) 7200, new ResultCallback<String>() {

            @Override
            public void onResultCallback(int code, String s) {
                SpLogger.logDebug("WsIPCNativeMdb", "req secure key:" + code);
                CoapManager.getInstance().unmarkAcquiring(id);
                if (200 == code) {
                    CoapManager.getInstance().updateKey(id, s, (short) 7200);
                    requestWakeViewImage(new ResultCallback<Boolean>() {
                        @Override
                        public void onResultCallback(int code, Boolean success) {
                            SpLogger.logDebug("WsIPCNativeMdb", "req wake view ipc image:" + code);
                            // The session is connected whatever code the wake fetch returned. The
                            // sequence goes on through onStateChanged, not through this callback.
                            connectSession(0);
                        }
                    });
                } else {
                    viewImageRunning = false;
                    // Takes the task out under VIEW_IPC_IMAGE and cancels its timeout, so the
                    // scheduled callback below runs once, with the key request's code.
                    PendingTask task = pendingTasks.remove("VIEW_IPC_IMAGE");
                    if (task != null) {
                        IpcManager.getInstance().removeCallbacks(task.timeoutTask);
                    }

                    if (task != null && task.callback != null) {
                        task.callback.onResultCallback(code, s);
                    }
                }
            }
        });

        // The pending task finishes when access auth completes after the connection is up
        PendingTask.schedule(pendingTasks, "VIEW_IPC_IMAGE", null, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                // Clearing the flag here lets connectViewImage start again once the task
                // completes, whether through onStateChanged or the key-failure branch.
                viewImageRunning = false;
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        }, 20000);
    }

    @Override
    protected void onStateChanged(ProtocolDefines.SPIPCState ipcState, int reason) {
        SpLogger.logDebug("WsIPCNativeMdb", "deal connect change:"+ipcState);
        // Acts only while a view-image sequence is running and the new state is CONNECTED. Other
        // states, and connections made outside that sequence, go straight to the base class.
        if (viewImageRunning && ipcState == ProtocolDefines.SPIPCState.IPC_STATE_CONNECTED) {
            // Authenticates against the device id carried by the current session.
            reqAccessAuth(session.deviceId, new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int code, Boolean success) {
                    SpLogger.logDebug("WsIPCNativeMdb", "req access auth:" + code);
                    // Completing the task cancels its timeout and hands the auth code and result
                    // to the callback that connectViewImage scheduled.
                    PendingTask task = pendingTasks.remove("VIEW_IPC_IMAGE");
                    if (task != null) {
                        IpcManager.getInstance().removeCallbacks(task.timeoutTask);
                    }

                    if (task != null && task.callback != null) {
                        task.callback.onResultCallback(code, success);
                    }
                }
            });
        }
        // Runs after the auth request is sent, not after its reply, so the base class sees every
        // state change.
        super.onStateChanged(ipcState, reason);
    }

    @Override
    public void getRealtimeIpcId(final ResultCallback<String> callback) {
        // Asks the device for ppid, but the returned list is ignored. The callback gets the
        // reply's code with config.ipcId as it stands when the reply arrives.
        reqGetAttrs(new String[]{"ppid"}, new ResultCallback<List<Attr>>() {
            @Override
            public void onResultCallback(int code, List<Attr> result) {
                if (callback != null) {
                    callback.onResultCallback(code, config.ipcId);
                }
            }
        });
    }

    @Override
    public void queryCaptureTime(final ResultCallback<Integer> callback) {
        // Requests cavt and cavs, then answers from getCaptureTime, reading the cache rather than
        // the returned list.
        reqGetAttrs(new String[]{"cavt", "cavs"}, new ResultCallback<List<Attr>>() {
            @Override
            public void onResultCallback(int code, List<Attr> result) {
                if (callback != null) {
                    callback.onResultCallback(code, getCaptureTime());
                }
            }
        });
    }

    @Override
    public boolean hasCaptureStatus(List<String> attrs) {
        // Matches pushes naming cavs; a null list gives false.
        return attrs != null && attrs.contains("cavs");
    }

    @Override
    public void setCaptureVideo(boolean start) {
        // Updates only the cached cavs that isPtzSupported reads; nothing is sent to the device.
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            ((IpcStatusInfo)a).cavs = start ? 1 : 0;
        }
    }

    /**
     * Parses a real-time status push. On success the parsed object replaces info whole, so
     * earlier cached values are dropped, not merged.
     */
    @Override
    public JsonPayload2 transformRealTimeStatus(String res) {
        // Null input returns null and leaves info untouched.
        if (res != null) {
            IpcStatusInfo a = new IpcStatusInfo();
            // fromJson is called on a fresh IpcStatusInfo; its result decides whether the cache is
            // replaced.
            JsonPayload2 r = (JsonPayload2) a.fromJson(res);
            // If parsing does not yield an IpcStatusInfo, info stay as they were, but the
            // parsed result is still returned.
            if (r instanceof IpcStatusInfo) {
                IpcStatusInfo info = (IpcStatusInfo)r;
                this.info = info;
                // ipc_id is taken from the pushed ppid, so an empty ppid leaves config untouched.
                info.ipc_id = info.ppid;
                if (!TextUtils.isEmpty(info.ipc_id)) {
                    // Creates config when it is missing, so the id can be stored.
                    if (config == null) {
                        config = new IpcSetting();
                    }
                    // Saves only on a change. For example, a stored id A with a pushed ppid A
                    // skips saveLocalData, while a pushed ppid B overwrites the stored id and
                    // saves.
                    if (TextUtils.isEmpty(config.ipcId) || !config.ipcId.equals(info.ipc_id)) {
                        config.ipcId = info.ipc_id;
                        saveLocalData();
                    }
                }
            }
            return r;
        }
        return null;
    }


    @Override
    public void setMotionDetectFace(int mdfc, ResultCallback<Boolean> callback) {
        reqSetAttr(new Attr("frmdc", mdfc), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                if (HttpStatusChecker.isSuccess(code)) {
                    ((IpcStatusInfo)info).frmdc = mdfc;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    @Override
    public boolean isRecordingSupported() {
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            // True only when the cached tabc is exactly 0; tabc 1 gives false.
            return ((IpcStatusInfo)a).tabc == 0;
        }
        return false;
    }

    @Override
    public void setHoverAlertAction(int act, int t, ResultCallback<Boolean> callback) {
        IpcStatusInfo.HaacConfig haac = new IpcStatusInfo.HaacConfig();
        haac.act = act;
        haac.t = t;
        reqSetAttr(new Attr("haac", haac), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                // The haac object that was sent becomes the cached value itself.
                if (HttpStatusChecker.isSuccess(code)) {
                    ((IpcStatusInfo)info).haac = haac;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    @Override
    public void setMotionDetect(int status, ResultCallback<Boolean> callback) {
        List<Attr> attrs = new ArrayList<>();
        attrs.add(new Attr("mdec", status));
        // Turning motion detection off also sends haec 0 in the same request. Enabling it sends
        // mdec alone.
        if (status == 0) {
            attrs.add(new Attr("haec", status));
        }
        reqSetAttrs(attrs, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                if (200 == code) {
                    DeviceAttributes a = info;
                    ((IpcStatusInfo) a).mdec = status;
                    if (status == 0) {
                        ((IpcStatusInfo)a).haec = status;
                        // rklc is cleared only in the cache, and only when isRecording is true;
                        // rklc itself is never sent here.
                        if (isRecording()) {
                            ((IpcStatusInfo)info).rklc = status;
                        }
                    }
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    @Override
    public int getContrast() {
        DeviceAttributes a = info;
        if (a instanceof IpcStatusInfo) {
            // Returns the cached mdec, the value setMotionDetect writes.
            return ((IpcStatusInfo)a).mdec;
        }
        return 0;
    }

    @Override
    public void setMotionDetectCapture(int act, int t, ResultCallback<Boolean> callback) {
        final IpcStatusInfo.MdacConfig mdac = new IpcStatusInfo.MdacConfig();
        // both zero: off; only the first set: mode 1 with it; otherwise mode 2 with the second
        if (act == 0 && t == 0) {
            mdac.act = 0;
            mdac.t = 0;
        } else if (t == 0) {
            mdac.act = 1;
            mdac.t = act;
        } else {
            mdac.act = 2;
            mdac.t = t;
        }
        reqSetAttr(new Attr("mdac", mdac), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                if (HttpStatusChecker.isSuccess(code)) {
                    ((IpcStatusInfo)info).mdac = mdac;
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        });
    }

    public boolean isNot2603CanRecord()
    {
        return false;
    }

    /*
     * The settings MdbIpcDevice reads from the shadow are fields of this device's own status.
     */

    @Override
    public int getHomeKeyShake() {
        // Backed by the cached hksc.
        return getHksc();
    }

    @Override
    public void setHomeKeyShake(int value, ResultCallback<Boolean> callback) {
        setHksc(value, callback);
    }

    @Override
    public int getVideoMode() {
        // Backed by the cached volc.
        return getPlaybackCount();
    }

    @Override
    public void setVideoMode(int value, ResultCallback<Boolean> callback) {
        setPlaybackCount(value, callback);
    }

    @Override
    public int getDetectSensitivity() {
        // Backed by the cached mdsc, which falls back to 1 when info is not an IpcStatusInfo.
        return getBrightness();
    }

    @Override
    public void setDetectSensitivity(int value, ResultCallback<Boolean> callback) {
        setBrightness(value, callback);
    }
}
