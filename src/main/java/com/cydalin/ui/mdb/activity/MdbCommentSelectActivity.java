/*
 * Shows one settings page for a single device, chosen by an integer page code from the launching
 * intent. The device is looked up by id in the DeviceCenter registry and must be an MdbIpcDevice,
 * otherwise the screen shows a toast and closes. bindViews loads the device first, then picks the
 * page title and fragment, then builds the title bar, so the title is set before the title bar
 * reads it. While the activity is resumed it listens to DeviceCenter and refreshes when its own
 * device changes. Option dialogs opened through showSelectDialog report back via onResult, which
 * forwards the chosen value to the hosted fragment's presenter.
 */
package com.cydalin.ui.mdb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cydalin.business.lock.AttachLockHelper;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.mdb.dialog.MdbBaseItemSelectDialog;
import com.cydalin.ui.mdb.dialog.NoticeLevelDialog;
import com.cydalin.ui.mdb.dialog.StayPoliceSetting;
import com.cydalin.ui.mdb.dialog.VideoQualitySetting;
import com.cydalin.ui.mdb.dialog.VisitorRingSetting;
import com.cydalin.ui.mdb.dialog.CallTypeSelectDialog;
import com.cydalin.ui.mdb.dialog.DetectionStatusDialog;
import com.cydalin.ui.mdb.dialog.LeaveMessageDurationDialog;
import com.cydalin.ui.mdb.dialog.DurationSetting;
import com.cydalin.ui.mdb.dialog.SexSetting;
import com.cydalin.ui.mdb.dialog.DetectSensitivityDialog;
import com.cydalin.ui.mdb.dialog.CallIntervalSelectDialog;
import com.cydalin.ui.mdb.settings.BaseMdbConfigFragment;
import com.cydalin.ui.mdb.settings.MdbConfigFragment;
import com.cydalin.ui.mdb.settings.MotionDetectionFragment;
import com.cydalin.ui.mdb.settings.RingCallFragment;
import com.cydalin.ui.mdb.settings.CloudStoreInfoFragment;
import com.cydalin.ui.mdb.settings.AlarmSettingFragment;
import com.cydalin.ui.mdb.settings.DeviceInfoView;
import com.cydalin.ui.view.CustomTitlebar;
import app.base.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class MdbCommentSelectActivity extends BaseActivity implements IDeviceSourceOperation.DeviceAddedListener, MonitorHost.NamedAttributeListener, MdbBaseItemSelectDialog.SelectCallback {
    private static final String TAG = "MdbCommentSelectActivity";
    /**
     * Stays null until loadDevice finds an MdbIpcDevice for the intent's id; bindViews closes the
     * screen if it is still null.
     */
    private MdbIpcDevice device;
    private String deviceId;
    private String title;
    private CustomTitlebar titleBar;
    /**
     * Remains null when the page code matches no case in showSettingFragment.
     */
    private BaseMdbConfigFragment fragment;


    /**
     * Called from onResume and undone in onPause, so device updates arrive only while this screen
     * is in the foreground.
     */
    private void registerDeviceListener() {
        DeviceCenter.getInstance().addDeviceAddListener((IDeviceSourceOperation.DeviceAddedListener) this);
    }


    private void unregisterDeviceListener() {
        DeviceCenter.getInstance().removeDeviceAddListener((IDeviceSourceOperation.DeviceAddedListener) this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SpLogger.logDebug(TAG, "onResume: ...");
        // Refreshes once on each resume, then registers so that later changes arrive through
        // onDeviceUpdated.
        updateAllInfo();
        registerDeviceListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterDeviceListener();
    }

    @Override
    public int getLayoutId() {
        return R.layout.mdb_comment_setting;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * Defaults to 1, the ring-call page, and loadDevice overwrites it from the
     * "mdb_setting_item_type" extra, falling back to 1 when the extra is absent.
     */
    private int itemType = 1;

    @Override
    public void bindViews() {
        // Must run first: showSettingFragment and initTitleBar both depend on device and itemType
        // being set here.
        loadDevice();
        if (device == null) {
            Toast.makeText(this, R.string.ipc_invalid_hint, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        showSettingFragment();
        initTitleBar();
    }

    private void showSettingFragment() {
        // Page codes map to a title and fragment; for example, 7 gives the configuration manager
        // page. Codes without a case, such as 4 or 6, leave title and fragment unset, so no
        // fragment is added.
        switch (itemType) {
            case 1:
                this.title = getString(R.string.visitor_filter_item_ring);
                this.fragment = RingCallFragment.newInstance(device.id);
                break;
            case 2:
                this.title = getString(R.string.visitor_filter_item_motion);
                this.fragment = MotionDetectionFragment.newInstance(device.id);
                break;
            case 3:
                this.title = getString(R.string.mdb_alarm_setting);
                this.fragment = AlarmSettingFragment.newInstance(device.id);
                break;
            case 5:
                this.title = getString(R.string.mdb_dev_store);
                this.fragment = CloudStoreInfoFragment.newInstance(device.id);
                break;
            case 7:
                this.title = getString(R.string.mdb_confi_manager);
                this.fragment = MdbConfigFragment.newInstance(device.id);
                break;
            case 8:
                this.title = getString(R.string.onekey_edit_inf);
                this.fragment = DeviceInfoView.newInstance(device.id);
                break;
        }
        if (this.fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Places the page into the fl_info_content container.
            transaction.add(R.id.fl_info_content, fragment);
            transaction.commit();
        }
    }

    private void loadDevice() {
        Intent intent = getIntent();
        if (intent == null) return;
        // itemType is read before the id check below, so the page code is kept even when no device
        // id is supplied.
        this.deviceId = intent.getStringExtra("device_id");
        itemType = intent.getIntExtra("mdb_setting_item_type", 1);
        if (TextUtils.isEmpty(this.deviceId)) return;
        DeviceBase db = DeviceCenter.getInstance().getDevice(deviceId);
        SpLogger.logDebug(TAG, "device:" + db);
        // Anything not found, or not of this device type, leaves device null so that bindViews
        // closes the screen.
        if (!(db instanceof MdbIpcDevice)) return;
        device = (MdbIpcDevice) db;
        new AttachLockHelper(device);
    }

    private void initTitleBar() {
        this.titleBar = findViewById(R.id.title_bar);
        this.titleBar.showBackAndTitle(title);
        // Only the left image button, the back arrow, reacts; it closes the screen.
        this.titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View btnView) {
                switch (type) {
                    case LeftimgBtn:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Uses its own code table, separate from the page codes in showSettingFragment: here 1 means
     * the visitor ring dialog and 18 the duration dialog. Unknown codes return null, which
     * showSelectDialog treats as nothing to show.
     */
    private MdbBaseItemSelectDialog createSettingDialog(int itemType) {
        MdbBaseItemSelectDialog dialog = null;
        switch (itemType) {
            case 0:
                dialog = new VideoQualitySetting();
                break;
            case 1:
                dialog = new VisitorRingSetting();
                break;
            case 4:
                dialog = new StayPoliceSetting();
                break;
            case 10:
                dialog = new CallIntervalSelectDialog();
                break;
            case 11:
                dialog = new DetectSensitivityDialog();
                break;
            case 13:
                dialog = new NoticeLevelDialog();
                break;
            case 14:
                dialog = new CallTypeSelectDialog();
                break;
            case 15:
                dialog = new DetectionStatusDialog();
                break;
            case 17:
                dialog = new LeaveMessageDurationDialog();
                break;
            case 18:
                dialog = new DurationSetting();
                break;
            case 19:
                dialog = new SexSetting();
                break;
            default:
                break;
        }
        return dialog;
    }


    public void updateAllInfo() {
        SpLogger.logDebug(TAG, "updateAllInfo ...");
    }

    @Override
    public void onDeviceUpdated(DeviceBase changedDevice) {
        SpLogger.logDebug(TAG, "onDeviceChanged device:" + changedDevice);
        if (!(this.device == null) && this.device.id.equals(changedDevice.id)) {
            updateAllInfo();
        }
    }


    @Override
    public void onResult(int result, boolean isItemChanged) {
        // The selected value is passed to the fragment presenter's selectTab; isItemChanged is not
        // consulted.
        this.fragment.getDevicePresenter().selectTab(result);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SpLogger.logDebug(TAG, "onActivityResult ...requestCode:" + requestCode + ",resultCode:" + resultCode);
        // Only successful results are examined. Request 1006 carries an "attachName" string and
        // request 4103 a serializable "family_member_list".
        if (Activity.RESULT_OK == resultCode) {
            if (1006 == requestCode) {
                String attachName = data.getStringExtra("attachName");
                SpLogger.logDebug(TAG, "onActivityResult: updateAttachDoorLockName=" + attachName);

            } else if (4103 == requestCode) {
                ArrayList memberList = (ArrayList) data.getSerializableExtra("family_member_list");

            }
        }
    }

    @Override
    public void onNamedAttributes(DeviceMonitor target, String deviceState, List<String> attributeNameList) {
        SpLogger.logDebug(TAG, "onRealTimeStateUpdated ... target.dev.id:" + target.device.id);
        // Skips notifications when no device is loaded or when they concern another device.
        if (device == null || !target.device.id.equals(this.device.id)) return;

        SpLogger.logDebug(TAG, "on real time state changeKeys:" + attributeNameList + " ,jsState:" + deviceState);

        updateAllInfo();

    }

    /**
     * resultStr is stored under the "deviceId" argument. The dialog is shown on the given
     * activity's fragment manager with the tag "select_dialog", but its callback always goes to
     * this activity.
     */
    public void showSelectDialog(BaseActivity activity, int itemType, String resultStr) {
        MdbBaseItemSelectDialog dialog = createSettingDialog(itemType);
        if (dialog == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", resultStr);
        dialog.setArguments(bundle);
        dialog.setCallback((MdbBaseItemSelectDialog.SelectCallback) this);
        dialog.show(activity.getSupportFragmentManager(), "select_dialog");
    }

}
