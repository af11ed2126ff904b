/*
 * Fills one widget slot for an outlet with its name and an on, off or offline icon taken from the
 * real-time status, and toggles the outlet when the slot is tapped. refreshView runs in the
 * constructor and reads the status again on each call. onClick checks the device, connection and
 * status, then chooses between the multi-channel and single-channel toggles, and each command
 * reports its outcome in a toast. isClickable returns false, so NotifyReceiver never forwards this
 * item to LockGoActivity and always calls onClick directly.
 */
package com.cydalin.ui.doorlock.notify;

import android.content.Context;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.outlet.bean.OutletChannel;
import com.cydalin.spotmau.dev.outlet.bean.OutletDevice;
import com.cydalin.spotmau.dev.outlet.bean.OutletStatus;

import java.util.List;

public class OutletNotifyItem extends NotifyItem {
    private OutletDevice outlet;
    private OutletStatus outletStatus;
    public OutletNotifyItem(Context context, LockNotifyManager.WidgetItem listener, RemoteViews views, DeviceBase dev) {
        super(context, listener, views);
        // The cast assumes an OutletDevice; any other device type throws ClassCastException here.
        this.outlet = (OutletDevice)dev;
        refreshView();
    }

    /**
     * The outlet counts as on if ch1 or the last other channel in the list reports 1, and then
     * both ch1 and ch2 are closed; otherwise both are opened. Example: ch1 at 0 and ch2 at 1
     * closes both. A null or empty channel list sends nothing.
     */
    private void toggleAllChannels(OutletStatus status) {
        List<OutletChannel> channels = status.channels;
        if (channels != null && !channels.isEmpty()) {
            int channel1Status = -1;
            int otherChannelStatus = -1;
            for (OutletChannel channel : channels) {
                if (channel != null) {
                    if ("ch1".equals(channel.ch)) {
                        channel1Status = channel.chstatus;
                    } else {
                        otherChannelStatus = channel.chstatus;
                    }
                }
            }
            if (channel1Status == 1 || otherChannelStatus == 1) {
                closeAllChannels();
            } else {
                openAllChannels();
            }
        }
    }

    private void toggleChannels(OutletStatus status) {
        // Product 2403 goes through the single-channel path even when it reports USB channels.
        if (2403 == outlet.productId) {
            toggleSingleChannel(status);
        } else {
            toggleAllChannels(status);
        }
    }

    private void openAllChannels() {
        String[] channelKeys = {"ch1", "ch2"};
        openChannels(channelKeys);
    }

    private void closeAllChannels() {
        String[] channelKeys = {"ch1", "ch2"};
        closeChannels(channelKeys);
    }

    private void openChannels(String[] channelKeys) {
        outlet.openTheOutlet(channelKeys, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean object) {
                // Only code 200 counts as success; any other code shows the failure toast.
                if (code == 200) {
                    Toast.makeText(context, R.string.home_dev_action_suc, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.home_dev_action_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void closeChannels(String[] channelKeys) {
        outlet.closeTheOutlet(channelKeys, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean object) {
                if (code == 200) {

                    Toast.makeText(context, R.string.home_dev_action_suc, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.home_dev_action_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void toggleSingleChannel(OutletStatus status) {
        // Only one-channel outlets toggle here: a first channel at 0 is opened and any other value
        // is closed. Outlets with more channels get a toast and no command.
        if (status.channel_num == 1) {
            List<OutletChannel> channels = status.channels;
            if (channels != null && !channels.isEmpty()) {
                if (channels.get(0).chstatus == 0) {
                    String[] channelKey = {"ch1"};
                    openChannels(channelKey);
                } else {
                    String[] channelKey = {"ch1"};
                    closeChannels(channelKey);
                }
            }
        } else {
            ToastUtil.showShort(context, R.string.widget_out_action_end);
        }
    }

    @Override
    public void onClick() {
        if (outlet == null) {
            Toast.makeText(context, R.string.global_invalid_device, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!outlet.isRemoteConnected()) {
            Toast.makeText(context, R.string.device_offline, Toast.LENGTH_SHORT).show();
            return;
        }
        // The status is read again on each tap rather than taken from the value cached by
        // refreshView.
        outletStatus = (OutletStatus) outlet.transformRealTimeStatus(outlet.getRealTimeStatus());
        if (outletStatus == null) {
            Toast.makeText(context, R.string.home_dev_no_status, Toast.LENGTH_SHORT).show();
            return;
        }
        // Outlets that report USB channels go through toggleChannels; the rest use the
        // single-channel path.
        if (outlet.getUsbChannelNumber() > 0) {
            toggleChannels(outletStatus);
        } else {
            toggleSingleChannel(outletStatus);
        }
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    /**
     * Returns the offline icon when the outlet is disconnected or when there is no status or no
     * channel. Otherwise the first channel decides: 0 means off and any other value means on.
     */
    private int getStatusIcon(OutletStatus status) {
        if (!outlet.isRemoteConnected()) {
            return R.drawable.widget_icon_outlet_offline;
        }
        if (status != null && status.channels != null) {
            List<OutletChannel> channelList = status.getChannels();
            if (channelList == null || channelList.isEmpty()) {
                return R.drawable.widget_icon_outlet_offline;
            }
            return (channelList.get(0).chstatus == 0) ? R.drawable.widget_icon_outlet_off : R.drawable.widget_icon_outlet_on;
        }
        return R.drawable.widget_icon_outlet_offline;
    }

    public void refreshView() {
        outletStatus = (OutletStatus) outlet.transformRealTimeStatus(outlet.getRealTimeStatus());
        views.setTextViewText(listener.textId, outlet.name);
        views.setImageViewResource(listener.iconId, getStatusIcon(outletStatus));
    }
}
