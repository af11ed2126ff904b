/*
 * Lets the user pick which family members belong to a zone, listing one selectable row per member
 * plus a footer row at the end. setMembers wraps each ZoneMember in a ZoneMemberBean whose
 * starting selection depends on groupId, the row holders toggle those beans, and
 * getSelectedMembers collects the members whose beans are selected.
 */
package com.cydalin.ui.zone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.zone.bean.ZoneMember;
import com.cydalin.ui.zone.holder.ZoneMemberBean;
import com.cydalin.ui.zone.holder.ZoneMemberViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ZoneMemberManageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ZoneMemberBean> members;
    private Context context;
    /**
     * Zone being edited; -1 makes every member start selected.
     */
    private int groupId;

    public ZoneMemberManageAdapter(Context context, int groupId) {
        this.context = context;
        this.groupId = groupId;
    }

    public void setMembers(List<ZoneMember> members) {
        // An empty or null input drops the old list so a fresh one is built; otherwise the
        // existing list is cleared and refilled in place.
        if (members == null || members.isEmpty()) {
            this.members = null;
        }
        if (this.members == null) {
            this.members = new ArrayList<>();
        }
        this.members.clear();
        if (members != null) {
            for (ZoneMember zoneMember : members) {
                // Example: with groupId 5, a member whose zoneId is 5 starts selected and one
                // whose zoneId is 7 does not.
                this.members.add(new ZoneMemberBean(zoneMember, groupId == -1 || groupId == zoneMember.zoneId));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (members == null) {
            return 0;
        }
        // The position one past the last member is the footer; member rows use the default type 0.
        if (position == members.size()) {
            return 1;
        } else {
            return super.getItemViewType(position);
        }
    }

    public List<ZoneMember> getSelectedMembers() {
        List<ZoneMember> selectedMembers = new ArrayList<>();
        if (members != null) {
            for (ZoneMemberBean memberBean : members) {
                if (memberBean.isSelected) {
                    selectedMembers.add(memberBean.zoneMember);
                }
            }
        }
        return selectedMembers;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_zone_member_manage, parent, false);
            return new ZoneMemberViewHolder(view, context);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_zone_member_footer, parent, false);
            return new ZoneMemberFooterHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The footer has nothing to bind.
        if (position == members.size()) {
            return;
        }
        if (holder instanceof ZoneMemberViewHolder) {
            ((ZoneMemberViewHolder) holder).bind(members.get(position), position == 0);
        }
    }

    @Override
    public int getItemCount() {
        // Before setMembers is first called the list is null and nothing, not even the footer, is
        // shown.
        return members == null ? 0 : members.size() + 1;
    }

    class ZoneMemberFooterHolder extends RecyclerView.ViewHolder {

        public ZoneMemberFooterHolder(View itemView) {
            super(itemView);
        }
    }
}
