/*
 * Shows a device's firmware-version row and upgrade-log row; the presenter sets the version row's
 * text, colour, arrow and clickability from the upgrade state. hasPresenter resolves the device
 * from the "device_id" argument and finishes the host activity when none is found, and
 * createPresenter uses that device. Pause and resume are passed to the presenter, which registers
 * its listeners on resume and drops them on pause. Tapping the version row opens the firmware
 * update screen, and tapping the log row opens the upgrade log for the same device.
 */
package com.cydalin.ui.ipc.setting.upgrade;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseMvpFragment;
import com.cydalin.ui.device.activity.FirmwareUpdateActivity;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;

import java.util.Locale;

public class UpgradeFragment extends BaseMvpFragment<UpgradePresenter> implements UpgradeView, View.OnClickListener {

    private CustomTitlebar titleBar;
    private SettingItemView firmwareVerItem;
    private SettingItemView upgradeLogItem;

    /**
     * Set by hasPresenter; both click targets and the presenter's model use it.
     */
    private DeviceBase device;

    /**
     * 创建Fragment实例
     *
     * @param deviceId 目标设备
     * @return Fragment实例
     */
    public static UpgradeFragment newInstance(String deviceId) {
        UpgradeFragment fragment = new UpgradeFragment();
        Bundle bundle = new Bundle();
        // The id travels in the arguments so hasPresenter can read it back, including after the
        // fragment is recreated.
        bundle.putString("device_id", deviceId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 关闭宿主
     */
    private void finishHost() {
        // getActivity is null once the fragment is detached, so finishing is skipped then.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }


    /**
     * The clickable flag sets the main colour, the arrow and click handling together; the
     * downloading and waiting methods follow the same pattern with different text.
     */
    @Override
    public void showUpgrading(boolean clickable) {
        firmwareVerItem.getContentTextView().setTextColor(getResources().getColor(clickable ? R.color.public_color_main : R.color.public_color_text_support));
        firmwareVerItem.getContentTextView().setText(R.string.ipc_setting_updating);
        firmwareVerItem.setItemArrow(clickable);
        firmwareVerItem.setClickable(clickable);

    }

    @Override
    public void showDownloading(boolean clickable) {
        firmwareVerItem.getContentTextView().setText(R.string.ipc_setting_downloading);
        firmwareVerItem.setItemArrow(clickable);
        firmwareVerItem.setClickable(clickable);
        firmwareVerItem.getContentTextView().setTextColor(getResources().getColor(clickable ? R.color.public_color_main : R.color.public_color_text_support));
    }

    @Override
    public void showUpgradeWaiting(boolean clickable) {
        firmwareVerItem.getContentTextView().setTextColor(getResources().getColor(clickable ? R.color.public_color_main : R.color.public_color_text_support));

        firmwareVerItem.getContentTextView().setText(R.string.ipc_setting_upgrade_wait);

        firmwareVerItem.setItemArrow(clickable);
        firmwareVerItem.setClickable(clickable);

    }

    @Override
    public void onPause() {
        if (null != presenter) {
            // Passed on before super.onPause; the presenter removes its listeners here.
            presenter.onPause();

        }
        super.onPause();


    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != presenter) {
            // After super.onResume, the presenter registers its listeners again and, once start
            // has run, reloads the version info.
            presenter.onResume();

        }

    }

    @Override
    protected void initView(View contentView) {
        titleBar = (CustomTitlebar) contentView.findViewById(R.id.title_bar);
        titleBar.showBackAndTitle(getString(R.string.firmware_restrain_title));
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType btType, View buttonView) {
                // Every title-bar button closes the host activity; btType is not checked.
                finishHost();
            }
        });

        firmwareVerItem = (SettingItemView) contentView.findViewById(R.id.siv_setting_firmware_ver);
        upgradeLogItem = (SettingItemView) contentView.findViewById(R.id.siv_setting_upgrade_log);
        // Both rows share this fragment as click listener and are told apart by view id in
        // onClick.
        firmwareVerItem.setOnClickListener(this);
        upgradeLogItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The version row reacts only while the presenter has left it clickable;
        // setOnClickListener leaves the log row clickable.
        switch (id) {
            case R.id.siv_setting_firmware_ver:
                getContext().startActivity(FirmwareUpdateActivity.createIntent(getContext(), device.id, false));
                break;
            case R.id.siv_setting_upgrade_log:
                AppNavigator.openUpgradeLog(getContext(), device.id);
                break;

        }


    }

    @Override
    protected boolean hasPresenter() {
        Bundle argument = getArguments();
        if (null != argument) {
            String deviceId = argument.getString("device_id");
            if (!TextUtils.isEmpty(deviceId)) {
                // Any device type is accepted here, unlike the storage screen, which needs a
                // BaseIPC.
                device = DeviceCenter.getInstance().getDevice(deviceId);

            }
        }
        // Without a device, the host is finished at once and false is returned.
        if (device == null) {
            finishHost();
        }

        return device != null;
    }

    @Override
    public void showVersion(String version) {

        // A null or empty version shows the placeholder text; otherwise it gets a "V" prefix, so
        // "1.2.3" becomes "V1.2.3".
        String verTips = TextUtils.isEmpty(version) ? getString(R.string.str_global_empty_txt) : "V" + version;
        // The plain version is shown greyed out, with no arrow, and is not clickable.
        firmwareVerItem.getContentTextView().setTextColor(getResources().getColor(R.color.public_color_text_support));
        firmwareVerItem.getContentTextView().setText(verTips);
        firmwareVerItem.setItemArrow(false);
        firmwareVerItem.setClickable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ipc_setting_upgrade, container, false);
    }

    @Override
    protected UpgradePresenter createPresenter() {
        return new UpgradePresenterImpl(this, new UpgradeModel(device));
    }

    @Override
    public void showUpdatable(String version, boolean clickable) {
        firmwareVerItem.getContentTextView().setTextColor(getResources().getColor(clickable ? R.color.public_color_main : R.color.public_color_text_support));
        firmwareVerItem.getContentTextView().setText(String.format(Locale.getDefault(), getString(R.string.common_upgrade_updatable), version));
        firmwareVerItem.setItemArrow(clickable);
        firmwareVerItem.setClickable(clickable);
    }
}
