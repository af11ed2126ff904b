/*
 * Backs an expandable list where a group position indexes listItems and a child position indexes
 * that page's data list. Group and child views are inflated once and then reused. Each child bind
 * asks the abstract getChild* methods by position, so the order of listItems decides both groups
 * and rows. A null list given to the constructor or to setData becomes an empty one, so the count
 * methods never see null. setData refreshes the list through notifyDataSetChanged.
 */
package com.cydalin.ui.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.DataPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Log list grouped by day: each group is one DataPage (its time is the day), each child one
 * entry of the page. Subclasses say what a child shows.
 */
public abstract class BaseLogExpandableAdapter<T> extends BaseExpandableListAdapter {

    protected final Context context;
    /**
     * This holds the caller's list itself. If that list changes later, the caller must call
     * setData or notify the adapter.
     */
    protected List<? extends DataPage<T>> listItems;

    public BaseLogExpandableAdapter(Context context, List<? extends DataPage<T>> listItems) {
        this.context = context;
        this.listItems = listItems != null ? listItems : new ArrayList<DataPage<T>>();
    }

    public void setData(List<? extends DataPage<T>> listItems) {
        this.listItems = listItems != null ? listItems : new ArrayList<DataPage<T>>();
        notifyDataSetChanged();
    }

    /**
     * These abstract methods give the columns of one child row, and getChildView calls all seven
     * on every bind.
     */
    public abstract CharSequence getChildStatus(int groupPosition, int childPosition);

    public abstract String getChildTime(int groupPosition, int childPosition);

    public abstract String getChildMessage(int groupPosition, int childPosition);

    public abstract String getChildSummary(int groupPosition, int childPosition);

    public abstract String getChildExtra(int groupPosition, int childPosition);

    /**
     * The value goes straight to setImageResource, so it must name a drawable resource.
     */
    public abstract int getChildIconId(int groupPosition, int childPosition);

    /**
     * The value must be a resolved colour, not a colour resource id, because it is passed directly
     * to setTextColor.
     */
    public abstract int getChildTextColor(int groupPosition, int childPosition);

    @Override
    public int getGroupCount() {
        return listItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group expanded before its data is set (DeviceLogActivity.loadLocalLogs) has no children yet.
        DataPage<T> page = groupPosition >= 0 && groupPosition < listItems.size() ? listItems.get(groupPosition) : null;
        return page == null || page.data == null ? 0 : page.data.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Unlike getChild, this has no range check, so an out-of-range position throws.
        return listItems.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (groupPosition < 0 || groupPosition >= listItems.size()) {
            return null;
        }
        DataPage<T> page = listItems.get(groupPosition);
        if (page == null || page.data == null || childPosition < 0 || childPosition >= page.data.size()) {
            return null;
        }
        return page.data.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, and hasStableIds reports false to match: an id does not follow
        // an entry when the list changes.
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
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * The day is the first 10 characters of the page time ("2026-12-14 10:00:00" shows
     * "2026-12-14").
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device_log_group, parent, false);
        }
        // A shown group position must hold a non-null page here; the child methods tolerate null
        // pages, but this line does not.
        String time = listItems.get(groupPosition).time;
        // A time of 10 characters or fewer is shown whole, and a null time shows empty text.
        if (time != null && time.length() > 10) {
            time = time.substring(0, 10);
        }
        ((TextView) convertView.findViewById(R.id.log_group_date)).setText(time);
        return convertView;
    }

    /**
     * The time column shows the clock part of the child time ("2026-12-14 10:00:00" shows
     * "10:00:00").
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device_log_child, parent, false);
        }
        String time = getChildTime(groupPosition, childPosition);
        // The time needs more than 11 characters. substring(11) skips the date and the space after
        // it, while a short time such as "10:00" shows unchanged.
        if (time != null && time.length() > 11) {
            time = time.substring(11);
        }
        ((TextView) convertView.findViewById(R.id.log_child_time)).setText(time);
        TextView message = (TextView) convertView.findViewById(R.id.log_child_message);
        message.setText(getChildMessage(groupPosition, childPosition));
        // The colour is set on every bind, because a recycled row still carries the previous row's
        // colour.
        message.setTextColor(getChildTextColor(groupPosition, childPosition));
        ((TextView) convertView.findViewById(R.id.log_child_status)).setText(getChildStatus(groupPosition, childPosition));
        ((TextView) convertView.findViewById(R.id.log_child_summary)).setText(getChildSummary(groupPosition, childPosition));
        ((TextView) convertView.findViewById(R.id.log_child_extra)).setText(getChildExtra(groupPosition, childPosition));
        ((ImageView) convertView.findViewById(R.id.log_child_icon)).setImageResource(getChildIconId(groupPosition, childPosition));
        return convertView;
    }
}
