/*
 * ListView adapter for the family blacklist. Each row shows a member's name with the phone or
 * email. Its move-out button hands the shown row text and the member's user_id to
 * FamilyBlackController.confirmDelete.
 */
package com.cydalin.ui.family.apply;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.ui.family.FamilyBlackController;

import java.util.List;

public class BlacklistAdapter extends BaseAdapter {

    private List<FamilyMemberInfo> members;
    private Context context;
    private FamilyBlackController actionListener;

    public BlacklistAdapter(Context context, List<FamilyMemberInfo> members, FamilyBlackController listener) {
        this.context = context;
        this.members = members;
        actionListener = listener;
    }

    /**
     * Stores the given list itself and refreshes; a null list gives a count of zero.
     */
    public void setMembers(List<FamilyMemberInfo> members) {
        this.members = members;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return members != null && members.size() > 0 ? members.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return members != null && members.size() > 0 && position <= members.size() ? members.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // For an empty list or a null member the recycled view is returned unchanged, without
        // binding.
        if (members == null || members.size() <= 0) {
            return convertView;
        }

        final FamilyMemberInfo member = members.get(position);
        if (member == null) {
            return convertView;
        }

        ViewHolder holder;
        // Views are looked up only when a row is first inflated and are kept in the tag; recycled
        // rows reuse them.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_blacklist_listitem, null);
            holder = new ViewHolder();
            holder.moveOutView = (TextView) convertView.findViewById(R.id.tv_blacklist_moveout);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_blacklist_name);
            holder.phoneView = (TextView) convertView.findViewById(R.id.tv_blacklist_phone);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameView.setText(member.name);
        // isBlank also treats a whitespace-only phone as missing, so a phone of "  " falls back to
        // the email.
        if (!StringUtils.isBlank(member.phone)) {
            holder.phoneView.setText("(" + member.phone + ")");
        } else {
            holder.phoneView.setText("(" + member.email + ")");
        }
        // Built from the texts just set, so name "Ann" with phone "123" gives "Ann(123)".
        final String text = holder.nameView.getText().toString() + holder.phoneView.getText().toString();
        // A new listener is set on every bind, so a recycled row always confirms the member it now
        // shows.
        holder.moveOutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.confirmDelete(text, member.user_id);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        public TextView nameView;
        public TextView phoneView;
        public TextView moveOutView;
    }
}
