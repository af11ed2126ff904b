/*
 * Shows a QR code for the user id passed in the intent, with that user's avatar as a round centre
 * logo. bindViews binds the image view and then reads the intent. loadQrCode asks ImageLoader for
 * the avatar, and QrCodeLoadCallback runs showQrCode on a new thread whether or not the load
 * succeeds. showQrCode encodes on that thread and posts only the finished bitmap to the view
 * through the handler.
 */
package com.cydalin.ui.usr.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.cydalin.common.util.ImageUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.main.App;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.view.CustomTitlebar;

import app.base.BasePresenter;
import app.qrcode.QrCodeEncoder;

public class UserQRCodeActivity extends BaseActivity {

	private CustomTitlebar titlebar;
	private ImageView qrcodeView;
	@Override
	public int getLayoutId() {
		return R.layout.activity_user_qrcode;
	}

	/**
	 * Created along with the activity, which Android constructs on the main thread, so runnables
	 * posted here update qrcodeView on the UI thread.
	 */
	private Handler handler = new Handler();

	private void loadFromIntent() {
		Intent intent = getIntent();
		if (intent == null) {
			finish();
			return;
		}

		int userId = intent.getIntExtra("userId", -1);
		String userAvatar = intent.getStringExtra("avatar");
		// A missing userId extra reads as -1 and closes the screen; a null avatar string is still
		// passed on to the loader.
		if (-1 == userId) {
			finish();
			return;
		}
		loadQrCode(userId, userAvatar);
	}

	final void showQrCode(Bitmap avatarBitmap, String userStr) {
		if (avatarBitmap == null) {
			// Null means the avatar load failed, so the default head image is used as the logo
			// instead.
			avatarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.chcd_headimage_logged);
		}

		Bitmap circleAvatar = ImageUtils.toCircleAvatar(avatarBitmap);
		if (circleAvatar != null) {
			final String currentUserId = App.getInstance().getConfig().getUserId();
			// The payload joins the shown user's id and the current user's id: user 42 viewed by
			// user "7" encodes "42#userid#7", drawn at 600 by 600 pixels.
			final Bitmap qrBitmap = QrCodeEncoder.encodeWithLogo(userStr + "#userid#" + currentUserId, circleAvatar, 600, 600);
			if (qrBitmap != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						qrcodeView.setBackgroundResource(R.drawable.transparent);
						qrcodeView.setImageBitmap(qrBitmap);
					}
				});
			}
		}
		// The round logo is recycled once encoding is done; when encoding returns null nothing is
		// posted and the view keeps its background.
		if (circleAvatar != null) {
			circleAvatar.recycle();
		}
	}

	private void loadQrCode(int userId, String userAvatar) {
		final String userStr = userId + "";
		ImageLoader.loadImage(
				this,
				userAvatar,
				null,
				null,
				new QrCodeLoadCallback(this, userStr));
	}

	@Override
	public void bindViews() {
		titlebar = (CustomTitlebar) findViewById(R.id.tb_userqrcode_titlebar);
		titlebar.showBackAndTitle(ResourceUtils.getString(R.string.userinfo_qrcode));
		titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
			@Override
			public void onButtonClick(CustomTitlebar.ButtonType button, View v) {
				switch (button) {
					case LeftimgBtn:
						finish();
						break;
				}
			}
		});

		qrcodeView = (ImageView) findViewById(R.id.iv_userqrcode_qrcode);
		// Runs last so that qrcodeView is bound before the posted update uses it.
		loadFromIntent();
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}
}
