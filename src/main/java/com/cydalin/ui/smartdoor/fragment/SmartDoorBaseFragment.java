/*
 * Base for the smart-door fragments, hosted by a DeviceBaseActivity that supplies the device.
 * onCreate takes the host and its device; if there is no device, it removes the fragment and
 * finishes the activity, and otherwise calls initData. onCreateView inflates getLayoutId, and
 * onViewCreated calls initView only when a device was found, so initData always runs before
 * initView. Subclasses implement these hooks and the device status and connection callbacks.
 */
package com.cydalin.ui.smartdoor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.BaseFragment;
import app.base.BasePresenter;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.smartdoor.SmartDoorDevice;
import com.cydalin.spotmau.dev.lock.model.LockStatus;
import com.cydalin.ui.smartDoor.activity.DeviceBaseActivity;

public abstract class SmartDoorBaseFragment extends BaseFragment {

    public abstract void initView(View view);

    public abstract void initData();

    public abstract int getLayoutId();

    public abstract void onDeviceStatusChanged(LockStatus status);

    public abstract void onDeviceStateChanged(DeviceConnectState connectState);

    /**
     * The host activity is cast in onCreate, so a host that is not a DeviceBaseActivity fails
     * there with a ClassCastException.
     */
    protected DeviceBaseActivity activity;
    protected SmartDoorDevice device;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The super result is discarded; the view comes only from getLayoutId.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(getLayoutId(), container, false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (DeviceBaseActivity) getActivity();
        device = activity.getDevice();
        if (device == null) {
            // Without a device, the fragment removes itself and also closes the host, and initData
            // is skipped.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            activity.finish();
            return;
        }
        initData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view can still be created after the removal was queued, so initView is skipped when
        // onCreate found no device.
        if (device == null) {
            return;
        }
        initView(view);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // The fade transition applies to every activity a subclass starts for a result.
        activity.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
    }

    @Override
    public BasePresenter getPresenter() {
        // Default with no presenter; subclasses that have one override this.
        return null;
    }
}
