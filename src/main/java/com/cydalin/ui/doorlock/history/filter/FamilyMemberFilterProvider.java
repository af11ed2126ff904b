/*
 * Builds the family-member filter items for the lock history filter from the member cache: a title
 * header, an "all" item and one item per member, each keyed "user_id" with the member's user id as
 * its value. buildItems then runs resetState, which sets each item's selected flag to its
 * isBoundary flag, so a fresh list starts with only the "all" choice picked. The fragment calls
 * resetState again when its reset button is pressed.
 */
package com.cydalin.ui.doorlock.history.filter;

import android.text.TextUtils;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.smessage.bean.MessageQueryParams;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.ui.filter.BaseFilterProvider;
import com.cydalin.ui.filter.FilterItem;
import com.cydalin.ui.message.data.FamilyMemberCache;

import java.util.ArrayList;
import java.util.List;

public class FamilyMemberFilterProvider extends BaseFilterProvider {

    public FamilyMemberFilterProvider(String pageId) {
        super(pageId);
    }

    @Override
    public void applyToMessage(MessageQueryParams params) {

    }

    /**
     * Picks the first non-empty of name, phone and email. A member with an empty name and a phone
     * gets the phone, and a member with none of the three gets null.
     */
    private String displayName(FamilyMemberInfo memberInfo) {
        return !TextUtils.isEmpty(memberInfo.name) ? memberInfo.name :
                !TextUtils.isEmpty(memberInfo.phone) ? memberInfo.phone :
                        !TextUtils.isEmpty(memberInfo.email) ? memberInfo.email : null;
    }

    @Override
    public List<FilterItem> buildItems() {
        List<FilterItem> filterItems = new ArrayList<>();
        List<FamilyMemberInfo> userList = FamilyMemberCache.getInstance().getMembers();
        // An empty cache gives an empty list, with no header and no "all" item.
        if (!userList.isEmpty()) {
            // 用户
            filterItems.add(createHeader(ResourceUtils.getString(R.string.dlock_history_filter_user_title)));
            filterItems.add(createAllItem("user_id"));
            for (FamilyMemberInfo member : userList) {
                filterItems.add(createItem(displayName(member), String.valueOf(member.user_id), "user_id"));
            }
        }
        resetState(filterItems);
        return filterItems;
    }

    /**
     * Back to the state the items are made in: each group's "all" item selected, no member.
     */
    public void resetState(List<FilterItem> items) {
        for (FilterItem item : items) {
            item.selected = item.isBoundary;
        }
    }
}
