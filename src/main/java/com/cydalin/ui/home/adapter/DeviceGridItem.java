/*
 * Renders one cell of the device grid or list. bind either draws a fixed cell chosen by the device
 * id (a more cell, an add cell or an empty placeholder) or gives the name and status views to the
 * DeviceItem, passing itself as the DeviceItemListener. The click handlers forward to the bound
 * DeviceItem after its own check, and unbind resets text, colour and icon for reuse.
 */
package com.cydalin.ui.home.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.common.util.Logger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.ui.device.bean.DeviceItem;
import com.cydalin.ui.device.view.DeviceIconView;
import com.cydalin.spotmau.R;

/**
 * 设备网格
 *
 */
public class DeviceGridItem extends RelativeLayout implements DeviceItem.DeviceItemListener {

    private TextView nameView;
    private DeviceIconView iconView;
    private DeviceItem deviceItem;
    private TextView statusView;

    public DeviceGridItem(Context context) {
        super(context);
    }

    public DeviceGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Restores the name colour that onDeviceOffline greyed and clears the icon; the status view is
     * left to bind, which hides it.
     */
    public void unbind() {
        Logger.debug("DeviceGridItem", "unbind");
        nameView.setText("");
        nameView.setTextColor(ResourceUtils.getColor(R.color.text_gray));
        iconView.setBackgroundResource(0);
        iconView.setIconByDevice(null);
    }

    /**
     * Each call first makes icon and name visible and hides status, so a reused cell does not keep
     * the last cell's visibility. devItem and its device id must be non-null.
     */
    public void bind(DeviceItem devItem) {
        this.deviceItem = devItem;
        Logger.debug("DeviceGridItem", "bind:devItem=" + devItem);
        iconView.setVisibility(VISIBLE);
        nameView.setVisibility(VISIBLE);
        statusView.setVisibility(GONE);
        // The special ids are compared as exact strings; only ids outside them get a device icon
        // and a DeviceItem binding.
        if (devItem.device.id.equals("-111")) {
            iconView.setBackgroundResource(R.drawable.discovery_add_more);
            nameView.setText("更多");
        } else if (devItem.device.id.equals("-222")) {
            iconView.setVisibility(GONE);
            nameView.setText("添加设备");
        } else if (devItem.device.id.equals("empty-item-331")
                || devItem.device.id.equals("empty-item-332")
                || devItem.device.id.equals("empty-item-333")) {
            // Placeholder cells keep their grid slot but show neither icon nor name.
            iconView.setVisibility(GONE);
            nameView.setVisibility(GONE);

        } else {
            iconView.setIconByDevice(devItem.device);
            statusView.setVisibility(GONE);
            // The status view stays hidden here and is shown only by onDeviceOffline.
            devItem.bind(nameView, this, statusView, false);
        }

    }

    @Override
    public int getItemType() {
        return 0;
    }

    /**
     * Does nothing before bind. Grid clicks open the control page once checkGridDeviceClick
     * passes (it keeps offline control devices closed), list clicks after checkDeviceClick.
     */
    public void onGridClick() {
        if (null == deviceItem) {
            return;
        }
        if (deviceItem.checkGridDeviceClick(getContext())) {
            deviceItem.onShowControlPage(getContext());
        }
    }

    public void onListClick() {
        if (null == deviceItem) {
            return;
        }
        if (deviceItem.checkDeviceClick(getContext())) {
            deviceItem.onShowControlPage(getContext());

        }
    }

    public DeviceItem getDeviceItem() {
        return deviceItem;
    }

    @Override
    public void onDeviceOffline() {
        // Shows the offline text in the status view and greys it and the name; unbind restores the
        // name colour.
        statusView.setVisibility(VISIBLE);
        nameView.setTextColor(ResourceUtils.getColor(R.color.gray));
        statusView.setText(ResourceUtils.getString(R.string.device_offline));
        statusView.setTextColor(ResourceUtils.getColor(R.color.gray));
    }

    @Override
    public void onDeviceConnect() {

    }

    @Override
    public void onDeviceSleep() {
        // A sleeping device wakes on demand: it is shown like a connected one, status hidden.
    }



    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameView = findViewById(R.id.deviceLabel);
        iconView = findViewById(R.id.deviceIcon);
        statusView = findViewById(R.id.deviceDesc);
    }

}
