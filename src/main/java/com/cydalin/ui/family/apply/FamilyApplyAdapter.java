/*
 * Mixes two kinds of rows in one list: other users' requests to join, shown with ApplyAuditHolder,
 * and the user's own requests, shown with ApplyCancelHolder. The item's class picks the holder.
 */
package com.cydalin.ui.family.apply;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cydalin.spotmau.family.bean.FamilyApplicant;
import com.cydalin.spotmau.family.bean.FamilyApply;

public class FamilyApplyAdapter extends BaseFamilyAdapter<Object> {
    public FamilyApplyAdapter(Context context) {
        super(context);
    }

    /**
     * FamilyApplicant maps to type 1 and FamilyApply to type 2; any other object falls back to
     * type 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof FamilyApplicant) {
            return 1;
        } else if (items.get(position) instanceof FamilyApply) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Type 1 gets the audit holder and every other type gets the cancel holder, both inflated from
     * the shared row layout.
     */
    @Override
    public BaseFamilyHolder createHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new ApplyAuditHolder(context, LayoutInflater.from(context).inflate(getItemLayoutRes(), parent, false));
        } else {
            return new ApplyCancelHolder(context, LayoutInflater.from(context).inflate(getItemLayoutRes(), parent, false));
        }
    }
}
