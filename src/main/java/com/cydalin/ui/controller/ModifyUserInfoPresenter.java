/*
 * Backs the screen for editing user info. It reads `modify_type` and `user_id` from the launching
 * intent, sets the screen mode, fills in the current nickname, and checks and submits a nickname
 * change. It also checks and submits a password change from old, new and confirm fields. Only
 * `modifyType` 0 does anything in `submitNickname` and `fillNicknameFromUser`; any other value,
 * including the default -1, does nothing there. `attachActivity` must run before `initData`, which
 * reads the activity's intent and builds the dialog on it.
 */
package com.cydalin.ui.controller;

import android.content.Intent;

import app.base.BaseActivity;
import app.base.BasePresenter;
import app.component.AppServices;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.user.UserApi;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ui.PresenterHost;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.ui.usr.activity.ModifyUNameActivity;
import com.cydalin.ui.usr.activity.UserLoginActivity;

public class ModifyUserInfoPresenter extends BasePresenter {
    private ModifyUNameActivity activity;
    private UserApi userManager;
    private LoadingDialog loadingDialog;
    /**
     * Defaults to -1 when the intent has no `modify_type` extra.
     */
    private int modifyType;
    /**
     * Defaults to -1; the local database update after a rename happens only when this is positive.
     */
    private int userId;

    public ModifyUserInfoPresenter(PresenterHost ac) {
        super(ac);
    }

    @Override
    public void init() {

    }

    @Override
    public void initData() {
        super.initData();

        loadingDialog = new LoadingDialog(activity);
        userManager = AppServices.getComponents().getUserManager().getUserManager();
        modifyType = activity.getIntent().getIntExtra("modify_type", -1);
        userId = activity.getIntent().getIntExtra("user_id", -1);

        activity.setMode(modifyType);

        fillNicknameFromUser();

    }

    @Override
    public void attachActivity(BaseActivity activity) {
        this.activity = (ModifyUNameActivity) activity;
    }


    /**
     * 提交修改
     */
    public void submitNickname(String nickname) {
        // Only type 0 is handled; other types return without sending a request.
        switch (modifyType) {
            case 0:
                changeNickname(nickname);
                break;
        }
    }


    /**
     * 修改用户昵称
     *
     * @param nickname 用户昵称
     */
    public void changeNickname(final String nickname) {
        // The network is checked before validation, so an offline user sees the network message
        // even for an invalid name.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            loadingDialog.showMessage(ResourceUtils.getString(R.string.common_net_error));
            return;
        }
        if (!validateNickname(nickname))
            return;
        loadingDialog.showLoading(ResourceUtils.getString(R.string.modify_nickname_changing));
        userManager.changeNickname(nickname, null, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int status, Boolean data) {
                loadingDialog.dismiss();
                // On 200 the cached current user is renamed and saved to the local database. Then
                // a broadcast with `is_update` set to true goes out, and the screen finishes.
                // Status 406 shows the nickname-disabled message, and 403 shows server busy.
                if (200 == status) {
                    loadingDialog.showMessage(ResourceUtils.getString(R.string.modify_nickname_success));
                    if (userId > 0) {
                        User cur = userManager.getCurrentUser();
                        if (cur != null) {
                            cur.name = nickname; // 设置名称
                            UserDbManager.updateUser(cur);
                        }
                    }
                    // The broadcast is sent even when the local record was not updated.
                    Intent intent = new Intent("com.e1719.maa.view.left.LeftFragment");
                    intent.putExtra("is_update", true);
                    activity.sendBroadcast(intent);
                    activity.finish();
                } else if (406 == status) {
                    loadingDialog.showMessage(ResourceUtils.getString(R.string.modify_nickname_disable));
                } else if (403 == status) {
                    loadingDialog.showMessage(ResourceUtils.getString(R.string.common_server_busy));
                } else {
                    loadingDialog.showMessage(ResourceUtils.getString(R.string.modify_nickname_failed));
                }
            }
        });
    }


    /**
     * 修改用户密码
     */
    public void changePassword(String oldpwd, String newpwd, String confirmpwd) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            loadingDialog.showMessage(ResourceUtils.getString(R.string.common_net_error));
            return;
        }
        // The old password is only checked for being non-blank; the server decides whether it is
        // correct, and status 505 shows the wrong-old-password message.
        if (!checkOldPasswordNotEmpty(oldpwd))
            return;
        if (!validateNewPassword(newpwd, confirmpwd))
            return;
        loadingDialog.showLoading(ResourceUtils.getString(R.string.modify_pwd_changing));
        userManager.changePassword(oldpwd, newpwd, null, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int status, String data) {
                loadingDialog.dismiss();
                // 重设密码成功去重新登陆
                if (200 == status) {
                    loadingDialog.showMessage(ResourceUtils.getString(R.string.modify_pwd_succ_tologin));
                    // After a successful change, the stored password is cleared and the user must
                    // sign in again.
                    logoutAndGoToLogin();
                } else if (505 == status) {// 旧密码错误
                    loadingDialog.showMessage(ResourceUtils.getString(R.string.modify_pwd_oldpwderror));
                } else {
                    loadingDialog.showMessage(ResourceUtils.getString(R.string.modify_pwd_failed));
                }
            }
        });
    }


    /**
     * Clears the saved password, opens the login screen and finishes this one, so back does not
     * return here.
     */
    private void logoutAndGoToLogin() {
        TokenUtils.setLoginPassword(null);
        Intent intent = new Intent(activity, UserLoginActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    public boolean checkOldPasswordNotEmpty(String pwd) {
        if (StringUtils.isBlank(pwd)) {
            loadingDialog.showMessage(ResourceUtils.getString(R.string.modify_pwd_oldpwdempty));
            return false;
        }
        return true;
    }

    /**
     * Checks run in order: new password present, length 6 to 24, format via `isValidPassword`,
     * confirmation present, then an exact match. For example, "abc12" is 5 characters and fails at
     * the length check before the confirmation is looked at.
     */
    public boolean validateNewPassword(String pwd, String confirmPwd) {
        if (StringUtils.isEmpty(pwd)) {
            loadingDialog.showMessage(ResourceUtils.getString(R.string.modify_pwd_newpwdempty));
            return false;
        }
        if (pwd.length() > 24 || pwd.length() < 6) {
            loadingDialog.showMessage(ResourceUtils.getString(R.string.modify_pwd_pwderror));
            return false;
        }
        if (!StringUtils.isValidPassword(pwd)) {
            loadingDialog.showMessage(ResourceUtils.getString(R.string.modify_pwd_pwderror));
            return false;
        }
        if (StringUtils.isEmpty(confirmPwd)) {
            loadingDialog.showMessage(ResourceUtils.getString(R.string.modify_pwd_confirpwdempty));
            return false;
        }

        if (!pwd.equals(confirmPwd)) {
            loadingDialog.showMessage(ResourceUtils.getString(R.string.modify_pwd_notsame));
            return false;
        }
        return true;
    }

    public boolean validateNickname(String nickname) {
        // Reassigning the parameter trims only the copy being checked here; the caller's string
        // stays unchanged.
        nickname = nickname.trim();
        if (StringUtils.isBlank(nickname)) {
            loadingDialog.showMessage(ResourceUtils.getString(R.string.modify_nickname_isempty));
            return false;
        }
        // Length is counted after trimming: " a " becomes "a", which is 1 character, and shows the
        // too-short message.
        if (nickname.length() < 2) {
            loadingDialog.showMessage(ResourceUtils.getString(R.string.modify_nickname_low2));
            return false;
        }
        if (nickname.length() > 60) {
            loadingDialog.showMessage(ResourceUtils.getString(R.string.modify_nickname_long60));
            return false;
        }

        return true;
    }

    /**
     * 从用户信息获得昵称
     */
    private void fillNicknameFromUser() {
        switch (modifyType) {
            case 0:
                String name = null;
                User user = userManager.getCurrentUser();
                if (user != null) {
                    name = user.name;
                }
                // The field is set only when the current user has a non-empty name; otherwise it
                // keeps its default.
                if (!StringUtils.isEmpty(name))
                    activity.setNickname(name);
                break;
        }
    }
}
