/*
 * Takes the last cloud storage order from the cloud store API and lets the user pay for it with
 * Alipay or WeChat. On create, initOrder drops the order and closes the screen if any device
 * listed in it is no longer known to DeviceCenter; otherwise it shows the amount. On submit,
 * startPay creates a payment order and passes the returned pay info to the Alipay helper or to
 * WeChatPay. The static payState and payResultCode fields carry the WeChat outcome across the app
 * switch: onResume reads them, and handlePayResult checks the outcome with the server and opens
 * the result screen. A RESULT_OK reply from that screen closes this one with RESULT_OK.
 */
package com.cydalin.ui.cloudstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.cydalin.business.cloudstore.api.CloudStoreApi;
import com.cydalin.business.cloudstore.model.CloudStoreOrder;
import com.cydalin.business.cloudstore.model.OrderPayResult;
import com.cydalin.business.pay.PayManager;
import com.cydalin.business.pay.alipay.AlipayHelper;
import com.cydalin.business.pay.model.PayOrderReq;
import com.cydalin.business.pay.model.PayResult;
import com.cydalin.business.pay2.WeChatInstallChecker;
import com.cydalin.business.pay2.WeChatPay;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.exception.HttpStatusChecker;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;

import app.base.BasePresenter;
import app.component.AppServices;

import java.util.HashMap;
import java.util.List;

public class CloudStorePayActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "CloudStorePayActivity";

    //支付状态，1表示跳转前，2表示跳转后
    public static int payState = 1;
    //支付结果，0表示成功，-2表示取消
    public static int payResultCode = -1;

    private CloudStoreOrder order;
    /**
     * Changed only by the two pay-method rows in onClick and sent as the pay way of the request;
     * the value "weixin" also makes startPay add an account to the request.
     */
    private String payWay = "alipay";

    private CustomTitlebar titlebar;
    private SettingItemView priceItem;

    private LinearLayout alipayLayout, wechatLayout;
    private ImageView alipayCheck, wechatCheck;
    private Button submitButton;

    private LoadingDialog loadingHelper;

    /**
     * Looked up again on every call; getLastOrder and queryPayResult both go through this
     * accessor.
     */
    private CloudStoreApi getCloudStoreApi() {
        return AppServices.getComponents().getBusiness().getAdvertRepository();
    }

    /**
     * Reads the order from the API on each create, so a recreated activity picks up whatever order
     * the API holds at that moment.
     */
    private void initOrder() {
        order = getCloudStoreApi().getLastOrder();
        if (order != null && order.add_params != null) {
            List devices = (List) order.add_params.get("devices");
            if (devices != null) {
                // An empty devices list skips the loop, leaves exist true and keeps the order;
                // only a missing device discards it.
                boolean exist = true;
                for (int i = 0; i < devices.size(); i++) {
                    if (DeviceCenter.getInstance().getDevice((String) devices.get(i)) == null) {
                        exist = false;
                        break;
                    }
                }
                if (!exist) {
                    order = null;
                }
            }
        }
        // Returning here skips creating loadingHelper and skips showCost, so nothing below may run
        // for a discarded order.
        if (order == null) {
            finish();
            return;
        }

        // showCost reads priceItem, so the views must already be bound when initOrder runs.
        loadingHelper = new LoadingDialog(this);
        showCost();
        resetPayState();
    }

    private void startPay() {
        PayOrderReq req = new PayOrderReq(order.order_no, payWay);
        if ("weixin".equals(payWay)) {
            req.account = "yw_spt";
        }

        loadingHelper.show("正在进行支付", false);
        // The loading dialog stays up until the server answers; it is dismissed first in the
        // callback whatever the outcome.
        PayManager.getInstance().createOrder(req,
                new ResultCallback<PayResult>() {
                    @Override
                    public void onResultCallback(int code, PayResult result) {
                        loadingHelper.dismiss();

                        // On a failed status or a null result the dialog is just dismissed; no
                        // message or result screen is shown.
                        if (HttpStatusChecker.isSuccess(code) && result != null) {
                            // The branch follows the pay_way in the server reply, not the local
                            // payWay; the WeChat reply is matched as "wxpay" although the request
                            // sends "weixin".
                            if ("alipay".equals(result.pay_way)) {
                                AlipayHelper.payWithAlipay(CloudStorePayActivity.this, result.pay_info, new ResultCallback<Boolean>() {
                                    @Override
                                    public void onResultCallback(int i, Boolean status) {
                                        showPayResult(status);
                                    }
                                });

                            } else if ("wxpay".equals(result.pay_way)) {
                                if (!WeChatInstallChecker.isWeChatInstalled(CloudStorePayActivity.this)) {
                                    loadingHelper.dismiss();
                                    ToastUtil.showShort(CloudStorePayActivity.this, "请先安装微信客户端");
                                    return;
                                }

                                // Set before WeChat is launched, so the next onResume, when the
                                // user returns from WeChat, treats the pay as finished and reads
                                // payResultCode.
                                CloudStorePayActivity.payState = 2;
                                // pay_info is a JSON object of strings, and its six fields are
                                // passed to WeChatPay.pay in the order that call expects.
                                HashMap<String, Object> params = JsonUtils.fromJson2(result.pay_info, new TypeToken<HashMap<String, String>>() {
                                }.getType());
                                if (params != null) {
                                    WeChatPay.pay(
                                            (String) params.get("nonce_str"),
                                            (String) params.get("package"),
                                            (String) params.get("partner_id"),
                                            (String) params.get("prepay_id"),
                                            (String) params.get("sign_str"),
                                            (String) params.get("timestamp"));
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Puts the flow back to the "before switching" state with no result, so a later resume does
     * not handle the same payment twice.
     */
    private void resetPayState() {
        CloudStorePayActivity.payState = 1;
        CloudStorePayActivity.payResultCode = -1;
    }

    private void showCost() {
        priceItem.getContentTextView().setTextColor(ResourceUtils.getColor(R.color.public_color_main));
        priceItem.getContentTextView().setVisibility(View.VISIBLE);
        priceItem.getContentTextView().setText(ResourceUtils.getString(R.string.clouds_sub_cost_money, order.amount));
    }

    private void showPayResult(boolean result) {
        // Request code 1001 is the one onActivityResult checks, so the result screen's answer
        // decides whether this screen closes.
        AppNavigator.openCloudStorePayResult(CloudStorePayActivity.this, result, 1001);
    }

    /**
     * A code of 0 is confirmed with the server before success is shown; any other code is settled
     * locally.
     */
    private void handlePayResult(int resultCode) {
        if (resultCode == 0) {//成功
            if (!loadingHelper.isShowing()) {
                loadingHelper.show("正在进行支付", false);
            }

            getCloudStoreApi().queryPayResult(order.order_no, new ResultCallback<OrderPayResult>() {
                @Override
                public void onResultCallback(int code, OrderPayResult orderPayResult) {
                    loadingHelper.dismiss();

                    SpLogger.logDebug(TAG, "req oder pay result:" + orderPayResult);

                    // A success page needs an HTTP 200, a non-null body and a paid status; a
                    // missing body or any other code shows the failure page.
                    if (code == 200 && orderPayResult != null && orderPayResult.isPaySuccess()) {
                        showPayResult(true);

                    } else {//查询失败，告诉用户失败。
                        showPayResult(false);
                    }

                    resetPayState();
                }
            });

        } else {
            if (loadingHelper.isShowing())
                loadingHelper.dismiss();

            // -2 only shows a toast and keeps the user here to try again; any other non-zero code
            // opens the failure page, e.g. a resume with the reset value -1 still in
            // payResultCode.
            if (resultCode == -2) {
                ToastUtil.showShort(CloudStorePayActivity.this, "取消支付");
            } else {
                showPayResult(false);
            }

            resetPayState();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SpLogger.logDebug(TAG, "requestCode:" + requestCode + " resultCode:" + resultCode);
        // The result screen answers RESULT_OK on a confirmed success or when the user leaves it by
        // its return paths; in that case the finish is reported and this screen closes with
        // RESULT_OK for its caller.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            UsageReporter.reportAppBehavior(
                    "order-finish",
                    "order-finish-pay", order.order_no, 1, null);
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initOrder();
    }

    @Override
    protected void onDestroy() {
        // The state fields are static and outlive this instance, so they are reset here to keep a
        // later pay screen from starting in the "after switching" state.
        resetPayState();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SpLogger.logDebug(TAG, "onResume");
        // Only a pay that switched to WeChat sets payState to 2; the Alipay path reports back
        // through its own callback instead.
        if (CloudStorePayActivity.payState == 2) {
            handlePayResult(payResultCode);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_clouds_pay_alipay:
                alipayCheck.setVisibility(View.VISIBLE);
                wechatCheck.setVisibility(View.GONE);
                payWay = "alipay";
                break;
            case R.id.ll_clouds_pay_wechat:
                alipayCheck.setVisibility(View.GONE);
                wechatCheck.setVisibility(View.VISIBLE);
                payWay = "weixin";
                break;
            case R.id.btn_clouds_pay_submit:
                // startPay reads order.order_no and loadingHelper, both of which initOrder sets up
                // for any order that was kept.
                startPay();
                UsageReporter.reportAppBehavior(
                        "order-pay",
                        "order-pay-click", order.order_no, 1, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void bindViews() {
        titlebar = (CustomTitlebar) findView(R.id.tb_clouds_pay_titlebar);
        titlebar.showBackAndTitle(ResourceUtils.getString(R.string.clouds_pay_title));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View view) {
                switch (type) {
                    case LeftimgBtn:
                        finish();
                        break;
                    default://其他按钮不处理
                        break;
                }

            }
        });

        priceItem = (SettingItemView) findView(R.id.siv_clouds_pay_cost);

        alipayLayout = (LinearLayout) findView(R.id.ll_clouds_pay_alipay);
        alipayLayout.setOnClickListener(this);
        wechatLayout = (LinearLayout) findView(R.id.ll_clouds_pay_wechat);
        wechatLayout.setOnClickListener(this);
        wechatLayout.setVisibility(View.VISIBLE);
        alipayCheck = (ImageView) findView(R.id.iv_clouds_pay_alipay);
        wechatCheck = (ImageView) findView(R.id.iv_clouds_pay_wechat);

        submitButton = (Button) findView(R.id.btn_clouds_pay_submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_cloudstore_pay;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

}
