/*
 * View contract through which the presenter toggles the refresh spinner and hands over the list of
 * lock users.
 */
package com.cydalin.ui.doorlock.privilege2;

import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.ui.base.BaseView;

import java.util.ArrayList;

public interface PrivilegeListState extends BaseView {

    void setLoading(boolean loading);

    void showUsers(ArrayList<DLockAdapterInfo> users);
}
