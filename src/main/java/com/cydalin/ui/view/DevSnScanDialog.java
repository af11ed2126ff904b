/*
 * Dialog that walks the user through scanning the serial-number QR code of each device in a list,
 * one device at a time. The confirm button asks for camera permission through the host
 * BaseActivity. startScan then removes the first device and opens the scan screen for it. 200 ms
 * later the tip moves on to the next device, or the dialog closes once the list is empty. The
 * caller's list is changed in place.
 */
package com.cydalin.ui.view;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.product2.ProductManager;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.device.scan.QrCodeDeviceSnScanActivity;

import java.util.List;

/**
 *
 * 扫描设备Sn对话框
 */
public class DevSnScanDialog extends CustomDialog {

    private TextView snContentView;
    /**
     * Pending devices, head first; the caller's own list, shrunk by startScan.
     */
    private List<DeviceBase> devices;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Time of the last accepted button press; presses within 1000 ms of it are ignored.
     */
    private long lastClickTime = 0;

    public DevSnScanDialog(Context context, List<DeviceBase> devices) {
        super(context);
        this.devices = devices;
        this.initView(context);
    }

    private void initView(Context context) {
        // 设置对话框内容
        setTitle(R.string.common_dialog_title);
        setButtonTexts(context.getString(R.string.str_gobal_cancel), context.getString(R.string.add_dev_qr_sn_scan_sure));
        setCancelable(false);
        View devContentView = LayoutInflater.from(context).inflate(R.layout.view_scan_dev_sn_dialog, null);
        snContentView = (TextView) devContentView.findViewById(R.id.tv_scan_sn_content);
        setContentView(devContentView);

        // 更新待扫码设备tips
        if (devices.size() > 0) {
            // With an empty list no tip is set and the text view stays as inflated.
            DeviceBase deviceBase = devices.get(0);
            updateTips(devices.size(), deviceBase);
        }
        setDialogCallback(new DialogCallback() {
            @Override
            public void DialogsCallBack(ButtonType type, CustomDialog dialog) {
                // Debounce for both buttons: a press 400 ms after the last accepted one returns
                // without acting.
                if (System.currentTimeMillis() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                switch (type) {
                    case leftButton:
                        dismiss();
                        break;
                    case rightButton:
                        // The scan starts only when the context is a BaseActivity; otherwise the
                        // confirm button does nothing.
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).requestPermission(2010,
                                    new String[]{Manifest.permission.CAMERA}, new BaseActivity.PermissionCallback() {
                                        @Override
                                        public void onPermissionGranted(int requestCode) {
                                            // 2010 matches the request above, so results for any
                                            // other code are ignored.
                                            if (requestCode == 2010) {
                                                startScan();
                                            }
                                        }

                                        @Override
                                        public void onPermissionDenied(int requestCode) {
                                            if (requestCode == 2010) {
                                                ToastUtil.showShort(DevSnScanDialog.this.context, R.string.permission_req_deny_camera_hint);
                                            }
                                        }
                                    });
                        }
                        break;
                }
            }
        });
    }

    /**
     * 开始扫码
     */
    private void startScan() {
        // With no device left the dialog closes. Otherwise the first one is removed before its
        // scan screen starts.
        if (devices.isEmpty()) {
            dismiss();
            return;
        }
        DeviceBase deviceBase = devices.get(0);
        devices.remove(deviceBase);
        context.startActivity(QrCodeDeviceSnScanActivity.createIntent(context, deviceBase.id));
        // Posted on the main looper after the scan screen is started, so the tip refreshes for the
        // next device or the dialog closes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (devices.size() == 0) {
                    dismiss();
                    // Cleared so the next press is not held back by the debounce.
                    lastClickTime = 0;
                } else {
                    DeviceBase deviceBase = devices.get(0);
                    updateTips(devices.size(), deviceBase);
                }
            }
        }, 200);
    }

    /**
     * 更新提示内容
     * @param remainSize 待扫描的设备数量
     * @param deviceBase 当前待扫描的设备
     */
    private void updateTips(int remainSize, DeviceBase deviceBase) {
        // The device's own name wins; an empty one falls back to the product name for productId,
        // and if that is empty too a generic tip without a name is shown.
        String deviceName = deviceBase.name;
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = ProductManager.getInstance().getProductName(deviceBase.productId);
        }
        if (!TextUtils.isEmpty(deviceName)) {
            String tips = String.format(context.getString(R.string.dev_sn_dialog_tips_s), deviceName);
            SpannableString spannableString = new SpannableString(tips);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
            // The first occurrence of the name in the formatted tip is colored red.
            int startIndex = tips.indexOf(deviceName);
            spannableString.setSpan(colorSpan, startIndex, startIndex + (deviceName.length()),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            snContentView.setText(spannableString);
        } else {
            snContentView.setText(R.string.dev_sn_dialog_tips);
        }
    }
}
