/*
 * Web page activity built on WebSpotmauActivity that sets up the title bar, zoom and cache
 * settings, and a handler for requests raised by the page's JavaScript. Those requests can open a
 * call dialog, the feedback page or cloud storage, close the page, or launch an external app. When
 * the loaded url equals the configured guide url, a single-button notice is shown right after
 * creation.
 */
package com.cydalin.ui.settings.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.CustomWebview;
import com.cydalin.core.js.RequestAction;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.main.App;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.WebSpotmauActivity;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;

/**
 * 加载自定义URL链接
 */

public class CustomWebActivity extends WebSpotmauActivity {

    /**
     * Starts the external app's launcher activity in a new task; on success this page sets
     * RESULT_OK, broadcasts wx_bind_action and finishes. If the app is not installed,
     * startActivity throws ActivityNotFoundException, so only a not-found message is shown and the
     * page stays open.
     */
    private void openWeixin() {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivity(intent);
            setResult(Activity.RESULT_OK);
            sendBroadcast(new Intent("wx_bind_action"));
            finish();
        } catch (ActivityNotFoundException e) {
            showMessage(R.string.submsg_wx_no_found);
        }
    }

    private void setJsRequestListener() {
        // Each page request maps to one handler; actions not listed in the switch are ignored.
        webView.setOnJsReqListener(new CustomWebview.JsRequestListener() {
            @Override
            public void onJsRequest(RequestAction requestAction, String clickId) {
                switch (requestAction) {
                    case SP_APP_PHONE_CALL:
                        callCustomerService();
                        break;
                    case SP_APP_CUSTOM_SERVICE:
                        AppNavigator.openFeedback(CustomWebActivity.this);
                        break;
                    case SP_APP_CLOUD_STORAGE:
                        AppNavigator.openCommonCloudStore((Context) CustomWebActivity.this);
                        break;
                    case SP_APP_WEB_FINISH:
                        finish();
                        break;
                    case SP_APP_WEIXIN_BIND:
                        openWeixin();
                        break;
                }
            }
        });
    }

    /**
     * Two-button dialog showing the service number; the right button opens the dialer with that
     * number, and both buttons close the dialog.
     */
    private void callCustomerService() {
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setMessage("400-555-0100");
        dialog.setButtonTexts("取消", "呼叫");
        dialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                switch (buttonType) {
                    case leftButton:
                        customDialog.cancel();
                        break;

                    case rightButton:
                        AppNavigator.openDialer(CustomWebActivity.this, "400-555-0100");
                        customDialog.cancel();
                        break;

                }
            }
        });
        dialog.show();
    }

    /**
     * Non-cancelable notice with a single acknowledge button; back presses and outside touches do
     * not close it, only the button does.
     */
    private void showUnbindTips() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setCancelable(false);
        dialog.useSingleButtonLayout();
        dialog.setTitle(R.string.common_dialog_title);
        dialog.setButtonTexts(null, getResources().getString(R.string.global_i_know));
        dialog.setMessage(ResourceUtils.getString(R.string.submsg_wx_sub_unbind_msg_tips));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                customDialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void setTitle(String title) {
        // Pages whose url contains /homeevent/daily/ get a fixed title instead of the page's own
        // title.
        if (url.contains("/homeevent/daily/")) {
            super.setTitle(ResourceUtils.getString(R.string.logfilter_device_title));
        } else {
            super.setTitle(title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tips show only when url equals the configured WechatGuideUrl; null is checked first.
        if (url != null && url.equals(App.getInstance().getConfig().getWechatGuideUrl())) {
            showUnbindTips();
        }
    }

    @Override
    public void bindViews() {
        super.bindViews();
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {

            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                }

            }
        });

        // Only turns the bottom line on; a false or missing extra leaves the base class's setting
        // unchanged.
        if (getIntent().getBooleanExtra("show_divider", false)) {
            titlebar.setBottomLineVisibility(true);
        }

        WebSettings webSettings = webView.getSettings();
        boolean supportZoom = getIntent().getBooleanExtra("support_zoom", false);
        // With support_zoom true, pinch zoom is enabled while the on-screen zoom buttons stay
        // hidden.
        if (supportZoom) {
            // 支持缩放
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false); // 隐藏默认的缩放按钮
        }

        // Default cache mode and app cache apply whatever extras were passed.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheEnabled(true);
        setJsRequestListener();
    }

}
