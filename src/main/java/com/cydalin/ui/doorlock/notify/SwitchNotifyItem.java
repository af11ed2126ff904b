/*
 * Shows a multi-channel switch device as a widget entry and toggles it when tapped. refresh reads
 * the real-time status into switchStatus and draws the name plus an icon that depends on
 * connectivity and channel states. onClick re-reads the status and turns every channel off if any
 * channel is on, otherwise turns all of them on. Both paths go through controlChannels, which
 * sends the command and, on success, updates the cached channel statuses. The constructor calls
 * refresh, so the views and switchStatus are set before any click.
 */
package com.cydalin.ui.doorlock.notify;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.switcher2.SwitchStatus;
import com.cydalin.spotmau.dev.switcher2.SwitcherDevice;

import java.util.Arrays;
import java.util.List;

public class SwitchNotifyItem extends NotifyItem {

    private SwitcherDevice device;
    private SwitchStatus switchStatus;

    /**
     * The DeviceBase argument is cast to SwitcherDevice here, so passing a device of another type
     * throws ClassCastException at construction.
     */
    public SwitchNotifyItem(Context context, LockNotifyManager.WidgetItem widgetItem, RemoteViews remoteViews, DeviceBase device) {
        super(context, widgetItem, remoteViews);
        this.device = (SwitcherDevice) device;
        refresh();
    }


    /**
     * Both helpers act on every channel in the cached status, not on a single chosen channel.
     */
    private void switchOff() {
        controlChannels(getChannelIds(), false);
    }

    private void switchOn() {
        controlChannels(getChannelIds(), true);
    }

    /**
     * Shows the offline toast itself when the device is not connected, so callers only need to
     * return on false.
     */
    private boolean checkConnected() {
        if (!device.isRemoteConnected()) {
            showControlError(-1);
            return false;
        }
        return true;
    }

    /**
     * Returns null when no status is cached. controlChannels turns that null into the -3 error
     * toast instead of sending a command.
     */
    private String[] getChannelIds() {
        if (switchStatus != null) {
            String[] channelIds = new String[switchStatus.channels.size()];
            for (int i = 0; i < channelIds.length; ++i) {
                channelIds[i] = switchStatus.channels.get(i).id;
            }
            return channelIds;
        }
        return null;
    }

    public void refresh() {
        switchStatus = (SwitchStatus) device.transformRealTimeStatus(device.getRealTimeStatus());
        views.setTextViewText(listener.textId, device.name);
        updateStatusIcon(switchStatus);
    }

    /**
     * The checks run from cheapest to most specific: missing device, offline device, and then
     * missing status. Each one stops the click with its own toast. An empty or null channel list
     * does nothing and shows no message.
     */
    @Override
    public void onClick() {
        if (device == null) {
            Toast.makeText(context, R.string.global_invalid_device, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!device.isRemoteConnected()) {
            Toast.makeText(context, R.string.device_offline, Toast.LENGTH_SHORT).show();
            return;
        }

        switchStatus = (SwitchStatus) device.transformRealTimeStatus(device.getRealTimeStatus());
        if (switchStatus == null) {
            Toast.makeText(context, R.string.home_dev_no_status, Toast.LENGTH_SHORT).show();
            return;
        } else {
            final List<SwitchStatus.Channel> channels = switchStatus.channels;
            if (channels != null && !channels.isEmpty()) {
                // A single channel that is on is enough to choose off. For channel statuses [0, 1,
                // 0], the loop finds the second channel and switches all three off. With [0, 0,
                // 0], it falls through and switches all on.
                for (SwitchStatus.Channel channel : channels) {
                    if (1 == channel.status) {
                        switchOff();
                        return;
                    }
                }
                switchOn();
            }
        }

    }

    @Override
    public boolean isClickable() {
        return false;
    }

    /**
     * Checks run in order: a null id array or null flag gives error -3, then a disconnected device
     * gives -1. Only after both pass is the command sent through device.on or device.off.
     */
    public void controlChannels(final String[] channelIds, final Boolean isOn) {
        if (channelIds == null || isOn == null) {
            showControlError(-3);
            return;
        }

        if (!checkConnected()) {
            return;
        }

        SpLogger.logDebug("SwitcherNotifyItem", "start control channelIds:" + Arrays.asList(channelIds) + ",isOn=" + isOn + ",mDevId=" + device.id);
        ResultCallback<Boolean> switchCallback = new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int status, Boolean aBoolean) {
                SpLogger.logDebug("SwitcherNotifyItem", "control callback status:" + status + ", channelIds:" + Arrays.asList(channelIds) + ",isOn=" + isOn + ",mDevId=" + device.id);

                // On success, only the cached switchStatus is changed. The channel whose id
                // matches each sent id gets status 1 or 0. The views are not redrawn here, so the
                // icon updates on the next refresh. Any non-200 status gives the -2 failure toast.
                if (200 == status) {
                    for (int i = 0; i < channelIds.length; i++) {
                        if (switchStatus == null || switchStatus.getChannels() == null) {
                            continue;
                        }
                        String channelID = channelIds[i];
                        List<SwitchStatus.Channel> channelList = switchStatus.getChannels();
                        for (SwitchStatus.Channel channel : channelList) {
                            if (channel.id.equals(channelID)) {
                                channel.status = isOn ? 1 : 0;
                            }
                        }
                    }
                } else {
                    showControlError(-2);
                }
            }
        };
        if (isOn) {
            device.on(channelIds, switchCallback);
        } else {
            device.off(channelIds, switchCallback);
        }
    }

    /**
     * Codes other than -1, -2 and -3 show nothing.
     */
    private void showControlError(int errorCode) {
        switch (errorCode) {
            case -1:
                Toast.makeText(context, R.string.device_offline, Toast.LENGTH_SHORT).show();
                break;
            case -2:
                Toast.makeText(context, R.string.switch_control_failure, Toast.LENGTH_SHORT).show();
                break;
            case -3:
                Toast.makeText(context, R.string.device_lose_error, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Decision order: with no device, the two-channel offline icon is used. Offline shows the
     * offline icon for the channel count. Missing status or no channels leaves the current icon.
     * Any channel on draws per-channel indicators. Otherwise the all-off icon is drawn.
     */
    private void updateStatusIcon(SwitchStatus switchStatus) {
        if (device == null) {
            views.setImageViewResource(listener.iconId, R.drawable.widget_icon_switch_offline_2);
            return;
        }
        int channelNumber = device.getChannelNumber();

        if (!device.isRemoteConnected()) {
            setSwitchIcon(channelNumber, true);
            return;
        }

        if (switchStatus == null) return;
        List<SwitchStatus.Channel> channels = switchStatus.channels;
        if (channels == null || channels.isEmpty()) return;
        for (SwitchStatus.Channel channel : channels) {
            if (1 == channel.status) {
                setChannelIcons(channelNumber, switchStatus);
                return;
            }
        }
        setSwitchIcon(channelNumber, false);
    }

    /**
     * Hides all three small channel indicators first, so a switch that was partly on does not keep
     * stale dots. A channel count other than 1, 2 or 3 leaves the main icon unchanged.
     */
    private void setSwitchIcon(int channelNumber, boolean offline) {
        views.setViewVisibility(listener.status1, View.GONE);
        views.setViewVisibility(listener.status2, View.GONE);
        views.setViewVisibility(listener.status3, View.GONE);
        switch (channelNumber) {
            case 1:
                views.setImageViewResource(listener.iconId, offline ? R.drawable.widget_icon_switch_offline_1 : R.drawable.widget_icon_switch_off_1);
                break;
            case 2:
                views.setImageViewResource(listener.iconId, offline ? R.drawable.widget_icon_switch_offline_2 : R.drawable.widget_icon_switch_off_2);
                break;
            case 3:
                views.setImageViewResource(listener.iconId, offline ? R.drawable.widget_icon_switch_offline_3 : R.drawable.widget_icon_switch_off_3);
                break;
        }
    }

    /**
     * Reads channels by position up to channelNumber, so the status list must hold at least that
     * many entries. Only positions 0 to 2 have indicator views, and any higher index is skipped.
     * For example, with two channels at statuses [1, 0], status1 shows the on dot and status2
     * shows the off dot.
     */
    private void setChannelIcons(int channelNumber, SwitchStatus switchStatus) {
        views.setImageViewResource(listener.iconId, R.drawable.widget_icon_switch_on);
        for (int i = 0; i < channelNumber; i++) {
            SwitchStatus.Channel channel = switchStatus.channels.get(i);
            switch (i) {
                case 0:
                    views.setViewVisibility(listener.status1, View.VISIBLE);
                    views.setImageViewResource(listener.status1, channel.status == 1 ? R.drawable.widget_icon_switch_on_little : R.drawable.widget_icon_switch_off_little);
                    break;
                case 1:
                    views.setViewVisibility(listener.status2, View.VISIBLE);
                    views.setImageViewResource(listener.status2, channel.status == 1 ? R.drawable.widget_icon_switch_on_little : R.drawable.widget_icon_switch_off_little);
                    break;
                case 2:
                    views.setViewVisibility(listener.status3, View.VISIBLE);
                    views.setImageViewResource(listener.status3, channel.status == 1 ? R.drawable.widget_icon_switch_on_little : R.drawable.widget_icon_switch_off_little);
                    break;
            }
        }
    }
}
