package com.cydalin.ehouse.ui.settings.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

/**
 * Share button of the family share screen: opens the share channels with the family QR code.
 * Until the QR code is ready there is nothing to share.
 */
class ShareFamilyButtonListener implements View.OnClickListener {
	final FamilyShareActivity activity;

	ShareFamilyButtonListener(FamilyShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.qrPath == null) {
			Toast.makeText(activity, "二维码尚未生成", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(activity, ShareListActivity.class);
		intent.putExtra(ShareListActivity.EXTRA_IMAGE_PATH, activity.qrPath);
		activity.startActivity(intent);
	}
}
