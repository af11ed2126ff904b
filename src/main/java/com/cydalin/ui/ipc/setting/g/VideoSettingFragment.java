/*
 * Video settings screen with two rows, video quality and picture flip, driven by
 * VideoSettingPresenterImpl. hasPresenter reports whether the device_id argument resolves to a
 * BaseIPC and keeps it in ipc, which createPresenter hands to a new VideoSettingModel. The
 * presenter calls back into the show and open methods to fill the rows and launch
 * SettingSelectActviity. Row clicks go to the presenter, which either opens a page or shows an
 * offline, closed or no-permission toast.
 */
package com.cydalin.ui.ipc.setting.g;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.QualityLevel;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.BaseMvpFragment;
import com.cydalin.ui.SettingSelectActviity;
import com.cydalin.ui.view.SettingItemView;

public class VideoSettingFragment extends BaseMvpFragment<VideoSettingPresenter> implements VideoSettingView, View.OnClickListener {
    /**
     * The camera this page edits, set only from the device_id argument in hasPresenter.
     */
    private BaseIPC ipc;
    private SettingItemView videoFormatItem;
    private SettingItemView flipItem;

    public static VideoSettingFragment newInstance() {
        return new VideoSettingFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws both rows from the model each time the page resumes, such as after returning
        // from a select page opened by a row.
        if (presenter != null)
            presenter.refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ipc_setting_frame, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // start, unlike refresh in onResume, also asks the device for the watched attributes.
        if (presenter != null)
            presenter.start();
    }

    @Override
    protected void initView(View view) {
        // Without a device, the two rows are neither looked up nor given click listeners.
        if (ipc == null)
            return;

        videoFormatItem = (SettingItemView) view.findViewById(R.id.siv_video_format);
        flipItem = (SettingItemView) view.findViewById(R.id.siv_flip);

        videoFormatItem.setOnClickListener(this);
        flipItem.setOnClickListener(this);
    }

    @Override
    public void openFlipSettings(DeviceBase deviceBase) {
        // Opens SettingSelectActviity with page code 7 and the device id; openFormatSettings uses
        // code 0 for the same activity.
        startActivity(SettingSelectActviity.createIntent(getContext(), 7, deviceBase.id));
    }

    @Override
    public void openFormatSettings(DeviceBase deviceBase) {
        startActivity(SettingSelectActviity.createIntent(getContext(), 0, deviceBase.id));
    }

    @Override
    public void showNoPermission() {
        Toast.makeText(getContext(), R.string.device_no_permission, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showFlipMode(int flipModeIndex, boolean hasArrow, boolean enabled, boolean synStatus) {
        // Only indexes 0 and 1 set text; any other index leaves the row's previous text in place.
        switch (flipModeIndex) {
            case 0:
                flipItem.getContentTextView().setText(R.string.ipc_setting_flip_none);
                break;
            case 1:
                flipItem.getContentTextView().setText(R.string.ipc_setting_flip_all);
                break;
        }
        flipItem.setItemArrow(hasArrow);
        // hasArrow controls both the arrow and whether the row takes clicks; synStatus comes from
        // model.isFlipAvailable.
        flipItem.setClickable(hasArrow);
        flipItem.setItemEnabledWithAlpha(hasArrow, enabled);
        flipItem.setSynVisible(synStatus);
    }

    @Override
    public void showOffline() {
        Toast.makeText(getContext(), R.string.device_offline, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showClosed() {
        Toast.makeText(getContext(), R.string.device_close, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while no presenter exists.
        if (presenter == null)
            return;

        switch (v.getId()) {
            case R.id.siv_video_format:
                presenter.onFormatClick();
                break;
            case R.id.siv_flip:
                presenter.onFlipClick();
                break;
        }
    }

    @Override
    protected boolean hasPresenter() {
        Bundle bundle = getArguments();
        // A missing bundle, an empty id or a device that is not a BaseIPC leaves ipc unchanged;
        // the result is false whenever ipc is still null.
        if (bundle != null) {
            String deviceId = bundle.getString("device_id");
            if (!TextUtils.isEmpty(deviceId)) {
                DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);
                if (device instanceof BaseIPC) {
                    ipc = (BaseIPC) device;
                }
            }
        }

        return ipc != null;
    }

    @Override
    public void showQuality(QualityLevel level, boolean hasArrow, boolean enabled) {
        // QualityMiddle and any unlisted level both show the SD text, matching the model's
        // fallback when the device has no config.
        switch (level) {
            case QualityHigh:
                videoFormatItem.getContentTextView().setText(R.string.ipc_video_mode_hd);
                break;
            case QualityMiddle:
                videoFormatItem.getContentTextView().setText(R.string.ipc_video_mode_sd);
                break;
            case QualityLow:
                videoFormatItem.getContentTextView().setText(R.string.ipc_video_mode_ld);
                break;
            case QualityAuto:
                videoFormatItem.getContentTextView().setText(R.string.ipc_video_mode_auto);
                break;
            default:
                videoFormatItem.getContentTextView().setText(R.string.ipc_video_mode_sd);
                break;
        }
        videoFormatItem.setItemArrow(hasArrow);
        videoFormatItem.setClickable(hasArrow);
        videoFormatItem.setItemEnabledWithAlpha(hasArrow, enabled);
    }

    @Override
    protected VideoSettingPresenter createPresenter() {
        // The presenter constructor attaches this fragment as its view and registers the model
        // listeners straight away.
        return new VideoSettingPresenterImpl(this, new VideoSettingModel(ipc));
    }

    @Override
    public void dismissDialog() {
        // getActivity is null when the fragment has no host, so these helpers then do nothing; the
        // cast expects the host to be a BaseActivity.
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null)
            activity.dismissLoading();
    }

    @Override
    public void showLoading(String message) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null)
            activity.showLoading(message);
    }

    @Override
    public void showMessage(String message) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null)
            activity.showMessage(message);
    }
}
