/*
 * Scanner screen that reads a serial number from a QR code and binds it to one existing device,
 * chosen by the id in the launching intent. A scanned value must be 15 or 20 characters long and
 * pass DeviceSnChecker for the device's category before the server is asked. Otherwise decoding
 * restarts or an error toast is shown. On the server answer, 200 stores the serial on the device
 * and closes the screen, 406 requests a device token and closes with a toast, and any other code
 * shows an error and resumes scanning.
 */
package com.cydalin.ui.device.scan;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.main.CoreDeviceHelper;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.product2.ProductManager;
import com.cydalin.ui.device.view.TipsIndexView;
import com.cydalin.ui.usr.activity.BaseQrCodeScanActivity;
import com.cydalin.ui.view.CustomTitlebar;

public class QrCodeDeviceSnScanActivity extends BaseQrCodeScanActivity {
    public static final String TAG = QrCodeDeviceSnScanActivity.class.getSimpleName();

    /**
     * Key read from the "deviceId" extra that createIntent writes.
     */
    private String deviceId;
    /**
     * The object DeviceCenter returns for deviceId; its devSn is set after a 200 result.
     */
    private DeviceBase device;

    @Override
    protected void prepareScan() {
        //提前分离Extra参数
        deviceId = getIntent().getStringExtra("deviceId");

        device = DeviceCenter.getInstance().getDevice(deviceId);
        // Without such a device there is nothing to bind, so the screen closes.
        if (device == null) {
            finish();
        }
    }

    @Override
    protected void onScanResult(final String sn) {
        SpLogger.logDebug(TAG, "handle result key:" + sn);

        // A read of the wrong length, such as a 16-character string, is dropped and the decoder
        // restarts. Only 15- or 20-character values reach the category check.
        if (TextUtils.isEmpty(sn) || (sn.length() != 15 && sn.length() != 20)) {
            startDecoderDelayed();
            return;
        }

        if (isSnMatchCategory(sn)) {

            showLoading(getString(R.string.add_dev_binding));
            CoreDeviceHelper.getCoreDevice().checkDeviceBinding(deviceId, sn, new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int code, Boolean result) {
                    // Loading is dismissed before the switch, so every outcome clears it.
                    dismissLoading();
                    switch (code) {
                        case 200:
                            device.devSn = sn;
                            onSnBound();
                            break;
                        case 406:
                            // The token request passes a null callback, so the screen closes
                            // without waiting for its result.
                            CoreDeviceHelper.getCoreDevice().getDeviceToken(device, null);
                            clearDecodeFormats();
                            break;
                        default:
                            showBindError(code);
                            break;
                    }
                }
            });
        } else {
            // A category mismatch goes through the same error path as server codes, using the
            // local code 1001 to pick its toast.
            showBindError(1001);
        }
    }

    @Override
    protected void onViewsReady() {

        // Gets the display name used to fill the top tip.
        String deviceName = turnFlashOff();

        topTipsText.setText(String.format(getString(R.string.dev_sn_scan_top_tips_s), deviceName));
    }

    /**
     * Returns device.name, or the product name for device.productId when the name is empty, or an
     * empty string when device is null.
     */
    private String turnFlashOff() {
        String deviceName = "";
        if (null != device) {
            deviceName = device.name;
            if (TextUtils.isEmpty(deviceName)) {
                deviceName = ProductManager.Companion.getInstance().getProductName(device.productId);
            }
        }

        return deviceName;
    }

    @Override
    protected String getScanHint() {
        return getString(R.string.add_dev_qr_sn_scan_hint);
    }

    public static Intent createIntent(Context context, String deviceId) {

        Intent intent = new Intent(context, QrCodeDeviceSnScanActivity.class);
        intent.putExtra("deviceId", deviceId);

        return intent;
    }

    //检查SN是否匹配
    private boolean isSnMatchCategory(String sn) {
        // Applies the serial format rule from DeviceSnChecker for this device's category. The
        // device must be non-null here.
        return DeviceSnChecker.isValidSn(sn, device.category);
    }

    @Override
    protected void setupTitlebar(CustomTitlebar ctb) {
        ctb.showBackAndTitle(getString(R.string.add_dev_qr_sn_scan_title));
        ctb.setTitleTxtColors(ResourceUtils.getColor(R.color.public_color_white));
        ctb.setBottomLineVisibility(false);
        ctb.setBackImg(R.drawable.btn_titlebar_back_white);
        ctb.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {

            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View btn) {
                // Only the left image button closes the screen; other title buttons do nothing.
                if (buttonType == CustomTitlebar.ButtonType.LeftimgBtn) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void hideTips(TipsIndexView tips, ImageView image) {
        // Shows both the image and the two tips, with each tip filled in with the device
        // serial-number label.
        image.setVisibility(View.VISIBLE);
        tips.setVisibility(View.VISIBLE);
        tips.setUpTips(new String[]{
                ResourceUtils.formatString(R.string.dev_sn_scan_tips_01, new Object[]{ResourceUtils.getString(R.string.dev_inf_dev_sn)}),
                ResourceUtils.formatString(R.string.dev_sn_scan_tips_02, new Object[]{ResourceUtils.getString(R.string.dev_inf_dev_sn)})
        });
    }

    private void onSnBound() {
        ToastUtil.showShort(QrCodeDeviceSnScanActivity.this, R.string.dev_sn_bind_success);
        finish();
    }

    private void clearDecodeFormats() {
        // Closes after telling the user the device is already bound.
        ToastUtil.showShort(QrCodeDeviceSnScanActivity.this, String.format(getString(R.string.dev_is_bind_sn_s), turnFlashOff()));
        finish();
    }

    private void showBindError(int errorCode) {
        // The decoder restarts before the toast, so the user can scan another code.
        startDecoderDelayed();

        // Codes 407 and 1001 put the device name in their message; any other code shows a generic
        // failure.
        switch (errorCode) {
            case 407:
                ToastUtil.showShort(QrCodeDeviceSnScanActivity.this, String.format(getString(R.string.dev_sn_is_bind_s), turnFlashOff()));
                break;
            case 1001:
                ToastUtil.showShort(QrCodeDeviceSnScanActivity.this, String.format(getString(R.string.dev_sn_key_is_no_legal_s), turnFlashOff()));
                break;
            default:
                ToastUtil.showShort(QrCodeDeviceSnScanActivity.this, R.string.dev_sn_bind_fail);
                break;
        }
    }

}
