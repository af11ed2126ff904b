/*
 * Displays the FAQ page from the app config's FAQ URL in a WebView, under a title bar whose back
 * button finishes the activity. initViews installs the WebView client and settings before calling
 * loadUrl, so they apply to the first page load.
 */
package com.cydalin.ui.settings.activity;

import com.cydalin.spotmau.R;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.base.BasePresenter;
import com.cydalin.spotmau.main.App;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomTitlebar;

public class FAQActivity extends BaseSpotmauActivity {
    private CustomTitlebar titleBar;

    private WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_faq;
    }

    @Override
    public void initViews() {
        titleBar = findViewById(R.id.layout_title_bar);
        titleBar.showBackAndTitle("常见问题及解答");
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonOnClickCallback() {
            @Override
            public void onButton2Click() {

            }

            @Override
            public void onButtonBackClick() {
                finish();
            }
        });

        webView = findViewById(R.id.web_view);
        // The override only delegates to the default handler, which cancels the load when an SSL
        // error is reported.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });
        configureWebSettings();
        webView.loadUrl(App.getInstance().getConfig().getServiceFaqUrl());
    }

    private void configureWebSettings() {
        WebSettings webSettings = webView.getSettings();
        // 设置可以支持缩放
        webSettings.setSupportZoom(true);
        // 设置启用或禁用使用内置的变焦机制
        webSettings.setBuiltInZoomControls(true);
        // 是否隐藏原生的缩放控件
        webSettings.setDisplayZoomControls(false);
        // 不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true); // 开启js
    }

    @Override
    public BasePresenter getPresenter() {
        // No presenter backs this screen; it only hosts the WebView.
        return null;
    }
}
