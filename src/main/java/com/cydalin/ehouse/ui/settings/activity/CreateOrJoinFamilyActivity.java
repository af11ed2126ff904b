/*
 * Entry screen that lets the user choose between creating a family and joining one. Each choice
 * starts its own activity and leaves this screen on the stack. Leaving with Back takes two presses
 * within two seconds, and the first press shows a toast.
 */
package com.cydalin.ehouse.ui.settings.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.ehouse.R;
import com.cydalin.ui.settings.activity.CreateFamilyActivity;
import com.cydalin.ui.usr.activity.FamilySearchActivity;

public class CreateOrJoinFamilyActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout createLayout;
	private LinearLayout joinLayout;
	private CustomTitlebar titlebar;
	/**
	 * With 0 as the start value, the first Back press is always more than 2000 ms after it, so the
	 * toast is shown first.
	 */
	private long lastBackTime = 0;
 

	@Override
	public int getLayoutId() {
		return R.layout.activity_join_or_create;
	}

	@Override
	public void initData() {
		createLayout = (LinearLayout) findViewById(R.id.join_or_create_create);
		createLayout.setOnClickListener(this);
		joinLayout = (LinearLayout) findViewById(R.id.join_or_create_join);
		joinLayout.setOnClickListener(this);
		titlebar = (CustomTitlebar) findViewById(R.id.join_or_create_titlebar);
		titlebar.showTitleOnly("欢迎使用斑点猫");
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}



	@Override
	public void onBackPressed() {
		long time = System.currentTimeMillis();
		// Example: a press at time t shows the toast and stores t. A second press at t+1500 falls
		// through to the default Back handling, while a press at t+2500 shows the toast again and
		// restarts the window.
		if (time - lastBackTime > 2000) {
			Toast.makeText(this, getString(R.string.toast_exit_edit_device), Toast.LENGTH_SHORT).show();
			lastBackTime = time;
		} else {

			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.join_or_create_create:

			startActivity(new Intent(this, CreateFamilyActivity.class));

			break;
		case R.id.join_or_create_join:
			startActivity(new Intent(this, FamilySearchActivity.class));
			break;
		}
	}
}
