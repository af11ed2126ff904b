/*
 * Shows the daily home-event web page and drives its filters. initUrl points at the CDN page, and
 * a MessageFilterList turns filter-dialog choices into baseParams before each reload. onResume
 * reloads when the family has changed, resetting the filter, or when a pending device id should
 * become the device filter. A JS bridge request to play camera video opens playback or shows a
 * hint when no path is given.
 */
package com.cydalin.ui.log;

import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import app.ui.ScreenUtil;
import app.url.UrlBuilder;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.view.CustomWebview;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.core.js.JsParams;
import com.cydalin.core.js.RequestAction;
import com.cydalin.core.js.bean.VideoPlayInfo;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.filter.FilterDialog;
import com.cydalin.ui.filter.FilterItem;

import java.text.DecimalFormat;
import java.util.List;

public class LogFragment extends CustomWebFragment {

    private FilterDialog filterDialog;
    /**
     * Consumed by the next onResume and cleared back to empty there.
     */
    private String pendingDeviceId = "";
    private MessageFilterList filterList = new MessageFilterList("log", baseParams);

    @Override
    public void onResume() {
        super.onResume();
        String familyId = baseParams.get("home_id");
        String newFamilyId = String.valueOf(FamilyStorage.getFamilyId());
        // device_id is dropped on every resume; only the pending-device branch below puts it back.
        baseParams.remove("device_id");
        // Home ids are compared as strings. A new family resets the filter, so its items are
        // rebuilt for that family's zones and devices.
        if (!newFamilyId.equals(familyId)) {
            baseParams.put("home_id", newFamilyId);
            SpLogger.logDebug("LogFragment", "switch home refresh h5 message");
            resetFilter();
            webView.startUrlLoading(buildUrl());
        } else {
            if (!TextUtils.isEmpty(pendingDeviceId)) {
                // The device is selected in the filter and all selections are written to
                // baseParams. device_id is then set to just that id, replacing the list fillParams
                // wrote.
                filterList.refreshSelection(pendingDeviceId);
                filterList.fillParams(baseParams);
                baseParams.put("device_id", pendingDeviceId);
                if (filterDialog != null) {
                    filterDialog.resetFilter();
                }
                webView.startUrlLoading(buildUrl());
            }
        }
        pendingDeviceId = "";
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);

        webView.setOnJsReqListener(new CustomWebview.JsRequestListener() {
            @Override
            public void onJsRequest(RequestAction action, String data) {
                if (action == RequestAction.SP_APP_PLAY_IPC_VIDEO) {
                    // The JSON data is parsed as JsParams<VideoPlayInfo>; only
                    // SP_APP_PLAY_IPC_VIDEO is handled, and any other action is ignored.
                    JsParams<VideoPlayInfo> jsParams = new Gson().fromJson(data, new TypeToken<JsParams<VideoPlayInfo>>() {
                    }.getType());
                    VideoPlayInfo videoPlayInfo = jsParams.params;

                    LogUtils.logDebug("LogFragment", "##" + videoPlayInfo);

                    // Playback needs a non-empty path; a missing info object or path shows the
                    // no-video hint.
                    if (videoPlayInfo != null && videoPlayInfo.getPath() != null && !videoPlayInfo.getPath().isEmpty()) {
                        AppNavigator.openIpcMessagePlayback(activity, videoPlayInfo.getDeviceId(), videoPlayInfo.getPath());
                    } else {
                        ToastUtil.showShort(activity, R.string.no_video_error_hint);
                    }
                }
            }
        });

        webView.getSettings().setAppCacheEnabled(true);
        filterList = new MessageFilterList("log", baseParams);
    }

    @Override
    protected void initUrl() {

        this.url = UrlBuilder.buildCdnUrl(true, "/homeevent/daily/");
        // Screen short side in density-independent units. For example, 2400 px at density 2.0
        // gives 1200 and adds screen_model=1, while 1600 px gives 800 and adds nothing.
        float scale = ScreenUtil.screenShortSide / ScreenUtil.density;
        if (scale > 1000) {
            baseParams.put("screen_model", "1");
        }
    }

    @Override
    protected void onPageLoaded() {
        DecimalFormat decimalFormat = new DecimalFormat("0.0");

        // Seconds since pageStartTime, formatted to one decimal; for example, 2345 ms gives 2.345
        // and "2.3".
        double result = (System.currentTimeMillis() - pageStartTime) / 1000.0;
        decimalFormat.format(result);

    }

    /**
     * Dropping the dialog makes the next showFilterDialog create a new one.
     */
    public void resetFilter() {
        filterDialog = null;
        filterList.clearItems();
    }

    public void showFilterDialog() {
        // The dialog is created once, with an apply listener that writes selections into
        // baseParams and reloads the page.
        if (filterDialog == null) {
            filterDialog = new FilterDialog(filterList);
            filterDialog.setOnApplyListener(new FilterDialog.OnApplyListener() {
                @Override
                public void onApply(List<FilterItem> items) {
                    filterList.fillParams(baseParams);
                    webView.startUrlLoading(buildUrl());
                }
            });
        }
        if (!filterDialog.isShowing()) {
            // Before each showing, devices or zones added since the last build are merged into the
            // list.
            filterList.refreshItems();
            if (filterDialog != null) {
                filterDialog.resetFilter();
            }
            filterDialog.show(getFragmentManager(), "filter");
        }
    }
}
