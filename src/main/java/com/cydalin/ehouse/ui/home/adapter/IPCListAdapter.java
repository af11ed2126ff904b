/*
 * Shows only IPC devices, using the base device adapter and DeviceGridItem cells inflated from
 * adapter_ipc_list_item. changeData keeps the devices whose productId is the IPC id and puts one
 * placeholder FakeDevice in their place when none are found. It then converts the result into
 * mDeviceItemList and notifies the list, after which bindView unbinds and rebinds each recycled
 * cell.
 */
package com.cydalin.ehouse.ui.home.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.cydalin.business.product.bean.ProductType;
import com.cydalin.common.util.LogUtils;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.core.hal.bean.FakeDevice;
import com.cydalin.ehouse.ui.device.adapter.BaseDeviceListAdapter;
import com.cydalin.ehouse.ui.device.bean.DeviceItem;
import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;

/**
 * IPC列表adapter
 */
public class IPCListAdapter extends BaseDeviceListAdapter implements
        AbsListView.RecyclerListener {
    private static final String TAG = "IPCListAdapter";

    public IPCListAdapter(Context context, List<Device> deviceList) {
        super(context, deviceList);
    }

    /**
     * Binds the given View (which was previously returned by
     * {@link #newView(ViewGroup)}) to the given device item.
     * 
     * @param view The previously created view.
     * @param dev The data from which the view should be bound.
     */
    @Override
    public void bindView(View view, DeviceItem dev) {
        // Cells that are not DeviceGridItem are logged and left unbound.
        if (!(view instanceof DeviceGridItem)) {
            Log.e(TAG, "Unexpected bound view: " + view);
            return;
        } else {
            DeviceGridItem layout = (DeviceGridItem)view;
            layout.unbind();
            layout.bind(dev);
        }

    }

    @Override
    public View newView(ViewGroup parent) {
        Log.d(TAG, "inflating new view");
        // Inflated with the parent for layout params but not attached; the list adds the view
        // itself.
        View v = getLayoutInflater().inflate(R.layout.adapter_ipc_list_item,
                parent, false);
        return v;
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        DeviceGridItem playlistList = (DeviceGridItem)view;
        playlistList.unbind();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.cydalin.ehouse.ui.device.adapter.BaseDeviceListAdapter
     * #changeData(java.util.List)
     */
    @Override
    public void changeData(List<Device> deviceList) {
        LogUtils.d(TAG, "changeData...");
        if (deviceList != null) {
            List<Device> finalList = new ArrayList<Device>();
            List<Device> filterList = new ArrayList<Device>();
            for (Device dev : deviceList) {
                // Only non-null devices with the IPC product id are kept, the reverse of the grid
                // adapter's filter.
                if (dev != null && dev.productId == ProductType.IPC.id) {
                    filterList.add(dev);
                }
            }
            // With no IPC devices the list shows a single placeholder with id "-222" instead of
            // being empty.
            if (filterList.size() == 0) { // 没有IPC
                Device devWifi = new FakeDevice("-222", -1);
                finalList.add(devWifi);
            } else {
                finalList = filterList;
            }
            mDeviceItemList = convertToDeviceItem(finalList);
        } else {
            // A null input sets the base field to null rather than to a placeholder list.
            mDeviceItemList = null;
        }

        notifyDataSetChanged();
    }
}
