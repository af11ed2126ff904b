/*
 * Backs a two-level expandable list of subscription choices. Each group in the list supplied to
 * setGroups becomes a header, and its children are checkable items holding a device, a family
 * member or a home message option. Header positions alternate with blank spacer rows, so list
 * position p maps to group p / 2 and odd positions are spacers. Tapping a child flips its selected
 * flag, adjusts the owning group's selectedCount and redraws. The getSelected methods read groups
 * 0, 1 and 2 back by that flag, so setGroups must first be given groups in that order.
 */
package com.cydalin.ui.message.msgsetting;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.ui.device.deviceitem.DeviceItemFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息订阅设置的设备/家人列表Adapter
 * 里面实现了选择订阅消息的有关的方法
 */
public class SubMsgSettingAdapter extends BaseExpandableListAdapter {

    /**
     * Used as the context for inflating rows, creating spacer views and loading images.
     */
    private Activity activity;
    /**
     * Adapter-owned list that stays null until setGroups runs; the position lookups treat null or
     * empty as having no rows.
     */
    private ArrayList<ItemGroup> groups;

    /**
     * Options for family avatars: the same default-person drawable is shown while loading, for a
     * missing source and on error, disk caching is off, and the full-radius dimension rounds the
     * image.
     */
    private ImageOptions imageOptions = new ImageOptions.Builder().placeholder(R.drawable.personal_fammage_people)
            .fallback(R.drawable.personal_fammage_people).error(R.drawable.personal_fammage_people).cacheOnDisk(false)
            .radius(ResourceUtils.getDimensionPixelSize(R.dimen.public_radius_full)).build();

    public SubMsgSettingAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setGroups(ArrayList<ItemGroup> groups) {
        if (this.groups == null) {
            this.groups = new ArrayList<ItemGroup>(3);
        }

        // Copies the caller's entries instead of keeping its list, but the ItemGroup objects are
        // shared, so selection changes made here are visible to whoever built them.
        this.groups.clear();
        this.groups.addAll(groups);
        this.notifyDataSetChanged();
    }

    /**
     * 获取selected的家庭消息选择项
     *
     * @return 选择项
     */
    public ArrayList<MsgSettingItem> getSelectedHomeOptions() {
        // Stays null when nothing in the home group is selected, whereas getSelectedDevices
        // returns an empty list, so callers must accept both.
        ArrayList<MsgSettingItem> result = null;
        // Index 2 is the home group. The scan is skipped while selectedCount is 0, so the click
        // handler must keep the count in step with the flags.
        ItemGroup group = groups.get(2);
        if (group.selectedCount > 0) {
            result = new ArrayList<MsgSettingItem>();
            List<CheckableItem> children = group.children;
            if (children == null)
                return result;

            for (CheckableItem child : children) {
                if (child.selected) {
                    result.add((MsgSettingItem) child.data);
                }
            }
        }

        return result;
    }

    /**
     * 获取selected的家人
     *
     * @return 返回家人列表
     */
    public ArrayList<FamilyMemberInfo> getSelectedFamilyMembers() {

        ArrayList<FamilyMemberInfo> result = null;

        // Index 1 is the family group, which also yields null when its count is zero.
        ItemGroup group = groups.get(1);
        if (group.selectedCount > 0) {
            result = new ArrayList<FamilyMemberInfo>();
            List<CheckableItem> children = group.children;
            if (children == null)
                return result;

            for (CheckableItem child : children) {
                if (child.selected) {
                    result.add((FamilyMemberInfo) child.data);
                }
            }
        }

        return result;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Odd positions are spacers without children; even position p belongs to group p / 2, so
        // position 4 maps to group 2.
        int type = getGroupType(groupPosition);
        int groupIndex = groupPosition / 2;
        if (type == 1) {
            return null;
        }
        if (groups == null || groups.isEmpty())
            return null;

        if (groups.get(groupIndex) == null || groups.get(groupIndex).children == null
                || groups.get(groupIndex).children.isEmpty())
            return null;

        // childPosition is not range-checked here and must stay below getChildrenCount for the
        // same group.
        return groups.get(groupIndex).children.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int type = getGroupType(groupPosition);
        if (type == 1)
            return 0;
        if (this.groups == null || this.groups.isEmpty())
            return 0;

        int groupIndex = groupPosition / 2;
        if (this.groups.get(groupIndex) == null || this.groups.get(groupIndex).children == null
                || this.groups.get(groupIndex).children.isEmpty())
            return 0;

        return this.groups.get(groupIndex).children.size();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, final boolean isLastChild, View convertView,
                             ViewGroup parent) {
        int type = getGroupType(groupPosition);
        if (type == 1)
            return null;

        final CheckableItem item = (CheckableItem) getChild(groupPosition, childPosition);

        if (item == null)
            return null;

        ChildViewHolder tag = null;

        // A new row keeps its ChildViewHolder in the view tag, so the four view lookups run only
        // once per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_submsg_item_child, parent, false);

            tag = new ChildViewHolder();
            tag.selectBox = (ImageView) convertView.findViewById(R.id.iv_submsg_child_select);
            tag.lineView = (ImageView) convertView.findViewById(R.id.iv_submsg_child_line);
            tag.iconView = (ImageView) convertView.findViewById(R.id.iv_submsg_child_icon);
            tag.contentView = (TextView) convertView.findViewById(R.id.tv_submsg_child_content);

            convertView.setTag(tag);
        } else {
            tag = (ChildViewHolder) convertView.getTag();
        }

        // The payload type chooses the binder. Data of any other type leaves the row as it was
        // last bound.
        if (item.data instanceof DeviceBase) {
            bindDevice(item, tag);
        } else if (item.data instanceof FamilyMemberInfo) {
            bindFamilyMember(item, tag);
        } else if (item.data instanceof MsgSettingItem) {
            bindHomeOption(item, tag);
        }

        // The divider under the last child is hidden and shown on every other child, because
        // recycled rows may have either state.
        if (isLastChild) {
            tag.lineView.setVisibility(View.GONE);
        } else {
            tag.lineView.setVisibility(View.VISIBLE);
        }

        final ItemGroup itemGroup = (ItemGroup) getGroup(groupPosition);
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks are handled on the row itself because isChildSelectable returns false.
                // The group count changes together with the flag so that the getSelected methods,
                // which trust the count, stay correct; the redraw updates the check mark.
                item.selected = !item.selected;
                if (item.selected) {
                    itemGroup.selectedCount++;
                } else {
                    itemGroup.selectedCount--;
                }

                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (this.groups == null || this.groups.isEmpty())
            return null;

        // Spacer position 1 also maps to group 0, so callers check the group type before treating
        // the result as a header.
        int groupIndex = groupPosition / 2;

        return this.groups.get(groupIndex);
    }

    @Override
    public int getGroupCount() {
        if (this.groups == null || this.groups.isEmpty())
            return 0;

        // Counts headers plus the spacers between them: 3 groups give 5 positions, with headers at
        // 0, 2 and 4, spacers at 1 and 3, and no spacer after the last header.
        return this.groups.size() * 2 - 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupType(int groupPosition) {
        // Even positions are headers (type 0) and odd ones are spacers (type 1), which matches
        // getGroupTypeCount returning 2.
        if (groupPosition % 2 == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        int type = getGroupType(groupPosition);
        if (type == 1) {
            // Each spacer is a fresh empty TextView set to the split height; convertView is not
            // reused for this type.
            TextView textView = new TextView(activity);
            textView.setHeight(ResourceUtils.getDimensionPixelSize(R.dimen.public_interval_split_height));
            return textView;
        }
        ItemGroup group = (ItemGroup) getGroup(groupPosition);
        if (group == null)
            return convertView;

        GroupViewHolder tag = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_zonebatch_listitem_parent, parent,
                    false);

            tag = new GroupViewHolder();
            tag.arrowView = (ImageView) convertView.findViewById(R.id.iv_zonebatch_zonearrow);
            tag.lineView = (ImageView) convertView.findViewById(R.id.iv_zonebatch_line);
            tag.titleView = (TextView) convertView.findViewById(R.id.tv_zonebatch_zonename);

            convertView.setTag(tag);
        } else {
            tag = (GroupViewHolder) convertView.getTag();
        }

        // An expanded header shows an up arrow and a divider; a collapsed one shows a down arrow
        // and no divider.
        if (isExpanded) {
            tag.arrowView.setImageResource(R.drawable.select_arrow_top);
            tag.lineView.setVisibility(View.VISIBLE);
        } else {
            tag.arrowView.setImageResource(R.drawable.select_arrow_bottom);
            tag.lineView.setVisibility(View.GONE);
        }

        List<CheckableItem> children = group.children;
        // A group without children, such as the family group cleared when there are no devices,
        // shows neither arrow nor divider whatever its expansion state.
        if (children == null || children.isEmpty()) {
            tag.arrowView.setVisibility(View.GONE);
            tag.lineView.setVisibility(View.GONE);
        } else {
            tag.arrowView.setVisibility(View.VISIBLE);
        }

        tag.titleView.setText(group.title);

        return convertView;
    }

    @Override
    public int getGroupTypeCount() {
        return 2;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which change when the data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * 选择项
     *
     * @return 选择的设备
     */
    public ArrayList<DeviceBase> getSelectedDevices() {

        // Always returns a list, which is empty when no device is selected.
        ArrayList<DeviceBase> result = new ArrayList<DeviceBase>();
        // Index 0 is the device group.
        ItemGroup group = groups.get(0);
        if (group.selectedCount > 0) {
            List<CheckableItem> children = group.children;
            if (children == null)
                return result;

            for (CheckableItem child : children) {
                if (child.selected) {
                    result.add((DeviceBase) child.data);
                }
            }
        }

        return result;
    }

    /**
     * 设置家庭信息选择项的信息
     *
     * @param holder 选择项
     * @param item   家庭信息
     */
    private void bindHomeOption(CheckableItem item, final ChildViewHolder holder) {
        // Home options show no icon. The select box acts as the check mark and is visible only
        // while the item is selected.
        holder.iconView.setVisibility(View.GONE);

        if (item.selected) {
            holder.selectBox.setVisibility(View.VISIBLE);
        } else {
            holder.selectBox.setVisibility(View.GONE);
        }

        holder.contentView.setText(((MsgSettingItem) item.data).name);
    }

    /**
     * 设置家人信息选择项的信息
     *
     * @param holder 项
     * @param item   家人
     */
    private void bindFamilyMember(CheckableItem item, ChildViewHolder holder) {
        holder.iconView.setVisibility(View.VISIBLE);

        if (item.selected) {
            holder.selectBox.setVisibility(View.VISIBLE);
        } else {
            holder.selectBox.setVisibility(View.GONE);
        }

        FamilyMemberInfo member = (FamilyMemberInfo) item.data;

        // The label falls back from name to phone to email, putting the latter two in parentheses;
        // a member with no name but a phone shows "(phone)", and one with none of the three shows
        // an empty label.
        String memberName = "";
        if (!TextUtils.isEmpty(member.name)) {
            memberName = member.name;
        } else if (!TextUtils.isEmpty(member.phone)) {
            memberName = "(" + member.phone + ")";
        } else if (!TextUtils.isEmpty(member.email)) {
            memberName = "(" + member.email + ")";
        }
        holder.contentView.setText(memberName);

        // Clearing first stops an image request started for the recycled row from landing here
        // after the new avatar is requested.
        ImageLoader.clear(activity, holder.iconView);
        ImageLoader.load(activity, member.avatar, holder.iconView, imageOptions);
    }

    /**
     * 设置设备选择项的名称和图标
     *
     * @param holder 选择项
     * @param item   设备
     */
    private void bindDevice(CheckableItem item, ChildViewHolder holder) {
        holder.iconView.setVisibility(View.VISIBLE);

        if (item.selected) {
            holder.selectBox.setVisibility(View.VISIBLE);
        } else {
            holder.selectBox.setVisibility(View.GONE);
        }

        holder.contentView.setText(((DeviceBase) item.data).name);

        // The icon resource id comes from the item object that DeviceItemFactory builds for this
        // device.
        int imageId = DeviceItemFactory.create((DeviceBase) item.data, activity)
                .getDeviceIcon((DeviceBase) item.data, false);
        // Cancels any avatar load left over from when this row showed a family member, so it
        // cannot overwrite the device icon.
        ImageLoader.clear(activity, holder.iconView);
        holder.iconView.setImageResource(imageId);
    }

    /**
     * 带有Checkable的项
     *
     */
    public static class CheckableItem {
        /**
         * Starts unselected; buildGroups presets it from saved rules and the row click toggles it.
         */
        public boolean selected = false;
        /**
         * Holds a DeviceBase, FamilyMemberInfo or MsgSettingItem; the type picks the binder and
         * the cast used in the getSelected methods.
         */
        public Object data;

        public CheckableItem(Object data) {
            this.data = data;
        }
    }

    /**
     * 控件的项
     *
     */
    public static class ItemGroup {
        public String title;
        /**
         * Number of children whose selected flag is true. It is kept up to date by hand wherever a
         * flag changes.
         */
        public int selectedCount = 0;
        /**
         * When null or empty, the header shows no arrow and has no child rows.
         */
        public List<CheckableItem> children;

        public ItemGroup(String title) {
            this.title = title;
        }
    }

    static class ChildViewHolder {
        public ImageView iconView;
        public ImageView lineView;
        public ImageView selectBox;
        public TextView contentView;
    }

    static class GroupViewHolder {
        public ImageView arrowView;
        public ImageView lineView;
        public TextView titleView;
    }

}
