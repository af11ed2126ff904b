/*
 * Backs the settings screen. onStart registers a broadcast receiver, loads linked accounts and
 * face-recognition records and fetches the user manager; the other methods run user actions such
 * as avatar upload, log upload and logout. A successful avatar upload re-fetches the user, stores
 * it and broadcasts an update that the receiver turns into a profile refresh. Log upload turns on
 * SpLogger uploading and shows a dialog that the receiver closes when the logger service reports
 * its result. onDestroy unregisters the receiver.
 */
package com.cydalin.ui.family;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.service.ServiceLocator;
import app.base.BaseActivity;
import app.base.BasePresenter;
import app.component.AppServices;

import com.cydalin.business.facedetect.FaceDetectManager;
import com.cydalin.business.facerecog.bean.FaceInfo;
import com.cydalin.business.message.impl.DeviceTokenRepositoryImpl;
import com.cydalin.business.message.request.DeviceTokenRequest;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.AppInfoUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.main.ApplicationHelper;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.command.CommandQueue;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.user.UserApi;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.bean.UserProfile;
import com.cydalin.spotmau.user.api.UserComponent;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ui.doorlock.notify.LockNotifyManager;
import com.cydalin.ui.push.PushTokenReporter;
import com.cydalin.ui.settings.activity.SettingActivity;
import com.cydalin.ui.usr.activity.UserLoginActivity;

import java.util.List;

public class SettingPresenter extends BasePresenter {

    private SettingActivity activity;
    private int userId;
    private UserApi userAccount;
    private LogUploadReceiver logReceiver;

    public SettingPresenter(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void attachView(BaseActivity activity) {
        this.activity = (SettingActivity) activity;
    }

    @Override
    public void initHandler() {

    }


    @Override
    public void onStart() {
        super.onStart();

        registerLogReceiver();
        loadLinkedAccounts();
        loadFaceRecogRules();

        // userAccount is set only here, so uploadAvatar, loadUserInfo and logout must run after
        // onStart.
        userAccount = AppServices.getComponents().getUserComponent().getUserManager();
        userAccount.getCurrentUserId();
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo() {

        userAccount.refreshUser("getUserInfo", new ResultCallback<User>() {
            @Override
            public void onResultCallback(int err, User data) {
                // Any reply with data is used, whatever its status. Name, email, phone, avatar and
                // md5_file are copied onto the cached current user, which is saved to the database
                // before the update broadcast.
                if (data != null) {
                    User current = userAccount.getCurrentUser();
                    if (current != null) {
                        current.name = data.name;
                        current.email = data.email;
                        current.phone = data.phone;
                        current.avatar = data.avatar;
                        current.md5File = data.md5_file;
                        UserDbManager.updateUser(current);
                        userId = current.user_id;
                        broadcastUserUpdate();
                    }
                }
            }
        });

    }

    public void uploadAvatar(Bitmap bitmap, String file) {
        activity.showLoading(ResourceUtils.getString(R.string.modify_avatar_uploading));
        // Only the file path is sent. On 200 the profile is fetched again, so the new avatar
        // reaches the database and the screen through loadUserInfo.
        userAccount.updateAvatar(file, null, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int err, Boolean data) {
                activity.dismissLoading();
                if (200 == err) {
                    activity.showToast(ResourceUtils.getString(R.string.modify_avatar_uploadsu));
                    loadUserInfo();
                    return;
                }
                activity.showToast(ResourceUtils.getString(R.string.modify_avatar_uploadfa));
            }
        });

    }

    /**
     * 上传日志
     */
    public void uploadLog() {
        // Uploading is turned on here and turned off again by LogUploadReceiver when the logger
        // service broadcasts its result; that broadcast also closes this dialog.
        SpLogger.getConfig().setUploadEnabled(true);
        activity.showLoading(ResourceUtils.getString(R.string.settings_log_uploading));
        ServiceLocator.getLogger().uploadLogs();
    }

    /**
     * 退出登录
     */
    public void logout() {
        // The push token is registered again with a null first argument before logging out. No
        // callback is passed, so its result is ignored.
        DeviceTokenRequest deviceTokenRequest = new DeviceTokenRequest(null, PushTokenReporter.getToken(),
                "phone", App.getInstance().getConfig().getAppId(),
                AppInfoUtils.getAppVersion(ApplicationHelper.getInstance().getApplication()));
        DeviceTokenRepositoryImpl.getInstance().registerToken(deviceTokenRequest, null);

        //退出
        userAccount.logout(null, null);

        // Local state is cleared right after the logout call is issued, without waiting for its
        // result: the stored password, DeviceCenter, queued commands and lock notifications.
        TokenUtils.setLoginPassword(null);
        DeviceCenter.getInstance().reset();
        //取消所有指令
        CommandQueue.getInstance().cancelAll();
        //取消通知
        LockNotifyManager.getInstance().cancel();

        // The login screen is started and this activity is finished, so Back does not return to
        // settings.
        Intent intent = new Intent(activity, UserLoginActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterLogReceiver();
    }

    /**
     * 加载关联账号
     */
    public void loadLinkedAccounts() {

        AppServices.getComponents().getUserComponent().getUserManager().getUserSettings(null, new ResultCallback<UserProfile>() {
            @Override
            public void onResultCallback(int err, UserProfile info) {
                if (err == 200) {
                    // updateWechatStatus is called once for each linked account whose host equals
                    // the configured host, each time with the whole profile. A non-200 reply
                    // changes nothing.
                    if (info.linked_accounts != null && !info.linked_accounts.isEmpty()) {
                        for (UserProfile.LinkedAccount account : info.linked_accounts) {
                            if (App.getInstance().getConfig().getHost().equals(account.host)) {
                                activity.updateWechatStatus(info);
                            }
                        }
                    }
                }
            }
        });
    }

    private void broadcastUserUpdate() {
        // Sent as a global broadcast. The receiver from registerLogReceiver listens for this
        // action and refreshes the user info when is_update is true.
        Intent localIntent = new Intent("com.e1719.maa.view.left.LeftFragment");
        localIntent.putExtra("is_update", true);
        this.activity.sendBroadcast(localIntent);
    }

    private void loadFaceRecogRules() {
        activity.showLoading(ResourceUtils.getString(R.string.submsg_get_rule_loading));
        UserComponent faceUserComponent = AppServices.getComponents().getUserComponent();
        // The dialog is closed and the face status refreshed whatever the status; the fetched list
        // is not read here.
        FaceDetectManager.getInstance().fetchFaceList(faceUserComponent.getCurrentUserId(), new ResultCallback<List<FaceInfo>>() {
            @Override
            public void onResultCallback(int err, List<FaceInfo> data) {
                activity.dismissLoading();
                activity.refreshFaceRecordStatus();
            }
        });
    }


    private void registerLogReceiver() {
        // The null check stops a repeated onStart from creating a second receiver.
        if (logReceiver != null) {
            return;
        }
        logReceiver = new LogUploadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.e1719.maa.view.left.LeftFragment");
        filter.addAction("com.cydalin.spotmau.Log.Service.LOG_UPLOAD_SU");
        // The receiver is registered on both the local and the global broadcast paths, so it gets
        // these actions whichever way they are sent; broadcastUserUpdate uses the global path.
        LocalBroadcastManager.getInstance(activity).registerReceiver(logReceiver, filter);
        activity.registerReceiver(logReceiver, filter);
    }

    private void unregisterLogReceiver() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(logReceiver);
        activity.unregisterReceiver(logReceiver);
    }

    class LogUploadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            switch (action) {
                case "com.cydalin.spotmau.Log.Service.LOG_UPLOAD_SU":
                    // Upload mode is turned off before the result is reported. A missing "upload"
                    // extra counts as a failure.
                    SpLogger.getConfig().setUploadEnabled(false);
                    activity.dismissLoading();
                    boolean upload = intent.getBooleanExtra("upload", false);
                    SpLogger.logDebug("LogUpload", "onReceive: uploadStatus=" + upload);
                    if (upload) {
                        activity.showToast(R.string.settings_log_upload_success);
                    } else {
                        activity.showToast(R.string.settings_log_upload_failed);
                    }
                    break;
                case "com.e1719.maa.view.left.LeftFragment":
                    // is_update defaults to false, so only broadcasts that set it, such as the one
                    // from broadcastUserUpdate, refresh the screen.
                    boolean isUpdate = Boolean.valueOf(intent.getBooleanExtra("is_update", false));
                    if (isUpdate) {
                        activity.refreshUserInfo();
                    }
                    break;
            }
        }
    }


}
