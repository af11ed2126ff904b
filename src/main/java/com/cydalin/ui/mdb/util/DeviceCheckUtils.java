/*
 * Static checks that gate operations on a device, plus helpers for stored voice files and time
 * strings. Each ensure* method runs one test. When the test fails, it shows a short Toast through
 * the application context and returns false, so callers just stop on false. The composite checks
 * chain these tests with &&, so evaluation stops at the first failure and only that one message
 * appears. The voice helpers read a JSON list kept in app settings and parse it with Gson.
 */
package com.cydalin.ui.mdb.util;

import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydalin.business.voice.bean.VoiceData;
import com.cydalin.main.ApplicationHelper;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.spotmau.cache2.AppSettingProvider;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;
import com.cydalin.ui.room.util.RoomUtils;

import app.component.AppServices;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 设备判定相关的工具类
 */
public class DeviceCheckUtils {

    /**
     * 确认设备是否在线，离线时提示
     *
     * @param device 设备
     * @return 在线返回true
     */
    public static boolean ensurePermission(MdbIpcDevice device) {
        // 是否在线
        if (!isOnline(device)) {
            // The Toast uses the application context, so no Activity is needed; the caller still
            // gets false to stop its action.
            Toast.makeText(ApplicationHelper.getInstance().getAppContext(),
                    R.string.device_offline, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * 是否为家庭管理者账户
     *
     * @return true，表示当前是家庭管理者账户
     */
    public static boolean isFamilyMode() {
        return FamilyStorage.isFamilyHead();
    }


    /**
     * 判断设备是否在线<p>
     *
     * @param device 设备模型
     * @return 在线返回true，否则返回false
     */
    public static boolean isOnline(MdbIpcDevice device) {
        // A null device counts as offline instead of throwing.
        return device != null && device.isRemoteConnected();
    }

    /**
     * 判断设备是否可访问<p>
     * 具有设备所属分区的权限或为家庭管理者时可访问
     *
     * @param device 设备模型
     * @return true表示该设备可访问
     */
    public static boolean canAccessDevice(DeviceBase device) {
        // Zone permission is tried first, and the family-head flag is consulted only when it is
        // false. A head account therefore passes for any device, even without zone access.
        return hasDevicePermission(device) || isFamilyMode();

    }

    /**
     * 未开启节能模式、设备在线且有控制权限时返回true<p>
     *
     * @param device 设备
     * @return 可操作的返回true
     */
    public static boolean ensureDeviceReady(MdbIpcDevice device) {
        // Order matters: power saving, then online, then control rights. A device that is both
        // power saving and offline shows only the power-saving Toast, because && skips the later
        // checks. The device must not be null, since isPowerSaving dereferences it before the
        // online null check is reached.
        return ensureNotPowerSaving(device)
                && ensurePermission(device)
                && ensureControllable(device);
    }

    /**
     * 设备在线 + 未开启节能模式
     *
     * @param device 设备
     * @return 满足条件返回true
     */
    public static boolean ensureOnlineNotPowerSaving(MdbIpcDevice device) {
        // Same chain as ensureDeviceReady, without the control-rights step.
        return ensureNotPowerSaving(device)
                && ensurePermission(device);
    }

    /**
     * 设备在线 + 权限 + 未开启节能模式
     *
     * @param device 设备
     * @return 满足条件返回true
     */
    public static boolean ensureFullyReady(MdbIpcDevice device) {
        // The cast makes Java pick the ensurePermission(DeviceBase) overload, which is the
        // manage-rights check through RoomUtils. Without the cast, the more specific MdbIpcDevice
        // overload (the online check) would run twice.
        return ensureNotPowerSaving(device)
                && ensurePermission(device)
                && ensurePermission((DeviceBase) device);
    }

    /**
     * 是否开启了节能模式 <p>
     *
     * @param device 设备
     * @return true, 表示开启、false, 表示未开启
     */
    public static boolean isPowerSaving(MdbIpcDevice device) {
        // Returns the device's isLiveReady flag; the device is dereferenced directly, so null
        // throws.
        return device.isLiveReady();
    }

    /**
     * 确认是否有控制权限<p>
     *
     * @param device 设备
     * @return true表示检查通过，允许正常操作当前设备<p>
     * false 反之不可操作
     */
    public static boolean ensureControllable(DeviceBase device) {
        // Success is silent; only a refusal shows a Toast.
        if (canAccessDevice(device)) {
            return true;
        }

        Toast.makeText(ApplicationHelper.getInstance().getAppContext(),
                R.string.device_no_permission, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * 是否有该分区权限<p>
     *
     * @param device 设备
     * @return 有权限返回true，设备为空返回false
     */
    public static boolean hasDevicePermission(DeviceBase device) {
        if (device != null) {
            // The zone is looked up with the device id, and access is then judged for the current
            // user.
            ZoneGroup zoneGroup = AppServices.getFamilyDeviceService().getZoneByName(device.id);
            return AppServices.getFamilyDeviceService().hasAccess
                    (zoneGroup, AppServices.getUserManager().getCurrentUser());
        }
        return false;
    }

    // 确认是否有管理权限，无权限时提示
    public static boolean ensurePermission(DeviceBase device) {
        // Manage rights come from RoomUtils.isManageable, unlike ensureControllable's zone/family
        // test, though both failures show the same device_no_permission message.
        if (RoomUtils.isManageable(device))
            return true;

        Toast.makeText(ApplicationHelper.getInstance().getAppContext(),
                R.string.device_no_permission, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * 确认是否开启了节能模式<p>
     *
     * @param device 设备
     * @return 已开启则提示并返回false<p>
     * 否则返回true
     */
    public static boolean ensureNotPowerSaving(MdbIpcDevice device) {
        if (isPowerSaving(device)) {
            Toast.makeText(ApplicationHelper.getInstance().getAppContext(),
                    R.string.device_power_saving, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    // 是否为支持的音频文件类型
    public static boolean isSupportedAudioFormat(String format) {
        // Matching is exact and case-sensitive: "MP3" or "mp4" return false. A null format also
        // returns false, because equals is called on the literals.
        if ("mp3".equals(format) || "ogg".equals(format) || "wav".equals(format))
            return true;
        return false;
    }

    // 格式化为 yyyy-MM-dd，失败时返回空串
    public static String formatDate(Date date) {
        try {
            // A new formatter is built on each call because SimpleDateFormat is not thread-safe.
            // Any exception, such as one from a null date, yields an empty string.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            return simpleDateFormat.format(date);
        } catch (Exception e) {
            return "";
        }
    }

    //是否已经有同名
    public static boolean isVoiceNameExists(String fileName) {
        String data = loadVoiceDataJson();
        // Nothing stored (null or empty) means no name can collide, so the result is false.
        if (!TextUtils.isEmpty(data)) {
            Gson gson = new Gson();
            // The TypeToken keeps the generic element type, so Gson builds VoiceData objects
            // rather than maps.
            List<VoiceData> list = gson.fromJson(data, new TypeToken<List<VoiceData>>() {
            }.getType());
            for (int i = 0; i < list.size(); i++) {
                VoiceData voiceData = list.get(i);
                // Comparison is exact and case-sensitive; a null fileName throws here when the
                // list is not empty.
                if (fileName.equals(voiceData.getName()))
                    return true;
            }
        }
        return false;
    }
    // return 00:00
    public static String formatDuration(Long duration) {
        // duration / 60 is long integer division done before widening to float, so minutes is
        // whole; a null duration throws on unboxing. Example: 125 gives minutes 2 and seconds 5,
        // so the result is "02:05".
        float minutes = duration / 60;
        float seconds = duration % 60;

        // Values under 10 get a leading zero, and 100 or more minutes give three digits: 6000
        // gives "100:00".
        String min = minutes < 10 ? "0" + (int) minutes : "" + (int) minutes;
        String sec = seconds < 10 ? "0" + (int) seconds : "" + (int) seconds;
        // Exactly 59 seconds with zero minutes is shown as "01:00", so input 59 yields "01:00",
        // while 119 stays "01:59".
        if ("59".equals(sec) && minutes == 0) {
            sec = "00";
            min = "01";
        }
        return min + ":" + sec;
    }

    // return 00:00
    public static String formatProgressTime(int progress, long duration) {
        // progress is a percentage of duration in seconds, truncated by the int cast. Example:
        // progress 50 and duration 125 give 62.5, so total is 62, min is "01", sec is "2", and the
        // result is "01:02".
        float d = progress / 100.0f * duration;
        int total = (int) d;
        String min = total / 60 < 10 ? "0" + total / 60 : "" + total / 60;
        String sec = String.valueOf(total % 60);

        // Pads single-digit seconds with a zero; minutes were padded above.
        if (Integer.parseInt(sec) <= 9) {
            return min + ":0" + sec;
        } else {
            return min + ":" + sec;
        }
    }


    // 返回文件扩展名，如 mp3
    public static String getFileExtension(String url) {
        // Takes everything after the last dot. With no dot, lastIndexOf gives -1, so the whole
        // string is returned. "a/b.v/clip" yields "v/clip", since dots in folder names also count.
        return url.substring(url.lastIndexOf(".") + 1);
    }

    // 读取已保存的语音数据(JSON)
    public static String loadVoiceDataJson() {
        // Reads the "voice_data" entry of the APP module; callers must handle a null or empty
        // result, as isVoiceNameExists does.
        return AppSettingProvider.getSettings().getString(0,
                IAppSettingManager.ModuleType.APP, "voice_data");
    }
}
