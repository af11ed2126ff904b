/*
 * View callbacks the bind presenter drives: spinner state, the filtered member list, and closing
 * with success.
 */
package com.cydalin.ui.doorlock.privilege.bind.v1;

import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.ui.base.BaseView;

import java.util.ArrayList;

public interface DoorlockUserBindView extends BaseView{
    void setRefreshing(boolean b);

    void showMembers(ArrayList<FamilyMemberInfo> members);

    void finishWithResult();
}
