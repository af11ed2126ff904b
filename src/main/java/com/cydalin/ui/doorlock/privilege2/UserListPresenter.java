/*
 * Actions the user list fragment asks of its presenter: refresh, add a user, open a user's
 * privileges, handle edit results and clear the selection.
 */
package com.cydalin.ui.doorlock.privilege2;

import android.content.Intent;

import com.cydalin.ui.base.DoorLockPresenterContract;

public interface UserListPresenter extends DoorLockPresenterContract<PrivilegeListState> {

    void clearSelection();

    void handleResult(Intent data);

    void startPrivilegeAction(int position, int request_code);

    void addUser(int request_code);

    void refreshUsers();
}
