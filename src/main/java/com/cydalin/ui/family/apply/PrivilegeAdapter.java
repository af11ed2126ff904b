/*
 * Expandable list adapter of members and their privileges. Each member is a group showing its
 * name, and each privilege is a child row with a switch. Flipping a switch changes that
 * privilege's value in the member objects held here and recomputes the member's entry in
 * checkedStates. Callers read the results through getCheckedStates and the edited member objects.
 */
package com.cydalin.ui.family.apply;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.cloud.bean.MemberPrivilegeInfo;
import com.cydalin.ui.view.SettingItemView;

import java.util.ArrayList;

public class PrivilegeAdapter extends BaseExpandableListAdapter {

    /**
     * The adapter's own copy of the member list; it is null until setMembers is called.
     */
    private ArrayList<MemberPrivilegeInfo> members;
    /**
     * One flag per member, in the same order as members. A flag is true when at least one of that
     * member's privileges has value 1.
     */
    private boolean[] checkedStates;

    /**
     * Members are copied into this adapter's own list, and the argument must not be null.
     * checkedStates is reallocated on every call, one flag per member from its privileges.
     */
    public void setMembers(ArrayList<MemberPrivilegeInfo> members) {
        if (this.members == null) {
            this.members = new ArrayList<>();
        }
        this.members.clear();
        this.members.addAll(members);
        checkedStates = new boolean[this.members.size()];
        for (int i = 0; i < checkedStates.length; i++) {
            // Members without privileges keep the default false, so updateCheckedState only scans
            // members that have a privilege list.
            if (getChildrenCount(i) > 0) {
                updateCheckedState(i);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Group and child positions index straight into members and privileges, so they must come
        // from the counts this adapter reports.
        final MemberPrivilegeInfo.Privilege privilegeItem = members.get(groupPosition).privileges.get(childPosition);
        final int group = groupPosition;
        ChildHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_family_dev_pri, parent, false);
            holder = new ChildHolder();
            holder.switchView = (SettingItemView) convertView.findViewById(R.id.siv_family_dev_pri);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        // Group and child rows inflate the same layout, and each kind only makes its own view
        // visible.
        holder.switchView.setVisibility(View.VISIBLE);
        holder.switchView.getTitleTextView().setText(privilegeItem.name);
        // Only a value of exactly 1 shows the switch as on.
        holder.switchView.getSwitchToggleButton().setChecked(privilegeItem.value == 1);
        holder.switchView.getSwitchToggleButton().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only presses by the user count. The setChecked call above runs before the new
                // listener is set, so on a recycled row it reaches the old listener for another
                // child; this check keeps that listener from flipping the other child's value.
                if (buttonView.isPressed()) {
                    // Flips 1 to 0 and 0 to 1.
                    privilegeItem.value = Math.abs(privilegeItem.value - 1);
                    updateCheckedState(group);
                }
            }
        });
        return convertView;
    }

    /**
     * Scans the group's privileges and stops at the first one with value 1. The group needs a
     * non-null privilege list, which setMembers checks through getChildrenCount before calling.
     */
    private void updateCheckedState(int groupPosition) {
        boolean checked = false;
        for (MemberPrivilegeInfo.Privilege privilege : members.get(groupPosition).privileges) {
            if (privilege.value == 1) {
                checked = true;
                break;
            }
        }
        checkedStates[groupPosition] = checked;
    }

    /**
     * Returns 0 when there are no members, when the member is null, or when its privilege list is
     * null or empty; otherwise it returns the list size.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (members == null || members.isEmpty()) {
            return 0;
        }
        if (members.get(groupPosition) == null) {
            return 0;
        }
        if (members.get(groupPosition).privileges == null || members.get(groupPosition).privileges.isEmpty()) {
            return 0;
        }
        return members.get(groupPosition).privileges.size();
    }

    /**
     * Returns null; the row views read members directly rather than going through getGroup or
     * getChild.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Ids are plain positions, so they do not stay stable across data changes.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getGroupCount() {
        return members == null ? 0 : members.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final MemberPrivilegeInfo info = members.get(groupPosition);
        GroupHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_family_dev_pri, parent, false);
            holder = new GroupHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_family_dev_pri_name);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        holder.nameView.setVisibility(View.VISIBLE);
        holder.nameView.setText(info.name);
        return convertView;
    }

    /**
     * Children are not selectable, so input goes only to the switch inside each row.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Returns the array itself, not a copy, so callers see later updates and their own writes
     * change the adapter's state.
     */
    public boolean[] getCheckedStates() {
        return checkedStates;
    }

    static class ChildHolder {

        SettingItemView switchView;
    }

    static class GroupHolder {
        TextView nameView;
    }
}
