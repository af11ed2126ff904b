/*
 * Runs the manual add flow for one device category. bindViews reads the category and the target
 * type from the intent, defaulting the category to CentralBox. It then builds a DeviceScanner,
 * sets the title and places the category's fragment in the container. On each resume before a
 * device is found, the Wi-Fi check from BaseWifiScanActivity is retried. onWifiReady starts a scan
 * filtered to the category, and operateDevice accepts the first offline device of that category.
 * Acceptance sets deviceFound, stops the scan, updates the title and passes the device to the
 * fragment. The deviceFound and backEnabled flags are shared by the scan filter, the title logic,
 * the back handling and the lifecycle methods.
 */
package com.cydalin.ui.device.scan.mad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.cydalin.business.device.scan.DeviceScanner;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.api.IDeviceFind;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.info.UserAccount;
import com.cydalin.spotmau.coredev.product2.ProductManager;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.settings.bean.WifiConfigBean;
import com.cydalin.ui.device.scan.BaseWifiScanActivity;
import com.cydalin.ui.device.scan.DeviceSnChecker;
import com.cydalin.ui.view.CustomTitlebar;

import app.base.BasePresenter;
import app.net.http.model.ApiResponse;

/**
 * 手动添加设备详情页
 */
public class ManuallyAddDeviceDetailActivity extends BaseWifiScanActivity {
    public static final String TAG3 = ManuallyAddDeviceDetailActivity.class.getSimpleName();
    /**
     * The category being scanned for; it drives the fragment choice, the scan filter and the
     * title.
     */
    private CategoryType category = null;
    /**
     * Passed through to the fragment. When it differs from category, the title after a find shows
     * only the type name without a back button.
     */
    private CategoryType targetType = null;
    private CustomTitlebar titlebar;
    private BaseMadFragment currentFragment = null;
    private DeviceScanner deviceFinder;
    /**
     * Once true it stays true. The filter then rejects further devices, onResume no longer
     * restarts the Wi-Fi check and the right title button stops opening the QR page.
     */
    private boolean deviceFound = false;
    /**
     * Cleared only when a DoorLock is found; it then blocks the system back key and changes the
     * title variant.
     */
    private boolean backEnabled = true;

    /**
     * The extra keys must match those read in bindViews; CategoryType values travel as
     * Serializable extras.
     */
    public static Intent createIntent(Context context, CategoryType category, CategoryType targetType) {
        Intent intent = new Intent(context, ManuallyAddDeviceDetailActivity.class);
        intent.putExtra("category", category);
        intent.putExtra("TARGET_TYPE", targetType);
        return intent;
    }

    /**
     * Picks the fragment for the category and replaces the container's content with it. Categories
     * not listed, such as MDB or Doorbell, fall to CentralBoxMadFragment together with CentralBox
     * itself. Needs category to be non-null, which bindViews guarantees.
     */
    private void showBindWarningDialog() {
        switch (category) {
            case DoorLock:
            case DoorLockYW:
                currentFragment = new DoorLockMadFragment();
                break;
            case SensorDoorContact:
                currentFragment = new DoorContactMadFragment();
                break;
            case IPC:
                currentFragment = new IpcDeviceAddFragment();
                break;
            case SensorInfrared:
                currentFragment = new InfraredAddFragment();
                break;
            case Curtain:
                currentFragment = new CurtainMadFragment();
                break;
            case Switcher:
                currentFragment = new SwitcherAddFragment();
                break;
            case Outlet:
                currentFragment = new OutletAddFragment();
                break;
            case GasSensor:
                currentFragment = new GasSensorMadFragment();
                break;
            case WaterSensor:
                currentFragment = new WaterSensorAddFragment();
                break;
            case SmokeSensor:
                currentFragment = new SmokeSensorAddFragment();
                break;
            default:
                currentFragment = new CentralBoxMadFragment();
                break;
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("TARGET_TYPE", targetType);
        currentFragment.setArguments(bundle);

        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        fm.replace(R.id.layout_mad_container, currentFragment);
        fm.commit();
    }

    /**
     * Chooses the title from three flags. Before a find, IPC gets a back button plus the QR add
     * text, and other categories get a title with no back button. After a find with category
     * different from targetType, only the type name shows. When they match, backEnabled selects
     * between the two variants that carry the complete text.
     */
    private void ensureWifiReady() {
        String typeName = ProductManager.Companion.getInstance().getCategoryName(category.id);
        if (!deviceFound) {
            String titleText = String.format(getString(R.string.add_dev_mad_title_s), typeName);
            if (CategoryType.IPC.equals(category)) {
                titlebar.showBackTitleAndRightText(titleText, getString(R.string.add_dev_ipc_qrcode_add));
            } else {
                titlebar.showTitleWithoutBack(titleText);
            }
        } else if (!category.equals(targetType)) {
            titlebar.showTitleWithoutBack(typeName);
        } else if (backEnabled) {
            titlebar.showBackTitleAndRightText(typeName, getString(R.string.global_complete));
        } else {
            titlebar.showBackAndTitle(typeName, getString(R.string.global_complete));
        }
    }

    /**
     * An active scan is stopped first, so the retried Wi-Fi check starts from a stopped scanner.
     */
    private void checkWifiConnection() {
        if (deviceFinder != null && deviceFinder.isScanning()) {
            initLocationHelper();
        }
        retryWifiCheck();
    }

    private void checkSsidAndLocation() {
        currentFragment.showAddingState(getResources().getString(R.string.add_dev_device_finding));
    }

    @Override
    protected boolean isSsidCheckEnabled() {
        // Delegates to the fragment, so currentFragment must already exist; bindViews creates it
        // before any Wi-Fi callback can use this.
        return currentFragment.isExtraStepRequired();
    }

    @Override
    public void onWifiReady() {
        if (deviceFinder != null && !deviceFound) {
            // The filter compares enum identity and also reads deviceFound. A device arriving
            // after a find is therefore ignored even if the scan has not stopped yet.
            deviceFinder.setFilter(new DeviceScanner.DeviceFilter() {
                @Override
                public boolean accept(DeviceBase device) {
                    return device != null && device.category == category && !deviceFound;
                }
            });
            WifiConfigBean settings = DeviceSnChecker.getSettings();
            deviceFinder.setWifiSettings(settings);
            // The scan runs for 3600 * 1000, with FindType.All; checkSsidAndLocation then switches
            // the fragment to its "finding" state.
            deviceFinder.startScan(3600 * 1000, IDeviceFind.FindType.All);
            checkSsidAndLocation();
        }
    }


    public void exitOnPermissionDenied() {
        // Asks for Wi-Fi settings. Confirming retries the Wi-Fi check, while cancelling goes
        // straight to scanning without it.
        super.checkWifiSettings(new WifiConfigCallback() {
            @Override
            public void onConfirm(String ssid, String pwd) {
                retryWifiCheck();
            }

            @Override
            public void onCancel() {
                onWifiReady();
            }
        });
    }

    /**
     * Stops the scan; it is safe to call before the scanner exists and is called on pause,
     * destroy, Wi-Fi loss and a find.
     */
    public void initLocationHelper() {
        if (deviceFinder == null) return;
        deviceFinder.stopScan();
    }

    @Override
    public void onWifiStateChanged(boolean enable) {
        super.onWifiStateChanged(enable);
        // When Wi-Fi comes back, scanning restarts only if it is idle and nothing has been found;
        // losing Wi-Fi stops it.
        if (enable) {
            if (deviceFinder != null && !deviceFinder.isScanning() && !deviceFound) {
                onWifiReady();
            }
        } else {
            initLocationHelper();
        }
    }

    private void onDeviceFound(DeviceBase device) {
        // Only a DoorLock instance disables back. Setting the flag before ensureWifiReady makes
        // the new title reflect it.
        if (device instanceof DoorLock) {
            backEnabled = false;
        }
        ensureWifiReady();
        currentFragment.showFoundDevice(device);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1010 is the QR-code add request. RESULT_OK means the device was added there, so this
        // page closes too.
        if (1010 == requestCode && RESULT_OK == resultCode) {
           finish();
        }
    }

    @Override
    public void onError(Exception error) {
        SpLogger.logDebug(TAG3, "onFindFinish");
    }

    @Override
    public void setTimeout(long timeout) {
        // Forwards the scanner's timeout value to the fragment as an add failure, if a fragment is
        // attached.
        if (currentFragment != null) currentFragment.reportAddFailure(timeout);
    }

    @Override
    public void operateDevice(DeviceBase device, boolean onLine, ApiResponse<UserAccount> response) {
        // Accepts only a device of the scanned category that is reported as not online. Setting
        // deviceFound before stopping the scan closes the filter to any later result.
        if (device != null && device.category == category && !onLine) {
            deviceFound = true;
            initLocationHelper();
            onDeviceFound(device);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_manually_add_device_detail;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onBackPressed() {
        // Only the system back key passes through here; the title bar's left button calls finish
        // directly.
        if (!backEnabled) return;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        initLocationHelper();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        initLocationHelper();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a find, resuming does not restart scanning, so the found-device view stays as it
        // is.
        if (!deviceFound) {
            checkWifiConnection();
        }
    }

    @Override
    public void bindViews() {
        category = (CategoryType) getIntent().getSerializableExtra("category");
        targetType = (CategoryType) getIntent().getSerializableExtra("TARGET_TYPE");
        // A missing category extra falls back to CentralBox; targetType may still be null.
        if (category == null) category = CategoryType.CentralBox;
        deviceFinder = new DeviceScanner(this);
        titlebar = (CustomTitlebar) findViewById(R.id.ct_title);
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View callbackView) {
                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        // Request code 1010 ties the QR add page to onActivityResult, which closes
                        // this page on RESULT_OK.
                        if (!deviceFound && CategoryType.IPC.equals(category)) {
                            startActivityForResult(new Intent(ManuallyAddDeviceDetailActivity.this, ManuallyQrCodeAddActivity.class), 1010);
                        }else {
                            currentFragment.goToMain();
                        }
                        break;
                }
            }
        });
        // The titlebar must be assigned first. The fragment is created afterwards, so the title is
        // set while currentFragment is still null.
        ensureWifiReady();
        this.showBindWarningDialog();
    }

}
