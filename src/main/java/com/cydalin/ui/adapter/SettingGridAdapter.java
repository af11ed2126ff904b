package com.cydalin.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.component.AppServices;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.smessage.bean.MessageTarget;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.firmware.DevUpgradeManager;
import com.cydalin.spotmau.coredev.ota.bean.DevUpgradeData;
import com.cydalin.spotmau.dev.smartdoor.SmartDoorDevice;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.user.api.UserComponent;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.DeviceSettingGridActivity;
import com.cydalin.ui.doorlock.dialog.SystemCheckDialog;
import com.cydalin.ui.message.data.Type;
import com.cydalin.ui.message.detail2.MessageDetailActivity;
import com.cydalin.ui.smartDoor.bean.SmDoorSettingType;

import java.util.List;

/**
 * Smart door settings grid. What a click does is chosen by position, not by the item's name.
 */
public class SettingGridAdapter extends RecyclerView.Adapter<SettingGridAdapter.GridHolder> {
    private List<DeviceSettingGridActivity.DeviceSettingItem> items;
    private LayoutInflater inflater;
    private Activity activity;
    private SmartDoorDevice device;
    private String deviceId;


    public SettingGridAdapter(Activity activity, List<DeviceSettingGridActivity.DeviceSettingItem> items, String deviceId) {
        this.inflater = LayoutInflater.from(activity);
        this.items = items;
        this.activity = activity;
        this.deviceId = deviceId;
        DeviceCenter dc = DeviceCenter.getInstance();
        // The device is looked up once and must be a SmartDoorDevice, or this cast throws.
        device = (SmartDoorDevice) dc.getDevice(deviceId);
    }

    @Override
    public void onBindViewHolder(final GridHolder holder, int position) {
        holder.title.setText(items.get(position).getTitle());
        int imageId = items.get(position).getValue();
        holder.icon.setImageResource(imageId);
        // Rows are identified by comparing the shown name with the localized string.
        if(ResourceUtils.getString(R.string.firmware_restrain_title).equals(items.get(position).getTitle())){
            //查看云端是否有升级包
            DevUpgradeManager.getInstance().getUpgradeInfo(deviceId, new ResultCallback<DevUpgradeData>() {
                @Override
                public void onResultCallback(int code, DevUpgradeData data) {
                    if (!ResourceUtils.getString(R.string.firmware_restrain_title).equals(holder.title.getText().toString())) {
                        return;
                    }
                    // The badge shows only when data says an upgrade is due. Null data hides it
                    // whatever the code.
                    if(data==null||!data.isShouldUpgrade()){
                        holder.upgradeBadge.setVisibility(View.GONE);
                    }else{
                        holder.upgradeBadge.setVisibility(View.VISIBLE);
                    }
                }
            });
        }else{
            // Holders are recycled, so badges are reset on every other row or they would carry
            // over.
            holder.upgradeBadge.setVisibility(View.GONE);
        }

        if (ResourceUtils.getString(R.string.sm_door_record).equals(items.get(position).getTitle())) {
            // Shown first; showUnreadCount hides it again when the count is 0.
            holder.unreadBadge.setVisibility(View.VISIBLE);
            showUnreadCount(holder.unreadBadge);
        } else {
            holder.unreadBadge.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, so a row that moved since binding still
                // opens the right entry.
                int pos = holder.getLayoutPosition();
                handleItemClick(pos);
            }
        });
    }

    @Override
    public GridHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.view_setting_item_grid, parent, false);
        GridHolder gridHolder = new GridHolder(v);

        return gridHolder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class GridHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView unreadBadge;
        ImageView icon;
        ImageView upgradeBadge;

        public GridHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.tv_item);
            this.unreadBadge = (TextView) view.findViewById(R.id.tv_msg_unread);
            this.icon = (ImageView) view.findViewById(R.id.image_icon);
            this.upgradeBadge = (ImageView) view.findViewById(R.id.image_upgrade);
        }
    }

    private void handleItemClick(int pos) {
        String name = items.get(pos).getTitle();
        SpLogger.logDebug("name-->", name);
        // The case order must match the item list order: user info, config, visitor cloud,
        // messages, smart check, upgrade. Positions above 5 do nothing.
        switch (pos) {
            case 0:
                AppNavigator.openSmartDoorInfoSimple(activity,deviceId, SmDoorSettingType.from_user.ordinal(),name);
                break;

            case 1:
                AppNavigator.openSmartDoorInfoSimple(activity,deviceId, SmDoorSettingType.from_config.ordinal(),name);
                break;
            case 2:
                AppNavigator.openVisitorCloudForDevice(activity,device);
                break;
            case 3:
                // Opens the device's message list, then clears its unread count for the current
                // family and user.
                Intent intent = new Intent(activity, MessageDetailActivity.class);
                intent.putExtra("TYPE", Type.DEVICE.key);
                intent.putExtra("DEVICE", device.id);
                intent.putExtra("USER", 0);
                intent.putExtra("TITLE", device.name);
                activity.startActivity(intent);
                MessageTarget target = new MessageTarget();
                target.setMsgType("device");
                target.setTargetDeviceId(device.id);
                User uc = AppServices.getUserManager().getCurrentUser();
                AppServices.getMessageManager().markMessageRead(FamilyStorage.getFamilyId(), uc.getUserId(), target);
                break;
            case 4:
                // Requires the host to be a DeviceSettingGridActivity, and showSmartCheckDialog
                // also casts it to FragmentActivity.
                if(((DeviceSettingGridActivity)activity).canOperate()){
                    showSmartCheckDialog();
                }
                break;
            case 5:
                AppNavigator.openUpgradeInfo(activity,deviceId);
                break;
        }
    }

    private void showUnreadCount(TextView tmpUnreadCount) {
        MessageTarget target = new MessageTarget();
        target.setMsgType("device");
        target.setTargetDeviceId(deviceId);
        // Requires a signed-in user, since its id keys the unread count.
        User uc = AppServices.getUserManager().getCurrentUser();
        long unreadCount = AppServices.getMessageManager().countUnread(FamilyStorage.getFamilyId(), uc.getUserId(), target);
        // A count of 0 hides the badge and counts above 99 show "99+". Single digits use the round
        // background; 10 and above use the wider shape.
        tmpUnreadCount.setVisibility(unreadCount == 0 ? View.GONE : View.VISIBLE);
        tmpUnreadCount.setText(unreadCount > 99 ? "99+" : String.valueOf(unreadCount));
        tmpUnreadCount.setBackgroundResource(unreadCount < 10 ? R.drawable.message_number_singular : R.drawable.shape_solid_error);
    }

    private void showSmartCheckDialog(){
        SystemCheckDialog checkDialog = new SystemCheckDialog(device);
        checkDialog.show(((FragmentActivity)activity).getSupportFragmentManager(), "SmartCheckDialogFragment");
    }
}
