package com.cydalin.ehouse.ui.settings.activity;

import android.view.View;

/**
 * The area around the share channels closes the share list.
 */
class ShareBackListener implements View.OnClickListener {
	final ShareListActivity activity;

	ShareBackListener(ShareListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
