/*
 * Shown after a family has been created. It displays the info text from the intent and loads the
 * family icon from "family_url" asynchronously. When loading finishes, the family id as text and
 * the icon (or the bundled logo if loading failed) are passed to f.a. The resulting bitmap is
 * shown and saved under a path keyed by the family id. The scan button opens ScanDeviceActivity
 * and the home button opens MainActivity, and both finish this screen.
 */
package com.cydalin.ehouse.ui.settings.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.user.storage.AvatarPathHelper;
import com.cydalin.common.util.BitmapSaver;
import com.cydalin.common.util.Logger;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.device.activity.ScanDeviceActivity;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.google.zxing.qrcode.f;

public class CreateFamilySuccessActivity extends BaseActivity implements View.OnClickListener {

	private TextView infoView;
	private ImageView qrCodeView;
	private Button scanButton;
	private Button homeButton;
	private CustomTitlebar titlebar;
	private Bitmap qrBitmap;
	private int familyId;

	@Override
	public int getLayoutId() {
		return R.layout.activity_create_success;
	}

	@Override
	public void initData() {
		Intent intent = getIntent();

		infoView = (TextView) findViewById(R.id.create_success_info);
		scanButton = (Button) findViewById(R.id.create_success_scan);
		homeButton = (Button) findViewById(R.id.create_success_home);
		qrCodeView = (ImageView) findViewById(R.id.create_success_qr_code);

		infoView.setText(intent.getStringExtra("family_info"));
		
		try{
			// A missing extra gives -1, which is then passed on as the text "-1".
			familyId = intent.getIntExtra("family_id", -1); 
			String iconUrl = intent.getStringExtra("family_url");
			// loadImage returns at once and reports back when the image loads or fails. A null
			// result switches to the bundled logo.
			ImageLoader.getInstance().loadImage(iconUrl, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					showQrCode(loadedImage);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					showQrCode(null);
				}
			});
		}catch (Exception e) {
			Logger.errorWithCause("CreateFamilySuccessActivity", "创建二维码异常", e);
		}

		scanButton.setOnClickListener(this);
		homeButton.setOnClickListener(this);
		
		titlebar = (CustomTitlebar) findViewById(R.id.create_success_titlebar);
		titlebar.showTitle("创建家庭成功");
	}

	@Override
	public void initView() {
		
	}

	/**
	 * Called from the image loader callbacks; a null icon means the load failed.
	 */
	private void showQrCode(Bitmap iconBitmap) {
		try{
			if(iconBitmap != null){
				qrBitmap = f.a(Integer.toString(familyId),iconBitmap);  
			}else{
				// The fallback logo is decoded from resources again on every failed load.
				Bitmap bitmap_dft = BitmapFactory.decodeResource(getResources(), R.drawable.qr_code_logo) ;
				qrBitmap = f.a(Integer.toString(familyId),bitmap_dft);  
			}
			
			qrCodeView.setImageBitmap(qrBitmap);
			
			// Saved under a path keyed by familyId. A failure here or in building the bitmap is
			// only logged.
			BitmapSaver.save(qrBitmap, AvatarPathHelper.getFamilyImagePath(familyId));
		}catch (Exception e) {
			Logger.errorWithCause("CreateFamilySuccessActivity", "创建二维码异常", e);
		}
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create_success_scan:
			Intent intent = new Intent(this, ScanDeviceActivity.class);
			intent.putExtra("is_create_family", 3);
			startActivity(intent);
                        // Finishing keeps the back button from returning to this one-time success
                        // screen.
                        CreateFamilySuccessActivity.this.finish();
			break;
		case R.id.create_success_home:
			startActivity(new Intent(this, MainActivity.class));
                        CreateFamilySuccessActivity.this.finish();
			break;
		}
	}
}
