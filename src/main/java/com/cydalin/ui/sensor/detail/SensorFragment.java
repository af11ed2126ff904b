/*
 * Shows one sensor's detail screen as an icon plus a state line, with the abstract subclass
 * supplying the icon resources and texts for the normal, alarm and offline states. The presenter,
 * created per device id, decides which show method to call, and each one swaps both the icon and
 * the text. bindViews must have run first, since every show method dereferences the two views it
 * looks up.
 */
package com.cydalin.ui.sensor.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.ui.devicesetting.detail.base.BaseDevDetailFragment;

/**
 * 传感器详情
 */
public abstract class SensorFragment extends BaseDevDetailFragment<SensorPresenter> implements SensorView {

    private ImageView iconView;
    private TextView stateText;

    @Override
    public void showNormal() {
        iconView.setImageResource(getNormalIconRes());
        stateText.setText(getNormalText());
    }

    @Override
    public void bindViews(View view) {
        iconView = (ImageView) view.findViewById(R.id.iv_dev_detail_icon);
        stateText = (TextView) view.findViewById(R.id.tv_dev_detail_state);

    }

    @Override
    public void onOffline() {
        iconView.setImageResource(getOfflineIconRes());
        // Unlike showOffline, this path ignores the subclass offline text and shows the shared
        // invalid-device string.
        stateText.setText(R.string.global_invalid_device);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_detail_common;
    }

    @Override
    public void showOffline() {
        iconView.setImageResource(getOfflineIconRes());
        stateText.setText(getOfflineText());
    }

    @Override
    public void showAlarm() {
        iconView.setImageResource(getAlarmIconRes());
        stateText.setText(getAlarmText());
    }

    @Override
    protected SensorPresenter createPresenter(String deviceId) {
        return new SensorPresenterImpl(deviceId);
    }

    @Override
    public void initAfterCreate() {

    }

    public abstract int getNormalIconRes();

    public abstract int getAlarmIconRes();

    public abstract int getOfflineIconRes();

    public abstract String getNormalText();

    public abstract String getAlarmText();

    public abstract String getOfflineText();
}
