package com.cydalin.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cydalin.business.device.door.bean.DlockUserInfo;
import com.cydalin.business.device.switcher.bean.SwitcherDevice;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.ui.device.activity.BodySensorActivity;
import com.cydalin.ui.device.activity.DoorMagnetActivity;
import com.cydalin.ui.device.activity.DoorlockActivity;
import com.cydalin.ui.device.activity.DoorlockSetPwdActivity;
import com.cydalin.ui.device.activity.DoorlockUserBindActivity;
import com.cydalin.ui.device.activity.DoorlockUserEditActivity;
import com.cydalin.ui.device.activity.DoorlockUserListActivity;
import com.cydalin.ui.ipc.monitor.IPCSingleActivity;

/**
 * Openers of the older device and door-lock screens (the ones under ui/device). Openers that
 * AppNavigator already has are called there.
 */
public class DoorlockNavigator {

    /** Request code of the bind screen; DoorlockUserEditActivity reads its result code 110. */
    private static final int REQUEST_BIND_USER = 1002;

    private static void openDevicePage(Context context, Class<?> page, String deviceId) {
        Intent intent = new Intent(context, page);
        intent.putExtra("deviceId", deviceId);
        context.startActivity(intent);
    }

    public static void openIpcPage(Context context, Device device) {
        context.startActivity(IPCSingleActivity.newIntent(context, device.id));
    }

    /**
     * Outlets, switchers, the central box and curtains open on the device detail page
     * (DeviceDetailActivity), whose fragment for the device's category does their controls.
     */
    private static void openDetailPage(Context context, String deviceId) {
        AppNavigator.openDeviceDetail(context, deviceId, -1);
    }

    public static void openOutletPage(Context context, String deviceId) {
        openDetailPage(context, deviceId);
    }

    public static void openUsbOutletPage(Context context, String deviceId) {
        openDetailPage(context, deviceId);
    }

    public static void openDoorLockPage(Context context, String deviceId) {
        openDevicePage(context, DoorlockActivity.class, deviceId);
    }

    public static void openCentralBoxPage(Context context, String deviceId) {
        openDetailPage(context, deviceId);
    }

    public static void openDoorContactPage(Context context, String deviceId) {
        openDevicePage(context, DoorMagnetActivity.class, deviceId);
    }

    public static void openInfraredSensorPage(Context context, String deviceId) {
        openDevicePage(context, BodySensorActivity.class, deviceId);
    }

    public static void openCurtainPage(Context context, String deviceId) {
        openDetailPage(context, deviceId);
    }

    /**
     * The detail page of a switcher (one page for single and multi-channel switchers). Returns
     * null for a device that is no switcher.
     */
    public static Intent getSwitcherIntent(Context context, Device device) {
        if (!(device instanceof SwitcherDevice)) {
            return null;
        }
        return AppNavigator.buildDeviceDetailIntent(context, device.id, -1);
    }

    /** The user page of a lock user; fromType 0 after a user was added, 1 to edit one. */
    public static void openUserDetail(Context context, String deviceId, DlockUserInfo userInfo, int fromType) {
        Intent intent = new Intent(context, DoorlockUserEditActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("doorlock_cur_user_info", userInfo);
        intent.putExtra("doorlock_from_type", fromType);
        context.startActivity(intent);
    }

    /** The user list of a lock, where members are bound to its users. */
    public static void openMemberBind(Context context, String deviceId) {
        openDevicePage(context, DoorlockUserListActivity.class, deviceId);
    }

    public static void openBindUser(Activity activity, String deviceId, DlockUserInfo userInfo, int fromType) {
        Intent intent = new Intent(activity, DoorlockUserBindActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("doorlock_cur_user_info", userInfo);
        intent.putExtra("doorlock_from_type", fromType);
        activity.startActivityForResult(intent, REQUEST_BIND_USER);
    }

    /** Opens the edit page of the user at this list position. */
    public static void startUserEdit(Context context, String deviceId, DlockUserInfo userInfo, int position) {
        openUserDetail(context, deviceId, userInfo, 1);
    }

    /**
     * User id -1 adds a new user (from type 0); user 1, the administrator, changes the admin
     * password (4, which asks for the old one first); any other user changes its password (2).
     */
    public static void startSetPassword(Context context, String deviceId, int userId, int position) {
        Intent intent = new Intent(context, DoorlockSetPwdActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("doorlock_cur_user_id", userId);
        intent.putExtra("doorlock_from_type", userId == -1 ? 0 : (userId == 1 ? 4 : 2));
        context.startActivity(intent);
    }
}
