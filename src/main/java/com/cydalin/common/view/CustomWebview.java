package com.cydalin.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.component.AppServices;

import com.cydalin.common.util.Logger;
import com.cydalin.core.js.RequestAction;
import com.cydalin.spotmau.user.bean.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's web page view. It loads pages with JavaScript on, reports page events to its
 * WebViewListener, passes requests from the page to its JsRequestListener, asks its
 * ReloginListener for a new token when a page answers 401, and lets the screen pick files for
 * upload fields.
 * <p>
 * Pages talk to the app through the JavaScript object {@value #JS_NAME}:
 * {@code spotmau.request(json)} with a JSON object whose "action" is a RequestAction name (such as
 * "SP_APP_PHONE_CALL") and whose optional "data" is handed on as text.
 */
public class CustomWebview extends WebView {
    public static final String JS_NAME = "spotmau";
    private static final String TAG = "CustomWebview";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebViewListener webViewListener;
    private JsRequestListener jsRequestListener;
    private ReloginListener reloginListener;
    private FileChooseListener fileChooseListener;

    public CustomWebview(Context context) {
        super(context);
        init();
    }

    public CustomWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        if (isInEditMode()) {
            return;
        }
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        addJavascriptInterface(new JsBridge(), JS_NAME);
        setWebViewClient(new Client());
        setWebChromeClient(new ChromeClient());
    }

    public void setOnWebViewListener(WebViewListener listener) {
        this.webViewListener = listener;
    }

    public void setOnJsReqListener(JsRequestListener listener) {
        this.jsRequestListener = listener;
    }

    public void setOnReloginListener(ReloginListener listener) {
        this.reloginListener = listener;
    }

    public void setOnFileChooseListener(FileChooseListener listener) {
        this.fileChooseListener = listener;
    }

    /**
     * Tells the listener a page is about to load, then loads it.
     */
    public void startUrlLoading(String url) {
        if (webViewListener != null) {
            webViewListener.onUrlLoading(this, url);
        }
        loadUrl(url);
    }

    /**
     * Hands a request from the page to the listener on the main thread. Unknown actions and
     * text that is no JSON object are logged and dropped.
     */
    void dispatchJsRequest(String json) {
        final RequestAction action;
        final String data;
        try {
            JSONObject obj = new JSONObject(json);
            action = RequestAction.valueOf(obj.getString("action"));
            data = obj.has("data") ? obj.optString("data") : json;
        } catch (JSONException | IllegalArgumentException e) {
            Logger.w(TAG, "bad js request: " + e);
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (jsRequestListener != null) {
                    jsRequestListener.onJsRequest(action, data);
                }
            }
        });
    }

    /**
     * The page refused the token: the screen gets the signed-in user (null when there is none)
     * so it can load the page again with the user's current token.
     */
    void onAuthFailed(int status) {
        if (reloginListener == null) {
            return;
        }
        User user = null;
        try {
            user = AppServices.getUserManager().getCurrentUser();
        } catch (RuntimeException e) {
            Logger.w(TAG, "no user for relogin: " + e);
        }
        reloginListener.onRelogin(status, user);
    }

    private class JsBridge {
        @JavascriptInterface
        public void request(String json) {
            dispatchJsRequest(json);
        }
    }

    private class Client extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            if (url.startsWith("http://") || url.startsWith("https://")) {
                if (webViewListener != null) {
                    webViewListener.onUrlLoading(view, url);
                }
                return false;
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (webViewListener != null) {
                webViewListener.onPageFinished(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (webViewListener != null) {
                webViewListener.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
            super.onReceivedHttpError(view, request, response);
            if (request.isForMainFrame() && response.getStatusCode() == 401) {
                onAuthFailed(401);
            }
        }
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (webViewListener != null) {
                webViewListener.onTitleReceived(view, title);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            if (fileChooseListener != null) {
                return fileChooseListener.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }
            return false;
        }
    }

    /**
     * Page events.
     */
    public interface WebViewListener {
        void onUrlLoading(WebView view, String url);

        void onTitleReceived(WebView view, String title);

        void onPageFinished(WebView view, String url);

        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
    }

    /**
     * A request the page makes of the app: the action and its data (the whole request text when
     * it has no "data").
     */
    public interface JsRequestListener {
        void onJsRequest(RequestAction action, String data);
    }

    /**
     * A page answered 401; user is the signed-in user, or null.
     */
    public interface ReloginListener {
        void onRelogin(int status, User user);
    }

    /**
     * An upload field of the page wants a file. onShowFileChooser returns true when it takes the
     * callback (and must then answer it).
     */
    public interface FileChooseListener {
        void onOpenFileChooser(ValueCallback<Uri> filePathCallback);

        boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                   WebChromeClient.FileChooserParams fileChooserParams);
    }
}
