/*
 * Lets the user-list presenter switch the refresh state and hand over the rows to draw.
 */
package com.cydalin.ui.doorlock.userlist;

import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.ui.base.BaseView;

import java.util.ArrayList;

public interface DoorLockUserListView extends BaseView {

    public void setLoading(boolean loading);

    public void showUserList(ArrayList<DLockAdapterInfo> users);

}
