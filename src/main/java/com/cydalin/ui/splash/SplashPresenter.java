/*
 * Drives the splash flow. checkPermissions either enters the app or asks the activity to show a
 * permission dialog, and in both cases records any deep-link target from the launching intent.
 * enterApp starts the application and calls gotoMain, which resets logout flags and starts product
 * updating. gotoMain also schedules an upgrade check with error-log upload at 500 ms and the move
 * to the guide at 800 ms. attachView must run first to supply the SplashActivity these calls use,
 * init must create the handler before gotoMain, and onDestroy drops the delayed work.
 */
package com.cydalin.ui.splash;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import app.base.BasePresenter;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.AppInfoUtils;
import com.cydalin.common.util.PermissionUtils;
import com.cydalin.main.ApplicationHelper;
import com.cydalin.spotmau.coredev.product2.ProductManager;
import com.cydalin.spotmau.main.App;
import com.cydalin.test.HelpTools;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.entrance.activity.SplashActivity;
import com.cydalin.ui.guide.helper.SmsLinkSettings;
import com.cydalin.ui.usr.utils.UserSessionManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class SplashPresenter extends BasePresenter {

    /**
     * Checked together; if any one is denied, the user gets the permission dialog instead of
     * entering the app.
     */
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    private SplashActivity activity;

    private int versionCode = 0;

    public SplashPresenter(BaseActivity activity) {
        super(activity);
    }

    private void uploadErrorLogIfNeeded() {

        boolean isExist = SpLogger.getConfig().hasErrorLog();

        SpLogger.logDebug("splash", "doUploadErrorLogIfNeeded: isErrorLogExist=" + isExist);

        // When an error log exists, a broadcast aimed explicitly at FaultReportReceiver in this
        // package triggers its upload; otherwise nothing is sent.
        if (isExist) {
            Intent intent = new Intent("com.yw.ywsmart.receiver.CRASH_FAULT");
            Context context = App.getInstance().getAppContext();
            intent.setComponent(new ComponentName(context.getPackageName(), "com.cydalin.ui.entrance.broadcast.FaultReportReceiver"));
            context.sendBroadcast(intent);
        }

    }

    private void handleSchemeIntent() {

        // Cleared first, so a launch without a usable link never keeps an earlier target.
        SmsLinkSettings.setSmsLinkSkip("");

        // 处理Scheme
        if (activity.getIntent() != null) {
            Uri uri = activity.getIntent().getData();

            if (uri != null) {
                // action 代表打开哪个页面，params 为 JSON 参数，比如设备ID： {"device_id":"..."}

                try {
                    String action = uri.getQueryParameter("action");
                    String params = uri.getQueryParameter("params");

                    // A missing params value parses as an empty object, so deviceId becomes an
                    // empty string.
                    JSONObject paramsObject = new JSONObject(params == null ? "{}" : params);
                    String deviceId = paramsObject.optString("device_id");


                    SpLogger.logDebug("splash", "onCreate: action=" + action + ", deviceId=" + deviceId);

                    // For example, action=device with params {"device_id":"42"} stores
                    // "device=42", an action alone stores "device", and no action stores nothing.
                    // Malformed params JSON is caught below and leaves the value empty.
                    if (!TextUtils.isEmpty(action)) {
                        if (!TextUtils.isEmpty(deviceId)) {
                            SmsLinkSettings.setSmsLinkSkip(action + "=" + deviceId);
                        } else {
                            SmsLinkSettings.setSmsLinkSkip(action);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void startHelperService() {
        Intent intent = new Intent(getActivity(), HelpTools.class);
        getActivity().startService(intent);
    }

    @Override
    public void logDeviceInfo() {
        String versionName = AppInfoUtils.getVersionName(activity, activity.getPackageName());
        // versionCode is kept in the field as well as logged.
        versionCode = AppInfoUtils.getVersionCode(activity, activity.getPackageName());
        SpLogger.logDebug("splash", "splash-------------v@" + versionName + '-' + versionCode
                + ":" + 1
                + ":" + Build.MANUFACTURER + "-" + Build.MODEL + "(" + Build.VERSION.RELEASE + ")");
    }

    @Override
    public void init() {
        handler = new Handler();
    }

    @Override
    public void onDestroy() {
        //销毁延迟任务
        if (handler != null) {
            // A null token removes every pending runnable, so the delayed upgrade check and guide
            // start do not run after destroy.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void attachView(app.base.BaseActivity activity) {
        // Fails with ClassCastException unless the view is a SplashActivity.
        this.activity = (SplashActivity) activity;
    }

    public BaseActivity getActivity() {
        return activity;
    }

    public void gotoMain() {

        // The static logout state is reset so the new session starts without a pending logout or
        // relogin.
        UserSessionManager.loggingOut = false;
        UserSessionManager.pendingPwdErrorRelogin = false;
        UserSessionManager.logoutDialogShowing = false;

        if (App.getInstance().getConfig().isHelperServiceEnabled()) {
            startHelperService();
        }

        ProductManager.Companion.getInstance().startUpdating(activity);

        // 延迟检测升级并上传错误日志
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 500 ms after gotoMain, before the guide opens at 800 ms.
                activity.forceCheckUpgrade();

                uploadErrorLogIfNeeded();
            }
        }, 500);


        // 延迟进入引导页
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Scheduled 300 ms after the upgrade check, so that check is queued first.
                activity.gotoGuide();
            }
        }, 800);
    }

    public void checkPermissions() {

        List<String> deniedPermissions = PermissionUtils.getDeniedPermissions(activity, PERMISSIONS);
        if (deniedPermissions.isEmpty()) {
            enterApp();
        } else {
            activity.showPermissionDialog(deniedPermissions);
        }
        // Runs after either branch, so the link is recorded even while the permission dialog is
        // showing.
        handleSchemeIntent();
    }

    public void enterApp() {
        // Below API 18 the splash closes without starting the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ApplicationHelper.getInstance().startApp(App.getInstance().getApplication());
            gotoMain();
        } else {
            activity.finish();
        }
    }
}
