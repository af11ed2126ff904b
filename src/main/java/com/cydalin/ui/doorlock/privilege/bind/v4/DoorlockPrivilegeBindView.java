/*
 * Screen operations the privilege bind presenter calls: spinner, member list, selection submit,
 * and a replace prompt that takes the old id, the new id and the row.
 */
package com.cydalin.ui.doorlock.privilege.bind.v4;

import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.ui.base.BaseView;

import java.util.ArrayList;

public interface DoorlockPrivilegeBindView extends BaseView{
    void setRefreshing(boolean b);

    void showMembers(ArrayList<FamilyMemberInfo> members);

    void submitSelection();

    void showReplaceDialog(Integer bindId, Integer bindId1, int position);
}
