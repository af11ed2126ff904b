/*
 * Shows the blacklisted members of one family. The family id comes from the "family_id" extra and
 * otherwise from CurrentFamily. initView creates the presenter, and initData gives it to the
 * adapter. The presenter sends the list back through setMembers, which refreshes the adapter and
 * switches the empty placeholder on or off.
 */
package com.cydalin.ehouse.ui.settings.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.family.bean.FamilyMemberInfo;
import com.cydalin.business.family.helper.CurrentFamily;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.settings.adapter.FamilyBlackAdapter;
import com.cydalin.ehouse.ui.settings.presenter.FamilyBlackPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 家庭黑名单界面
 */
public class FamilyBlackActivity extends BaseActivity {

	private CustomTitlebar titlebar;

	private LinearLayout emptyView;

	private ListView listView;

	private List<FamilyMemberInfo> members;

	private FamilyBlackPresenter presenter;
	
	private FamilyBlackAdapter adapter;
	
	private int familyId;

	
	/**
	 * The placeholder is visible for a null list or a list with no entries, and hidden otherwise.
	 */
	private void updateEmptyView() {
		if ((members == null) || (members.size() <= 0)) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	private void loadFamilyId(){
		Intent intent = getIntent();
		if( intent != null ){
			// If the extra is absent, the current family's id is used; the else branch applies the
			// same default when there is no intent.
			familyId = intent.getIntExtra("family_id", CurrentFamily.getFamilyId());
		}else{
			familyId = CurrentFamily.getFamilyId();
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_family_black;
	}

	/**
	 * Replaces the held list, pushes it to the adapter and recomputes the placeholder, so the
	 * screen always matches the last list delivered.
	 */
	public void setMembers(List<FamilyMemberInfo> members) {
		this.members = members;
		adapter.setData(members);
		updateEmptyView();
	}

	@Override
	public void initData() {
		loadFamilyId();
		// Starts with an empty list, so the placeholder shows until setMembers delivers data.
		members = new ArrayList<FamilyMemberInfo>();
		titlebar = (CustomTitlebar) findViewById(R.id.family_black_titlebar);
		titlebar.showBackTitle("黑名单");
		titlebar.setButtonOnClickCallback(new FamilyBlackBackListener(this));
		listView = (ListView) findViewById(R.id.family_black_list);
		// The adapter gets whatever the presenter field holds at this moment, so initView must
		// already have run for it to receive the presenter.
		adapter = new FamilyBlackAdapter(this, members, presenter);
		listView.setAdapter(adapter);
		emptyView = (LinearLayout) findViewById(R.id.family_black_empty);
		updateEmptyView();
	}

	@Override
	public void initView() {
		presenter = new FamilyBlackPresenter(this);
	}

	@Override
	public BasePresenter getPresenter() {
		return presenter;
	}
	
	/**
	 * Returns the id chosen by loadFamilyId, which is 0 until initData has run.
	 */
	public int getFamilyId(){
		return this.familyId ;
	}
}
