/*
 * Builds a centred add-device button from an inflated layout whose label is chosen from three
 * string resources by mode 1, 2 or 3. Clicks go to AddDeviceClickListener. The package-level open
 * methods start ScanDeviceActivity, either unrestricted or with an IPC product id extra, or start
 * OnekeyEditActivity.
 */
package com.cydalin.ehouse.ui.device.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.business.product.bean.ProductType;
import com.cydalin.common.util.DensityUtils;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.device.activity.ScanDeviceActivity;
import com.cydalin.ehouse.ui.onekey.activity.OnekeyEditActivity;

public class AddDeviceButton extends LinearLayout {
    /**
     * Defaults to 1; the constructors without a mode argument keep this value and leave the label
     * as the layout defines it.
     */
    int mode = 1;

    private TextView labelView;

    public AddDeviceButton(Context context) {
        super(context);
        initLayout();
    }

    public AddDeviceButton(Context context, int mode) {
        this(context);
        // setMode runs after this(context) so that labelView already exists; calling it earlier
        // would reach a null label.
        setMode(mode);
    }

    public AddDeviceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    private void initLayout() {
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        setGravity(Gravity.CENTER);
        addView(createButtonView());
    }

    private View createButtonView() {
        // Inflated with no parent, so its layout params come only from those set below; the
        // margins are converted from dp so that the spacing scales with screen density.
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.part_add_device_btn, null);
        labelView = (TextView) view.findViewById(R.id.add_device_label);
        view.setOnClickListener(new AddDeviceClickListener(this));

        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.bottomMargin = DensityUtils.dpToPx(46.0F);
        params.topMargin = DensityUtils.dpToPx(53.0F);
        view.setLayoutParams(params);
        return view;
    }

    final void openScanDevice() {
        Intent intent = new Intent(getContext(), ScanDeviceActivity.class);
        getContext().startActivity(intent);
    }

    /**
     * 只查IPC设备
     */
    final void openIpcScan() {
        Intent intent = new Intent(getContext(), ScanDeviceActivity.class);
        intent.putExtra("product_id", ProductType.IPCNeo.id);
        getContext().startActivity(intent);
    }

    final void openOnekeyEdit() {
        Intent intent = new Intent(getContext(), OnekeyEditActivity.class);
        getContext().startActivity(intent);
    }

    public void setMode(int mode) {
        this.mode = mode;
        // A mode other than 1, 2 or 3 is stored but leaves the label unchanged.
        switch (this.mode) {
            case 1:
                setBtnText(R.string.add_all_device);
                break;
            case 2:
                setBtnText(R.string.add_camera_device);
                break;
            case 3:
                setBtnText(R.string.add_onekey_scene);
                break;
        }
    }

    public void setBtnText(int resId) {
        // Both overloads need labelView, which exists once any constructor has run.
        labelView.setText(resId);
    }

    public void setBtnText(String text) {
        labelView.setText(text);
    }
}
