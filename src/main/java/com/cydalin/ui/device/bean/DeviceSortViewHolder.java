/*
 * Row holder for the device sort list, showing an icon, a name, an optional middle line, a drag
 * handle and a delete button. Touching the handle starts a drag through ItemTouchHelper. The
 * delete button checks family-head rights and then opens either the MDB-specific or the general
 * delete dialog for the bound device. The constructor sets handle visibility from the helper given
 * then, and bind replaces the helper and recomputes visibility. Deleting needs bind to have run
 * and mContext to be an Activity.
 */
package com.cydalin.ui.device.bean;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.device.adapter.DeviceAdapterUtils;
import com.cydalin.ui.device.view.DeviceIconView;
import com.cydalin.ui.device.manage.DeviceDialogs;
import com.cydalin.ui.zonebatch.adapter.ItemRemoveListener;

public class DeviceSortViewHolder extends RecyclerView.ViewHolder{
    private static final String TAG = "DeviceSortItem";
    private Context mContext;
    ItemRemoveListener mItemDelListener;
    private DeviceIconView mIconView;
    private TextView mNameView;
    private ImageView mHandleView;
    private ImageView mMidLine;
    private ImageView mIvDel;
    private RelativeLayout sortItem;
    /**
     * Set by bind and read by the delete click. It is null before the first bind.
     */
    private DeviceBase mDevice;
    /**
     * Replaced on each bind, so a recycled holder follows the helper of its latest bind.
     */
    private ItemTouchHelper mHelper;

    public DeviceSortViewHolder(Context context, View itemView, ItemTouchHelper _helper) {
        super(itemView);
        mHelper = _helper;
        mContext = context;
        mIconView = (DeviceIconView) itemView.findViewById(R.id.view_dev_icon);
        mNameView = (TextView) itemView.findViewById(R.id.dev_name_view);
        mHandleView =  (ImageView) itemView.findViewById(R.id.dev_handle_view);
        mMidLine = (ImageView) itemView.findViewById(R.id.zonedev_midline);
        mIvDel = (ImageView) itemView.findViewById(R.id.dev_handle_del);
        sortItem = (RelativeLayout) itemView.findViewById(R.id.sort_item);
        // Without a helper the handle is gone and delete is INVISIBLE here, while bind uses GONE
        // for the same case.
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
                // 非家庭管理员无权删除设备
                if (!FamilyStorage.isFamilyHead()) {
                    Toast.makeText(mContext, R.string.not_header_cant_del_dev, Toast.LENGTH_SHORT).show();
                } else {
                    // MDB devices get their own confirmation. Both paths pass false as the third
                    // argument.
                    if(mDevice instanceof MdbIpcDevice){
                        // A non-Activity context would make this cast throw ClassCastException.
                        DeviceDialogs.confirmMdbDelete((Activity)mContext, mDevice, false);
                    }else{
                        DeviceDialogs.deleteDeviceDialog((Activity)mContext, mDevice, false);
                    }
                }
            }
        });

        mHandleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //noinspection deprecation
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    mHelper.startDrag(DeviceSortViewHolder.this);
                }
                // Returning false leaves the event unconsumed.
                return false;
            }
        });
    }

    public void bind(DeviceBase item, boolean showMid, ItemTouchHelper _helper, boolean showCheckItem, boolean checked) {
        mHelper = _helper;
        mDevice = item;
        // The status-aware icon setter takes false as its second argument.
        mIconView.setIconByDeviceWithStatus(item, false);

        mNameView.setText(DeviceAdapterUtils.getDeviceName(mDevice));
        if (showMid) {
            mMidLine.setVisibility(View.VISIBLE);
        }else{
            mMidLine.setVisibility(View.GONE);
        }
        // No helper hides both controls. With a helper, a non-head user's delete button is
        // INVISIBLE, keeping its space, while a head sees it. The click handler checks rights
        // again.
        if (mHelper == null) {
            mHandleView.setVisibility(View.GONE);
            mIvDel.setVisibility(View.GONE);
        } else {
            mHandleView.setVisibility(View.VISIBLE);
            if (!FamilyStorage.isFamilyHead()) {
                mIvDel.setVisibility(View.INVISIBLE);
            } else {
                mIvDel.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setItemDelListener(ItemRemoveListener _listener){
        mItemDelListener = _listener;
    }
}
