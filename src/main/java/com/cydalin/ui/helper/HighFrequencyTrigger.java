package com.cydalin.ui.helper;

import app.component.AppServices;

import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.scene.bean.CndBean;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.ui.onekey.trigger.SceneTrigger;

import java.util.List;

/**
 * Triggers that fire often (a person seen, a face recognised by a door bell or peephole) must not
 * send SMS, so the scene being edited may hold one or the other but not both.
 */
public class HighFrequencyTrigger {

    private static final String SEND_SMS = "sendSms";

    private HighFrequencyTrigger() {
    }

    /**
     * True when the scene being edited sends an SMS: high-frequency triggers cannot be picked.
     */
    public static boolean isHighFrequency() {
        ControlScene scene = AppServices.getDeviceDataService().getCurrentScene();
        if (scene == null || scene.getCmds() == null) {
            return false;
        }
        for (ControlScene.InstructionWrap wrap : scene.getCmds()) {
            if (wrap != null && SEND_SMS.equals(wrap.devId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the scene being edited holds a high-frequency trigger: SMS cannot be added.
     */
    public static boolean isLimited() {
        ControlScene scene = AppServices.getDeviceDataService().getCurrentScene();
        return scene != null && hasHighFrequencyTrigger(scene.getTrigger());
    }

    private static boolean hasHighFrequencyTrigger(List<IntelligentBean> triggers) {
        if (triggers == null) {
            return false;
        }
        for (IntelligentBean bean : triggers) {
            if (bean == null || bean.cnd == null) {
                continue;
            }
            if (ControlScene.TYPE_GROUP.equals(bean.dev_id)) {
                if (!bean.cnd.isEmpty() && bean.cnd.get(0).val instanceof List
                        && hasHighFrequencyTrigger((List<IntelligentBean>) bean.cnd.get(0).val)) {
                    return true;
                }
                continue;
            }
            DeviceBase device = DeviceCenter.getInstance().getDevice(bean.dev_id);
            if (device == null) {
                continue;
            }
            for (CndBean cnd : bean.cnd) {
                if (cnd != null && isHighFrequency(SceneTrigger.getSceneTrigger(device.category, cnd.key, cnd.cmp, cnd.val))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isHighFrequency(SceneTrigger trigger) {
        if (trigger == null) {
            return false;
        }
        switch (trigger) {
            case DOOR_BELL_2:
            case DOOR_BELL_3:
            case DOOR_BELL_4:
            case MDB_3:
            case MDB_3_V4:
            case MDB_5:
            case MDB_5_V4:
            case MDB_6:
            case MDB_6_V4:
                return true;
            default:
                return false;
        }
    }
}
