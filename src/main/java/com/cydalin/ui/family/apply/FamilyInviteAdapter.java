/*
 * Mixes three kinds of invite rows in one list and chooses the holder from the item's class. All
 * three holders use the shared row layout.
 */
package com.cydalin.ui.family.apply;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cydalin.spotmau.family.bean.FamilyInviteInfo;
import com.cydalin.spotmau.family.bean.FamilyUnregisterInviteInfo;
import com.cydalin.spotmau.family.bean.FamilyUserInvite;

public class FamilyInviteAdapter extends BaseFamilyAdapter<Object> {
    public FamilyInviteAdapter(Context context) {
        super(context);
    }

    /**
     * Checks run in order and the first match wins: FamilyUserInvite is 1, FamilyInviteInfo is 2,
     * FamilyUnregisterInviteInfo is 3, and any other object falls back to 1.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof FamilyUserInvite) {
            return 1;
        } else if (item instanceof FamilyInviteInfo) {
            return 2;
        } else if (item instanceof FamilyUnregisterInviteInfo) {
            return 3;
        } else {
            return 1;
        }
    }

    /**
     * Type 1 gets JoinRequestHolder, type 2 gets InviteMemberHolder, and every other type gets
     * UnregisteredInviteHolder.
     */
    @Override
    public BaseFamilyHolder createHolder(ViewGroup parent, int viewType) {
        if (1 == viewType) {
            return new JoinRequestHolder(context, LayoutInflater.from(context).inflate(getItemLayoutRes(), parent, false));
        } else if (2 == viewType) {
            return new InviteMemberHolder(context, LayoutInflater.from(context).inflate(getItemLayoutRes(), parent, false));
        } else {
            return new UnregisteredInviteHolder(context, LayoutInflater.from(context).inflate(getItemLayoutRes(), parent, false));
        }
    }
}
