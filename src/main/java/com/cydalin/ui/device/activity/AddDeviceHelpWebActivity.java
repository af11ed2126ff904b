/*
 * Shows the add-device help page in a WebView. initView wires the title bar's left button to
 * finish, applies the web settings, and then loads the help URL from the app configuration. The
 * settings enable JavaScript and pinch zoom without on-screen zoom controls, and turn off the
 * cache so each load fetches the page again.
 */
package com.cydalin.ui.device.activity;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.base.BasePresenter;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomTitlebar;

public class AddDeviceHelpWebActivity extends BaseSpotmauActivity {

	private CustomTitlebar titleBar;
	private WebView webView;

	@Override
	public int getLayoutId() {
		return R.layout.activity_add_device_help_web;
	}

	@Override
	public void initView() {
		// Unlike the other screens, the title bar is looked up by a literal numeric resource id
		// rather than an R constant, so the lookup only works while that id matches the layout's
		// view.
		titleBar = (CustomTitlebar) findViewById(2131361851);
		titleBar.setTitle("帮助");
		titleBar.setButtonOnClickCallback(new CustomTitlebar.OnTitlebarClickCallback() {
			@Override
			public void onTitlebarClick(CustomTitlebar.TitlebarButton button) {
				switch (button) {
				case leftButton:
					finish();
					break;
				}
			}
		});
		webView = (WebView) findViewById(R.id.start_web_view);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
			}
		});

		// Settings are applied before loadUrl so the first load already uses them, including the
		// no-cache mode.
		setupWebSettings();
		webView.loadUrl(App.getInstance().getConfig().getHelpUrl());
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}

	private void setupWebSettings() {
		final WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	}
}
