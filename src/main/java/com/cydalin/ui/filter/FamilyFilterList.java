/*
 * Builds the message-query filter list and turns the selected items into MessageQueryParams. It
 * has three groups: message type, control mode, and, when the family has members, one item per
 * member. buildItems records where the first two groups end in firstGroupEnd and secondGroupEnd.
 * applyToMessage uses those indexes to jump past a group whose boundary item is selected, so
 * buildItems has to run before applyToMessage. Only non-empty selections are written, and other
 * params are left as passed in.
 */
package com.cydalin.ui.filter;

import com.cydalin.smessage.bean.MessageQueryParams;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.ui.message.data.FamilyMemberCache;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FamilyFilterList extends BaseFilterProvider {

    /**
     * Index just past the message-type group, which is where the control-mode header sits; with
     * the items built below it is 4.
     */
    private int firstGroupEnd;
    /**
     * Index just past the control-mode group, 8 with the items built below; anything at or beyond
     * it belongs to the family-member group.
     */
    private int secondGroupEnd;
    private List<FamilyMemberInfo> familyMembers;

    public FamilyFilterList(String title) {
        super(title);
    }

    @Override
    public void applyToMessage(MessageQueryParams params) {
        // Returns early while the inherited item list is still null, leaving params untouched.
        if (items == null) {
            return;
        }
        ArrayList<String> subTypeList = new ArrayList<>();
        ArrayList<Integer> operatorList = new ArrayList<>();
        ArrayList<String> titleTypeList = new ArrayList<>();

        // zoomTypeAll stays true unless some modeType item is reached unselected, and zoomType
        // stays 1 unless a selected modeType item replaces it. So the operation mode is only sent
        // when the mode group was not skipped as a whole.
        boolean zoomTypeAll = true;
        Integer zoomType = 1;
        for (int i = 0; i < items.size(); i++) {
            FilterItem item = items.get(i);
            if (item.isHeader) {
                continue;
            }
            if (item.isBoundary && item.selected) {
                // 选中“全部”时跳过本组其余选项
                int groupEnd = firstGroupEnd;
                // Trace with the built list: a selected boundary at 1 sets i to 4, and the loop's
                // i++ resumes at 5, past the header at 4. One at 5 resumes at 9. One at 9 or later
                // hits break, so no operator ids are collected.
                if (i >= groupEnd) {
                    groupEnd = secondGroupEnd;
                    if (i >= groupEnd) {
                        break;
                    }
                }
                i = groupEnd;
            } else if (item.selected) {
                if ("subType".equals(item.key)) {
                    subTypeList.add(item.value);
                } else if ("modeType".equals(item.key)) {
                    // Single value: if several mode items are selected, the last one in list order
                    // wins.
                    zoomType = Integer.valueOf(item.value);
                } else if ("userType".equals(item.key)) {
                    operatorList.add(Integer.valueOf(item.value));
                } else if ("titleType".equals(item.key)) {
                    titleTypeList.add(item.value);
                }
            } else {
                if ("modeType".equals(item.key)) {
                    zoomTypeAll = false;
                }
            }
        }
        if (!titleTypeList.isEmpty()) {
            params.setMsgTitleList(titleTypeList);
        }
        if (!subTypeList.isEmpty()) {
            params.setMsgSubTypeList(subTypeList);
        }
        if (!operatorList.isEmpty()) {
            params.setOperatorIdList(operatorList);
        }
        if (!zoomTypeAll) {
            params.setOperationMode(zoomType);
        }
    }

    @Override
    public List<FilterItem> buildItems() {
        List<FilterItem> items = new LinkedList<>();
        items.add(createHeader("消息类型"));
        items.add(createAllItem("subType"));
        items.add(createItem("访客记录", "有人来访", "titleType"));
        items.add(createItem("猫眼配置", "setting", "subType"));

        firstGroupEnd = items.size();

        items.add(createHeader("操控方式"));
        items.add(createAllItem("modeType"));
        items.add(createItem("猫眼本地", "2", "modeType"));
        items.add(createItem("远程APP", "1", "modeType"));

        secondGroupEnd = items.size();

        // With no cached members the third group is left out, and the list ends at secondGroupEnd.
        familyMembers = FamilyMemberCache.getInstance().getMembers();
        if (!familyMembers.isEmpty()) {
            items.add(createHeader("家庭成员"));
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
