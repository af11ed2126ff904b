/*
 * A device row in a device list. bindDevice stores a DeviceItem, sets the icon and the name
 * colour, and lets the item fill the name and subtitle. It then shows the group label and chooses
 * whether the control view is shown. The IDeviceItemView callbacks onDeviceConnect and
 * onDeviceOffline switch between the battery label and the offline label with its mask. Child
 * views are looked up once in onFinishInflate, so every other method assumes the row was inflated
 * first. reset blanks the row, and onMoreClick and the group label open a device menu or room
 * settings for the bound device.
 */
package com.cydalin.ui.device.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.business.family.manager.FamilyManager;
import com.cydalin.business.zone.manager.ZoneManager;
import com.cydalin.common.SafeClickListener;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.model.status.DeviceStatusHelper;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.device.bean.DeviceItem;
import com.cydalin.ui.device.view.DeviceIconView;
import com.cydalin.ui.device.view.DeviceActionMenu;

public class DeviceListItem extends RelativeLayout implements DeviceItem.IDeviceItemView {
    /**
     * Bound entry, null until bindDevice runs. openControlPage, onDeviceConnect and the group
     * label click read it directly, so they need a prior bind.
     */
    DeviceItem item;
    private DeviceIconView iconView;
    private TextView nameText;
    private TextView subtitleText;
    private TextView batteryText;
    private View controlView;
    private View hintView;
    private TextView groupText;
    private TextView offlineText;
    private View offlineMask;
    /**
     * Created on the first menu request and reused after that. The device is set again before each
     * show, so a reused row's menu acts on its current device.
     */
    private DeviceActionMenu menuPopup;

    public DeviceListItem(Context context) {
        super(context);
    }

    public DeviceListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设备更多操作菜单
     */
    private void showDeviceMenu(Context context, View anchor) {
        if (menuPopup == null) {
            // The menu is built from an Activity, so this needs the view's context to be one.
            // onMoreClick passes getContext().
            menuPopup = new DeviceActionMenu((Activity) context, DeviceActionMenu.CBOX_TYPE);
        }
        menuPopup.setDevice(item.device);
        menuPopup.showAtBottom(anchor);
    }

    /**
     * 离线（显示离线信息，隐藏电池信息）
     */
    private void setOfflineVisible(boolean isOffline) {
        // The offline and battery labels exclude each other: showing one hides the other. The two
        // methods call each other only when passed true, and they always pass false, so the
        // recursion stops after one step.
        offlineText.setVisibility(isOffline ? VISIBLE : GONE);
        if (isOffline) {
            setBatteryVisible(false);
        }
    }

    /**
     * 设置设备是否显示控制面板
     */
    private void updateControls(boolean needControl, boolean isOnline) {
        // When the first flag is set, the control view is hidden. A true second flag then
        // overrides that, either hiding both control and hint when DeviceStatusHelper asks for it
        // or showing the control. Example: (true, true) on a device whose controls are not hidden
        // ends with the control visible. With (false, false), nothing changes.
        if (needControl) {
            controlView.setVisibility(GONE);
        }

        if (isOnline) {
            if (DeviceStatusHelper.shouldHideControls(item.device)) {
                controlView.setVisibility(GONE);
                hintView.setVisibility(GONE);
            } else {
                controlView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * 设置电池电量（显示电池电量图标，隐藏离线信息）
     */
    private void setBatteryVisible(boolean visible) {
        batteryText.setVisibility(visible ? VISIBLE : GONE);
        if (visible) {
            setOfflineVisible(false);
        }
    }

    /**
     * 更新设备分组
     */
    private void updateGroupName() {
        // Without a device or a group, the label keeps whatever text and visibility it had before.
        if (item.device == null || item.device.group == null) {
            return;
        }

        String groupName = item.device.group.name;
        // The default zone shows the name from DeviceAdapterUtil instead of the stored name. For
        // other zones, a null name becomes empty text.
        if (ZoneManager.getInstance().isDefaultZone(item.device.group)) {
            groupName = DeviceAdapterUtil.getDefaultZoneName();
        } else {
            if (groupName == null) {
                groupName = "";
            }
        }

        groupText.setText(groupName);
        groupText.setVisibility(VISIBLE);
    }

    /**
     * 显示设备控制面板，隐藏点击提示
     */
    private void showControlView() {
        controlView.setVisibility(VISIBLE);
        hintView.setVisibility(GONE);
    }

    /**
     * 设备复位，清空状态
     */
    public void reset() {
        nameText.setText("");

        subtitleText.setText("");
        subtitleText.setVisibility(GONE);

        batteryText.setVisibility(GONE);
        offlineText.setVisibility(GONE);
        // This also hides the hint, so a reset row starts with the control view shown.
        showControlView();

        // 所在房间
        groupText.setText("");

        // 背景
        offlineMask.setVisibility(GONE);

        // Passing null clears the icon left over from the previous device.
        iconView.setIconByDevice(null);
    }

    @SuppressLint("NewApi")
    public void setDevice(DeviceItem item) {
        // Binds with the first flag false and the second true, so the control view follows
        // DeviceStatusHelper. It then hides the group label that bindDevice may have just shown.
        bindDevice(item, false, true);

        groupText.setVisibility(GONE);

        setBackgroundResource(2130837937);
    }

    /**
     * 绑定设备
     *
     * @param item        设备项
     * @param reverseIcon 是否隐藏控制面板
     * @param hasControl  是否有控制面板
     */
    public void bindDevice(DeviceItem item, boolean reverseIcon, boolean hasControl) {
        // The item is stored before the null check, but the bind call below uses it directly, so
        // the item itself must not be null.
        this.item = item;

        // 设备图标
        if (item != null && item.device != null) {
            iconView.setIconByDevice(item.device);
        }

        // 名称
        if (nameText != null) {
            nameText.setTextColor(ResourceUtils.getColor(2131296309));
        }
        // The item fills the name and subtitle and receives this view as its IDeviceItemView.
        this.item.bind(nameText, this, subtitleText);

        // 显示所在分组
        updateGroupName();

        // reverseIcon becomes updateControls' first flag, and hasControl becomes its second.
        updateControls(reverseIcon, hasControl);
    }

    public void openControlPage() {
        // The item decides whether the click is allowed before it opens its control page.
        if (item.checkDeviceClick(getContext())) {
            item.onShowControlPage(getContext());
        }
    }

    public void onMoreClick() {
        // The menu opens only for users with edit rights and only when a device is bound.
        if (!FamilyManager.canEdit() || item == null || item.device == null) {
            return;
        }

        showDeviceMenu(getContext(), this);
    }

    @Override
    public int getItemType() {
        return 1;
    }

    @Override
    public void onDeviceConnect() {
        // The battery label shows only when the battery is low. If the battery display applies but
        // the level is fine, the label is hidden and the offline label is left as it is.
        if (item.needShowBatteryStatus()) {
            // 显示电量
            setBatteryVisible(item.isLowBattery());
        }
    }

    @Override
    public void onDeviceOffline() {
        // 设备离线
        setOfflineVisible(true);
        if (nameText != null) {
            // bindDevice sets the name colour back, and reset hides the mask. A row therefore
            // keeps its offline look until one of them runs.
            nameText.setTextColor(ResourceUtils.getColor(2131296312));
        }

        // 蒙板
        offlineMask.setVisibility(VISIBLE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Every view the other methods touch is resolved here, once per inflation.
        iconView = (DeviceIconView) findViewById(2131363046);
        nameText = (TextView) findViewById(2131361833);
        subtitleText = (TextView) findViewById(2131363048);
        batteryText = (TextView) findViewById(2131363052);
        controlView = findViewById(2131363045);
        hintView = findViewById(2131363053);

        // 所属房间
        groupText = (TextView) findViewById(2131363049);
        groupText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // The click reads the item that is bound at click time, so the listener follows
                // row reuse. A device must be bound when the label is tapped.
                AppNavigator.openRoomSettings(getContext(), item.device.id);
            }
        });

        // 设备离线提示
        offlineText = (TextView) findViewById(2131363050);

        // 设备离线蒙板
        offlineMask = findViewById(2131363054);
    }
}
