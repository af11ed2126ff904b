/*
 * Turns the device list into DeviceListItem rows on top of BaseDeviceListAdapter, inflating
 * device_list_item for new rows and rebinding reused ones. A row is unbound before each rebind and
 * also when the list moves it to its scrap heap, so no row keeps the previous device's state.
 */
package com.cydalin.ehouse.ui.device.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.cydalin.business.product.bean.ProductType;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.ehouse.ui.device.bean.DeviceItem;
import com.cydalin.spotmau.R;

import java.util.List;

public class DeviceListAdapter extends BaseDeviceListAdapter implements AbsListView.RecyclerListener {

    private static final String TAG = "DeviceListAdapter";

    public DeviceListAdapter(Context context, List<Device> devices) {
        super(context, devices);

    }

    @Override
    public void bindView(View itemView, DeviceItem devItem) {
        // Views of any other type are logged and left unbound.
        if (!(itemView instanceof DeviceListItem)) {
            Log.e(TAG, "Unexpected bound view: " + itemView);
            return;
        }

        DeviceListItem item = (DeviceListItem) itemView;
        item.unbind();
        //绑定item
        item.bind(devItem);
    }

    @Override
    public View newView(ViewGroup parent) {
        Log.d(TAG, "inflating new view");

        return getLayoutInflater().inflate(R.layout.device_list_item, parent, false);
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        // AbsListView calls this when it recycles a row; the cast assumes every row is a
        // DeviceListItem.
        DeviceListItem item = (DeviceListItem) view;
        item.unbind();
    }

    /**以下设备无需显示*/
    @Override
    public int[] getExcludedPIds() {
        // Each call returns a new one-element array holding the IPC product id.
        return new int[]{ProductType.IPC.id};
    }
}
