/*
 * Fills the device info screen from a PowerCapability model. refresh draws the power value, starts
 * an asynchronous serial number query and draws the header, the settings items and the permission
 * flags. It also opens device settings and room settings through AppNavigator, the device settings
 * only after a network check.
 */
package com.cydalin.ui.mdb.presenter;

import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.mdb.capability.PowerCapability;
import com.cydalin.ui.mdb.contract.MainPresenter;
import com.cydalin.ui.mdb.settings.DeviceInfoView;

import java.lang.ref.WeakReference;

public class DeviceInfoPresenter extends BaseDevicePresenter {

    private PowerCapability model;

    public DeviceInfoPresenter(DeviceInfoView view, PowerCapability model) {
        // The base constructor already called attachView, so this stores the same view a second
        // time.
        super(model, view);
        attachView(view);
        this.model = model;
    }

    public void openDevice(DeviceBase device) {

        // With no network, onRetry gets the network error string and no navigation happens.
        if (!NetworkUtils.isNetworkAvailable(this.view.get().getContext())) {

            this.view.get().onRetry(R.string.common_net_error);
            return;
        }

        AppNavigator.buildDeviceSettingIntent(((DeviceInfoView) view.get()).getHostContext(), device);
    }

    @Override
    public void refresh() {

        if (isViewAttached()) {

            showDeviceId();
            loadSerialNumber();
            refreshInfo();
        }
    }

    public void refreshInfo() {

        if (isViewAttached()) {

            ((DeviceInfoView) view.get()).showHeader();
            ((DeviceInfoView) view.get()).showSettingItems();
            ((DeviceInfoView) view.get()).setPermissionDenied(model.isPermissionDenied());
            ((DeviceInfoView) view.get()).setFamilyRestricted(model.isFamilyRestricted());
        }
    }

    public void showDeviceId() {

        if (isViewAttached()) {

            // A power value is shown only when the model reports isNotActivated and isConnected
            // and holds a non-empty string; for example "85" shows 85, while an empty value or any
            // other state shows -1.
            if (model.isNotActivated() && model.isConnected()) {

                String value = model.getPowerValue();

                if (!TextUtils.isEmpty(value)) {

                    ((DeviceInfoView) view.get()).showPowerValue(Integer.valueOf(value));

                } else {

                    ((DeviceInfoView) view.get()).showPowerValue(-1);
                }

            } else {

                ((DeviceInfoView) view.get()).showPowerValue(-1);
            }
        }
    }

    public void loadSerialNumber() {
        model.querySerialNumber(new ResultCallback<String>() {
            @Override
            public void onResultCallback(int status, String entity) {

                if (!isViewAttached()) {
                    return;
                }

                // An empty result and the "SN_ERR" marker both reach the view as null, so the view
                // handles a missing serial number as one case.
                if (!TextUtils.isEmpty(entity) && (!"SN_ERR".equals(entity))) {

                    ((DeviceInfoView) view.get()).showSerialNumber(entity);

                } else {

                    ((DeviceInfoView) view.get()).showSerialNumber(null);
                }
            }
        });
    }

    @Override
    public void attachView(MainPresenter view) {
        this.view = new WeakReference<DeviceInfoView>((DeviceInfoView) view);
    }

    public void showMessage(String deviceId) {

        if (isViewAttached()) {
            AppNavigator.openRoomSettings(((DeviceInfoView) view.get()).getHostContext(), deviceId);
        }
    }
}
