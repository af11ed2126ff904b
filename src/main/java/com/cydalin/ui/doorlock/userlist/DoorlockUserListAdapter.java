/*
 * List adapter for a door lock's users. It picks the row binder from the device type and wires tap
 * and long-press handling onto each row. createViewHolder looks the device up by id. It uses the
 * time-based holder when the device is a DoorLock reporting isProduct2002Or2003, and the
 * method-based holder otherwise. The same check sets isAdvanced, which the long-press popup reads.
 * Taps go to the ValueCallback2 listener and long presses open a popup that reports to the
 * OnPopwindowClickListener.
 */
package com.cydalin.ui.doorlock.userlist;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.ui.base.BaseListAdapter;
import com.cydalin.ui.base.BaseViewHolder;
import com.cydalin.ui.doorlock.connect.DoorLockDialogs;
import com.cydalin.ui.doorlock.interfaces.OnPopwindowClickListener;
import com.cydalin.ui.doorlock.interfaces.ValueCallback2;

import java.util.List;

public class DoorlockUserListAdapter extends BaseListAdapter<DLockAdapterInfo> {

    /**
     * Replaced on every createViewHolder call, so it refers to the most recently created holder.
     */
    private BaseViewHolder itemAdapter;
    /**
     * False until the first holder is created, and passed to the long-press popup.
     */
    private boolean isAdvanced;

    private ValueCallback2 clickListener;
    private OnPopwindowClickListener popupListener;

    private String deviceId;

    public DoorlockUserListAdapter(List<DLockAdapterInfo> items, Activity activity, String deviceId) {
        super(items, activity);
        this.deviceId = deviceId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Listeners are attached on every getView call so the captured position always matches the
        // row being shown.
        View view = super.getView(position, convertView, parent);

        view.setOnClickListener(new View.OnClickListener() { //设置点击事件
            @Override
            public void onClick(View v) {
                if (clickListener == null) {
                    return;
                }

                // Passes the constant 2 together with the tapped row's position.
                clickListener.onValue(2, position);
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() { //设置长按事件
            @Override
            public boolean onLongClick(View v) {
                if (popupListener == null) {
                    return false;
                }

                DoorLockDialogs.createUserListPopup(activity, position, isAdvanced, popupListener).showAtBottom(v);
                // Returning false leaves the long press unconsumed, so the framework may still
                // deliver the tap listener on release.
                return false;
            }
        });

        return view;
    }

    @Override
    public BaseViewHolder createViewHolder(Activity activity) {
        // An unknown id or a non-DoorLock device falls through to the method-based holder.
        DeviceBase deviceBase = DeviceCenter.getInstance().getDevice(deviceId);
        isAdvanced = deviceBase instanceof DoorLock && ((DoorLock)deviceBase).isProduct2002Or2003();
        if (isAdvanced) {
            itemAdapter = new DoorlockTimeUserAdapter(activity);
        } else {
            itemAdapter = new DoorlockMethodUserAdapter(activity);
        }
        return itemAdapter;
    }

    public void setClickListener(ValueCallback2 listener) {
        this.clickListener = listener;
    }

    public void setPopupListener(OnPopwindowClickListener popupListener) {
        this.popupListener = popupListener;
    }
}
