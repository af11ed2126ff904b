/*
 * Renders one device row in the alert settings list with a tappable on/off switch. bind loads the
 * device icon and name, reads the current alert state from the alert manager and sizes the
 * divider. onFinishInflate gives the switch container a click listener that holds this row.
 * toggleAlert locks the switch behind a loading animation and asks the manager to flip the alert,
 * passing a callback object that holds this row. The enabled flag decides which way toggleAlert
 * goes, and updateAlertState and hideLoading are package-visible, so the callback classes can
 * update and unlock the switch.
 */
package com.cydalin.ehouse.ui.usr.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.business.message.alert.MessageAlertManager;
import com.cydalin.common.util.DensityUtils;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.device.adapter.DeviceIconUtils;

public class MsgAlertCustomListItem extends RelativeLayout {
    private ImageView iconView;
    private View bottomDivider;
    private LinearLayout switchContainer;
    private ImageView switchIcon;
    private TextView titleView;
    Device device;
    /**
     * Written only by reset and setAlertEnabled; starts false.
     */
    boolean enabled = false;

    public MsgAlertCustomListItem(Context context) {
        super(context);
    }

    public MsgAlertCustomListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the switch icon's image with the loading image and starts the animation on it.
     * stopAnimation only clears the animation, so the switch image comes back only when
     * setAlertEnabled next sets it.
     */
    private void playLoadingAnimation(ImageView loading_icon) {
        loading_icon.setImageResource(2130838127);
        loading_icon.startAnimation(AnimationUtils.loadAnimation(getContext(), 2130968587));
    }

    private void stopAnimation(View loading_icon) {
        loading_icon.clearAnimation();
    }

    // Lets the alert callbacks update the switch state.
    static void updateAlertState(MsgAlertCustomListItem item, boolean enabled) {
        item.setAlertEnabled(enabled);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.iconView = (ImageView) findViewById(R.id.device_icon);
        this.titleView = (TextView) findViewById(R.id.device_title);
        this.switchIcon = (ImageView) findViewById(R.id.device_gong);
        this.switchContainer = (LinearLayout) findViewById(R.id.device_layout);
        this.switchContainer.setOnClickListener(new AlertSwitchClickListener(this));
        this.bottomDivider = findViewById(R.id.divider);
    }

    /**
     * This row has no top divider, so the first-row case only sets the 20 dp inset; a last row
     * gets no inset.
     */
    private void updateDivider(boolean show_margin, boolean isLast) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, DensityUtils.dpToPx(1.0f));
        if (show_margin) {
            layoutParams.leftMargin = DensityUtils.dpToPx(20.0f);
        } else if (isLast) {
            layoutParams.leftMargin = 0;
        } else {
            layoutParams.leftMargin = DensityUtils.dpToPx(20.0f);
        }
        layoutParams.addRule(12);
        this.bottomDivider.setLayoutParams(layoutParams);
    }

    /**
     * Making the container unclickable stops a second toggle from starting while a request is
     * pending.
     */
    private void showLoading() {
        this.switchContainer.setClickable(false);
        this.switchContainer.setBackgroundResource(2130837790);
        playLoadingAnimation(this.switchIcon);
    }

    final void hideLoading() {
        this.switchContainer.setClickable(true);
        this.switchContainer.setBackgroundResource(0);
        stopAnimation(this.switchIcon);
    }

    public void reset() {
        this.enabled = false;
        hideLoading();
    }

    /**
     * A null device leaves the row's views as they were.
     */
    public void bind(Device d, boolean show_margin, boolean isLast) {
        this.device = d;
        if (this.device != null) {
            DeviceIconUtils.loadDeviceIcon(this.iconView, this.device.productId);
            this.titleView.setText(DeviceIconUtils.getDeviceName(d));
            setAlertEnabled(MessageAlertManager.getInstance().isAlertEnabled(this.device.id));
            updateDivider(show_margin, isLast);
        }
    }

    /**
     * Goes by enabled as it stands before any callback: an enabled alert is disabled, a disabled
     * one is enabled. A device must be bound.
     */
    public void toggleAlert() {
        showLoading();
        if (this.enabled) {
            MessageAlertManager.getInstance().disableAlert(this.device.id, new AlertDisableCallback(this));
            return;
        }
        MessageAlertManager.getInstance().enableAlert(this.device.id, new AlertEnableCallback(this));
    }

    /**
     * Changes only the flag and the switch image; the loading state is left to hideLoading.
     */
    private void setAlertEnabled(boolean enabled) {
        this.enabled = enabled;
        if (this.enabled) {
            this.switchIcon.setImageResource(2130837793);
        } else {
            this.switchIcon.setImageResource(2130837792);
        }
    }
}
