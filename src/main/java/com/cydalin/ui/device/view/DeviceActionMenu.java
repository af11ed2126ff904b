/*
 * Builds a bottom popup menu of long-press actions for one device, taking its entries from
 * string-array resources and handling taps on them. setDevice stores the device and fills the
 * list: a CBox gets the gateway menu, and any other device gets the general menu, whose entries
 * depend on whether the current user is family head. Deletion is refused with a toast for
 * non-heads, and every other handled tap dismisses the popup.
 */
package com.cydalin.ui.device.view;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.cbox.CBox;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.device.manage.DeviceDialogs;
import com.cydalin.ui.usr.utils.BottomListPopupWindow;

public class DeviceActionMenu extends BottomListPopupWindow {

    /**
     * setDevice fills entries only when the menu was built with this type.
     */
    public static int CBOX_TYPE = 111;

    private DeviceBase device;
    private int deviceType;

    public DeviceActionMenu(Activity context, int type) {
        super(context);
        this.deviceType = type;
    }

    /**
     * 跳转修改设备名
     */
    private void toEditName() {
        AppNavigator.openModifyDeviceName((BaseActivity)mActivity, device);
    }

    /**
     * 展示网关长按菜单
     */
    private void showCBoxMenu() {
        this.setData(mActivity.getResources().getStringArray(R.array.device_list_cbox_long_click_menu));
        this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    // Deleting is only for the family head; a member gets a toast, and the menu
                    // stays open because the return skips dismiss.
                    if (!FamilyStorage.isFamilyHead()) {
                        Toast.makeText(mActivity, R.string.not_header_cant_del_dev, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    DeviceDialogs.deleteDeviceDialog(mActivity, device, false);
                }
                dismiss();
            }
        });
    }

    /**
     * 展示设备长按菜单
     */
    private void showDeviceMenu() {
        String[] datas;
        // Members get a separate array, but positions are read the same way below: 0 renames and 1
        // deletes.
        if (!FamilyStorage.isFamilyHead()) {
            datas = mActivity.getResources().getStringArray(R.array.device_list_long_click_menu_by_member);
        }else{
            datas = mActivity.getResources().getStringArray(R.array.device_list_long_click_menu);
        }
        this.setData(datas);
        this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    toEditName();
                } else if (position == 1 ) {
                    if (!FamilyStorage.isFamilyHead()) {
                        Toast.makeText(mActivity, R.string.not_header_cant_del_dev, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Mdb IPC devices go through their own delete confirmation; every other device
                    // uses the shared delete dialog.
                    if(device instanceof MdbIpcDevice){
                        DeviceDialogs.confirmMdbDelete(mActivity, device, false);
                    }else {
                        DeviceDialogs.deleteDeviceDialog(mActivity, device, false);
                    }
                }
                dismiss();
            }
        });
    }

    public void setDevice(DeviceBase device) {
        this.device = device;
        // For any other type the device is stored, but no data or click listener is set here.
        if (deviceType == CBOX_TYPE) {
            if (device instanceof  CBox) {
                showCBoxMenu();
            } else {
                showDeviceMenu();
            }
        }
    }
}
