/*
 * Adapter for the family member list that builds a MemberHolder for every view type, inflating the
 * layout that the base adapter reports.
 */
package com.cydalin.ui.family.apply;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cydalin.spotmau.family.bean.FamilyMemberInfo;

public class MemberListAdapter extends BaseFamilyAdapter<FamilyMemberInfo> {
    public MemberListAdapter(Context context) {
        super(context);
    }

    /**
     * viewType is ignored, and the row is inflated without being attached to parent.
     */
    @Override
    public BaseFamilyHolder<FamilyMemberInfo> createHolder(ViewGroup parent, int viewType) {
        return new MemberHolder(context, LayoutInflater.from(context).inflate(
                getItemLayoutRes(), parent, false));
    }
}
