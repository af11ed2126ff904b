/*
 * Feeds a ListView with FamilyMemberInfo rows for binding a door lock user. getView inflates a row
 * only when no recycled view is offered, builds the label from name and phone, hides the divider
 * under the last row and always hides the limit icon. setMembers swaps the whole list and asks the
 * list view to redraw.
 */
package com.cydalin.ui.device.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.R;

import java.util.ArrayList;

/**
 * Family members that a door lock user can be bound to: each row shows the member's name with
 * the phone number (or the phone alone when there is no name).
 */
public class DoorlockUserAdapter extends BaseAdapter {

    private final Context context;
    private ArrayList<FamilyMemberInfo> members;

    public DoorlockUserAdapter(ArrayList<FamilyMemberInfo> members, Context context) {
        this.context = context;
        // A null list becomes an empty one, so getCount and getView never see null; setMembers
        // keeps the same rule.
        this.members = members != null ? members : new ArrayList<FamilyMemberInfo>();
    }

    public void setMembers(ArrayList<FamilyMemberInfo> members) {
        this.members = members != null ? members : new ArrayList<FamilyMemberInfo>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever setMembers replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_item_doorlock_userbind, parent, false);
        }
        FamilyMemberInfo item = members.get(position);
        String label;
        // Label rules traced: name "N" with phone "P" gives "N(P)". A name alone gives "N". With
        // no name the phone is shown, even if it is empty or null as well.
        if (!TextUtils.isEmpty(item.name) && !TextUtils.isEmpty(item.phone)) {
            label = item.name + "(" + item.phone + ")";
        } else if (!TextUtils.isEmpty(item.name)) {
            label = item.name;
        } else {
            label = item.phone;
        }
        ((TextView) convertView.findViewById(R.id.item_userbind_id)).setText(label);
        // Set on every bind, not only on inflate, because a recycled view may come from the last
        // row and would otherwise keep its divider hidden.
        convertView.findViewById(R.id.view_line).setVisibility(position == members.size() - 1 ? View.GONE : View.VISIBLE);
        ((ImageView) convertView.findViewById(R.id.item_userbind_limit)).setVisibility(View.GONE);
        return convertView;
    }
}
