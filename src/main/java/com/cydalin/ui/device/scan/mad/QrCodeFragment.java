/*
 * Shows the Wi-Fi credentials saved earlier through DeviceSnChecker as a QR code for the camera to
 * scan, with a tips list above it. onViewCreated looks up the image view before it calls
 * showQrCode, so qrImageView is already set when the bitmap is applied. No presenter is used.
 */
package com.cydalin.ui.device.scan.mad;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.base.BaseFragment;
import app.base.BasePresenter;
import app.qrcode.QrCodeEncoder;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.settings.bean.WifiConfigBean;
import com.cydalin.ui.device.scan.DeviceSnChecker;
import com.cydalin.ui.device.view.TipsIndexView;
import com.cydalin.common.util.DensityUtils;

public class QrCodeFragment extends BaseFragment {

    private ImageView qrImageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manually_qr_code_third, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        TipsIndexView tipsIndexView = (TipsIndexView) v.findViewById(R.id.tiv_ipc_camera_qrcode_tips);
        tipsIndexView.setUpTips(getResources().getStringArray(R.array.device_ipc_camera_add_qr_code_tips));

        qrImageView = (ImageView) v.findViewById(R.id.iv_qrcode);
        showQrCode();
    }

    // Encodes the saved SSID and password into a QR code for the camera to scan
    private void showQrCode() {
        WifiConfigBean wifiInfo = DeviceSnChecker.getSettings();
        // Puts the SSID and password on separate lines. For example, "home" and "pass" become
        // "home\npass".
        String writeBuffer = wifiInfo.getSsid() + "\n" + wifiInfo.getPassword();

        // Converts 250 dp to pixels and uses it for both sides, so the code is square.
        int size = DensityUtils.dp2px(250.0F);
        Bitmap bitmap = QrCodeEncoder.encode(writeBuffer, size, size);

        // If encoding gives no bitmap, the image view keeps its original background and content.
        if (bitmap != null) {
            qrImageView.setBackgroundResource(R.drawable.transparent);
            qrImageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
