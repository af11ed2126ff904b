/*
 * Drives the family member management screen. On creation it loads the member list and, when the
 * current user is the family head, the pending join applications, pushing each result into
 * FamilyPermissionActivity. Grant, blacklist, delete and audit actions each call IFamilyManager
 * with a string tag and, on success, reload the member or application list. getMembers,
 * grantHomePerm, addBlackList and delFamilyMember arm a 30-second delayed message on mHandlerUI.
 * Their callback removes that message; if it fires first, the handler cancels the request with the
 * matching tag.
 */
package com.cydalin.ehouse.ui.settings.controller;

import android.os.Handler;
import android.os.Message;

import com.cydalin.base.BaseActivity;
import com.cydalin.base.BaseController;
import com.cydalin.business.family.FamilyFactory;
import com.cydalin.business.family.bean.FamilyApplyInfo;
import com.cydalin.business.family.bean.FamilyMemberInfo;
import com.cydalin.business.family.interfaces.IFamilyManager;
import com.cydalin.business.family.utils.FamilyUtils;
import com.cydalin.business.user.UserManager;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.ProgressUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.CustomDialog;
import com.cydalin.ehouse.ui.settings.activity.FamilyPermissionActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户管理
 *
 */
public class FamilyPermController extends BaseController{

	/**
	 * Message codes, one per timed request; each maps in the handler to the request tag it
	 * cancels.
	 */
	private static final int GETMEMBER_WHAT = 0;
	private static final int DELUSER_WHAT = 1;
	/**
	 * Timeout in milliseconds (30 s) shared by all timed requests.
	 */
	private static final int DEFAULT_TIME = 30 * 1000;
	private static final int ADDBLACKLIST_WHAT = 2;
	private static final int GRANTPERM_WHAT = 3;
	/**
	 * Receives every list, title and alpha update; set by the cast in setBaseActivity.
	 */
	private FamilyPermissionActivity mActivity;
	private IFamilyManager mFamilyManager;
	private ProgressUtil mProgressUtil;

	public FamilyPermController(BaseActivity activity) {
		super(activity);
	}

	@Override
	public BaseActivity getActivity() {
		return mActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity activity) {
		mActivity = (FamilyPermissionActivity) activity;
	}

	@Override
	public void initUIHandler() {
		mHandlerUI = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg != null) {
					// A message here means its request timed out: the dialog is closed and the
					// request sent with the same tag is cancelled, with no toast shown.
					mProgressUtil.cancelProgressDialog();
					switch (msg.what) {
					case GETMEMBER_WHAT:
						mFamilyManager.canelRequest("getMembers");
						break;
					case DELUSER_WHAT:
						mFamilyManager.canelRequest("delUser");
						break;
					case ADDBLACKLIST_WHAT:
						mFamilyManager.canelRequest("addBlackUser");
						break;
					case GRANTPERM_WHAT:
						mFamilyManager.canelRequest("grantHomePerm");
						break;
					default:
						break;
					}
				}
			}
		};
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mFamilyManager = FamilyFactory.getFamilyManager();
		mProgressUtil = new ProgressUtil(mActivity);
		
		// Members load for every user; applications load only when the current user is the family
		// head.
		getMembers();
		
		if (FamilyUtils.isCurrenUsrHeader()) {
			getApplys();
		}
	}
	
	public void getApplys() {
		mFamilyManager.getHomeApplys("getHomeApplys",
				FamilyUtils.getCurrentHomeId(),
				new OnCallback<List<FamilyApplyInfo>>() {

					@Override
					public void onResultCallback(int status,
							List<FamilyApplyInfo> data) {
						LogUtils.d("FamilyPermController", "getApplys:" + data);
						// A failed call or a null list still updates the activity, with an empty
						// list, so the screen is cleared rather than left unchanged.
						if (200 == status && data != null) {
							mActivity.updateApplysInfo(data);
						} else {
							mActivity.updateApplysInfo(new ArrayList<FamilyApplyInfo>());
						}
					}
				});
	}

	public void getMembers() {
		mProgressUtil.showProgressDialog("正在更新家庭成员信息");
		mFamilyManager.getMembers("getMembers",
				FamilyUtils.getCurrentHomeId(),
				new OnCallback<List<FamilyMemberInfo>>() {

					@Override
					public void onResultCallback(int status,
							final List<FamilyMemberInfo> data) {
						mProgressUtil.cancelProgressDialog();
						// Cancelling the timeout keeps the handler from cancelling a request that
						// has already answered.
						mHandlerUI.removeMessages(GETMEMBER_WHAT);
						if (200 == status && data != null) {
							// The update is posted to mHandlerUI so it runs on that handler's
							// looper thread; data is final so the Runnable can use it.
							mHandlerUI.post(new Runnable() {

								@Override
								public void run() {
									mActivity.updateMemberInfo(data);
								}
							});
						} else {
							// On failure an empty list replaces the displayed members, after the
							// toast.
							mProgressUtil.showToast("获取家庭成员失败，请稍后重试");
							mHandlerUI.post(new Runnable() {

								@Override
								public void run() {
									mActivity.updateMemberInfo(new ArrayList<FamilyMemberInfo>());
								}
							});
						}
					}
				});
		mHandlerUI.sendEmptyMessageDelayed(GETMEMBER_WHAT,
				DEFAULT_TIME);
	}

	/**
	 * The confirmation text falls back to the phone number when the name is empty. The right
	 * button closes the dialog and then calls grantHomePerm, while the left button only closes it.
	 */
	public void grantHeadOperate(final int userId, String name, String phone) {
		CustomDialog customizeDialogs = new CustomDialog(mActivity);
		String message = "";
		if (StringUtils.stringEmpty(name)) {
			message = "授予" + phone + "家长权限后你将不再是家长，确定要授予吗？";
		} else {
			message = "授予[" + name + "]家长权限后你将不再是家长，确定要授予吗？";
		}

		customizeDialogs.setMessage(message);
		customizeDialogs.setButtonText("取消", "授予");
		customizeDialogs
				.setButtonProperty(new CustomDialog.IDialogsCallBack() {

					@Override
					public void DialogsCallBack(CustomDialog.ButtonType buttonType,
							CustomDialog thisDialogs) {
						switch (buttonType) {
						case leftButton:
							thisDialogs.cancel();
							break;

						case rightButton:
							thisDialogs.cancel();
							grantHomePerm(userId);
							break;
						}
					}
				});
		customizeDialogs.show();
	}

	private void grantHomePerm(final int userId) {

		mProgressUtil.showProgressDialog("正在获取家庭成员信息");
		mFamilyManager.grantHomePerm("grantHomePerm",
				FamilyUtils.getCurrentHomeId(), userId,
				new OnCallback<String>() {

					@Override
					public void onResultCallback(int status, String data) {
						mProgressUtil.cancelProgressDialog();
						mHandlerUI.removeMessages(GRANTPERM_WHAT);
						// Granting head rights demotes the current user: their cached role becomes
						// family_member, members are reloaded, and the application list is
						// emptied, matching onCreate, where only the head loads applications. The
						// title is then refreshed.
						if (200 == status) {
							FamilyUtils.setCurrentUsrRole(
									"family_member",
									UserManager.getInstance()
											.getCurrentUserInfo().user_id);
							getMembers();
							mHandlerUI.post(new Runnable() {
								
								@Override
								public void run() {
									mActivity.updateApplysInfo(new ArrayList<FamilyApplyInfo>());
								}
							});
							mActivity.updateTitle();
						} else {
							mProgressUtil.showToast("授予家长权限失败");
						}
					}
				});
		mHandlerUI.sendEmptyMessageDelayed(GRANTPERM_WHAT,
				DEFAULT_TIME);
	}

	/**
	 * When isApplys is true the user came from the application list, so the member list is not
	 * reloaded; auditApplys passes its isBlackop flag here, which is true on that path.
	 */
	public void addBlackList(final int userId, final boolean isApplys) {
		mProgressUtil.showProgressDialog("正在操作中");
		mFamilyManager.addBlackUser("addBlackUser",
				FamilyUtils.getCurrentHomeId(), userId,
				new OnCallback<String>() {

					@Override
					public void onResultCallback(int status, String data) {
						mProgressUtil.cancelProgressDialog();
						mHandlerUI.removeMessages(ADDBLACKLIST_WHAT);
						if (200 == status) {
							if(!isApplys){
								// 更新成员列表
								getMembers();
							}
						} else {
							mProgressUtil.showToast("加入黑名单失败，请稍后再试");
						}
					}
				});
		mHandlerUI.sendEmptyMessageDelayed(ADDBLACKLIST_WHAT,
				DEFAULT_TIME);
	}

	public void delFamilyMember(final int userId) {
		mProgressUtil.showProgressDialog("正在操作中");
		mFamilyManager.delUser("delUser", FamilyUtils.getCurrentHomeId(),
				userId, new OnCallback<String>() {

					@Override
					public void onResultCallback(int status, String data) {
						mProgressUtil.cancelProgressDialog();
						mHandlerUI.removeMessages(DELUSER_WHAT);
						// On success getMembers reloads the list, which shows its own loading
						// dialog and arms its own timeout.
						if (200 == status) {
							// 更新成员列表
							getMembers();
						} else {
							mProgressUtil.showToast("删除用户操作失败，请稍后再试");
						}
					}
				});
		mHandlerUI.sendEmptyMessageDelayed(DELUSER_WHAT,
				DEFAULT_TIME);
	}

	/**
	 * 更改父布局背景透明度
	 */
	public void updateAlphaBg(boolean stauts) {
		mActivity.updateAlpha(stauts);
	}

	/**
	 * The action string is forwarded unchanged to auditApply, and every outcome reloads the
	 * application list. On success with isBlackop false, the member list is also reloaded. With
	 * isBlackop true, the user is then blacklisted through addBlackList(userId, true), which skips
	 * that reload.
	 */
	public void auditApplys(final String action, final int userId,
			final String username, final boolean isBlackop) {
		mProgressUtil.showProgressDialog("正在进行审核操作");
		mFamilyManager.auditApply("auditapply",
				FamilyUtils.getCurrentHomeId(), userId, action,
				new OnCallback<String>() {

					@Override
					public void onResultCallback(int status, String data) {
						mProgressUtil.cancelProgressDialog();
						if (200 == status) {
							getApplys();
							if(!isBlackop){
								mProgressUtil.showToast("审核操作成功");
								// 更新成员列表
								getMembers();
							} else {
								addBlackList(userId, isBlackop);
							}
						} else if (403 == status) {
							mProgressUtil.showToast(username + "取消了家庭申请");
							// 更新列表
							getApplys();
						} else {
							getApplys();
							// The failure toast names the step the caller intended: a plain audit,
							// or the audit that precedes blacklisting.
							if(!isBlackop){
								mProgressUtil.showToast("审核操作失败");
							} else {
								mProgressUtil.showToast("加入黑名单失败");
							}
						}
					}
				});
	}

}
