/*
 * Holds the app-wide list of devices whose firmware upgrades are restrained, and a flag that a
 * restrained result is waiting to be shown. requestRestrain sends the device ids, app version, app
 * id and upgrade label to OtaApiClient. Its callback clears and refills the shared list and, when
 * anything came back, sets the flag and calls showRestrainDialog, which resets the flag only once
 * the dialog is actually shown.
 */
package com.cydalin.ui.device.manage;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.AppInfoUtils;
import com.cydalin.spotmau.coredev.firmware.OtaApiClient;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.ota.bean.DevBatchNewVersionReq;
import com.cydalin.spotmau.coredev.ota.bean.DevVersionInfo;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.spotmau.main.App;
import com.cydalin.ui.cbox.check.DeviceRestrainUpgradeDialog;

import java.util.ArrayList;
import java.util.List;

public class RestrainHelper {
    /**
     * Created lazily on the first getInstance call; the constructor is private, so all callers
     * share this one list and flag.
     */
    private static RestrainHelper instance;
    /**
     * getRestrainList returns this list directly, so callers see it change when a later response
     * clears and refills it.
     */
    private List<DevVersionInfo> restrainList = new ArrayList<>();
    /**
     * Set when a non-empty result arrives and reset only once the dialog is shown, so it stays
     * true while no suitable activity is on top.
     */
    private boolean restrained;

    private RestrainHelper() {
    }

    public static RestrainHelper getInstance() {
        if (instance == null) {
            instance = new RestrainHelper();
        }

        return instance;
    }

    /**
     * 获取限制升级的设备列表
     * @return
     */
    public List<DevVersionInfo> getRestrainList() {
        return restrainList;
    }

    /**
     * 是否有限制升级的设备
     * @return
     */
    public boolean isRestrained() {
        return restrained;
    }

    public void showRestrainDialog() {
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        // The dialog needs a FragmentActivity's fragment manager and a top activity that is not
        // finishing; otherwise nothing is shown and restrained keeps its value.
        if (activity instanceof FragmentActivity && !activity.isFinishing()) {
            new DeviceRestrainUpgradeDialog().show(((FragmentActivity) activity).getSupportFragmentManager(), "restrain");
            restrained = false;
        }
    }

    /**
     * 请求设备限制升级信息
     * @param devices
     */
    public void requestRestrain(List<DeviceBase> devices) {
        // A null or empty device list sends no request and leaves the current list and flag
        // untouched.
        if (devices == null || devices.size() == 0) {
            return;
        }

        DevBatchNewVersionReq req = new DevBatchNewVersionReq();
        req.current_version = AppInfoUtils.getVersion(App.getInstance().getApplication());
        req.app_id = App.getInstance().getConfig().getAppId();
        req.label = App.getInstance().getConfig().getUpgradeType();
        req.device_ids = new ArrayList<>();
        for (DeviceBase dev: devices) {
            req.device_ids.add(dev.id);
        }

        OtaApiClient.getInstance().checkDeviceUpgrade("DeviceRestrainHelper", req, new ResultCallback<List<DevVersionInfo>>() {
            @Override
            public void onResultCallback(int retCode, List<DevVersionInfo> result) {
                // The list is cleared before results are added, so entries never build up across
                // requests. Only a non-empty result sets the flag and shows the dialog. retCode is
                // not checked.
                clearRestrainList();
                if (result != null && !result.isEmpty()) {
                    restrainList.addAll(result);
                    restrained = true;
                    showRestrainDialog();
                }
            }
        });
    }

    /**
     * 清空限制升级列表
     */
    public void clearRestrainList() {
        if (restrainList != null) {
            restrainList.clear();
        }
    }
}
