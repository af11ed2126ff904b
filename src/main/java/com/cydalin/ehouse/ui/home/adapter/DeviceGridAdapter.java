/*
 * Feeds a grid of devices through the base device adapter, leaving out IPC devices and padding
 * short lists with placeholder FakeDevice entries so the grid shows at least four cells.
 * changeData builds the final device list, converts it with convertToDeviceItem into
 * mDeviceItemList and notifies the grid. bindView then rebinds each DeviceGridItem cell after
 * unbinding its previous item. onMovedToScrapHeap unbinds cells that leave the screen.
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
 * 设备grid adapter
 */
public class DeviceGridAdapter extends BaseDeviceListAdapter implements
        AbsListView.RecyclerListener {
    private static final String TAG = "DeviceGridAdapter";

    public DeviceGridAdapter(Context context, List<Device> deviceList) {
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
        // Views that are not DeviceGridItem are logged and skipped without binding.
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
        // Cells come from adapter_item_grid_device, inflated with the parent for layout params but
        // not attached to it.
        View v = getLayoutInflater().inflate(R.layout.adapter_item_grid_device,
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
        LogUtils.d(TAG, "changeData..." + deviceList);
        List<Device> finalList = new ArrayList<Device>();
        if (deviceList != null) {
            List<Device> filterList = new ArrayList<Device>();
            for (Device dev : deviceList) {
                // Null entries and devices whose productId equals the IPC id are dropped.
                if (dev != null && dev.productId != ProductType.IPC.id) {
                    filterList.add(dev);
                }
            }
            // With no remaining devices the grid gets four placeholders: one with id "-222" and
            // three built as "-33" + i, giving "-331", "-332" and "-333".
            if (filterList.size() == 0) {
                Device devWifi = new FakeDevice("-222", -1);
                finalList.add(devWifi);
                for (int i = 1; i < 4; i++) {
                    Device devWifi1 = new FakeDevice("-33" + i, -1);
                    finalList.add(devWifi1);
                }
            } else if (filterList.size() < 4) {
                // finalList now refers to filterList itself, so the padding is appended to the
                // filtered list; with two real devices i runs from 2 to 3 and adds "-332" and
                // "-333", for four cells.
                finalList = filterList;
                for (int i = filterList.size(); i < 4; i++) {
                    Device devWifi2 = new FakeDevice("-33" + i, -1);
                    finalList.add(devWifi2);
                }
            } else {
                // Four or more real devices are shown as they are, with no placeholders.
                finalList = filterList;
            }
        } else {
            // A null input list is handled like an empty one and yields the same four
            // placeholders.
            Device devWifi = new FakeDevice("-222", -1);
            finalList.add(devWifi);
            for (int i = 1; i < 4; i++) {
                Device devWifi1 = new FakeDevice("-33" + i, -1);
                finalList.add(devWifi1);
            }
        }
        // mDeviceItemList belongs to the base adapter, so replacing it before notifyDataSetChanged
        // makes the grid read the new items.
        mDeviceItemList = convertToDeviceItem(finalList);
        notifyDataSetChanged();
    }

    @Override
    public int[] getExcludedPIds() {
        // Returns a new array holding only the IPC product id, the same id that changeData filters
        // out.
        return new int[] {
            ProductType.IPC.id
        };
    }
}
