/*
 * A list row view that shows one device's name, status text, signal and battery icons and, for
 * switches and outlets, an output strip that takes the place of the device icon. onFinishInflate
 * looks up the child views and creates the DeviceIconUtils helper, so bindDevice, connect and
 * disconnect only work after inflation. bindDevice then links the helper to a DeviceItemListener
 * that wraps this view. Each show method renders one device type's payload into the shared
 * statusText, name and icon views, and reset puts all of them back to their default look.
 */
package com.cydalin.ehouse.ui.device.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.business.device.cbox.bean.CBoxStatusResPayload;
import com.cydalin.business.device.door.bean.DLockStatusResPayload;
import com.cydalin.business.device.door.bean.DoorStatusResPayload;
import com.cydalin.business.device.outlet.bean.OutletChannel;
import com.cydalin.business.device.outlet.bean.OutletStatusResPayload;
import com.cydalin.business.device.sensor.bean.DetectStatusResPayload;
import com.cydalin.business.device.sensor.bean.SensorStatus;
import com.cydalin.business.device.switcher.bean.SwitchStatus;
import com.cydalin.business.product.bean.ProductType;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.Logger;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.device.dialog.DialogFactory;
import com.cydalin.ehouse.ui.device.bean.DeviceItem;
import com.cydalin.ehouse.ui.home.adapter.SwitchStatusView;

import java.util.List;

/** 设备列表项 */
public class DeviceListItem extends RelativeLayout implements DeviceItemView {
    private ImageView batteryIconView; //!< 低电量图标
    private DeviceItem deviceItem;
    private ImageView deviceIconView; //!< 设备图标
    private TextView deviceNameView; //!< 设备名称
    /**
     * Created in onFinishInflate, so it is null before inflation and any earlier bindDevice,
     * connect or disconnect call throws NullPointerException.
     */
    private DeviceIconUtils presenter; //!< 设备图标工具,关联业务和图标变化
    private ImageView signalIconView; //!< 信号图标
    private TextView statusText; //!< 状态
    /**
     * Its visibility is always switched opposite to deviceIconView, so the row shows either the
     * strip or the device icon.
     */
    private LinearLayout switchContainer; //!< 开关输出状态指示项容器

    public DeviceListItem(Context context) {
        super(context);
    }

    public DeviceListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Joins the channels as "开" when status is 1 and "关" for any other value. For example,
     * statuses 1, 0, 1 give "开 / 关 / 开", and a null or empty list gives "".
     */
    private String buildChannelText(List<SwitchStatus.Channel> channels) {
        String channelText = "";
        if (channels == null) {
            return "";
        }
        StringBuilder channelTextBuilder = new StringBuilder();
        for (int i = 0; i < channels.size(); ++i) {
            SwitchStatus.Channel channel = channels.get(i);
            channelTextBuilder.append((channel.status == 1) ? "开" : "关");
            // Skips the separator after the last channel so the text has no trailing " / ".
            if (i != channels.size() - 1)
                channelTextBuilder.append(" / ");
        }
        channelText = channelTextBuilder.toString();
        return channelText;
    }

    /**
     * Does nothing until a DeviceItem is bound; otherwise it hands the bound Device to
     * DialogFactory.show.
     */
    private void openDevice(Context ctx, View view) {
        if (deviceItem == null) {
            return;
        }
        DialogFactory.show(ctx, view, deviceItem.device);
    }

    /**
     * Returns without touching any view when the status or its channel list is null. Otherwise the
     * name gets a channel-count suffix, so "Hall" with 3 channels becomes "Hall(3位)".
     */
    private void showChannelStatus(String name, SwitchStatus status) {
        if ((status == null) || (status.channels == null))
            return;
        String channelText = buildChannelText(status.channels);
        statusText.setText(channelText);
        statusText.setTextColor(ResourceUtils.getColor(R.color.switcher_opned));
        deviceNameView.setText(name + "(" + status.channels.size() + "位)");
    }

    /**
     * Removing the old children first means repeated updates keep a single SwitchStatusView in the
     * container.
     */
    private void addSwitchStatusView(String name, SwitchStatus status) {
        SwitchStatusView switchView = new SwitchStatusView(getContext(), status);
        switchContainer.removeAllViews();
        switchContainer.addView(switchView);
        switchContainer.setVisibility(View.VISIBLE);
        deviceIconView.setVisibility(View.GONE);
    }

    /**
     * Clears the status tag as well as the text, and resource 0 removes the strip's background
     * drawable.
     */
    public void reset() {
        deviceNameView.setText("");
        statusText.setText("");
        statusText.setTag("");
        signalIconView.setImageResource(R.drawable.icon_signal_middle);
        batteryIconView.setImageResource(R.drawable.icon_battery_big);
        switchContainer.setBackgroundResource(0);
        switchContainer.removeAllViews();
        switchContainer.setVisibility(View.GONE);
        deviceIconView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showCBoxStatus(CBoxStatusResPayload status) {
        // Ignores the payload and always shows the "none" status in light gray.
        statusText.setText(R.string.device_status_none);
        statusText.setTextColor(ResourceUtils.getColor(R.color.lightgray));
    }

    /** 显示门锁状态 */
    @Override
    public void showDLockStatus(DLockStatusResPayload status) {
        // A null status leaves the previous text. lock_state 1 shows locked, and any other value
        // shows unlocked.
        if (status != null) {
            if (status.lock_state == 1) {
                statusText.setText(R.string.device_mode_lock);
                statusText.setTextColor(ResourceUtils.getColor(R.color.switcher_opned));
            } else {
                statusText.setText(R.string.device_mode_unlock);
                statusText.setTextColor(ResourceUtils.getColor(R.color.switcher_closed));
            }
        }
    }

    @Override
    public void showDoorStatus(DoorStatusResPayload status) {
        if (status != null) {
            // switch_state 1 shows closed, and any other value shows opened. A null status changes
            // nothing.
            if (status.switch_state == 1) {
                statusText.setText(R.string.device_status_closed);
                statusText.setTextColor(ResourceUtils.getColor(R.color.switcher_closed));
            } else {
                statusText.setText(R.string.device_status_opened);
                statusText.setTextColor(ResourceUtils.getColor(R.color.switcher_opned));
            }
        }
    }

    @Override
    public void showOutletStatus(OutletStatusResPayload status) {
        // Only the first channel's chstatus decides the display. 0 shows "关" and the device icon;
        // any other value shows "开" with the opened background on the strip.
        if (status != null && status.channels != null) {
            List<OutletChannel> channels = status.getChannels();
            if (channels != null && !channels.isEmpty()) {
                String text;
                if (channels.get(0).chstatus == 0) {
                    text = "关";
                    switchContainer.setBackgroundResource(0);
                    switchContainer.setVisibility(View.GONE);
                    deviceIconView.setVisibility(View.VISIBLE);
                } else {
                    text = "开";
                    switchContainer.setBackgroundResource(R.drawable.background_device_opened);
                    switchContainer.setVisibility(View.VISIBLE);
                    deviceIconView.setVisibility(View.GONE);
                }
                statusText.setText(text);
                statusText.setTextColor(ResourceUtils.getColor(R.color.switcher_opned));
            }
        }
        // This runs even when the payload or its channels are null.
        batteryIconView.setImageResource(2130837515);
    }

    /**
     * 显示体感状态
     */
    @Override
    public void showDetectStatus(DetectStatusResPayload status) {
        Logger.debug("DeviceListItem", "showBodySensorStatus:status=" + status);
        if (status != null) {
            // Values other than 0 and 1 leave the status text unchanged.
            if (status.value == 0) {
                statusText.setText(R.string.device_status_none);
                statusText.setTextColor(ResourceUtils.getColor(R.color.switcher_opned));
            } else if (status.value == 1) {
                statusText.setText(R.string.device_status_has);
                statusText.setTextColor(ResourceUtils.getColor(R.color.switcher_closed));
            }
        }
    }

    @Override
    public void showSensorStatus(SensorStatus status) {
        if (status != null) {
            float temper = status.temper;
            float humid = status.humid;
            // Uses Java's default float text, so 23.5 and 60.0 read "23.5°C / 60.0%".
            statusText.setText(temper + "°C / " + humid + "%");
            statusText.setTextColor(ResourceUtils.getColor(R.color.switcher_opned));
        }
    }

    /**
     * 显示开关通道的状态信息
     */
    @Override
    public void showSwitchStatus(SwitchStatus status) {
        // Strips an earlier "(N位)" suffix so repeated updates don't stack suffixes. For example,
        // "Hall(2位)" becomes "Hall", and showChannelStatus then appends the new count.
        String text = (deviceNameView.getText() == null ? "" : deviceNameView.getText().toString());
        text = text.replaceAll("\\(\\d+位\\)$", "");
        showChannelStatus(text, status);
        // Runs even when status or its channels are null, unlike showChannelStatus, which returns
        // early.
        addSwitchStatusView(text, status);
        batteryIconView.setImageResource(2130837515);
    }

    /**
     * 绑定设备
     */
    public void bindDevice(DeviceItem device) {
        // Restores the normal name color, undoing the inactive color that showOffline sets.
        deviceItem = device;
        if (deviceNameView != null) deviceNameView.setTextColor(ResourceUtils.getColor(R.color.device_item_name));
        presenter.bind(device);
        presenter.setListener(new DeviceItemListener(this));
    }

    public void connect() {
        presenter.connect(getContext());
    }

    public void disconnect() {
        presenter.disconnect(getContext());
    }

    @Override
    public void showOffline() {
        // The battery icon is changed only for outlet and switcher product ids; other products
        // keep their current battery icon.
        statusText.setText(R.string.device_status_disconnected);
        statusText.setTextColor(ResourceUtils.getColor(R.color.lightpink));
        if (deviceNameView != null) deviceNameView.setTextColor(ResourceUtils.getColor(R.color.item_inactive));
        // Without a bound item and device, only the text and color changes above apply.
        if (deviceItem == null) return;
        if (deviceItem.device == null) return;
        if (deviceItem.device.productId == ProductType.Outlet.id) {
            batteryIconView.setImageResource(2130837515);
        } else if (deviceItem.device.productId == ProductType.Switcher.id) {
            batteryIconView.setImageResource(2130837515);
        }
    }

    @Override
    public ImageView getBatteryIconView() {
        return batteryIconView;
    }

    @Override
    public ImageView getDeviceIconView() {
        return deviceIconView;
    }

    public DeviceItem getDeviceItem() {
        return deviceItem;
    }

    @Override
    public TextView getDeviceNameView() {
        return deviceNameView;
    }

    @Override
    public ImageView getSignalIconView() {
        return signalIconView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each id must exist in the inflated layout, otherwise the field stays null and later
        // calls on it fail.
        deviceIconView = (ImageView) findViewById(R.id.deviceIconView);
        deviceNameView = (TextView) findViewById(R.id.deviceNameView);
        statusText = (TextView) findViewById(R.id.statusView);
        signalIconView = (ImageView) findViewById(R.id.signalIconView);
        batteryIconView = (ImageView) findViewById(R.id.batteryIconView);
        switchContainer = (LinearLayout) findViewById(R.id.switchContainer);
        // The helper is created last, after every view field it may reach through this view has
        // been assigned.
        presenter = new DeviceIconUtils(this, "DeviceListItem");
    }
}
