/*
 * A square home-grid cell for one DeviceItem. It implements DeviceItemView so that a
 * DeviceIconUtils presenter can drive it. bind sorts the item by device id into "more" or "add"
 * cells, hidden filler cells, or real devices, which get a background and are handed to the
 * presenter. The outlet and switch status callbacks swap the icon for the status container, and
 * they and the door lock callback queue an info task and then a status task on the presenter.
 * Control actions first send a message to the handler from setListItemHandler, then call the
 * device with a callback object that holds this cell and the status. reset returns the cell to a
 * blank state for reuse.
 */
package com.cydalin.ehouse.ui.home.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.business.device.cbox.bean.CBoxStatusResPayload;
import com.cydalin.business.device.door.DoorLockDevice;
import com.cydalin.business.device.door.bean.DLockStatusResPayload;
import com.cydalin.business.device.door.bean.DoorStatusResPayload;
import com.cydalin.business.device.outlet.bean.Outlet;
import com.cydalin.business.device.outlet.bean.OutletChannel;
import com.cydalin.business.device.outlet.bean.OutletStatusResPayload;
import com.cydalin.business.device.sensor.bean.DetectStatusResPayload;
import com.cydalin.business.device.sensor.bean.SensorStatus;
import com.cydalin.business.device.switcher.bean.SwitchStatus;
import com.cydalin.business.device.switcher.bean.SwitcherDevice;
import com.cydalin.business.product.ProductHelper;
import com.cydalin.business.product.bean.ProductType;
import com.cydalin.business.settings.manager.SettingsManager;
import com.cydalin.common.util.DensityUtils;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.device.adapter.DeviceIconUtils;
import com.cydalin.ehouse.ui.device.adapter.DeviceItemView;
import com.cydalin.ehouse.ui.device.bean.DeviceItem;

public class DeviceGridItem extends LinearLayout implements DeviceItemView {
    /**
     * The size is static, so it is shared by every cell and computed once by the first applySize.
     * A value of -1 means not yet computed; for example, a screen width of 1080 gives 360.
     */
    private static int gridSize = -1;
    /**
     * Set by bind. openDetail and toggleDevice check it for null because they can run before any
     * bind.
     */
    DeviceItem item;
    DeviceIconUtils presenter;
    /**
     * Optional. With no handler set, every message-sending method does nothing.
     */
    private Handler handler;
    private TextView nameView;
    private ImageView iconView;
    private LinearLayout statusContainer;

    public DeviceGridItem(Context context) {
        super(context);
    }

    public DeviceGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void sendWhatMessage(int what) {
        if (handler != null) {
            // The message has what 1, arg1 set to the value passed in, and arg2 set to -1.
            Message message = handler.obtainMessage(1, what, -1);
            handler.sendMessage(message);
        }
    }

    private void openOutletChannel(final OutletStatusResPayload outletStatus, final OutletChannel channel) {
        // The channel id goes to the device as a one-element array, and the callback gets this
        // cell plus the channel and payload it acted on.
        sendWhatMessage(2131165751);
        ((Outlet) item.device).openTheOutlet(new String[]{channel.ch}, new OutletOpenCallback(this, channel, outletStatus));
    }

    private void switchOn(final SwitchStatus status, final SwitchStatus.Channel channel) {
        sendWhatMessage(2131165727);
        ((SwitcherDevice) item.device).on(new String[]{channel.id}, new SwitchOnCallback(this, channel, status));
    }

    private void showStatusText(String text) {
        if (handler != null) {
            // The message has what 3 and carries the text as its obj.
            Message message = handler.obtainMessage(3, text);
            handler.sendMessage(message);
        }
    }

    // The first channel being on (chstatus 1) gets the "on" background
    private void updateOutletBackground(String statusText, OutletStatusResPayload status) {
        boolean hasStatus = true;
        // A missing payload, a null or empty channel list, or a first chstatus other than 1 all
        // pick the product's default background. That branch leaves the name colour unchanged, so
        // reset or showDeviceIcon must restore it.
        if (status != null && status.channels != null && !status.channels.isEmpty()) {
            OutletChannel channel = status.channels.get(0);
            if (1 != channel.chstatus) {
                hasStatus = false;
            }
        } else {
            hasStatus = false;
        }

        if (hasStatus) {
            statusContainer.setBackgroundResource(R.drawable.bg_device_item_outlet_on);
            nameView.setTextColor(ResourceUtils.getColor(R.color.base_white));
        } else {
            statusContainer.setBackgroundResource(ProductHelper.getBackgroundRes(ProductType.Outlet.id));
        }
    }

    private void addSwitchStatusView(String statusText, SwitchStatus status) {
        // Each call appends a new SwitchStatusView. Only reset's removeAllViews clears them, so
        // repeated status callbacks without a reset stack views.
        SwitchStatusView view = new SwitchStatusView(getContext(), status);
        statusContainer.addView(view);
    }

    private void lockDoor(final DLockStatusResPayload status, final String channelId) {
        sendWhatMessage(2131165748);
        ((DoorLockDevice) item.device).lock(channelId, new DoorLockCallback(this, status));
    }

    private void closeOutletChannel(final OutletStatusResPayload outletStatus, final OutletChannel channel) {
        sendWhatMessage(2131165754);
        ((Outlet) item.device).closeTheOutlet(new String[]{channel.ch}, new OutletCloseCallback(this, channel, outletStatus));
    }

    private void switchOff(final SwitchStatus status, final SwitchStatus.Channel channel) {
        sendWhatMessage(2131165730);
        ((SwitcherDevice) item.device).off(new String[]{channel.id}, new SwitchOffCallback(this, channel, status));
    }

    // Square cell, a third of the screen width
    private void applySize() {
        if (gridSize == -1) {
            gridSize = DensityUtils.screenWidth / 3;
        }

        // The shared size is written into the current layout params in place. This assumes the
        // view already has params when onFinishInflate calls it.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = gridSize;
        params.height = gridSize;

    }

    final void sendRefreshMessage() {
        if (handler != null) {
            // The message has what 2 and carries no data.
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * This undoes everything bind and the status callbacks set: the background (resource 0 removes
     * it), the added status views and the container's visibility, and it brings back the icon and
     * the default name colour.
     */
    public void reset() {
        nameView.setText("");
        nameView.setTextColor(ResourceUtils.getColor(R.color.item_name));
        statusContainer.setBackgroundResource(0);
        statusContainer.removeAllViews();
        statusContainer.setVisibility(View.GONE);
        iconView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDLockStatus(DLockStatusResPayload payload) {
        // Unlike the outlet and switch callbacks, this leaves the icon and status container
        // visibility unchanged.
        presenter.execute(new DoorLockInfoTask(this));
        presenter.execute(new DoorLockStatusTask(this, payload));
    }

    public void unlockDoor(final DLockStatusResPayload status, final String channelId) {
        sendWhatMessage(2131165745);
        ((DoorLockDevice) item.device).unlock(channelId, new DoorUnlockCallback(this, status));
    }

    @Override
    public void onOutletStatus(OutletStatusResPayload payload) {
        // The icon and status container swap visibility so that only one of them shows in the
        // cell.
        statusContainer.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.GONE);

        updateOutletBackground("", payload);

        presenter.execute(new OutletInfoTask(this));
        presenter.execute(new OutletStatusTask(this, payload));
    }

    @Override
    public void onDoorStatus(DoorStatusResPayload payload) {

    }

    @Override
    public void onCBoxStatus(CBoxStatusResPayload payload) {
    }

    @Override
    public void onDetectStatus(DetectStatusResPayload payload) {
    }

    @Override
    public void onSensorStatus(SensorStatus payload) {
    }

    @Override
    public void onSwitchStatus(SwitchStatus status) {
        String name = "";
        // The name is read from the view as it stands now, with an empty string when getText
        // returns null.
        if (nameView.getText() != null) {
            name = nameView.getText().toString();
        }
        addSwitchStatusView(name, status);

        statusContainer.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.GONE);

        // The info task is queued before the status task, the same order the outlet and door lock
        // callbacks use.
        presenter.execute(new SwitchInfoTask(this));
        presenter.execute(new SwitchStatusTask(this, status));
    }

    public void bind(DeviceItem devItem) {
        item = devItem;
        Logger.log("DeviceGridItem", "bind:devItem=" + devItem);

        // "-111" and "-222" are the placeholder "more" and "add device" cells
        if (devItem.device.id.equals("-111")) {
            ImageView deviceView = new ImageView(getContext());
            deviceView.setImageResource(R.drawable.ic_device_item_more_lg);
            statusContainer.addView(deviceView);
            nameView.setText("更多");
            statusContainer.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);
        } else if (devItem.device.id.equals("-222")) {
            ImageView deviceView = new ImageView(getContext());
            deviceView.setImageResource(R.drawable.ic_device_item_add_lg);
            statusContainer.addView(deviceView);
            nameView.setText("添加设备");
            statusContainer.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);
        } else if (devItem.device.id.equals("empty-item-331")
                || devItem.device.id.equals("empty-item-332")
                || devItem.device.id.equals("empty-item-333")) {
            statusContainer.setVisibility(View.GONE);
            nameView.setVisibility(View.GONE);
        } else {
            // Real devices get a fixed background before the presenter takes over filling in the
            // name and icon.
            statusContainer.setBackgroundResource(2130838288);
            presenter.bind(devItem);
        }
    }

    public void openDetail() {
        String deviceId = "";
        if (item != null && item.device != null) {
            deviceId = item.device.id;
        }
        // A prefix test catches all three filler ids, and any other id starting with
        // "empty-item-33". The "-111" and "-222" cells still reach the presenter.
        boolean invalidDead = TextUtils.isEmpty(deviceId) || deviceId.startsWith("empty-item-33");
        if (!invalidDead) {
            presenter.openDetail(getContext());
        }
    }

    public void toggleDevice() {
        String deviceId = "";
        if (item != null && item.device != null) {
            deviceId = item.device.id;
        }
        boolean invalidDead = TextUtils.isEmpty(deviceId) || deviceId.startsWith("empty-item-33");
        if (!invalidDead) {
            // The checks run in order: a disconnected item only shows a toast, then
            // presenter.checkOperable may block the action, and only then is SettingsManager asked
            // to toggle the device by id.
            if (item != null && DeviceItem.ItemState.ItemStateDisconnected.equals(item.state)) {
                Toast.makeText(getContext(), R.string.device_disconnected, Toast.LENGTH_SHORT).show();
            } else if (presenter.checkOperable(getContext())) {
                if (SettingsManager.getInstance() != null) {
                    SettingsManager.getInstance().toggleDevice(deviceId);
                }
            }
        }
    }

    @Override
    public void showDeviceIcon() {
        nameView.setVisibility(View.VISIBLE);
        nameView.setTextColor(ResourceUtils.getColor(R.color.item_name));
        statusContainer.setVisibility(View.GONE);
        iconView.setVisibility(View.VISIBLE);
    }

    @Override
    public ImageView getSignalIconView() {
        return null;
    }

    @Override
    public ImageView getBatteryIconView() {
        return null;
    }

    @Override
    public TextView getDeviceNameView() {
        return nameView;
    }

    @Override
    public ImageView getDeviceIconView() {
        return this.iconView;
    }

    public DeviceItem getDeviceItem() {
        return item;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        nameView = (TextView) findViewById(2131362637);
        statusContainer = (LinearLayout) findViewById(R.id.status_container);
        iconView = (ImageView) findViewById(R.id.device_icon);
        // The presenter is created here because it needs the inflated child views. Any bind before
        // inflation would find a null presenter.
        presenter = new DeviceIconUtils(this, "DeviceGridItem");
        applySize();
    }

    public void setListItemHandler(Handler handler) {
        this.handler = handler;
    }
}
