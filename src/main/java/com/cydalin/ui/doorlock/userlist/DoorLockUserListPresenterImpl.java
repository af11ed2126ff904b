/*
 * Holds the door lock user list and runs each user action on it, between the fragment view, the
 * lock model and the DoorLockUserModel that loads and deletes users. Every action first passes the
 * same chain of checks: the lock is online, the phone user is the family head, the lock mode
 * allows it and the lock is not frozen. Each failed check shows its own message. The chosen row is
 * stored in selectedPosition and put into the DoorlockManager singleton so the opened screen can
 * read it. That screen's result comes back through handleIntent. Reloads are throttled by
 * lastLoadTime, and deviceStatus follows onStatusChanged.
 */
package com.cydalin.ui.doorlock.userlist;

import android.app.Activity;
import android.content.Intent;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.DoorLockStatus;
import com.cydalin.spotmau.dev.door.manager.DoorlockManager;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.base.BasePresenter;
import com.cydalin.ui.base.PresenterFragment;
import com.cydalin.ui.doorlock.connect.DoorLockDialogs;
import com.cydalin.ui.base.DoorLockModel;
import com.cydalin.ui.base.DoorLockModelImpl;
import com.cydalin.ui.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class DoorLockUserListPresenterImpl extends BasePresenter<DoorLockModel, DoorLockUserListView> implements DoorLockUserListPresenter  {

    /**
     * Time in ms of the last list update or removal; it starts at 0, so the first refresh always
     * loads from the lock.
     */
    public long lastLoadTime;
    /**
     * Latest lock status, read by checkMode and checkFrozen; null makes both block with a
     * no-status message.
     */
    private DoorLockStatus deviceStatus;
    private DoorLockUserListView view;
    /**
     * Cached rows in adapter order, row 0 being the administrator; indices passed in from the
     * fragment point into this list.
     */
    private ArrayList<DLockAdapterInfo> userList;
    /**
     * Row of the last edit, password or delete action; removeSelectedUser removes this index.
     */
    private int selectedPosition;
    private DoorLockUserModel model3;

    public DoorLockUserListPresenterImpl(Intent intent, PresenterFragment fragment) {
        super(intent);
        // Initial status snapshot, so the checks have a value before the first status change
        // arrives.
        deviceStatus = model.getLockInfo();
        // DoorLockUserModel reads this presenter's model and view in its constructor, so it is
        // built last.
        model3 = new DoorLockUserModel(fragment, this);
    }

    @Override
    protected DoorLockModel createModel(Intent intent) {
        return new DoorLockModelImpl(intent);
    }

    @Override
    public void handleIntent(Intent result) {
        view = getView();
        if (view == null) {
            return;
        }
        if (userList == null) {
            userList = new ArrayList<DLockAdapterInfo>(10);
        }
        if (result != null) {
            // A missing extra falls back to 1, so a result without a type is handled as a
            // deletion.
            int resultId = result.getIntExtra("doorlock_from_type", 1);
            switch (resultId) {//0:添加，1:删除
                case 0:
                    // The edit screen leaves the new user in DoorlockManager, and that entry is
                    // appended at the end of the cache.
                    userList.add(DoorlockManager.getInstance().getInfo());
                    updateUserList(userList);
                    break;
                case 1:
                    removeSelectedUser();
                    break;
                default:
                    updateUserList(userList);
                    break;
            }
        }
    }

    /**
     * 添加用户
     * @param requestType
     */
    @Override
    public void addUser(int requestType){
        this.view = getView();
        if (view == null) {
            return;
        }
        // Note the opposite senses: checkOnline and checkHeader return true to let the action go
        // on, while checkMode and checkFrozen return true to block it. Only the first failing
        // check shows its message.
        if (!checkOnline(true)) {
            return;
        }
        if (!checkHeader(true)) {
            return;
        }
        if (checkMode(true)) {
            return;
        }
        if (checkFrozen(true)) {
            return;
        }
        UsageReporter.reportAppBehavior("shebei-shezhi", "shebei-shezhi-ms", "shebei-shezhi-ms-tianjiayonghu", 1, model.getDoorLock().id);
        // The same edit screen as editUser, but opened with true where editUser passes false.
        AppNavigator.openDoorlockUserEdit((Activity) view.getContext(), model.getDoorLock().id, requestType, true);
    }

    @Override
    public void confirmDeleteUser(int position, int requestType) {
        this.view = getView();
        if (view == null) {
            return;
        }
        if (!checkOnline(true)) {
            return;
        }
        if (!checkHeader(true)) {
            return;
        }
        if (checkMode(true)) {
            return;
        }
        if (checkFrozen(true)) {
            return;
        }
        selectedPosition = position;//记住选中的用户位置
        // Without lock info the validation screen opens first; the fragment's 3101 result calls
        // this method again with the remembered row.
        if (!hasLockInfo()) {//先打开密码校验页面
            openUserDetail(requestType);
            return;
        }
        DoorLockDialogs.showFamilyDeleteDialog((Activity)view.getContext())
                .setDialogCallback(new CustomDialog.DialogCallback() {
                    @Override
                    public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                        switch (buttonType) {
                            case leftButton:
                                dialog.cancel();
                                break;
                            case rightButton:
                                dialog.cancel();
                                // selectedPosition is read when the button is pressed, and lock_id
                                // holds the lock's user id that toAdapterInfo copied into the row.
                                model3.deleteUser(userList.get(selectedPosition).base.lock_id);
                                break;
                        }
                    }
                });
    }

    @Override
    public void editUser(int selectedPosition, int reqCode) {
        this.view = getView();
        if (view == null) {
            return;
        }
        if (!checkOnline(true)) {
            return;
        }
        if (!checkHeader(true)) {
            return;
        }
        if (checkMode(true)) {
            return;
        }
        if (checkFrozen(true)) {
            return;
        }
        this.selectedPosition = selectedPosition;//记住选中的用户位置
        //存放选中用户的数据
        DoorlockManager.getInstance().setInfo(userList.get(selectedPosition));
        // Row 0 is the administrator, who gets the header screen and not the normal user edit
        // screen.
        if (selectedPosition == 0) {
            AppNavigator.openDoorlockHeader((Activity) view.getContext(), model.getDoorLock().id, reqCode);
        } else {
            AppNavigator.openDoorlockUserEdit((Activity) view.getContext(), model.getDoorLock().id, reqCode, false);
        }
    }

    @Override
    public void openSetPwd(int position, int requestType) {//编辑用户密码
        this.view = getView();
        if (view == null) {
            return;
        }
        if (!checkOnline(true)) {
            return;
        }
        if (!checkHeader(true)) {
            return;
        }
        if (checkMode(true)) {
            return;
        }
        if (checkFrozen(true)) {
            return;
        }
        selectedPosition = position;
        // The administrator row opens the default edit screen, which takes no request code.
        if (position == 0) {
            AppNavigator.openDoorlockUserEditDefault((Activity)view.getContext(), model.getDoorLock().id);
        } else {
            AppNavigator.openDoorlockSetPassword((Activity) view.getContext(), model.getDoorLock().id, requestType);
        }
    }

    private void openUserDetail(int requestCode) {
        this.view = getView();
        if (view == null) {
            return;
        }
        AppNavigator.openDoorlockUserValidate((Activity) view.getContext(), model.getDoorLock().id, requestCode);
    }

    public void updateUserList(ArrayList<DLockAdapterInfo> userInfos) {
        view = getView();
        if (view == null) {
            return;
        }
        // A null list is stored too, which replaces the cache and restarts the three-second
        // throttle window.
        lastLoadTime = System.currentTimeMillis();
        userList = userInfos;
        view.showUserList(userList);
    }

    public void removeSelectedUser() {
        view = getView();
        if (view == null) {
            return;
        }
        lastLoadTime = System.currentTimeMillis();
        setCurrentUser(-1);
        // selectedPosition must still point at the deleted row; clearing the shared slot first
        // drops its reference to that user.
        userList.remove(selectedPosition);
        view.showUserList(userList);
    }

    @Override
    public void refreshUsers() {
        view = getView();
        if (view == null) {
            return;
        }
        // If the last load was at 10 000 ms and the refresh comes at 12 500 ms, the 2 500 ms gap
        // is not over 3000, so the cached list is shown again; at 13 001 ms it reloads.
        long time = System.currentTimeMillis() - lastLoadTime;
        if (time > 3000L) {//距上次加载超过3秒才重新加载
            model3.loadUserList();
        } else {
            view.showUserList(userList);
        }
    }

    @Override
    public void setCurrentUser(int position) {
        // A negative position clears the shared slot, which is how the fragment and
        // removeSelectedUser reset it.
        if (position >= 0) {
            DoorlockManager.getInstance().setInfo(userList.get(position));
        } else {
            DoorlockManager.getInstance().setInfo(null);
        }
    }

    @Override
    public void start() {
        super.start();
        view = getView();
        if (view == null) {
            return;
        }
        // The view enters its loading state as soon as the presenter starts.
        view.setLoading(true);
    }

    /**
     * 保存最新的门锁状态
     *
     * @param status
     */
    @Override
    public void onStatusChanged(DoorLockStatus status, List<String> keyList) {
        super.onStatusChanged(status, keyList);
        // Kept so the mode and frozen checks use the newest status.
        deviceStatus = status;
    }

    private boolean checkMode(boolean toast) {
        view = getView();
        if (view == null) {
            return false;
        }
        // With no status yet, the action is blocked and the message shows even when toast is
        // false.
        if (deviceStatus == null) {
            view.showMessage(R.string.doorlock_safesettings_no_status);
            return true;
        }
        // Only mode 1 allows the action; mode 2 gets its own message, and every other mode gets
        // the switching message.
        boolean fail = deviceStatus.mode != 1;
        if (fail && toast) {
            if (deviceStatus.mode == 2) {
                view.showMessage(R.string.doorlock_mode_conversation_cannot_exc);
            } else {
                view.showMessage(R.string.doorlock_mode_switching_toast);
            }
        }
        return fail;
    }

    private boolean checkFrozen(boolean toast) {
        view = getView();
        if (view == null) {
            return false;
        }
        if (deviceStatus == null) {
            view.showMessage(R.string.doorlock_safesettings_no_status);
            return true;
        }
        boolean fail = deviceStatus.freeze == 1;
        if (fail && toast) {
            view.showMessage(R.string.doorlock_already_freezed);
        }
        return fail;
    }

    private boolean checkOnline(boolean toast) {
        view = getView();
        if (view == null) {
            return false;
        }
        // With toast false, the method just returns the connection state and shows nothing.
        if (! isRemoteConnected() && toast) {
            view.showMessage(R.string.device_offline);
            return false;
        }
        return isRemoteConnected();
    }

    public boolean checkHeader(boolean toast) {
        view = getView();
        if (view == null) {
            return false;
        }
        // Only the family head may manage lock users; others get a message when toast is true.
        boolean isHeader = FamilyStorage.isFamilyHead();
        if (! isHeader && toast) {
            view.showMessage(R.string.operate_only_header);
        }
        return isHeader;
    }
}
