/*
 * Drives the scan-and-bind screen for a Bluetooth door lock inside a host activity that must
 * supply the helper and the add callback. Once the activity is created, it starts device discovery
 * through the helper and repeats it every 5 seconds through pollRunnable. Polling stops when the
 * helper reports a ready device or a failure, or when the fragment is destroyed. A ready device
 * that was already added is reported as a failed add with the elapsed time; otherwise the host is
 * told binding failed and the found device is shown.
 */
package com.cydalin.ui.device.scan.doorlock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import app.net.http.model.ApiResponse;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.info.UserAccount;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.device.scan.mad.BaseMadFragment;
import com.cydalin.ui.entrance.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙锁添加页
 */
public class AddBlueLockFragment extends BaseMadFragment implements AddBlueLockHelper.DeviceAddListener {

    private Handler handler = new Handler();
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // Ends the loop without reposting once the host is gone or finishing, so no discovery
            // runs after the screen closes.
            if (getActivity() == null || getActivity().isFinishing())
                return;
            host.getHelper().startDeviceDiscovery();
            // Reposts itself, so discovery runs once every 5000 ms until removeCallbacks runs in
            // onDeviceReady, onFailure or onDestroy.
            handler.postDelayed(this, 5000L);
        }
    };

    private AddBlueLockHelper.HelperProvider host;
    private BlueLockAddCallback inputWifiFragment;
    private AddBlueLockActivity activity;
    private long startTime;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // These casts need the host to be an AddBlueLockActivity that also implements
        // HelperProvider and BlueLockAddCallback; any other host throws ClassCastException.
        activity = (AddBlueLockActivity) getActivity();

        host = (AddBlueLockHelper.HelperProvider) context;

        host.getHelper().addDeviceListener(this);

        // 处理修改wifi
        inputWifiFragment = (BlueLockAddCallback) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first discovery round runs at once; pollRunnable only covers later rounds, starting
        // 5 s from now.
        host.getHelper().startDeviceDiscovery();

        handler.postDelayed(pollRunnable, 5000L);

        showAddingState(getResources().getString(R.string.lock_add_in));
        // Start of the attempt; openWechat subtracts it from the current time to get the duration
        // it reports.
        startTime = System.currentTimeMillis();
    }

    @Override
    protected int getIconResId(boolean isCreate) {
        return isCreate ? R.drawable.device_add_locker_n : R.drawable.device_add_locker_d;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = (AddBlueLockActivity) activity;

        host = (AddBlueLockHelper.HelperProvider) activity;

        host.getHelper().addDeviceListener(this);

        // 处理修改wifi
        inputWifiFragment = (BlueLockAddCallback) activity;

    }

    @Override
    protected String getUploadTag() {
        return "lock-blue";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        resetScanAnimation();

        // Drops any queued discovery round and unregisters from the helper, so no callbacks reach
        // a destroyed fragment.
        handler.removeCallbacks(pollRunnable);
        host.getHelper().removeDeviceListener(this);
    }

    @Override
    public void onDeviceReady(DeviceBase dev, boolean hasAdded, ApiResponse<UserAccount> error) {
        // A device that is already bound counts as a failed add. Example: discovery started at
        // 1000 ms and this callback arrives at 7500 ms, so 6500 is reported and a toast follows.
        if (hasAdded) {
            openWechat();
            ToastUtil.showShort(getActivity(), ResourceUtils.getString(R.string.add_dev_been_bind));
        } else {
            if (inputWifiFragment != null) {
                inputWifiFragment.onBindFailed();
            }
            showFoundDevice(dev);
        }
        // Polling stops in both branches, so one result ends discovery.
        handler.removeCallbacks(pollRunnable);
    }


    @Override
    public void onFailure() {
        openWechat();
        handler.removeCallbacks(pollRunnable);
    }

    @Override
    protected void bindDevice(DeviceBase device) {
        super.bindDevice(device);

        typeItem.setVisibility(View.VISIBLE);
    }

    @Override
    protected CategoryType getCategory() {
        return CategoryType.DoorLock;
    }

    @Override
    protected CharSequence[] getTipTexts() {

        CharSequence[] texts = new CharSequence[2];
        texts[0] = ResourceUtils.getString(R.string.lock_add_find_wait);

        String text = ResourceUtils.getString(R.string.lock_add_modify_wifi);
        SpannableString span = new SpannableString(text);
        // The span covers characters 12 and 13 of the resource string, because the end index 14 is
        // exclusive. The string must be at least 14 characters long, or setSpan throws
        // IndexOutOfBoundsException.
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (inputWifiFragment != null) {
                    inputWifiFragment.onModifyWifi();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
                ds.setColor(ResourceUtils.getColor(R.color.public_color_main));
            }
        }, 12, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        texts[1] = span;
        return texts;
    }

    @Override
    protected Integer getTipIconResId() {
        return null;
    }


    private void refreshDeviceInfo() {
        Intent in = new Intent(activity, MainActivity.class);
        startActivity(in);
        activity.finish();
    }


    private void openWechat() {
        long time = System.currentTimeMillis() - startTime;
        reportAddFailure(time);
    }

    @Override
    public void goToMain() {
        // A bound device with no serial is shown alone in the device list dialog. With a serial
        // and exactly one DoorLock in DeviceCenter, MainActivity is restarted and the host
        // finished. Every other case, including no device, goes to the base implementation.
        if (this.device != null) {
            if (TextUtils.isEmpty(this.device.devSn)) {
                List<DeviceBase> devs = new ArrayList<>();
                devs.add(this.device);
                AppNavigator.showDeviceListDialog(getActivity(), devs);
                return;
            } else {
                if (DeviceCenter.getInstance().getDevicesByClass(DoorLock.class).size() == 1) {
                    isSensorCategory();
                    return;
                }
            }
        }
        super.goToMain();
    }

    @Override
    public void finishAdd() {
        // Same no-serial branch as goToMain; otherwise the manual add list opens, including when
        // no device was bound.
        if (this.device != null) {
            if (TextUtils.isEmpty(this.device.devSn)) {
                List<DeviceBase> devs = new ArrayList<>();
                devs.add(this.device);
                AppNavigator.showDeviceListDialog(getActivity(), devs);
                return;
            }
        }
        AppNavigator.openManualAddDeviceList((Context) getActivity());
    }

    /**
     * Only forwards to refreshDeviceInfo, which starts MainActivity and finishes the host
     * activity.
     */
    private void isSensorCategory() {

        refreshDeviceInfo();


    }

    /**
     * 蓝牙锁添加页回调给宿主的事件
     */
    public interface BlueLockAddCallback {

        void onModifyWifi();

        void onBindFailed();
    }
}
