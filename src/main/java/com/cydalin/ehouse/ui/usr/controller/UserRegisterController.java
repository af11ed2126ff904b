/*
 * Drives the phone-number registration screen: it validates the number, requests an SMS captcha
 * with a resumable 60-second resend countdown, submits the registration, then logs the new account
 * in over XMPP before opening family selection. setBaseActivity has to come before onCreate,
 * because onCreate and parseIntent read mActivity. The request methods post to mHandlerUI, which
 * initUIHandler installs. Server callbacks reach the UI through that handler, and it also acts as
 * a 30-second timeout for the register request. goType and homeId from the launching intent are
 * passed on unchanged to the login screen.
 */
package com.cydalin.ehouse.ui.usr.controller;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

import com.cydalin.base.BaseActivity;
import com.cydalin.base.BaseController;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.user.IUserManager;
import com.cydalin.business.user.UserManager;
import com.cydalin.business.user.bean.User;
import com.cydalin.business.user.utils.CaptchaReqCountDownHelper;
import com.cydalin.business.user.utils.TokenUtils;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.util.ProgressUtil;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.core.db.bean.DBUser;
import com.cydalin.ehouse.ui.usr.activity.FamilySelectActivity;
import com.cydalin.ehouse.ui.usr.activity.UserLoginActivity;
import com.cydalin.ehouse.ui.usr.activity.UserRegisterActivity;
import com.cydalin.main.AppMain;
import com.cydalin.spotmau.R;

/**
 * 用户注册控制器
 */
public class UserRegisterController extends BaseController {

	/**
	 * 验证码返回
	 */
	private static final int VERIFYCODE_WHAT = 0;

	/**
	 * 提交注册返回
	 */
	private static final int REGISTER_WHAT = 1;

	private static final String TAG = "bindmobilectl";

	/**
	 * Set only through setBaseActivity, which casts, so passing any other BaseActivity subclass
	 * throws ClassCastException.
	 */
	private UserRegisterActivity mActivity;

	private ProgressUtil mProgressUtil;

	private IUserManager mUserManager;

	// 获取验证码的倒计时
	private CountDownTimer mDownTimer = null;

	/**
	 * Copied from the launching intent by parseIntent and forwarded by toLogin; homeId is -1 when
	 * the intent has no family_id extra.
	 */
	private String goType;
	private int homeId;

	public UserRegisterController(BaseActivity baseActivity) {
		super(baseActivity);
	}

	/**
	 * mActivity must already be set through setBaseActivity, since both ProgressUtil and
	 * parseIntent use it here.
	 */
	public void onCreate() {
		super.onCreate();
		mProgressUtil = new ProgressUtil(mActivity);
		mUserManager = UserManager.getInstance();
		parseIntent();
	}

	/**
	 * With no intent, goType stays null and homeId keeps the field default of 0 rather than -1.
	 */
	private void parseIntent() {
		Intent it = mActivity.getIntent();
		if (it != null) {
			goType = it.getStringExtra("custom_go");
			homeId = it.getIntExtra("family_id", -1);
		}
		LogUtils.d(TAG, "homeId:" + homeId + "gotype:" + goType);
	}

	@Override
	public BaseActivity getActivity() {
		return mActivity;
	}

	public void setBaseActivity(BaseActivity baseActivity) {
		this.mActivity = (UserRegisterActivity) baseActivity;
	}

	/**
	 * 初始化ui相关的Handler
	 */
	public void initUIHandler() {
		// Only delayed timeout messages arrive here. Any message first dismisses the progress
		// dialog, then the matching pending user request is cancelled and an error toast shown;
		// finishBind sends REGISTER_WHAT with a 30-second delay and removes it once the server
		// answers.
		mHandlerUI = new Handler() {

			public void handleMessage(Message msg) {
				if (null != msg) {
					mProgressUtil.cancelProgressDialog();
					switch (msg.what) {
					case VERIFYCODE_WHAT:
						mUserManager.cancelUserRequest("submitCode");
						mProgressUtil.showToast(ResourceUtils
								.getResourcesString(R.string.register_comitcode_error));
						break;
					case REGISTER_WHAT:
						mUserManager.cancelUserRequest("register");
						mProgressUtil.showToast(ResourceUtils
								.getResourcesString(R.string.register_commitpwd_error));
						break;
					}
				}
			}
		};
	}

	/**
	 * 得到验证码的操作
	 * 
	 * @param username
	 *            用户输入的要请求验证码的手机号
	 */
	public void getRegisterCaptcha(final String username) {

		// Checks run in order, network then number format; the first failure shows its own toast
		// and stops.
		if (!NetworkUtils.isNetworkAvailable(mActivity)) { // 判断网络
			mProgressUtil.showToast(ResourceUtils
					.getResourcesString(R.string.userlogin_net_error));
			return;
		}

		if (!checkUserAccountForRegister(username)) {
			return;
		}
		// If a captcha was requested for this number recently, the helper reports the milliseconds
		// left and only the countdown is resumed with that value, so no new request is sent; with
		// 0 or less a fresh request goes out.
		long remainTime = CaptchaReqCountDownHelper.getRemainTime(
				CaptchaReqCountDownHelper.REGISTER_CAPTCHA, username);
		if (remainTime > 0L) {
			initCountDownTimer(remainTime);
		} else {
			startGetRegisterCaptcha(username, null);
		}
	}

	/**
	 * Rejects an empty number first, then anything StringUtils.isPhone does not accept, each with
	 * a different toast.
	 */
	private boolean checkUserAccountForRegister(final String username) {
		if (StringUtils.stringEmpty(username)) {
			mProgressUtil.showToast(ResourceUtils
					.getResourcesString(R.string.userregister_account_empty));
			return false;
		}

		if (!StringUtils.isPhone(username)) {
			mProgressUtil.showToast(ResourceUtils
					.getResourcesString(R.string.userregister_account_error));
			return false;
		}
		return true;
	}

	public void initCountDownTimer(final long millisInFuture) {
		// The timer is built inside a post so it is created and ticks on mHandlerUI's thread,
		// because captcha callbacks may arrive on another thread; any earlier timer is cancelled
		// so only one drives the button.
		mHandlerUI.post(new Runnable() {
			@Override
			public void run() {
				// 防止创建好几个定时器
				if (null != mDownTimer) {
					mDownTimer.cancel();
				}

				mDownTimer = new CountDownTimer(millisInFuture, 1000) {

					@Override
					public void onTick(long millisUntilFinished) { // 计时过程显示
						// Integer division drops the fraction, so 59400 ms left shows 59.
						long time = millisUntilFinished / 1000;
						mActivity.updateButtonCount(time, false);
					}

					@Override
					public void onFinish() { // 计时完毕时触发
						// Resets the button to 60 and enables it again.
						mActivity.updateButtonCount(60, true);
					}
				};
				mDownTimer.start();
			}
		});
	}

	public void startGetRegisterCaptcha(final String username, String template) {
		mProgressUtil.showProgressDialog(ResourceUtils
				.getResourcesString(R.string.register_get_vercode));
		// Disabled until the callback re-enables it, so a second tap cannot send a duplicate
		// request while one is in flight.
		mActivity.setGetCodeEnable(false);
		// 得到验证码
		mUserManager.getRegisterCaptcha(username, "phone", // 默认手机号
				template, new OnCallback<String>() {

					@Override
					public void onResultCallback(final int status,
							final String data) {
						mProgressUtil.cancelProgressDialog();
						// Handled on mHandlerUI's thread because the result updates views.
						mHandlerUI.post(new Runnable() {
							@Override
							public void run() {
								LogUtils.d(TAG, "status:" + status + "data:" + data);
								if (200 == status) {
									mProgressUtil
											.showToast(ResourceUtils
													.getResourcesString(R.string.register_getvercode_success));
									mActivity.setGetCodeEnable(true);
									// Recording the request under REGISTER_CAPTCHA is what lets
									// getRegisterCaptcha later resume the countdown for this
									// number instead of asking again; the fresh countdown runs
									// 60000 ms.
									CaptchaReqCountDownHelper
											.putCaptchaRequest(
													CaptchaReqCountDownHelper.REGISTER_CAPTCHA,
													username);
									CaptchaReqCountDownHelper.putCaptchaData(
											"register", username);
									initCountDownTimer(60000L);
								} else {
									mActivity.setGetCodeEnable(true);
									// 406 is treated as an already-registered number: the number
									// is stored through TokenUtils and the user is told to log in
									// instead.
									if (406 == status) {
										TokenUtils.setUsername(username);
										mProgressUtil.showToast(ResourceUtils
												.getResourcesString(R.string.register_used_tologin));
									}else{
										mProgressUtil
										.showToast(ResourceUtils
												.getResourcesString(R.string.userregister_getcode_failed));
									}
								}

							}
						});

					}
				});
	}

	/**
	 * 用户注册
	 * 
	 * @param pwd
	 *            用户输入的密码
	 */
	public void finishBind(final String name, final String verify,
			final String pwd) {

		// 判断网络
		if (!NetworkUtils.isNetworkAvailable(mActivity)) { // 判断网络
			mProgressUtil.showToast(ResourceUtils
					.getResourcesString(R.string.userlogin_net_error));
			return;
		}

		if (!checkPwd(pwd)) {
			return;
		}

		mProgressUtil.showProgressDialog(ResourceUtils
				.getResourcesString(R.string.register_loading));

		// The device center is started here when it is not yet running, before the register
		// request is sent.
		if (!DeviceCenter.getInstance().isStart()) {
			AppMain.getInstance().start();
		}

		// 进行注册
		mUserManager.register(name, pwd, "phone", verify, "register",
				new OnCallback<User>() {
					@Override
					public void onResultCallback(final int status,
							final User data) {
						// The server answered, so the 30-second timeout message is withdrawn
						// before the result is handled.
						mHandlerUI.removeMessages(REGISTER_WHAT);
						if ((200 == status) && (null != data)) { // 注册成功
							// A new User carries the returned id with the typed phone and
							// password, which doXMPPlogin signs in with and later stores.
							User user = new User();
							user.user_id = data.user_id;
							user.phone = name;
							user.password = pwd;
							doXMPPlogin(user);
						} else {
							mProgressUtil.cancelProgressDialog();
							// 403 means the verification code was rejected and 406 that the number
							// is already registered; anything else, including 200 with null data,
							// gets the general error.
							if (403 == status) {
								mProgressUtil
										.showToast(ResourceUtils
												.getResourcesString(R.string.register_vercode_error));
							} else if (406 == status) {

								mProgressUtil
										.showToast(ResourceUtils
												.getResourcesString(R.string.register_used_tologin));
							} else {
								mProgressUtil
										.showToast(ResourceUtils
												.getResourcesString(R.string.register_error));
							}
						}
					}
				});

		// If no callback arrives within 30 seconds, the REGISTER_WHAT branch of mHandlerUI closes
		// the dialog and cancels the register request.
		mHandlerUI.sendEmptyMessageDelayed(REGISTER_WHAT, 30 * 1000);
	}

	private boolean checkPwd(String newpwd) {
		// 密码输入的判断
		if (StringUtils.stringEmpty(newpwd)) {
			mProgressUtil.showToast(ResourceUtils
					.getResourcesString(R.string.modify_pwd_newpwdempty));
			return false;
		} else if ((newpwd.length() > 24) || (newpwd.length() < 6)) {
			mProgressUtil.showToast(ResourceUtils
					.getResourcesString(R.string.modify_pwd_pwderror));
			return false;
		} else if (!StringUtils.isValidPassword(newpwd)) {
			mProgressUtil.showToast(ResourceUtils
					.getResourcesString(R.string.modify_pwd_pwderror));
			return false;
		}
		return true;
	}

	public void toLogin() {
		Intent intent = new Intent(mActivity, UserLoginActivity.class);
		intent.putExtra("custom_go", goType);
		intent.putExtra("family_id", homeId);
		mActivity.startActivity(intent);
	}

	/**
	 * Success needs status 200 and non-null data. The user is then saved to the database and
	 * TokenUtils, family selection opens with from_type 1, the resend countdown stops and this
	 * screen closes. On failure only the error toast is posted, since the dialog is dismissed in
	 * both cases.
	 */
	private void doXMPPlogin(final User user) {
		mUserManager.loginForXmpp(user, new OnCallback<User>() {

			@Override
			public void onResultCallback(int status, User data) {
				mProgressUtil.cancelProgressDialog();
				if ((200 == status) && (null != data)) {
					DBUser.insertUser(user);
					setUsrInfo(user.phone, user.password);
					Intent intent = new Intent(mActivity,
							FamilySelectActivity.class);
					intent.putExtra("from_type", 1);
					mActivity.startActivity(intent);
					if (null != mDownTimer) {
						mDownTimer.cancel();
					}
					mActivity.finish();
				} else {
					mHandlerUI.post(new Runnable() {
						@Override
						public void run() {
							// 登录失败
							mProgressUtil
									.showToast(ResourceUtils
											.getResourcesString(R.string.register_error));
						}
					});
				}
			}
		});
	}
	/*
	 * 保存用户账号和密码
	 */
	private void setUsrInfo(String username, String password) {
		TokenUtils.setUsername(username);
		TokenUtils.setUserpwd(password);
	}

}
