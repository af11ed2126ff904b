/*
 * Common base for the app's screens. It provides a loading dialog created on first use, with show,
 * update and dismiss helpers, plus long toasts. A fade transition is applied after every
 * startActivity and startActivityForResult. bindViews hands off to initView, which subclasses
 * override to find their views.
 */
package com.cydalin.ui;

import android.content.Intent;
import android.widget.Toast;

import com.cydalin.common.util.LoadingDialog;
import com.cydalin.spotmau.R;

/**
 * 该类继承于BaseActivity (com.cydalin.ui.BaseActivity, whose presenters its screens return). Its
 * screens find their views in initViews() or initView(); bindViews() runs initView().
 */
public abstract class BaseSpotmauCoreActivity extends BaseActivity {
	public static final String TAG = BaseSpotmauCoreActivity.class
			.getSimpleName();

	/**
	 * Created by the first showLoading or updateLoadingMessage and kept for the activity's life;
	 * dismissLoading does nothing before that.
	 */
	private LoadingDialog loadingDialog = null;

	public void showLoading(String text) {
		showLoadingWithFlag(text, false);
	}

	public void showLoadingWithFlag(String text, boolean isCancelable) {
		if (loadingDialog == null)
			loadingDialog = new LoadingDialog(this);
		loadingDialog.show(text, isCancelable);
	}

	public void showToast(int strId) {
		Toast.makeText(this, strId, Toast.LENGTH_LONG).show();
	}

	public void updateLoadingMessage(String text) {
		if (loadingDialog == null)
			loadingDialog = new LoadingDialog(this);
		loadingDialog.updateMessage(text);
	}

	public void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.close();
		}
	}

	@Override
	public void bindViews() {
		initView();
	}

	public void initView() {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// The transition override has to follow the start call to apply to that launch, so every
		// screen started through this class fades in and out.
		this.overridePendingTransition(R.anim.anim_fade_in,
				R.anim.anim_fade_out);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		this.overridePendingTransition(R.anim.anim_fade_in,
				R.anim.anim_fade_out);
	}

}
