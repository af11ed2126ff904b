/*
 * Maps scene actions for several device kinds (camera, outlet, switch, infrared sensor, door lock,
 * LED light) to a request path and a JSON body. Each nested enum constant pairs a device category,
 * a request path stored in `action`, display texts and a default body, and `getPayload` produces
 * the body to send, sometimes built from an argument. Reverse lookups turn a stored action and
 * payload, or a display text, back into a constant; the fallback differs per enum: a fixed default
 * constant or null. The three path constants at the top are used as actions by some constants and
 * are compared again in `LockExecute.getVoice` to choose how to parse a stored payload.
 */
package com.cydalin.ui.onekey.execute;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.cydalin.common.util.JsonUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.coap.payload.CaptureImageReq;
import com.cydalin.spotmau.coredev.coap.payload.ChannelsPayload;
import com.cydalin.spotmau.coredev.coap.payload.StreamModeReq;
import com.cydalin.spotmau.coredev.coap.payload.TimestampReq;
import com.cydalin.spotmau.coredev.coap.v4.payload.ControlPayload;
import com.cydalin.spotmau.coredev.coap.v4.payload.TimePayload;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.attr.Attr;
import com.cydalin.spotmau.coredev.hal.attr.AttrsRequest;
import com.cydalin.spotmau.dev.door.bean.DlockPwdReq;
import com.cydalin.spotmau.dev.door.bean.DlockSetVoiceReq;
import com.cydalin.spotmau.dev.door.bean.DoorUnlockBean;
import com.cydalin.spotmau.dev.ipc.bean.MdbPlayCustomVoiceReq;
import com.cydalin.spotmau.dev.ipc.bean.PlayAlarmVoiceReq;
import com.cydalin.spotmau.dev.ipc.bean.PowerSavingBean;
import com.cydalin.spotmau.dev.version.VersionRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds only the nested enums and the three shared path constants; it has no instance state.
 */
public class SceneExecute {

    /**
     * Fills the REQ_SET_ATTR path template with the attribute name and prefixes "/", so the result
     * can be compared as-is with stored action strings.
     */
    private static final String powerSavingPath = "/" + String.format(Locale.getDefault(), CoapPath.REQ_SET_ATTR.getPath(), "power_saving");
    /**
     * Same template filled with "volume"; it is the action of the LOCK20 volume entries and the
     * key that makes getVoice parse an attrs request.
     */
    private static final String volumePath = "/" + String.format(Locale.getDefault(), CoapPath.REQ_SET_ATTR.getPath(), "volume");
    /**
     * Action of the LOCKX220 volume entries; getVoice reads a top-level "vol" number from payloads
     * stored under this path.
     */
    private static final String atsPath = "/" + CoapPath.V4_REQ_DEV_ATS.getPath();


    /**
     * Camera actions under three path families: "/ctrl", "/dev/..." and "/v4/...". Constants with
     * a class body override getPayload to build the body, often from `mode`; the others return
     * their constructor literal.
     */
    public enum IpcExecute {
        /**
         * The empty payload literal is never returned here, because getPayload is overridden to
         * request a single image.
         */
        CAPT_IMG(CategoryType.IPC,
                "/ctrl/scene_capt_img",
                "拍照", "拍照", ""
        ) {
            @Override
            public String getPayload(long mode) {
                CaptureImageReq captureImageReq = new CaptureImageReq();
                captureImageReq.count = 1;
                return captureImageReq.toJson();
            }
        },
        CAPT_VIDEO(CategoryType.IPC,
                "/ctrl/scene_capt_video",
                "录像", "录像", ""
        ) {
            @Override
            public String getPayload(long mode) {
                // `mode` is passed to TimestampReq unchanged.
                return new TimestampReq(mode).toJson();
            }
        },
        OPEN(CategoryType.IPC,
                "/ctrl/restart",
                "开启摄像机",
                "开启摄像机",
                "{}"
        ),
        CLOSE(CategoryType.IPC,
                "/ctrl/standby",
                "关闭摄像机",
                "关闭摄像机",
                "{}"
        ),
        /**
         * The "{}" literal is unused: the override sends a fixed 15 to PlayAlarmVoiceReq and
         * ignores `mode`.
         */
        Alert(CategoryType.IPC,
                "/ctrl/audio_alert",
                "发出声音警报",
                "声音警报",
                "{}"
        ) {
            @Override
            public String getPayload(long mode) {
                PlayAlarmVoiceReq audioAlertBean = new PlayAlarmVoiceReq(15);
                return audioAlertBean.toJson();
            }
        },

        CAPT_IMG_V3(CategoryType.IPC,
                "/dev/opera/scene_capt_img",
                "拍照", "拍照", ""
        ) {
            @Override
            public String getPayload(long mode) {
                CaptureImageReq captureImageReq = new CaptureImageReq();
                captureImageReq.count = 1;
                return captureImageReq.toJson();
            }
        },
        CAPT_VIDEO_V3(CategoryType.IPC,
                "/dev/opera/scene_capt_video",
                "录像", "录像", ""
        ) {
            @Override
            public String getPayload(long mode) {
                return new TimestampReq(mode).toJson();
            }
        },
        CAPT_VOICE_V3(CategoryType.IPC,
                "/dev/opera/play_alarm_voice",
                "语音播报", "播放报警", ""
        ) {
            @Override
            public String getPayload(long mode) {
                // The long `mode` is narrowed by the cast, so values outside the int range wrap.
                return new PlayAlarmVoiceReq((int) mode).toJson();
            }
        },
        CUSTOM_VOICE_V3(CategoryType.IPC,
                "/dev/opera/play_voice",
                "语音播报", "播放", ""
        ) {
            @Override
            public String getPayload(long mode) {
                return new MdbPlayCustomVoiceReq((int) mode).toJson();
            }
        },
        /**
         * OPEN_V3 and CLOSE_V3 share one path and differ only in attr_value inside the literal
         * body; getIpcExecute relies on that difference to tell them apart.
         */
        OPEN_V3(CategoryType.IPC,
                "/dev/set/attr/run_status",
                "开启摄像机", "开启摄像机",
                "{\"attrs\":[{\"attr_name\":\"run_status\",\"attr_value\":1}]}"
        ),
        CLOSE_V3(CategoryType.IPC,
                "/dev/set/attr/run_status",
                "关闭摄像机",
                "关闭摄像机",
                "{\"attrs\":[{\"attr_name\":\"run_status\",\"attr_value\":0}]}"
        ),

        /**
         * Carries the same 15 as Alert, but inside the literal body as "duration" rather than
         * through a request object.
         */
        Alert_V3(CategoryType.IPC,
                "/dev/set/attr/audio_alert",
                "发出声音警报",
                "声音警报",
                "{\"attrs\":[{\"attr_name\":\"audio_alert\",\"attr_value\":{\"enable\":1,\"duration\":15}}]}"
        ),

        MODE_SAVING_V3(CategoryType.IPC,
                SceneExecute.powerSavingPath,
                "省电模式",
                "开启省电",
                ""
        ) {
            @Override
            public String getPayload(long mode) {
                // Builds {"attrs":[...]} with a single power_saving attribute whose enable is 1
                // and whose time is `mode`.
                PowerSavingBean powerSavingBean = new PowerSavingBean();
                powerSavingBean.enable = 1;
                powerSavingBean.time = (int) mode;
                Attr attr = new Attr("power_saving", powerSavingBean);
                AttrsRequest request = new AttrsRequest();
                request.addAttr(attr);
                return request.toJson();
            }
        },
        CAPT_IMG_V4(CategoryType.IPC,
                "/v4/dev/ops/cpi",
                "拍照", "拍照", ""
        ) {
            @Override
            public String getPayload(long mode) {

                // `mode` is ignored; only c = 1 is sent.
                ControlPayload controlPayload = new ControlPayload();
                controlPayload.c = 1;
                return controlPayload.toJson();
            }
        },
        CAPT_VIDEO_V4(CategoryType.IPC,
                "/v4/dev/ops/cpv",
                "录像", "录像", ""
        ) {
            @Override
            public String getPayload(long mode) {
                // `mode` goes into TimePayload unchanged.
                return new TimePayload(mode).toJson();
            }
        },
        CAPT_VOICE_V4(CategoryType.IPC,
                "/",
                "语音播报", "播放报警", ""
        ) {
            @Override
            public String getPayload(long mode) {
                return new MdbPlayCustomVoiceReq((int) mode).toJson();
            }
        },

        CUSTOM_VOICE_V4(CategoryType.IPC,
                "/v4/dev/ops/pyvi",
                "语音播报", "播放", ""
        ) {
            @Override
            public String getPayload(long mode) {
                return new MdbPlayCustomVoiceReq((int) mode).toJson();
            }
        };

        public final CategoryType categoryType;
        /**
         * Request path, compared with equals() by getIpcExecute.
         */
        public final String action;
        public final String statusText;
        public final String payload;
        public final String nameText;

        /**
         * The argument order is name, then status, which is the reverse of the field declaration
         * order; the third constructor argument is stored in nameText.
         */
        IpcExecute(CategoryType type, String action, String nameText, String statusText, String payload) {
            this.categoryType = type;
            this.action = action;
            this.statusText = statusText;
            this.payload = payload;
            this.nameText = nameText;
        }

        /**
         * The default for constants without a body returns the constructor literal and ignores
         * `mode`.
         */
        public String getPayload(long mode) {
            return payload;
        }

        /**
         * Walks constants in declaration order and returns the first whose action matches.
         * Example: action "/dev/set/attr/run_status" with payload containing "\"attr_value\":0"
         * skips OPEN_V3 because its ":1" test fails, then returns CLOSE_V3. A null or unknown
         * action reaches the fallback.
         */
        public static IpcExecute getIpcExecute(String action, String payload) {
            for (IpcExecute value : IpcExecute.values()) {
                if (!value.action.equals(action)) {
                    continue;
                }
                if (value == OPEN_V3) { // 开启的命令需要特殊处理
                    // The payload is only read for the two run_status constants, so other actions
                    // may pass any payload.
                    if (payload.contains("\"attr_value\":1")) {
                        return OPEN_V3;
                    }
                    continue;
                }
                if (value == CLOSE_V3) {
                    if (payload.contains("\"attr_value\":0")) {
                        return CLOSE_V3;
                    }

                    continue;
                }
                return value;
            }
            return CAPT_IMG_V3; // 默认拍照
        }
    }

    /**
     * Outlet actions: channel power on/off plus a light on/off. The channel entries build their
     * body from channel names, and the light entries send "{}".
     */
    public enum OutletExecute {
        OPEN_CHANEL(CategoryType.Switcher,
                "/" + CoapPath.REQ_CTRL_SWITCHON.getPath(),
                "通电", "插座", "通电", "{}", "ch"
        ),
        CLOSE_CHANEL(CategoryType.Switcher,
                "/" + CoapPath.REQ_CTRL_SWITCHOFF.getPath(),
                "断电", "插座", "断电", "{}", "ch"
        ),
        OPEN_LIGHT(CategoryType.Switcher,
                "/ctrl/turn_on_light",
                "打开", "小夜灯", "开", "{}", "light"
        ),
        CLOSE_LIGHT(CategoryType.Switcher,
                "/ctrl/turn_off_light",
                "关闭", "小夜灯", "关", "{}", "light"
        );


        public final CategoryType categoryType;
        public final String action;
        public final String statusText;
        public final String payload;
        /**
         * Substring that getExecute(statusText, channelState) looks for in its second argument:
         * "ch" or "light".
         */
        public final String chanelKey;
        public final String channelName;
        /**
         * Holds the short state text from the constructor's fifth argument; it is not the value
         * the two-argument lookup matches against.
         */
        public final String channelState;

        /**
         * The literal order is statusText, channelName, state, payload, channel key, which differs
         * from the field order above.
         */
        OutletExecute(CategoryType type, String action, String statusText, String channelName, String state, String payload, String chanel) {
            this.categoryType = type;
            this.action = action;
            this.statusText = statusText;
            this.payload = payload;
            this.chanelKey = chanel;
            this.channelName = channelName;
            this.channelState = state;
        }

        /**
         * Picks the branch by comparing action strings, not constants. For the channel entries it
         * turns `names` into a ChannelsPayload array, so `names` must be non-null there; an empty
         * list gives an empty array.
         */
        public String getPayload(ArrayList<String> names) {
            if (OPEN_CHANEL.action.equals(action) || CLOSE_CHANEL.action.equals(action)) {
                String[] array = new String[names.size()];
                names.toArray(array);
                return new ChannelsPayload(array).toJson();
            }
            return payload;
        }

        /**
         * Returns null when no action matches; all four actions are distinct.
         */
        public static OutletExecute getExecute(String action) {
            for (OutletExecute value : values()) {
                if (value.action.equals(action)) {
                    return value;
                }
            }
            return null;
        }

        /**
         * Example: statusText "通电" with a channelState containing "ch" returns OPEN_CHANEL.
         * Returns null on any miss.
         */
        public static OutletExecute getExecute(String statusText, String channelState) {
            for (OutletExecute execute : OutletExecute.values()) {
                if (execute.statusText.equals(statusText) && channelState.contains(execute.chanelKey)) {
                    return execute;
                }
            }
            return null;
        }
    }

    /**
     * Same layout and actions as OutletExecute, with different display texts, so the same action
     * string resolves in both enums.
     */
    public enum SwitchExecute {
        OPEN_CHANEL(CategoryType.Switcher,
                "/" + CoapPath.REQ_CTRL_SWITCHON.getPath(),
                "打开", "开关", "开", "{}", "ch"
        ),
        CLOSE_CHANEL(CategoryType.Switcher,
                "/" + CoapPath.REQ_CTRL_SWITCHOFF.getPath(),
                "关闭", "开关", "关", "{}", "ch"
        ),
        OPEN_LIGHT(CategoryType.Switcher,
                "/ctrl/turn_on_light",
                "打开", "小夜灯", "开", "{}", "light"
        ),
        CLOSE_LIGHT(CategoryType.Switcher,
                "/ctrl/turn_off_light",
                "关闭", "小夜灯", "关", "{}", "light"
        );


        public final CategoryType categoryType;
        public final String action;
        public final String statusText;
        public final String payload;
        public final String chanelKey;
        public final String channelName;
        public final String channelState;

        SwitchExecute(CategoryType type, String action, String statusText, String channelName, String state, String payload, String chanel) {
            this.categoryType = type;
            this.action = action;
            this.statusText = statusText;
            this.payload = payload;
            this.chanelKey = chanel;
            this.channelName = channelName;
            this.channelState = state;
        }

        /**
         * Works like OutletExecute.getPayload: channel entries build a names array, and light
         * entries return "{}".
         */
        public String getPayload(ArrayList<String> names) {
            if (OPEN_CHANEL.action.equals(action) || CLOSE_CHANEL.action.equals(action)) {
                String[] array = new String[names.size()];
                names.toArray(array);
                return new ChannelsPayload(array).toJson();
            }
            return payload;
        }

        public static SwitchExecute getExecute(String action) {
            for (SwitchExecute value : values()) {
                if (value.action.equals(action)) {
                    return value;
                }
            }
            return null;
        }

        /**
         * statusText "打开" is shared by OPEN_CHANEL and OPEN_LIGHT, so chanelKey decides. A
         * channelState of "light" does not contain "ch" and returns OPEN_LIGHT. If both keys are
         * present, the channel entry wins because it is declared first.
         */
        public static SwitchExecute getExecute(String statusText, String channelState) {
            for (SwitchExecute execute : values()) {
                if (execute.statusText.equals(statusText) && channelState.contains(execute.chanelKey)) {
                    return execute;
                }
            }
            return null;
        }
    }

    /**
     * Infrared sensor arm/disarm actions, each with a static "{}" body.
     */
    public enum InfraredExecute {
        DEFENCE(CategoryType.SensorInfrared,
                "/ctrl/set_def",
                "布防",
                "{}"
        ),
        DEFENCE_NO(CategoryType.SensorInfrared,
                "/ctrl/cancel_def",
                "撤防",
                "{}"
        );

        public final CategoryType categoryType;
        public final String action;
        public final String statusText;
        public final String payload;

        InfraredExecute(CategoryType type, String action, String statusText, String payload) {
            this.categoryType = type;
            this.action = action;
            this.statusText = statusText;
            this.payload = payload;
        }

        /**
         * Any unmatched action, null included, falls back to DEFENCE rather than null.
         */
        public static InfraredExecute getExecuteByAction(String action) {
            for (InfraredExecute value : values()) {
                if (value.action.equals(action)) {
                    return value;
                }
            }
            return DEFENCE;
        }


        /**
         * Looks up by display text, falling back to DEFENCE like the action lookup.
         */
        public static InfraredExecute getInfraredExecute(String value) {
            for (InfraredExecute execute : InfraredExecute.values()) {
                if (execute.statusText.equals(value)) {
                    return execute;
                }
            }
            return DEFENCE;
        }


        public String getPayload() {
            return payload;
        }
    }

    /**
     * Door lock actions: volume levels for three payload formats, chosen by `type`, plus two
     * unlock actions whose body carries a uid and a state.
     */
    public enum LockExecute {
        // 门锁15 + 声音调整
        LOCK_LOS15_VOICE_3(CategoryType.DoorLock,
                "/ctrl/set_voice",
                "声音调整",
                "音量高",
                3, 0, "{}"
        ),
        LOCK_LOS15_VOICE_2(CategoryType.DoorLock,
                "/ctrl/set_voice",
                "声音调整",
                "音量中",
                2, 0, "{}"
        ),
        LOCK_LOS15_VOICE_1(CategoryType.DoorLock,
                "/ctrl/set_voice",
                "声音调整",
                "音量低",
                1, 0, "{}"
        ),
        LOCK_LOS15_VOICE_0(CategoryType.DoorLock,
                "/ctrl/set_voice",
                "声音调整",
                "静音",
                0, 0, "{}"
        ),

        // 门锁20 + 声音调整
        LOCK20_VOICE_3(CategoryType.DoorLock,
                SceneExecute.volumePath,
                "声音调整",
                "音量高",
                3, 1, "{}"
        ),
        LOCK20_VOICE_2(CategoryType.DoorLock,
                SceneExecute.volumePath,
                "声音调整",
                "音量中",
                2, 1, "{}"
        ),
        LOCK20_VOICE_1(CategoryType.DoorLock,
                SceneExecute.volumePath,
                "声音调整",
                "音量低",
                1, 1, "{}"
        ),
        LOCK20_VOICE_0(CategoryType.DoorLock,
                SceneExecute.volumePath,
                "声音调整",
                "静音",
                0, 1, "{}"
        ),

        LOCKX220_VOICE_3(CategoryType.DoorLock,
                SceneExecute.atsPath,
                "声音调整",
                "音量高",
                3, 2, "{}"
        ),
        LOCKX220_VOICE_2(CategoryType.DoorLock,
                SceneExecute.atsPath,
                "声音调整",
                "音量中",
                2, 2, "{}"
        ) ,
        LOCKX220_VOICE_1(CategoryType.DoorLock,
                SceneExecute.atsPath,
                "声音调整",
                "音量低",
                1, 2, "{}"
        ),
        LOCKX220_VOICE_0(CategoryType.DoorLock,
                SceneExecute.atsPath,
                "声音调整",
                "静音",
                0, 2, "{}"
        ),

        /**
         * mode -1 keeps this entry out of any volume match, and its getPayload(uid, state)
         * override sends a DoorUnlockBean.
         */
        LOCK_LOS15_OPEN_4(CategoryType.DoorLock,
                "ctrl/unlocking",
                "动作执行",
                "打开门锁",
                -1, 0, "{}"
        ) {
            @Override
            public String getPayload(String uid, int state) {
                return new DoorUnlockBean(uid, state).toJson();
            }
        },

        /**
         * Same role as the entry above for type 1, with the body built by DlockPwdReq.
         */
        LOCK20_OPEN_4(CategoryType.DoorLock,
                "dev/opera/unlocking",
                "打开门锁",
                "打开门锁",
                -1, 1, "{}"
        ) {
            @Override
            public String getPayload(String uid, int state) {
                return new DlockPwdReq(uid, state).toJson();
            }
        };

        public final CategoryType categoryType;
        public final String action;
        public final String nameText;
        public final String statusText;
        public final String payload;
        /**
         * Volume level 3 to 0 for the voice entries and -1 for the unlock entries; it is both the
         * value sent and the value matched by getLockExecute.
         */
        public final int mode;
        public final int type; // 0 ： 门锁15声音调整 ; 1: 门锁20声音调整 ; 2：门锁X2音量调整

        /**
         * The first parameter is the device category, and the sixth parameter, not the first, is
         * stored in `type`.
         */
        LockExecute(CategoryType type, String action, String nameText, String statusText, int mode, int payloadType, String payload) {
            this.categoryType = type;
            this.action = action;
            this.statusText = statusText;
            this.payload = payload;
            this.mode = mode;
            this.type = payloadType;
            this.nameText = nameText;
        }

        /**
         * Builds the body by format. Example: LOCK20_VOICE_2 (type 1) yields an attrs request with
         * one attribute "volume" = 2; a LOCKX220 entry (type 2) wraps {"vol": mode} in a
         * VersionRequest's req map. Any other type falls back to the type 0 body.
         */
        public String getPayload() {
            switch (type) {
                case 0:
                    return new DlockSetVoiceReq(mode).toJson();
                case 1: {
                    Attr attr = new Attr("volume", mode);
                    AttrsRequest request = new AttrsRequest();
                    request.addAttr(attr);
                    return request.toJson();
                }
                case 2: {
                    // Capacity 1 because the map holds only the "vol" key.
                    SimpleArrayMap<String, Object> req = new ArrayMap<>(1);
                    req.put("vol", mode);
                    VersionRequest versionRequest = new VersionRequest();
                    versionRequest.req = req;
                    return versionRequest.toJson();
                }
                default: {
                    return new DlockSetVoiceReq(mode).toJson();
                }
            }
        }

        /**
         * The default ignores uid and state; only the two unlock entries override it.
         */
        public String getPayload(String uid, int state) {
            return getPayload();
        }

        /**
         * Extracts the volume from the payload, then needs both action and mode to match. Example:
         * atsPath with payload {"vol":1} gives 1 and returns LOCKX220_VOICE_1. An unlock action
         * gets -1 from getVoice, which matches the unlock entry's mode.
         */
        public static LockExecute getLockExecute(String action, String payload) {
            int value = getVoice(action, payload);
            for (LockExecute item : LockExecute.values()) {
                if (item.action.equals(action) && value == item.mode) {
                    return item;
                }
            }
            // Used when no entry matches, such as a volume of 5 or an unparsable payload.
            return LockExecute.LOCK_LOS15_VOICE_3;
        }

        @SuppressWarnings("unchecked")
        private static int getVoice(String action, String payload) {
            int value = -1;
            if (SceneExecute.atsPath.equals(action)) {
                SimpleArrayMap<String, Object> map = JsonUtils.fromJson2(payload, ArrayMap.class);
                if (map != null) {
                    Object vol = map.get("vol");
                    // A number parsed into an untyped map may come back as Double or Integer, so
                    // both are accepted; 2.0 becomes 2.
                    if (vol instanceof Double) {
                        value = ((Double) vol).intValue();
                    } else if (vol instanceof Integer) {
                        value = (Integer) vol;
                    }
                }
            } else if (SceneExecute.volumePath.equals(action)) {
                AttrsRequest req = JsonUtils.fromJson2(payload, AttrsRequest.class);
                if (req != null) {
                    List<Attr> attrs = req.attrs;
                    if (attrs != null && !attrs.isEmpty()) {
                        // Only the first attribute is read, and it counts only if it is named
                        // "volume".
                        Attr attr = req.attrs.get(0);
                        if (attr != null) {
                            String name = attr.getAttrName();
                            if (!StringUtils.isEmpty(name) && name.equals("volume")) {
                                Object obj = attr.getAttrValue();
                                if (obj instanceof Double) {
                                    value = ((Double) obj).intValue();
                                } else if (obj instanceof Integer) {
                                    value = (Integer) obj;
                                }
                            }
                        }
                    }
                }
            } else if ("/ctrl/set_voice".equals(action)) {
                DlockSetVoiceReq lockSetVoiceReq = JsonUtils.fromJson2(payload, DlockSetVoiceReq.class);
                if (lockSetVoiceReq != null) {
                    // The voice field is used directly, with no type check needed because it is
                    // declared on the request class.
                    value = lockSetVoiceReq.voice;
                }
            }
            return value;
        }

        /**
         * Needs both display text and type, because each volume status text appears once per
         * format. Returns null on a miss.
         */
        public static LockExecute getLockExecute(String statusText, int type) {
            for (LockExecute execute : LockExecute.values()) {
                if (execute.statusText.equals(statusText) && execute.type == type) {
                    return execute;
                }
            }
            return null;
        }
    }

    /**
     * LED light actions. The three SET_MODE entries share one path and differ only in `mode` (3,
     * 2, 1); Close and Open have their own paths and a static "{}" body.
     */
    public enum LedExecute {
        SET_MODE_STREAM(CategoryType.LedLight,
                "/" + CoapPath.REQ_CTRL_SET_MODE.getPath(),
                "开启流光",
                3,
                "{}"
        ) {
            @Override
            public String getPayload() {
                // Sends the entry's own mode with fixed remaining arguments; the same call appears
                // in each SET_MODE entry.
                return new StreamModeReq(mode, 0, 12000, 100).toJson();
            }
        },
        SET_MODE_SUN(CategoryType.LedLight,
                "/" + CoapPath.REQ_CTRL_SET_MODE.getPath(),
                "开启日光",
                2,
                "{}"
        ) {
            @Override
            public String getPayload() {
                return new StreamModeReq(mode, 0, 12000, 100).toJson();
            }
        },
        SET_MODE_COLOR(CategoryType.LedLight,
                "/" + CoapPath.REQ_CTRL_SET_MODE.getPath(),
                "开启彩光",
                1,
                "{}"
        ) {
            @Override
            public String getPayload() {
                return new StreamModeReq(mode, 0, 12000, 100).toJson();
            }
        },
        /**
         * Close and Open both carry mode 0, which only matters for the SET_MODE entries.
         */
        Close(CategoryType.LedLight,
                "/" + CoapPath.REQ_CTRL_LIGHTOFF.getPath(),
                "关闭",
                0,
                "{}"
        ),
        Open(CategoryType.LedLight,
                "/" + CoapPath.REQ_CTRL_LIGHTON.getPath(),
                "打开",
                0,
                "{}"
        );

        public final CategoryType categoryType;
        public final String action;
        public final String statusText;
        public final String payload;
        public final int mode;

        LedExecute(CategoryType type, String action, String statusText, int mode, String payload) {
            this.categoryType = type;
            this.action = action;
            this.statusText = statusText;
            this.payload = payload;
            this.mode = mode;
        }

        public String getPayload() {
            return payload;
        }

        /**
         * Returns null when no display text matches.
         */
        public static LedExecute getLedExecute(String statusText) {
            for (LedExecute execute : LedExecute.values()) {
                if (execute.statusText.equals(statusText)) {
                    return execute;
                }
            }
            return null;
        }

        /**
         * Non-SET_MODE actions return on the first action match. For the shared set-mode path the
         * payload is parsed and its mode compared. Example: mode 2 fails at SET_MODE_STREAM (3),
         * and the loop continues to SET_MODE_SUN, which is returned.
         */
        public static LedExecute getLedExecute(String action, String payload) {
            for (LedExecute value : values()) {
                if (value.action.equals(action)) {
                    if (!value.action.equals(SET_MODE_STREAM.action)) {
                        return value;
                    }
                    StreamModeReq req = JsonUtils.fromJson2(payload, StreamModeReq.class);
                    if (req != null && req.mode == value.mode) {
                        return value;
                    }
                }
            }
            // Reached on an unknown action, or on a set-mode payload that does not parse or whose
            // mode is not 1, 2 or 3.
            return LedExecute.Close;
        }
    }

}
