package com.cydalin.ui.helper;

import android.text.TextUtils;

import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.message.data.FamilyMemberCache;

/**
 * Icons and names shown for a message: the icon of the device a message comes from, and the name
 * of the family member it names.
 */
public class MsgIconResolver {

    /**
     * The icon of the message's device by its category; other_msg_icon when the device is gone,
     * default_icon when the message names none.
     */
    public static int resolveIcon(SMessage message) {
        String deviceId = message == null || message.getBody() == null ? null
                : message.getBody().getBasicInfo().getDevId();
        if (TextUtils.isEmpty(deviceId)) {
            return R.drawable.default_icon;
        }
        DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);
        if (device == null) {
            return R.drawable.other_msg_icon;
        }
        switch (device.category) {
            case CentralBox:
                return R.drawable.msg_center_icon;
            case Curtain:
                return R.drawable.msg_curtain_icon;
            case Switcher:
                return R.drawable.msg_switcher_icon;
            case SensorDoorContact:
                return R.drawable.msg_door_icon;
            case DoorLock:
            case DoorLockYW:
                return R.drawable.msg_lock_icon;
            case SensorTemperHumidity:
                return R.drawable.msg_temp_icon;
            case SensorInfrared:
                return R.drawable.msg_sensor_icon;
            case IPC:
                return R.drawable.msg_camera_icon;
            case Doorbell:
            case DoorbellYW:
            case MDB:
            case MdbYW:
                return R.drawable.msg_doorbell_icon;
            case LedLight:
                return R.drawable.msg_led_s1_icon;
            case Outlet:
                return R.drawable.msg_socket_icon;
            default:
                return R.drawable.default_icon;
        }
    }

    /**
     * The member's name split at its first space into {first part, rest}; the given defaults
     * stand for a member that is not known or has no name.
     */
    public static String[] getNameParts(long userId, String defaultFirst, String defaultRest) {
        FamilyMemberInfo member = FamilyMemberCache.getInstance().getMember((int) userId);
        if (member == null || TextUtils.isEmpty(member.name)) {
            return new String[]{defaultFirst, defaultRest};
        }
        String name = member.name.trim();
        int space = name.indexOf(' ');
        if (space < 0) {
            return new String[]{name, defaultRest};
        }
        return new String[]{name.substring(0, space), name.substring(space + 1).trim()};
    }
}
