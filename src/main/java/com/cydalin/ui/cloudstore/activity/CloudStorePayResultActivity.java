/*
 * Shows the outcome of a cloud storage payment, with an icon, two hint lines and buttons that
 * depend on the boolean "result" extra read in onCreate. On a success, the primary button returns
 * to the caller; on a failure, it lets the user pay again. The secondary button, shown only on
 * failure, and the title bar back button both end the flow. Leaving with RESULT_OK also posts a
 * PayEvent on the EventBus, which is how the pay screen and other listeners learn the flow is
 * done.
 */
package com.cydalin.ui.cloudstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BasePresenter;

import com.cydalin.common.event.EventBus;
import com.cydalin.common.event.PayEvent;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.view.CustomTitlebar;

public class CloudStorePayResultActivity extends BaseActivity implements View.OnClickListener {
    private CustomTitlebar titlebar;
    private Button primaryButton, secondaryButton;
    private TextView hintText1, hintText2;
    private ImageView resultIcon;

    private boolean paySuccess = false;

    private void initResult() {
        Intent intent = getIntent();
        // A missing extra reads as false, so the failure layout is the default.
        paySuccess = intent.getBooleanExtra("result", false);
        refreshView();
    }

    /**
     * On failure no result is set, so the caller gets the default canceled result and keeps its
     * pay screen open for another attempt.
     */
    private void onConfirm() {
        if (paySuccess) {
            EventBus.getInstance().post(new PayEvent(Activity.RESULT_OK, null));
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    /**
     * Reports RESULT_OK and posts the PayEvent even after a failed pay, so the caller treats the
     * flow as finished and closes.
     */
    private void onReturn() {
        setResult(Activity.RESULT_OK);
        EventBus.getInstance().post(new PayEvent(Activity.RESULT_OK, null));
        finish();
    }

    private void refreshView() {
        // The hint template takes the success or failure word, and the whole string is coloured
        // with the remind colour on success or the alert colour on failure.
        SpannableString ss1 = new SpannableString(ResourceUtils.getString(R.string.clouds_pay_result_hint, paySuccess ? ResourceUtils.getString(R.string.clouds_pay_result_succ1) : ResourceUtils.getString(R.string.clouds_pay_result_fail1)));
        ss1.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(paySuccess ? R.color.public_color_text_remind : R.color.public_color_text_alert)), 0, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        hintText1.setText(ss1);
        hintText2.setText(paySuccess ? ResourceUtils.getString(R.string.clouds_pay_result_succ2) : ResourceUtils.getString(R.string.clouds_pay_result_fail2));
        resultIcon.setBackgroundResource(paySuccess ? R.drawable.cloud_pay_success : R.drawable.cloud_pay_fail);
        primaryButton.setText(paySuccess ? ResourceUtils.getString(R.string.clouds_pay_result_return) : ResourceUtils.getString(R.string.clouds_pay_result_payagain));
        // The second button exists only for a failure, where the primary button means "pay again".
        secondaryButton.setVisibility(paySuccess ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cloudspay_result1://成功是返回，失败是重新支付
                onConfirm();
                break;
            case R.id.btn_cloudspay_result2://失败才有的按钮，直接结束结算流程返回去。
                onReturn();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initResult();
    }

    @Override
    public void bindViews() {
        titlebar = (CustomTitlebar) findView(R.id.tb_cloudspay_result);
        titlebar.showBackAndTitle(ResourceUtils.getString(R.string.clouds_pay_result_title));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View view) {
                switch (type) {
                    case LeftimgBtn:
                        // The back button acts like the secondary button, so going back always
                        // ends the flow with RESULT_OK.
                        onReturn();
                        break;
                    default://其他按钮不处理
                        break;
                }

            }
        });

        hintText1 = (TextView) findView(R.id.tv_cloudspay_hint1);
        hintText2 = (TextView) findView(R.id.tv_cloudspay_hint2);
        resultIcon = (ImageView) findView(R.id.iv_cloudspay_result);

        primaryButton = (Button) findView(R.id.btn_cloudspay_result1);
        primaryButton.setOnClickListener(this);
        secondaryButton = (Button) findView(R.id.btn_cloudspay_result2);
        secondaryButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_cloudstore_pay_result;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
