/*
 * Backs an expandable list of zones whose children are devices and scenes, used to pick items in
 * batches. Each GroupItem takes two group positions: the even one is the zone header with its
 * children, and the odd one is a plain spacer with no children. A child click changes
 * ChildItem.selected and GroupItem.selectedCount, then calls OnDataChangedListener and refreshes
 * the list. collectSelection turns that state into three result lists: whole zones for groups
 * flagged expanded, otherwise the selected devices and scenes. In door-lock mode, at least one
 * lock stays selected, and setGroups seeds the lock count used by that rule.
 */
package com.cydalin.ui.zonebatch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.component.AppServices;

import com.cydalin.common.util.ListUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.ui.device.view.DeviceIconView;
import com.cydalin.ui.room.util.RoomUtils;
import com.cydalin.ui.smartctrl.view.SceneIconView;

import java.util.ArrayList;
import java.util.List;

public class ZoneBatchExpandableAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<GroupItem> groups;
    /**
     * Read in getGroupView: when it is a fixed zone, the group with the same groupId is flagged
     * hasSelection.
     */
    private ZoneGroup selectedZone;
    /**
     * These three result lists are filled only by collectSelection, which clears them first; the
     * getters return these same list objects.
     */
    private List<ZoneGroup> selectedZones = new ArrayList<>();
    private List<ControlScene> selectedScenes = new ArrayList<>();
    private List<DeviceBase> selectedDevices = new ArrayList<>();
    /**
     * Called after every click that changes a selection.
     */
    private OnDataChangedListener dataListener;
    /**
     * 门锁批量模式
     */
    private boolean doorLockMode;
    /**
     * 已选择的门锁组件数量
     */
    private int selectedDoorLockCount;

    public ZoneBatchExpandableAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        // Two positions per zone; for example, 3 zones give 6 positions, with zones at 0, 2 and 4
        // and spacers at 1, 3 and 5.
        if (groups == null || groups.isEmpty())
            return 0;
        else
            return groups.size() * 2;
    }

    @Override
    public int getGroupTypeCount() {
        return 2;
    }

    @Override
    public int getGroupType(int groupPosition) {
        // Type 0 is a zone header and type 1 is a spacer, decided only by whether the position is
        // even or odd.
        if (groupPosition % 2 == 0)
            return 0;
        else
            return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Spacer positions never have children.
        if (getGroupType(groupPosition) == 1)
            return 0;
        if (groups == null || groups.isEmpty())
            return 0;
        // Integer division maps a position to its zone index; position 4 is zone 2.
        if (groups.get(groupPosition / 2) == null)
            return 0;
        if (groups.get(groupPosition / 2).children == null || groups.get(groupPosition / 2).children.isEmpty())
            return 0;

        return groups.get(groupPosition / 2).children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Both positions of a pair map to the same GroupItem; positions 2 and 3 both return
        // groups.get(1).
        if (groups == null || groups.isEmpty())
            return null;
        else
            return groups.get(groupPosition / 2);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (getGroupType(groupPosition) == 1)
            return null;
        if (groups == null || groups.isEmpty())
            return null;
        if (groups.get(groupPosition / 2) == null)
            return null;
        if (groups.get(groupPosition / 2).children == null || groups.get(groupPosition / 2).children.isEmpty())
            return null;

        return groups.get(groupPosition / 2).children.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, matching hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Spacers are built new on each call with a fixed divider height rather than reusing
        // convertView.
        if (getGroupType(groupPosition) == 1) {
            TextView dummyView = new TextView(context);
            dummyView.setHeight(ResourceUtils.getDimensionPixelSize(R.dimen.public_interval_split_height));
            return dummyView;
        }

        final GroupItem groupItem = (GroupItem) getGroup(groupPosition);
        // Flags the group that matches the current fixed zone; the flag is only ever set here,
        // never cleared, and it makes child clicks select-only.
        if (AppServices.getFamilyDeviceService().isFixedZone(selectedZone)) {
            if (groupItem.zone.groupId == selectedZone.groupId)
                groupItem.hasSelection = true;
        }

        if (groupItem == null)
            return convertView;

        GroupViewHolder groupViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_zonebatch_listitem_parent, parent, false);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.arrowView = (ImageView) convertView.findViewById(R.id.iv_zonebatch_zonearrow);
            groupViewHolder.lineView = (ImageView) convertView.findViewById(R.id.iv_zonebatch_line);
            groupViewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_zonebatch_zonename);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }

        // The arrow is hidden for zones with no children.
        if (groupItem.children == null || groupItem.children.isEmpty())
            groupViewHolder.arrowView.setVisibility(View.GONE);
        else
            groupViewHolder.arrowView.setVisibility(View.VISIBLE);

        // The arrow image and the divider line follow the expansion state that the list view
        // passes in.
        if (isExpanded) {
            groupViewHolder.arrowView.setImageResource(R.drawable.select_arrow_top);
            groupViewHolder.lineView.setVisibility(View.VISIBLE);
        } else {
            groupViewHolder.arrowView.setImageResource(R.drawable.select_arrow_bottom);
            groupViewHolder.lineView.setVisibility(View.GONE);
        }

        String zoneName = RoomUtils.getGroupDisplayName(groupItem.zone);

        groupViewHolder.nameText.setText(zoneName);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (getGroupType(groupPosition) == 1)
            return null;
        final ChildItem child = (ChildItem) getChild(groupPosition, childPosition);
        if (child == null)
            return convertView;

        ChildViewHolder childViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_zonebatch_listitem_child, parent, false);
            childViewHolder = new ChildViewHolder();
            childViewHolder.deviceIcon = (DeviceIconView) convertView.findViewById(R.id.iv_zonebatch_devicon);
            childViewHolder.sceneIcon = (SceneIconView) convertView.findViewById(R.id.iv_zonebatch_sceneicon);
            childViewHolder.checkBox = (ImageView) convertView.findViewById(R.id.iv_zonebatch_sel);
            childViewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_zonebatch_name);
            childViewHolder.bottomLine = (ImageView) convertView.findViewById(R.id.iv_zonebatch_bottomline);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }

        // Rows are recycled, so the visibility of both icon views is set every time to match the
        // child's data type.
        if (child.data instanceof DeviceBase) {
            childViewHolder.deviceIcon.setVisibility(View.VISIBLE);
            childViewHolder.sceneIcon.setVisibility(View.GONE);

            childViewHolder.nameText.setText(((DeviceBase) child.data).name);
            childViewHolder.deviceIcon.setIconByDeviceWithStatus((DeviceBase) child.data, false);
        } else if (child.data instanceof ControlScene) {
            childViewHolder.deviceIcon.setVisibility(View.GONE);
            childViewHolder.sceneIcon.setVisibility(View.VISIBLE);

            ControlScene scene = (ControlScene) child.data;
            if (scene != null)
                childViewHolder.nameText.setText(scene.name);
            childViewHolder.sceneIcon.setSceneIcon(scene, false);
        }

        final GroupItem groupItem = (GroupItem) getGroup(groupPosition);
        // While the group's expanded flag is set, every bound child is deselected, the group count
        // is reset to 0, and the row is drawn with the normal background and disabled, so the
        // group is chosen only as a whole in collectSelection.
        if (groupItem.expanded) {
            child.selected = false;
            groupItem.selectedCount = 0;
            convertView.setBackgroundResource(R.color.public_color_bg_normal);
            convertView.setEnabled(false);
        } else {
            convertView.setBackgroundResource(R.color.public_color_bg_protrude);
            convertView.setEnabled(true);
        }

        // The check mark follows the child's selected flag.
        if (child.selected)
            childViewHolder.checkBox.setVisibility(View.VISIBLE);
        else
            childViewHolder.checkBox.setVisibility(View.GONE);

        // The divider under a child is hidden only for the group's last child.
        if (childPosition == groups.get(groupPosition / 2).children.size() - 1)
            childViewHolder.bottomLine.setVisibility(View.GONE);
        else
            childViewHolder.bottomLine.setVisibility(View.VISIBLE);

        // A new listener is attached on each bind so it captures the current child and group.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In a hasSelection group a click only forces the child selected; it never clears
                // it.
                if (groupItem.hasSelection) {
                    if (!child.selected) {
                        child.selected = true;
                        groupItem.selectedCount++;
                        notifyDataChanged();
                        notifyDataSetChanged();
                    }
                    return;
                }

                // In door-lock mode the last selected lock cannot be cleared; for example, with a
                // count of 2, deselecting one lock leaves 1, and clicking the remaining selected
                // lock then does nothing.
                if (child.data instanceof DoorLock && doorLockMode) {
                    if (child.selected && selectedDoorLockCount <= 1)
                        return;
                    else if (child.selected && selectedDoorLockCount > 1)
                        selectedDoorLockCount--;
                    else
                        selectedDoorLockCount++;
                }

                // The toggle and the change to selectedCount happen together so that
                // collectSelection's selectedCount > 0 check stays accurate.
                child.selected = !child.selected;
                if (child.selected)
                    groupItem.selectedCount++;
                else
                    groupItem.selectedCount--;

                notifyDataChanged();
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child clicks are handled by the row listener set in getChildView, not by the list view's
        // own child selection.
        return false;
    }

    /**
     * 设置分组数据并统计已选择的门锁数量
     *
     * @param groups 设备分组列表
     */
    public void setGroups(List<GroupItem> groups) {
        this.groups = groups;

        // Counts the selected DoorLock children across all groups so the door-lock rule starts
        // from the supplied data; every group must have a non-null children list at this point.
        int selectedDoorLockCount = 0;
        if (!ListUtils.isEmpty(this.groups)) {
            for (GroupItem g : groups)
                for (ChildItem c : g.children)
                    if (c.data instanceof DoorLock && c.selected)
                        selectedDoorLockCount++;
        }
        this.selectedDoorLockCount = selectedDoorLockCount;
        this.notifyDataSetChanged();
    }

    public List<ControlScene> getSelectedScenes() {
        return selectedScenes;
    }

    public List<ZoneGroup> getSelectedZones() {
        return selectedZones;
    }

    public List<DeviceBase> getSelectedDevices() {
        return selectedDevices;
    }

    /**
     * Store the zone before the list is drawn, because getGroupView reads it.
     */
    public void setCurrentZone(ZoneGroup zone) {
        selectedZone = zone;
        getParentChain(selectedZone);
    }

    /**
     * Returns ancestors from the nearest outward: a zone C under B under A gives [B, A]; a zone
     * with no parent gives an empty list, and null gives null.
     */
    private List<ZoneGroup> getParentChain(ZoneGroup zone) {
        if (zone == null)
            return null;
        List<ZoneGroup> zones = new ArrayList<>();

        if (zone.getParent() != null) {
            zones.add(zone.getParent());
            zones.addAll(getParentChain(zone.getParent()));
        }
        return zones;
    }

    public void setDoorLockMode(boolean doorLockMode) {
        this.doorLockMode = doorLockMode;
    }

    private void notifyDataChanged() {
        if (dataListener != null)
            dataListener.onDataChanged();
    }

    public void setOnDataChangedListener(OnDataChangedListener dataListener) {
        this.dataListener = dataListener;
    }

    /**
     * Call this after the user has finished selecting; it rebuilds all three result lists from the
     * current item state.
     */
    public void collectSelection() {
        selectedZones.clear();
        selectedScenes.clear();
        selectedDevices.clear();

        if (groups == null || groups.isEmpty())
            return;

        for (GroupItem groupItem : groups) {
            if (groupItem == null)
                continue;

            // A group with the expanded flag contributes its zone as a whole and none of its
            // children.
            if (groupItem.expanded) {
                selectedZones.add(groupItem.zone);
                continue;
            }

            // Groups are skipped using the count kept by the click handler, without scanning their
            // children.
            if (groupItem.selectedCount <= 0)
                continue;
            if (groupItem.children == null || groupItem.children.isEmpty())
                continue;

            for (ChildItem childItem : groupItem.children) {
                if (childItem == null || !childItem.selected)
                    continue;

                // Only DeviceBase and ControlScene data are collected; any other data is ignored.
                if (childItem.data instanceof DeviceBase)
                    selectedDevices.add((DeviceBase) childItem.data);
                else if (childItem.data instanceof ControlScene)
                    selectedScenes.add((ControlScene) childItem.data);
            }
        }
    }

    /**
     * Selection state for one zone; the constructor does not set children, so callers must assign
     * that list before it is counted or shown.
     */
    public static class GroupItem {
        public boolean hasSelection;
        public boolean expanded;
        public int selectedCount;
        public ZoneGroup zone;
        public List<ChildItem> children;

        public GroupItem(ZoneGroup zone) {
            this.expanded = false;
            this.hasSelection = false;
            this.selectedCount = 0;
            this.zone = zone;
        }
    }

    public static class ChildItem {
        public boolean selected;
        public Object data;

        public ChildItem(Object data) {
            this.selected = false;
            this.data = data;
        }

        /**
         * Lets callers supply preselected children; setGroups counts any preselected DoorLock
         * items.
         */
        public ChildItem(Object data, boolean selected) {
            this.selected = selected;
            this.data = data;
        }
    }

    /**
     * Fired after each click that changes a selection, before the list refreshes.
     */
    public interface OnDataChangedListener {
        void onDataChanged();
    }

    /**
     * Cached on the view through setTag so that a reused header skips findViewById.
     */
    static class GroupViewHolder {
        public ImageView arrowView;
        public ImageView lineView;
        public TextView nameText;
    }

    /**
     * Cached on the view through setTag so that a reused child row skips findViewById.
     */
    static class ChildViewHolder {
        public ImageView checkBox;
        public ImageView bottomLine;
        public TextView nameText;
        public DeviceIconView deviceIcon;
        public SceneIconView sceneIcon;
    }
}
