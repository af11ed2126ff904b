/*
 * A menu of four rows: the first and fourth hand their clicks to an OtherPresenter created in
 * setUp, and the third opens FeedBackActivity. The activity overrides the base loading calls with
 * a ProgressDialog that it creates on demand, cancels in dismissLoading and dismisses in
 * onDestroy.
 */
package com.cydalin.ui.usr.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.base.BasePresenter;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.entrance.activity.FeedBackActivity;
import com.cydalin.ui.usr.presenter.OtherPresenter;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.spotmau.R;

public class OtherActivity extends BaseSpotmauActivity implements View.OnClickListener{

	/**
	 * Null until setUp runs; onClick dereferences it for the first and fourth rows.
	 */
	private OtherPresenter presenter = null;
	/**
	 * Created lazily by showLoading; set back to null after a cancel in dismissLoading or in
	 * onDestroy.
	 */
	private ProgressDialog progressDialog=null;

	@Override
	public int getLayoutId() {
		return R.layout.activity_other;
	}

	private CustomTitlebar titlebar;
	private RelativeLayout rowItemOne;
	private RelativeLayout rowItemTwo;
	private RelativeLayout rowFeedback; // 意见反馈
	private RelativeLayout rowItemFour;

	/**
	 * Resolves the text through ResourceUtils and shows it as a long toast.
	 */
	public void showToast2(int resId){
		Toast.makeText(this, ResourceUtils.getString(resId),Toast.LENGTH_LONG).show();
	}
	@Override
	public void showLoading(String message){
		// Skipped while finishing, so no dialog is opened for an activity that is closing.
		if(isFinishing()){
			return;
		}
		// One dialog is reused across calls, with only the message changing; setCancelable lets
		// the back key cancel it.
		if(progressDialog==null){
			progressDialog=new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(true);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}
	@Override
	public void initViews() {
		titlebar = (CustomTitlebar) this.findViewById(R.id.ctitlebar);
		titlebar.setTitles("", "其他");
		titlebar.setButtonOnClickCallback(new CustomTitlebar.CustomCallback() {
			@Override
			public void onButtonLeftCallback() {
				finish();
			}

			@Override
			public void onButtonRightCallback() {

			}
		});

		rowItemOne = (RelativeLayout) this.findViewById(R.id.rl_other_item_one);
		rowItemTwo = (RelativeLayout) this.findViewById(R.id.rl_other_item_two);
		rowFeedback = (RelativeLayout) this.findViewById(R.id.rl_other_item_three);
		rowItemFour = (RelativeLayout) this.findViewById(R.id.rl_other_item_four);

		rowItemOne.setOnClickListener(this);
		rowItemTwo.setOnClickListener(this);
		rowFeedback.setOnClickListener(this);
		rowItemFour.setOnClickListener(this);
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
		if(isFinishing()){
			return;
		}
		if(progressDialog!=null){
			// The dialog is dropped only if it was showing; one that was created but is hidden is
			// kept for the next showLoading.
			if(progressDialog.isShowing()){
				progressDialog.cancel();
				progressDialog=null;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed unconditionally here, unlike dismissLoading, which returns early while
		// finishing.
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog=null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.rl_other_item_one:
				presenter.onFirstItemClicked();
				break;
			case R.id.rl_other_item_three:
				startActivity(new Intent(this,FeedBackActivity.class));
				break;
			case R.id.rl_other_item_four:
				presenter.onFourthItemClicked();
				break;
		}
	}
}
