/*
 * Lets the user pick which family member a single lock privilege is bound to. The first window
 * focus starts a refresh, and the refresh listener calls loadBoundLocks. That call fetches the
 * device's lock list and records which users already hold a lock id. Only after it succeeds is the
 * home member list loaded, with the current user marked "bind". Taps either select a member
 * directly or first ask to confirm a replacement. The finish button sends the binding request, and
 * on success the chosen member is copied into the shared DoorLockManager adapter info before the
 * page returns RESULT_OK. familyMembers, selectedIndex and currentUserId are the state shared by
 * these steps.
 */
package com.cydalin.ui.smartDoor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.base.BasePresenter;
import app.component.AppServices;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.DLockBindInfo;
import com.cydalin.spotmau.dev.smartdoor.DoorLockManager;
import com.cydalin.spotmau.dev.lock.model.LockStatus;
import com.cydalin.spotmau.dev.lock.model.LockUserTemp;
import com.cydalin.spotmau.dev.lock.model.LockUserTempReq;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.adapter.FamilyMemberAdapter;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.swipetoload.CustomSwipeToLoadLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 为门锁权限选择并绑定家庭成员
 */
public class SmDoorPrivilegeBindActivity extends DeviceBaseActivity {

    private String deviceId;
    private int currentUserId;
    private int privilegeId;

    private CustomTitlebar titlebar;
    private ListView listView;
    private CustomSwipeToLoadLayout swipeLayout;
    private int selectedIndex;
    /**
     * The adapter is given this same instance, which is cleared and refilled rather than replaced.
     */
    private ArrayList<FamilyMemberInfo> familyMembers = new ArrayList<>();
    private FamilyMemberAdapter memberAdapter;
    /**
     * Set to false on the first focus gain, so later focus changes, such as closing a dialog, do
     * not start another load.
     */
    private boolean initialRefreshPending = true;
    /**
     * Keys are user ids as decimal strings and values are lock ids; the map is null until the
     * first successful lock list load.
     */
    private HashMap<String, Integer> lockIdByUserId;

    private void initScreenViews() {
        titlebar = (CustomTitlebar) findViewById(R.id.tb_userbind_title);
        swipeLayout = (CustomSwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        // Pull-to-refresh stays disabled until the first lock list response arrives, whatever its
        // result.
        swipeLayout.setTouchAble(false);
        listView = (ListView) findViewById(R.id.swipe_target);

        titlebar.showBackTitleAndRightText(ResourceUtils.getString(R.string.doorlock_bind_user), ResourceUtils.getString(R.string.doorlock_edit_finish));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View v) {
                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        submitBind();
                        break;
                    default:
                        break;
                }
            }
        });

        memberAdapter = new FamilyMemberAdapter(familyMembers, this);
        listView.setAdapter(memberAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the member who is already selected does nothing.
                if (familyMembers.get(position).user_id == currentUserId) return;

                // For example, if member 42 already holds lock 5, the map returns 5 and the
                // replace dialog shows "005"; a missing or non-positive id selects the member
                // directly.
                Integer lockId = lockIdByUserId.get("" + familyMembers.get(position).user_id);
                if (lockId != null && lockId > 0) {
                    // 该成员已绑定门锁编号
                    showReplaceDialog(lockId, position);
                } else {
                    selectMember(position);
                }
            }
        });
        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadBoundLocks();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_doorlock_userbind;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the first focus gain sets the refresh state; the actual load runs through the
        // refresh listener registered in initScreenViews.
        if (hasFocus && initialRefreshPending) {
            initialRefreshPending = false;
            swipeLayout.setRefreshing(true);
        }
    }

    @Override
    public void bindViews() {
        if (!readIntentExtras()) {
            finish();
            return;
        }

        initScreenViews();
    }

    @Override
    public void onDeviceStateChanged(DeviceConnectState deviceState) {
    }

    @Override
    public void onRealTimeStatusUpdated(LockStatus valueInfo) {
    }

    private boolean readIntentExtras() {
        Intent it = this.getIntent();
        // Missing int extras default to 0; only a null intent makes setup fail and close the page.
        if (it != null) {
            deviceId = it.getStringExtra("deviceId");
            currentUserId = it.getIntExtra("doorlock_cur_user_id", 0);
            privilegeId = it.getIntExtra("dlock_cur_privil_id", 0);
            return true;

        } else {
            return false;
        }
    }

    /**
     * 将选中成员写入当前门锁信息并返回
     */
    private void registerListeners() {
        // selectedIndex must point into familyMembers; the shared adapter info's temp data is
        // cleaned and its bind fields take the member's name, phone, email, avatar and id.
        FamilyMemberInfo info = familyMembers.get(selectedIndex);
        DLockAdapterInfo adapterInfo = DoorLockManager.getInstance().getAdapterInfo();
        adapterInfo.temp.clean();
        DLockBindInfo bind = adapterInfo.bind;
        bind.bind_name = info.name;
        bind.bind_phone = info.phone;
        bind.bind_email = info.email;
        bind.bind_avatar = info.avatar;
        bind.bind_id = info.user_id;
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 加载家庭成员列表
     */
    private void unregisterListeners() {
        AppServices.getFamilyManager().getHomeMembers("SmDoorPrivilegeBindActivity", FamilyStorage.getFamilyId(), new ResultCallback<List<FamilyMemberInfo>>() {
            @Override
            public void onResultCallback(int resultCode, List<FamilyMemberInfo> value) {
                // An empty member list is handled like a failure, so the timeout message is shown
                // and the old list is kept.
                if (resultCode == 200 && value.size() > 0) {
                    familyMembers.clear();
                    for (FamilyMemberInfo info : value) {
                        // The family header is left out of the list but is still checked against
                        // currentUserId; if the header matches, indexOf returns -1 and
                        // selectedIndex becomes -1.
                        if (!info.isFamilyHeader())
                            familyMembers.add(info);

                        if (info.user_id == currentUserId) {
                            info.role = "bind";
                            selectedIndex = familyMembers.indexOf(info);
                        }
                    }
                    refreshList();

                } else {
                    showMessage(ResourceUtils.getString(R.string.doorlock_timeout));
                    swipeLayout.setRefreshing(false);
                }
            }
        });
    }

    private void loadBoundLocks() {
        DoorLockManager.getInstance().fetchDoorLockList("SmDoorPrivilegeBindActivity", deviceId, new ResultCallback<ArrayList<DLockAdapterInfo>>() {
            @Override
            public void onResultCallback(int resultCode, ArrayList<DLockAdapterInfo> data) {
                // Touch is enabled on every response, so the user can pull again after a failure.
                swipeLayout.setTouchAble(true);
                if (resultCode == 200 && data != null && data.size() > 0) {
                    if (lockIdByUserId == null) lockIdByUserId = new HashMap<>();
                    lockIdByUserId.clear();
                    for (DLockAdapterInfo info : data) {
                        // The lock held by the user bound when the list loads is not recorded, so
                        // that user never triggers the replace dialog.
                        if (info.temp.temp_id != currentUserId)
                            lockIdByUserId.put("" + info.temp.temp_id, info.base.lock_id);
                    }
                    // Members are reloaded only after a successful lock list, so both lists stay
                    // in step.
                    unregisterListeners();

                } else {
                    showMessage(ResourceUtils.getString(R.string.doorlock_timeout));
                    swipeLayout.setRefreshing(false);
                }
            }
        });
    }

    private void showReplaceDialog(Integer lockId, final int pos) {
        CustomDialog dialog = new CustomDialog(this);
        String strLockId;
        // Pads to three digits: 7 gives "007", 42 gives "042", 123 gives "123"; privilegeId is
        // padded the same way inline, and strLockId fills two placeholders in the message.
        if (lockId < 10) {
            strLockId = "00" + lockId;
        } else if (lockId < 100) {
            strLockId = "0" + lockId;
        } else {
            strLockId = "" + lockId;
        }
        dialog.setMessage(ResourceUtils.getFormattedString(R.string.doorlock_bind_replace, strLockId, privilegeId < 10 ? "00" + privilegeId
                : privilegeId < 100 ? "0" + privilegeId : "" + privilegeId, strLockId));
        dialog.setButtonTexts(ResourceUtils.getString(R.string.common_cancel),
                ResourceUtils.getString(R.string.common_ok));
        dialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog cs) {
                switch (buttonType) {
                    case rightButton: {
                        // Confirming only moves the selection locally; nothing is rebound until
                        // submitBind succeeds.
                        selectMember(pos);
                        cs.dismiss();
                        break;
                    }

                    case leftButton: {
                        cs.dismiss();
                        break;
                    }
                }
            }
        });
        dialog.show();
    }

    private void selectMember(int pos) {
        // Only one member carries role "bind" at a time, so the previous one goes back to
        // "family_member".
        if (selectedIndex >= 0) {
            familyMembers.get(selectedIndex).role = "family_member";
        }
        familyMembers.get(pos).role = "bind";
        selectedIndex = pos;
        currentUserId = familyMembers.get(pos).user_id;
        refreshList();
    }

    private void refreshList() {
        swipeLayout.setRefreshing(false);
        memberAdapter.updateData(familyMembers);
    }

    /**
     * 提交绑定请求
     */
    private void submitBind() {
        // A selectedIndex of -1, set when the bound user is the family header, means nothing is
        // chosen.
        if (selectedIndex < 0) return;

        // 与原绑定用户一致，说明本次未修改内容
        if (currentUserId == getIntent().getIntExtra("userId", 0)) {
            showMessage(ResourceUtils.getString(R.string.doorlock_bind_success));
            finish();
            return;
        }

        // 绑定到新用户上
        showLoading(ResourceUtils.getString(R.string.doorlock_bind_loading));
        // The request holds a single privilege entry that pairs privilegeId with the chosen user
        // id; the String value returned in the callback is not used.
        LockUserTempReq req = new LockUserTempReq();
        req.device_id = deviceId;
        LockUserTemp temp = new LockUserTemp();
        temp.lock_privil_id = privilegeId;
        temp.user_id = currentUserId;
        req.privileges = new ArrayList<>(1);
        req.privileges.add(temp);
        DoorLockManager.getInstance().fetchLockAvatar("SmDoorPrivilegeBindActivity", req, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int resultCode, String value) {
                dismissLoading();
                if (resultCode == 200) {
                    showMessage(ResourceUtils.getString(R.string.doorlock_bind_success));
                    // The shared bind info is updated, and the page closed, only on 200; on
                    // failure the page stays open so the user can submit again.
                    registerListeners();

                } else {
                    showMessage(ResourceUtils.getString(R.string.doorlock_bind_fail));
                }
            }
        });
    }
}
