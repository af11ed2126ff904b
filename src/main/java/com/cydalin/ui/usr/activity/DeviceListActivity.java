/*
 * Shows four device rows and passes row taps to an OtherPresenter, which setUp builds and
 * getPresenter returns. All rows share one listener that forwards to onClick, which dispatches by
 * view id. showLoading and dismissLoading manage a single spinner dialog that is created on demand
 * and dropped once cancelled.
 */
package com.cydalin.ui.usr.activity;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.RelativeLayout;

import app.base.BasePresenter;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.usr.presenter.OtherPresenter;
import com.cydalin.spotmau.R;

public class DeviceListActivity extends BaseSpotmauActivity  {

	//定义布局对象
	private RelativeLayout firstItemLayout;//第一行Layout
	private RelativeLayout secondItemLayout;//第二行Layout
	private RelativeLayout thirdItemLayout;//第三行Layout
	private RelativeLayout fourthItemLayout;//第四行Layout
	
	private OtherPresenter presenter = null;
	
	private ProgressDialog progressDialog = null;
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_deviceslist;
	}

	@Override
	public void showLoading(String msg) {

		// No dialog is opened while the activity is finishing, so a late loading call cannot put a
		// dialog over a closing screen.
		if (!DeviceListActivity.this.isFinishing()) {
			// Built once and reused while it exists; later calls only replace the message before
			// showing.
			if (progressDialog == null) {

				progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(true);
			}
			progressDialog.setMessage(msg);
			progressDialog.show();
		}
	}

	@Override
	public void initView() {
		// 引用XML数据
		firstItemLayout = (RelativeLayout) findViewById(R.id.first_item_layout);
		secondItemLayout = (RelativeLayout) findViewById(R.id.second_item_layout);
		thirdItemLayout = (RelativeLayout) findViewById(R.id.third_item_layout);
		fourthItemLayout = (RelativeLayout) findViewById(R.id.fourth_item_layout);
	
		//设置Item对象监听器
		firstItemLayout.setOnClickListener(clickListener);
		secondItemLayout.setOnClickListener(clickListener);
		thirdItemLayout.setOnClickListener(clickListener);
		fourthItemLayout.setOnClickListener(clickListener);
	}
	
	@Override
	public void setUp() {
		presenter = new OtherPresenter(this);
	}
	
	@Override
	public BasePresenter getPresenter() {
		return presenter;
	}

	@Override
	public void dismissLoading() {

		if (progressDialog != null
				&& progressDialog.isShowing()) {
			progressDialog.cancel();
			// Clearing the field makes the next showLoading build a new dialog instead of reusing
			// the cancelled one.
			progressDialog = null;
		}
	}
	
	// 声明一个click监听器，用OnClick方法来实现点击事件的监听
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeviceListActivity.this.onClick(v);
			}
		};


		public void onClick(View v) {
			// Dispatch is by view id, so a row reaches the presenter only if its id is listed
			// here.
			switch (v.getId()) {
			case R.id.first_item_layout:
				presenter.onFirstItemClicked();
				break;
			case R.id.fourth_item_layout:
				presenter.onFourthItemClicked();
				break;
			default:
				break;
			}
		}
}
