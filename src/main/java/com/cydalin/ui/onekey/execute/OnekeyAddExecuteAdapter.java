/*
 * Builds the rows of a RecyclerView that offers devices and system notices which can be added as
 * executors to the current scene. The constructor reads the family-head flag and the scene's room
 * map, fills the allowed category ids, then calls changeData. changeData fetches the scene's
 * executor device ids and hands them to buildItems. buildItems rebuilds the shared items list zone
 * by zone and, for family heads, appends notice and SMS placeholder rows. onBindViewHolder reads
 * items to draw room headers and enabled states, and it forwards clicks to the registered
 * listener.
 */
package com.cydalin.ui.onekey.execute;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.component.AppServices;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.coap.payload.PlaceholderDevice;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.DoorLockV4;
import com.cydalin.spotmau.dev.ipc.device.IPCPlayer;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.Instruction;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.device.view.DeviceIconView;
import com.cydalin.ui.helper.HighFrequencyTrigger;
import com.cydalin.ui.room.util.RoomUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 一键添加执行设备的适配器
 */
public class OnekeyAddExecuteAdapter extends RecyclerView.Adapter<OnekeyAddExecuteAdapter.ItemHolder> {

    /**
     * The constructor leaves every view field null, so onCreateViewHolder must assign them before
     * any bind runs.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {

        public DeviceIconView deviceIcon;
        public TextView nameText;
        public ImageView noneIcon;
        public View divider;
        public TextView roomText;

        public ItemHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * One row. groupId stays -1 until buildItems or createSystemItem sets it, and groupName drives
     * both the header text and the header grouping.
     */
    public class ListItem {
        public DeviceBase device;
        public int groupId = -1;
        public String groupName;
    }

    private BaseActivity host;

    private OnExecuteSelectListener listener;
    /** 记录哪些类型的设备可以作为执行设备添加进来 */
    private List<Integer> categoryIds = new ArrayList<>();
    /**
     * Rows are appended zone by zone, so rows of one zone are contiguous, and isNewGroup depends
     * on that.
     */
    private List<ListItem> items = new ArrayList<>();

    private boolean isFamilyAdmin;

    /** 普通成员需要处理房间判断 **/
    private final SparseArray<ArrayList<String>> roomIdMap;

    public OnekeyAddExecuteAdapter(BaseActivity host) {
        this.host = host;
        this.isFamilyAdmin = FamilyStorage.isFamilyHead();
        // Only the first key of this map is read, in onBindViewHolder. The field keeps the map
        // object the scene held at construction.
        roomIdMap = AppServices.getSceneService().getCurrentScene().mTempRooIdMap;
        categoryIds.add(CategoryType.Switcher.id);
        categoryIds.add(CategoryType.Outlet.id);
        categoryIds.add(CategoryType.Curtain.id);
        categoryIds.add(CategoryType.IPC.id);
        categoryIds.add(CategoryType.Doorbell.id);
        categoryIds.add(CategoryType.LedLight.id);
        categoryIds.add(CategoryType.DoorLock.id);
        categoryIds.add(CategoryType.DoorLockYW.id);
        categoryIds.add(CategoryType.MDB.id);
        // This runs last so that categoryIds is filled before buildItems filters against it.
        changeData();
    }

    /**
     * When this returns true, buildItems leaves out the SMS row.
     */
    private boolean isSmsRestricted() {
        return HighFrequencyTrigger.isLimited();
    }

    /**
     * 更新数据
     */
    public void changeData() {
        // Stays empty when there is no current scene, so no device is excluded as already used.
        List<String> curZoneDevIds = new ArrayList<>();
        ControlScene scene = AppServices.getSceneService().getCurrentScene();
        if (scene != null) {
            curZoneDevIds = scene.getExcuteDevices();
        }
        SpLogger.log("OnekeyAddExecuteAdapter", "changeData..." + curZoneDevIds);
        buildItems(curZoneDevIds);
        // The whole list is replaced, so a full refresh is needed rather than per-item
        // notifications.
        notifyDataSetChanged();
    }

    /**
     * 添加设备到组面状态，采用自定义界面布局
     *
     * @param listUsed 添加的设备
     */
    protected void buildItems(List<String> listUsed) {
        // Clearing first keeps repeated changeData calls from duplicating rows.
        items.clear();
        // 触发设备和执行设备都为空时，清空小区数据
        if ((AppServices.getSceneService().getCurrentScene().getTriggerDevices() == null || AppServices.getSceneService().getCurrentScene().getTriggerDevices().isEmpty()) && (listUsed == null || listUsed.isEmpty())) {
            // The scene's zone_id is reset to 0 only when it has neither trigger devices nor
            // executor devices.
            AppServices.getSceneService().getCurrentScene().zone_id = 0;
        }
        List<ZoneGroup> zones;
        // Family heads see every zone. Other users see only the zones returned for their user id.
        if (isFamilyAdmin) {
            zones = AppServices.getFamilyDeviceService().getAllZones();
        } else {
            zones = AppServices.getFamilyDeviceService().getChildZones(AppServices.getUserManager().getUserId());
        }
        ArrayList<ListItem> groupItems = new ArrayList<>();
        for (ZoneGroup zone : zones) {
            List<DeviceBase> devices = AppServices.getFamilyDeviceService().getZoneDevices(zone);
            // The buffer is reused for each zone; addAll has already moved the previous zone's
            // references into items.
            groupItems.clear();
            if (devices != null && !devices.isEmpty()) {
                int deviceCount = devices.size();
                for (int i = 0; i < deviceCount; i++) {
                    DeviceBase device = devices.get(i);
                    // A device must pass every filter in turn: allowed category, no DoorLock for
                    // non-heads, no DoorLockV4, no bluetooth-only DoorLock, and not already an
                    // executor. For example, a head's DoorLock in an allowed category that is not
                    // bluetooth-only and not in listUsed is kept.
                    if (!categoryIds.contains(device.category.id)) {
                        continue;
                    }
                    // 门锁判断使用权限
                    if (!isFamilyAdmin && (device instanceof DoorLock)) {
                        continue;
                    }
                    // 门锁V4不支持一键配置
                    if (device instanceof DoorLockV4) {
                        continue;
                    }
                    if (device instanceof DoorLock && ((DoorLock) device).isOnlyBluetooth()) {
                        continue;
                    }
                    if (listUsed != null && listUsed.contains(device.id))
                        continue;
                    ListItem item = new ListItem();
                    item.device = device;
                    item.groupId = zone.groupId;
                    item.groupName = RoomUtils.getGroupDisplayName(zone);
                    groupItems.add(item);
                    // 查询IPC实时状态
                    queryIpcStatus(device);
                }
                if (!groupItems.isEmpty()) {
                    items.addAll(groupItems);
                }
            }
        }
        // 系统执行设备app通知，短信通知只在家庭创建者中添加
        if (isFamilyAdmin) {
            // Each system row is added only if the scene has no matching instruction yet, so an
            // existing notice or SMS action is not offered twice.
            boolean hasAppNotice = hasNotifyInstruction("sendNotice");
            boolean hasAppSms = hasNotifyInstruction("sendSms");
            if (!hasAppNotice) {
                items.add(createSystemItem("sendNotice"));
            }
            if (!hasAppSms && !isSmsRestricted()) {// 限制短信发送，就不显示短信设备
                items.add(createSystemItem("sendSms"));
            }
        }
    }

    /**
     * Returns true if any non-null instruction under queryId has either the send_sms or the
     * send_notice action. Either action satisfies either query, so a "sendNotice" lookup that
     * finds a send_sms action also returns true.
     */
    private boolean hasNotifyInstruction(String queryId) {
        boolean find = false;
        ControlScene scene = AppServices.getSceneService().getCurrentScene();
        if (scene != null) {
            List<Instruction> instructions = scene.getInstructionsBy(queryId);
            if (instructions != null && !instructions.isEmpty()) {
                for (Instruction instruction : instructions) {
                    if (instruction != null) {
                        if ("/ctrl/sys/send_sms".equals(instruction.action)) {
                            find = true;
                        }
                        if ("/ctrl/sys/send_notice".equals(instruction.action)) {
                            find = true;
                        }
                    }
                }
            }
        }
        return find;
    }

    /**
     * Receives the adapter position at click time and the row's device. System rows pass a
     * PlaceholderDevice whose id is "sendNotice" or "sendSms".
     */
    public interface OnExecuteSelectListener {
        void onSelected(int position, DeviceBase device);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        View v = LayoutInflater.from(host).inflate(R.layout.adapter_onekeyadddev_listitem, parent, false);
        ItemHolder ret = new ItemHolder(v);

        ret.deviceIcon = (DeviceIconView) v.findViewById(R.id.iv_onekeyadditem_devicon);
        ret.nameText = (TextView) v.findViewById(R.id.tv_onekeyadditem_devName);
        ret.roomText = (TextView) v.findViewById(R.id.tv_onekeyadditem_room);
        ret.noneIcon = (ImageView) v.findViewById(R.id.iv_onekeyadditem_none);
        ret.divider = v.findViewById(R.id.view_onekeyadditem_line);
        return ret;
    }

    @Override
    public void onBindViewHolder(final ItemHolder viewHolder, final int position) {
        final ListItem item = items.get(position);
        ListItem last = position > 0 ? items.get(position - 1) : null;

        final DeviceBase device = item.device;
        // A header shows on row 0 and wherever groupName changes. For rows with names [A, A, B],
        // headers appear at positions 0 and 2.
        if (position == 0 || isNewGroup(last, item)) {
            viewHolder.roomText.setVisibility(View.VISIBLE);
            viewHolder.roomText.setText(item.groupName);
        } else {
            viewHolder.roomText.setVisibility(View.GONE);
        }

        // Non-heads can pick only rows whose groupId equals the first key of roomIdMap. For
        // example, with key 5, rows of group 5 are enabled and the rest are greyed. A null or
        // empty map leaves all rows enabled.
        boolean isEnable = true;
        if (!isFamilyAdmin) {
            if (roomIdMap != null && roomIdMap.size() >= 1) {
                isEnable = roomIdMap.keyAt(0) == item.groupId;
            }
        }

        viewHolder.deviceIcon.setEnabled(isEnable);
        viewHolder.nameText.setEnabled(isEnable);

        if (device instanceof PlaceholderDevice) {
            // Placeholder rows exist only for family heads, for whom isEnable is always true, so
            // their name is forced enabled.
            viewHolder.nameText.setEnabled(true);
            viewHolder.deviceIcon.setVisibility(View.GONE);
            viewHolder.noneIcon.setVisibility(View.VISIBLE);
            // The text and icon are chosen by id: "sendSms" gets the phone-message pair, and any
            // other id gets the system-message pair.
            viewHolder.nameText.setText(ResourceUtils.getString("sendSms".equals(device.id) ? R.string.onekey_addexecute_sned_phone_msg : R.string.onekey_addexecute_sned_system_msg));
            viewHolder.noneIcon.setImageResource("sendSms".equals(device.id) ? R.drawable.scene_pursue_02 : R.drawable.scene_pursue_01);
        } else {
            viewHolder.deviceIcon.setVisibility(View.VISIBLE);
            viewHolder.noneIcon.setVisibility(View.GONE);
            viewHolder.deviceIcon.setIconByDevice(device);
            viewHolder.nameText.setText(device.name);
        }

        // A final copy is taken because the anonymous listener can capture only effectively final
        // locals.
        final boolean isEnabled = isEnable;
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isEnabled) {
                    host.showMessage(R.string.onekey_addexecute_cant_select);
                    return;
                }
                if (listener != null) {
                    // getAdapterPosition reports the row's current index at click time, which can
                    // differ from the position captured at bind time.
                    listener.onSelected(viewHolder.getAdapterPosition(), device);
                }
            }
        });

        // Only the last row hides its divider.
        if (position == items.size() - 1) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        if (null == items || items.isEmpty()) {
            return 0;
        }
        return items.size();
    }

    /**
     * Groups are compared by display name, not groupId, so adjacent zones with equal names share
     * one header.
     */
    private boolean isNewGroup(ListItem last, ListItem cur) {
        return last != null && !TextUtils.equals(last.groupName, cur.groupName);
    }

    public void setOnExecuteSelectListener(OnExecuteSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 创建系统设备
     *
     * @param id 设备ID
     * @return 返回创建的设备
     */
    private ListItem createSystemItem(final String id) {
        // System rows borrow the first zone's groupId, or 0 when there are no zones. Their shared
        // send_message header puts them in their own group after the device rows.
        List<ZoneGroup> zones = AppServices.getFamilyDeviceService().getAllZones();
        int groupId = 0;
        if (zones != null && !zones.isEmpty()) {
            ZoneGroup group = zones.get(0);
            groupId = group.groupId;

        }
        String groupName = ResourceUtils.getString(R.string.send_message);
        ListItem ret = new ListItem();
        ret.device = new PlaceholderDevice(id, -1);
        ret.groupId = groupId;
        ret.groupName = groupName;
        return ret;
    }

    /**
     * 查询ipc的状态
     */
    private void queryIpcStatus(DeviceBase device) {
        // Only IPCPlayer devices are queried, and null is passed as the argument.
        if (device instanceof IPCPlayer) {
            device.queryRealTimeStatusPayloadNow(null);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change whenever rows shift.
        return position;
    }
}
