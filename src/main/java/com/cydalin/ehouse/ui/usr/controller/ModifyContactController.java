/*
 * Runs a two-step screen for replacing the user's phone number or email. In step one a captcha is
 * sent to the last-logged-in user's phone and checked, and a passing check returns a bind token.
 * In step two that token is used to send a captcha to the new phone or email, and the new contact
 * is then submitted. A modifyType of 2 selects phone and any other value selects email. mBindToken
 * must be set by validateVerCode before requestContactCode can send it. Each layout has its own
 * countdown timer, and request times are cached in CaptchaReqCountDownHelper so a reopened screen
 * can resume a cooldown already running.
 */
package com.cydalin.ehouse.ui.usr.controller;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;

import com.cydalin.base.BaseActivity;
import com.cydalin.base.BaseController;
import com.cydalin.business.user.ContactInfo;
import com.cydalin.business.user.IUserManager;
import com.cydalin.business.user.UserManager;
import com.cydalin.business.user.bean.User;
import com.cydalin.business.user.utils.CaptchaReqCountDownHelper;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.util.ProgressUtil;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.core.db.bean.DBUser;
import com.cydalin.ehouse.ui.usr.activity.ModifyContactActivity;
import com.cydalin.spotmau.R;

/**
 * The activity is passed in through setBaseActivity and cast to ModifyContactActivity, so it
 * cannot be any other BaseActivity subclass.
 */
public class ModifyContactController extends BaseController{
	
	/**
	 * onCreate dereferences this field, so setBaseActivity must have run before onCreate.
	 */
	private ModifyContactActivity mActivity;
	/**
	 * Set to -1 when the intent has no "user_id" extra; finishModify updates the local database
	 * only when the value is greater than 0.
	 */
	private int mUserId;
	/**
	 * A value of 2 means phone and any other value means email; it is also appended to the cache
	 * keys "getFirstCode" and "getSecondCode".
	 */
	private int modifyType;
	/**
	 * Stays null until validateVerCode gets a 200 response with non-null data.
	 */
	private String mBindToken; //绑定新联系方式所需的token
	//计时器
	private CountDownTimer mDownTimerF;
	/**
	 * mDownTimerF drives the layout 1 button and mDownTimerS the layout 2 button;
	 * initCountDownTimer cancels and replaces them.
	 */
	private CountDownTimer mDownTimerS;
	/**
	 * Taken from the last login user's phone, so step one always targets the phone, even when
	 * modifyType selects email.
	 */
	private String mFirstUname; //当前用户已有账号
	private IUserManager mUserManager;
	private ProgressUtil mProgressUtil;
	
	
	public ModifyContactController(BaseActivity baseActivity) {
		super(baseActivity);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// This needs mActivity, so it depends on setBaseActivity having been called first.
		mProgressUtil = new ProgressUtil(mActivity);
		mUserManager = UserManager.getInstance();
		mUserId = mActivity.getIntent().getIntExtra("user_id",-1);  
		modifyType = mActivity.getIntent().getIntExtra("modify_type",-1);
		// The returned user is dereferenced without a null check, so a logged-in user must exist
		// in the database.
		User mUser = DBUser.getLastLoginUser();
        mFirstUname = mUser.getPhone();
        // The screen starts on layout 1, the check of the current contact; layout 2 is shown only
        // after validateVerCode succeeds.
        mActivity.showLayout(1);
        mActivity.updateTitleName(modifyType);
        // Restores any cooldown left from an earlier visit before the user taps anything.
        initFirstCountDownTimer();
        
        LogUtils.d("ModifyContactController","userid:" + mUserId + "modifyType:" + modifyType + "information:" + mFirstUname);
	}

	@Override
	public BaseActivity getActivity() {
		return mActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity base) {
		mActivity = (ModifyContactActivity)base;
	}

	//初始化第一个界面验证码请求
	public void initFirstCountDownTimer(){
		// The key is "getFirstCode" plus the type, e.g. "getFirstCode2" for phone, and holds the
		// account last sent a code in step one. The remaining time is then looked up for that
		// account under the phone or email request type.
		String mUnameGetCode = CaptchaReqCountDownHelper.getCaptchaData("getFirstCode"+modifyType);
		long remainTime = CaptchaReqCountDownHelper.getRemainTime((modifyType == 2 
				?CaptchaReqCountDownHelper.GET_CAPTCHA_FOR_MODIFY_PHONE
				: CaptchaReqCountDownHelper.GET_CAPTCHA_FOR_MODIFY_EMAIL),mUnameGetCode);
        // A positive value means an earlier request is still cooling down, so the timer restarts
        // with only the milliseconds left.
        if (remainTime > 0) {
            mActivity.updateHint(1, true, mFirstUname);
            initCountDownTimer(1, remainTime);
        }else{
        	mActivity.updateHint(1, false, null);
        }
	}
	
	
	//获取第一个验证码
	public void getFirstVerCode() {
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.userlogin_net_error));
        }else {
        	// This looks up mFirstUname directly rather than the cached account, and a new code is
        	// requested only when the cooldown has ended.
        	long remainTime = CaptchaReqCountDownHelper.getRemainTime((modifyType == 2 
    				?CaptchaReqCountDownHelper.GET_CAPTCHA_FOR_MODIFY_PHONE
    				: CaptchaReqCountDownHelper.GET_CAPTCHA_FOR_MODIFY_EMAIL),mFirstUname);
        	if (remainTime > 0) {
                mActivity.updateHint(1, true, mFirstUname);
                initCountDownTimer(1, remainTime);
            } else {
            	 mActivity.updateHint(1, false, null);
                 getFirstCode();
            }
        }
    }
	
	
	 //请求验证码
	 public void getFirstCode() {
	        // The button stays disabled until the callback returns, and both callback branches
	        // turn it back on.
	        mActivity.setGetFCodeEnable(1, false);
	        mUserManager.modifyUserContact(null,new OnCallback<ContactInfo>() {
				@Override
				public void onResultCallback(int code, ContactInfo data) {
					mProgressUtil.cancelProgressDialog();
					if(200 == code){
						// 设置获取验证码按钮为可用
                        mActivity.setGetFCodeEnable(1, true);
                        // 更新获取验证码时间缓存
                        CaptchaReqCountDownHelper.putCaptchaRequest((modifyType == 2 ?CaptchaReqCountDownHelper.GET_CAPTCHA_FOR_MODIFY_PHONE : CaptchaReqCountDownHelper.GET_CAPTCHA_FOR_MODIFY_EMAIL), mFirstUname);
                        CaptchaReqCountDownHelper.putCaptchaData("getFirstCode"+modifyType,mFirstUname);
                        // 获取验证码成功后开启验证码时间计时器
                        initCountDownTimer(1, 60000L);
                        mActivity.updateHint(1, true, mFirstUname);
					} else{
						mActivity.setGetFCodeEnable(1, true);
						mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.common_askvercode_failed));
						mActivity.updateHint(1, false, null);
					}
				}
	        });
	 }
	 
	 //验证第一个验证码
	    public void validateVerCode(String code) {
	        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
	            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.userlogin_net_error));
	        }else if (!checkUserCaptcha(code)) {
	            return;
	        }else {
	                mUserManager.validateVerCode(code, "phone", null, //make sure the type is phone
	                        new OnCallback<String>() {

	                    @Override
	                    public void onResultCallback(int code, String data) {
	                        // data must be non-null because it becomes mBindToken for the step-two
	                        // requests.
	                        if (200 == code && data != null) {
	                         //请求验证码时需要绑定联系方式的token
	                         mBindToken = data;
	                         mActivity.showLayout(2);
	                        // Restores the layout 2 cooldown in the same way
	                        // initFirstCountDownTimer does for layout 1, using the account cached
	                        // under "getSecondCode" plus the type.
	                        String mUnameGetCode = CaptchaReqCountDownHelper.getCaptchaData("getSecondCode"+modifyType);
	                        long remainTime = CaptchaReqCountDownHelper.getRemainTime((modifyType == 2 
	        	    				?CaptchaReqCountDownHelper.GET_CAPTCHA_FOR_MODIFY_PHONE
	        	    				: CaptchaReqCountDownHelper.GET_CAPTCHA_FOR_MODIFY_EMAIL),mUnameGetCode);
	                        if (remainTime > 0) {
	                            mActivity.updateHint(2, true, mUnameGetCode);
	                            initCountDownTimer(2, remainTime);
	                        }else{
	                        	mActivity.updateHint(2, false, null);
	                    }
	                    } else if (403 == code) {
	                    	 mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.userregister_code_error));
	                        } else {
	                        	 mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.userregister_code_error));

	                        }
	                    }
	                });
	            }
	    }
	    
	    
	    //获取第二个页面中新联系方式的验证码
	    public void getNewContactVerCode(String mNewAccount) {

	        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
	            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.userlogin_net_error));
	        }else if (!checkUserAccount(mNewAccount)) {
	            return;
	        }else
	        {
	                long remainTime = CaptchaReqCountDownHelper.getRemainTime((modifyType == 2 
		    				?CaptchaReqCountDownHelper.GET_CAPTCHA_FOR_MODIFY_PHONE
		    				: CaptchaReqCountDownHelper.GET_CAPTCHA_FOR_MODIFY_EMAIL),mNewAccount);
	                // The remaining time is looked up for the account just typed, so the cooldown
	                // applies to the account being entered now.
	                if (remainTime > 0) {  
	               //如果倒计时还没结束，说明还在60s内
	                	initCountDownTimer(2, remainTime);
	                	mActivity.updateHint(2, true, mNewAccount);
	                } else 
	                {
	                	//请求新联系方式的验证码
	                	requestContactCode(2, mNewAccount);
	                	mActivity.updateHint(2, false, null);
	                }
	            }
	    }
	    
	    
	    /**
	     * Validates the new account and its captcha, then submits them with validateBindUser. On
	     * 200 it updates the local user, broadcasts an update and closes the activity; on 403 or
	     * any other code it shows an error toast.
	     */
	    public void finishModify(String newCount, String mNewAccountCode) {

	        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
	            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.userlogin_net_error));
	        }else if (!checkUserAccount(newCount)) {//对输入账号判断
	            return;
	        }else if (!checkUserCaptcha(mNewAccountCode)) {
	            return;
	        }  else {
	            // modifyType 2 selects "phone" and every other value "email". The same choice
	            // picks which field of the local user is overwritten below.
	            final String type = (modifyType == 2) ? "phone" : "email";
				mProgressUtil.showProgressDialog(ResourceUtils.getResourcesString(R.string.modify_modify_ing));
	            mUserManager.validateBindUser(type,mNewAccountCode,newCount,null,new OnCallback<Boolean>() {
					@Override
					public void onResultCallback(int code, Boolean data) {
						mProgressUtil.cancelProgressDialog();
						if (200 == code) {
							// When "user_id" was missing (-1), the local record is left unchanged,
							// but the broadcast and the finish still happen.
							if(mUserId > 0){
								User modifyUser = DBUser.queryUserByUserId(mUserId);
								if(modifyUser !=  null){
									if (type.equals("phone")){
										modifyUser.phone= newCount;
									}else{
										modifyUser.email = newCount;
									}
									DBUser.updateUser(modifyUser);
								}
							}
							 // Receivers of this action see is_update set to true.
							 Intent userIntent = new Intent("com.e1719.maa.view.left.LeftFragment");
		                        userIntent.putExtra("is_update", true);
		                        mActivity.sendBroadcast(userIntent);
		                        mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.modify_success));
		                        mActivity.finish();
						}  else if (403 == code) {
							// For a 403, the error toast depends on whether a phone or an email
							// was being changed.
							if (modifyType == 2) {
		                        mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.modify_modify_phone_error));
		                    } else {
		                    	mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.modify_modify_email_error));
		                    }
						} else {
		                    mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.modify_failed));
		                }
	                }
	            });
	        }
	    }
	    	    
		   // 请求验证码，第二个界面使用，针对修改的新的联系方式
	    public void requestContactCode(final int layoutId,final String account) {
	        String type;
	        // Layout 1 always uses "phone", which matches step one targeting the current phone;
	        // for layout 2 the type comes from modifyType.
	        if (1 == layoutId) {
	            type = "phone";
	        } else {
	            type = ((modifyType == 2) ? "phone" : "email");
	        }
	        mActivity.setGetFCodeEnable(2, false);
	        // Sends mBindToken from validateVerCode, which is still null if step one has not
	        // passed.
	        mUserManager.addNewContact(mBindToken, account, type, null, new OnCallback<ContactInfo>() {
				
				@Override
				public void onResultCallback(int code, ContactInfo data) {
					 if (200 == code) {
                         // 设置获取验证码按钮为可用
                         mActivity.setGetFCodeEnable(2, true);
                         // 更新获取验证码时间缓存
                         CaptchaReqCountDownHelper.putCaptchaRequest((modifyType == 2 ?CaptchaReqCountDownHelper.GET_CAPTCHA_FOR_MODIFY_PHONE : CaptchaReqCountDownHelper.GET_CAPTCHA_FOR_MODIFY_EMAIL), account);
                         // Caching the new account under "getSecondCode" plus the type is what
                         // validateVerCode reads to restore the layout 2 hint and cooldown.
                         CaptchaReqCountDownHelper.putCaptchaData("getSecondCode"+modifyType,account);
                         // 获取验证码成功后开启验证码时间计时器
                         initCountDownTimer(2, 60000L);
                         mActivity.updateHint(2, true, account);
                     } else {
                         // 设置获取验证码按钮为可用
                         mActivity.setGetFCodeEnable(2, true);
                         // A 500 shows the modify_getcode_over toast, a 406 shows
                         // modify_account_used, and any other failure shows a generic toast.
                         if (500 == code) {
                        	 mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.modify_getcode_over));
                         }else if (406 == code) {
                             	mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.modify_account_used));
                         } else
                         {

                        	 mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.common_askvercode_failed));
                         }
                         mActivity.updateHint(2, false, null);
                     }
				}
	        });
	    }

	    
	    public void initCountDownTimer(final int layoutId, final long milliSec) {//milliSec为倒计时总时长，间隔1000ms
	        // The timer is built inside a Runnable posted to mHandlerUI, so it is created on that
	        // handler's thread, and its onTick and onFinish callbacks run on the looper of that
	        // thread.
	        mHandlerUI.post(new Runnable() {
	            @Override
	            public void run() {
	                if (1 == layoutId) {
	                    // The old timer is cancelled first so two timers never update the same
	                    // button at the same time.
	                    if (mDownTimerF != null) {
	                        mDownTimerF.cancel();
	                    }
	                    mDownTimerF = new CountDownTimer(milliSec,1000L) {

	                        @Override
	                        public void onTick(long millisUntilFinished) {
	                            // Integer division rounds down, e.g. 45500 ms left gives 45
	                            // seconds.
	                            long sec = millisUntilFinished / 1000;
	                            mActivity.updateButtonCount(layoutId, sec, false);
	                        }

	                        @Override
	                        public void onFinish() {
	                            // When the countdown ends, the button gets the value 60 with the
	                            // finished flag set to true.
	                            long sec = 60L;
	                            mActivity.updateButtonCount(layoutId, sec, true);
	                        }
	                    };
	                    mDownTimerF.start();
	                } else if (2 == layoutId) {
	                    // The layout 2 branch repeats the same cancel-and-replace steps for
	                    // mDownTimerS; any layoutId other than 1 or 2 does nothing.
	                    if (mDownTimerS != null) {
	                        mDownTimerS.cancel();
	                    }
	                    mDownTimerS = new CountDownTimer(milliSec,1000L) {

	                        @Override
	                        public void onTick(long millisUntilFinished) {
	                            long seconds = millisUntilFinished / 1000;
	                            mActivity.updateButtonCount(layoutId, seconds, false);
	                        }

	                        @Override
	                        public void onFinish() {
	                            long sec = 60L;
	                            mActivity.updateButtonCount(layoutId, sec, true);
	                        }
	                    };
	                    mDownTimerS.start();

	                }
	            }
	        });
	    }

	    
		    public boolean checkUserAccount(String account) {
		        // Returns true only for a non-empty account that matches the expected format; in
		        // every other case it shows a toast and returns false.
		        boolean isAccount = false;
		        if (StringUtils.stringEmpty(account)) {
		            if (2 == modifyType) {
		            	mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.userregister_account_empty));
		            } else {
		            	mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.modify_email_empty));
		            }
		        } else {
		            if (2 == modifyType) {
		                if (!StringUtils.isPhone(account)) {
		                    mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.userregister_account_error));
		                } else {
		                	return true;
		                }
		            } else {
		                if (!StringUtils.isEmail(account)) {
		                	mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.modify_email_error));
		                } else {
		                    return true;   
		                }
		            }

		        }
		        return isAccount;
		    }
		    
		    
		    /**
		     * Only checks that the captcha is not empty; its content is checked by the server.
		     */
		    public boolean checkUserCaptcha(String captcha) {
		        boolean isCheckSuc = false;
		        if (StringUtils.stringEmpty(captcha)) {
		            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.userregister_code_empty));
		        } else {
		            isCheckSuc = true;
		        }
		        return isCheckSuc;
		    }
		    
		 
		  @Override
		public void initUIHandler() {
		    // new Handler() binds mHandlerUI to the looper of the thread that calls this method.
		    mHandlerUI = new Handler();	
		}
}
