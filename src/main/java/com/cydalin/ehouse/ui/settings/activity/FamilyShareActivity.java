/*
 * Shows the current family's QR code with a share button. initData sets a default image, wires the
 * title bar and the button, then starts a background task that gets this activity and the family's
 * info and id. If the current user has no family info, no task runs and the default image stays.
 */
package com.cydalin.ehouse.ui.settings.activity;

import android.os.Handler;
import android.widget.Button;
import android.widget.ImageView;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.family.bean.FamilyInfo;
import com.cydalin.business.family.manager.FamilyManager;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.ehouse.R;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.utils.TokenUtils;

public class FamilyShareActivity extends BaseActivity {

	private CustomTitlebar titlebar;
	private Button shareButton;
	ImageView qrView;
	/** File of the family QR code written by the load task, null until it is ready. */
	String qrPath;

	/**
	 * Bound to the looper of the thread that constructs the activity.
	 */
	Handler handler = new Handler();

	private void loadShareInfo() {
		User user = TokenUtils.getCurrentUser();
		FamilyInfo familyInfo = FamilyManager.getFamilyInfo(user.user_id);
		if (null != familyInfo) {
			// The id is turned into text before the task gets it, for example 7 becomes "7".
			String familyId = familyInfo.id + "";
			new Thread(new FamilyShareLoadTask(this, familyInfo, familyId)).start();
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_family_qr_share;
	}

	@Override
	public void initData() {

		titlebar = (CustomTitlebar) findViewById(R.id.family_qr_titlebar);
		titlebar.showBackOnly("分享家庭");
		titlebar.setButtonOnClickCallback(new FamilyShareTitleCallback(this));

		qrView = (ImageView) findViewById(R.id.family_qr_imageview);
		qrView.setBackgroundResource(R.drawable.home_default);
		shareButton = (Button) findViewById(R.id.share_family_button);
		shareButton.setOnClickListener(new ShareFamilyButtonListener(this));

		loadShareInfo();
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}
}
