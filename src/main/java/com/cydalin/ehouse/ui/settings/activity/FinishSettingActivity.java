/*
 * Last step of setup: shows the family name passed in the "homeName" extra and the phone number of
 * the last logged-in user, and sends back presses to the main screen.
 */
package com.cydalin.ehouse.ui.settings.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.user.bean.User;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.core.db.bean.DBUser;
import com.cydalin.ehouse.R;
import com.cydalin.ui.entrance.activity.MainActivity;

public class FinishSettingActivity extends BaseActivity {

	private CustomTitlebar titlebar;
	private TextView phoneView, homeNameView;
	private Button finishButton;
		
	private void showHomeName(String homeName) {
		homeNameView.setText(homeName);
		
		User lastUser = DBUser.getLastLoginUser();
		// If there is no such user, or the id is 0 or below, the phone view keeps its layout text.
		if (null != lastUser && lastUser.id > 0) {
			phoneView.setText(lastUser.phone);
		}
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_setting_finish;
	}

	@Override
	public void initData() {
				
		titlebar = (CustomTitlebar) findViewById(R.id.finish_setting_titlebar);
		titlebar.showTitleOnly("设置完成");
		
		phoneView = (TextView) findViewById(R.id.finish_phonenumber_text);
		homeNameView = (TextView) findViewById(R.id.finish_familyname_text);
		finishButton = (Button) findViewById(R.id.finish_setting_button);
		finishButton.setOnClickListener(new FinishSettingButtonListener(this));
		
		// 显示家庭名称
		showHomeName(getIntent().getStringExtra("homeName"));
	}

	@Override
	public BasePresenter getPresenter() {		
		return null;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		// Releasing back opens MainActivity and finishes this screen. Returning true keeps
		// super.onKeyUp, and with it the default back handling, from seeing the key. Other keys go
		// to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(FinishSettingActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}
}
