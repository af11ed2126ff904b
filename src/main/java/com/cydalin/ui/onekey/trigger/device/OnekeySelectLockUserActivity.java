/*
 * Lets the user pick one lock user of a door lock and returns that pick to the caller. The door
 * lock is found by the device id extra, and a preselection comes from either a lock privilege id
 * or an app user id. For legacy-protocol locks, privilege users are loaded and the current
 * family's members are then merged in to supply avatars, names and the preselection. Other locks
 * load the lock user list, which already carries the bound account data. Either path fills
 * userList and hands it to the adapter with privilegeId, or else shows an empty view that reloads
 * on tap; saving returns the selected item's app user id, lock user number and display name.
 */
package com.cydalin.ui.onekey.trigger.device;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import app.component.AppServices;
import app.base.BasePresenter;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.bean.BluetoothDlockPriInfo;
import com.cydalin.spotmau.dev.door.bean.DlockUserInfo;
import com.cydalin.spotmau.dev.door.bean.DlockUserPrivilegeInfo;
import com.cydalin.spotmau.dev.door.manager.DoorlockManager;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.onekey.trigger.lockuser.LockUserItem;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;
import java.util.List;

/**
 * 门锁的群组
 */

public class OnekeySelectLockUserActivity extends BaseActivity {

    private TextView emptyView;

    private RecyclerView recyclerView;

    /**
     * Created on the first successful load and cleared at the start of each later one, so reloads
     * reuse it.
     */
    private ArrayList<LockUserItem> userList;

    private DoorLock doorLock;

    private TriggerLockAdapter adapter;

    /**
     * App user id used only to find the preselected entry. It is reset to 0 once matched, so at
     * most one entry matches.
     */
    private int userId;

    /**
     * Lock user number of the preselected entry; a value below 1 means none is known yet.
     */
    private int privilegeId;

    private void loadLockUsers() {//之前以前的锁，直接拿到用户的id
        String sender = getClass().getSimpleName();
        DoorlockManager.getInstance().getPrivilegeUsers(sender, doorLock.id, new ResultCallback<ArrayList<BluetoothDlockPriInfo>>() {
            @Override
            public void onResultCallback(int result, ArrayList<BluetoothDlockPriInfo> bluetoothLocks) {
                // Success means result 200 with a non-empty list. On success the loading dialog
                // stays open until loadFamilyMembers finishes.
                if (result == 200 && bluetoothLocks != null && !bluetoothLocks.isEmpty()){

                    if (userList == null){
                        userList = new ArrayList<>(bluetoothLocks.size());
                    }
                    userList.clear();
                    for (BluetoothDlockPriInfo mLockUser : bluetoothLocks) {
                        String value = mLockUser.binding_user_info.id + "";
                        LockUserItem mInfo = new LockUserItem();
                        // user_id keeps its default 0 when the lock user has no bound app account
                        // with an id above 0.
                        if (mLockUser.binding_user_info.id > 0 && !StringUtils.isEmpty(value)) {
                            mInfo.user_id = mLockUser.binding_user_info.id.intValue();
                        }
                        DlockUserPrivilegeInfo lock_privil_info = mLockUser.lock_privil_info;
                        mInfo.lock_id = lock_privil_info.privil_id;
                        mInfo.icon = lock_privil_info.avatar;
                        mInfo.nickname = lock_privil_info.nick_name;
                        if (TextUtils.isEmpty(mInfo.nickname)){
                            mInfo.nickname = ResourceUtils.getString(R.string.onekey_select_lock_nickname_null);
                        }

                        // The lock user number is padded for the label, e.g. 5 gives ID005 and 12
                        // gives ID012.
                        if (mInfo.lock_id < 10){
                            mInfo.other = ResourceUtils.formatString(R.string.onekey_edit_nickname_replenish, "ID00"+mInfo.lock_id);
                        }else {
                            mInfo.other = ResourceUtils.formatString(R.string.onekey_edit_nickname_replenish, "ID0"+mInfo.lock_id);
                        }

                        userList.add(mInfo);
                    }
                    // This is a chained request: the family list fills in avatars, names and the
                    // preselection before the adapter gets the list.
                    loadFamilyMembers();
                }else {
                    // On success dismissLoading runs later, inside loadFamilyMembers. Here it has to
                    // run directly.
                    dismissLoading();
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void fetchLockUsers() {
        String sender = getClass().getSimpleName();
        DoorlockManager.getInstance().getLockUserList(sender, doorLock.id, new ResultCallback<ArrayList<DlockUserInfo>>() {
            @Override
            public void onResultCallback(int result, ArrayList<DlockUserInfo> lockUserInfos) {
                // The newer protocol needs only this one request, so the dialog is closed before
                // the reply is checked.
                dismissLoading();
                if (result == 200 && lockUserInfos != null && !lockUserInfos.isEmpty()) {
                    if (userList == null){
                        userList = new ArrayList<>(lockUserInfos.size());
                    }
                    userList.clear();
                    for (DlockUserInfo itemInfo : lockUserInfos) {
                        // While no privilegeId is known, the first item whose bound account equals
                        // userId supplies its lock user number. The check runs before the skip
                        // below, so it also sees users numbered 101 and above.
                        if (userId > 0 && privilegeId < 1) {
                            if (itemInfo.bind_user_id == userId) {
                                privilegeId = itemInfo.user_id;
                                userId = 0;
                            }
                        }

                        if (itemInfo.user_id >= 101) {//跳过编号 101 及以上的用户
                            continue;
                        }
                        LockUserItem mInfo = new LockUserItem();
                        mInfo.icon = itemInfo.bind_avatar;
                        mInfo.lock_id = itemInfo.user_id;
                        mInfo.user_id = itemInfo.bind_user_id;
                        // Lock user number 1 is marked as the group head.
                        mInfo.isHead = itemInfo.user_id == 1;
                        // Items with no bound account show the lock's own nickname, or a
                        // placeholder, plus the padded number. Bound items show the app username
                        // with phone or else email as the extra line, or else show phone or email
                        // as the name.
                        if (mInfo.user_id < 1) {//门锁账号
                            if (TextUtils.isEmpty(itemInfo.nickname)) {
                                mInfo.nickname = ResourceUtils.getString(R.string.onekey_select_lock_nickname_null);
                            } else {
                                mInfo.nickname = itemInfo.nickname;
                            }
                            if (itemInfo.user_id < 10) {
                                mInfo.other = ResourceUtils.formatString(R.string.onekey_edit_nickname_replenish, "ID00" + itemInfo.user_id);
                            } else {
                                mInfo.other = ResourceUtils.formatString(R.string.onekey_edit_nickname_replenish, "ID0" + itemInfo.user_id);
                            }
                        } else {
                            if (!TextUtils.isEmpty(itemInfo.bind_username)) {
                                mInfo.nickname = itemInfo.bind_username;
                                if (!TextUtils.isEmpty(itemInfo.bind_user_phone)) {
                                    mInfo.other = ResourceUtils.formatString(R.string.onekey_edit_nickname_replenish, itemInfo.bind_user_phone);
                                } else if (!TextUtils.isEmpty(itemInfo.bind_user_email)) {
                                    mInfo.other = ResourceUtils.formatString(R.string.onekey_edit_nickname_replenish, itemInfo.bind_user_email);
                                }
                            } else {
                                if (!TextUtils.isEmpty(itemInfo.bind_user_phone)) {
                                    mInfo.nickname = itemInfo.bind_user_phone;
                                } else if (!TextUtils.isEmpty(itemInfo.bind_user_email)) {
                                    mInfo.nickname = itemInfo.bind_user_email;
                                }
                            }
                        }

                        userList.add(mInfo);
                    }
                    // The adapter gets privilegeId, which the loop above may just have set, to
                    // mark the selected row.
                    adapter.setLocks(userList, privilegeId);
                }else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The loading text is set before either request. Both paths later call dismissLoading.
     */
    private void loadUsers() {
        showLoading(ResourceUtils.getString(R.string.onekey_select_lock_loading));
        if (doorLock.isLegacyProtocol()) {
            loadLockUsers();
        } else {
            fetchLockUsers();
        }
    }

    private void loadFamilyMembers() {
        //当前家庭的群成员
        AppServices.getFamilyManager().getHomeMembers(null, FamilyStorage.getFamilyId(), new ResultCallback<List<FamilyMemberInfo>>() {
            @Override
            public void onResultCallback(int result, List<FamilyMemberInfo> list) {
                if (result == 200 && list != null && !list.isEmpty()) {
                    // Each lock user takes its avatar, head flag and names from the first family
                    // member with the same app user id; the break stops at that first match.
                    for (LockUserItem lockUser : userList) {
                        for (FamilyMemberInfo itemInfo : list) {
                            if (lockUser.user_id == itemInfo.user_id) {
                                lockUser.icon = itemInfo.avatar;
                                if (itemInfo.isFamilyHeader()) {//群主
                                    lockUser.isHead = true;
                                }
                                fillNicknameFromMember(itemInfo, lockUser);
                                //根据传递过来的userid设置默认选中状态
                                if (privilegeId < 1 && userId > 0 && userId == itemInfo.user_id) {
                                    privilegeId = lockUser.lock_id;
                                    userId = 0;
                                }
                                break;
                            }
                        }
                    }

                    adapter.setLocks(userList, privilegeId);
                }else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }

                // Runs for both outcomes and ends the loading started in loadUsers.
                dismissLoading();
            }
        });
    }

    @Override
    public void initViews() {
        // The lock must be resolved first; otherwise the page closes before any view is set up or
        // any request is sent.
        if (!readIntentExtras()) {
            finish();
            return;
        }
        // Views and the adapter must exist before loadUsers, because its callbacks write to them.
        initViews14();
        loadUsers();
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindViews() {
        // The views are looked up in initViews.
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_onekey_select_lock;
    }

    private boolean readIntentExtras() {
        // A privilege id from the caller wins. userId is read only when it is below 1, so a
        // privilege id of 3 ignores any userId extra.
        privilegeId = getIntent().getIntExtra("dlock_cur_privil_id", 0);
        if (privilegeId < 1) {
            userId = getIntent().getIntExtra("userId", 0);
        }
        String deviceId = getIntent().getStringExtra("deviceId");
        DeviceCenter deviceCenter = DeviceCenter.getInstance();
        DeviceBase device = deviceCenter.getDevice(deviceId);
        // Only a DoorLock is accepted; an unknown id or any other device type shows an
        // invalid-device message.
        if (device != null && device instanceof DoorLock) {
            doorLock = (DoorLock) device;
            return true;
        } else {
            showMessage(ResourceUtils.getString(R.string.global_invalid_device));
            return false;
        }
    }

    private void initViews14() {
        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.tb_select_lock_titlebar);
        titlebar.setTitleAndRightText(ResourceUtils.getString(R.string.onekey_select_lock_title), ResourceUtils.getString(R.string.str_gobal_save));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View view) {
                switch (type) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        finishWithResult(true);
                        break;
                    default:
                        break;
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.rv_select_lock_list);
        // The adapter starts with the incoming privilegeId. Later loads pass the updated value
        // through setLocks.
        adapter = new TriggerLockAdapter(this,privilegeId);
        LinearLayoutManager manager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        emptyView = (TextView) findViewById(R.id.tv_select_lock_empty);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 重新加载门锁用户
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                loadUsers();
            }
        });
    }

    private void finishWithResult(boolean hasResult) {
        if (!hasResult) {//直接退出
            finish();
            return;
        }

        Intent data = new Intent();
        LockUserItem info = adapter.getSelectedLock();
        data.putExtra("userId", info.user_id);
        data.putExtra("dlock_cur_privil_id", info.lock_id);
        // The returned nickname joins the display name and the extra line, e.g. a member name
        // followed by its formatted phone.
        data.putExtra("nickname", info.nickname + info.other);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * With a name, the member's name becomes the nickname and phone or else email becomes the
     * extra line. Without a name, phone or else email becomes the nickname and the extra line is
     * left as it was.
     */
    private void fillNicknameFromMember(FamilyMemberInfo itemInfo, LockUserItem mInfo) {
        if (!TextUtils.isEmpty(itemInfo.name)) {
            mInfo.nickname = itemInfo.name;
            if (!TextUtils.isEmpty(itemInfo.phone)) {
                mInfo.other = ResourceUtils.formatString(R.string.onekey_edit_nickname_replenish, itemInfo.phone);
            } else if (!TextUtils.isEmpty(itemInfo.email)) {
                mInfo.other = ResourceUtils.formatString(R.string.onekey_edit_nickname_replenish, itemInfo.email);
            }
        } else {
            if (!TextUtils.isEmpty(itemInfo.phone)) {
                mInfo.nickname = itemInfo.phone;
            } else if (!TextUtils.isEmpty(itemInfo.email)) {
                mInfo.nickname = itemInfo.email;
            }
        }
    }
}
