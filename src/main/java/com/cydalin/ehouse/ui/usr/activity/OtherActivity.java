/*
 * A menu page with four clickable rows. Two rows are forwarded to an OtherPresenter, one opens the
 * feedback page, and the second item row has a listener but no case. The presenter is built in
 * initView and handed out by getPresenter. showMessage and hideMessage are overridden to drive one
 * lazily created, cancelable spinner ProgressDialog. onDestroy dismisses that dialog.
 */
package com.cydalin.ehouse.ui.usr.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.entrance.activity.FeedBackActivity;
import com.cydalin.ehouse.ui.usr.presenter.OtherPresenter;

/**
 * <p>其他
 */

public class OtherActivity extends BaseActivity implements View.OnClickListener {
    private CustomTitlebar titlebar;

    /**
     * Null until initView runs; onClick dereferences it for item one and item three.
     */
    private OtherPresenter presenter = null;

    private RelativeLayout itemOneLayout;
    private RelativeLayout itemTwoLayout;
    private RelativeLayout feedbackLayout;
    private RelativeLayout itemThreeLayout;
    private ProgressDialog progressDialog = null;

    /**
     * Shows a long toast whose text is looked up through ResourceUtils.
     */
    public void showToast(int resId) {
        Toast.makeText(this, ResourceUtils.getString(resId), Toast.LENGTH_LONG).show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_other;
    }


    @Override
    public void showMessage(String msg) {
        // No dialog is created or shown once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        // The dialog is reused, so later calls only replace the message until hideMessage drops
        // it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
        }

        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.other_item_one_layout:
                presenter.onItemOneClick();
                break;
            case R.id.other_feedback_layout://意见反馈
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
            case R.id.other_item_three_layout:
                presenter.onItemThreeClick();
                break;
            // Clicks on other_item_two_layout reach this branch and do nothing.
            default:
                break;
        }
    }

    @Override
    public void initData() {
        titlebar = (CustomTitlebar) findViewById(R.id.other_titlebar);
        titlebar.showTitleWithBack("其他");
        titlebar.setButtonOnClickCallback(new OtherBackListener(this));

        itemOneLayout = (RelativeLayout) findViewById(R.id.other_item_one_layout);
        itemTwoLayout = (RelativeLayout) findViewById(R.id.other_item_two_layout);
        feedbackLayout = (RelativeLayout) findViewById(R.id.other_feedback_layout);
        itemThreeLayout = (RelativeLayout) findViewById(R.id.other_item_three_layout);
        itemOneLayout.setOnClickListener(this);
        itemTwoLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        itemThreeLayout.setOnClickListener(this);
    }

    @Override
    public void initView() {
        presenter = new OtherPresenter(this);
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void hideMessage() {
        // Skipped while finishing; onDestroy still dismisses the dialog afterwards.
        if (isFinishing()) {
            return;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            // Dropping the reference makes the next showMessage build a fresh dialog.
            progressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // A dialog that is still showing is dismissed here so it is not left attached to the
        // window of a destroyed activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

}
