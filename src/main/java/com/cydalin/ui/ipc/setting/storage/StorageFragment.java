/*
 * Shows a camera's SD card capacity and usage in one setting row, and drives card formatting
 * through a presenter. hasPresenter looks up the device named by the "device_id" argument and
 * keeps it only if it is a BaseIPC. createPresenter wraps that field in a StorageModel, so it
 * relies on hasPresenter having set it first. The presenter then calls back into the show* methods
 * to fill the row, ask for confirmation, show a loading dialog and report results or blocked
 * actions as toasts. Each onResume restarts the presenter, which refreshes the row and queries the
 * camera again.
 */
package com.cydalin.ui.ipc.setting.storage;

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
import com.cydalin.ui.BaseMvpFragment;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.SettingItemView;

import java.text.DecimalFormat;

public class StorageFragment extends BaseMvpFragment<StoragePresenter> implements StorageView {

    /**
     * Set only by hasPresenter; stays null when the argument is missing or empty, or names a
     * device that is not a BaseIPC.
     */
    private BaseIPC ipc;
    private SettingItemView sdSettingItem;
    private LoadingDialog formatLoadingDialog; // 格式卡正在进行的loading弹框

    public static StorageFragment newInstance() {
        return new StorageFragment();
    }

    /**
     * Converts megabytes to gigabytes with one decimal place and a "G" suffix, clamping negative
     * input to zero. For example, 1536 gives 1536 / 1024 = 1.5, shown as "1.5G", and -5 gives
     * "0.0G".
     */
    private String formatCapacity(int m) {
        if (m < 0) {
            m = 0;
        }
        DecimalFormat df = new DecimalFormat("##0.0");
        return df.format(m / 1024.0f) + "G";
    }

    /**
     * Built on the first showFormatDialog and reused afterwards, so its texts and callback are set
     * up only once.
     */
    private CustomDialog formatDialog; // 格式化弹框

    @Override
    public void showFormatDialog() {
        if (null == formatDialog) {
            formatDialog = new CustomDialog(getContext());
            formatDialog.setContentText(R.string.ipc_setting_format_tips);
            formatDialog.setButtonTexts(getString(R.string.common_cancel), getString(R.string.common_ok));
            formatDialog.setCallback(new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType btType, CustomDialog dialog) {
                    switch (btType) {
                        // 左边按钮
                        case leftButton:
                            dialog.dismiss();
                            break;
                        // 右边按钮
                        case rightButton:
                            // Only the right (confirm) button starts formatting; both buttons
                            // close the dialog.
                            presenter.formatSdCard();

                            dialog.dismiss();
                            break;
                    }


                }
            });
        }
        formatDialog.show();

    }

    @Override
    public void showFormatResult(boolean isSucess) {

        if (isSucess) {
            Toast.makeText(getContext(), R.string.ipc_setting_format_success, Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(getContext(), R.string.ipc_setting_format_failure, Toast.LENGTH_SHORT).show();

        }

    }

    @Override
    public void showFormatProgress(boolean show) {

        // Created lazily and reused, so a hide call reaches the same dialog that the show call
        // opened.
        if (null == formatLoadingDialog) {
            formatLoadingDialog = new LoadingDialog(getActivity());
        }
        if (show) {
            formatLoadingDialog.showLoading(getString(R.string.ipc_setting_format_progress));

        } else {

            formatLoadingDialog.hideLoading();

        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Guarded because presenter may be null; when present, start refreshes the row from cached
        // values and then queries the camera.
        if (null != presenter) {
            presenter.start();
        }
    }

    @Override
    public void showNoPermission() {

        Toast.makeText(getContext(), R.string.device_no_permission, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void showDeviceOffline() {
        Toast.makeText(getContext(), R.string.device_offline, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void showDeviceClosed() {
        Toast.makeText(getContext(), R.string.device_close, Toast.LENGTH_SHORT).show();


    }

    @Override
    protected boolean hasPresenter() {
        // Reads the "device_id" argument and keeps the device only when it is a BaseIPC; the
        // return value says whether a camera was found.
        Bundle bundle = getArguments();
        if (null != bundle) {
            String id = bundle.getString("device_id");
            if (!TextUtils.isEmpty(id)) {
                DeviceBase device = DeviceCenter.getInstance().getDevice(id);
                if (device instanceof BaseIPC) {
                    ipc = (BaseIPC) device;
                }
            }
        }
        return ipc != null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ipc_setting_storage, container, false);
    }

    @Override
    protected void initView(View contentView) {

        // Without a camera the row is never looked up and no click handler is attached.
        if (ipc != null) {
            sdSettingItem = (SettingItemView) contentView.findViewById(R.id.siv_setting_external_sdcard);


            // The format button goes through presenter.onFormatClicked, which checks connection,
            // permission, device state and card presence before the dialog opens.
            sdSettingItem.getProgressButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != presenter) {
                        presenter.onFormatClicked();
                    }
                }
            });
        }
    }

    @Override
    protected StoragePresenter createPresenter() {
        return new StoragePresenterImpl(this, new StorageModel(ipc));

    }

    /**
     * A negative total means no card data: both labels show the no-card text and the progress bar
     * is left unchanged. A zero total sets progress to 0 and shows used equal to total. Otherwise
     * progress is the integer percentage; for example, used 512 and total 2048 give 512 * 100 /
     * 2048 = 25.
     */
    @Override
    public void showStorageStatus(int totalMb, int usedMb, boolean canFormat, boolean canSetting) {
        String total = getString(R.string.ipc_setting_format_no_sd);
        String used = total;

        if (totalMb >= 0) {
            total = formatCapacity(totalMb);
            used = formatCapacity(usedMb);
            if (totalMb > 0) {
                int rate = usedMb * 100 / totalMb;

                sdSettingItem.getProgressBar().setProgress(rate);
            } else {
                sdSettingItem.getProgressBar().setProgress(0);
                used = total;

            }
        }
        // The pattern takes the used text first and the total text second.
        String pattern = getString(R.string.ipc_setting_format_s_s);
        String tips = String.format(pattern, used, total);

        sdSettingItem.getProgressTextView().setText(tips);
        // INVISIBLE keeps the button's space, so the row layout does not shift when formatting
        // becomes unavailable.
        sdSettingItem.getProgressButton().setVisibility(canFormat ? View.VISIBLE : View.INVISIBLE);
        sdSettingItem.setItemEnabledWithAlpha(canFormat, canSetting);
    }
}
