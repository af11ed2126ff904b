/*
 * Family settings screen: shows the current family's name and the user's role, marks unread
 * join-application and approval messages with dots, and opens entries for family info, sharing and
 * management. initData finds the views and calls refreshView, which fills the labels, starts a
 * background task for the family and queries the message database for the dots. A receiver
 * registered in onCreate and removed in onDestroy calls refreshMessageDots on each new-message
 * broadcast. onStart asks for the family's name and role each time the screen becomes visible.
 */
package com.cydalin.ehouse.ui.settings.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.family.FamilyManager;
import com.cydalin.business.family.bean.FamilyInfo;
import com.cydalin.business.family.service.FamilyService;
import com.cydalin.business.family.util.CurrentFamily;
import com.cydalin.business.message.db.MessageDbManager;
import com.cydalin.business.user.UserManager;
import com.cydalin.business.user.bean.User;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.ehouse.R;

import java.util.ArrayList;
import java.util.List;

public class FamilySettingsActivity extends BaseActivity {
	private NewMsgEventReceiver msgReceiver;

	private CustomTitlebar titlebar;
	private TextView familyNameView, roleView;
	ImageView logoView;
	private Button actionButton;
	private FamilyService familyManager;

	private ImageView joinApplyDot, approvedDot;
		
	private LinearLayout familyInfoLayout, shareLayout, manageLayout;
	
	/**
	 * Created when the activity is constructed, so it is bound to the looper of that thread.
	 */
	Handler handler = new Handler();
	LoadingDialog loadingDialog;

	private void markMessagesRead(List<String> types) {
		// Does nothing when no user is logged in; the types list picks which message kinds the
		// database marks.
		User user = UserManager.getInstance().getCurrentUser();
		if (null != user) {
			MessageDbManager dbManager = MessageDbManager.getInstance(FamilySettingsActivity.this);
			dbManager.markAsRead(-1, types);
		}
	}
	
	private void loadFamilyMembers() {
		User user = UserManager.getInstance().getCurrentUser();
		FamilyInfo familyInfo = CurrentFamily.getFamilyInfo(user.user_id);
		if (null != familyInfo) {
			// The task gets the id as text, for example id 12 becomes "12", along with the family
			// info itself; no task starts when the current user has no family info.
			String familyId = familyInfo.id + "";
			new Thread(new FamilySettingsLoadTask(this, familyInfo, familyId)).start();
		}
	}
	
	private void loadHomeInfo() {		
		loadingDialog.show("正在获取相关信息");
		int familyId = CurrentFamily.getCurrentFamilyId();
		List<String> types = new ArrayList<String>();
		types.add("name");
		types.add("role");
		// The family id read above goes to the callback as well, so the callback knows which
		// family the reply belongs to.
		familyManager.requestHomeInfo("getHomeInfo", familyId, types, new FamilySettingsInfoCallback(this, familyId));
	}
	
	final void refreshView() {
		// An empty name leaves the text the view already shows instead of blanking it.
		if (!StringUtils.isEmpty(CurrentFamily.getCurrentFamilyName())) {
			familyNameView.setText(CurrentFamily.getCurrentFamilyName());
		}
		roleView.setText(CurrentFamily.isParent() ? "家长" : "成员");
		
		loadFamilyMembers();
		refreshMessageDots();
	}
	
	final void refreshMessageDots() {
		User user = UserManager.getInstance().getCurrentUser();
		if (null != user) {
			FamilyInfo familyInfo = CurrentFamily.getFamilyInfo(user.user_id);
			if (null != familyInfo) {								
				List<String> types = new ArrayList<String>();
				types.add("NEW_USER_JOIN_APPLY");
				MessageDbManager dbManager = MessageDbManager.getInstance(FamilySettingsActivity.this);
				// The join-application dot is limited to this family's id, while the approval dot
				// below queries with -1.
				if (dbManager.hasUnread(familyInfo.id, types)) {
					joinApplyDot.setVisibility(View.VISIBLE);
				} else {
					joinApplyDot.setVisibility(View.GONE);
				}

				// The same list is reused, so it must be cleared, or the second query would also
				// count unread join applications.
				types.clear();
				types.add("JOIN_APPLY_APPROVED");
				if (MessageDbManager.getInstance(FamilySettingsActivity.this).hasUnread(-1, types)) {
					approvedDot.setVisibility(View.VISIBLE);
				} else {
					approvedDot.setVisibility(View.GONE);				
				}
			}
		}
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.fragment_settings_tab_family;
	}

	@Override
	public void initData() {
		familyManager = FamilyManager.getInstance();
		loadingDialog = new LoadingDialog(this);
		
		approvedDot = (ImageView) findViewById(R.id.my_family_apply_approved_dot);
		joinApplyDot = (ImageView) findViewById(R.id.my_family_apply_dot);
		
		familyInfoLayout = (LinearLayout) findViewById(R.id.family_info_entry);
		familyInfoLayout.setOnClickListener(new FamilyInfoEntryListener(this));
		
		shareLayout = (LinearLayout) findViewById(R.id.share_family_entry);
		shareLayout.setOnClickListener(new ShareFamilyEntryListener(this));
		
		manageLayout = (LinearLayout) findViewById(R.id.manage_family_entry);
		manageLayout.setOnClickListener(new ManageFamilyEntryListener(this));
		
		titlebar = (CustomTitlebar) findViewById(R.id.family_titlebar_layout);
		titlebar.showBackOnly("家庭设置");
		titlebar.setButtonOnClickCallback(new FamilySettingsTitleCallback(this));
		familyNameView = (TextView) findViewById(R.id.family_number_textview);
		roleView = (TextView) findViewById(R.id.role_name_textview);
		logoView = (ImageView) findViewById(R.id.family_head_imageview);
		logoView.setBackgroundResource(R.drawable.home_default);
		actionButton = (Button) findViewById(R.id.exit_family_button);
		actionButton.setOnClickListener(new FamilyActionButtonListener(this));
		
		// 初始化UI
		refreshView();
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}
	
	public void registerMsgReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.cydalin.NEW_INCOMING_MSG");
		msgReceiver = new NewMsgEventReceiver(FamilySettingsActivity.this);
		registerReceiver(msgReceiver, filter);
	}
	
	public void unregisterMsgReceiver() {
		// The null check and the reset make a second call do nothing, and onDestroy calls this
		// every time.
		if (msgReceiver != null) {
			unregisterReceiver(msgReceiver);
			msgReceiver = null;
		}		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver stays registered from here until onDestroy, so the dots also update while
		// the screen is stopped.
		registerMsgReceiver();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.info("SettingsTabFragment", "onDestroy");
		unregisterMsgReceiver();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, not only the first, so returning to the screen shows the loading
		// dialog and fetches the name and role again.
		loadHomeInfo();
	}
}
