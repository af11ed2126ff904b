/*
 * Drives WiFi pairing of a cloud lock and the binding that follows. sendWifiInfo hands the stored
 * SSID and password to a PairingSession. onResult then keeps the product id, serial and device id
 * reported by the lock and marks the info as sent. While the page is in the foreground, a
 * broadcast receiver watches WiFi connections. Rejoining the stored SSID either starts a filtered
 * scan, when no device id came back, or starts binding by device id with retries. A bound device
 * has its status queried, and operateDevice then tells the fragment that the lock was added or
 * belongs to another family.
 */
package com.cydalin.ui.device.scan.doorlock.wificloudlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;

import app.base.BasePresenter;
import app.net.http.model.ApiResponse;
import app.service.ServiceLocator;
import com.cydalin.business.device.scan.DeviceScanner;
import com.cydalin.business.device.callback.DeviceOperationCallback;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.LocationHelper;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.main.CoreDeviceHelper;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.api.IDeviceFind;
import com.cydalin.spotmau.coredev.api.PairingSession;
import com.cydalin.spotmau.coredev.command2.CoreFactory;
import com.cydalin.spotmau.coredev.coap.payload.FindDeviceRes;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.info.UserAccount;
import com.cydalin.spotmau.coredev.product.ProductInfo;
import com.cydalin.spotmau.coredev.product2.ProductManager;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.settings.bean.WifiConfigBean;
import com.cydalin.ui.device.manage.DeviceDialogs;
import com.cydalin.ui.device.scan.DeviceSnChecker;
import com.cydalin.ui.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * WiFi云锁引导界面
 */
public class WifiLockGuidePresenter extends BasePresenter implements DeviceOperationCallback,
        LocationHelper.LocationCallback, PairingSession.PairingCallback {

    private AddWifiCloudLockActivity activity;
    private WifiCloudLockAddFragment listener;
    private LocationHelper locationChecker;
    private CustomDialog gpsDialog;
    /**
     * The SSID sent to the lock; the receiver and onResume compare the current network against it.
     */
    private String ssid = null;
    private WifiStateReceiver wifiReceiver;
    /**
     * Set when a pairing result with data arrives and cleared when the phone is back on the stored
     * SSID, so a matching reconnect starts the scan or bind once per result.
     */
    private boolean wifiInfoSent = false;
    private CustomDialog apTipsDialog = null;
    private DeviceScanner deviceFinder = new DeviceScanner(this);
    /**
     * Set once the device is reported as added. After that, the scan filter rejects every device,
     * startDeviceScan returns early and bind callbacks are ignored.
     */
    private boolean cancelled;
    /**
     * Product id, serial and device id reported by the lock in onResult; they stay 0 or null until
     * then.
     */
    private int productId;
    private String deviceSn;
    private String deviceId;
    private PairingSession coreApi;

    public WifiLockGuidePresenter(app.base.BaseActivity activity, WifiCloudLockAddFragment listener) {
        super(activity);
        this.listener = listener;
        coreApi = CoreFactory.createDeviceRepository();
        coreApi.setPairingCallback(this);
        // Location checks exist only on API 26 and later; below that, locationChecker stays null
        // and showLocationDialog does nothing.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.locationChecker = new LocationHelper(this.activity);
            this.locationChecker.setCallback(this);
        }
    }

    /**
     * A receiver is registered on onResume, unless one already is, and removed in onStop, so WiFi
     * changes arrive only while the page is in the foreground.
     */
    private void registerWifiReceiver() {
        if (wifiReceiver != null) return;
        wifiReceiver = new WifiStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        activity.registerReceiver(wifiReceiver, filter);
    }

    private void showLocationDialog() {
    	// Nothing is shown when GPS is already on. The dialog is built once, reused, and not shown
    	// a second time while it is visible.
    	if (locationChecker != null && !locationChecker.isGpsEnabled(activity)) {
            if (gpsDialog == null) {
                gpsDialog = DeviceDialogs.createLocationDialog(ResourceUtils.getString(R.string.lock_add_wifi_gps_dialog), activity, new CustomDialog.DialogCallback() {
                    @Override
                    public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                        switch (buttonType) {
                            case leftButton:
                                dialog.cancel();
                                // Leaving pops the parent fragment manager's back stack instead of
                                // closing the activity.
                                listener.getParentFragmentManager().popBackStack();
                                break;
                            case rightButton:
                                dialog.cancel();
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                listener.startActivity(intent);
                                break;
                        }
                    }
                });
                gpsDialog.setCancelable(false);
            }
            if (!gpsDialog.isShowing()) gpsDialog.show();
        }
    }

    private void showApTipsDialog() {
        if (apTipsDialog == null) {
            apTipsDialog = new CustomDialog(activity);
            // The message is formatted with the SSID only at first build, since the same dialog is
            // reused afterwards.
            String msg = String.format(activity.getString(R.string.lock_add_wifi_connect_family_ap_tips), ssid);
            apTipsDialog.setMessage(msg);
            apTipsDialog.useSingleButtonLayout();
            apTipsDialog.setButtonTextRes(R.string.btn_cancle, R.string.str_gobal_ok);
            apTipsDialog.setCancelable(false);
            apTipsDialog.setDialogCallback(new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                    switch (buttonType) {
                        case rightButton:
                            activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            break;
                    }
                    // Every button dismisses; only the right one also opens WiFi settings.
                    dialog.dismiss();
                }
            });
            apTipsDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            // Back closes the whole activity, not just the dialog.
                            activity.finish();
                            break;
                        default:
                            break;
                    }
                    // Returning true consumes every key, not only back, while the dialog is
                    // showing.
                    return true;
                }
            });
        }
        apTipsDialog.show();
    }

    private void unregisterWifiReceiver() {
        if (wifiReceiver != null) {
            activity.unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }
    }

    public void onPageVisibilityChanged(boolean visible) {
        // Only becoming visible stops the scan; hiding the page leaves it running.
        if (visible) stopDeviceScan();
    }

    public void release() {
        // Called from the fragment's onDestroy; locationChecker is null below API 26, hence the
        // check.
        stopDeviceScan();
        stopSendWifi();
        if (locationChecker != null)
            locationChecker.stop();
    }
    
    public void checkLocation() {
        /**获取wifi名称需要定位权限，同时通过位置服务获取SSID的时候，需打开设置的位置信息服务。这里需要提示用户**/
        showLocationDialog();
    }

    /**
     * 开始扫描设备
     */
    public void startDeviceScan() {
        // Returns early once cancelled is set, so a late reconnect cannot restart scanning after
        // the lock was added.
        if (deviceFinder == null || cancelled) return;
        deviceFinder.setFilter(new DeviceScanner.DeviceFilter() {
            @Override
            public boolean accept(DeviceBase device) {
                // Accepts a device only if its product id and serial match what the lock reported.
                // An empty stored serial rejects every device, and the cancelled check stops
                // matches that arrive after the add.
                return device.productId == productId && !TextUtils.isEmpty(deviceSn) && deviceSn.equals(device.devSn) && !cancelled;
            }
        });
        deviceFinder.setAutoBind(true);
        WifiConfigBean configBean = DeviceSnChecker.getSettings();
        deviceFinder.setSourceId(String.valueOf(productId));
        deviceFinder.setWifiSettings(configBean);
        // Runs until stopDeviceScan ends it (on add, on becoming visible or on release) or the
        // 3600000 limit passes.
        deviceFinder.startScan(3600000, IDeviceFind.FindType.V4);
    }

    public void sendWifiInfo() {
        WifiConfigBean configBean = DeviceSnChecker.getSettings();
        // Kept for comparison with the network the phone rejoins; the same settings supply the
        // password sent to the lock.
        ssid = configBean.getSsid();
        SpLogger.logDebug("WifiLockGuide", "start send wifi info:" + ssid);
        // The outcome comes back through onResult, since this presenter was set as the session's
        // callback in the constructor.
        coreApi.requestPairing(configBean.getSsid(), configBean.getPassword());
    }

    /**
     * 停止扫描设备
     */
    public void stopDeviceScan() {
        if (deviceFinder == null) return;
        deviceFinder.stopScan();
    }

    public void stopSendWifi() {
        coreApi.startPairing();
    }
    
    @Override
    public void onStop() {
        unregisterWifiReceiver();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerWifiReceiver();
        // Only after a pairing result: a null or different current SSID shows the AP tips dialog.
        if (wifiInfoSent) {
            String curSsid = NetworkUtils.getWifiSsid(activity);
            if (curSsid == null || !curSsid.equals(ssid)) {
                showApTipsDialog();
            }
        }
    }
    
    private void queryDeviceStatus(DeviceBase device, ApiResponse<UserAccount> response) {
        // The query takes a list, so the single device id is wrapped in one.
        List<String> tcs = new ArrayList<>();
        tcs.add(device.id);
        // DeviceQueryCallback carries the device and response to DeviceQueryRunnable, which ends
        // in operateDevice(device, false, response).
        ServiceLocator.getGpbClient().queryUsers(tcs, new DeviceQueryCallback(this, device, response));
    }

    @Override
    public void setActivity(app.base.BaseActivity activity) {
        // The activity must be an AddWifiCloudLockActivity, or the cast throws.
        this.activity = (AddWifiCloudLockActivity) activity;
    }

    @Override
    public void setTimeout( long timeout) {
    }

    @Override
    public void onResult(boolean result, FindDeviceRes findDeviceRes) {
        SpLogger.logDebug("WifiLockGuide", "on send wifi finish :" + result);
        // Ids are kept whenever the lock returned data, even if result is false; only non-null
        // data marks the info as sent and enables the reconnect handling.
        if (findDeviceRes != null) {
            productId = findDeviceRes.pid;
            deviceSn = findDeviceRes.fid;
            deviceId = findDeviceRes.did;
            wifiInfoSent = true;
        }
        if (!result) {
        	activity.showMessage("设备接受信息失败,请重试");
        }
    }

    @Override
    public void onStarted() {
        activity.showMessage("设备接受信息失败,请重试");
    }

    @Override
    public void operateDevice(DeviceBase device, boolean isSuccess, ApiResponse<UserAccount> response) {
        if (!isSuccess) {
            // Within this file, false comes from DeviceQueryRunnable and means the lock was added.
            // true comes from handleBindResult after a 406 and means the lock belongs to another
            // family.
            cancelled = true;
            stopDeviceScan();
            listener.onDeviceAdded(device);
        } else {
            stopDeviceScan();
            // A null response puts an empty phone in the message; a non-null one must carry a
            // result.
            listener.showDeviceInOtherFamilyDialog(response != null ? response.result.phone : "");
        }
    }

    @Override
    public void onDevicesLoaded(ApiResponse<UserAccount> response) {
    }

    @Override
    public void onError(Exception ex) {
    }

    /** The presenter's handler, for the query callback that posts its result here. */
    android.os.Handler getHandler() {
        return handler;
    }

    public void onComplete() {
    }

    public void onWifiConnectChanged(boolean isConnected) {
        if (isConnected) {
            // With no device id from the lock, the device must be found by scanning. Otherwise
            // binding starts after 1000 ms, at retry 0.
            if (TextUtils.isEmpty(deviceId)) {
                SpLogger.logDebug("WifiLockGuide", "did is empty start scan");
                startDeviceScan();
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bindDevice(deviceId, productId, 0);
                    }
                }, 1000);
            }
        } else {
            // Reached when the phone joins another network after pairing.
            showApTipsDialog();
        }
    }

    private void bindDevice(final String deviceId, final int productId, final int retry) {
        // A count of 0 or more takes the local path. The device already in DeviceCenter gets a
        // locally built 200 response with its serial, id and the current family id, and goes
        // straight to the status query.
        if (DeviceCenter.getInstance().getDeviceCount(deviceId) >= 0) {
            DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);
            ApiResponse<UserAccount> response =  new ApiResponse<>();
            response.status = 200;
            response.result = new UserAccount();
            response.result.dev_sn = device.devSn;
            response.result.device_id = device.id;
            response.result.home_id = FamilyStorage.getFamilyId()+"";
            queryDeviceStatus(device, response);
            SpLogger.logDebug("WifiLockGuide", "device is in family:" + deviceId);
        } else {
            SpLogger.logDebug("WifiLockGuide", "start bind device:" + retry );
            final int familyId = FamilyStorage.getFamilyId();
            // The callback checks cancelled first, so a result arriving after the add changes
            // nothing.
            CoreDeviceHelper.getCoreDevice().bindDevice(deviceId, familyId, new ResultCallback<ApiResponse<UserAccount>>() {
                @Override
                public void onResultCallback(int errno, ApiResponse<UserAccount> apiResponse) {
                    SpLogger.logDebug("WifiLockGuide", "bind result:" + errno);
                    if (cancelled) return;
                    ProductInfo productInfo = ProductManager.Companion.getInstance().getProductInfo(productId);
                    // A missing response or an unknown product counts as a failed attempt and
                    // retries.
                    if (apiResponse == null || productInfo == null) {
                        retryBind(retry);
                    } else {
                        DeviceBase device = ProductManager.Companion.getInstance().createDevice(deviceId, productId, productInfo.getCategory_id());
                        device.name = productInfo.getName();
                        device.config();
                        // 200 tags the device with the family id and queries its status; 406 goes
                        // to handleBindResult, which leads to the other-family dialog; any other
                        // code retries.
                        switch (errno) {
                            case 200:
                                device.addTag(familyId+"");
                                queryDeviceStatus(device, apiResponse);
                                break;
                            case 406:
                                handleBindResult(device, apiResponse);
                                break;
                            default:
                                retryBind(retry);
                                break;
                        }
                    }
                }
            });
        }
    }

    private void retryBind(final int retry) {
        // retry starts at 0, so attempts run with retry 0 to 5, six in all, 1000 ms apart. A
        // failure at retry 5 shows bind_failed and closes the activity.
        if (retry < 5) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reads the current deviceId and productId fields, not the arguments of the
                    // failed call.
                    bindDevice(deviceId, productId, retry + 1);
                }
            }, 1000);
        } else {
            activity.showMessage(R.string.bind_failed);
            activity.finish();
        }
    }

    private void handleBindResult(DeviceBase device, ApiResponse<UserAccount> apiResponse) {
        // Falls back to the product name when the created device has none.
        if (TextUtils.isEmpty(device.name)) {
            device.name = ProductManager.Companion.getInstance().getProductName(device.productId);
        }
        // true routes to the other-family dialog, with the phone taken from apiResponse.
        operateDevice(device, true, apiResponse);
    }

    /**
     * Handles network state broadcasts while registered, acting only on connected WiFi.
     */
    public class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                Parcelable parcelableExtra = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (parcelableExtra != null) {
                    NetworkInfo netInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = netInfo.getState();
                    if (state == NetworkInfo.State.CONNECTED && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        String ssid = netInfo.getExtraInfo();
                        // Without extra info, the SSID is read through NetworkUtils.
                        if (TextUtils.isEmpty(ssid)) ssid = NetworkUtils.getCurrentSsid(activity);
                        if (TextUtils.isEmpty(ssid) || ssid.contains("unknown")) {
                            /**ssid显示unknown, 手动打开位置信息**/
                            checkLocation();
                        } else {
                            if ( !TextUtils.isEmpty(ssid) && !ssid.contains("unknown") ) {
                                // Removes the double quotes Android puts around SSIDs so the name
                                // can equal the stored one; a name wrapped in quotes loses them.
                                ssid = ssid.replace("\"","");
                            }
                            SpLogger.logDebug("WifiLockGuide", "on network connect change:" + ssid + ",sendWifiFinish:" + wifiInfoSent);
                            // Connections before any pairing result are ignored.
                            if (wifiInfoSent) {
                                if (ssid.equals(WifiLockGuidePresenter.this.ssid)) {
                                    // Cleared before the call so later broadcasts for the same
                                    // network do not start a second scan or bind.
                                    wifiInfoSent = false;
                                    onWifiConnectChanged(true);
                                }
                                else onWifiConnectChanged(false);
                            }
                        }
                    }
                }
            }
        }
    }
}
