/*
 * Base fragment for a device settings page. onCreate resolves an MdbIpcDevice from the "deviceId"
 * argument through DeviceCenter, and onCreateView inflates the layout the subclass names.
 * onViewCreated passes the root view to the subclass's initViews only when the device was found; a
 * missing device shows a message and finishes the host BaseActivity. The MainView stored by
 * setPresenter is refreshed on each resume and detached on destroy. The callback methods turn
 * result codes and string ids into messages or a loading indicator on the host activity.
 */
package com.cydalin.ui.mdb.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.BasePresenter;
import app.base.BaseFragment;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.mdb.contract.MainPresenter;
import com.cydalin.ui.mdb.contract.MainView;

public abstract class BaseMdbConfigFragment extends BaseFragment implements MainPresenter {

    protected BaseActivity activity;
    protected MainView presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(getLayoutResId(), container, false);
        return rootView;
    }

    public abstract int getLayoutResId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadDevice();
    }

    protected String deviceId;
    MdbIpcDevice device;

    /**
     * Arguments must be set before onCreate, as newInstance does; a null bundle would throw here.
     * activity is assigned before the null check because onItemSelected reads it.
     */
    public void loadDevice() {
        Bundle bundle = getArguments();
        deviceId = bundle.getString("deviceId");
        device = (MdbIpcDevice) DeviceCenter.getInstance().getDevice(deviceId);
        activity = (BaseActivity) getActivity();
        // finish() does not end the lifecycle at once, so onViewCreated still runs and checks
        // device again.
        if (null == device) {
            onItemSelected(R.string.global_invalid_device);
            activity.finish();
        }
    }

    @Override
    public void onItemSelected(int textResId) {
        String tip = getString(textResId);
        activity.showMessage(tip);
    }

    public MainView getDevicePresenter() {
        return presenter;
    }

    public void setPresenter(MainView presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDestroy() {
        // presenter stays null when the device was invalid and initViews was skipped.
        // setPresenter is the only place that sets it.
        super.onDestroy();
        if (null != presenter) {
            presenter.detachView();
        }
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Because of this return, subclasses can use device in initViews without a null check.
        if (null == device) {
            return;
        }
        initViews(rootView);
    }

    public abstract void initViews(View rootView);

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != presenter) {
            presenter.refresh();
        }
    }

    @Override
    public void onDelete(int action) {
        // Only 200 counts as success: 200 shows zone_setting_suc, while 0 or 500 show
        // zone_setting_fail.
        int resId = action == 200 ? R.string.zone_setting_suc : R.string.zone_setting_fail;
        activity.showMessage(resId);
    }

    @Override
    public void onRetry(int step) {
        String stepText = getString(step);
        activity.showLoading(stepText);
    }

    @Override
    public void onBack() {
        activity.dismissLoading();
    }


}
