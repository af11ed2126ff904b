/*
 * Shows the join applications waiting for review for one family, either as a list or as a text
 * view saying there are none or that loading failed. Each time the activity starts or gets a new
 * intent, it reads the family id from the intent, falling back to the current family. It then
 * sends a request for that family's name and role, with a callback that holds this activity.
 * showApplyInfo switches between the list and the empty view. The presenter made in initView is
 * passed to the adapter in initData, so initView has to run first.
 */
package com.cydalin.ehouse.ui.settings.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.family.FamilyManager;
import com.cydalin.business.family.bean.FamilyApplyInfo;
import com.cydalin.business.family.bean.FamilyInfo;
import com.cydalin.business.family.util.CurrentFamily;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.settings.adapter.FamilyPermissionAdapter;
import com.cydalin.ehouse.ui.settings.presenter.FamilyPermissionPresenter;

import java.util.ArrayList;
import java.util.List;

public class FamilyPermissionActivity extends BaseActivity {
	
	private CustomTitlebar titlebar;
	private ListView listView;
	private TextView emptyView;
	private List<FamilyApplyInfo> applyInfos;
	
	FamilyPermissionPresenter presenter;
	
	private FamilyPermissionAdapter adapter;
	LoadingDialog loadingDialog;
	@Override
	public int getLayoutId() {
		return R.layout.activity_family_permission;
	}

	FamilyInfo familyInfo;
	int familyId;
	/**
	 * Stays -1 when the intent has no "send_type" extra, and keeps its previous value when
	 * handleIntent gets a null intent.
	 */
	private int sendType = -1;
	
	private void handleIntent(Intent data) {
		if (data != null) {
			sendType = data.getIntExtra("send_type", -1);
			familyId = data.getIntExtra("family_id", CurrentFamily.getCurrentFamilyId());
		} else {
			familyId = CurrentFamily.getCurrentFamilyId();
		}		
	}
	
	private void loadHomeInfo(int familyId) {		
		loadingDialog.show("正在获取相关信息");
		List<String> types = new ArrayList<String>();
		types.add("name");
		types.add("role");
		// Asks only for the name and role fields and does not wait for the reply, which goes to
		// the callback built around this activity.
		FamilyManager.getInstance().requestHomeInfo("getHomeInfo", familyId, types, new FamilyPermissionInfoCallback(this));
	}
	
	public void showApplyInfo(List<FamilyApplyInfo> applyInfos, boolean isok) {
		this.applyInfos = applyInfos;
		
		// A null list and an empty list both take the empty-view branch, so isok alone chooses
		// between the no-data text and the retry text.
		if (null != this.applyInfos && this.applyInfos.size() > 0) {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			adapter.setFamilyInfo(familyInfo);
			adapter.setData(this.applyInfos);
		} else {
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			if (isok) {
				emptyView.setText("暂无审核信息");
				// Disabled on success so taps on the empty text do nothing; only the failure text,
				// enabled below, lets the click listener set in initData fire.
				emptyView.setEnabled(false);
			} else {
				emptyView.setText("获取审核信息失败，请点击重试");
				emptyView.setEnabled(true);
			}
		}
	}

	@Override
	public void initData() {
		loadingDialog = new LoadingDialog(this);
		applyInfos = new ArrayList<FamilyApplyInfo>();
		
		titlebar = (CustomTitlebar) findViewById(R.id.family_apply_titlebar);
		titlebar.showBackOnly("申请审核");
		titlebar.setButtonOnClickCallback(new FamilyPermissionTitleCallback(this));
		
		listView = (ListView) findViewById(R.id.family_apply_listview);
		emptyView = (TextView) findViewById(R.id.family_aply_empty);
		emptyView.setOnClickListener(new FamilyPermissionRetryListener(this));
		
		adapter = new FamilyPermissionAdapter(FamilyPermissionActivity.this, presenter);
		listView.setAdapter(adapter);
	}

	@Override
	public void initView() {
		presenter = new FamilyPermissionPresenter(this);
	}

	@Override
	public BasePresenter getPresenter() {
		return presenter;
	}
	
	@Override
	public void onBackPressed() {		
		finish();
	}
	
	/**
	 * When the activity is reused, the new intent becomes its intent (onStart reads it again), its
	 * extras are read and the info is reloaded.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
		loadHomeInfo(familyId);
	}

	@Override
	protected void onStart() {
		super.onStart();
		handleIntent(getIntent());
		loadHomeInfo(familyId);		
	}
}
