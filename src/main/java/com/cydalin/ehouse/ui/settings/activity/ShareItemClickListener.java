/*
 * Resolves the tapped grid position to a share launcher from ShareManagerFactory. It shares the
 * image path the list was started with, titled with the app name and with empty text, after
 * ShareHelper shows a progress dialog.
 */
package com.cydalin.ehouse.ui.settings.activity;

import android.view.View;
import android.widget.AdapterView;

import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.settings.util.ShareHelper;
import com.cydalin.spotmau.share.ShareLauncher;
import com.cydalin.spotmau.third.share.bean.ShareParams;
import com.cydalin.spotmau.thirdparty.share.ShareManagerFactory;

/**
 * A share channel of the grid (in the order of ShareListActivity's items: QQ, QZone, WeChat
 * moments, WeChat, Weibo) shares the image the list was opened with.
 */
class ShareItemClickListener implements AdapterView.OnItemClickListener {
	final ShareListActivity activity;

	ShareItemClickListener(ShareListActivity activity) {
		this.activity = activity;
	}

	/**
	 * Positions 0 to 4 must match the item order of the grid; any other position gives null, and
	 * the click does nothing.
	 */
	ShareLauncher launcherAt(int position) {
		switch (position) {
			case 0:
				return ShareManagerFactory.createQQShareManager(activity);
			case 1:
				return ShareManagerFactory.createQZoneShareManager(activity);
			case 2:
				return ShareManagerFactory.createWeChatMomentsShareManager(activity);
			case 3:
				return ShareManagerFactory.createWeChatShareManager(activity);
			case 4:
				return ShareManagerFactory.createWeiboShareManager(activity);
			default:
				return null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ShareLauncher launcher = launcherAt(position);
		if (launcher == null) {
			return;
		}
		// The path comes from EXTRA_IMAGE_PATH, which ShareFamilyButtonListener sets only once the
		// QR file exists.
		String imagePath = activity.getIntent().getStringExtra(ShareListActivity.EXTRA_IMAGE_PATH);
		ShareHelper.showProgressDialog(activity);
		launcher.launchShare(activity, ShareParams.createImageShareParams(
				activity.getString(R.string.app_name), "", imagePath));
	}
}
