/*
 * Scanner screen that adds a new device to the current family from a QR code carrying dev_id and
 * pdt_id query parameters. A scanned code is parsed, checked against DeviceCenter, confirmed in a
 * dialog and bound through a server call. On success the device is built from product info, given
 * a remote channel with its online state, registered, and MadDeviceFoundActivity opens. When the
 * screen is launched with the mark flag and a category, a DeviceScanner also searches the network
 * for a device of that category between onStart and onStop. A match arriving through operateDevice
 * ends the screen the same way and sets finished, which turns later scans, binds and bind
 * callbacks into no-ops.
 */
package com.cydalin.ui.device.scan;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.service.ServiceLocator;
import app.ui.FrequencySortCache;
import app.net.http.model.ApiResponse;

import com.cydalin.business.device.callback.DeviceOperationCallback;
import com.cydalin.business.device.scan.DeviceScanner;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.main.CoreDeviceHelper;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.communication.gpb.api.IGpbClient;
import com.cydalin.spotmau.communication.gpb.bean.status.DeviceStatus;
import com.cydalin.spotmau.coredev.api.IDeviceFind;
import com.cydalin.spotmau.coredev.coap.CoapManager;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.RemoteAdapter;
import com.cydalin.spotmau.coredev.info.UserAccount;
import com.cydalin.spotmau.coredev.product2.ProductManager;
import com.cydalin.spotmau.coredev.product.ProductInfo;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.settings.bean.WifiConfigBean;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.device.manage.CategoryNameUtils;
import com.cydalin.ui.device.scan.mad.MadDeviceFoundActivity;
import com.cydalin.ui.device.view.TipsIndexView;
import com.cydalin.ui.usr.activity.BaseQrCodeScanActivity;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Description : 二维码扫描界面
 */
public class QrCodeScanActivity extends BaseQrCodeScanActivity implements DeviceOperationCallback {
    /**
     * Created only in setupTitlebar, when marked and category are both set. While it is null, the
     * scan helpers do nothing.
     */
    private DeviceScanner deviceFinder;

    private CategoryType category;//设备分类
    /**
     * Comes from the "mark" extra and decides the title, the MDB tip and whether the network
     * scanner exists.
     */
    private boolean marked;
    /**
     * Set once a matching device arrives through operateDevice. The bind, status and filter
     * callbacks check it so they do nothing afterwards.
     */
    private boolean finished;
    /**
     * Taken in prepareScan; turnFlashOn reports the time elapsed since then.
     */
    private long startTime;

    @Override
    protected void prepareScan() {
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onScanResult(String code) {

        // getQueryParameter throws for an opaque URI, such as a scheme followed directly by text.
        // That is logged, both ids stay null, and the code falls into the missing-info branch.
        Uri uri = Uri.parse(code);
        String devId = null;
        String productId = null;
        try {
            devId = uri.getQueryParameter("dev_id");
            productId = uri.getQueryParameter("pdt_id");
        } catch (Exception e) {
            SpLogger.logError("Scan$Qr", e.toString());
        }

        SpLogger.logDebug("Scan$Qr", "mDevId = " + devId);
        SpLogger.logDebug("Scan$Qr", "productId = " + productId);

        if (TextUtils.isEmpty(devId) || TextUtils.isEmpty(productId)) {
            ToastUtil.showShort(QrCodeScanActivity.this, R.string.add_dev_cannot_find_device_info);
            startDecoderDelayed();
            turnFlashOn();
            return;
        }

        // Such ids are refused with a message built from the MDB category name. The decoder
        // restarts and a failure is reported.
        if (devId.contains("000000000000000")) {
            String formatModel = String.format(getString(R.string.add_dev_bind_fail_err_dev_id),
                    CategoryType.MDB.getCategoryName());
            showMessage(formatModel);
            startDecoderDelayed();
            turnFlashOn();
            return;
        }

        DeviceBase device = DeviceCenter.getInstance().getDevice(devId);

        if (device == null) {
            try {
                // Integer.valueOf throws for a non-numeric pdt_id such as "12a". That lands in the
                // catch and resumes decoding.
                showBindConfirm(devId, Integer.valueOf(productId));
            } catch (Exception e) {
                SpLogger.logError("Scan$Qr", "handle result:" + e.toString());
                ToastUtil.showShort(QrCodeScanActivity.this, "error!!!");
                startDecoderDelayed();
            }
        } else {
            // A device already in DeviceCenter is not bound again.
            ToastUtil.showShort(QrCodeScanActivity.this, R.string.add_dev_is_in_family);
            startDecoderDelayed();
            turnFlashOn();
        }
    }

    @Override
    protected void onViewsReady() {
        // category is read from the intent in setupTitlebar; while it is null the tip text is left
        // unchanged.
        if (category == null) {
            return;
        }
        if (category.equals(CategoryType.MDB)) {
            if (marked) {
                topTipsText.setText(R.string.dev_qr_scan_top_tips_mdb_no_touch);
            } else {
                topTipsText.setVisibility(View.GONE);
            }
        } else {
            String categoryName = category.getCategoryName();
            // The highlight span runs from the index of the name to that index plus the name's
            // length. For example, a 4-character name first found at index 9 highlights 9 to 13.
            // Quotes are stripped before the search, so the index matches the text shown.
            int start = categoryName.length();
            String formatTips = String.format(getString(R.string.dev_qr_scan_top_tips_s), category.getCategoryName()).replace("\"", "");
            int categoryStart = formatTips.indexOf(category.getCategoryName());
            int categoryEnd = start + categoryStart;
            CharSequence spanned = BaseQrCodeScanActivity.highlight(formatTips, categoryStart, categoryEnd);
            topTipsText.setText(spanned);
        }
    }

    @Override
    protected String getScanHint() {
        return getString(R.string.add_dev_qr_scan_hint);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The network scan restarts each time the screen starts, and onStop stops it.
        clearDecodeFormats();
    }

    @Override
    protected void onStop() {
        super.onStop();
        prepareSurface();
    }

    /**
     * Besides the toast, resumes the decoder and the network scan and reports the failure.
     */
    private void onBindFailed() {
        ToastUtil.showShort(QrCodeScanActivity.this, R.string.add_dev_bind_fail);
        startDecoderDelayed();
        turnFlashOn();
        clearDecodeFormats();
    }

    private void showBindConfirm(final String devId, final int productId) {
        CustomDialog dialog = new CustomDialog(QrCodeScanActivity.this);
        dialog.setTitle(R.string.common_dialog_title);
        dialog.setMessage(String.format(Locale.getDefault(),
                getString(R.string.add_dev_qr_scan_bind_message),
                ProductManager.Companion.getInstance().getProductName(productId)));
        dialog.setButtonTextRes(R.string.btn_cancle, R.string.btn_ok);
        dialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                switch (buttonType) {
                    // Only the right button binds and the left one resumes decoding; either way
                    // the dialog closes.
                    case rightButton:
                        requestBind(devId, productId);
                        break;
                    case leftButton:
                        startDecoderDelayed();
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void requestBind(String devId, final int productId) {
        // Once a device has been found by the network scan, further binds are ignored.
        if (finished) {
            return;
        }
        showLoading(ResourceUtils.getString(R.string.add_dev_binding));
        // The network scan is stopped during the bind; the failure paths restart it through
        // clearDecodeFormats.
        prepareSurface();

        // Read before the call, so the same id is used for the request and for the device tag on
        // success.
        final int familyId = FamilyStorage.getFamilyId();

        //调用后台绑定设备
        CoreDeviceHelper.getCoreDevice().bindDevice(devId, familyId, new ResultCallback<ApiResponse<UserAccount>>() {
            // Per-callback flag. The second invocation, made after the product request, falls
            // through to the normal checks whatever that request returned.
            private boolean productAsked;

            @Override
            public void onResultCallback(final int errorCode, final ApiResponse<UserAccount> result) {
                if (finished) {
                    return;
                }
                ProductInfo product = ProductManager.Companion.getInstance().getProductInfo(productId);
                // A product the local list lacks is asked of the cloud once, as DeviceFinder does.
                if (result != null && product == null && !productAsked) {
                    productAsked = true;
                    // Keeps this callback, so the product-request reply can replay the same
                    // errorCode and result into it.
                    final ResultCallback<ApiResponse<UserAccount>> bound = this;
                    ProductManager.Companion.getInstance().reqProductInfoByProductIds(Arrays.asList(productId), new ResultCallback<List<ProductInfo>>() {
                        @Override
                        public void onResultCallback(int code, List<ProductInfo> data) {
                            bound.onResultCallback(errorCode, result);
                        }
                    });
                    return;
                }
                // Reached when result is null, or when product is still null after the one retry;
                // either way the bind counts as failed.
                if (result == null || product == null) {//绑定失败
                    onBindFailed();
                    dismissLoading();
                    return;
                }

                // The device is built locally from the product's category id and name, and
                // registerNewDevice adds it to DeviceCenter.
                final DeviceBase device = ProductManager
                        .Companion.getInstance().createDevice(devId, productId, product.getCategory_id());
                device.name = product.getName();
                device.config();

                switch (errorCode) {
                    case 200: {
                        // Tagged with the family id as a string, so 37 becomes "37".
                        device.addTag("" + familyId);
                        registerNewDevice(device, result);
                    }
                    break;
                    case 406: {
                        // Handles 406 through turnFlashOff, which shows the already-bound toast
                        // and resumes scanning.
                        turnFlashOff();
                        dismissLoading();
                    }
                    break;
                    default: {
                        onBindFailed();
                        dismissLoading();
                    }
                }
            }

        });
    }

    /**
     * Already-bound path: shows a toast, restarts the decoder, reports a failure and restarts the
     * network scan.
     */
    private void turnFlashOff() {
        ToastUtil.showShort(QrCodeScanActivity.this, R.string.add_dev_been_bind);
        startDecoderDelayed();
        turnFlashOn();
        clearDecodeFormats();
    }

    /**
     * Scans for up to 60 * 60 * 1000 = 3,600,000 ms (one hour) with FindType.V4 and the Wi-Fi
     * settings from DeviceSnChecker. Does nothing without a scanner or once finished is set.
     */
    private void clearDecodeFormats() {
        if (deviceFinder != null && !finished) {
            deviceFinder.setFilter(new DeviceScanner.DeviceFilter() {

                @Override
                public boolean accept(DeviceBase device) {

                    // The filter rejects everything once finished is set, so later discoveries are
                    // dropped.
                    if (device == null || category == null || finished) {
                        return false;
                    }

                    // Accepts only devices whose category id equals the id of the category from
                    // the intent.
                    return device.category.id == category.id;
                }
            });

            WifiConfigBean wifi = DeviceSnChecker.getSettings();
            deviceFinder.setWifiSettings(wifi);
            deviceFinder.startScan(60 * 60 * 1000, IDeviceFind.FindType.V4);
        }
    }

    /**
     * Stops the network scan if a scanner exists. Called on stop, at the start of a bind and
     * before leaving.
     */
    private void prepareSurface() {

        if (deviceFinder == null) {
            return;
        }
        deviceFinder.stopScan();
    }

    /**
     * Reports a failed add only for the MDB category, sending the elapsed milliseconds cast to
     * int. A failure 12,500 ms after prepareScan reports 12500; other categories report nothing.
     */
    private void turnFlashOn() {
        String pageName = "";
        if (CategoryType.MDB == category) {
            pageName = "maoyan";
        }
        //埋点
        if (!TextUtils.isEmpty(pageName)) {
            long pastTime = (System.currentTimeMillis() - startTime);
            UsageReporter.reportAppBehavior("add-device", "add-device-fail", pageName, (int) pastTime, null);
            SpLogger.logError("Scan$Qr", pageName + "  : " + pastTime);
        }
    }

    @Override
    protected void setupTitlebar(CustomTitlebar ctb) {
        // The intent extras are read here, so category and marked hold their values only once the
        // title bar has been set up.
        category = (CategoryType) getIntent().getSerializableExtra("category");
        marked = getIntent().getBooleanExtra("mark", false);
        if (marked) {
            ctb.showBackAndTitle(getString(R.string.add_dev_qr_scan_title_2));
        } else {
            ctb.showBackAndTitle(getString(R.string.add_dev_qr_scan_title));
        }
        ctb.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {

            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View btn) {
                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RightimgBtn:
                        // The right button opens, inside the app, the address CategoryNameUtils
                        // gives for MDB.
                        String url = CategoryNameUtils.getCategoryName(CategoryType.MDB);
                        AppNavigator.openUrlInApp(QrCodeScanActivity.this, url);
                        break;
                }
            }
        });
        ctb.setBottomLineVisibility(false);
        ctb.setTitleTxtColors(ResourceUtils.getColor(R.color.public_color_white));
        ctb.setBackImg(R.drawable.btn_titlebar_back_white);
        // Network scanning needs both the mark flag and a category.
        if (marked && category != null) {
            deviceFinder = new DeviceScanner(this);
        }
    }

    private void registerNewDevice(final DeviceBase device, final ApiResponse<UserAccount> result) {
        List<String> newDevices = new ArrayList<>();
        newDevices.add(device.id);

        // Asks for the online state of this one device before registering it.
        ServiceLocator.getGpbClient().queryUsers(newDevices, new IGpbClient.Callback<List<DeviceStatus>>() {
            @Override
            public void onResult(List<DeviceStatus> deviceStatus, int ret, String msg) {

                // Dropped if a network-scan match has already finished the screen.
                if (finished) {
                    return;
                }
                RemoteAdapter adapter = new RemoteAdapter(device);
                device.addChannel(adapter);

                // Only a 200 reply with at least one status uses the first entry; any other reply
                // marks the remote channel disconnected.
                if (ret == 200 && deviceStatus != null && deviceStatus.size() > 0) {
                    DeviceStatus state = deviceStatus.get(0);
                    device.setDeviceConnectState(AdapterType.Remote,
                            state.isConnected() ? DeviceConnectState.Connected : DeviceConnectState.Disconnected);
                } else {
                    device.setDeviceConnectState(AdapterType.Remote, DeviceConnectState.Disconnected);
                }

                // Registers the device, records its use and notifies CoapManager before the screen
                // is left.
                DeviceCenter.getInstance().addDevice(device);

                FrequencySortCache.getInstance().recordFrequency(device.id);

                CoapManager.getInstance().onDeviceUpdated(device);

                prepareSurface();
                QrCodeScanActivity.this.startActivity(MadDeviceFoundActivity.createIntent(QrCodeScanActivity.this, device.id));
                dismissLoading();
                // RESULT_OK tells the caller a device was added.
                QrCodeScanActivity.this.setResult(Activity.RESULT_OK);
                QrCodeScanActivity.this.finish();
            }
        });
    }

    @Override
    protected void hideTips(TipsIndexView tips, ImageView image) {
        // The image and tips are hidden, though the tips are still filled in with the user QR
        // title label.
        image.setVisibility(View.GONE);
        tips.setVisibility(View.GONE);
        tips.setUpTips(new String[]{
                ResourceUtils.formatString(R.string.dev_sn_scan_tips_01, new Object[]{ResourceUtils.getString(R.string.user_qrcode_title)}),
                ResourceUtils.formatString(R.string.dev_sn_scan_tips_02, new Object[]{ResourceUtils.getString(R.string.user_qrcode_title)})
        });
    }

    /**
     * DeviceOperationCallback entry. It ignores null devices, devices of another category and
     * register events.
     */
    @Override
    public void operateDevice(DeviceBase device, boolean isRegisterEvent, ApiResponse<UserAccount> response) {
        if (null == device) return;
        if (category != null && device.category == category) {

            if (isRegisterEvent) return;

            // finished is set first, so pending bind callbacks and the scan filter stop acting.
            finished = true;
            prepareSurface();
            dismissLoading();
            this.startActivity(MadDeviceFoundActivity.createIntent(this, device.id));
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * No action is taken for errors, timeouts or loaded-device events.
     */
    @Override
    public void onError(Exception e) {

    }

    @Override
    public void setTimeout(long timeout) {

    }

    @Override
    public void onDevicesLoaded(ApiResponse<UserAccount> response) {

    }
}
