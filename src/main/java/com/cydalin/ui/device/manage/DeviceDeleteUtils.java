/*
 * Unbinds devices from the family after the user confirms, and builds the plain confirm and option
 * dialogs used around that flow. The entry points check that the current user is the family head
 * and collect the devices: either one given device, or every device whose product id is missing
 * from the supported-product list. They then show a single confirmation naming all of them.
 * Confirming calls deleteDevice once per device. Each call shows its own loading dialog, unbinds
 * through DevBizHelper and reports to the shared callback, so a batch can invoke that callback
 * several times, once per device.
 */
package com.cydalin.ui.device.manage;

import android.content.Context;

import com.cydalin.business.device.helper.DevBizHelper;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.product2.ProductManager;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.BaseActivity;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.ui.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class DeviceDeleteUtils {

    /**
     * 删除设备
     * @param context
     * @param device
     * @param finishActivity
     * @param call
     */
    public static void deleteDevice(final Context context, final DeviceBase device,
                                    final ResultCallback<Boolean> call, final boolean finishActivity) {
        // A null device reports code -1 and false straight away, with no dialog and no unbind
        // request.
        if (device == null) {
            if (call != null) {
                call.onResultCallback(-1, false);
            }

            return;
        }

        // The context is cast to BaseActivity here and again in the callback, so passing any other
        // Context type throws ClassCastException.
        final LoadingDialog loadingDialog = new LoadingDialog((BaseActivity) context);
        loadingDialog.showLoading("正在删除设备");
        DevBizHelper.unbindDevice(null, device, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int retCode, Boolean result) {
                loadingDialog.dismissLoading();
                SpLogger.logDebug("DeviceChildUtils", "family:unbindDevice" + retCode);
                // Only retCode 200 counts as success. The activity is finished before the callback
                // runs, and the callback gets true whatever Boolean result the unbind reported.
                if (200 == retCode) {
                    if(finishActivity){
                        ((BaseActivity) context).finish();
                    }
                    if(call != null){
                        call.onResultCallback(retCode, true);
                    }
                } else {
                    if(call != null){
                        call.onResultCallback(retCode, false);
                    }
                    // After dismissing the loading state, the same LoadingDialog is reused to show
                    // the failure message, and the callback has already been told false.
                    loadingDialog.showFailed("删除失败");
                }
            }
        });
    }

    /**
     * Cannot be closed by back press or an outside touch, and uses fixed cancel and OK labels;
     * createOptionDialog below is the dismissible variant that takes caller-chosen button texts.
     */
    public static CustomDialog createConfirmDialog(Context context, int message) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setMessageRes(message);
        dialog.setCancelable(false);
        dialog.setButtonTexts(ResourceUtils.getString(R.string.common_cancel), ResourceUtils.getString(R.string
                .common_ok));
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    public static CustomDialog createOptionDialog(Context context, int message, int leftText, int rightText) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setMessageRes(message);
        dialog.setCancelable(true);
        dialog.setButtons(leftText, rightText);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    /**
     * 删除不支持的设备
     * @param context
     * @param call
     */
    public static void deleteAllUnsupportedDevices(final Context context, final ResultCallback<Boolean> call) {
        // Non-heads return silently here, whereas deleteDeviceWithConfirm shows them a toast;
        // nothing is shown either when no unsupported device is found.
        if (!FamilyStorage.isFamilyHead()) {
            return;
        }

        List<DeviceBase> devices = getUnsupportedDevices();
        if (devices != null && !devices.isEmpty()) {
            showDeleteConfirm(context, devices, call);
        }
    }

    public static void deleteDeviceWithConfirm(final Context context, final DeviceBase device,
                                               final ResultCallback<Boolean> call) {
        if (device == null) {
            return;
        }

        if (FamilyStorage.isFamilyHead()) {
            List<DeviceBase> devices = new ArrayList<>();
            devices.add(device);
            showDeleteConfirm(context, devices, call);
        } else {
            ToastUtil.showShort(context, R.string.dev_del_toast_msg_hint);
        }
    }

    private static void showDeleteConfirm(final Context context, final List<DeviceBase> devices,
                                          final ResultCallback<Boolean> call) {
        final String names = buildDeviceNames(devices);
        final CustomDialog dialog = new CustomDialog(context);
        // Example: for devices named A and B, buildDeviceNames yields "A","B", which fills the
        // message's format placeholder.
        dialog.setMessage(ResourceUtils.getFormatString(R.string.dev_del_dialog_msg_hint, new Object[]{names}));
        dialog.setCancelable(false);
        dialog.setButtons(R.string.dev_del_dialog_right_btn_txt, R.string.dev_del_dialog_left_btn_txt);
        dialog.setRightButtonTextColor(ResourceUtils.getColor(R.color.public_color_main));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType arg0, CustomDialog oDialog) {
                switch (arg0) {
                    // Each device is deleted with finishActivity false, so the host screen stays
                    // open while a batch runs. The dialog is cancelled as soon as the requests
                    // start, not after they finish.
                    case rightButton:
                        SpLogger.logDebug("DeviceChildUtils", "Del unsupport dev...");
                        for (DeviceBase devBase : devices) {
                            deleteDevice(context, devBase, call, false);
                        }
                        oDialog.cancel();
                        break;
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
     * Wraps each non-null name in double quotes and adds a comma after every entry except the one
     * at the last index; null entries add no text.
     */
    private static String buildDeviceNames(List<DeviceBase> devices) {
        StringBuilder builder = new StringBuilder();
        int size = devices.size();
        for (int i = 0; i < size; i++) {
            DeviceBase device = devices.get(i);
            if (device != null) {
                builder.append("\"");
                builder.append(device.name);
                builder.append("\"");

                if (i != size -1) {
                    builder.append(",");
                }
            }
        }

        return builder.toString();
    }

    /**
     * 取出app当前版本不支持的设备
     */
    private static List<DeviceBase> getUnsupportedDevices() {
        // A device is unsupported when its productId is absent from the supported-id list. The
        // result is a new list, which is empty when every device is supported.
        List<DeviceBase> devices = DeviceCenter.getInstance().getAllDevices();
        List<DeviceBase> result = new ArrayList<>();
        List<Integer> ids = ProductManager.Companion.getInstance().getSupportedProductIds();

        for (DeviceBase dev : devices) {
            if (!ids.contains(dev.productId)) {
                result.add(dev);
            }
        }

        return result;
    }
}
