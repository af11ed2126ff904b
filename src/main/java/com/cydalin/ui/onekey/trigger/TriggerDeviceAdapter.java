/*
 * Builds the RecyclerView rows from which a scene trigger device is picked. loadItems walks the
 * zones visible to the user (all zones for the family head, otherwise the user's child zones). It
 * keeps devices whose category is in SceneTrigger's supported list, and in scene mode it drops
 * devices the current scene already uses as triggers. Temperature-humidity sensors yield two rows,
 * and the first row of each zone carries the room name. Taps go to OnTriggerSelectListener unless
 * the row is locked to another room. When the scene's mode is 1, a no-trigger row comes first.
 */
package com.cydalin.ui.onekey.trigger;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.component.AppServices;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.scene.bean.CndBean;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.device.view.DeviceIconView;
import com.cydalin.ui.room.util.RoomUtils;

import java.util.ArrayList;
import java.util.List;

public class TriggerDeviceAdapter extends RecyclerView.Adapter<TriggerDeviceAdapter.DeviceViewHolder> {

    /**
     * Flat row list rebuilt by loadItems, ordered zone by zone, with the optional no-trigger row
     * at index 0.
     */
    protected List<TriggerItem> items = new ArrayList<>();
    private BaseActivity activity;
    private OnTriggerSelectListener listener;
    /**
     * Taken from the current scene once, in the constructor; for non-admins, only rows in the zone
     * of its first key stay selectable.
     */
    private final SparseArray<ArrayList<String>> tempRoomIdMap;
    private boolean isAdmin;
    private boolean sceneMode = false;
    private List<Integer> supportCategoryIds;

    public TriggerDeviceAdapter(BaseActivity activity,boolean isNewKey) {
        this.activity = activity;
        this.sceneMode = isNewKey;
        // Read once here; it decides which zones loadItems lists and whether any row can be
        // locked.
        this.isAdmin = FamilyStorage.isFamilyHead();
        this.tempRoomIdMap = AppServices.getDeviceDataService().getCurrentScene().mTempRooIdMap;
        this.supportCategoryIds = SceneTrigger.getSupportCategoryIds();
        refresh();
    }

    /**
     * Reloads from the scene and device services and redraws every row; the constructor calls it,
     * so a current scene must exist before the adapter is built.
     */
    public void refresh(){
        loadItems();
        notifyDataSetChanged();
    }

    protected void loadItems(){
        items.clear();
        List<TriggerItem> itemList = new ArrayList<>();
        ControlScene controlScene = AppServices.getDeviceDataService().getCurrentScene();
        boolean hasTrigger = false;
        // Null when the scene has no trigger list, and then no device is excluded.
        List<String> triggerDeviceIds = getTriggerDeviceIds(controlScene);
        if(triggerDeviceIds!=null&&!triggerDeviceIds.isEmpty()) {
            hasTrigger = true;
        }
        List<ZoneGroup> groupList = isAdmin?AppServices.getFamilyDeviceService().getAllZones():AppServices.getFamilyDeviceService().getChildZones(AppServices.getUserManager().getUserId());
        for(ZoneGroup group:groupList){
            // itemList is reused for every zone; addAll has already copied its entries into items,
            // so clearing it here loses nothing.
            itemList.clear();
            List<DeviceBase> devices = AppServices.getFamilyDeviceService().getZoneDevices(group);
            for(DeviceBase device:devices){
                if(!supportCategoryIds.contains(device.category.id)){
                    continue;
                }

                if(sceneMode&&hasTrigger&&triggerDeviceIds.contains(device.id)){ // 已经选择了，不用再加进来了
                    continue;
                }

                // A temperature-humidity sensor becomes two rows that share the device, told apart
                // by extraName (the temperature or the humidity label), which the activity
                // forwards as extend_name.
                if(CategoryType.SensorTemperHumidity.equals(device.category)){
                    itemList.add(new TriggerItem(device,ResourceUtils.getString(R.string.onekey_addtrigger_tempname),group.groupId));
                    itemList.add(new TriggerItem(device, ResourceUtils.getString(R.string.onekey_addtrigger_huminame),group.groupId));
                }else{
                    itemList.add(new TriggerItem(device,null,group.groupId));
                }
            }
            // Zones with no qualifying device add nothing; otherwise only the zone's first row
            // gets roomName, so the room label appears once above its devices.
            if(!itemList.isEmpty()) {
                itemList.get(0).roomName = RoomUtils.getGroupDisplayName(group);
                items.addAll(itemList);
            }
        }

        // Inserted after all devices have been added, so the no-trigger row always lands at index
        // 0.
        if(controlScene.getMode() == 1){
            items.add(0,new TriggerItem());
        }
    }

    /**
     * 获取当前情景已经选择的联动条件设备ID
     */
    private List<String> getTriggerDeviceIds(ControlScene controlScene){
        // A "group" bean holds nested conditions whose values hold the trigger beans. An id is
        // kept only if DeviceCenter knows that device. An empty condition list skips that
        // bean. A null condition value skips the rest of that bean's conditions.
        List<String> triggerList= new ArrayList<String>();
        ArrayList<IntelligentBean> beans=controlScene.getTrigger();
        if(beans==null){
            return null;
        }
        for(int i=0; i<beans.size(); i++){
            IntelligentBean bean=beans.get(i);
            if(bean.dev_id.equals("group")){
                ArrayList<CndBean> cndBeans=bean.getCndList();
                if(cndBeans==null||cndBeans.isEmpty()){
                    continue;
                }
                for(int j=0; j<cndBeans.size(); j++){
                    CndBean cndBean=cndBeans.get(j);
                    ArrayList<IntelligentBean> cdtIntelligentBeans=(ArrayList<IntelligentBean>) cndBean.getVal();
                    if(cdtIntelligentBeans==null){
                        break;
                    }
                    for(int k=0; k<cdtIntelligentBeans.size(); k++){
                        IntelligentBean cdtIntelligentBean=cdtIntelligentBeans.get(k);
                        DeviceBase dev = DeviceCenter.getInstance().getDevice(cdtIntelligentBean.dev_id);
                        if (null != dev) {
                            triggerList.add(cdtIntelligentBean.dev_id);
                        }
                    }
                }
            }else{
                DeviceBase dev = DeviceCenter.getInstance().getDevice(bean.dev_id);
                if (null != dev) {
                    triggerList.add(bean.dev_id);
                }
            }
        }
        // A device used in several conditions appears more than once; loadItems only uses
        // contains, so repeats are harmless.
        return triggerList;
    }


    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_onekeyadddev_listitem, parent, false);
        DeviceViewHolder holder = new DeviceViewHolder(view);
        holder.deviceIcon = (DeviceIconView) view.findViewById(R.id.iv_onekeyadditem_devicon);
        holder.nameText = (TextView) view.findViewById(R.id.tv_onekeyadditem_devName);
        holder.roomText = (TextView) view.findViewById(R.id.tv_onekeyadditem_room);
        holder.noneIcon = (ImageView) view.findViewById(R.id.iv_onekeyadditem_none);
        return holder;
    }

    @Override
    public int getItemCount() {
        return null==items||items.isEmpty() ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, final int position) {
        final TriggerItem item = items.get(position);
        boolean clickable = true;
        // The no-trigger row hides the device icon and the room label, and it stays clickable.
        if(item.noTrigger){
            holder.deviceIcon.setVisibility(View.GONE);
            holder.noneIcon.setVisibility(View.VISIBLE);
            holder.nameText.setText(ResourceUtils.getString(R.string.onekey_addtrigger_notrigger));
            holder.roomText.setVisibility(View.GONE);
        }else{
            if (TextUtils.isEmpty(item.roomName)) {
                holder.roomText.setVisibility(View.GONE);
            } else {
                holder.roomText.setVisibility(View.VISIBLE);
                holder.roomText.setText(item.roomName);
            }

            // A row is locked only for a non-admin when tempRoomIdMap has entries and its first
            // key differs from the row's zone. With first key 5, rows of zone 5 stay active and
            // rows of zone 8 are greyed out.
            if(isAdmin || tempRoomIdMap == null || tempRoomIdMap.size() < 1 || tempRoomIdMap.keyAt(0) == item.groupId ){
                clickable = true;
            }else{
                clickable = false;
            }
            holder.deviceIcon.setEnabled(clickable);
            holder.nameText.setEnabled(clickable);
            holder.deviceIcon.setVisibility(View.VISIBLE);
            holder.noneIcon.setVisibility(View.GONE);
            holder.deviceIcon.setIconByDevice(item.device);

            holder.nameText.setText(item.device.name);

            // Only temperature-humidity rows append their reading label; a device named Hall shows
            // "Hall--" followed by the label.
            switch (item.device.category) {
                case SensorTemperHumidity:
                    holder.nameText.setText(item.device.name + "--" + item.extraName);
                    break;
                default:
                    break;
            }
        }
        // Copied into a final local so the click listener keeps this bind's value, as position and
        // item are kept; a locked row answers a tap with a message instead of calling the
        // listener.
        final boolean finalClickable = clickable;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!finalClickable){ // 提示
                    activity.showMessage(R.string.onekey_addexecute_cant_select);
                }else {
                    if (listener != null) {
                        listener.onTriggerSelected(position, item);
                    }
                }
            }
        });
    }

    public void setOnTriggerSelectListener(OnTriggerSelectListener listener){
        this.listener = listener;
    }

    public interface OnTriggerSelectListener{
        void onTriggerSelected(int position,TriggerItem item);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A device row holds the device, its zone id and an optional reading label. The no-argument
     * form is the no-trigger row, whose device stays null, so noTrigger must be checked before
     * device is used.
     */
    public class TriggerItem{
        public DeviceBase device;
        public String extraName;
        public String roomName;
        public int groupId = -1;
        public boolean noTrigger = false;
        public TriggerItem(){
            noTrigger = true;
        }
        public TriggerItem(DeviceBase device,String name,int groupId){
            this.device = device;
            this.extraName = name;
            this.groupId = groupId;
        }
    }

    public static class DeviceViewHolder extends RecyclerView.ViewHolder{
        public DeviceIconView deviceIcon;
        public TextView nameText;
        public TextView roomText;
        public ImageView noneIcon;
        public DeviceViewHolder(View itemView) {
            super(itemView);
        }
    }
}
