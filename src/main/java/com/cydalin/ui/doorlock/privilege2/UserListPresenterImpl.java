/*
 * Presenter behind the lock user list. Each user action must first pass an admin check and then a
 * Bluetooth connection through BluetoothLockConnectHelper. Only after a successful connect and a
 * non-frozen lock does it store the chosen user in DoorlockManager and open the add, head or edit
 * activity. Loaded users come in through setUserList and are kept in userList, which later actions
 * index by position. Lock status updates replace deviceInfo, which the frozen check reads.
 */
package com.cydalin.ui.doorlock.privilege2;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.DoorLockStatus;
import com.cydalin.spotmau.dev.door.manager.DoorlockManager;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.doorlock.interfaces.OnToggleListener;
import com.cydalin.ui.doorlock.privilege.add.DoorlockAddActivity;
import com.cydalin.ui.doorlock.privilege.edit.v4.DoorlockPrivilegeEditActivity;
import com.cydalin.ui.doorlock.privilege.header.DoorlockHeaderActivity;
import com.cydalin.ui.base.BasePresenter;
import com.cydalin.ui.base.PresenterFragment;
import com.cydalin.ui.doorlock.connect.BluetoothLockConnectHelper;
import com.cydalin.ui.userinfo.UserInfoPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserListPresenterImpl
        extends BasePresenter<UserInfoPresenter, PrivilegeListState>
        implements UserListPresenter{

    /**
     * Holds the last loaded users. It is null until setUserList first receives a non-null list,
     * and is cleared and refilled on each later call.
     */
    private ArrayList<DLockAdapterInfo> userList;

    private PrivilegeListState view;

    private DoorlockPrivilegePresenter dataLoader;

    /**
     * Position of the last action that passed the connect and frozen checks; handleResult removes
     * this index when a user was deleted.
     */
    private int currentPosition;

    /**
     * Starts as the model's lock status and is replaced on each onStatusChanged.
     */
    private DoorLockStatus deviceInfo = model.getLockInfo();

    public UserListPresenterImpl(Intent intent, PresenterFragment fragment) {
        super(intent);
        // The data loader receives both the fragment and this presenter; refreshUsers delegates to
        // it.
        dataLoader = new DoorlockPrivilegePresenter(fragment, this);
    }

    /**
     * 授权列表

     * @param requestCode
     */
    private void startHeaderActivity(int requestCode) {
        // Expects the head user to be stored in DoorlockManager already, as startAction does
        // before calling here.
        view = getView();
        if (view == null) {
            return;
        }

        Intent intent = new Intent(view.getContext(), DoorlockHeaderActivity.class);
        intent.putExtra("deviceId", model.getDoorLock().id);
        ((Activity)view.getContext()).startActivityForResult(intent, requestCode);
    }

    private void startEditActivity(int requestCode) {
        view = getView();
        if (view == null) {
            return;
        }

        Intent intent = new Intent(view.getContext(), DoorlockPrivilegeEditActivity.class);
        intent.putExtra("deviceId", model.getDoorLock().id);
        ((Activity)view.getContext()).startActivityForResult(intent, requestCode);
    }

    @Override
    public void clearSelection() {
        // Drops the user handed to the privilege pages; the fragment calls this after every
        // activity result.
        DoorlockManager.getInstance().setInfo(null);
    }

    /**
     * 添加用户
     *
     * @param request_code
     */
    @Override
    public void addUser(int request_code) {
        // Adding a user is action 20; the position 0 only becomes currentPosition.
        startAction(0, 20, request_code);
    }

    @Override
    public void refreshUsers() {
        view = getView();
        if (view == null) {
            return;
        }

        dataLoader.refresh();
    }

    @Override
    public void start() {
        super.start();

        view = getView();
        if (view == null) {
            return;
        }

        // Starting shows the refresh spinner; the list itself arrives later through setUserList.
        view.setLoading(true);
    }

    private void openAddUser(int requestCode) {
        view = getView();
        if(view == null){
            return;
        }

        //判断成员列表是否存在已添加成员，存在，则添加成员时，添加全部成员列表入参
        if (userList != null && !userList.isEmpty()) {
            HashMap<String, String> tempMap = new HashMap<String, String>();
            HashMap<String, String> lockIdMap = new HashMap<String, String>();
            for (DLockAdapterInfo tempInfo : userList) {
                if (tempInfo.temp.hasTemp() && tempInfo.temp.temp_id > 0) {
                    tempMap.put(tempInfo.temp.temp_id + "", tempInfo.temp.temp_status);
                    if (tempInfo.base.hasLockId()) {
                        lockIdMap.put(tempInfo.temp.temp_id + "", String.valueOf(tempInfo.base.lock_id));
                    }

                    // Skips the phone key, so an entry with a positive temp_id is recorded only
                    // once.
                    continue;
                }

                if (tempInfo.temp.hasTemp() && !TextUtils.isEmpty(tempInfo.temp.temp_phone)) {
                    tempMap.put(tempInfo.temp.temp_phone, tempInfo.temp.temp_status);
                    if (tempInfo.base.hasLockId()) {
                        lockIdMap.put(tempInfo.temp.temp_phone, String.valueOf(tempInfo.base.lock_id));
                    }
                }
            }

            UsageReporter.reportAppBehavior("shebei-shezhi",
                    "shebei-shezhi-ms",
                    "shebei-shezhi-ms-tianjiayonghu",
                    1,
                    model.getDoorLock().id);

            Intent intent = new Intent(view.getContext(), DoorlockAddActivity.class);
            intent.putExtra("deviceId", model.getDoorLock().id);
            intent.putExtra("temp_map", tempMap);
            intent.putExtra("lock_id_map", lockIdMap);
            ((Activity) view.getContext()).startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onStatusChanged(DoorLockStatus status, List<String> fields) {
        super.onStatusChanged(status, fields);


        // Stored after the base handling, so checkFrozen sees the latest freeze flag.
        deviceInfo = status;
    }

    @Override
    protected UserInfoPresenter createModel(Intent intent) {
        return new UserInfoPresenter(intent);
    }

    @Override
    public void startPrivilegeAction(final int position, final int requestCode) {
        // Position 0 maps to action 21 (head page), and other positions map to 22 (edit page).
        int action = position == 0 ? 21 : 22;
        startAction(position, action, requestCode);
    }

    private boolean checkFrozen(boolean showToast) {
        view = getView();
        if (view == null) {
            return false;
        }

        // Without a status the lock counts as frozen, and the message shows even when showToast is
        // false.
        if (deviceInfo == null) {
            view.showMessage(R.string.doorlock_safesettings_no_status);
            return true;
        }

        if (deviceInfo.freeze == 1) {
            if (showToast)
                view.showMessage(R.string.doorlock_already_freezed);
        }

        return deviceInfo.freeze == 1;
    }

    @Override
    public void handleResult(Intent data) {
        view = getView();
        if (view == null) {
            return;
        }

        // Type 1 means the user at currentPosition was deleted, and it is removed locally without
        // reloading. Type 2 with mark true only restarts the spinner; otherwise the unchanged list
        // is shown again.
        int type = data.getIntExtra("doorlock_from_type", -1);
        if (type == 1) {//删除用户
            userList.remove(currentPosition);
            view.showUsers(userList);
        } else if (type == 2) {//修改权限页结果
            //刷新状态
            if (data.getBooleanExtra("mark", false)) {
                view.setLoading(true);
            } else {
                view.showUsers(userList);
            }
        }
    }

    public void setUserList(ArrayList<DLockAdapterInfo> users) {
        view = getView();
        if (view == null) {
            return;
        }

        // A null list is ignored and the previous users stay.
        if (users == null) {
            return;
        }

        if (userList == null) {
            userList = new ArrayList<DLockAdapterInfo>();
        }

        // The same list instance is refilled rather than replaced.
        userList.clear();
        userList.addAll(users);
        view.showUsers(userList);
    }

    private void startAction(final int position, final int action, final int requestCode) {
        view = getView();
        if (view == null) {
            return;
        }

        // 管理员才能分配权限
        if (!checkPermission(true)) {
            return;
        }

        final Activity activity = (Activity)view.getContext();
        //点击列表，如未连接蓝牙，则触发蓝牙连接流程
        BluetoothLockConnectHelper.getInstance().setListener(new OnToggleListener() {
            @Override
            public void onToggled(boolean success) {
                if (!success) return;
                if (checkFrozen(true)) return;

                currentPosition = position;
                switch (action) {
                    case 20:
                        openAddUser(requestCode);
                        break;
                    case 21:
                        //选中数据
                        if (userList.size() > 0) {
                            DoorlockManager.getInstance().setInfo(userList.get(0));
                            startHeaderActivity(requestCode);
                        }

                        break;
                    case 22:
                        //选中数据
                        if (userList.size() > currentPosition) {
                            DoorlockManager.getInstance().setInfo(userList.get(currentPosition));
                            startEditActivity(requestCode);
                        }

                        break;
                }
            }
        });

        BluetoothLockConnectHelper.getInstance().connect(activity, model.getDoorLock());
    }

    private boolean checkPermission(boolean showToast) {
        view = getView();
        if (view == null) {
            return false;
        }

        // Only the family head may manage lock users; others get a message when showToast is true.
        boolean admin = FamilyStorage.isFamilyHead();
        if (!admin && showToast) {
            view.showMessage(R.string.operate_only_header);
        }

        return admin;
    }
}
