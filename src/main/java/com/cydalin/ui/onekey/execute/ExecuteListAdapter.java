/*
 * Adapts a list of execute groups to an ExpandableListView. Each group is a device row, and its
 * executeChildList entries are the child rows beneath it. Group and child rows inflate the same
 * item layout and reuse a view holder stored in the view's tag. Whether the rows offer delete and
 * select actions is decided once, in the constructor, from the user's family role and the current
 * scene. Those actions go to the ExecuteActionListener with the device id, the child id (an empty
 * string for group rows) and the action. Tapping a group row or its arrow expands or collapses
 * that group on the list view passed to the constructor.
 */
package com.cydalin.ui.onekey.execute;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.component.AppServices;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.cbox.CBox;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.OnekeyExecuteGroup;

import java.util.ArrayList;
import java.util.List;

public class ExecuteListAdapter extends BaseExpandableListAdapter{

    public interface ExecuteActionListener{
        void onDelete(String devId, String childDevId, String functionId);
        void onSelect(String devId, String childDevId, String functionId);
    }

    /**
     * The constructor keeps the caller's list itself rather than a copy, so changes made by the
     * caller show up after notifyDataSetChanged.
     */
    private ArrayList<OnekeyExecuteGroup> groups = new ArrayList<>();
    private Context context;
    /**
     * Computed only in the constructor, so a role or scene change after construction is not
     * reflected by this adapter.
     */
    private boolean editable;

    /**
     * Used to expand and collapse groups and to ask which groups are expanded when counting
     * visible rows.
     */
    private ExpandableListView listView;

    private ExecuteActionListener listener;

    public ExecuteListAdapter(Context context, ArrayList<OnekeyExecuteGroup> groups, ExpandableListView view){
        this.context = context;
        this.groups = groups;
        this.listView = view;
        editable = isSceneEditable();
    }

    public void setActionListener(ExecuteActionListener listener){
        this.listener = listener;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null when there are no groups or the group's child list is null or empty;
        // otherwise it indexes straight into the list.
        if(!groups.isEmpty() && groups.get(groupPosition).executeChildList != null && !groups.get(groupPosition).executeChildList.isEmpty())
            return groups.get(groupPosition).executeChildList.get(childPosition);
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // The holder is built on first inflation and read back from the tag when the view is
        // recycled, so findViewById runs once per view.
        ExecuteItemViewHolder holder = null;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_onekey_execute_item, parent, false);
            holder = new ExecuteItemViewHolder();
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.llItem);
            holder.expandIcon = (ImageView) convertView.findViewById(R.id.ivExpand);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.ivDel);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
            holder.statusView = (TextView) convertView.findViewById(R.id.tvStatus);
            holder.divider = convertView.findViewById(R.id.line_execute);
            convertView.setTag(holder);
        } else{
            holder = (ExecuteItemViewHolder) convertView.getTag();
        }
        holder.divider.setVisibility(View.VISIBLE);
        if(getChild(groupPosition, childPosition) != null){
            final OnekeyExecuteGroup.ExecuteChild child = (OnekeyExecuteGroup.ExecuteChild) getChild(groupPosition, childPosition);
            // INVISIBLE rather than GONE keeps the arrow's space in child rows.
            holder.expandIcon.setVisibility(View.INVISIBLE);
            // Falls back to the child's id when it has no display name.
            holder.nameView.setText(TextUtils.isEmpty(child.childName) ? child.childId : child.childName);
            holder.statusView.setText(child.childStatus);
            if (editable) {
                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SpLogger.logDebug("OneKeyEdit","OnClickDel: " + child.toString());
                        // The group's device id is looked up by position at click time, together
                        // with the child's own id and action.
                        listener.onDelete(getDevId(groupPosition), child.childId,child.action);
                    }
                });
                holder.itemLayout.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        listener.onSelect(getDevId(groupPosition), child.childId, child.action);
                    }
                });
            } else {
                holder.deleteIcon.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if(!groups.isEmpty() && groups.get(groupPosition).executeChildList != null)
            return groups.get(groupPosition).executeChildList.size();
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if(!groups.isEmpty())
            return groups.get(groupPosition);
        return null;
    }

    @Override
    public int getGroupCount() {
        if(!groups.isEmpty()) return groups.size();
        return 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        ExecuteItemViewHolder holder = null;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_onekey_execute_item, parent, false);
            holder = new ExecuteItemViewHolder();
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.llItem);
            holder.expandIcon = (ImageView) convertView.findViewById(R.id.ivExpand);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.ivDel);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
            holder.statusView = (TextView) convertView.findViewById(R.id.tvStatus);
            holder.divider = convertView.findViewById(R.id.line_execute);
            convertView.setTag(holder);
        } else{
            holder = (ExecuteItemViewHolder) convertView.getTag();
        }
        // Hides the divider only above the first group.
        holder.divider.setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
        final Object object = getGroup(groupPosition);
        if(object != null){
            final OnekeyExecuteGroup executeGroup = (OnekeyExecuteGroup) object;
            // The "remind" color is used for built-in entries and for devices isBuiltInDevice
            // accepts, and the "alert" color for the rest.
            holder.nameView.setTextColor(ResourceUtils.getColor(isBuiltInDevice(executeGroup.devId) ? R.color.public_color_text_remind : R.color.public_color_text_alert));
            List<OnekeyExecuteGroup.ExecuteChild> list = executeGroup.executeChildList;
            // The expand arrow only appears when the group has at least one child.
            if(list!=null&&!list.isEmpty()){
                holder.expandIcon.setVisibility(View.VISIBLE);
            }else{
                holder.expandIcon.setVisibility(View.GONE);
            }
            holder.nameView.setText(executeGroup.devName);
            holder.statusView.setText(executeGroup.devStatus);
            if(isExpanded){
                holder.expandIcon.setImageResource(R.drawable.select_arrow_top);
            } else{
                holder.expandIcon.setImageResource(R.drawable.select_arrow_bottom);
            }
            // The arrow and the row body both toggle the group, based on the expansion state
            // captured when the row was bound.
            holder.expandIcon.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if(!isExpanded) listView.expandGroup(groupPosition);
                    else listView.collapseGroup(groupPosition);
                }
            });
            holder.itemLayout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if(!isExpanded) listView.expandGroup(groupPosition);
                    else listView.collapseGroup(groupPosition);
                }
            });
            if (editable) {
                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Group-level delete passes an empty string as childDevId.
                        listener.onDelete(executeGroup.devId, "", executeGroup.action);
                    }
                });
                holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener(){
                    @Override
                    public boolean onLongClick(View v) {
                        listener.onSelect(executeGroup.devId, "", executeGroup.action);
                        // Returning true consumes the long press, so releasing does not also
                        // fire the row's click and toggle expansion.
                        return true;
                    }
                });
            } else {
                holder.deleteIcon.setVisibility(View.GONE);
                // When not editable, only devices DeviceCenter reports as a CBox get a long-press
                // select. Other devices have the listener cleared, because a recycled view could
                // still carry one from an earlier binding.
                final DeviceBase device = DeviceCenter.getInstance().getDevice(executeGroup.devId);
                if(null != device && device instanceof CBox) {
                    holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            listener.onSelect(executeGroup.devId, "", executeGroup.action);
                            return true;
                        }
                    });
                } else {
                    holder.itemLayout.setOnLongClickListener(null);
                }
            }
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions and change when the data changes, so they are reported as
        // unstable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child clicks are handled by listeners set on each row's views, not through the list's
        // own child selection.
        return false;
    }

    @Override
    public void notifyDataSetChanged() {
        countVisibleItems();
        super.notifyDataSetChanged();
    }

    /**
     * 统计显示的item数量
     */
    public int countVisibleItems(){
        // Counts group rows plus the children of expanded groups. For example, 3 groups where only
        // group 1 is expanded with 4 children give 3 + 4 = 7.
        int count = getGroupCount();
        for(int i = 0; i < getGroupCount(); i++){
            if(listView.isGroupExpanded(i)) count += getChildrenCount(i);
        }
        return count;
    }

    /**
     * Throws if the position is out of range, so it is only called with positions of rows that
     * have been bound.
     */
    private String getDevId(int groupPosition){
        return groups.get(groupPosition).devId;
    }

    /**
     * The two notice/SMS ids count without a device lookup. Any other id counts unless
     * DeviceCenter reports a negative device count for it.
     */
    private boolean isBuiltInDevice(String devId){
        if("sendNotice".equals(devId) || "sendSms".equals(devId))
            return true;
        if (DeviceCenter.getInstance().getDeviceCount(devId) < 0)
            return false;
        return true;
    }

    /**
     * 判断模式是否可以编辑（管家、模式创建者）
     */
    private boolean isSceneEditable(){
        // Checks run in order: the family head can always edit. With a scene id of 0 or less, a
        // user who has a zone can edit. Otherwise the user must belong to the zone whose id equals
        // the scene id.
        ControlScene scene = AppServices.getDeviceDataService().getCurrentScene();
        if(FamilyStorage.isFamilyHead()){
            return true;
        }else if(scene.sceneId <= 0 && AppServices.getFamilyDeviceService().hasZone(AppServices.getUserManager().getUserId())){
            return true;
        } else if(AppServices.getFamilyDeviceService().hasUser(AppServices.getFamilyDeviceService().findZoneById(scene.sceneId), AppServices.getUserManager().getUserId())){
            return true;
        }
        return false;
    }

   /**
    * Shared by group and child rows because both inflate the same item layout.
    */
   static class ExecuteItemViewHolder{
        public RelativeLayout itemLayout;
        public ImageView expandIcon;
        public ImageView deleteIcon;
        public TextView nameView;
        public TextView statusView;
        public View divider;
    }
}
