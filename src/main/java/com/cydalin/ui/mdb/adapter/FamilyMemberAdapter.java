/*
 * Lists family members for the doorbell as "nickname (account)" rows with a selected mark. Once
 * four or more members are selected, unselected rows are drawn in the offline colour. The limit
 * flag is computed in the constructor and in refreshData. Callers that change isMsgSelect on the
 * items must call refreshData to update both the flag and the rows.
 */
package com.cydalin.ui.mdb.adapter;

import android.text.TextUtils;

import com.cydalin.common.util.ListUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.ui.view.recycler.BaseRecyclerAdapter;
import com.cydalin.ui.view.recycler.BaseSelectViewHolder;

import java.util.List;

/**
 * Desc：门铃选择家庭成员
 */
public class FamilyMemberAdapter extends BaseRecyclerAdapter<FamilyMemberInfo, BaseSelectViewHolder> {
    private boolean maxSelectedReached;

    public FamilyMemberAdapter(int layoutResId, List<FamilyMemberInfo> data) {
        super(layoutResId, data);
        maxSelectedReached = false;
        updateLimitState(data);
    }

    public void refreshData() {
        updateLimitState(data);
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseSelectViewHolder holder, FamilyMemberInfo item) {
        // A missing name falls back to the "no nickname" string, and a missing phone falls back to
        // the email as the account.
        String nickname = item.name;
        if (TextUtils.isEmpty(item.name)) {
            nickname = ResourceUtils.getString(R.string.settings_no_nickname);
        }
        String account = item.phone;
        if (TextUtils.isEmpty(item.phone)) {
            account = item.email;
        }
        String text = String.format(ResourceUtils.getString(R.string.string_with_bracket), nickname, account);
        holder.setText(R.id.tv_family_member_name, text);
        holder.setTextColor(R.id.tv_family_member_name, ResourceUtils.getColor(isUnselectable(item) ? R.color.public_color_text_offline : R.color.public_color_text_primary));
        holder.setVisible(R.id.iv_family_select_member_selected, item.isMsgSelect);
    }

    private boolean isUnselectable(FamilyMemberInfo info) {
        // Selected members keep the primary colour at the limit; only unselected ones are greyed.
        return !info.isMsgSelect && maxSelectedReached;
    }

    private void updateLimitState(List<FamilyMemberInfo> data) {
        if (ListUtils.isEmpty(data)) {
            maxSelectedReached = false;
            return;
        }
        int count = 0;
        for (FamilyMemberInfo info : data) {
            if (info != null && info.isMsgSelect) {
                count++;
            }
        }
        // Null entries are skipped when counting. For example, four selected members set the flag
        // and three clear it.
        maxSelectedReached = count >= 4;
    }
}
