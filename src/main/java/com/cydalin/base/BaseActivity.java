/*
 * Abstract Android activity base that runs a fixed setup sequence for subclasses and forwards each
 * lifecycle callback to the subclass's presenter when one exists. onCreate registers the activity
 * with the AppManager singleton, sets the layout from getLayoutId, then calls initView and
 * initData before the presenter's onCreate, so views exist during initData. Start, stop,
 * back-press and destroy events are also reported to AppManager. One lazily created LoadingDialog
 * backs showMessage and hideMessage.
 */
package com.cydalin.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.base.BasePresenter;

import com.cydalin.common.util.LoadingDialog;
import com.cydalin.main.AppManager;

public abstract class BaseActivity extends Activity {

	/**
	 * 弹出信息框
	 */
	private LoadingDialog messageDialog = null;

	/**
	 * 显示信息
	 */
	public void showMessage(String message) {
		// The dialog is built on first use and reused afterwards, so repeated calls show the same
		// instance rather than creating new ones.
		if (messageDialog == null) {
			messageDialog = new LoadingDialog(this);
		}
		messageDialog.show(message, false);
	}

	/**
	 * 隐藏信息框
	 */
	public void hideMessage() {
		// Calling this before any showMessage does nothing, because the dialog only exists after
		// showMessage has run.
		if(messageDialog != null)
			this.messageDialog.dismiss();
	}

	/**
	 * Same as hideMessage: takes the waiting dialog down.
	 */
	public void cancelProgressDialog() {
		hideMessage();
	}

	/**
	 * 获取对应布局中的ID
	 */
	public abstract int getLayoutId();
	/**
	 * 初始化View
	 */
	public void initView(){}
	/**
	 * 初始化数据
	 */
	public abstract void initData();
	
	/**
	 * 获取对应的Presenter
	 */
	public abstract BasePresenter getPresenter();




	@Override
	public void onBackPressed() {
		super.onBackPressed();
		AppManager.getInstance().onActivityBackPressed(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * 将当前BaseActivity交给AppManager管理
		 */
		AppManager.getInstance().addActivity(this);
		setContentView(getLayoutId());
		initView();
		/**
		 * 初始化一些本地数据
		 */
		initData();
		// The presenter is optional; every lifecycle hook checks getPresenter for null before
		// forwarding to it.
		if(getPresenter() != null){
			getPresenter().onCreate();
		}
	}

	@Override
	protected void onDestroy() {
		// Teardown reverses setup: the presenter goes first, then AppManager removal, then the
		// framework call.
		if (getPresenter() != null) {
			getPresenter().onDestroy();
		}
		AppManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (getPresenter() != null) {
			getPresenter().onPause();
		}
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (getPresenter() != null) {
			getPresenter().onRestart();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (getPresenter() != null) {
			getPresenter().onResume();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		AppManager.getInstance().onActivityStarted(this);
		if (getPresenter() != null) {
			getPresenter().onStart();
		}
	}

	@Override
	protected void onStop() {
		if (getPresenter() != null) {
			getPresenter().onStop();
		}
		AppManager.getInstance().onActivityStopped(this);
		super.onStop();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// enter / exit transition animations
		overridePendingTransition(2130968576, 2130968578);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(2130968576, 2130968578);
	}
}
