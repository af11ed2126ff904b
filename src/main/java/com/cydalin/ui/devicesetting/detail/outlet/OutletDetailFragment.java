/*
 * Shows the detail screen of one outlet. The screen has an outlet image, a night-light image, a
 * state text and a switcher control, and taps on the switcher are passed to the OutletDetailHost
 * presenter built for the device id. The presenter calls back into setOn, setOutletState and
 * setNightLightState to redraw the screen. setOn must run first, because the outletOn flag it
 * stores picks the two-socket or single-socket images and decides whether night-light updates are
 * drawn at all. Offline states swap in offline images and show the state text where the switcher
 * was.
 */
package com.cydalin.ui.devicesetting.detail.outlet;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.device.view.SwitcherControllerView;
import com.cydalin.ui.devicesetting.detail.base.BaseDevDetailFragment;

/**
 * 插座
 */
public class OutletDetailFragment extends BaseDevDetailFragment<OutletView> implements OutletDetailView {
    private TextView stateText;
    private SwitcherControllerView switcherView;
    private ImageView outletView;
    private ImageView nightLightView;
    /**
     * Holds the hasNightLight argument of the last setOn call. While it is false,
     * setNightLightState returns at once and setOutletState uses the single-socket image set.
     */
    private boolean outletOn;

    /**
     * The device id is the only argument, stored under the key "deviceId".
     */
    public static OutletDetailFragment newInstance(String deviceId) {
        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);

        OutletDetailFragment fragment = new OutletDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected OutletView createPresenter(String deviceId) {
        // The presenter type is OutletView, and OutletDetailHost is the implementation; its user
        // commands go on to OutletPresenterImpl.
        return new OutletDetailHost(deviceId);
    }

    @Override
    public void initAfterCreate() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_detail_outlet;
    }

    @Override
    public void bindViews(View root) {
        ImageView test1View = (ImageView) root.findViewById(R.id.test_1);
        ImageView test2View = (ImageView) root.findViewById(R.id.test_2);
        outletView = (ImageView) root.findViewById(R.id.iv_outlet_detail_outlet);
        nightLightView = (ImageView) root.findViewById(R.id.iv_outlet_detail_night_light);
        switcherView = (SwitcherControllerView) root.findViewById(R.id.scv_outlet_detail_controller);
        stateText = (TextView) root.findViewById(R.id.tv_outlet_detail_state);
        // Channel taps become setSwitchOn and night-light taps become setNightLightOn; the slider
        // callback does nothing on this screen.
        switcherView.setOnSwitcherControllListener(new SwitcherControllerView.OnSwitcherControlListener() {
            @Override
            public void onLightChanged(int switcherId, boolean isTurnOn) {
                // Taps that arrive while no presenter is attached are dropped.
                if (presenter == null) return;
                OutletView p = presenter;
                p.setSwitchOn(isTurnOn);
            }

            @Override
            public void onSliderSwitched(boolean isOn) {

            }

            @Override
            public void onNightLightChanged(boolean isOn) {
                if (presenter == null) return;

                presenter.setNightLightOn(isOn);
            }
        });
    }

    @Override
    public void onOffline() {
        // GONE removes the switcher from the layout here, while setOutletState only uses
        // INVISIBLE, which keeps its space. The state text shows the invalid-device string rather
        // than the offline one.
        outletView.setImageResource(R.drawable.device_control_socket2_offline);
        nightLightView.setImageResource(R.drawable.device_control_nightline_offline);
        stateText.setText(R.string.global_invalid_device);
        stateText.setVisibility(View.VISIBLE);
        switcherView.setVisibility(View.GONE);
    }

    @Override
    public void setOn(boolean hasNightLight) {
        // A device without a night light gets the single-socket off image and has its night-light
        // image hidden. A device with one gets the two-socket and night-light off images. Channel
        // 0 is always labelled with the close string until a state arrives.
        this.outletOn = hasNightLight;
        if (!hasNightLight) {
            outletView.setImageResource(R.drawable.device_control_socket_off);
            nightLightView.setVisibility(View.GONE);
        } else {
            outletView.setImageResource(R.drawable.device_control_socket2_off);
            nightLightView.setImageResource(R.drawable.device_control_nightline_off);
        }
        switcherView.updateVisibility(hasNightLight, 1, false);
        switcherView.setSwitcherName(0, ResourceUtils.getString(R.string.global_close));
    }

    @Override
    public void setNightLightState(Boolean on) {
        // The view tag holds the last night-light state drawn, so a repeated state is skipped. The
        // compare is by reference, and autoboxed booleans are the shared Boolean.TRUE and
        // Boolean.FALSE, so equal states match.
        if (!outletOn) return;
        Boolean tag = (Boolean) nightLightView.getTag();
        if (tag == on) return;
        nightLightView.setTag(on);
        // null means offline: the offline image is drawn, any running fade is stopped and alpha is
        // reset to 1 so the image is fully shown.
        if (on == null) {
            nightLightView.setImageResource(R.drawable.device_control_nightline_offline);
            nightLightView.animate().cancel();
            nightLightView.setAlpha(1.0f);
        } else {
            // When the state is known, the "on" image is always drawn and alpha shows the state: 1
            // for on, 0 for off. Coming from no tag or an offline tag, alpha is set at once;
            // otherwise it fades over 500 ms. For example, tag TRUE and on FALSE fades alpha from
            // 1 to 0.
            switcherView.setNightLightEnabled(on);
            nightLightView.setImageResource(R.drawable.device_control_nightline_on);
            if (tag == null) {
                nightLightView.setAlpha(on ? 1.0f : 0.0f);
            } else {
                nightLightView.animate().alpha(on ? 1.0f : 0.0f).setDuration(500);
            }
        }
    }

    @Override
    public void setOutletState(Boolean on) {
        // outletOn picks the socket2 image set when true and the socket set otherwise. Within the
        // set, null picks the offline image, and true or false picks on or off.
        if (outletOn) {
            if (on == null) {
                outletView.setImageResource(R.drawable.device_control_socket2_offline);
            } else {
                outletView.setImageResource(on ? R.drawable.device_control_socket2_on : R.drawable.device_control_socket2_off);
            }
        } else {
            if (on == null) {
                outletView.setImageResource(R.drawable.device_control_socket_offline);
            } else {
                outletView.setImageResource(on ? R.drawable.device_control_socket_on : R.drawable.device_control_socket_off);

            }
        }

        // null shows the offline text and hides the switcher while keeping its space. A known
        // state shows the switcher and lights channel 0 to match, so on=true gives the lit channel
        // and the open label.
        if (on == null) {
            stateText.setText(R.string.global_dev_offline);
            stateText.setVisibility(View.VISIBLE);
            switcherView.setVisibility(View.INVISIBLE);
        } else {
            stateText.setVisibility(View.INVISIBLE);
            switcherView.setVisibility(View.VISIBLE);
            switcherView.setLightEnabled(0, on);
            switcherView.setSwitcherName(0, ResourceUtils.getString(on ? R.string.global_open : R.string.global_close));
        }
    }
}
