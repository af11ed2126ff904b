/*
 * Feeds the door lock settings grid. Each item's title and icon come from a DeviceSettingItem, and
 * a tap opens the matching screen through AppNavigator. The firmware item also fetches upgrade
 * info asynchronously and shows a badge when an upgrade is due. Taps on positions 0 to 4 are
 * routed by index, and later positions by comparing the title with string resources, so those
 * titles must match the resources exactly.
 */
package com.cydalin.ui.doorlock.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.firmware.DevUpgradeManager;
import com.cydalin.spotmau.coredev.ota.bean.DevUpgradeData;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.DeviceSettingGridActivity.DeviceSettingItem;
import com.cydalin.ui.doorlock.activity.DoorlockSettingGridActivity;
import com.cydalin.ui.doorlock.bean.DoorlockSettingType;

import java.util.List;

/**
 * 设备设置九宫格item Adapter.
 */
public class SettingGridAdapter extends RecyclerView.Adapter<SettingGridAdapter.SettingItemHolder> {
    private LayoutInflater inflater;
    private List<DeviceSettingItem> items;
    private Activity activity;
    private String deviceId;
    /**
     * Looked up once in the constructor by deviceId and cast to DoorLock; used only to open the
     * unlock history.
     */
    private DoorLock doorLock;

    public SettingGridAdapter(Activity activity, List<DeviceSettingItem> items, String deviceId) {
        inflater = LayoutInflater.from(activity);
        this.items = items;
        this.activity = activity;
        this.deviceId = deviceId;
        doorLock = (DoorLock) DeviceCenter.getInstance().getDevice(deviceId);
    }

    @Override
    public void onBindViewHolder(final SettingItemHolder holder, final int position) {
        holder.titleView.setText(items.get(position).getTitle());

        // getValue holds a drawable resource id, which is set directly as the icon.
        int imageId = items.get(position).getValue();
        holder.iconView.setImageResource(imageId);
        // The firmware item is recognised by its localized title, not by its position.
        if (ResourceUtils.getString(R.string.firmware_restrain_title).equals(items.get(position).getTitle())) {
            final DeviceSettingItem boundItem = items.get(position);
            // The reply may come after this holder has been recycled for another row.
            DevUpgradeManager.getInstance().getUpgradeInfo(deviceId, new ResultCallback<DevUpgradeData>() {
                @Override
                public void onResultCallback(int code, DevUpgradeData data) {
                    int current = holder.getAdapterPosition();
                    // Drops the result unless the holder still shows this same item, compared by
                    // reference. For example, if scrolling rebinds the holder to position 6 before
                    // the reply, the badge would belong to another row and is not set. NO_POSITION
                    // and an index past the list end cover removed rows or a shrunk list.
                    if (current == RecyclerView.NO_POSITION || current >= items.size() || items.get(current) != boundItem) {
                        return;
                    }
                    // A null reply or no pending upgrade hides the badge.
                    holder.upgradeView.setVisibility(data != null && data.isShouldUpgrade() ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // Other rows hide the badge explicitly, since a recycled holder may still show one
            // from the firmware row.
            holder.upgradeView.setVisibility(View.GONE);
        }
        // The unread view is hidden on every row.
        holder.unreadView.setVisibility(View.GONE);

        // click event
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time, because the position captured at bind time can
                // be stale after items move.
                int position = holder.getLayoutPosition();
                onItemClicked(position, holder);
            }
        });
    }

    @Override
    public SettingItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SettingItemHolder(inflater.inflate(R.layout.view_setting_item_grid, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void onItemClicked(int position, SettingItemHolder holder) {
        String name = items.get(position).getTitle();
        SpLogger.logDebug("name-->", name + " , position : " + position);
        // Positions 0 to 4 are fixed slots, so the list must put those five screens first; every
        // later item falls through to the title checks.
        switch (position) {
            case 0: // 用户设置
                AppNavigator.openDoorlockInfoSimple(activity, deviceId, DoorlockSettingType.from_user.ordinal(), name);
                break;
            case 1: // 配置设置
                AppNavigator.openDoorlockInfoSimple(activity, deviceId, DoorlockSettingType.from_config.ordinal(), name);
                break;
            case 2: // 报警设置
                AppNavigator.openDoorlockInfoSimple(activity, deviceId, DoorlockSettingType.from_alarm.ordinal(), name);
                break;
            case 3: // 开锁记录
                // Passes the DoorLock's own id, whereas every other case passes deviceId.
                AppNavigator.openDoorlockHistory(activity, doorLock.id);
                break;
            case 4: // 门锁信息
                AppNavigator.openDoorlockInfoSimple(activity, deviceId, DoorlockSettingType.from_info.ordinal(), name);
                break;
            default:
                // A title matching none of these branches does nothing.
                if (ResourceUtils.getString(R.string.doorlock_temp_pwd).equals(name)) {
                    // The activity must be a DoorlockSettingGridActivity for this cast, and the
                    // screen opens only when its permission check passes.
                    if (((DoorlockSettingGridActivity) activity).checkOperatePermission()) {
                        AppNavigator.openDoorlockInfoSimple(activity, deviceId, DoorlockSettingType.from_pwd.ordinal(), name);
                    }
                } else if (ResourceUtils.getString(R.string.doorlock_net_config).equals(name)) {
                    AppNavigator.openDoorlockInfoSimple(activity, deviceId, DoorlockSettingType.from_wifi.ordinal(), name);
                } else if (ResourceUtils.getString(R.string.doorlock_powersaving).equals(name)) {
                    AppNavigator.openDoorlockInfoSimple(activity, deviceId, DoorlockSettingType.from_mode.ordinal(), name);
                } else if (ResourceUtils.getString(R.string.firmware_restrain_title).equals(name)) {
                    AppNavigator.openUpgradeInfo(activity, deviceId);
                }
                break;
        }
    }

    class SettingItemHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView unreadView;
        ImageView iconView;
        ImageView upgradeView;

        public SettingItemHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_item);
            unreadView = itemView.findViewById(R.id.tv_msg_unread);
            iconView = itemView.findViewById(R.id.image_icon);
            upgradeView = itemView.findViewById(R.id.image_upgrade);
        }
    }
}
