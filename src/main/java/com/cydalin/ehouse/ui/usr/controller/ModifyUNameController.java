/*
 * Drives a screen that edits one profile value, either the nickname or the urgent contact name and
 * phone, chosen by an integer read from the launching intent, and also offers a password change.
 * onCreate reads the intent extras, asks the activity to lay itself out for that type and fills
 * input hints from the locally stored user row. Every modify path follows the same order: check
 * the network, validate the input with toasts, show a progress dialog, call the user manager, then
 * handle the result code in the callback. On HTTP 200 the new value is written into the local user
 * row and the activity finishes; the nickname and contact paths also broadcast an update first.
 * onCreate dereferences mActivity, so setBaseActivity must have supplied it before then.
 */
package com.cydalin.ehouse.ui.usr.controller;

import android.content.Intent;

import com.cydalin.base.BaseActivity;
import com.cydalin.base.BaseController;
import com.cydalin.business.user.IUserManager;
import com.cydalin.business.user.UserManager;
import com.cydalin.business.user.bean.User;
import com.cydalin.business.user.utils.TokenUtils;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.util.ProgressUtil;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.core.db.bean.DBUser;
import com.cydalin.ehouse.ui.usr.activity.ModifyUNameActivity;
import com.cydalin.spotmau.R;

import java.net.HttpURLConnection;

public class ModifyUNameController extends BaseController {
    private static final String TAG = "ModifyUNameController";

    /**
     * Held as the concrete activity type so the controller can call its layout and hint setters;
     * it is assigned only in setBaseActivity.
     */
    private ModifyUNameActivity mActivity;
    private ProgressUtil mProgressUtil;
    private IUserManager mUserManager;
    /**
     * 0 means nickname and 4 means urgent contact; a missing extra gives -1, and any value other
     * than 0 or 4 makes modify and updateNameHint do nothing.
     */
    private int mModifyType;
    /**
     * Defaults to -1 when the extra is absent; the success handlers only touch the local database
     * when this is positive.
     */
    private int mUserId;

    public ModifyUNameController(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mProgressUtil = new ProgressUtil(mActivity);
        mUserManager = UserManager.getInstance();
        mModifyType = mActivity.getIntent().getIntExtra("modify_type", -1);
        mUserId = mActivity.getIntent().getIntExtra("user_id", -1);
        // The layout is switched for the type before any hint is filled in.
        mActivity.updateLayout(mModifyType);
        updateNameHint();
    }

    @Override
    public BaseActivity getActivity() {
        return mActivity;
    }

    @Override
    public void setBaseActivity(BaseActivity activity) {
        // A cast failure throws ClassCastException if any other activity type is passed.
        mActivity = (ModifyUNameActivity) activity;
    }

    /**
     * Pre-fills the current value as a hint, read from the local database rather than from the
     * server.
     */
    private void updateNameHint() {
        if (mModifyType == 0) {
            String name = null;
            User user = DBUser.queryUserByUserId(mUserId);
            if (user != null) {
                name = user.name;
            }
            // A null user or an empty stored name leaves the activity's default hint in place.
            if (!StringUtils.isEmpty(name)) {
                mActivity.setNickNameHint(name);
            }
        } else if (mModifyType == 4) {
            User user = DBUser.queryUserByUserId(mUserId);
            LogUtils.d(TAG, "user=" + user);
            if (user != null) {
                // Both stored fields are passed as they are, even if either is null.
                mActivity.setUrgentContactHint(user.urgency_contact, user.urgency_contact_phone);
            }
        }
    }

    @Override
    public void initUIHandler() {

    }

    /**
     * Type 0 changes the nickname, type 4 changes the urgent contact and phone.
     */
    public void modify(String oldusername, String newusername) {
        // The parameter names do not match their use: for type 4 the first argument becomes the
        // contact name and the second the contact phone, while for type 0 the second argument is
        // ignored.
        if (mModifyType == 0) {
            modifyUname(oldusername);
        } else if (mModifyType == 4) {
            modifyUrgentPhone(oldusername, newusername);
        }
    }

    /**
     * Unlike the nickname path, nothing is validated locally before the request is sent.
     */
    public void modifyUrgentPhone(final String username, final String contacts) {
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.common_net_error));
            return;
        } else {
            mProgressUtil.showProgressDialog(ResourceUtils.getResourcesString(R.string.modify_urgent_phone_changing));
            mUserManager.modifyUrgentPhone(username, contacts, null, new OnCallback<Boolean>() {
                @Override
                public void onResultCallback(int resultCode, Boolean obj) {
                    // The dialog is dismissed before branching, so it closes on every result code.
                    mProgressUtil.cancelProgressDialog();
                    //  200 	成功
                    //  403	服务器繁忙
                    if (HttpURLConnection.HTTP_OK == resultCode) {
                        mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.modify_urgent_contact_success));
                        // The local row changes only after the server reports success, so a failed
                        // request leaves the cached contact unchanged.
                        if (mUserId > 0) {
                            User user = DBUser.queryUserByUserId(mUserId);
                            if (user != null) {
                                user.urgency_contact = username;
                                user.urgency_contact_phone = contacts;
                                DBUser.updateUser(user);
                            }
                        }
                        // Receivers of this action get is_update set to true so they can refresh;
                        // the broadcast goes out before the activity finishes.
                        Intent intent = new Intent("com.e1719.maa.view.left.LeftFragment");
                        intent.putExtra("is_update", true);
                        mActivity.sendBroadcast(intent);
                        mActivity.finish();
                    } else if (HttpURLConnection.HTTP_FORBIDDEN == resultCode) {
                        mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.common_server_busy));
                    } else {
                        mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.modify_urgent_contact_failed));
                    }
                }
            });
        }
    }

    public void modifyUname(final String username) {
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.common_net_error));
            return;
        } else {
            // On failure checkNickName has already shown its own toast, so no request or dialog
            // follows.
            if (checkNickName(username)) {
                mProgressUtil.showProgressDialog(ResourceUtils.getResourcesString(R.string.modify_nickname_changing));
                // The untrimmed name is sent and stored, because checkNickName trims only its
                // local copy; for example "  Al " passes with trimmed length 2 and is saved with
                // its spaces.
                mUserManager.modifyAccount(username, null, new OnCallback<Boolean>() {
                    @Override
                    public void onResultCallback(int resultCode, Boolean obj) {
                        mProgressUtil.cancelProgressDialog();
                        //  200 	成功
                        //  403	服务器繁忙
                        // 406	昵称不合法
                        if (HttpURLConnection.HTTP_OK == resultCode) {
                            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.modify_nickname_success));
                            if (mUserId > 0) {
                                User user = DBUser.queryUserByUserId(mUserId);
                                if (user != null) {
                                    user.name = username;
                                    DBUser.updateUser(user);
                                }
                            }

                            Intent intent = new Intent("com.e1719.maa.view.left.LeftFragment");
                            intent.putExtra("is_update", true);
                            mActivity.sendBroadcast(intent);
                            mActivity.finish();
                        } else if (HttpURLConnection.HTTP_NOT_ACCEPTABLE == resultCode) {
                            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.modify_nickname_disable));
                        } else if (HttpURLConnection.HTTP_FORBIDDEN == resultCode) {
                            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.common_server_busy));
                        } else {
                            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.modify_nickname_failed));
                        }
                    }

                });
            }
        }
    }

    public void modifyUpwd(final String oldpwd, final String newpwd, String newpwdsure) {
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.common_net_error));
            return;
        } else {
            // Because && short-circuits, an empty old password stops before checkNewPwd runs, so
            // the user sees one toast at a time.
            if (checkOldPwd(oldpwd) && checkNewPwd(newpwd, newpwdsure)) {
                mProgressUtil.showProgressDialog(ResourceUtils.getResourcesString(R.string.modify_pwd_changing));
                mUserManager.modifyPassword(oldpwd, newpwd, null, new OnCallback<Boolean>() {
                    @Override
                    public void onResultCallback(int resultCode, Boolean obj) {
                        mProgressUtil.cancelProgressDialog();
                        //  200 	成功
                        // 505	旧密码不正确
                        if (HttpURLConnection.HTTP_OK == resultCode) {
                            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.modify_pwd_success));
                            if (mUserId > 0) {
                                User user = DBUser.queryUserByUserId(mUserId);
                                if (user != null) {
                                    // Only the local database row depends on mUserId; the stored
                                    // credential below is updated even when no row is found.
                                    user.setPassword(newpwd);
                                    DBUser.updateUser(user);
                                }
                            }
                            TokenUtils.setUserpwd(newpwd);
                            // Unlike the other success paths, no update broadcast is sent here.
                            mActivity.finish();
                        } else if (505 == resultCode) {
                            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.modify_pwd_oldpwderror));
                        } else {
                            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.modify_pwd_failed));
                        }
                    }

                });
            }
        }
    }

    /**
     * Accepts a trimmed length of 2 to 60 inclusive; for example " a " trims to "a", has length 1
     * and fails with the too-short toast. A null argument throws at trim.
     */
    public boolean checkNickName(String nickname) {
        boolean isValid = false;
        nickname = nickname.trim();
        // Emptiness is tested after trimming, so an all-space name reports empty rather than too
        // short.
        if (StringUtils.stringEmpty(nickname)) {
            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.modify_nickname_isempty));
        } else if (nickname.length() < 2) {
            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.modify_nickname_low2));
        } else if (nickname.length() > 60) {
            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.modify_nickname_long60));
        } else {
            isValid = true;
        }

        return isValid;
    }

    /**
     * Only emptiness is checked here; the old password gets no length or format rules, since the
     * server judges it.
     */
    public boolean checkOldPwd(String oldpwd) {
        boolean isValid = true;
        if (StringUtils.stringEmpty(oldpwd)) {
            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.modify_pwd_oldpwdempty));
            isValid = false;
        }
        return isValid;
    }

    /**
     * Checks run in order and stop at the first failure, so only one toast shows; the confirmation
     * is examined only after the new password itself passes.
     */
    public boolean checkNewPwd(String newpwd, String newpwdsure) {
        boolean isValid = true;
        if (StringUtils.isEmpty(newpwd)) {
            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.modify_pwd_newpwdempty));
            isValid = false;
        } else if (newpwd.length() > 24 || newpwd.length() < 6) {
            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.modify_pwd_pwderror));
            isValid = false;
        } else if (!StringUtils.isValidPassword(newpwd)) {
            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.modify_pwd_pwderror));
            isValid = false;
        } else {
            if (StringUtils.isEmpty(newpwdsure)) {
                mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.modify_pwd_confirpwdempty));
                isValid = false;
            } else if (!newpwd.equals(newpwdsure)) {
                //密码和密码确认不一致
                mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.modify_pwd_notsame));
                isValid = false;
            }
        }
        return isValid;
    }

}
