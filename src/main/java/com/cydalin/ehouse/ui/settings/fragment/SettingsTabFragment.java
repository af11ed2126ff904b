package com.cydalin.ehouse.ui.settings.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.business.family.bean.FamilyInfo;
import com.cydalin.business.family.cache.CurrentFamily;
import com.cydalin.business.message.db.MessageDbManager;
import com.cydalin.business.user.util.AvatarPathHelper;
import com.cydalin.business.user.util.TokenHelper;
import com.cydalin.business.user.UserManager;
import com.cydalin.business.user.bean.User;
import com.cydalin.common.util.AppConfig;
import com.cydalin.common.util.AppUtil;
import com.cydalin.common.util.BitmapUtils;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.core.db.bean.DBUser;
import com.cydalin.core.net.CloudAPI;
import com.cydalin.core.net.bean.CheckUpgradeP;
import com.cydalin.core.net.bean.CheckUpgradeReq;
import com.cydalin.ehouse.ui.settings.activity.FamilyManagerActivity;
import com.cydalin.ehouse.ui.usr.activity.AboutActivity;
import com.cydalin.ehouse.ui.usr.activity.MessageListActivity;
import com.cydalin.ehouse.ui.usr.activity.UserInfoActivity;
import com.cydalin.ehouse.ui.usr.activity.UserLoginActivity;
import com.cydalin.main.AppContext;
import com.cydalin.main.AppModeManager;

import java.util.ArrayList;
import java.util.List;

public class SettingsTabFragment extends Fragment implements View.OnClickListener{

	private CustomTitlebar titlebar;
	private LinearLayout userLayout;
	private RelativeLayout familyLayout;
	private RelativeLayout messageLayout;
	private RelativeLayout updateLayout;
	private LinearLayout aboutLayout;

	private ImageView avatar;
	private TextView nameText;
	private TextView accountText;

	private TextView unreadText;
	private ImageView updateDot;
	private ImageView familyDot;
	private Button logoutButton;

	private ProgressDialog progressDialog = null;

    private AppUpdateReceiver appReceiver;
	
	private void initViews(View v) {
		// 标题栏信息
		titlebar = (CustomTitlebar) v.findViewById(R.id.meTitlebar);
		titlebar.showTitleOnly("设置");
		
		userLayout = (LinearLayout) v.findViewById(R.id.meUserLayout);
		userLayout.setOnClickListener(this);
		familyLayout = (RelativeLayout) v.findViewById(R.id.meFamilyLayout);
		familyLayout.setOnClickListener(this);
		messageLayout = (RelativeLayout) v.findViewById(R.id.exitMessageLayout);
		messageLayout.setOnClickListener(this);
		updateLayout = (RelativeLayout) v.findViewById(R.id.exitUpdateLayout);
		updateLayout.setOnClickListener(this);
		aboutLayout = (LinearLayout) v.findViewById(R.id.exitAboutLayout);
        aboutLayout.setOnClickListener(this);
        
        avatar = (ImageView) v.findViewById(R.id.meAvatarImg);
		nameText = (TextView) v.findViewById(R.id.meNameText);
		accountText = (TextView) v.findViewById(R.id.meAccountText);
        
		refreshUserInfo();
		
		unreadText = (TextView) v.findViewById(R.id.exitUnreadText);
		// 升级提示
        updateDot = (ImageView) v.findViewById(R.id.exitUpdateDot);
        
        familyDot = (ImageView) v.findViewById(R.id.meFamilyDot);
		
		logoutButton = (Button) v.findViewById(R.id.logoutButton);
		logoutButton.setOnClickListener(this);
		
		
	}


	private void showToast(int stringId){
		Toast.makeText(getActivity(), ResourceUtils.getString(stringId), Toast.LENGTH_LONG).show();
	}




	final void refreshUserInfo(){
		User currentUser = getLoginUser();
		if(currentUser != null){
			nameText.setText(StringUtils.isEmpty(currentUser.name)?"未设置昵称":currentUser.name);
			accountText.setText(StringUtils.isEmpty(currentUser.phone)?currentUser.email:currentUser.phone);
			
			loadAvatar(currentUser.user_id);
		}else{
			nameText.setText("未登录");
			accountText.setText("登录后享受更多服务");
			
			avatar.setBackgroundResource(R.drawable.avatar_default);
		}
	}

	 final void dismissProgressDialog(){

        if (!getActivity().isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }
	 
	 private void updateUnreadHint(){
		 int count = MessageDbManager.getInstance(getActivity()).getUnreadCount();
		 Logger.info("SettingsTabFragment", "showUnReadMsgHint:count="+count);
		 if(count > 0){
			 unreadText.setVisibility(View.VISIBLE);
			 unreadText.setText(""+count);
			 updateFamilyHint();
		 }else{
			 unreadText.setVisibility(View.GONE);
		 }
	 }

	 final void updateUpdateDot(){
		 if(AppConfig.hasNewVersion() && !AppConfig.isNewVersionViewed()){
			 updateDot.setVisibility(View.VISIBLE);
		 }else{
			 updateDot.setVisibility(View.GONE);
		 }
	 }
	 
	 private void updateFamilyHint(){

		 User currentUser = UserManager.getInstance().getCurrentUser();
		 if(currentUser != null){
			 FamilyInfo currentFamily = CurrentFamily.getFamily(currentUser.user_id);
			 if(currentFamily != null){
				 List<String> newApplyMsgTypes = new ArrayList<String>();
				 newApplyMsgTypes.add("NEW_USER_JOIN_APPLY");
				 boolean hasNewApplyMsg = MessageDbManager.getInstance(getActivity()).hasMessages(currentFamily.id, newApplyMsgTypes);
				 if(hasNewApplyMsg){
					 familyDot.setVisibility(View.VISIBLE);
				 }else{
					 newApplyMsgTypes.clear();
					 newApplyMsgTypes.add("JOIN_APPLY_APPROVED");
					 hasNewApplyMsg = MessageDbManager.getInstance(getActivity()).hasMessages(-1, newApplyMsgTypes);
					 if(hasNewApplyMsg){
						 familyDot.setVisibility(View.VISIBLE);
					 }else{
						 familyDot.setVisibility(View.GONE);
					 }
				 }
			 }
		 }
		 
	 }

    private SettingsTabFragment$NewMsgEventReceiver newMsgReceiver;

    public void refreshUnreadHint(){
        updateUnreadHint();
    }

    public void registerMsgReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cydalin.NEW_INCOMING_MSG");
        newMsgReceiver = new SettingsTabFragment$NewMsgEventReceiver(this);
        getActivity().registerReceiver(newMsgReceiver, filter);
    }

    public void unregisterMsgReceiver(){
        if(newMsgReceiver != null){	// 关闭消息通知
            getActivity().unregisterReceiver(newMsgReceiver);
            newMsgReceiver = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Logger.info("SettingsTabFragment","onActivityCreated");

        // 升级消息

        appReceiver = new AppUpdateReceiver(this);
        IntentFilter intentF = new IntentFilter();
        intentF.addAction("com.e1719.app.broadcast.appupdate");
        intentF.addAction("com.e1719.maa.view.left.LeftFragment");
        getActivity().registerReceiver(appReceiver, intentF);

        registerMsgReceiver();

    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.meUserLayout : 	// 个人信息
				if (!NetworkUtils.isConnected(getActivity())) {
					showThrottledToast("网络未连接，请检查网络设置");
					return;
				}
				
				User currentUser = getLoginUser();
				if(currentUser == null){
					startActivity(new Intent(getActivity(), UserLoginActivity.class));
					getActivity().finish();
				}else{
					getActivity().startActivity(new Intent(getActivity(), UserInfoActivity.class));
				}
				break;
			case R.id.meFamilyLayout :
				if (!NetworkUtils.isConnected(getActivity())) {
					showThrottledToast("网络未连接，请检查网络设置");
					return;
				}
				
				Intent intent=new Intent(getActivity(), FamilyManagerActivity.class);
				getActivity().startActivity(intent);
				break;
			case R.id.exitMessageLayout :
				Intent msgIntent=new Intent(getActivity(), MessageListActivity.class);
				getActivity().startActivity(msgIntent);
				break;
			case R.id.exitUpdateLayout :
				if (!NetworkUtils.isConnected(getActivity())) {
					showThrottledToast("网络未连接，请检查网络设置");
					return;
				}
				checkUpgrade();
				break;
			case R.id.exitAboutLayout :
				//关于我们
				Intent aboutIntent=new Intent(getActivity(), AboutActivity.class);
				getActivity().startActivity(aboutIntent);
				break;
			case R.id.logoutButton :
				if (!NetworkUtils.isConnected(getActivity())) {
					showThrottledToast("网络未连接，请检查网络设置");
					return;
				}
				logout();

                AppModeManager.getInstance().switchMode(AppModeManager.getInstance().getDefaultMode());
				break;
			default:
				break;
		}
	}

    final User getLoginUser(){
    	User loginUser = DBUser.getLastLoginUser();
    	if(loginUser != null && loginUser.user_id > 0){
    		return loginUser;
    	}else{
    		return null;
    	}
    }
    
    private void logout(){
    	UserManager.getInstance().setSession(null, null);
    	DBUser.deleteAllUser();
    	
    	TokenHelper.setAccessToken("");
    	TokenHelper.setRefreshToken("");
    	
    	// 更新侧边栏信息
   		Intent updateIntent = new Intent();
   		updateIntent.setAction("com.e1719.maa.view.left.LeftFragment");
   		updateIntent.putExtra("is_update", true);
   		getActivity().sendBroadcast(updateIntent);


		TokenHelper.setLoggedIn(false);

   		// 注销后转到登录页面
   		Intent intent = new Intent(getActivity(), UserLoginActivity.class);
		getActivity().startActivity(intent);
	 	getActivity().finish();
    }
    
    long lastToastTime = 0;
    public void showThrottledToast(String text){
		long curr = System.currentTimeMillis();
		if(curr - lastToastTime > 3000){
			lastToastTime = curr;
			Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
		}
    }

    public void checkUpgrade()
    {
        showProgressDialog(ResourceUtils.getString(R.string.setting_checkingversion));

        String name = AppUtil.getVersionName(getActivity());
        String type = AppContext.getInstance().getConfig().getUpgradeType();

        CheckUpgradeReq req = new CheckUpgradeReq();
        req.setCurrent_version(name);
        req.setUpgrade_type(type);
        req.setMode("1");
        CloudAPI.request(null, 0x16, req, new CheckUpgradeP(), new CheckUpgradeCallback(this));
        
		AppConfig.setNewVersionViewed(true);
		Intent updateIntent = new Intent();
		updateIntent.setAction("com.e1719.app.broadcast.appupdate");
		getActivity().sendBroadcast(updateIntent);
    }

	public void loadAvatar(int userID){
		Bitmap bm = BitmapUtils.loadBitmap(getActivity(), AvatarPathHelper.getAvatarPath(userID));
        Bitmap roundBm = BitmapUtils.toRoundBitmap(bm);
        if(roundBm != null ){
            avatar.setBackgroundDrawable(new BitmapDrawable(roundBm));
        }else{
            avatar.setBackgroundResource(R.drawable.avatar_default);
        }

        if(bm != null){
            bm.recycle();
        }
	}
 
    private void showProgressDialog(String str) {

        if(!getActivity().isFinishing()){
            if (null == progressDialog) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(true);
            }
            progressDialog.setMessage(str);
            progressDialog.show();
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rv =  inflater.inflate(R.layout.settings_tab_fragment, container, false);
		
		// 初始化变量
		initViews(rv);
		
		return rv;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

        Logger.info("SettingsTabFragment", "onDestroy");

		if(appReceiver != null){ 
            getActivity().unregisterReceiver(appReceiver);
            appReceiver = null;
        }
        
        unregisterMsgReceiver();
	}


	@Override
	public void onStart() {
		super.onStart();
		
		updateUnreadHint();
		updateUpdateDot();
		updateFamilyHint();
	}
    
}
