/*
 * Drives the login screen from launch to the first screen after login. onCreate reads the launch
 * extras: the route type "custom_go", the family id and optional credentials. It then either logs
 * in at once or fills the form with the credentials saved in TokenUtils. startLogin checks the
 * typed input and hands off to startLoginNormal, which calls UserManager.login. On success,
 * startLoginNormal refreshes the local user table, the token helper and the avatar, then
 * getHomeList fetches the user's families and picks the permission, family-select or main screen
 * from goType, homeId and the list. Login results are posted through mHandlerUI, so initUIHandler
 * must run before a login callback arrives.
 */
package com.cydalin.ehouse.ui.usr.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cydalin.base.BaseActivity;
import com.cydalin.base.BaseController;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.family.FamilyFactory;
import com.cydalin.business.family.bean.FamilyInfo;
import com.cydalin.business.family.interfaces.IFamilyManager;
import com.cydalin.business.family.utils.FamilyUtils;
import com.cydalin.business.user.UserManager;
import com.cydalin.business.user.bean.User;
import com.cydalin.business.user.utils.AvatarDownloader;
import com.cydalin.business.user.utils.AvatarUtils;
import com.cydalin.business.user.utils.OnAvatarDownloadListener;
import com.cydalin.business.user.utils.TokenUtils;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.util.ProgressUtil;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.CustomDialog;
import com.cydalin.core.db.bean.DBUser;
import com.cydalin.ehouse.ui.entrance.activity.MainActivity;
import com.cydalin.ehouse.ui.settings.activity.FamilyPermissionActivity;
import com.cydalin.ehouse.ui.usr.activity.FamilySelectActivity;
import com.cydalin.ehouse.ui.usr.activity.UserGetPwdActivity;
import com.cydalin.ehouse.ui.usr.activity.UserLoginActivity;
import com.cydalin.ehouse.ui.usr.activity.UserRegisterActivity;
import com.cydalin.main.AppMain;
import com.cydalin.main.MainActivityManager;
import com.cydalin.spotmau.R;

import java.util.Iterator;
import java.util.List;

/**
 * ClassName: UserLoginController <br/>
 * Function: 业务处理类
 *
 */
public class UserLoginController extends BaseController {
	private static final String TAG = "UserLoginController";
    /**
     * These three values are compared against goType in getHomeList to choose a special route
     * after login; any other value takes the default route.
     */
    private static final String NEW_JOIN = "NEW_USER_JOIN_APPLY"; // 新用户刚加入家庭
    private static final String REJECT_JOIN = "JOIN_APPLY_REJECTED"; // 加入家庭的申请被拒绝
    private static final String APPROVE_JOIN = "JOIN_APPLY_APPROVED"; // 管理员已确认你加入家庭

    /**
     * -1 means no family id came with the launch intent, and the join branches in getHomeList skip
     * their special handling when it is -1.
     */
    private int homeId = -1;
    /**
     * Null or empty when the intent has no "custom_go" extra, which leads getHomeList to the
     * default forwardByHomeList route.
     */
    private String goType;
    private UserLoginActivity mActivity;
    private ProgressUtil mProgressUtil;
    private IFamilyManager mFamilyManager;
    private UserManager mUserManager;

    public UserLoginController(BaseActivity activity) {
		super(activity);
	}

	/**
	 * mActivity is only set through setBaseActivity, so this returns null until that has been
	 * called.
	 */
	public BaseActivity getActivity() {
		return (BaseActivity) mActivity;
	}
	@Override
	public void setBaseActivity(BaseActivity activity) {
		// The cast throws ClassCastException for any activity other than UserLoginActivity.
		mActivity = (UserLoginActivity) activity;
	}

    public void initUIHandler() {
        // A Handler built without a Looper argument binds to the Looper of the calling thread, so
        // the login callback's UI work runs there.
        mHandlerUI = new Handler();
    }

	/*
	 * 生命周期函数
	 */
	public void onCreate() {
		super.onCreate();
        // Finishes every other tracked activity, so the login screen is left as the only one in
        // that manager.
        MainActivityManager.getInstance().finishActivityExcept(mActivity);
        mProgressUtil = new ProgressUtil(mActivity);
        mUserManager = UserManager.getInstance();
		mFamilyManager = FamilyFactory.getFamilyManager();
        Intent intent = mActivity.getIntent();
        if (null != intent) {
            // Both extras are kept in fields and passed on to the forgot-password screen, so the
            // join flow can still be resumed after a password reset.
            goType = intent.getStringExtra("custom_go");
            homeId = intent.getIntExtra("family_id", -1);
            String username = intent.getStringExtra("userAccount");
            String userpwd = intent.getStringExtra("userPwd");
            // Auto-login needs both an account and a password extra; if either is missing the form
            // is filled from TokenUtils instead.
            if (!StringUtils.stringEmpty(username) && !StringUtils.stringEmpty(userpwd)) {
                mProgressUtil.showProgressDialog(ResourceUtils.getResourcesString(R.string.login_loading));
                mActivity.updateUserInfo(username, userpwd);
                startLoginNormal(username, userpwd);
            } else {
            	mActivity.updateUserInfo( TokenUtils.getUsername(), TokenUtils.getUserpwd());
            }
            LogUtils.d(TAG, "username:" + username + "homeId:" + homeId + "gotype:" + goType);
        } else {
        	mActivity.updateUserInfo(TokenUtils.getUsername(), TokenUtils.getUserpwd());
		}
	}

    /**
     * 忘记密码
     *
     * @param userName
     */
    public void startForGetPwd(String userName) {
    	// Saves the typed name in TokenUtils before leaving, then launches UserGetPwdActivity for
    	// a result with request code 102.
    	TokenUtils.setUsername(userName);
        Intent intent = new Intent();
        intent.putExtra("custom_go", goType);
        intent.putExtra("family_id", homeId);
        intent.setClass(mActivity, UserGetPwdActivity.class);
        mActivity.startActivityForResult(intent,102); // 找回密码请求码为102
    }

    /**
     * 检查参数，登录时检查用户名，密码，并提示用户，无误后登录调接口
     *
     * @param unameStr 用户名
     * @param upassStr 用户密码
     */
    public void startLogin(String unameStr, String upassStr) {
        // Checks run in order and only the first failure is shown. A 61-character account gets the
        // too-long toast even if the password is also empty. The phone-format check runs last.
        if (StringUtils.stringEmpty(unameStr)) {
            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.userregister_account_empty));
        } else if (unameStr.length() > 60) {
            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.userregister_account_long));
        } else if (StringUtils.stringEmpty(upassStr)) {
            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.userregister_pwd_empty));
        } else if (!StringUtils.isPhone(unameStr)) {
            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.userregister_account_error));
        } else {
            startLoginNormal(unameStr, upassStr);
        }
    }

    /**
     * 正常登录逻辑
     *
     * @param username 用户名
     * @param password 用户密码
     */
    private void startLoginNormal(final String username, final String password) {
        // 检查网络
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            // Also closes the dialog that onCreate may have opened for auto-login, since the
            // request is never sent without a network.
            mProgressUtil.cancelProgressDialog();
            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.userlogin_net_error));
        } else {
            // Credentials are stored before the request, so they stay saved even if login fails;
            // on success setUsrInfo overwrites the name with the phone number from the server.
            TokenUtils.setUsername(username);
            TokenUtils.setUserpwd(password);
            // Shown with a second argument of false. The dialog stays open on success until
            // getHomeList's callback cancels it.
            mProgressUtil.showProgressDialog(ResourceUtils.getResourcesString(R.string.userlogin_ing_wait), false);
            // Starts AppMain only when DeviceCenter reports it is not started, so a repeat login
            // does not start it again.
            if (!DeviceCenter.getInstance().isStart())
                AppMain.getInstance().start();
            mUserManager.login(username, password, "userlogin", new OnCallback<User>() {
                @Override
                public void onResultCallback(final int status, final User data) {
                    // The network callback only posts a Runnable; all database, dialog and
                    // navigation work happens on mHandlerUI's thread.
                    mHandlerUI.post(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.d(TAG, "status" + status + "data:" + data);
                            // Success needs both status 200 and a non-null user. The steps then
                            // run in order: keep the typed password on the user, clear the user
                            // table and insert this user, so it holds a single row. After that
                            // come the avatar and broadcast refresh, the token credentials, the
                            // exit flag reset to 0, the logged-in mark, and finally the family
                            // lookup that decides navigation.
                            if (status == 200 && null != data) {
                                //登录成功
                                data.password = password;
                                //清除本地数据库
                                DBUser.deleteAllUser();
                                //登录成功刷新用户表
                                DBUser.insertUser(data);
                                //登录成功刷新数据
                                doWhenHttpLogined(data);
                                //设置usrname和userpwd
                                setUsrInfo(data.phone, data.password);
                                // 将退出状态设为未退出
                                DBUser.updateUserExitType(data.user_id, 0);
                                //记住用户是否已经登录
                                TokenUtils.setUserAlreadLogin(data.user_id);
                                //获取家庭列表，根据家庭列表，跳转到不同页面
                                getHomeList(data.user_id);
                            } else if (1202 == status) {
                                // Status 1202 shows the same generic failure toast as the final
                                // else branch.
                                mProgressUtil.cancelProgressDialog();
                                mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.userlogin_login_failed));
							} else {
                                mProgressUtil.cancelProgressDialog();
                                // Every status below closes the progress dialog first. 1002 and
                                // 1003 share the network-error text, and 1004 uses a literal
                                // message. 404 opens the registration prompt instead of a toast.
                                if (status == 505) {
                                    mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.userlogin_account_orpwd_error));
                                } else if (status == 1004) {//返回数据超时
                                    mProgressUtil.showToast("返回数据超时!");
                                } else if (status == 1003 || status == 1002) {
                                    mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.userlogin_net_error));
                                } else if (status == 507) {
                                    mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.userlogin_user_frozen));
                                } else if (404 == status) { //用户不存在时弹出注册提示框
                                    createRegisterDialog();
                                } else {
                                    mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.userlogin_login_failed));
                                }
                            }
                        }
                    });
                }
            });
        }
    }
    
    /**
     * 设置helper中的usrname和pwd
     * 
     * @param username
     * @param password
     */
    private void setUsrInfo(String username, String password) {
    	TokenUtils.setUsername(username);
    	TokenUtils.setUserpwd(password);
	}

    /**
     * 弹出注册提示框,点击后进入注册页面
     */
    private void createRegisterDialog() {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // Inflated with a null root, so the view's layout parameters come from the dialog's
        // content container.
        View useLogOutView = inflater.inflate(R.layout.view_belogout_text, null);
        CustomDialog customizeDialogs = new CustomDialog(mActivity);
        customizeDialogs.setContentView(useLogOutView);
        // Together with setCanceledOnTouchOutside(false) below, this means the dialog closes only
        // through its two buttons.
        customizeDialogs.setCancelable(false);
		customizeDialogs.setButtonText(
                ResourceUtils.getResourcesString(R.string.userlogin_cancel),
				ResourceUtils.getResourcesString(R.string.userlogin_register_now));
        TextView TextView = (TextView) useLogOutView
                .findViewById(R.id.user_logout_hint);
        TextView.setText(ResourceUtils.getResourcesString(R.string.userlogin_register_hint));

        customizeDialogs.setButtonProperty(new CustomDialog.IDialogsCallBack() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType,
                                        CustomDialog thisDialogs) {
                // The left button only dismisses the dialog. The right button opens registration,
                // which also finishes the login activity.
                switch (buttonType) {
                    case leftButton:
                        thisDialogs.cancel();
                        break;
                    case rightButton:
                        startForBind();
                        thisDialogs.cancel();
                        break;
                }
            }

        });
        customizeDialogs.setCanceledOnTouchOutside(false); // 点击外部区域不可取消
        customizeDialogs.show();
    }

    private void doWhenHttpLogined(final User user) {
        // Resets the exit flag for this user; startLoginNormal sets the same value again after
        // this method returns.
        DBUser.updateUserExitType(user.user_id, 0);
        // The avatar is fetched only when checkIfNeedUpdateAvatar says the stored one is outdated.
        // Its MD5 is saved after the download, so a later login with the same MD5 can skip it.
        if (AvatarUtils.checkIfNeedUpdateAvatar(user.avatar, user.user_id, user.md5File)) {
            AvatarDownloader.downloadAvatar(user, new OnAvatarDownloadListener() {
                @Override
                public void onDownload(Bitmap bm, String filePath) {
                    AvatarUtils.setAvatarMD5(user.user_id, user.md5File);
                }
            });
        }
        // Sent with is_update=true to any receiver registered for this action string; the
        // broadcast goes out whether or not an avatar download started.
        Intent intent = new Intent("com.e1719.maa.view.left.LeftFragment");
        intent.putExtra("is_update", true);
        mActivity.sendBroadcast(intent);
    }

    /**
     * 跳转到绑定页面
     */
    public void startForBind() {
        // Opens UserRegisterActivity and finishes the login screen, so the back key does not
        // return here.
        Intent intent = new Intent();
        intent.setClass(mActivity, UserRegisterActivity.class);
        mActivity.startActivity(intent);
        mActivity.finish();
    }

    /**
     * 根据用户获取家庭列表
     */
    private void getHomeList(final int userId) {
        // The request itself takes no user id; userId is only used when a current home is stored
        // for this user.
        mFamilyManager.getHomeByUser("gethomebyusr",
                new OnCallback<List<FamilyInfo>>() {
                    @Override
                    public void onResultCallback(int code, List<FamilyInfo> familyInfoList) {
                        // The progress dialog from startLoginNormal is closed first, for every
                        // result code.
                        mProgressUtil.cancelProgressDialog();
                        // 判断返回码是否为OK
                        if (200 == code && familyInfoList != null
                                && familyInfoList.size() > 0) {
                            // 如果为新用户加入家庭
                            if (!StringUtils.stringEmpty(goType) && goType.equals(NEW_JOIN) && -1 != homeId) {
                                // New-join route: the list must contain homeId with role
                                // "family_head". The current home is then set to a new FamilyInfo
                                // with just that id and role, and FamilyPermissionActivity is
                                // opened with send_type 0. Otherwise the default route runs.
                                if (checkNewJoinCorrect(familyInfoList)) {
                                    FamilyInfo info = new FamilyInfo();
                                    info.role = "family_head";
                                    info.id = homeId;
                                    FamilyUtils.setCurHomeByUsr(info, userId);
                                    Intent intent = new Intent(mActivity,
                                            FamilyPermissionActivity.class);
                                    intent.putExtra("send_type", 0);
                                    mActivity.startActivity(intent);
                                    mActivity.finish();
                                } else {
                                    forwardByHomeList(familyInfoList, userId);
                                }
                            } else if (!StringUtils.stringEmpty(goType) && goType.equals(REJECT_JOIN)) {
                                // 家庭申请被拒绝 ，跳转到家庭选择页面
                                Intent homeIntent = new Intent(mActivity, FamilySelectActivity.class);
                                // Rejected join: the family select screen opens with from_type 1
                                // whatever the list holds.
                                homeIntent.putExtra("from_type", 1);
                                mActivity.startActivity(homeIntent);
                                mActivity.finish();
                            } else if (!StringUtils.stringEmpty(goType) && goType.equals(APPROVE_JOIN)) {
                                // Approved join: the list entry whose id equals homeId becomes the
                                // current home. With homeId 7 and ids [3, 7], entry 7 is chosen
                                // and the main screen opens. If there is no match, the default
                                // route runs.
                                if (-1 != homeId && checkApproveJoinCorrect(familyInfoList) != null) {
                                    FamilyUtils.setCurHomeByUsr(checkApproveJoinCorrect(familyInfoList), userId);
                                    mActivity.startActivity(new Intent(mActivity, MainActivity.class));
                                    mActivity.finish();
                                } else {
                                    forwardByHomeList(familyInfoList, userId);
                                }
                            } else {
                                // No recognised goType, so routing depends only on the family
                                // list.
                                forwardByHomeList(familyInfoList, userId);
                            }
                        } else if (200 == code) {
                            // 家庭列表为空，进入到添加家庭页面
                            Intent intent1 = new Intent(mActivity, FamilySelectActivity.class);
                            // Code 200 with a null or empty list sends the user to family
                            // selection with from_type 1.
                            intent1.putExtra("from_type", 1);
                            mActivity.startActivity(intent1);
                            mActivity.finish();
                        } else {
                            // Any non-200 code shows the failure toast and leaves the login screen
                            // open for another try.
                            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.userlogin_login_failed));
                        }
                    }
                });
    }

    /**
     * 检查验证新用户申请加入家庭是否正确
     *
     * @param familyInfoList
     * @return
     */
    private boolean checkNewJoinCorrect(List<FamilyInfo> familyInfoList) {
        // Returns true if any entry has id equal to homeId and role "family_head". An entry with
        // the right id but another role is passed over.
        for (int i = 0; i < familyInfoList.size(); i++) {
            if (homeId == familyInfoList.get(i).id) {
                if ("family_head".equals(familyInfoList.get(i).role))
                    return true;
            }
        }
        return false;
    }

    /**
     * 确认管理员是否已确认加入家庭
     *
     * @param familyInfoList
     * @return
     */
    private FamilyInfo checkApproveJoinCorrect(List<FamilyInfo> familyInfoList) {
        // Returns the first entry whose id equals homeId, or null when none matches.
        for (int i = 0; i < familyInfoList.size(); i++) {
            if (homeId == familyInfoList.get(i).id) {
                return familyInfoList.get(i);
            }
        }
        return null;
    }

    /**
     * 根据返回的家庭列表进入不同的页面
     * @param familyInfoList
     * @param userId
     */
    private void forwardByHomeList(List<FamilyInfo> familyInfoList, int userId) {
        // With exactly one family it becomes the current home automatically. getHomeList only
        // calls this with a non-empty list.
        switch (familyInfoList.size()) {
            case 1:
                FamilyUtils.setCurHomeByUsr(familyInfoList.get(0), userId);
                mActivity.startActivity(new Intent(mActivity, MainActivity.class));
                break;
            default:
                // 获取本地家庭信息，如果本地家庭信息存在于列表中，则跳转到主页面，否则，跳转到家庭选择页面
                FamilyInfo localFamily = FamilyUtils.getCurHomeByUsr(userId);
                LogUtils.d(TAG, "local homeinfo:" + localFamily);
                if (-1 != localFamily.id) {
                    // 本地家庭仍在列表中 ，则跳转到主页面
                    if (isExist(familyInfoList, localFamily.id) != null) {
                        // Stores the server's entry rather than the saved copy, so the current
                        // home is refreshed with the latest data.
                        FamilyUtils.setCurHomeByUsr(isExist(familyInfoList, localFamily.id), userId);
                        mActivity.startActivity(new Intent(mActivity, MainActivity.class));
                    } else { // 本地家庭信息已删除，清除本地数据
                        // The saved home is no longer in the list, so it is replaced with an empty
                        // FamilyInfo before the user picks another family.
                        FamilyUtils.setCurHomeByUsr(new FamilyInfo(), userId);
                        Intent homeIntent = new Intent(mActivity, FamilySelectActivity.class);
                        homeIntent.putExtra("from_type", 1);
                        mActivity.startActivity(homeIntent);
                    }
                } else { // 进入家庭选择界面
                    Intent homeIntent = new Intent(mActivity, FamilySelectActivity.class);
                    homeIntent.putExtra("from_type", 1);
                    mActivity.startActivity(homeIntent);
                }
                break;
        }
        // Runs after every branch, so the login screen is always closed once routing starts.
        mActivity.finish();
    }

    /***
     * 查找Home Id是否存在列表中
     *
     * @param homeList
     * @param target
     * @return
     */
    private FamilyInfo isExist(List<FamilyInfo> homeList, int target) {
        // Returns the first family whose id equals target, or null for an empty list or no match.
        if (homeList.size() > 0) {
            Iterator<FamilyInfo> iterator = homeList.iterator();
            while (iterator.hasNext()) {
                FamilyInfo familyInfo = iterator.next();
                if (target == familyInfo.id) {
                    return familyInfo;
                }
            }
        }
        return null;
    }
}
