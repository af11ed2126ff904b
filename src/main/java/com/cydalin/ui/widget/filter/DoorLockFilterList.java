/*
 * Builds the filter rows for a lock's message history from the cached family members, and turns
 * the rows the user selected back into operator ids on a message query. buildItems must run first,
 * because it stores the rows through setItems. applyToMessage reads them from the shared items
 * field and does nothing while that field is null.
 */
package com.cydalin.ui.widget.filter;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.smessage.bean.MessageQueryParams;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.ui.filter.BaseFilterProvider;
import com.cydalin.ui.filter.FilterItem;
import com.cydalin.ui.message.data.FamilyMemberCache;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The filter of a door lock's messages: one group of the family members who operated the lock
 * (only when the cache has members). With "all" selected no operator is sent.
 */
public class DoorLockFilterList extends BaseFilterProvider {

    public DoorLockFilterList(String title) {
        super(title);
    }

    @Override
    public void applyToMessage(MessageQueryParams params) {
        if (items == null) {
            return;
        }
        ArrayList<Integer> operatorList = new ArrayList<>();
        for (FilterItem item : items) {
            // Headers and boundary rows carry no value, and unselected rows are left out.
            if (item.isHeader || item.isBoundary || !item.selected) {
                continue;
            }
            if ("userType".equals(item.key)) {
                // buildItems stores each member row's user_id as decimal text, which
                // Integer.valueOf turns back into the id.
                operatorList.add(Integer.valueOf(item.value));
            }
        }
        // An empty list leaves the params untouched rather than sending an empty operator list, so
        // no selection means no operator restriction.
        if (!operatorList.isEmpty()) {
            params.setOperatorIdList(operatorList);
        }
    }

    @Override
    public List<FilterItem> buildItems() {
        List<FilterItem> items = new LinkedList<>();
        List<FamilyMemberInfo> familyMembers = FamilyMemberCache.getInstance().getMembers();
        // With no cached members the list stays empty, and no header or all row is shown.
        if (!familyMembers.isEmpty()) {
            items.add(createHeader(ResourceUtils.getString(R.string.dlock_history_filter_user_title)));
            items.add(createAllItem("userType"));
            for (FamilyMemberInfo familyMember : familyMembers) {
                items.add(createItem(
                        FamilyMemberCache.getInstance().getDisplayName(familyMember.user_id),
                        String.valueOf(familyMember.user_id), "userType"));
            }
        }
        setItems(items);
        return items;
    }
}
