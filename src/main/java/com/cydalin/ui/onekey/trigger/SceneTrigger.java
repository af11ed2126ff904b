package com.cydalin.ui.onekey.trigger;

import android.text.TextUtils;

import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.scene.bean.SceneBeanForV5;

import java.util.ArrayList;
import java.util.List;

/**
 * The device states a scene can be triggered by. Each constant pairs a device category (and a tag
 * for the product line or channel kind) with the condition it writes into an IntelligentBean
 * (key, cmp, value) and the status text the trigger screens show. The status text is also the
 * lookup key the screens map a tapped row back with, so it must be unique within a category and
 * tag. Constructor order is category, tag, key, cmp, value, status.
 */
public enum SceneTrigger {
    // 开关/插座按路触发: the key is rewritten to "chN_status" per channel by the screens.
    SWITCH_1(CategoryType.Switcher, "", "ch_status", 1, 1, "打开"),
    SWITCH_2(CategoryType.Switcher, "", "ch_status", 1, 0, "关闭"),
    SWITCH_LIGHT_1(CategoryType.Switcher, "LIGHT", "light_status", 1, 1, "打开"),
    SWITCH_LIGHT_2(CategoryType.Switcher, "LIGHT", "light_status", 1, 0, "关闭"),
    OUTLET_1(CategoryType.Outlet, "", "ch_status", 1, 1, "打开"),
    OUTLET_2(CategoryType.Outlet, "", "ch_status", 1, 0, "关闭"),
    OUTLET_LIGHT_1(CategoryType.Outlet, "LIGHT", "light_status", 1, 1, "打开"),
    OUTLET_LIGHT_2(CategoryType.Outlet, "LIGHT", "light_status", 1, 0, "关闭"),

    DOOR_CONTACT_1(CategoryType.SensorDoorContact, "", "status", 1, 1, "门打开"),
    DOOR_CONTACT_2(CategoryType.SensorDoorContact, "", "status", 1, 0, "门关闭"),
    INFRARED_1(CategoryType.SensorInfrared, "", "alarm", 1, 1, "有人经过"),
    IPC_1(CategoryType.IPC, "", "motion_alarm", 1, 1, "检测到移动"),
    LED_1(CategoryType.LedLight, "", "light_status", 1, 1, "灯打开"),
    LED_2(CategoryType.LedLight, "", "light_status", 1, 0, "灯关闭"),
    SMART_DOOR_1(CategoryType.SmartDoor, "", "door_status", 1, 1, "门打开"),
    SMART_DOOR_2(CategoryType.SmartDoor, "", "door_status", 1, 0, "门关闭"),

    SENSOR_WATER_1(CategoryType.WaterSensor, "WATER", "alarm", 1, 1, "检测到漏水"),
    SENSOR_GAS_1(CategoryType.GasSensor, "GAS", "alarm", 1, 1, "检测到可燃气体"),
    SENSOR_SMOKE_1(CategoryType.SmokeSensor, "SMOKE", "alarm", 1, 1, "检测到烟雾"),

    // Any compared value: the description shows the comparison and the value.
    SENSOR_TEMP(CategoryType.SensorTemperHumidity, "", "temp", 0, null, "温度"),
    SENSOR_HUMI(CategoryType.SensorTemperHumidity, "", "humi", 0, null, "湿度"),
    CURTAIN_1(CategoryType.Curtain, "", "close_per", 0, null, "窗帘关闭"),

    // 门铃: 3 and 4 share the face condition, the face_result subjoin tells them apart.
    DOOR_BELL_1(CategoryType.Doorbell, "", "ring", 1, 1, "有人按门铃"),
    DOOR_BELL_2(CategoryType.Doorbell, "", "people", 1, 1, "有人出现"),
    DOOR_BELL_3(CategoryType.Doorbell, "", "face", 1, 1, "识别到家庭成员"),
    DOOR_BELL_4(CategoryType.Doorbell, "", "face", 1, 1, "识别到陌生人"),
    DOOR_BELL_5(CategoryType.Doorbell, "", "detach", 1, 1, "设备被拆除"),
    DOOR_BELL_6(CategoryType.Doorbell, "", "hover", 1, 1, "有人逗留"),

    // 猫眼: the _V4 constants carry the CoAP v4 keys under the same status texts.
    MDB_1(CategoryType.MDB, "", "detach", 1, 1, "设备被拆除"),
    MDB_2(CategoryType.MDB, "", "hover", 1, 1, "有人逗留"),
    MDB_3(CategoryType.MDB, "", "people", 1, 1, "有人出现"),
    MDB_4(CategoryType.MDB, "", "ring", 1, 1, "有人按门铃"),
    MDB_5(CategoryType.MDB, "", "face", 1, 1, "识别到家庭成员"),
    MDB_6(CategoryType.MDB, "", "face", 1, 1, "识别到陌生人"),
    MDB_7(CategoryType.MDB, "", "live", 1, 1, "活体检测"),
    MDB_1_V4(CategoryType.MDB, "V4", "dts", 1, 1, "设备被拆除"),
    MDB_2_V4(CategoryType.MDB, "V4", "hvs", 1, 1, "有人逗留"),
    MDB_3_V4(CategoryType.MDB, "V4", "pps", 1, 1, "有人出现"),
    MDB_4_V4(CategoryType.MDB, "V4", "rgs", 1, 1, "有人按门铃"),
    MDB_5_V4(CategoryType.MDB, "V4", "fcs", 1, 1, "识别到家庭成员"),
    MDB_6_V4(CategoryType.MDB, "V4", "fcs", 1, 1, "识别到陌生人"),
    MDB_7_V4(CategoryType.MDB, "V4", "lvs", 1, 1, "活体检测"),

    // 门锁: _1 any unlocking, _2 unlocking by a given user (user subjoins added by the screens).
    LOCK_LOS15_1(CategoryType.DoorLock, "LOS15", "unlock", 1, 1, "门锁被打开"),
    LOCK_LOS15_2(CategoryType.DoorLock, "LOS15", "user_unlock", 1, 1, "指定用户开锁"),
    LOCK_LOS20_1(CategoryType.DoorLock, "LOS20", "unlock", 1, 1, "门锁被打开"),
    LOCK_LOS20_2(CategoryType.DoorLock, "LOS20", "user_unlock", 1, 1, "指定用户开锁"),
    LOCK_X200_1(CategoryType.DoorLock, "X200", "unlock", 1, 1, "门锁被打开"),
    LOCK_X200_2(CategoryType.DoorLock, "X200", "user_unlock", 1, 1, "指定用户开锁"),
    LOCK_W400_1(CategoryType.DoorLock, "W400", "unlock", 1, 1, "门锁被打开"),
    LOCK_W400_2(CategoryType.DoorLock, "W400", "user_unlock", 1, 1, "指定用户开锁"),
    LOCK_E700_1(CategoryType.DoorLock, "E700", "unlock", 1, 1, "门锁被打开"),
    LOCK_E700_2(CategoryType.DoorLock, "E700", "user_unlock", 1, 1, "指定用户开锁"),
    LOCK_W200_1(CategoryType.DoorLock, "W200", "unlock", 1, 1, "门锁被打开"),
    LOCK_W200_2(CategoryType.DoorLock, "W200", "user_unlock", 1, 1, "指定用户开锁");

    private static final String CH_PREFIX = "ch";

    public final CategoryType category;
    public final String tag;
    private final String triggerKey;
    /**
     * 0 with a null value: any comparison and any value match.
     */
    private final int triggerCmp;
    private final Object triggerValue;
    private final String triggerStatus;

    SceneTrigger(CategoryType category, String tag, String triggerKey, int triggerCmp, Object triggerValue,
                 String triggerStatus) {
        this.category = category;
        this.tag = tag;
        this.triggerKey = triggerKey;
        this.triggerCmp = triggerCmp;
        this.triggerValue = triggerValue;
        this.triggerStatus = triggerStatus;
    }

    public String getTriggerKey() {
        return triggerKey;
    }

    /**
     * An open comparison (temperature, humidity, curtain) is written as equal.
     */
    public int getTriggerCmp() {
        return triggerCmp == 0 ? 1 : triggerCmp;
    }

    public Object getTriggerValue() {
        return triggerValue;
    }

    public String getTriggerStatus() {
        return triggerStatus;
    }

    /**
     * A fixed-value trigger is described by its status; an open one by its status, the comparison
     * and the condition's value, e.g. "温度>30".
     */
    public String getTriggerDesc(int cmp, Object val) {
        if (triggerValue != null) {
            return triggerStatus;
        }
        String value = String.valueOf(val);
        if (val instanceof Number && ((Number) val).doubleValue() == Math.rint(((Number) val).doubleValue())) {
            value = String.valueOf(((Number) val).longValue());
        }
        return triggerStatus + SceneBeanForV5.Compare.getComparKey(cmp) + value;
    }

    private boolean isChannelKey() {
        return triggerKey.startsWith(CH_PREFIX);
    }

    private boolean matchesKind(CategoryType type) {
        if (type == null) {
            return false;
        }
        if (type == CategoryType.DoorLockYW) {
            type = CategoryType.DoorLock;
        } else if (type == CategoryType.DoorbellYW) {
            type = CategoryType.Doorbell;
        } else if (type == CategoryType.MdbYW) {
            type = CategoryType.MDB;
        }
        return category == type;
    }

    /**
     * An empty tag stands for any tag of the category.
     */
    private boolean matchesTag(String tag) {
        return TextUtils.isEmpty(tag) || this.tag.equals(tag);
    }

    private boolean matchesCondition(String key, int cmp, Object val) {
        if (key == null) {
            return false;
        }
        boolean keyMatched = triggerKey.equals(key)
                || (isChannelKey() && key.startsWith(CH_PREFIX) && key.endsWith("_status"));
        if (!keyMatched) {
            return false;
        }
        if (triggerValue == null) {
            return true;
        }
        return getTriggerCmp() == cmp && sameValue(triggerValue, val);
    }

    /**
     * Values read back from the server come as numbers of another type (1.0) or as text ("1").
     */
    private static boolean sameValue(Object expected, Object val) {
        if (val == null) {
            return false;
        }
        if (expected.equals(val)) {
            return true;
        }
        try {
            return Double.parseDouble(String.valueOf(expected)) == Double.parseDouble(String.valueOf(val));
        } catch (NumberFormatException e) {
            return String.valueOf(expected).equals(String.valueOf(val));
        }
    }

    /**
     * 根据显示的状态查找触发
     */
    public static SceneTrigger getSceneTrigger(CategoryType type, String tag, String triggerStatus) {
        for (SceneTrigger trigger : values()) {
            if (trigger.matchesKind(type) && trigger.matchesTag(tag) && trigger.triggerStatus.equals(triggerStatus)) {
                return trigger;
            }
        }
        return null;
    }

    /**
     * 根据条件查找触发. The first match in declaration order wins, so where two triggers share a
     * condition (face recognition) the caller tells them apart by the subjoins.
     */
    public static SceneTrigger getSceneTrigger(CategoryType type, String tag, String key, int cmp, Object val) {
        for (SceneTrigger trigger : values()) {
            if (trigger.matchesKind(type) && trigger.matchesTag(tag) && trigger.matchesCondition(key, cmp, val)) {
                return trigger;
            }
        }
        return null;
    }

    public static SceneTrigger getSceneTrigger(CategoryType type, String key, int cmp, Object val) {
        return getSceneTrigger(type, "", key, cmp, val);
    }

    /**
     * The status texts of one category and tag, in declaration order.
     */
    public static ArrayList<String> getTriggerStatusList(CategoryType type, String tag) {
        ArrayList<String> statusList = new ArrayList<>();
        String wanted = tag == null ? "" : tag;
        for (SceneTrigger trigger : values()) {
            if (trigger.matchesKind(type) && trigger.tag.equals(wanted)) {
                statusList.add(trigger.triggerStatus);
            }
        }
        return statusList;
    }

    public static SceneTrigger getMDBSceneTrigger(String triggerStatus, int coapVersion) {
        return getSceneTrigger(CategoryType.MDB, coapVersion == 4 ? "V4" : "", triggerStatus);
    }

    public static SceneTrigger getDoorBellTrigger(String triggerStatus) {
        return getSceneTrigger(CategoryType.Doorbell, "", triggerStatus);
    }

    /**
     * The "unlocked by a given user" trigger of the lock's product line.
     */
    public static SceneTrigger getSceneTriggerExactUser(DoorLock doorLock) {
        String tag = getTriggerTag(doorLock);
        for (SceneTrigger trigger : values()) {
            if (trigger.category == CategoryType.DoorLock && trigger.tag.equals(tag)
                    && "user_unlock".equals(trigger.triggerKey)) {
                return trigger;
            }
        }
        return null;
    }

    /**
     * The tag of the trigger set a device uses: the product line of a door lock, the sensor kind,
     * or "" (switches and outlets use "LIGHT" for their night light themselves).
     */
    public static String getTriggerTag(DeviceBase device) {
        if (device == null) {
            return "";
        }
        if (device instanceof DoorLock) {
            DoorLock doorLock = (DoorLock) device;
            if (doorLock.isProduct2002Or2003() || doorLock.isProduct2004()) {
                return "LOS15";
            } else if (doorLock.isProduct2005Or2006()) {
                return "LOS20";
            } else if (doorLock.isProduct2011Or2013()) {
                return "X200";
            } else if (device.category == CategoryType.DoorLockYW) {
                return "E700";
            } else if (doorLock.isWifiLock()) {
                return "W400";
            }
            return "W200";
        }
        switch (device.category) {
            case WaterSensor:
                return SENSOR_WATER_1.tag;
            case GasSensor:
                return SENSOR_GAS_1.tag;
            case SmokeSensor:
                return SENSOR_SMOKE_1.tag;
            default:
                return "";
        }
    }

    /**
     * Ids of the categories that can trigger a scene.
     */
    public static List<Integer> getSupportCategoryIds() {
        List<Integer> ids = new ArrayList<>();
        for (SceneTrigger trigger : values()) {
            if (!ids.contains(trigger.category.id)) {
                ids.add(trigger.category.id);
            }
        }
        ids.add(CategoryType.DoorLockYW.id);
        ids.add(CategoryType.DoorbellYW.id);
        return ids;
    }
}
