/*
 * Hosts a CustomWebview that loads a page whose URL is an intent-supplied base plus a query string
 * of user token, family id, develop identifier and any extra intent parameters. Callbacks from the
 * web view drive the title bar, a loading indicator, and switching among the page, an empty
 * placeholder and an error view with a reload button. Back walks the web history before closing.
 * Page requests to pick a file open a system image chooser under request code 1005, and the result
 * goes back to whichever of two pending callbacks is set.
 */
package com.cydalin.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.base.BasePresenter;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.view.CustomWebview;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.util.UserSettings;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.HashMap;
import java.util.Map;

public class WebSpotmauActivity extends BaseActivity {

    protected CustomTitlebar titlebar;
    protected CustomWebview webView;
    private View emptyView;
    private View errorView;
    private View reloadView;
    protected String url;
    protected Map<String, String> params;
    /**
     * Stores the title last reported for each page URL, used to restore the title bar when a page
     * finishes without a fresh title.
     */
    protected Map<String, String> pageTitles;
    protected long startTime;
    /**
     * Pending chooser callbacks: onShowFileChooser sets the array form and openFileChooser sets
     * the single-Uri form. Each is cleared once answered.
     */
    private ValueCallback<Uri[]> filePathCallbacks;
    private ValueCallback<Uri> filePathCallback;
    /**
     * True when no title has been reported since the last page finish; onTitleReceived clears it
     * and onPageFinished sets it back.
     */
    private boolean titleReceived = true;


    /**
     * Overwrites the token sent with every later URL built by getUrlWithParams; callers pass it
     * already URI-encoded.
     */
    private void putUserToken(String token) {
        params.put("user_token", token);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_spotmau;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindViews() {
        titlebar = findTitlebar();
        webView = findWebView();
        webView.setOnWebViewListener(new PageListener());
        webView.setOnReloginListener(new CustomWebview.ReloginListener() {
            @Override
            public void onRelogin(int retCode, User user) {
                // Without a user there is no token to send, so the current page stays as is.
                // Otherwise the refreshed token replaces the old one and the full URL is rebuilt
                // and reloaded.
                if (null == user) {
                    return;
                }
                putUserToken(Uri.encode(user.user_token));
                webView.loadUrl(getUrlWithParams());
            }
        });
        webView.setOnFileChooseListener(new FileChooser());
        emptyView = findViewById(R.id.layout_empty);
        errorView = findViewById(R.id.layout_error);
        reloadView = findViewById(R.id.text_reload);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload is tried only when a network is available; the empty view is shown again
                // and stays until onPageFinished hides it.
                if (NetworkUtils.isNetworkConnected(WebSpotmauActivity.this)) {
                    errorView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    webView.reload();
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Requires url to be non-null, since appendParams starts a StringBuilder from it.
     */
    protected String getUrlWithParams() {
        return appendParams(url, params);
    }

    protected void setTitle(String title) {
        titlebar.setTitleTxt(title);
    }

    protected CustomTitlebar findTitlebar() {
        return (CustomTitlebar) findViewById(R.id.web_title_view);
    }

    protected CustomWebview findWebView() {
        return (CustomWebview) findViewById(R.id.custom_web_view);
    }

    protected void readIntentExtras() {
        if (getIntent() != null) {
            String tempUrl = getIntent().getStringExtra("key_web_url");
            if (tempUrl != null) {
                url = tempUrl;
            }

            // Intent parameters are merged after the defaults set in onCreate, so a same-named key
            // from the intent replaces the default value.
            HashMap<String, String> tempParams = (HashMap<String, String>) getIntent().getSerializableExtra("key_web_params");
            if (tempParams != null) {
                params.putAll(tempParams);
            }
        }
    }

    public void goBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both chooser launches use request code 1005. The array callback takes precedence when
        // set; the single-Uri callback gets the picked Uri, or null when cancelled or no data came
        // back.
        if (requestCode == 1005) {
            if (filePathCallback == null && filePathCallbacks == null) {
                return;
            }
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (filePathCallbacks != null)  {
                handleFileChooseResult(requestCode, resultCode, data);
            } else if (filePathCallback != null) {
                filePathCallback.onReceiveValue(result);
                filePathCallback = null;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults go in before readIntentExtras so intent values can override them. The token is
        // URI-encoded here because appendParams writes values verbatim.
        pageTitles = new HashMap<>();
        params = new HashMap<>();
        params.put("user_token", Uri.encode(UserSettings.getUserToken()));
        params.put("home_id", String.valueOf(FamilyStorage.getFamilyId()));
        params.put("develop_ident", App.getInstance().getConfig().getDevelopIdent());

        // Adds valid=false only when the brand is samsung and the release is exactly 4.4.2.
        if ("samsung".equals(Build.BRAND) && "4.4.2".equals(Build.VERSION.RELEASE)) {
            params.put("valid", "false");
        }

        readIntentExtras();

        webView.startUrlLoading(getUrlWithParams());
    }

    @Override
    protected void onDestroy() {
        // Replaces the page with empty HTML and drops the history before the view is torn down.
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            // WebView.destroy is meant to run after the view is detached from the window, hence
            // the removal from its parent just before it.
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: it steps back in web history when possible and only finishes
        // the activity on the first page.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            goBackOrFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 拼接URL，添加参数
     */
    public String appendParams(String url, Map<String, String> params) {
        StringBuilder builder = new StringBuilder(url);
        if (params == null || params.isEmpty()) {
            return builder.toString();
        }
        boolean isFirst = true;
        for (String key : params.keySet()) {
            // 第一个参数：URL 中没有 ? 时以 ? 开始
            if (isFirst) {
                isFirst = false;
                if (!url.contains("?")) {
                    builder.append("?");
                }else {
                    builder.append("&");
                }
            }else { // 其他参数则用 & 连接
                builder.append("&");
            }
            builder.append(key);
            builder.append("=");
            builder.append(params.get(key));
        }
        return builder.toString();
    }


    /**
     * Handles the array-callback path. The callback is stored before launch so onActivityResult
     * can find it, and the request asks for openable images and reports true to the web view.
     */
    class FileChooser implements CustomWebview.FileChooseListener{

        @Override
        public boolean onShowFileChooser(final WebView webView, final ValueCallback<Uri[]> filePathCallback, final WebChromeClient.FileChooserParams fileChooserParams) {
            filePathCallbacks=filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            startActivityForResult(Intent.createChooser(chooserIntent, "File Browser"), 1005);
            return true;
        }

        @Override
        public void onOpenFileChooser(ValueCallback<Uri> filePathCallback) {
            openFileChooser(filePathCallback);
        }
    }

    /**
     * Opens the same image picker without the outer ACTION_CHOOSER wrapper; the result comes back
     * through onActivityResult under 1005.
     */
    private void openFileChooser(ValueCallback<Uri> filePathCallback) {
        WebSpotmauActivity.this.filePathCallback = filePathCallback;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i,"File Chooser"),1005);
    }


    /**
     * Builds the Uri array for the pending array callback: null when cancelled or when no data
     * came back, or one Uri per ClipData item for multiple picks. A non-null data string replaces
     * those with a single Uri. Whenever the callback was set, it is answered and then cleared.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooseResult(
            int requestCode,
            int resultCode,
            Intent data) {

        if (requestCode == 1005) {
            if (filePathCallbacks != null) {
                Uri[] results = null;
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        String userSelect = data.getDataString();
                        ClipData clipData = data.getClipData();
                        if (clipData != null) {
                            results = new Uri[clipData.getItemCount()];
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                results[i] = item.getUri();
                            }
                        }
                        if (userSelect != null) {
                            results = new Uri[] { Uri.parse(userSelect) };
                        }
                    }
                }
                filePathCallbacks.onReceiveValue(results);
                filePathCallbacks = null;
            }
        }
    }

    /**
     * Hook for subclasses, called from onPageFinished only while the loading indicator is still
     * shown.
     */
    protected void onPageLoaded() {

    }

    public class PageListener implements CustomWebview.WebViewListener {

        @Override
        public void onUrlLoading(WebView mWebView, String fullUrl) {
            SpLogger.logDebug("WebSpotmau", "startUrlLoading:fullUrl=" + fullUrl);
            // Without a network it shows an error and calls finish, but execution continues, so
            // the loading indicator and start time are still set.
            if (!NetworkUtils.isNetworkConnected(WebSpotmauActivity.this)) {
                showMessage(ResourceUtils.getString(R.string.common_net_error));
                finish();
            }
            showLoading(ResourceUtils.getString(R.string.msg_report_loading), true);
            startTime = System.currentTimeMillis();
        }

        @Override
        public void onTitleReceived(WebView webView, String title) {
            setTitle(title);
            pageTitles.put(webView.getUrl(), title);
            titleReceived = false;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            SpLogger.logDebug("WebSpotmau", "onPageFinished:url=" + url);
            if (isLoadingShown()) {
                onPageLoaded();
            }

            dismissLoading();
            // A cached title is restored only when no title arrived during this load and one was
            // stored earlier for this url.
            if (titleReceived && pageTitles.containsKey(url)) {
                String title = pageTitles.get(url);
                setTitle(title);
            }

            titleReceived = true;

            emptyView.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            SpLogger.logDebug("WebSpotmau", "onReceivedError:errorCode=" + errorCode);
            // Switches to the error view; the reload button brings the web view back.
            errorView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

}
