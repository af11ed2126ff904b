/*
 * Keeps three lists in step. rowNames and rowProducts hold one entry per list row, with the "all"
 * row at index 0, while rowDevices holds only the device rows, so device row n maps to
 * rowDevices[n - 1]. refresh fills all three and sets a new adapter; the item click reads them
 * back to build the listener call. The constructor already calls refresh, and onCreate only puts
 * the list on screen.
 */
package com.cydalin.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cydalin.R;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.spotmau.coredev.product.ProductInfo;
import com.cydalin.spotmau.coredev.product2.ProductManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Log filter: row 0 is "all", the other rows are the devices DeviceCenter holds, named by their
 * own name or else their product name. The row of the current device (or "all") is checked.
 */
public class DevFilterDialog extends Dialog {
    private final ListView listView;
    private final List<Device> rowDevices = new ArrayList<Device>();
    private final List<String> rowNames = new ArrayList<String>();
    private final List<String> rowProducts = new ArrayList<String>();
    private OnFilterSelectListener listener;

    public DevFilterDialog(Context context, int theme, int productId, String deviceId) {
        super(context, theme);
        listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closes before reporting, and closes even when no listener is set.
                dismiss();
                if (listener == null) {
                    return;
                }
                if (position == 0) {
                    listener.onTypeSelected(0, rowNames.get(0));
                } else {
                    // position indexes the two row lists directly but rowDevices one step back,
                    // since rowDevices has no entry for the "all" row.
                    listener.onDevTypeSelected(position, rowProducts.get(position),
                            rowDevices.get(position - 1).id, rowNames.get(position));
                }
            }
        });
        refresh(productId, deviceId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(listView);
    }

    public void setOnFilterSelectListener(OnFilterSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds the rows from the current device list and checks the row of deviceId; a null or
     * unknown id checks "all". productId names the product of the current device row.
     */
    public void refresh(int productId, String deviceId) {
        rowDevices.clear();
        rowNames.clear();
        rowProducts.clear();
        rowNames.add(ResourceUtils.getString(R.string.filter_all));
        // A null placeholder keeps rowProducts aligned with rowNames; the "all" row has no
        // product.
        rowProducts.add(null);
        // Stays at 0, the "all" row, unless some device matches deviceId.
        int checked = 0;
        List<Device> devices = DeviceCenter.getInstance().getDeviceList();
        if (devices != null) {
            for (Device device : devices) {
                // Null entries are skipped without a row, so row numbers count only real devices.
                if (device == null) {
                    continue;
                }
                boolean current = deviceId != null && deviceId.equals(device.id);
                // The current device's product is looked up by the productId passed in; every
                // other device uses its own productId.
                ProductInfo product = ProductManager.getInstance().getProductInfo(current ? productId : device.productId);
                // A missing product gives an empty name, and that empty text also becomes the row
                // name of a device that has no name of its own.
                String productName = product == null ? "" : product.getName();
                rowDevices.add(device);
                rowProducts.add(productName);
                rowNames.add(StringUtils.isEmpty(device.name) ? productName : device.name);
                if (current) {
                    // The index of the row just added; if several devices share the id, the last
                    // one is checked.
                    checked = rowNames.size() - 1;
                }
            }
        }
        // A fresh adapter is set on each refresh, so a second call shows the rebuilt rows.
        listView.setAdapter(new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_list_item_single_choice, rowNames));
        listView.setItemChecked(checked, true);
    }
}
