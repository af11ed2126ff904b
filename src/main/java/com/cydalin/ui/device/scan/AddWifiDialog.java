/*
 * A centred, cancelable dialog whose single button opens the system Wi-Fi settings screen and then
 * closes the dialog.
 */
package com.cydalin.ui.device.scan;

import android.content.Intent;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;

import com.cydalin.spotmau.R;
import com.cydalin.ui.view.BaseAlertDialogFragment;

public class AddWifiDialog extends BaseAlertDialogFragment {

    public AddWifiDialog() {
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_add_wifi;
    }

    @Override
    protected double getHeightRatio() {
        return 0.256;
    }

    @Override
    protected double getWidthRatio() {
        return 0.8;
    }

    @Override
    protected void initViews(View view) {
        // Lets the user close the dialog without going to Wi-Fi settings.
        setCancelable(true);
        view.findViewById(R.id.btn_alert_wifi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings is launched first and the dialog is dismissed after, so it is gone when
                // the user returns.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                dismiss();
            }
        });
    }
}
