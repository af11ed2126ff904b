/*
 * Edits either the family name or the family description, chosen by the "from_type" extra (0 for
 * name, 1 for description). initData reads the mode, wires the save, text-watch and clear actions
 * to helper listeners, and refreshView fills the field with the stored value. submitInput checks
 * the network, rejects an empty name and sends an update with only the edited field set.
 * SaveHomeNameCallback receives the result.
 */
package com.cydalin.ehouse.ui.settings.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.family.FamilyManager;
import com.cydalin.business.family.bean.FamilyInfo;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.ehouse.R;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.utils.TokenUtils;

/**
 * 此类是设置家名称的界面和设置家描述的界面
 */
public class FamilyInfoActivity extends BaseActivity {
	private CustomTitlebar titlebar;
	EditText inputEdit;
	ImageView clearButton;
	private TextView labelView;
	LoadingDialog progressDialog;
	String homeName;
	String homeDesc;
	User currentUser;

	int fromType = -1;// 0表示设置家庭名称，1表示设置家庭描述

	/**
	 * Only the name must be non-empty. For example, fromType 1 with "" sets homeDesc to "" and
	 * homeName to null and still sends the update.
	 */
	final void submitInput(String in) {
		if (!NetworkUtils.isConnected(this)) {
			progressDialog.showMessage("网络未连接，请检查网络设置");
			return;
		}

		if (fromType == 0 && StringUtils.isEmpty(in)) {
			progressDialog.showMessage("请输入家庭名称");
			return;
		}
		// With fromType -1 neither branch runs, so homeName and homeDesc keep their earlier values
		// (null at first).
		if (fromType == 0) {
			homeName = in;
			homeDesc = null;
		} else if (1 == fromType) {
			homeDesc = in;
			homeName = null;
		}
		progressDialog.showLoading("正在修改家庭名称");
		// The update targets FamilyManager.getFamilyId(), not the family looked up for the user in
		// refreshView, and always uses the "setHomeName" token whichever field changed.
		FamilyManager.getService().updateFamily("setHomeName", FamilyManager.getFamilyId(), 
				homeName, 
				null, 
				homeDesc,
				new SaveHomeNameCallback(this));

	}

	private void readFromType() {
		Intent intent = getIntent();
		if (intent != null) {
			fromType = intent.getIntExtra("from_type", -1);
		}
	}

	private void refreshView() {

		// Returns early when there is no mode or no user with a positive id, which leaves the
		// generic title and an empty field from initData.
		if (-1 == fromType) {
			return;
		}
		currentUser = TokenUtils.getCurrentUser();
		if (currentUser == null || currentUser.user_id <= 0) {
			return;
		}
		FamilyInfo info = FamilyManager.getFamilyInfo(currentUser.user_id);
		switch (fromType) {
		case 0:
			titlebar.setBackTxt("家庭名称");
			labelView.setText("家庭名称:");
			inputEdit.setHint("请输入家庭名称");
			if (info != null && !StringUtils.isEmpty(info.name)) {
				inputEdit.setText(info.name);
				clearButton.setVisibility(View.VISIBLE);
				// Puts the cursor at the end of the prefilled text so that typing appends to it.
				inputEdit.setSelection(info.name.length());
			} else {
				clearButton.setVisibility(View.GONE);
			}
			break;
		case 1:
			titlebar.setBackTxt("家庭描述");
			labelView.setText("家庭描述:");
			inputEdit.setHint("请输入家庭描述");
			if (info != null && !StringUtils.isEmpty(info.desc)) {
				inputEdit.setText(info.desc);
				clearButton.setVisibility(View.VISIBLE);
				inputEdit.setSelection(info.desc.length());
			} else {
				clearButton.setVisibility(View.GONE);
			}
			break;
		}

	}

	@Override
	public int getLayoutId() {

		return R.layout.activity_home_desc;
	}

	@Override
	public void initData() {
		readFromType();
		progressDialog = new LoadingDialog(this);
		titlebar = (CustomTitlebar) findViewById(R.id.home_name_titlebar);
		// This title is generic; refreshView then replaces it with the name or description label
		// for the chosen mode.
		titlebar.showBackAndRightText("设置家庭名称", "保存");
		titlebar.setButtonOnClickCallback(new FamilyInfoSaveListener(this));
		titlebar.setRightTxtColor(R.color.color_light_blue); 
                
		inputEdit = (EditText) findViewById(R.id.home_name_input);
		clearButton = (ImageView) findViewById(R.id.home_name_clear);
		labelView = (TextView) findViewById(R.id.home_name_label);
		inputEdit.addTextChangedListener(new FamilyInfoTextWatcher(this));
		clearButton.setOnClickListener(new FamilyInfoClearListener(this));
		refreshView();
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}

}
