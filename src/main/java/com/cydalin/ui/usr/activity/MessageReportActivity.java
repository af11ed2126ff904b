/*
 * Shows a web report in a WebView, whose address is a fixed base plus the user token, the current
 * home id and the zone id from the launching intent. onCreate stops early without network;
 * otherwise it reads the zone id, shows a loading dialog and loads the home page, and
 * onPageFinished dismisses the dialog once that page is loaded. The WebViewClient keeps currentUrl
 * in step with navigation, and a link ending in status=401 leads to a token login and a reload
 * with fresh parameters. Back, from the key or the title bar, steps through web history until the
 * home page is current, then closes.
 */
package com.cydalin.ui.usr.activity;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.base.BasePresenter;
import com.cydalin.business.family.manager.FamilyManager;
import com.cydalin.spotmau.user.UserManager;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.TitlebarButton;
import com.cydalin.ui.view.TitlebarClickListener;
import com.cydalin.spotmau.R;

public class MessageReportActivity extends BaseSpotmauActivity {

    WebView webView;
    CustomTitlebar titlebar;
    /**
     * Last URL seen by either navigation callback; the back handlers compare it with the home URL
     * to choose between goBack and finish.
     */
    String currentUrl;

    /**
     * Cached on the first getHomeUrl call, so it keeps the token, home id and zone id of that
     * moment.
     */
    private String homeUrl;
    private int zoneId;

    /**
     * Appends a new query string, so the given URL must carry none; with zone id 4 the result ends
     * in &zone_id=4 after the token and home id.
     */
    final String buildUrlWithParams(String url) {
        StringBuilder builder = new StringBuilder(url);
        builder.append("?user_token=");
        builder.append(TokenUtils.getUserToken());

        builder.append("&home_id=");
        builder.append(FamilyManager.getCurrentHomeId());
        builder.append("&zone_id=");
        builder.append(zoneId);

        String urlWithParams = builder.toString();
        Logger.info("MessageReportActivity", "getUrlWithParams:" + url);
        return urlWithParams;
    }

    final void reloginAndLoad(final String loadedUrl) {
        final User user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            Logger.info("MessageReportActivity", "relogin");

            UserManager.getInstance().loginWithToken(user.phone, null, TokenUtils.getLoginPassword(), null, new ResultCallback() {
                public void handleResult(int resCode, User resUser) {
                    Logger.info("MessageReportActivity", "relogin:" + resCode + resUser);

                    // Only a 200 code with a returned user reloads the page; any other result
                    // leaves the WebView where it is.
                    if (200 == resCode) {
                        if (resUser != null) {
                            // The old query, which holds the rejected token, is cut at the first
                            // '?', so page?a=1&status=401 reloads as page with a fresh query.
                            int queryStart = loadedUrl.indexOf('?');
                            String baseUrl = queryStart >= 0 ? loadedUrl.substring(0, queryStart) : loadedUrl;
                            webView.loadUrl(buildUrlWithParams(baseUrl));
                        }
                    }
                }

                @Override
                public void onResultCallback(int resCode, Object result) {
                    handleResult(resCode, (User) result);
                }
            });
        }
    }

    private void readZoneId() {
        Intent intent = getIntent();
        // Falls back to 0 when the launcher sets no zone_id extra.
        zoneId = intent.getIntExtra("zone_id", 0);
    }

    final String getHomeUrl() {
        if (homeUrl == null || homeUrl.isEmpty()) {
            homeUrl = buildUrlWithParams("https://my.homeservice.example/homeevent/daily/");
        }
        return homeUrl;
    }

    private void configureWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_message_report;
    }

    @Override
    public void initView() {
        titlebar = (CustomTitlebar) findViewById(R.id.message_report_titlebar);
        titlebar.setupTitleWithRightImage(ResourceUtils.getString(R.string.message_list_check_title), R.drawable.message);

        titlebar.setButtonOnClickCallback(new TitlebarClickListener() {

            @Override
            public void onButtonClick(TitlebarButton titlebarBtn, View buttonView) {
                switch (titlebarBtn) {
                    case LeftimgBtn:
                        Logger.info("MessageReportActivity", "OnClickResultCallback:curUrl = " + currentUrl);
                        // Steps back through web history only when away from the home page; on the
                        // home page, or before any URL is recorded, the screen closes.
                        if (webView.canGoBack() && currentUrl != null && !currentUrl.equals(getHomeUrl())) {
                            webView.goBack();
                        } else {
                            finish();
                        }
                        break;
                    case RightimgBtn:
                        Intent intent = MessageListActivity.newIntent(MessageReportActivity.this);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });

        webView = (WebView) findViewById(R.id.webview);
        webView.requestFocusFromTouch();
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Every finished page updates currentUrl, but only the home page dismisses the
                // loading dialog shown for the first load.
                currentUrl = url;
                Logger.info("MessageReportActivity", "onPageFinished:url=" + url);

                if (url.equals(getHomeUrl())) {
                    dismissLoading();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                Logger.info("MessageReportActivity", "onReceivedSslError");
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.info("MessageReportActivity", "url:" + url);
                currentUrl = url;

                if (url.endsWith("&status=401")) {
                    reloginAndLoad(url);
                } else {
                    // Reaching home again wipes history and cache, so back on the home page closes
                    // the screen instead of returning to earlier pages.
                    if (url.equals(getHomeUrl())) {
                        view.clearHistory();
                        view.clearCache(true);
                    }

                    view.loadUrl(url);
                }
                // Returning true tells the WebView this method handled the navigation, either by
                // loadUrl or through the relogin path.
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                Logger.info("MessageReportActivity", "title:" + title);
                titlebar.setTitleTxt(title);
            }

        });

        configureWebView();
        webView.clearCache(true);
    }
    @Override
    public BasePresenter getPresenter() {
        return null;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without network it shows a message and finishes before the zone id is read or anything
        // loads.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            LoadingDialog loadingDialog = new LoadingDialog(this);
            loadingDialog.showMessage(ResourceUtils.getString(R.string.login_error_network));
            finish();
            return;
        }

        // Must come before getHomeUrl, because the home URL is cached on first build and would
        // otherwise keep zone id 0.
        readZoneId();
        showLoadingWithFlag(ResourceUtils.getString(R.string.loading), true);
        webView.loadUrl(getHomeUrl());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (webView.canGoBack() && currentUrl != null && !currentUrl.equals(getHomeUrl())) {
                webView.goBack();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
