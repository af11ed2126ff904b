/*
 * Shows one switch device as a SwitchGridLayout icon grid, a SwitcherControllerView of toggles,
 * and a state text that takes the controls' place when the device is offline or invalid. Touches
 * on the controller go through the listener set in bindViews to the SwitcherPresenterImpl made in
 * createPresenter. The presenter then calls the show methods to draw the layout, channel names,
 * channel states and the night light. Those methods use the views found in bindViews, so bindViews
 * must have run first.
 */
package com.cydalin.ui.device.detail.switcher;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.ui.device.view.SwitcherControllerView;
import com.cydalin.ui.devicesetting.detail.base.BaseDevDetailFragment;
import com.cydalin.ui.view.SwitchGridLayout;

public class SwitcherDetailFragment extends BaseDevDetailFragment<SwitcherPresenter> implements SwitcherView {

    private SwitchGridLayout channelGrid;
    private SwitcherControllerView controllerView;
    private TextView stateText;

    /**
     * The id travels to the new fragment as its "deviceId" argument.
     */
    public static SwitcherDetailFragment newInstance(String id) {
        Bundle args = new Bundle();
        args.putString("deviceId", id);
        SwitcherDetailFragment fragment = new SwitcherDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onOffline() {
        // Unlike the null branch of showChannelState, this hides the controller with GONE and
        // shows the invalid-device text rather than the offline one.
        this.channelGrid.reset();
        this.stateText.setText(R.string.global_invalid_device);
        this.stateText.setVisibility(View.VISIBLE);
        this.controllerView.setVisibility(View.GONE);
    }

    @Override
    protected SwitcherPresenter createPresenter(String deviceId) {
        return new SwitcherPresenterImpl(deviceId);
    }

    @Override
    public void initAfterCreate() {

    }

    @Override
    public void bindViews(View rootView) {
        channelGrid = (SwitchGridLayout) rootView.findViewById(R.id.sgl_switcher_detail_icon);
        controllerView = (SwitcherControllerView) rootView.findViewById(R.id.scv_switcher_detail_controller);
        stateText = (TextView) rootView.findViewById(R.id.tv_switcher_detail_state);

        // Each callback checks presenter for null before forwarding, so a touch that arrives while
        // no presenter is set is dropped.
        controllerView.setOnSwitcherControllListener(new SwitcherControllerView.OnSwitcherControlListener() {
            @Override
            public void onLightChanged(int channelIndex, boolean on) {
                if (presenter != null) {
                    presenter.setChannelState(channelIndex, on);
                }
            }

            @Override
            public void onSliderSwitched(boolean on) {
                if (presenter != null) {
                    presenter.togglePower(on);
                }
            }

            @Override
            public void onNightLightChanged(boolean on) {
                if (presenter != null) {
                    presenter.toggleLight(on);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_detail_switcher;
    }

    @Override
    public void showControls(boolean hasNightLigh, int channelCount) {
        // The grid and the controller get the same night-light flag and channel count, so both lay
        // out the same set of channels.
        this.channelGrid.setChannels(hasNightLigh, channelCount);
        this.controllerView.updateVisibility(hasNightLigh, channelCount, true);
    }

    @Override
    public void showChannelName(int index, String name) {
        this.controllerView.setSwitcherName(index, name);
    }

    @Override
    public void showChannelState(int index, Boolean on) {
        // A non-null state means the device has answered, so the offline text is hidden and the
        // controller shown again before the channel is drawn.
        if (on != null) {
            this.stateText.setVisibility(View.INVISIBLE);
            this.controllerView.setVisibility(View.VISIBLE);

            this.channelGrid.setChannelStatus(index, on);
            this.controllerView.setLightEnabled(index, on);

        } else {
            // A null state comes from the presenter's disconnect path, which calls this once for
            // every channel index. Each toggle still gets null, but only index 0 resets the grid
            // and shows the offline text, so that happens once per disconnect.
            this.controllerView.setLightEnabled(index, on);
            if (index == 0) {
                this.controllerView.setVisibility(View.INVISIBLE);
                this.channelGrid.reset();
                this.stateText.setText(R.string.global_dev_offline);
                this.stateText.setVisibility(View.VISIBLE);

            }
        }
    }

    @Override
    public void showLightState(Boolean on) {
        // A null light state is ignored, so after a disconnect the night-light views keep their
        // last value.
        if (on == null) {
            return;
        }
        this.channelGrid.setNightLight(on);
        this.controllerView.setNightLightEnabled(on);
    }
}
