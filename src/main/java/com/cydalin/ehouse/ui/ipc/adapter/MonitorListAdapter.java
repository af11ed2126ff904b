/*
 * Shows devices as MonitorListItem rows, inflating each from the monitor item layout and passing
 * its DeviceItem to the row's bind, with the device list held by BaseDeviceListAdapter.
 */
package com.cydalin.ehouse.ui.ipc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.cydalin.common.util.LogUtils;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.ehouse.ui.device.adapter.BaseDeviceListAdapter;
import com.cydalin.ehouse.ui.device.bean.DeviceItem;
import com.cydalin.spotmau.R;

import java.util.List;

public class MonitorListAdapter extends BaseDeviceListAdapter implements AbsListView.RecyclerListener {
    private static final String TAG = "MonitorListAdapter";

    public MonitorListAdapter(Context ctx, List<Device> deviceList) {
        super(ctx, deviceList);
    }

    @Override
    public void bindView(View v, DeviceItem dev) {
        if (!(v instanceof MonitorListItem)) {
            // A view of another type is logged and left unbound.
            LogUtils.e(TAG, "Unexpected bound view: " + v);
        } else {
            MonitorListItem itemView = (MonitorListItem) v;
            itemView.bind(dev);
        }
    }

    @Override
    public View newView(ViewGroup parent) {
        LogUtils.d(TAG, "inflating new view");
        View v = getLayoutInflater().inflate(R.layout.adapter_monitor_list_item, parent, false);
        return v;
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        MonitorListItem item = (MonitorListItem) view;
    }

    /**
     * 列表项Item 点击 回调
     * 
     * @param p
     */
    public void onItemClicked(int p) {
        DeviceItem item;
        for (int i = 0; i < mDeviceItemList.size(); i++) {
            item = mDeviceItemList.get(i);
            if (item != null) {
                if (i == p) {
                    // At most one item stays selected: the clicked item toggles and all others
                    // clear. Clicking position 2 while it is already selected therefore leaves
                    // nothing selected.
                    item.selected = !item.selected;
                } else {
                    item.selected = false;
                }
            }
        }
        notifyDataSetChanged();
    }

}
