/*
 * Scans a QR code for a lock SN and returns it to the calling activity. An SN valid for either
 * DoorLock or DoorLockYW finishes the screen with RESULT_OK and the SN in the "key" extra, as
 * AddBlueLockActivity.onActivityResult expects. Any other code shows a bind-failure toast and
 * restarts decoding.
 */
package com.cydalin.ui.device.scan.doorlock;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.R;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.ui.device.scan.DeviceSnChecker;
import com.cydalin.ui.device.scan.QrCodeDeviceSnScanActivity;
import com.cydalin.ui.usr.activity.BaseQrCodeScanActivity;

/**
 * 二维码扫描
 */

public class QrCodeLockSnScanActivity extends QrCodeDeviceSnScanActivity implements View.OnClickListener{
    public static final String TAG2 = QrCodeLockSnScanActivity.class.getSimpleName();

    /**
     * For example, a 15-character SN with "15" at indexes 1–2 fails the DoorLock check but passes
     * the DoorLockYW one.
     */
    private boolean isSnMatchCategory(String sn) {
        return DeviceSnChecker.isValidSn(sn, CategoryType.DoorLock) ||
        DeviceSnChecker.isValidSn(sn, CategoryType.DoorLockYW);
    }

    public static Intent createIntent(Context context){
        return new Intent(context, QrCodeLockSnScanActivity.class);
    }

    /**
     * The error code is not used; every failure gets the same message.
     */
    private void showBindError(int errcode){
        showScanError();
    }

    /**
     * Same as the generic branch of the SN screen: decoding restarts and the bind-failure toast
     * is shown.
     */
    private void showScanError() {
        // Decoding restarts after a delay, so the next frame can be scanned without leaving the
        // screen.
        startDecoderDelayed();
        ToastUtil.showShort(this, R.string.dev_sn_bind_fail);
    }

    @Override
    protected void prepareScan() {

    }

    @Override
    protected void onScanResult(String key) {
        SpLogger.logDebug(TAG2,"handle result key:"+key);
        if (isSnMatchCategory(key)) {
            Intent intent = new Intent();
            intent.putExtra("key", key);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            showBindError(1001);
        }
    }


    @Override
    protected void onViewsReady() {
        topTipsText.setText(BaseQrCodeScanActivity.highlight(getString(R.string.lock_sn_scan_top_tips_s),5,10));
    }

}
