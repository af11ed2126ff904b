/*
 * Grid adapter for device setting tiles, each built from a DeviceSettingItem whose title is the
 * label and whose value is an image resource. Binding also sets a badge: the firmware tile asks
 * DevUpgradeManager asynchronously whether an upgrade is due, and the config-manager tile keeps
 * its badge until a guide has been shown. A click routes by comparing the tile title with entries
 * of a string array by index. The routes open face recognition, the voice manager, upgrade info,
 * MdbSettingActivity, or MdbCommentSelectActivity with a numeric type.
 */
package com.cydalin.ui.mdb.adapter;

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
import com.cydalin.spotmau.user.utils.UserShowGuideUtils;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.DeviceSettingGridActivity.DeviceSettingItem;
import com.cydalin.ui.mdb.activity.MdbCommentSelectActivity;
import com.cydalin.ui.mdb.activity.MdbSettingGridActivity;
import com.cydalin.ui.mdb.setting.MdbSettingActivity;

import java.util.List;

public class SettingGridAdapter extends RecyclerView.Adapter<SettingGridAdapter.SettingItemHolder> {
    private LayoutInflater inflater;
    private List<DeviceSettingItem> settingItems;
    private Context context;
    private String deviceId;

    public SettingGridAdapter(Context context, List<DeviceSettingItem> configMenuItems, String devId){
        inflater = LayoutInflater.from(context);
        this.settingItems = configMenuItems;
        this.context = context;
        this.deviceId = devId;
    }

    @Override
    public SettingItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SettingItemHolder holder = new SettingItemHolder(inflater.inflate(R.layout.view_setting_item_grid, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final SettingItemHolder holder, int position) {
        String name = settingItems.get(position).getTitle();
        holder.titleText.setText(name);
        int image = settingItems.get(position).getValue();
        holder.iconView.setImageResource(image);
        // Tiles are recognized by their title text, so the badge logic follows the tile's string,
        // not its position.
        if (ResourceUtils.getString(R.string.firmware_restrain_title).equals(name)) {
            DevUpgradeManager.getInstance().getUpgradeInfo(deviceId, new ResultCallback<DevUpgradeData>() {
                @Override
                public void onResultCallback(int code, DevUpgradeData upgradeData) {
                    // The holder may be rebound to another tile before this callback fires, so the
                    // badge is only changed if the holder still shows the firmware title.
                    if (!ResourceUtils.getString(R.string.firmware_restrain_title).equals(holder.titleText.getText().toString())) {
                        return;
                    }
                    if (upgradeData != null && upgradeData.isShouldUpgrade()) {
                        holder.upgradeIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.upgradeIcon.setVisibility(View.GONE);
                    }
                }
            });
        } else if (ResourceUtils.getString(R.string.mdb_confi_manager).equals(name)) {
            // The config-manager badge stays visible until the MDB_TALK guide has been shown.
            if (UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.MDB_TALK)) {
                holder.upgradeIcon.setVisibility(View.GONE);
            } else {
                holder.upgradeIcon.setVisibility(View.VISIBLE);
            }
        } else {
            holder.upgradeIcon.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position at click time rather than the bind-time one, which can be
                // stale after items move.
                int position = holder.getLayoutPosition();
                onSettingItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return settingItems.size();
    }

    private void onSettingItemClick(int position){
        // Array order defines the routing. A title matching none of entries 0 to 8 still reaches
        // items[9], so the array needs at least ten entries.
        String[] items = context.getResources().getStringArray(R.array.setting_list_item_menu);
        String clickItem = settingItems.get(position).getTitle();

        if(items[3].equals(clickItem)) {
            // Casts the context to MdbSettingGridActivity. Face recognition opens only when
            // initFooter returns true; otherwise canOperate is called.
            if(((MdbSettingGridActivity)context).initFooter()) {
                AppNavigator.openFaceRecognition(context, deviceId);
            } else {
                ((MdbSettingGridActivity)context).canOperate();
            }
            return;
        } else if(items[4].equals(clickItem)) {
            AppNavigator.openVoiceManager(context, deviceId);
            return;
        }

        // item type handed to MdbCommentSelectActivity
        int type = 1;
        // Index to type mapping: 0 gives 1, 1 gives 2, 2 gives 3, 5 gives 5, 6 gives 7, 7 gives 8.
        // For example, a tile titled items[6] opens the selector with type 7, and a title matching
        // no entry keeps type 1.
        if (items[0].equals(clickItem)) {
            type = 1;
        } else if (items[1].equals(clickItem)) {
            type = 2;
        } else if (items[2].equals(clickItem)) {
            type = 3;
        } else if(items[5].equals(clickItem)) {
            type = 5;
        } else if(items[6].equals(clickItem)) {
            type = 7;
        } else if(items[7].equals(clickItem)) {
            type = 8;
        } else if (items[8].equals(clickItem)) {
            AppNavigator.openUpgradeInfo(context,deviceId);
            return;
        }  else if(items[9].equals(clickItem)){
            Intent intent = new Intent(context,MdbSettingActivity.class);
            intent.putExtra("device_id",deviceId);
            context.startActivity(intent);
            return;
        }

        Intent intent = new Intent(context, MdbCommentSelectActivity.class);
        intent.putExtra("device_id", deviceId);
        intent.putExtra("mdb_setting_item_type", type);
        context.startActivity(intent);
    }

    class SettingItemHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleText;
        ImageView upgradeIcon;

        public SettingItemHolder(View itemView) {
            super(itemView);
            titleText = (TextView)itemView.findViewById(R.id.tv_item);
            iconView = (ImageView)itemView.findViewById(R.id.image_icon);
            upgradeIcon = (ImageView) itemView.findViewById(R.id.image_upgrade);
        }
    }
}
