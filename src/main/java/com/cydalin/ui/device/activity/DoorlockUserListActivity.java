/*
 * Shows the users of one door lock in a pull-to-refresh list and sends password, edit and delete
 * actions to other screens. initView looks up the lock from the "deviceId" extra, builds the views
 * and registers for real-time device state. Each state update for this lock replaces the cached
 * status, and its freeze flag blocks user actions. onStart and each pull-down fetch the list
 * through DoorlockManager. The callback reorders and filters the list into userList, then posts
 * message 100 so the handler redraws the adapter, count and progress bar. Deleting a user goes
 * through DoorlockUserValidateActivity when the lock has no stored password, and the delete dialog
 * then opens from onActivityResult.
 */
package com.cydalin.ui.device.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import app.base.BasePresenter;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.center.device.state.DeviceStateInfo;
import com.cydalin.business.center.device.state.DeviceStateListener;
import com.cydalin.business.device.door.DoorLockDevice;
import com.cydalin.spotmau.dev.door.manager.DoorlockManager;
import com.cydalin.business.device.door.bean.DLockStatusResPayload;
import com.cydalin.business.device.door.bean.DlockUserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydalin.business.family.manager.FamilyManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.DoorlockNavigator;
import com.cydalin.ui.device.adapter.DoorlockUserAction;
import com.cydalin.ui.device.adapter.DoorlockUserAdapter2;
import com.cydalin.ui.device.adapter.OnUserActionListener;
import com.cydalin.ui.device.adapter.OnUserItemClickListener;
import com.cydalin.ui.device.manage.DeviceDialogs;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.TitlebarButton;
import com.cydalin.ui.view.TitlebarClickListener;

import java.util.ArrayList;
import java.util.List;
import com.cydalin.spotmau.R;

/**
 * 门锁用户列表界面
 */

public class DoorlockUserListActivity extends BaseSpotmauActivity implements DeviceStateListener,OnUserActionListener ,OnUserItemClickListener{

    String deviceId;
    private DoorLockDevice doorlockDevice;
    private DoorlockManager doorlockManager;
    PullToRefreshListView listView;
    private CustomTitlebar titlebar;
    private DoorlockUserAdapter2 adapter;
    LoadingDialog loadingDialog;
    /**
     * Denominator of the count text and of nothing else shown here, e.g. 12 users display as
     * "12/100".
     */
    private final int maxUsers = 100;
    /**
     * Shared by reference with the adapter created in setupViews and refilled in place by each
     * successful load.
     */
    ArrayList<DlockUserInfo> userList = new ArrayList<DlockUserInfo>();
    private TextView countText;
    private ProgressBar progressBar;
    /**
     * Latest real-time status of this lock; it is null until the first matching state update, and
     * a null status lets every action through.
     */
    private DLockStatusResPayload status;
    /**
     * Kept in a field because a delete may wait for the validation round trip before
     * onActivityResult opens the delete dialog.
     */
    private int selectedUserId;
    private CustomDialog freezeDialog;
    /**
     * Entry with user_id 1, set by loadUserList; it stays null when the last successful response
     * had no such user.
     */
    DlockUserInfo adminUser;


    @Override
    public int getLayoutId() {
        return R.layout.activity_doorlock_user_list;
    }



    @Override
    public void onRealTimeStateUpdated(DeviceStateInfo info, String statusJson, List<String> updatedProperies) {
        if(null != info && null != info.device){
            // Updates for other devices are ignored, and so are updates arriving while
            // doorlockDevice is still null (non-owner or invalid device).
            if(null != doorlockDevice && null != statusJson && TextUtils.equals(info.device.id, doorlockDevice.id)){
                Logger.info("DoorlockUserListActivity", "onRealTimeStateUpdated:" + statusJson);
                status = (DLockStatusResPayload) doorlockDevice.transformRealTimeStatus(statusJson);
            }
        }
    }


    @Override
    public void onUserItemClick(DlockUserInfo userInfo,int position) {
        if (!checkFamilyPermission()) {
            return;
        }

        //判断是否被冻结
        updateFreezeDialog();
        // updateFreezeDialog shows the freeze dialog in this same case, so a frozen lock shows the
        // dialog and the click does nothing else.
        if (null != status && status.freeze == 1) {
            return;
        }

        // User 1 is the administrator, kept at the top of the list; tapping its row opens no
        // editor.
        if (userInfo.user_id != 1) {
            //跳转到门锁用户编辑界面
            DoorlockNavigator.startUserEdit((Context) this, deviceId, userInfo, position);
        }


    }


    @Override
    public void onUserActionClick(DoorlockUserAction action, DlockUserInfo userInfo,int position) {
        if (!checkFamilyPermission()) {
            return;
        }

        selectedUserId = userInfo.user_id;

        //判断是否被冻结
        updateFreezeDialog();
        if (null != status && status.freeze == 1) {
            return;
        }

        switch (action) {
            case go2SetPwd: { // 跳转到密码设置界面
                DoorlockNavigator.startSetPassword(DoorlockUserListActivity.this, deviceId, userInfo.user_id, position);
                break;
            }
            case go2EditUser: { // 跳转到编辑用户界面
                DoorlockNavigator.startUserEdit((Context) this, deviceId, userInfo, position);
                break;
            }
            case go2DeletUser: { // 删除用户
                // 没有门锁超级密码时先校验
                if (doorlockDevice.getPassword() == null) {
                    // The validation screen is started with doorlock_from_type 3 and request code
                    // 1001; the delete dialog opens only if the password it returns equals the
                    // device's.
                    startValidateActivity();
                } else { // 直接弹出删除对话框
                    DeviceDialogs.showDeleteUserDialog(DoorlockUserListActivity.this, doorlockDevice, selectedUserId);
                }
                break;
            }
            default:
                break;
        }
    }


    @Override
    public void initView() {
        loadingDialog = new LoadingDialog(this);
        doorlockManager = DoorlockManager.getInstance();
        // Must run before setupViews and loadUserList use deviceId. For a non-owner only a message
        // is shown, deviceId and doorlockDevice stay null, and the screen stays open.
        readDeviceFromIntent();
        setupViews();
        // Paired with unregisterStateListener in onDestroy.
        registerStateListener();
    }

    private void readDeviceFromIntent() {
        if (getIntent() != null) {
            if(!FamilyManager.isFamilyOwner()) {
                loadingDialog.showMessage("不是家长");
            } else {
                deviceId = getIntent().getStringExtra("deviceId");
                Device device = DeviceCenter.getInstance().getDeviceById(deviceId);
                if (null != device && device instanceof DoorLockDevice) {
                    doorlockDevice = (DoorLockDevice) device;

                } else {
                    loadingDialog.showMessage("无效的设备");
                    finish();
                }
            }


        }
    }

    /**
     * Called from the handler after a successful load. It stops the pull spinner, hands userList
     * to the adapter, and sets the progress value and count text from the list size; 12 users give
     * progress 12 and "12/100".
     */
    final void refreshUserList() {
        listView.onRefreshComplete();
        adapter.setData(userList);

        //更新进度
        progressBar.setProgress(userList.size());
        countText.setText(userList.size() + "/" + maxUsers);
    }

    private void setupViews() {
        countText = (TextView) findViewById(R.id.doorlock_user_count_text);
        progressBar = (ProgressBar) findViewById(R.id.doorlock_user_list_progress);

        titlebar = (CustomTitlebar)findViewById(R.id.title_bar);
        listView = (PullToRefreshListView) findViewById(R.id.doorlock_user_list);

        //设置Titlebar
        titlebar.setTitleWithRightImage(ResourceUtils.getString(R.string.et_titile_manual_add_my_user), R.drawable.title_add_device);
        titlebar.setButtonOnClickCallback(new TitlebarClickListener() {
            @Override
            public void onButtonClick(TitlebarButton btn, View v) {
                switch (btn) {
                    case RightimgBtn: {
                        Logger.info("DoorlockUserListActivity", "门锁用户管理点击了添加用户");
                        if(!checkFamilyPermission()) {
                            return;
                        }
                        // Passes user id -1 and position 0 in place of an existing user's id and
                        // list position.
                        DoorlockNavigator.startSetPassword(DoorlockUserListActivity.this,deviceId,-1,0);
                        break;
                    }
                    case LeftimgBtn: {
                        finish();
                        break;
                    }
                    default:
                        break;
                }
            }
        });

        //设置ListView
        adapter = new DoorlockUserAdapter2(this, userList);
        listView.setAdapter(adapter);
        // Only a pull down from the top starts a refresh; onPullUpToRefresh is left empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setResetWhileRefreshingAgainEnabled(false);
        adapter.setOnUserActionListener((OnUserActionListener)this);
        adapter.setOnUserItemClickListener((OnUserItemClickListener)this);

        //刷新事件监听
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Stamps the header with the current date and time before the reload starts.
                String lastUpdatedTime = DateUtils.formatDateTime(refreshView.getContext(), System
                        .currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lastUpdatedTime);

                //重新获取用户列表
                loadUserList();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        //设置工具提示
        loadingDialog.setTip(ResourceUtils.getString(R.string.connect));
    }


    /**
     * Shows the freeze dialog when status.freeze is 1, creating it once and reusing it after that;
     * otherwise it dismisses any existing dialog. With no status yet it does nothing.
     */
    private void updateFreezeDialog() {
        if (null == status) {
            return;
        }

        if (status.freeze == 1) {
            if(null == freezeDialog) {
                freezeDialog = DeviceDialogs.createFreezeDialog(this);
            }

            freezeDialog.show();
        } else {
            if(null !=freezeDialog)
            {
                freezeDialog.dismiss();
            }
        }
    }


    private void registerStateListener() {
        DeviceCenter.getInstance().addStateListener((DeviceStateListener)this);
    }

    private void unregisterStateListener() {
        DeviceCenter.getInstance().removeStateListener((DeviceStateListener)this);
    }


    final void loadUserList() {

        //发送用户列表请求
        this.doorlockManager.getLockUserList("DoorlockUserListActivity", this.deviceId, new ResultCallback() {

            @Override
            public void onResultCallback(int status, Object object) {
                // The result object is serialised back to JSON and parsed as a typed list of
                // DlockUserInfo, so the callback may deliver any shape Gson can map onto those
                // fields.
                handleUserList(status, new Gson().fromJson(new Gson().toJson(object), new TypeToken<ArrayList<DlockUserInfo>>(){}.getType()));
            }

            public void handleUserList(int status, ArrayList<DlockUserInfo> list) {
                // A 200 status with an empty list takes the failure branch, and the previous
                // userList stays on screen.
                if (200 == status && list.size() > 0) {
                    Logger.info("DoorlockUserListActivity", "获取门锁用户列表成功,status == " + status + ",个数==" + list.size() + ",toString == " + list.toString());
                    userList.clear();
                    userList.addAll(list);
                    adminUser = null;

                    int size = list.size();


                    // The loop walks the response list while removing from userList, so removals
                    // never shift the loop index. Example: ids [3, 1, 102] copy to [3, 1, 102]; id
                    // 1 moves to the front, giving [1, 3, 102]; 102 is then removed, leaving [1,
                    // 3]. Every id of 101 or above is dropped.
                    for (int i = 0; i < size; i++) {
                        //管理员排在最前，id 大于等于101的用户不显示在用户列表里面

                        if (1 == list.get(i).user_id) {
                            adminUser = list.get(i);
                            userList.remove(list.get(i));
                            userList.add(0, adminUser);
                        }

                        if (101 == list.get(i).user_id) {
                            userList.remove(list.get(i));
                        }
                        if (list.get(i).user_id > 101) {
                            userList.remove(list.get(i));
                        }
                    }

                    // adminUser is cleared before each scan and set only when id 1 is seen.
                    if (adminUser == null) {
                        // finish does not stop the rest of this callback, so message 100 is still
                        // posted.
                        loadingDialog.showMessage("门锁管理员被删除");
                        // 管理员被删除，直接关闭界面
                        Logger.info("DoorlockUserListActivity", "管理员被删除");
                        finish();
                    }


                    // Posting to the handler moves the view updates onto the thread that created
                    // the activity, whichever thread runs this callback.
                    handler.sendEmptyMessage(100);
                } else {
                    Logger.error("DoorlockUserListActivity", "获取门锁用户列表失败,status == " + status);
                    loadingDialog.showMessage(ResourceUtils.getString(R.string.set_failure));
                    // Stops the spinner here because refreshUserList is not reached on failure.
                    listView.onRefreshComplete();
                }
            }
        });

    }

    /**
     * Guards the add button, item taps and every row action. Only the family owner passes; anyone
     * else gets a no-permission message.
     */
    final boolean checkFamilyPermission() {
        boolean isAllowed = FamilyManager.isFamilyOwner();
        if (!isAllowed) {
            loadingDialog.showMessage(ResourceUtils.getString(R.string.no_permission));
        }
        return isAllowed;
    }

    private void startValidateActivity() {
        Intent intent = new Intent(this, DoorlockUserValidateActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("doorlock_from_type", 3);
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Leaving the validation screen by back or the title bar also returns RESULT_OK, but with
        // a null password, which the null check filters out.
        if (RESULT_OK == resultCode && null != data) {
            String password = data.getStringExtra("password");
            if (password != null && password.equals(doorlockDevice.getPassword())) {
                showToast(ResourceUtils.getString(R.string.set_success));
                DeviceDialogs.showDeleteUserDialog(DoorlockUserListActivity.this, doorlockDevice, selectedUserId);
            }
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }


    /**
     * Created on the thread that constructs the activity, so message 100 is handled there; the
     * loading dialog is closed once the list is drawn.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    refreshUserList();
                    if(loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterStateListener();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Reloads on every start, so coming back from the edit or password screens shows fresh
        // data.
        loadUserList();
    }
}
