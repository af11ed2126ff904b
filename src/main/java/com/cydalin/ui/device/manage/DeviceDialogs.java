/*
 * Builds the dialogs and popup menu used on device screens, plus mappings from signal and battery
 * levels to status icons. Device deletion runs through createMoreMenu or deleteDeviceDialog.
 * Non-heads get a toast, a CBox gets two warning dialogs in turn, and every other device gets one
 * confirmation whose text depends on scene linkage and device type. The final OK calls
 * deleteDeviceNow, which unbinds through DevBizHelper and toasts the result. Most create methods
 * only configure a CustomDialog with the caller's callback and return it unshown, leaving show()
 * to the caller; createCurtainBoundDialog instead shows itself, as do the delete flows.
 */
package com.cydalin.ui.device.manage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.Toast;

import com.cydalin.business.device.door.DoorLockDevice;
import com.cydalin.business.device.helper.DevBizHelper;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.product.ProductInfo;
import com.cydalin.spotmau.coredev.product2.ProductManager;
import com.cydalin.spotmau.dev.cbox.CBox;
import com.cydalin.spotmau.dev.curtain.Curtain;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.ipc.device.IPCPlayer;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.device.view.DoorlockInputPwdView;
import com.cydalin.ui.device.view.PasswordChangeListener;
import com.cydalin.ui.dialog.ModifyDevNameDialog;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomDialog.ButtonType;
import com.cydalin.ui.view.CustomDialog.DialogCallback;
import com.cydalin.common.util.LoadingDialog;
import app.component.AppServices;
import app.ui.ScreenUtil;

@SuppressLint("InflateParams")
public class DeviceDialogs {
    /**
     * 删除设备
     *
     * @param activity
     * @param device
     */
    private static void deleteDeviceNow(final Activity activity, final DeviceBase device, final boolean finish) {
        // Only a 200 return code shows the success toast and, when finish is set, closes the
        // activity; any other code shows the failure toast and leaves the activity open.
        final LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.showLoading("正在删除设备");
        DevBizHelper.unbindDevice(null, device, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int retCode, Boolean result) {
                loadingDialog.dismissLoading();
                if (200 == retCode) {// 成功
                    Toast.makeText(activity, R.string.ipc_setting_del_dev_success, Toast.LENGTH_SHORT).show();
                    if (finish) {
                        activity.finish();
                    }
                } else {
                    Toast.makeText(activity, R.string.ipc_setting_del_dev_failure, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * mdb 综合删除
     *
     * @param activity
     * @param device
     * @param finish   return current activity
     */
    public static void confirmMdbDelete(final Activity activity, final DeviceBase device, final boolean finish) {
        // First of two MDB delete confirmations; unlike deleteDeviceDialog, this flow does not
        // check whether the user is family head.
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setMessageRes(R.string.mdb_setting_del_dev_hint);
        dialog.setButtons(R.string.common_cancel, R.string.common_ok);
        dialog.setDialogCallback(new DialogCallback() {

            @Override
            public void DialogsCallBack(ButtonType buttonType, CustomDialog oDialog) {
                switch (buttonType) {
                    // The rightButton case has no break, so after opening the second dialog
                    // control falls into leftButton and cancels this first dialog; either button
                    // therefore closes it.
                    case rightButton:
                        showMdbSecondDelete(activity, device, finish);
                    case leftButton:
                        oDialog.cancel();
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * Second step of the MDB delete flow: a custom layout under a title, and only its right button
     * triggers the unbind.
     */
    public static void showMdbSecondDelete(final Activity activity, final DeviceBase device, final boolean finish) {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitle(R.string.mdb_setting_del_dev_second_title);
        dialog.setContentView(R.layout.mdb_del_dialog);
        dialog.setButtons(R.string.common_cancel, R.string.common_ok);
        dialog.setDialogCallback(new DialogCallback() {

            @Override
            public void DialogsCallBack(ButtonType buttonType, CustomDialog oDialog) {
                switch (buttonType) {
                    case leftButton:
                        oDialog.dismiss();
                        break;
                    case rightButton:
                        deleteDeviceNow(activity, device, finish);
                        oDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * 单设备删除
     *
     * @param activity
     * @param device
     * @param finish   return current activity
     */
    public static void deleteDeviceDialog(final Activity activity, final DeviceBase device, final boolean finish) {
        // The head check runs before the CBox check, so a non-head never sees any delete dialog.
        if (!FamilyStorage.isFamilyHead()) {
            Toast.makeText(activity, R.string.not_header_cant_del_dev, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // A CBox leaves here for its own two-dialog warning flow; every other device gets a single
        // confirmation.
        if (device instanceof CBox) {
            showCBoxDeleteTips(activity, device, finish);
            return;
        }
        // 确认是否删除设备
        CustomDialog dialog = new CustomDialog(activity);
        // getDeleteHint picks the message: a scene-linkage warning takes precedence, then the
        // IPC-specific text, then the normal text.
        dialog.setMessage(getDeleteHint(activity, device));
        dialog.setButtons(R.string.common_cancel, R.string.common_ok);
        dialog.setDialogCallback(new DialogCallback() {
            @Override
            public void DialogsCallBack(ButtonType buttonType, CustomDialog oDialog) {
                switch (buttonType) {
                    case leftButton:
                        oDialog.dismiss();
                        break;
                    case rightButton:
                        deleteDeviceNow(activity, device, finish);
                        oDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
    }

    private static void showCBoxDeleteTips(final Activity activity, final DeviceBase device, final boolean finish) {
        // The boolean from bindDevice only chooses between the first-warning text that mentions
        // scenes and the plain one.
        boolean withSceneLinkage = AppServices.getSceneManager().bindDevice(device);
        String content;
        if (withSceneLinkage) {
            content = activity.getResources().getString(R.string.cbox_del_tips_first_with_scene);
        } else {
            content = activity.getResources().getString(R.string.cbox_del_tips_first);
        }
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitle(R.string.common_important_tips);
        dialog.setMessage(content);
        dialog.setButtons(R.string.common_cancel, R.string.common_ok);
        // Both CBox warnings carry the important-tips title and colour their OK button with the
        // main colour.
        dialog.setRightButtonTextColor(ResourceUtils.getColor(R.color.public_color_main));
        dialog.setDialogCallback(new DialogCallback() {
            @Override
            public void DialogsCallBack(ButtonType buttonType, CustomDialog oDialog) {
                switch (buttonType) {
                    case leftButton:
                        oDialog.dismiss();
                        break;
                    case rightButton:
                        // This dialog is dismissed before the second one is created, so the two
                        // warnings never stack on screen.
                        oDialog.dismiss();
                        showCBoxSecondDelete(activity, device, finish);
                        break;
                }
            }
        });
        dialog.show();
    }

    private static void showCBoxSecondDelete(final Activity activity, final DeviceBase device, final boolean finish) {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setMessageRes(R.string.cbox_del_tips_second);
        dialog.setButtons(R.string.common_cancel, R.string.common_ok);
        dialog.setTitle(R.string.common_important_tips);
        dialog.setRightButtonTextColor(ResourceUtils.getColor(R.color.public_color_main));
        dialog.setDialogCallback(new DialogCallback() {
            @Override
            public void DialogsCallBack(ButtonType buttonType, CustomDialog oDialog) {
                switch (buttonType) {
                    case leftButton:
                        oDialog.dismiss();
                        break;
                    case rightButton:
                        // Only this second confirmation actually starts the unbind; cancelling
                        // either CBox dialog ends the flow with no request.
                        deleteDeviceNow(activity, device, finish);
                        oDialog.dismiss();
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * 创建更多菜单
     *
     * @param activity
     * @param anchor
     * @return
     */
    public static ListPopupWindow createMoreMenu(final Activity activity, View anchor, final DeviceBase device) {
        // Returns null, not an empty popup, when activity or device is missing, so callers must
        // null-check before show(); a non-null popup is returned unshown.
        if(activity == null || device == null)
            return null;
        final ListPopupWindow popup = new ListPopupWindow(activity);

        // The entries depend on the device type and on whether the user is family head, as chosen
        // by getMenuItems.
        String[] menuItems = getMenuItems(activity, device);
        // Each row uses the popupwin_more_menu layout, which ArrayAdapter needs to be a TextView
        // because no field id is given.
        popup.setAdapter(new ArrayAdapter<String>(activity, R.layout.popupwin_more_menu, menuItems));
        // The width is 120 dp converted to pixels; the popup is anchored to the given view and
        // modal, so it takes touches instead of the screen beneath.
        popup.setWidth(ScreenUtil.dpToPx(activity, 120.0F));
        popup.setHeight(ListPopupWindow.WRAP_CONTENT);
        popup.setAnchorView(anchor);
        // The list selector is transparent, so tapped rows show no highlight over the rounded
        // background.
        popup.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.popup_box_bg_round));
        popup.setListSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        popup.setModal(true);
        // The offsets move the popup 5 px down and 8 px left from its anchored position.
        popup.setVerticalOffset(5);
        popup.setHorizontalOffset(-8);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // parent's adapter is the ArrayAdapter set above, so getItem returns the menu
                // string that is logged and then matched.
                SpLogger.logVerbose("Menu", "Menu:" + parent.getAdapter().getItem(position));

                // Clicks are dispatched by comparing the item text with string resources, so each
                // array entry must equal one of these strings exactly; text matching none of them
                // only closes the popup.
                String item = parent.getAdapter().getItem(position).toString();
                if (!TextUtils.isEmpty(item)) {
                    if (item.equals(activity.getString(R.string.titlebar_menu_device_rename))) {
                        // The activity is cast to BaseActivity for the rename dialog, so this
                        // branch needs a BaseActivity host.
                        new ModifyDevNameDialog((BaseActivity) activity, device)
                                .show();
                    } else if (item.equals(activity.getString(R.string.titlebar_menu_device_log))) {
                        AppNavigator.ignoreRequest(activity, device.id);
                    } else if (item.equals(activity.getString(R.string.titlebar_menu_device_info))) {
                        AppNavigator.openDeviceSettings(activity, device);
                    } else if (item.equals(activity.getString(R.string.titlebar_menu_delete_device))) {
                        // Delete from the menu always asks to finish the activity once the unbind
                        // succeeds.
                        deleteDeviceDialog(activity, device, true);
                    } else if (item.equals(ResourceUtils.getString(R.string.titlebar_menu_curtain_type))) {
                        // Curtain type is matched through ResourceUtils rather than the activity,
                        // and the navigator gets only the device id.
                        AppNavigator.openCurtainType(activity, device.id);
                    }
                }
                popup.dismiss();
            }
        });
        return popup;
    }

    /**
     * A null or empty device name falls through to the product lookup; the result is an empty
     * string when the device is null or no product info is found.
     */
    public static String getDeviceName(DeviceBase device) {
        if (device != null) {
            if (!TextUtils.isEmpty(device.name)) {
                return device.name;
            }

            // A null product info from this lookup leads to the empty-string result below.
            ProductInfo product = ProductManager.Companion.getInstance().getProductInfo(device.productId);
            if (product != null) {
                return product.getName();
            }
        }

        return "";
    }

    public static CustomDialog createUpgradeDialog(Activity activity,
                                                   DialogCallback dialogCallback) {
        // Like createRebootDialog and createBluetoothOpenDialog, this returns null for a null
        // activity; the other factories have no such check.
        if (activity == null) {
            return null;
        }
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setContentView(R.layout.lock_add_upgrade_dialog);
        dialog.setButtons(R.string.firmware_upgrade_dialog_cancel,
                R.string.firmware_wifi_ble_upgrade_dialog_sure);
        dialog.setDialogCallback(dialogCallback);
        return dialog;
    }

    public static CustomDialog createBluetoothFailDialog(Activity activity,
                                                         DialogCallback dialogCallback) {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitle(R.string.lock_add_bluetooth_fail);
        dialog.setMessageRes(R.string.lock_add_bluetooth_fail_try);
        dialog.setContentView(R.layout.lock_add_pop_blue_failed);
        dialog.setButtons(R.string.btn_cancle, R.string.lock_add_bluetooth_fail_cancel);
        dialog.setDialogCallback(dialogCallback);
        return dialog;
    }

    public static CustomDialog createVoiceDeleteDialog(Activity activity,
                                                       DialogCallback dialogCallback) {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setMessageRes(R.string.mdb_setting_del_voice_hint);
        dialog.setButtons(R.string.common_cancel, R.string.common_ok);
        dialog.setDialogCallback(dialogCallback);
        return dialog;
    }

    public static CustomDialog createGpsOffDialog(Activity activity,
                                                  DialogCallback dialogCallback) {
        // This is the location dialog preset with the GPS-off text; its cancel and open-location
        // buttons come from createLocationDialog.
        return createLocationDialog(ResourceUtils.getString(R.string.lock_add_gpsoff_content), activity, dialogCallback);
    }

    private static String[] getMenuItems(Context context, DeviceBase device) {
        // DoorLock is tested first. A Curtain that supports roll falls through to the common
        // arrays like any other device, and non-heads see the common member array for non-roll
        // curtains too.
        if (device instanceof DoorLock) {
            if (FamilyStorage.isFamilyHead()) {
                return context.getResources().getStringArray(R.array.titlebar_menu_doorlock);
            }
            return context.getResources().getStringArray(R.array.titlebar_menu_doorlock_member);
        } else if ((device instanceof Curtain) && !((Curtain) device).rollSupported) {
            if (FamilyStorage.isFamilyHead()) {
                return context.getResources().getStringArray(R.array.titlebar_menu_curtain);
            }
            return context.getResources().getStringArray(R.array.titlebar_menu_common_member);
        }

        if (FamilyStorage.isFamilyHead()) {
            return context.getResources().getStringArray(R.array.titlebar_menu_common);
        }
        return context.getResources().getStringArray(R.array.titlebar_menu_common_member);
    }

    private static String getDeleteHint(Activity activity, DeviceBase device) {
        // This is the same scene-linkage check as in the CBox warning, and it runs each time the
        // hint is built, so the text reflects the linkage at that moment.
        boolean withSceneLinkage = AppServices.getSceneManager().bindDevice(device);
        String message;
        if (withSceneLinkage) {
            message = activity.getResources().getString(R.string.normal_setting_del_dev_with_scenes_hint);
        } else if (device instanceof IPCPlayer) {
            message = activity.getResources().getString(R.string.ipc_setting_del_dev_hint);
        } else {
            message = activity.getResources().getString(R.string.normal_setting_del_dev_hint);
        }

        return message;
    }

    public static int getDeleteTipsType(DeviceBase device) {
        // Returns 1 for the listed sensor and door-lock categories and 0 for every other category;
        // a null device or category throws NullPointerException.
        switch (device.category) {
            case SensorTemperHumidity:
            case SensorDoorContact:
            case SensorInfrared:
            case DoorLock:
            case DoorLockYW:
                return 1;
            default:
                return 0;
        }
    }

    public static CustomDialog createRebootDialog(Activity activity, DialogCallback dialogCallback) {
        if (activity == null) {
            return null;
        }

        CustomDialog dialog = new CustomDialog(activity);
        dialog.setMessageRes(R.string.cbox_reboot_hint);
        dialog.setButtons(R.string.common_cancel, R.string.common_ok);
        dialog.setDialogCallback(dialogCallback);

        return dialog;
    }

    /**
     * 门锁冻结提示：单按钮，确定后关闭。调用方在冻结解除时自行 dismiss。
     */
    public static CustomDialog createFreezeDialog(Activity activity) {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setMessageRes(R.string.dlock_freeze_wait);
        // There is a single button, the callback dismisses on any button, and the dialog is
        // returned unshown for the caller to show.
        dialog.useSingleButtonLayout();
        dialog.setButtonTexts("", activity.getString(R.string.common_ok));
        dialog.setDialogCallback(new DialogCallback() {
            @Override
            public void DialogsCallBack(ButtonType buttonType, CustomDialog customDialog) {
                customDialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * 窗帘电机绑定提示
     * @param activity
     * @return
     */
    public static CustomDialog createCurtainBoundDialog(Activity activity) {
        CustomDialog dialog = new CustomDialog(activity);
        // Back press cannot close it; only its OK button, whose callback cancels the dialog, does.
        dialog.setCancelable(false);
        dialog.hideTitle();
        dialog.setMessageRes(R.string.curtain_bound_hint);
        // The left text is empty and only OK carries a label; the callback cancels on whichever
        // button is pressed.
        dialog.setButtonTexts("", ResourceUtils.getString(R.string.common_ok));
        dialog.setDialogCallback(new DialogCallback() {

            @Override
            public void DialogsCallBack(ButtonType buttonType, CustomDialog myDialog) {
                myDialog.cancel();
            }
        });
        // Unlike the other create methods, this one shows the dialog before returning it.
        dialog.show();

        return dialog;
    }

    /**
     * 创建蓝牙未打开对话框
     * @return
     */
    public static CustomDialog createBluetoothOpenDialog(Activity activity, String name, DialogCallback dialogCallback) {
        if (activity == null) {
            return null;
        }
        CustomDialog dialog = new CustomDialog(activity);
        // The given device name fills the format placeholder of the open-Bluetooth message.
        dialog.setMessage(ResourceUtils.getFormatString(R.string.firmware_open_bluetooth_content, new Object[]{name}));
        dialog.setButtons(R.string.common_cancel, R.string.firmware_open_bluetooth);
        dialog.setDialogCallback(dialogCallback);

        return dialog;
    }

    /**
     * GPS对话框
     * @param content
     * @param context
     * @param dialogCallback
     * @return
     */
    public static CustomDialog createLocationDialog(String content,
                                                    Context context, DialogCallback dialogCallback) {
        // Takes a plain string rather than a resource id, so callers such as createGpsOffDialog
        // can supply their own message.
        CustomDialog dialog = new CustomDialog(context);
        dialog.setMessage(content);
        dialog.setButtons(R.string.common_cancel, R.string.lock_add_gpsoff_open);
        dialog.setDialogCallback(dialogCallback);
        return dialog;
    }

    /**
     * 创建wifi为空对话框
     * @param context
     * @param dialogCallback
     * @return
     */
    public static CustomDialog createWifiEmptyDialog(Context context,
                                                     DialogCallback dialogCallback) {
        // The buttons use the wifi-empty cancel and sure labels; what each button does is left to
        // the caller's callback.
        CustomDialog dialog = new CustomDialog(context);
        dialog.setMessageRes(R.string.mdb_set_wifi_empty_hint);
        dialog.setButtons(R.string.mdb_set_wifi_empty_cancel,
                R.string.mdb_set_wifi_empty_sure);
        dialog.setDialogCallback(dialogCallback);
        return dialog;
    }

    /**
     * wifi 图标
     *
     * @param signal
     * @return
     */
    public static int getWifiIcon(int signal) {
        // Zero maps to wifi_4, 1-20 to wifi_3, 21-50 to wifi_2, above 50 to wifi_1, and any
        // negative value to the offline icon; for example, 35 picks wifi_2.
        if (signal == 0) {
            return R.drawable.device_status_wifi_4;
        } else if (signal >= 1 && signal <= 20) {
            return R.drawable.device_status_wifi_3;
        } else if (signal >= 21 && signal <= 50) {
            return R.drawable.device_status_wifi_2;
        } else if (signal > 50) {
            return R.drawable.device_status_wifi_1;
        } else {
            return R.drawable.device_status_wifi_offlone;
        }
    }

    /**
     * 电池图标
     *
     * @param battery
     * @return
     */
    public static int getBatteryIcon(int battery, boolean setting) {
        // The exact values -3 and -1 are checked before the ranges. Other values below 10 split by
        // sign: 0-9 give the empty battery icon, and other negatives such as -2 give the offline
        // one. Example: 15 gives lowelectricity2 when setting is true and lowelectricity
        // otherwise, 65 gives bettery_2, and 80 or above gives bettery_1.
        if (battery == -3) {
            return R.drawable.device_status_electricity_offlone;
        } else if (battery == -1) {
            return R.drawable.device_status_electricity_1;
        } else if (battery < 10) {
            return battery >= 0 ? R.drawable.device_status_bettery_none : R.drawable.device_status_bettery_offlone;
        } else if (battery < 20) {
            return setting ? R.drawable.device_status_bettery_lowelectricity2
                    : R.drawable.device_status_bettery_lowelectricity;
        } else if (battery < 50) {
            return R.drawable.device_status_bettery_3;
        } else if (battery < 80) {
            return R.drawable.device_status_bettery_2;
        } else {
            return R.drawable.device_status_bettery_1;
        }
    }

    /** Told the password the user typed into the unlock dialog. */
    public interface OnPasswordConfirmListener {
        void onPasswordConfirm(String password);
    }

    /**
     * 开锁密码输入框: once the password has its full length the dialog closes, clears its input
     * and hands the password to the listener.
     */
    public static Dialog createUnlockDialog(Activity activity, final OnPasswordConfirmListener listener) {
        // A plain Dialog with no title bar holds the password view; it is returned unshown.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final DoorlockInputPwdView pwdView = new DoorlockInputPwdView(activity);
        pwdView.setOnPasswordChangeListListener(new PasswordChangeListener() {
            @Override
            public void onPasswordChanged(String password) {
                // The password arrives as a parameter before the view is cleared, so the listener
                // still gets the typed value; with a null listener the dialog just closes and
                // clears.
                dialog.dismiss();
                pwdView.clearPassword();
                if (listener != null) {
                    listener.onPasswordConfirm(password);
                }
            }
        });
        dialog.setContentView(pwdView);
        return dialog;
    }

    /** 删除门锁用户: asks first, then deletes user userId on the lock and tells the result. */
    public static void showDeleteUserDialog(final Activity activity, final DoorLockDevice device, final int userId) {
        // The lock user id is captured for the callback; nothing is sent to the lock until the
        // user confirms.
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setMessageRes(R.string.doorlock_delet_hint);
        dialog.setButtons(R.string.common_cancel, R.string.common_ok);
        dialog.setDialogCallback(new DialogCallback() {
            @Override
            public void DialogsCallBack(ButtonType buttonType, CustomDialog customDialog) {
                // The dialog closes on any button, but only the right button goes on to delete.
                customDialog.dismiss();
                if (buttonType != ButtonType.rightButton) {
                    return;
                }
                final LoadingDialog loading = new LoadingDialog(activity);
                loading.showLoading(activity.getString(R.string.doorlock_delet_loading));
                // The loading dialog stays up until deleteUser's callback arrives.
                device.deleteUser(userId, new ResultCallback<Boolean>() {
                    @Override
                    public void onResultCallback(int code, Boolean deleted) {
                        loading.dismissLoading();
                        // The LoadingDialog is reused to show the outcome; only code 200 counts as
                        // success, and the Boolean result is not read.
                        loading.showMessage(activity.getString(200 == code
                                ? R.string.doorlock_delet_success : R.string.doorlock_delet_fail));
                    }
                });
            }
        });
        dialog.show();
    }
}
