/*
 * RecyclerView adapter for the grid of IPC setting tiles. Each tile shows a DeviceSettingItem
 * title and an icon whose drawable id is stored as the item's value. The firmware tile asks
 * DevUpgradeManager for upgrade info and shows a badge when an upgrade is due. A click matches the
 * tile title against the ipc_setting_list_item_menu array. The match opens either
 * MIPCSettingActivity with a page number or the upgrade info screen.
 */
package com.cydalin.ui.ipc.setting;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.firmware.DevUpgradeManager;
import com.cydalin.spotmau.coredev.ota.bean.DevUpgradeData;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.DeviceSettingGridActivity.DeviceSettingItem;

import java.util.List;

public class IpcSettingAdapter extends RecyclerView.Adapter<IpcSettingAdapter.ItemViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<DeviceSettingItem> items;
    private String deviceId;

    public IpcSettingAdapter(Context context, List<DeviceSettingItem> items, String deviceId) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        this.deviceId = deviceId;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        holder.titleView.setText(items.get(position).getTitle());
        // For this adapter the item value is a drawable resource id, as set up by
        // IpcSettingGridActivity.
        int imageRsId = items.get(position).getValue();
        holder.iconView.setImageResource(imageRsId);

        // The firmware tile is recognised only by its title text, so a title change in the items
        // must keep matching firmware_restrain_title.
        if (ResourceUtils.getString(R.string.firmware_restrain_title).equals(items.get(position).getTitle())) {
            DevUpgradeManager.getInstance().getUpgradeInfo(deviceId, new ResultCallback<DevUpgradeData>() {
                @Override
                public void onResultCallback(int errorCode, DevUpgradeData result) {
                    // The answer arrives later, and by then the holder may be recycled for another
                    // tile. Checking its current position and title again keeps the badge from
                    // landing on the wrong tile.
                    int current = holder.getAdapterPosition();
                    if (current == RecyclerView.NO_POSITION
                            || !ResourceUtils.getString(R.string.firmware_restrain_title).equals(items.get(current).getTitle())) {
                        return;
                    }
                    // The badge shows only for a non-null result whose isShouldUpgrade is true.
                    // errorCode is not read.
                    holder.upgradeView.setVisibility(result != null && result.isShouldUpgrade() ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // A recycled holder may still show the badge from an earlier firmware tile, so other
            // tiles hide it explicitly.
            holder.upgradeView.setVisibility(View.GONE);
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so items that shifted after binding still
                // open the tile that was actually tapped.
                int position = holder.getLayoutPosition();
                openSettingItem(position);
            }
        });
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder holder = new ItemViewHolder(inflater.inflate(R.layout.view_setting_item_grid, parent,
                false));

        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;
        ImageView upgradeView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_item);
            iconView = (ImageView) itemView.findViewById(R.id.image_icon);
            upgradeView = (ImageView) itemView.findViewById(R.id.image_upgrade);
        }
    }

    /**
     * A title equal to array entry 0 to 4 maps to page 1 to 5. For example, entry 2 gives 3. Entry
     * 5 opens the upgrade info screen and returns. A title that matches nothing keeps the default
     * 1 and opens the info page.
     */
    private void openSettingItem(int position) {
        String[] setting_name_items = context.getResources().getStringArray(R.array.ipc_setting_list_item_menu);
        String itemText = items.get(position).getTitle();
        int settingItem = 1;

        // The chain can index up to entry 5, so the array needs six entries unless an earlier one
        // matches.
        if (setting_name_items[0].equals(itemText)) {
            settingItem = 1;
        } else if (setting_name_items[1].equals(itemText)) {
            settingItem = 2;
        } else if (setting_name_items[2].equals(itemText)) {
            settingItem = 3;
        } else if (setting_name_items[3].equals(itemText)) {
            settingItem = 4;
        } else if (setting_name_items[4].equals(itemText)) {
            settingItem = 5;
        } else if (setting_name_items[5].equals(itemText)) {
            AppNavigator.openUpgradeInfo(context, deviceId);
            return;
        }
        Intent intent = new Intent(context, MIPCSettingActivity.class);
        intent.putExtra("device_id", deviceId);
        // MIPCSettingActivity reads this key and falls back to 1 when it is absent.
        intent.putExtra("mdb_setting_item_type", settingItem);
        context.startActivity(intent);
    }
}
