/*
 * Runs a three-step IPC add flow: a guide, Wi-Fi settings, then a QR code page. Each step replaces
 * the fragment container and is pushed on the back stack, while step tracks the position. Reaching
 * the third step starts a device scan with the saved Wi-Fi settings. When the scanner reports a
 * new IPC device through operateDevice, the activity opens the found screen and finishes with
 * RESULT_OK; backing out earlier pops one step or finishes with RESULT_CANCELED.
 */
package com.cydalin.ui.device.scan.mad;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.base.BasePresenter;
import app.net.http.model.ApiResponse;
import com.cydalin.business.device.scan.DeviceScanner;
import com.cydalin.business.device.callback.DeviceOperationCallback;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.api.IDeviceFind;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.info.UserAccount;
import com.cydalin.spotmau.settings.bean.WifiConfigBean;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.device.scan.DeviceSnChecker;
import com.cydalin.ui.view.CustomTitlebar;

/**
 *  手动添加IPC设备的分步页面.
 */
public class ManuallyQrCodeAddActivity extends BaseActivity implements DeviceOperationCallback {
    private CustomTitlebar titlebar;

    private int step = 0;//当前步骤序号：0、1、2

    private Fragment firstFragment, secondFragment, thirdFragment;
    private androidx.fragment.app.FragmentManager fragmentManager;
    private DeviceScanner deviceFinder;//设备发现类
    /**
     * Set once a new IPC device arrives; from then on the filter rejects further matches, and back
     * finishes the activity instead of popping a step.
     */
    private boolean deviceFound = false;
    /**
     * 回退操作：返回上一步，没有上一步或已找到设备时结束页面
     */
    private void handleBack() {
        stopDeviceFind();
        // The first step is itself on the back stack, so a count of 1 means there is no earlier
        // step. Example: on the QR step the count is 3, so back pops to the Wi-Fi step and step
        // drops from 2 to 1. Scanning was already stopped above and is not restarted by the pop.
        if (fragmentManager.getBackStackEntryCount() > 1 && !deviceFound){
            fragmentManager.popBackStackImmediate();
            step --;
        }else{//没有上一步或已找到设备
            setResult(deviceFound ? RESULT_OK : RESULT_CANCELED, null);
            finish();
            step = 0;
        }
    }

    /*=========================================设备匹配部分=========================================*/
    /**
     * 创建设备发现类
     */
    private void initDeviceFinder() {
        deviceFinder = new DeviceScanner(this);
    }

    /**
     * 开始寻找可绑定的IPC设备
     */
    private void startDeviceFind() {
        if (deviceFinder != null && !deviceFound){
            deviceFinder.setFilter(new DeviceScanner.DeviceFilter() {
                @Override
                public boolean accept(DeviceBase deviceBase) {
                    // Accepts only IPC devices, and none once a device has been found, because the
                    // flag is read on each call.
                    return deviceBase != null && deviceBase.category == CategoryType.IPC && !deviceFound;
                }
            });

            WifiConfigBean wifiConfig = DeviceSnChecker.getSettings();
            deviceFinder.setWifiSettings(wifiConfig);
            // The duration passed is 3600 * 1000 = 3,600,000.
            deviceFinder.startScan(3600 * 1000, IDeviceFind.FindType.V1);
        }
    }

    /**
     * 停止匹配设备
     */
    private void stopDeviceFind() {
        if (deviceFinder == null) {
            return;
        }

        deviceFinder.stopScan();
    }
    /*=========================================设备匹配部分=========================================*/

    @Override
    public int getLayoutId() {
        return R.layout.activity_manually_qr_code_add;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * 进入下一步
     */
    public void nextStep() {
        // From step 0 the Wi-Fi page follows; from any other step the QR page is shown and
        // scanning begins.
        if (step == 0) {//添加第二个fragment
            showFragment(secondFragment, "ManuallyQrCodeSecond");
        } else {//添加第三个fragment
            showFragment(thirdFragment, "ManuallyQrCodeThird");

            startDeviceFind();
        }
        // Modulo 3 keeps step in the range 0..2, advancing 0, 1, 2.
        step = (step + 1) % 3;
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    protected void onPause() {
        stopDeviceFind();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the QR step resumes scanning, which mirrors the stop in onPause.
        if (step == 2) {//处于开始匹配界面，继续匹配
            startDeviceFind();
        }
    }

    @Override
    public void bindViews() {
        titlebar = (CustomTitlebar) findViewById(R.id.ct_title);
        titlebar.showBackAndTitle(getString(R.string.add_dev_ipc_qrcode_add_title));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View view) {
                handleBack();
            }
        });

        fragmentManager = getSupportFragmentManager();
        initFragments();
        // The scanner is created after the fragments, with this activity as its callback.
        initDeviceFinder();
    }

    /**
     * 初始化三个步骤页面，并展示第一个.
     */
    private void initFragments() {
        firstFragment = new MadGuideFragment();
        secondFragment = new SetWifiFragment();
        thirdFragment = new QrCodeFragment();

        //第一步展示
        showFragment(firstFragment, "ManuallyQrCodeFirst");
    }

    /**
     * 添加步骤页面.
     */
    private void showFragment(Fragment fragment, String tag) {
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace together with addToBackStack lets popBackStackImmediate restore the previous
        // step's fragment.
        transaction.replace(R.id.layout_fragment, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    /**
     * 当发现了新设备
     */
    @Override
    public void operateDevice(DeviceBase deviceBase, boolean isExist, ApiResponse<UserAccount> response) {
        // Devices that already exist (isExist) and non-IPC devices are ignored.
        if (deviceBase != null && deviceBase.category == CategoryType.IPC && !isExist){
            deviceFound = true;
            startActivity(MadDeviceFoundActivity.createIntent(ManuallyQrCodeAddActivity.this, deviceBase.id));
            // With deviceFound set, handleBack always takes the finish branch and returns
            // RESULT_OK.
            handleBack();
        }
    }

    @Override
    public void setTimeout(long timeout) {

    }

    @Override
    public void onDevicesLoaded(ApiResponse<UserAccount> response) {

    }

    @Override
    public void onError(Exception e) {

    }
}
