package com.cydalin.ehouse.ui.settings.activity;

import android.content.Intent;
import android.view.View;

import com.cydalin.ui.entrance.activity.MainActivity;

/**
 * The finish button of the setup-finished screen opens the main screen and closes this one, as
 * the back key does.
 */
class FinishSettingButtonListener implements View.OnClickListener {
	final FinishSettingActivity activity;

	FinishSettingButtonListener(FinishSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, MainActivity.class));
		activity.finish();
	}
}
