/*
 * Guides adding a Bluetooth door lock through three fragments: scan and connect, Wi-Fi credential
 * entry, and the final Bluetooth-only add step. The activity listens to BluetoothManager
 * connection events and to AddBlueLockHelper Wi-Fi results, and each callback moves between
 * fragments through showFragment. After a successful validation, a DoorLock is created from the
 * connected product id, and whether it is Bluetooth-only decides if the Wi-Fi step is shown. Any
 * disconnect or scan failure returns to the scan fragment. Listeners added in bindViews are
 * removed in onDestroy.
 */
package com.cydalin.ui.device.scan.doorlock;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.base.BasePresenter;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.bluetooth.BluetoothManager;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.product2.ProductManager;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.view.CustomTitlebar;

/**
 * 添加蓝牙锁
 */
public class AddBlueLockActivity extends BaseActivity
        implements AddBlueLockHelper.HelperProvider, BluetoothManager.ConnectionListener, AddBlueLockHelper.WifiConfigListener, AddBlueLockFragment.BlueLockAddCallback {
    private CustomTitlebar titleBar;


    private AddBlueLockHelper presenter;
    private Fragment currentFragment;

    private BleScanConnectFragment bluetoothFragment;
    private InputWifiInfoFragment wifiFragment;
    private AddBlueLockFragment onlyBluetoothFragment;
    /**
     * Either "bluetooth_lock_just_bluetooth" or "bluetooth_lock_type_wifi"; onBackPressed uses it
     * to decide where back leads.
     */
    private String lockType;


    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.lock_add_bluetooth_activity;
    }

    @Override
    public void bindViews() {
        // Only the starting value; onValidated overwrites it from the connected device.
        lockType = getIntent().getStringExtra("bluetooth_lock_type");
        // Order matters: initPresenter registers the listeners and creates the helper, and
        // initTitleBar sets titleBar. showFragment uses both.
        initPresenter();
        initTitleBar();
        createFragments();
        showFragment(bluetoothFragment);
        // Runs after setup, so with Bluetooth off the activity shows a toast and finishes at once.
        checkBluetoothOpen();
    }

    private void checkBluetoothOpen() {
        BluetoothManager bm = BluetoothManager.getInstance();

        if (!bm.isBluetoothEnabled()) {
            ToastUtil.showShort(AddBlueLockActivity.this, R.string.lock_add_open_bluetooth);
            finish();
        }
    }

    private void initPresenter() {
        BluetoothManager bm = BluetoothManager.getInstance();
        bm.addListener(this);
        presenter = new AddBlueLockHelper();
        presenter.addWifiListener(this);
    }

    /**
     * Undoes the registrations made in initPresenter.
     */
    private void releasePresenter() {
        BluetoothManager.getInstance().removeListener(this);
        presenter.removeWifiListener(this);
    }

    /**
     * Creates the helper on demand in case a fragment asks for it before bindViews has run.
     */
    @Override
    public AddBlueLockHelper getHelper() {
        if (presenter == null) {
            initPresenter();
        }
        return presenter;
    }

    /**
     * Calls for the fragment already on screen do nothing. Every switch resets the helper's retry
     * count and hides the title bar's right text, so callers that want that text must set it after
     * calling this. The scan fragment is only hidden, so it stays added and keeps its state, while
     * the other two are removed and re-added next time. commitAllowingStateLoss lets switches made
     * from Bluetooth callbacks go through even after the state has been saved.
     */
    private void showFragment(Fragment fragment) {
        if (this.currentFragment == fragment)
            return;

        presenter.resetRetryCount();

        titleBar.setRightTxtVisibility(false);
        if (isFinishing()) {
            SpLogger.logDebug(AddBlueLockActivity.class.getSimpleName(),
                    String.format("showFragment: isFinishing=%s", isFinishing()));
            return;
        }

        // Pan mode keeps the Wi-Fi input fields visible above the keyboard without resizing the
        // layout.
        if(fragment == wifiFragment){
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }else{
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            if (currentFragment == bluetoothFragment) {
                transaction.hide(currentFragment);
            } else {
                transaction.remove(currentFragment);
            }
        }
        currentFragment = fragment;
        if (!currentFragment.isAdded()) {
            transaction.add(R.id.fragment_container, currentFragment);
        }
        transaction.show(currentFragment);
        transaction.commitAllowingStateLoss();
    }


    private void createFragments() {
        bluetoothFragment = new BleScanConnectFragment();
        wifiFragment = new InputWifiInfoFragment();
        onlyBluetoothFragment = new AddBlueLockFragment();
    }

    private void initTitleBar() {
        titleBar = (CustomTitlebar) findViewById(R.id.title_bar);
        titleBar.showBackAndTitle(getString(R.string.lock_add_bluetooth_title));
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View v) {
                switch (buttonType) {
                    case LeftimgBtn:
                        onBackPressed();
                        break;
                    // On the Wi-Fi step the right text means skip and jumps to the Bluetooth-only
                    // step; on that step it calls goToMain.
                    case RighttvBtn:
                        if (null != onlyBluetoothFragment && currentFragment == onlyBluetoothFragment) {
                            onlyBluetoothFragment.goToMain();
                        } else if (null != wifiFragment && currentFragment == wifiFragment) {
                            showFragment(onlyBluetoothFragment);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Tells the scan fragment the connection succeeded, then builds and configures a device from
     * the product id reported by BluetoothManager with the DoorLock category. Its isOnlyBluetooth
     * result chooses the next step. The skip text is set after showFragment because showFragment
     * hides the right text.
     */
    @Override
    public void onValidated() {
        SpLogger.logDebug(AddBlueLockActivity.class.getSimpleName(), "onValidateSuccess");
        if (currentFragment != null) {
            if (currentFragment == bluetoothFragment) {
                bluetoothFragment.onConnectSuccess();
            }
        }
        BluetoothManager bm = BluetoothManager.getInstance();
        int productId = bm.getProductId();
        int categoryId = CategoryType.DoorLock.id;
        DeviceBase device = ProductManager.Companion.getInstance().createDevice(AddBlueLockActivity.class.getSimpleName(), productId, categoryId);
        device.config();
        if (((DoorLock) device).isOnlyBluetooth()) {
            lockType = "bluetooth_lock_just_bluetooth";
        } else {
            lockType = "bluetooth_lock_type_wifi";
        }
        if ("bluetooth_lock_just_bluetooth".equals(lockType)) {
            showFragment(onlyBluetoothFragment);
        } else {
            showFragment(wifiFragment);
            titleBar.showBackTitleAndRightText(getString(R.string.lock_add_bluetooth_title), getString(R.string.global_skip));
        }
    }

    @Override
    public void onValidateFailed() {
        if (currentFragment != null) {
            if (currentFragment == bluetoothFragment) {
                bluetoothFragment.onConnectError();
            }
        }
    }

    /**
     * The flag is not used; any scan failure sends the user back to the scan fragment.
     */
    @Override
    public void onScanFailed(boolean failed) {
        SpLogger.logDebug(AddBlueLockActivity.class.getSimpleName(), "onScanFail");
        if (currentFragment != null) {
            if (currentFragment == bluetoothFragment) {
                bluetoothFragment.onConnectFailure();
            }
        }
        if (currentFragment != bluetoothFragment) {
            showFragment(bluetoothFragment);
        }
    }

    @Override
    public void onScanStatusChanged(boolean scanning) {
        // The end of a scan while still on the scan fragment is reported to it as a connection
        // failure.
        if (!scanning) {//扫描结束
            if (currentFragment != null) {
                if (currentFragment == bluetoothFragment) {
                    bluetoothFragment.onConnectFailure();
                }
            }
        }
    }

    @Override
    public void onConnected() {
        SpLogger.logDebug(AddBlueLockActivity.class.getSimpleName(), "onConnected");
    }

    /**
     * A drop during the Wi-Fi step fails the send. A toast appears only when the user was past the
     * scan step, and the flow always restarts at scanning.
     */
    @Override
    public void onDisconnected() {
        SpLogger.logDebug(AddBlueLockActivity.class.getSimpleName(), "onDisconnect");
        if (currentFragment == wifiFragment && null != wifiFragment) {
            wifiFragment.onSendFailure();
        }
        if (currentFragment != null) {
            if (currentFragment == bluetoothFragment) {
                bluetoothFragment.onConnectFailure();
            }
        }
        if (currentFragment != bluetoothFragment) {
            ToastUtil.showShort(this,R.string.ble_connect_close);
        }
        showFragment(bluetoothFragment);
    }

    /**
     * After the credentials are sent, the flow continues with the Bluetooth-only add step.
     */
    @Override
    public void onWifiSuccess() {
        if (null != wifiFragment) {
            wifiFragment.onSendSuccess();
        }
        showFragment(onlyBluetoothFragment);
    }

    @Override
    public void onWifiFailure() {
        if (null != wifiFragment) {
            wifiFragment.onSendFailure();
        }
    }

    @Override
    public void onModifyWifi() {
        showFragment(wifiFragment);
    }

    @Override
    protected void onDestroy() {
        releasePresenter();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that returns with RESULT_OK and a non-empty "key" extra, as
        // QrCodeLockSnScanActivity returns, starts a connection to that SN; requestCode is not
        // checked.
        if (resultCode == RESULT_OK) {
            String key = data.getStringExtra("key");
            if (!TextUtils.isEmpty(key)) {
                bluetoothFragment.connectWithSn(key);
            }
        }
    }

    @Override
    public void onBackPressed() {//蓝牙设置页面直接退出，否则返回到蓝牙绑定页面
        // From the Wi-Fi step, or from the final step of a Bluetooth-only lock, back returns to
        // scanning. From the final step of a Wi-Fi lock, it returns to the Wi-Fi step. Only from
        // the scan fragment does it leave the activity.
        if (currentFragment == wifiFragment || (currentFragment == onlyBluetoothFragment && "bluetooth_lock_just_bluetooth".equals(lockType))) {
            titleBar.setRightTxtVisibility(false);
            showFragment(bluetoothFragment);
        } else if (currentFragment == onlyBluetoothFragment) {
            showFragment(wifiFragment);
            titleBar.showBackTitleAndRightText(getString(R.string.lock_add_bluetooth_title), getString(R.string.global_skip));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBindFailed() {
        // Switches the right text to "complete", which on the Bluetooth-only step calls goToMain.
        titleBar.showBackTitleAndRightText(getString(R.string.lock_add_bluetooth_title), getString(R.string.global_complete));
    }
}
