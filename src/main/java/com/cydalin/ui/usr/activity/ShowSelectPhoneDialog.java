/*
 * Offers three options and hands the choice back to the caller under result code 1000, with extra
 * open_type set to 1001, 1002 or 1003 for the first, second or third option. Tapping the
 * surrounding container closes the screen without setting a result. The type_token extra picks the
 * variant: type 2 hides the first option and relabels the other two, and any other value keeps the
 * layout as it is.
 */
package com.cydalin.ui.usr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.BasePresenter;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.usr.utils.FamilyDialogs;
import com.cydalin.spotmau.R;

public class ShowSelectPhoneDialog extends BaseSpotmauActivity implements View.OnClickListener {

	private TextView optionFirst;
	private TextView optionSecond;
	private TextView optionThird;
	private LinearLayout containerLayout;

	/**
	 * IntentKey 取值
	 */
	private int dialogType = 1;

	private int readDialogType() {
		Intent intent = getIntent();
		// Falls back to 1 when there is no intent or no type_token extra.
		return intent != null ? intent.getIntExtra("type_token", 1) : 1;
	}

	private ImageView iconDialog;
	
	@Override
	public int getLayoutId() {
		return R.layout.show_select_phone_dialog_layout;
	}

	/**
	 * overridePendingTransition is called right after finish, so the close uses no enter animation
	 * and alpha_to_zero_300ms as the exit.
	 */
	private void finishWithAnimation() {
		// 淡出动画
		super.finish();
		overridePendingTransition(0, R.anim.alpha_to_zero_300ms);
	}
	
	public void returnResult(int openType) {
		Intent intent = new Intent();
		intent.putExtra("open_type", openType);
		// Result code 1000 is used for every choice, so the option is told apart only by
		// open_type.
		setResult(1000, intent);
		finishWithAnimation();
	}

	@Override
	public void initViews() {
		findViews();
		setClickListeners();
	}

	public void setFirstOptionVisibility(int visibility) {
		optionFirst.setVisibility(visibility);
	}

	public void setSecondOptionText(String text) {
		optionSecond.setText(text);
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}

	public void setThirdOptionText(String text) {
		optionThird.setText(text);
	}

	protected void findViews() {
		iconDialog = (ImageView) findViewById(R.id.show_select_phone_dialog_bg_id);
		containerLayout = (LinearLayout) findViewById(R.id.rl_id);
		optionFirst = (TextView) findViewById(R.id.first_id);
		optionSecond = (TextView) findViewById(R.id.second_id);
		optionThird = (TextView) findViewById(R.id.third_id);
	}

	protected void setClickListeners() {
		containerLayout.setOnClickListener(this);
		optionFirst.setOnClickListener(this);
		optionSecond.setOnClickListener(this);
		optionThird.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_id:
			finishWithAnimation();
			break;
		case R.id.first_id:
			returnResult(1001);
			break;
		case R.id.second_id:
			// The second option returns 1002 only if FamilyDialogs.canUseCamera allows it.
			// Otherwise it shows a tip through updateLoadingMessage and closes with no result.
			if(FamilyDialogs.canUseCamera(this)){
				returnResult(1002);
			}else{
				updateLoadingMessage(ResourceUtils.getString(
						R.string.str_add_device_mainwifi_change_tip));
				finishWithAnimation();
			}
			break;
		case R.id.third_id:
			returnResult(1003);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, so this call precedes
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		dialogType = readDialogType();
		if(dialogType == 2){
			setFirstOptionVisibility(View.GONE);
			setSecondOptionText(ResourceUtils.getString(R.string.usr_logout));
			setThirdOptionText(ResourceUtils.getString(R.string.usr_deal_set));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
