/*
 * Dialog that asks the user to scan a lock's serial number by QR code. Its confirm button asks
 * BaseActivity for camera permission and, once it is granted, starts QrCodeLockSnScanActivity for
 * a result and closes the dialog.
 */
package com.cydalin.ui.device.scan.doorlock;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.view.CustomDialog;

/**
 * 蓝牙锁扫描SN码
 */

public class LockSnScanDialog extends CustomDialog {
    private TextView tipsView;
    /**
     * Time of the last accepted button tap; because it starts at 0, the first tap always passes.
     */
    private long lastClickTime = 0;

    public LockSnScanDialog(Context context) {
        super(context);
        setupView(context);
    }

    /**
     * 二维码扫描
     */
    private void initViews() {
        ((Activity) context).startActivityForResult(QrCodeLockSnScanActivity.createIntent(context), 0);
        // The scanner is started from the dialog's context cast to Activity, with request code 0,
        // so its result goes to that activity. The dialog then closes.
        this.dismiss();
    }

    private void setupView(final Context ctx) {
        setTitle(R.string.common_dialog_title);
        setButtonTexts(null, ctx.getString(R.string.add_dev_qr_sn_scan_sure));
        setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View view = inflater.inflate(R.layout.view_scan_dev_sn_dialog, null);
        tipsView = (TextView) view.findViewById(R.id.tv_scan_sn_content);
        setContentView(view);
        tipsView.setText(R.string.lock_add_sn_dialog_tips);
        setDialogCallback(new DialogCallback() {
            @Override
            public void DialogsCallBack(ButtonType buttonType, CustomDialog dialog) {
                //防止多次点击
                if (System.currentTimeMillis() - lastClickTime < 1000) {
                    // Taps within 1000 ms of the last accepted one are ignored. Example: taps at
                    // 5000 and 5600 ms run only the first.
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                switch (buttonType) {
                    case leftButton:
                        dismiss();
                        break;
                    case rightButton:
                        // A host that is not a BaseActivity gets no permission request, so the
                        // confirm tap does nothing there.
                        if (ctx instanceof BaseActivity) {
                            ((BaseActivity) ctx).requestPermission(2010, new String[]{Manifest.permission.CAMERA}, new BaseActivity.PermissionCallback() {
                                @Override
                                public void onPermissionGranted(int requestCode) {
                                    // Request code 2010 ties the callback to this request; other
                                    // codes are ignored.
                                    if (requestCode == 2010) {
                                        initViews();
                                    }
                                }

                                @Override
                                public void onPermissionDenied(int requestCode) {
                                    if (requestCode == 2010) {
                                        ToastUtil.showShort(context, R.string.permission_req_deny_camera_hint);
                                    }
                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

}
