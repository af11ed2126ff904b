/*
 * Shows one device row inside a zone list: icon, a name view disabled when the device is offline,
 * an optional divider, and, in edit mode, a drag handle and a delete icon. Edit mode holds
 * whenever an ItemTouchHelper is passed in. The handle then starts a drag on touch-down, and the
 * delete icon reports the bound device to an ItemRemoveListener. Outside edit mode, a long press
 * by the family head on a non-fixed zone opens a bottom menu. Its first entry, after confirmation,
 * rebinds the device to the first zone returned by the family device service.
 */
package com.cydalin.ui.zone.bean;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import app.component.AppServices;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.smartdoor.SmartDoorDevice;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.device.adapter.DeviceAdapterUtils;
import com.cydalin.ui.device.view.DeviceIconView;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.ui.usr.utils.BottomListPopupWindow;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.zonebatch.adapter.ItemRemoveListener;

/**
 * 分区下的设备列表Item
 */
public class ZoneDevViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {

    private static final String TAG = "ZoneDevListItem";
    /**
     * Device from the latest bind. The delete click and the removal request both read it, so they
     * act on whatever device the recycled holder currently shows.
     */
    private DeviceBase mDevice;
    private DeviceIconView mIconView;
    private TextView mNameView;
    private ImageView mMidLine;
    private ImageView mHandleView;
    private ImageView mIvDel;

    private Context mContext;
    private ZoneDevEditPopup mZoneDevEditPopwindow;

    /**
     * Drag helper. Null means the list is not in edit mode. Both the constructor and each bind
     * replace it.
     */
    private androidx.recyclerview.widget.ItemTouchHelper mHelper;
    private ZoneGroup mGroup;

    ItemRemoveListener mItemDelListener;

    public ZoneDevViewHolder(Context context, View itemView, ZoneGroup groupInfo, androidx.recyclerview.widget.ItemTouchHelper helper) {
        super(itemView);
        mHelper = helper;
        mContext = context;
        mGroup = groupInfo;
        mIconView = (DeviceIconView) itemView.findViewById(R.id.view_dev_icon);
        mNameView = (TextView) itemView.findViewById(R.id.dev_name_view);
        mHandleView = (ImageView) itemView.findViewById(R.id.dev_handle_view);
        mMidLine = (ImageView) itemView.findViewById(R.id.zonedev_midline);
        mIvDel = (ImageView) itemView.findViewById(R.id.dev_handle_del);
        // Before the first bind, the delete icon is made INVISIBLE rather than GONE, so the row
        // keeps its width. Bind uses GONE for the same case.
        if (mHelper == null) {
            mHandleView.setVisibility(View.GONE);
            mIvDel.setVisibility(View.INVISIBLE);
        } else {
            mHandleView.setVisibility(View.VISIBLE);
            mIvDel.setVisibility(View.VISIBLE);
        }

        mIvDel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mItemDelListener != null) {
                    mItemDelListener.onItemRemoved(mDevice);
                }
            }
        });
        // The handle is visible only while mHelper is set, so startDrag is reached only in edit
        // mode. Returning false leaves the touch event to further handling.
        mHandleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    mHelper.startDrag(ZoneDevViewHolder.this);
                }
                return false;
            }
        });
        // 监听条目点击
        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        // 长触条目出现编辑弹窗
        itemView.setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(View v) {
        // The menu is offered only to the family head, only when the zone is not fixed, and only
        // outside edit mode (mHelper null). The long press is consumed in every case, so no click
        // follows it.
        if (FamilyStorage.isFamilyHead()) {
            if (!AppServices.getFamilyDeviceService().isFixedZone(mGroup) && mHelper == null && FamilyStorage.isFamilyHead()) {
                showEditPopwin(v);
            }
        }
        return true;
    }

    private void showEditPopwin(View v) {
        // The popup is created once and reused. mContext must be an Activity, or the cast fails.
        if (null == mZoneDevEditPopwindow) {
            mZoneDevEditPopwindow = new ZoneDevEditPopup((Activity) mContext);
        }
        mZoneDevEditPopwindow.showAtBottom(v);
    }

    /**
     * 门锁类设备默认不显示拖拽和删除控件的重载。
     */
    public void bind(DeviceBase device, boolean isShowMidLine, androidx.recyclerview.widget.ItemTouchHelper helper) {
        this.bind(device, isShowMidLine, helper, false);
    }

    public void setItemDelListener(ItemRemoveListener itemDelListener) {
        mItemDelListener = itemDelListener;
    }

    /**
     * In edit mode, isPreDelay lets door locks and smart doors show the handle and delete icon.
     * Without it they get a hidden handle and an INVISIBLE delete icon that still holds its space.
     * Other devices show both whenever a helper is set.
     */
    public void bind(DeviceBase device, boolean isShowMidLine, androidx.recyclerview.widget.ItemTouchHelper helper, boolean isPreDelay) {
        mHelper = helper;
        mDevice = device;
        mIconView.setIconByDevice(mDevice);
        mNameView.setText(DeviceAdapterUtils.getDeviceName(mDevice));

        // An offline device gets a disabled name view. Each bind sets the enabled state again, so
        // a recycled row never keeps a stale state.
        boolean isdisable = DeviceAdapterUtils.isDeviceOffline(mDevice);
        mNameView.setEnabled(!isdisable);

        if (isShowMidLine) {
            mMidLine.setVisibility(View.VISIBLE);
        } else {
            mMidLine.setVisibility(View.GONE);
        }

        if (mHelper == null) {
            mHandleView.setVisibility(View.GONE);
            mIvDel.setVisibility(View.GONE);
        } else {
            if (mDevice instanceof DoorLock || mDevice instanceof SmartDoorDevice) {
                if (isPreDelay) {
                    mHandleView.setVisibility(View.VISIBLE);
                    mIvDel.setVisibility(View.VISIBLE);
                } else {
                    mHandleView.setVisibility(View.GONE);
                    mIvDel.setVisibility(View.INVISIBLE);
                }

            } else {
                mHandleView.setVisibility(View.VISIBLE);
                mIvDel.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Inner class, so it can read the holder's mDevice and mContext when removing. Its menu
     * entries come from a string array resource.
     */
    public class ZoneDevEditPopup extends BottomListPopupWindow {
        private CustomDialog mDialogRemove;

        /**
         * Field initializers run after super(context) returns, so this dialog uses the mActivity
         * that the superclass constructor leaves.
         */
        private LoadingDialog mProgressUtil = new LoadingDialog(mActivity);

        public ZoneDevEditPopup(Activity context) {
            super(context);
            initData();
        }

        private void initData() {
            setData(mActivity.getResources().getStringArray(R.array.region_detail_remove_item_menu));
            setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the first menu entry has an action. Any tap, including that one, closes
                    // the menu.
                    if (position == 0) {
                        showConfirmDialog();
                    }
                    dismiss();
                }
            });
        }

        /**
         * 显示（二次）确认弹窗
         */
        private void showConfirmDialog() {
            // A fresh dialog is built on every request. Only the right (confirm) button starts the
            // removal, after dismissing the dialog.
            mDialogRemove = new CustomDialog(mActivity);
            mDialogRemove.setMessageRes(R.string.region_detail_remove_dev_confirm);
            mDialogRemove.setButtonTextRes(R.string.common_cancel, R.string.common_ok);
            mDialogRemove.setDialogCallback(new CustomDialog.DialogCallback() {

                @Override
                public void DialogsCallBack(CustomDialog.ButtonType btnType, CustomDialog dialog) {
                    switch (btnType) {
                        case leftButton:
                            dialog.dismiss();
                            break;
                        case rightButton:
                            dialog.dismiss();
                            toRemoveDevFromZone();
                            break;
                        default:
                            break;
                    }

                }
            });
            mDialogRemove.show();
        }

        /**
         * 从区域中删除设备：将设备移回固定分组
         */
        private void toRemoveDevFromZone() {
            // Sends a one-element device list to bindZoneDevices with the first zone as the
            // target. The callback hides the loading dialog whatever the result, and only a code
            // other than 200 shows a failure toast.
            mProgressUtil.showLoading(ResourceUtils.getString(R.string.region_detail_remove_item_ing));
            AppServices.getFamilyDeviceService().bindZoneDevices(getFixedGroup(), Arrays.asList(new DeviceBase[]{ZoneDevViewHolder.this.mDevice}), new ResultCallback<ZoneGroup>() {

                @Override
                public void onResultCallback(int errorCode, ZoneGroup data) {
                    mProgressUtil.hideLoading();
                    SpLogger.logDebug(TAG, "toRemoveDevFromZone:status=" + errorCode);
                    if (errorCode != 200) {
                        ToastUtil.showShort(ZoneDevViewHolder.this.mContext, R.string.region_detail_remove_item_fail);
                    }
                }
            });
        }

        /**
         * Returns element 0 of getAllZones, so that list must hold at least one zone.
         */
        private ZoneGroup getFixedGroup() {
            ZoneGroup vgroup = AppServices.getFamilyDeviceService().getAllZones().get(0);
            ZoneGroup fixedngroup = vgroup;
            return fixedngroup;
        }
    }
}
