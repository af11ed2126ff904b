/*
 * Runs the startup screen: on create it clears the logged-out flag, reads the launch extras,
 * starts the business layer and, one second later, hands off to the login screen. The hand-off
 * reads the current user from the user manager and passes that user's account name and password,
 * when one exists, to UserLoginActivity together with the forwarded custom_go and family_id
 * extras, then finishes the splash activity. onCreate needs setBaseActivity to have stored the
 * SplashActivity and initUIHandler to have created mHandlerUI, or it throws NullPointerException.
 */
package com.cydalin.ehouse.ui;

import android.content.Intent;
import android.os.Handler;

import com.cydalin.base.BaseActivity;
import com.cydalin.base.BaseController;
import com.cydalin.business.user.IUserManager;
import com.cydalin.business.user.UserManager;
import com.cydalin.business.user.bean.User;
import com.cydalin.business.user.utils.TokenUtils;
import com.cydalin.business.user.utils.UserUtils;
import com.cydalin.common.util.AppUtils;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.view.CustomAlertDialog;
import com.cydalin.ehouse.ui.usr.activity.UserLoginActivity;
import com.cydalin.ehouse.ui.usr.activity.UserRegisterActivity;
import com.cydalin.main.AppContext;
import com.cydalin.main.AppMain;
import com.cydalin.test.HelpTools;

/**
 * Splash流程：启动业务层，延时后携带启动参数进入登录界面
 */
public class SplashController extends BaseController{

	protected static final String TAG = "splash";
	
	/**
	 * Launch extra family_id, handed on unchanged to the login screen.
	 */
	private int homeId;
	/**
	 * Launch extra custom_go, null when absent, handed on unchanged to the login screen.
	 */
	private String goType;


	
	private CustomAlertDialog mCustomAlertDialog;
	

	
	private IUserManager mUserManager = null;
	

    private SplashActivity mSplashActivity;
    
    /**选择 扫描Cbox*/
    final static public int REQUEST_CODE_SCAN_DEV = 10000;
    /**选择 User注册*/
    final static public int REQUEST_CODE_BIND_LOGIN = 10001;
    /**自动登录*/
    final static public int REQUEST_CODE_AUTO_LOGIN  = 10002;
	public SplashController(BaseActivity activity) {
		super(activity);
		mUserManager = UserManager.getInstance();
	}
	
	protected void runInBackground() {
		
	}
	
	@Override
	public void initUIHandler() {
		mHandlerUI = new Handler();
	}
	
	@Override
	public void onCreate() {
		UserUtils.flagBelogout = false;
        
        
      //解析启动意图
     	parseIntent();
     	
     	String version = AppUtils.getApkVersion(mSplashActivity, mSplashActivity.getPackageName());
        int verCode = AppUtils.getApkVersionCode(mSplashActivity, mSplashActivity.getPackageName());
        LogUtils.d(TAG, "splash-------------v@"+version+ "-"+verCode);
     	//业务层启动
     	AppMain.getInstance().start();
     	if(AppContext.getInstance().getAppConfig().isTestMode()){
     		startHelpTools();
     	}

        // doCheck runs on the UI handler 1000 ms after onCreate, after AppMain.start has been
        // called, and reads the current user at that moment.
        mHandlerUI.postDelayed(new Runnable() {
            @Override
            public void run() {
            	doCheck();
            }
            
        }, 1000);

     	
     
		
	}
	
	/**
	 * 启动测试辅助服务
	 */
	private void startHelpTools() {
          Intent intent = new Intent(getActivity(), HelpTools.class);
          getActivity().startService(intent);
	}
	
	/**
	 * 解析启动意图
	 */
	private void parseIntent() {
		Intent intent = mSplashActivity.getIntent();
		if (intent != null){
			goType = intent.getStringExtra("custom_go");
			// A missing extra gives -1, but a null intent skips this and leaves homeId at its
			// field default of 0.
			homeId = intent.getIntExtra("family_id", -1);
		} 
		
	    LogUtils.d(TAG, "homeId:"+homeId + "gotype:"+goType);
	}
	
	public void doCheck() {
		 // May be null when no user is stored; toLogin then sends no account extras.
		 User user = mUserManager.getCurrentUserInfo();

		 LogUtils.d(TAG, "doCheck:user="+user);
			toLogin(user);
		 
    }	
	
	/**
	 * 进入登陆界面，并且携带登陆时用到的参数
	 */
	private void toLogin(final User user) {
		Intent intent = new Intent(mSplashActivity, UserLoginActivity.class);
		if(user != null){
			// The login screen receives the stored account under userAccount and the password
			// under userPwd; with no user both keys are absent.
			intent.putExtra("userAccount", user.getValidUserName());
			intent.putExtra("userPwd", user.getPassword());
		}
		intent.putExtra("custom_go", goType);
		intent.putExtra("family_id", homeId);
		mSplashActivity.startActivity(intent);
		// Finishing takes the splash off the back stack, so Back from the login screen does not
		// return here.
		mSplashActivity.finish();
	}
	
	public void setHasLaunched(boolean hasLaunch) {
	
	}

	@Override
	public BaseActivity getActivity() {
		return mSplashActivity;
	}
	

	@Override
	public void setBaseActivity(BaseActivity activity) {
		// The cast throws ClassCastException for any other activity type; the other methods read
		// mSplashActivity, so this must run before them.
		mSplashActivity = (SplashActivity)activity;
	}
	
	public boolean checkUserEverLogin() {
		User user = mUserManager.getCurrentUserInfo();
		return user != null;
	} 
	
    public void startUserRegisterActivity() {
        // The flag is set before the screen opens; the result comes back to SplashActivity with
        // REQUEST_CODE_BIND_LOGIN, the only request code this class uses.
        TokenUtils.setIsFromSplash(true);
    	Intent intent = new Intent(mSplashActivity, UserRegisterActivity.class);
    	mSplashActivity.startActivityForResult(intent, REQUEST_CODE_BIND_LOGIN);

    }
	
	
	public User getCurrentUser() {
		return mUserManager.getCurrentUserInfo();
	}

	@Override
	public void onDestory() {
		// Dismiss before super.onDestory so no dialog stays attached to a destroyed activity.
		if (mCustomAlertDialog != null) {
			mCustomAlertDialog.dismiss();
		}
		super.onDestory();
	}

	
}
