/*
 * Abstract fragment that hosts a CustomWebview and loads a URL made of url plus baseParams as a
 * query string. onCreate fills baseParams with the user token, home id and develop ident, then
 * calls initUrl so the subclass can set url. onViewCreated then calls initViews, which wires the
 * callbacks and starts the first load. WebViewCallback shows and dismisses the loading indicator,
 * remembers page titles per URL, and copies a day fragment back into baseParams. A relogin
 * callback swaps in a fresh token and reloads, up to ten times in a row.
 */
package com.cydalin.ui.log;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.base.BaseFragment;
import app.base.BasePresenter;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.CustomWebview;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.util.UserSettings;
import com.cydalin.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class CustomWebFragment extends BaseFragment {

    protected CustomWebview webView;
    private View errorView;
    protected BaseActivity activity;
    private View reloadButton;
    protected String url;
    protected Map<String, String> baseParams = new HashMap<>();
    /**
     * Page URL to the title last received for it, so onPageFinished can hand a title to onPageUrl
     * again on a later load of the same URL.
     */
    protected Map<String, String> pageParamsByUrl;

    /**
     * Set when a load starts with network available; subclasses measure page load time from it.
     */
    protected long pageStartTime = 0;
    /**
     * Set false when a title arrives during a load. onPageFinished then reapplies a cached title
     * only for loads that received none, and resets the flag after each finish.
     */
    private boolean restoreParams = true;

    private View emptyView;

    /**
     * Replaces the token used by the next buildUrl; the relogin path passes it already
     * Uri-encoded.
     */
    private void putUserToken(String token) {
        baseParams.put("user_token", token);
    }

    // 去掉查询参数，避免把 user_token 写进日志
    private static String stripQuery(String url) {
        if (url == null) {
            return null;
        }
        // Everything from the first '?' on is dropped, e.g. "a/b?user_token=t#/day/D" becomes
        // "a/b"; a URL without '?' is returned as is.
        int index = url.indexOf('?');
        return index >= 0 ? url.substring(0, index) : url;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // The page is blanked and history cleared, then the view is detached from its parent
            // before destroy(). The field is nulled so this runs once.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * Called from onCreate after baseParams are filled; it must set url, which buildUrl and the
     * first load in initViews depend on, and may add more params.
     */
    protected abstract void initUrl();

    /**
     * Called from onPageFinished only while the activity's loading indicator is still shown, just
     * before it is dismissed.
     */
    protected abstract void onPageLoaded();

    /**
     * Rebuilt from the current baseParams on each call, so token, filter or day changes take
     * effect on the next load.
     */
    protected String buildUrl() {
        return appendParams(url, baseParams);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be a BaseActivity, or this cast throws ClassCastException.
        activity = (BaseActivity) getActivity();
        pageParamsByUrl = new HashMap<>();

        // These entries go in before initUrl so the subclass sees them and can add to them.
        baseParams.put("user_token", UserSettings.getUserToken());
        baseParams.put("home_id", String.valueOf(FamilyStorage.getFamilyId()));
        baseParams.put("develop_ident", App.getInstance().getConfig().getDevelopIdent());

        initUrl();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_spotmau, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Hook for the page title; called when a title arrives and again at page finish for loads that
     * got none. The base does nothing.
     */
    protected void onPageUrl(String title) {

    }

    /**
     * Query params are joined in HashMap iteration order, which is not fixed. The "data" entry
     * becomes a "#/day/" fragment after the query instead. Example: "x/y" with {a=1, b=2, data=D}
     * gives "x/y?a=1&b=2#/day/D", with a and b in either order. Values are appended as stored,
     * without encoding here.
     */
    public String appendParams(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(url);
        String data = null;
        if (params != null && !params.isEmpty()) {
            boolean first = true;
            Set<String> keys = params.keySet();
            for (String key : keys) {
                if ("data".equals(key)) {
                    data = params.get(key);
                    continue;
                }
                if (first) {
                    first = false;
                    // A url that already has a query gets '&' before the first param; if only
                    // "data" is present, no '?' is added at all.
                    if (!url.contains("?")) {
                        sb.append("?");
                    } else {
                        sb.append("&");
                    }
                } else {
                    sb.append("&");
                }
                sb.append(key).append("=").append(params.get(key));
            }
        }
        if (!TextUtils.isEmpty(data)) {
            sb.append("#/day/").append(data);
        }
        return sb.toString();
    }


    /**
     * WebView回调
     */
    public class WebViewCallback implements CustomWebview.WebViewListener {
        @Override
        public void onUrlLoading(WebView view, String url) {
            // stripQuery keeps the token out of the log line.
            SpLogger.logDebug("CustomWebFragment", "startUrlLoading:" + "fullUrl=" + stripQuery(url));
            // Without network only a toast is shown. The indicator stays hidden and pageStartTime
            // is unchanged, so onPageLoaded is then skipped at finish.
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                ToastUtil.showShort(activity, ResourceUtils.getString(R.string.common_net_error));
            } else {
                activity.showLoading(ResourceUtils.getString(R.string.msg_report_loading), true);
                pageStartTime = System.currentTimeMillis();
            }
        }

        @Override
        public void onTitleReceived(WebView view, String title) {
            onPageUrl(title);
            // Stored under the view's current URL, which onPageFinished later looks up by its url
            // argument.
            pageParamsByUrl.put(view.getUrl(), title);
            restoreParams = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            SpLogger.logDebug("CustomWebFragment", "onPageFinished:url=" + stripQuery(url));
            if (activity.isLoadingShown()) {
                onPageLoaded();
            }
            activity.dismissLoading();
            // A cached title is replayed only for loads that received none, and only if the
            // finished URL matches the key stored earlier.
            if (restoreParams && pageParamsByUrl.containsKey(url)) {
                String title = pageParamsByUrl.get(url);
                onPageUrl(title);
            }
            restoreParams = true;
            emptyView.setVisibility(View.GONE);
            // The last 10 characters of the URL are taken as the day value and kept as "data", so
            // the next buildUrl reopens the same day fragment.
            if (!TextUtils.isEmpty(url) && url.contains("#/day/")) {
                baseParams.put("data", url.substring(url.length() - 10));
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            SpLogger.logDebug("CustomWebFragment", "onReceivedError:errorCode=" + errorCode);
            // The webview is swapped for the error view; the reload button swaps them back.
            errorView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }

    }

    /**
     * Runs from onViewCreated; subclasses that override it call super first. Listeners are set
     * before the first load, which starts at the end.
     */
    public void initViews(View rootView) {
        webView = (CustomWebview) rootView.findViewById(R.id.custom_web_view);
        webView.setOnWebViewListener(new WebViewCallback());
        webView.setOnReloginListener(new CustomWebview.ReloginListener() {
            @Override
            public void onRelogin(int errno, User user) {
                // A non-null user triggers a reload with the new token, at most 10 times. For
                // example, the 11th call in a row returns without reloading until a call with a
                // null user resets the count to 0.
                if (user != null) {
                    if (reloginCount == 10) {
                        return;
                    }
                    reloginCount++;
                    // 重新登陆
                    putUserToken(Uri.encode(user.user_token));
                    webView.loadUrl(buildUrl());
                } else {
                    reloginCount = 0;
                }
            }
        });

        emptyView = rootView.findViewById(R.id.layout_empty);
        errorView = rootView.findViewById(R.id.layout_error);
        reloadButton = rootView.findViewById(R.id.text_reload);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without network the click does nothing and the error view stays.
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    errorView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    webView.reload();
                    // The empty view shows during the reload and is hidden again in
                    // onPageFinished.
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
        webView.startUrlLoading(buildUrl());
    }

    /**
     * Counts consecutive token reloads for the relogin listener; it is reset only by a relogin
     * callback with a null user.
     */
    private int reloginCount = 0;
}
