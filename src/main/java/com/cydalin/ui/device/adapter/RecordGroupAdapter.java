/*
 * Drives an ExpandableListView of door lock records, where each DoorlockRecordList is a group
 * holding one day's records in its data list. Group rows show the first ten characters of the
 * group's time and an arrow that follows the expanded state. Child rows show the part of a
 * record's ctime after its eleventh character, the user name and the message. getUserName is a
 * protected hook, so a subclass can change the name text without redoing the row binding. setData
 * swaps the whole group list and redraws.
 */
package com.cydalin.ui.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.business.device.bean.DoorlockRecord;
import com.cydalin.spotmau.R;
import com.cydalin.ui.device.bean.DoorlockRecordList;

import java.util.ArrayList;
import java.util.List;

/**
 * Door lock unlock records grouped by day: a group shows the date, a child the time, the user and
 * the message of one record.
 */
public class RecordGroupAdapter extends BaseExpandableListAdapter {

    protected final Context context;
    /**
     * Protected so subclasses can read the groups; it holds a non-null list after the constructor
     * and after every setData.
     */
    protected List<DoorlockRecordList> groups;

    public RecordGroupAdapter(Context context, List<DoorlockRecordList> groups) {
        this.context = context;
        this.groups = groups != null ? groups : new ArrayList<DoorlockRecordList>();
    }

    public void setData(List<DoorlockRecordList> groups) {
        this.groups = groups != null ? groups : new ArrayList<DoorlockRecordList>();
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        DoorlockRecordList group = groups.get(groupPosition);
        // A null group, or a group with a null data list, counts as having no children, so that
        // day shows a header alone.
        return group == null || group.data == null ? 0 : group.data.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).data.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which shift whenever the data changes, so they are reported as
        // not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_doorlock_record_group, parent, false);
        }
        String time = groups.get(groupPosition).time;
        // Keeps only the first ten characters. A 19-character value keeps characters 0 to 9, while
        // a value of ten characters or fewer, or null, is shown as it is.
        if (time != null && time.length() > 10) {
            time = time.substring(0, 10);
        }
        ((TextView) convertView.findViewById(R.id.record_group_date)).setText(time);
        ((ImageView) convertView.findViewById(R.id.record_group_arrow))
                .setImageResource(isExpanded ? R.drawable.arrow_gray_up : R.drawable.arrow_gray_down);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_doorlock_record_child, parent, false);
        }
        DoorlockRecord record = (DoorlockRecord) getChild(groupPosition, childPosition);
        String time = record.ctime;
        // Drops the first eleven characters, so a 19-character ctime shows its last eight. A value
        // of eleven characters or fewer, or null, is shown whole.
        if (time != null && time.length() > 11) {
            time = time.substring(11);
        }
        ((TextView) convertView.findViewById(R.id.record_child_time)).setText(time);
        ((TextView) convertView.findViewById(R.id.record_child_name)).setText(getUserName(record));
        ((TextView) convertView.findViewById(R.id.record_child_message)).setText(record.msg);
        return convertView;
    }

    /**
     * The name shown for a record. Subclasses may mark search words in it.
     */
    protected CharSequence getUserName(DoorlockRecord record) {
        // Returns a CharSequence so an override can return styled text, such as marked search
        // words.
        return record.username == null ? "" : record.username;
    }
}
