/*
 * Draws one device or scene row in a zone's detail list and, for devices, offers removal from the
 * zone on long press. bind picks the drawing by the item's runtime class and keeps the item in
 * data. onLongClick shows a bottom menu whose first entry opens a confirmation dialog, and
 * confirming runs delDevice, which rebinds the zone with its device list minus this device and
 * shows a loading indicator until the service reports back.
 */
package com.cydalin.ui.zone.holder;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import app.component.AppServices;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.ui.device.bean.DeviceIcon;
import com.cydalin.ui.device.manage.DeviceDialogs;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.ui.onekey.add.SceneIcon;
import com.cydalin.ui.usr.utils.BottomListPopupWindow;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.SettingItemView;

import java.util.List;

public class ZoneMemberHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {

    private SettingItemView settingItemView;
    private Activity mContext;
    /**
     * Last bound item, a DeviceBase or ControlScene; long press and removal act on it.
     */
    private Object data;
    /**
     * Zone id used to look the zone up again at long press and removal time.
     */
    private int groupId;

    private LoadingDialog mProgressUtil;

    private BottomListPopupWindow mDelWindow;

    public ZoneMemberHolder(Context context, View itemView, int groupId) {
        super(itemView);
        mContext = (Activity) context;
        this.groupId = groupId;
        settingItemView = (SettingItemView) itemView;
        settingItemView.setOnLongClickListener(this);
        // The loading dialog is built once per holder and reused for every removal.
        mProgressUtil = new LoadingDialog(mContext);
    }

    private void bindContrlScene(ControlScene item) {
        data = item;
        settingItemView.getTitleTextView().setText(item.name);
        settingItemView.setAvatar(SceneIcon.getSceneIconByName(item.icon).getIconOn());
    }

    private void bindDevice(DeviceBase item) {
        data = item;
        settingItemView.getTitleTextView().setText(DeviceDialogs.getDeviceName(item));
        settingItemView.setAvatar(DeviceIcon.getDeviceIcon(item.category).normalId);
    }

    public void bind(Object item, boolean showTopLine) {
        // Passes the negated top-line flag, so the first row, bound with true, gets
        // setItemLine(false).
        settingItemView.setItemLine(!showTopLine);
        if (item instanceof DeviceBase) {
            bindDevice((DeviceBase) item);
        } else if (item instanceof ControlScene) {
            bindContrlScene((ControlScene) item);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        ZoneGroup zoneGroup = AppServices.getFamilyDeviceService().getZoneById(groupId);
        // Only devices get the menu, and only when the current user is the family head and the
        // zone exists and is not fixed; otherwise returning false lets the long press fall
        // through.
        if (data instanceof DeviceBase && FamilyStorage.isFamilyHead() && zoneGroup != null && !zoneGroup.isFixed()) {
            // The popup is created on first use and kept for later long presses on this holder.
            if (mDelWindow == null) {
                mDelWindow = new BottomListPopupWindow(mContext);
                mDelWindow.setData(ResourceUtils.getStringArray(R.array.zone_member_del));
                mDelWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Entry 0 of the zone_member_del array is removal; the popup closes after
                        // any entry.
                        if (i == 0) {
                            showDelDeviceDialog();
                        }
                        mDelWindow.dismiss();
                    }
                });
            }
            mDelWindow.showAtBottom(v);
            return true;
        }
        return false;
    }


    //删除设备
    private void delDevice() {
        mProgressUtil.showLoading(ResourceUtils.getString(R.string.room_dev_del_ing));
        ZoneGroup zoneGroup = AppServices.getFamilyDeviceService().getZoneById(groupId);
        // The zone's current device list is fetched, this row's device is removed by equality, and
        // the shortened list is sent as the zone's full new device set.
        List<DeviceBase> list = AppServices.getFamilyDeviceService().getZoneDevices(zoneGroup);
        list.remove(data);
        AppServices.getFamilyDeviceService().bindZoneDevices(AppServices.getFamilyDeviceService().getZoneById(groupId), list, new ResultCallback<ZoneGroup>() {
            @Override
            public void onResultCallback(int i, ZoneGroup group) {
                mProgressUtil.dismissLoading();
                // Code 200 means success and any other code shows the failure message; in both
                // cases the loading indicator is closed first.
                if (i != 200) {
                    mProgressUtil.showMessage(ResourceUtils.getString(R.string.room_dev_del_failed));
                } else {
                    mProgressUtil.showMessage(ResourceUtils.getString(R.string.room_dev_del_succ));
                }
            }
        });
    }

    //显示移除设备的确认窗口
    private void showDelDeviceDialog() {
        CustomDialog dialog = new CustomDialog(mContext);
        dialog.setTitle(ResourceUtils.getString(R.string.common_dialog_title));
        dialog.setMessage(ResourceUtils.getString(R.string.room_detail_dev_del_hint));
        dialog.setButtonTextRes(R.string.str_gobal_cancel, R.string.str_gobal_ok);
        dialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                // Only the right button, labeled OK by setButtonTextRes, removes the device;
                // either button closes the dialog.
                if (buttonType == CustomDialog.ButtonType.rightButton) {
                    delDevice();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }


}
