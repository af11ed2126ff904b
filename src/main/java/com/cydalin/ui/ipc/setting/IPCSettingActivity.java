/*
 * Shows and edits the settings of one IP camera on two swipeable pages: an information page (name,
 * room, serial, firmware, SD card, Wi-Fi, reboot and delete) and a configuration page (run switch,
 * continuous recording, network type, sensitivity, flip, video quality). bindViews resolves the
 * camera from the launching intent, builds both pages and wires their controls, and onCreate then
 * loads local settings and asks the device for live status. Every refresh method reads the shared
 * device, deviceInfo and ipcSetting fields, and refreshAll re-reads deviceInfo from device.info
 * before calling them. Device-center and upgrade callbacks call those refresh methods whenever
 * status, connection or firmware state changes.
 */
package com.cydalin.ui.ipc.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.base.BasePresenter;
import app.component.AppServices;

import com.cydalin.business.device.helper.DevBizHelper;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.ota.bean.DevNewVerInfo;
import com.cydalin.spotmau.dev.ipc.IPCFlipType;
import com.cydalin.spotmau.dev.ipc.IPCRecordType;
import com.cydalin.spotmau.dev.ipc.QualityLevel;
import com.cydalin.spotmau.dev.ipc.bean.IpcDetailInfo;
import com.cydalin.spotmau.dev.ipc.bean.IpcSetting;
import com.cydalin.spotmau.dev.ipc.device.IPCPlayer;
import com.cydalin.spotmau.family.impl.FamilyManager;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.settings.bean.NetType;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.SettingSelectActviity;
import com.cydalin.ui.device.activity.FirmwareUpdateActivity;
import com.cydalin.ui.room.util.RoomUtils;
import com.cydalin.ui.device.manage.UpgradeManager;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.SettingItemView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * IPC
 */

public class IPCSettingActivity  extends BaseActivity implements MonitorHost.NamedAttributeListener, IDeviceSourceOperation.DeviceAddedListener, MonitorHost.ConnectStateListener, UpgradeManager.UpgradeListener, View.OnClickListener {
    private ViewPagerAdapter pagerAdapter;
    private View infoView;
    private View configView;

    private ViewPager viewPager;

    private SettingItemView nameItem;
    private SettingItemView positionItem;
    private SettingItemView snItem;
    private SettingItemView deviceIdItem;
    private SettingItemView firmwareItem;
    private SettingItemView deviceLogItem;
    private SettingItemView upgradeLogItem;
    private SettingItemView runSwitchItem;
    private SettingItemView continueRecordItem;
    private SettingItemView networkItem;
    private SettingItemView detectionSensItem;
    private SettingItemView flipItem;
    private SettingItemView videoFormatItem;
    private SettingItemView sdcardItem;
    private SettingItemView ssidItem;
    private SettingItemView signalItem;

    private Button rebootButton;
    private Button deleteButton;

    /**
     * Firmware state reported by the upgrade manager or the firmware screen; refreshFirmware shows
     * the plain version when it is 0 and an upgrade label for any other value.
     */
    private int upgradeStatus;
    private IPCPlayer device; //设备
    private String deviceId;
    private IpcSetting ipcSetting; //本地设置数据
    private IpcDetailInfo deviceInfo;//远程设置数据
    /**
     * Which page opens first; the intent default of 1 selects the information page and any other
     * value selects the configuration page.
     */
    private int subpageType;

    /**
     * Seconds left in the reboot wait, set to 35 by startRebootCountdown and lowered once per
     * second by rebootCountdownTask.
     */
    private int rebootCountdown;
    /**
     * Starts true and is cleared by refreshSdStorage once a positive SD total is seen;
     * refreshEnableState enables the SD card row only while it is false.
     */
    private boolean sdcardInfoLoaded = true;
    private ProgressDialog progressDialog;
    private CustomDialog formatDialog;
    private CustomDialog rebootDialog;
    private CustomDialog deleteDialog;
    private CustomDialog continueRecordDialog;
    /**
     * Formats SD sizes with at least one integer digit and exactly one decimal, e.g. 1.5 or 30.0.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("##0.0");
    /**
     * Created on the creating thread and used only to post the reboot countdown ticks; onDestroy
     * removes pending ticks.
     */
    private Handler handler = new Handler();
    /**
     * Reports firmware upgrade status for the device; registered with this activity as listener in
     * onResume and released in onPause.
     */
    private UpgradeManager ipcPresenter = new UpgradeManager();

    /**
     * Shows the offline toast and returns false when the device is missing or not remotely
     * connected.
     */
    private boolean checkOnline() {
        if (!isDeviceOnline()) {
            Toast.makeText(IPCSettingActivity.this, R.string.device_offline, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Shows a toast and returns false unless the current user is family head.
     */
    private boolean checkOperatable() {
        if (!hasFamilyPermission()) {
            Toast.makeText(IPCSettingActivity.this, R.string.operate_only_header, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Treats the device as busy while its audio is enabled, showing a toast and returning false in
     * that case.
     */
    public boolean checkNotBusy() {
        if (isDeviceBusy()) {
            Toast.makeText(IPCSettingActivity.this, R.string.device_close, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean checkCanOperate() {
        // Short-circuits in the order online, not busy, permission, so the user sees only the
        // toast of the first failing check.
        return checkOnline() && checkNotBusy() && checkOperatable();
    }

    /**
     * Unbinds the device; only result code 200 counts as success and closes the activity, any
     * other code keeps the screen and shows a failure toast, and the loading indicator is
     * dismissed in both cases.
     */
    private void deleteDevice() {
        if (!checkOperatable()) {
            return;
        }
        showLoading(getString(R.string.dev_deleting));
        DevBizHelper.unbindDevice(null, device, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int i, Boolean isSuccess) {
                if (i == 200) {
                    Toast.makeText(IPCSettingActivity.this, R.string.ipc_setting_del_dev_success, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(IPCSettingActivity.this, R.string.ipc_setting_del_dev_failure, Toast.LENGTH_SHORT).show();
                }
                dismissLoading();
            }
        });
    }


    /**
     * Asks the device to format its SD card after a usage report; on success the free size is set
     * to the total so the storage row shows 0.0G used without waiting for a new status.
     */
    private void formatSdCard() {
        //reportAppBehavior-点击格式化
        UsageReporter.reportAppBehavior(
                "shebei-shezhi", "shebei-shezhi-sxj", "shebei-shezhi-sxj-geshihua", 1, device.id);
        showLoading(getString(R.string.ipc_setting_format_progress));
        if (device != null) {
            device.reqFormatSdCard(new ResultCallback<Boolean>() {

                @Override
                public void onResultCallback(int status, Boolean isSuccess) {
                    SpLogger.logDebug("WsIPCSetting", "format sd:isSuccess=" + isSuccess + ",status=" + status);
                    if (isSuccess) {
                        deviceInfo.freeSDszie = deviceInfo.totalSDSize;
                        refreshSdStorage();
                        Toast.makeText(IPCSettingActivity.this, R.string.ipc_setting_format_success, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(IPCSettingActivity.this, R.string.ipc_setting_format_failure, Toast.LENGTH_SHORT).show();
                    }
                    dismissLoading();
                }
            });
        }
    }

    /**
     * Sends the reboot request and, only when the device accepts it, starts the 35-second
     * countdown dialog; a rejection just shows a message.
     */
    private void rebootDevice() {
        if (!checkOperatable()) {
            return;
        }
        UsageReporter.reportAppBehavior(
                "shebei-shezhi", "shebei-shezhi-sxj", "shebei-shezhi-sxj-chongqi", 1, device.id);
        device.rebootDevice(new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int status, Boolean isSuccess) {
                if (isSuccess) {
                    startRebootCountdown();
                } else {
                    showMessage(getString(R.string.ipc_setting_reboot_fail));
                }
            }
        });
    }
    /**
     * Loads the stored local settings lazily, so the first call reads them and later calls return
     * the same config object.
     */
    private IpcSetting getDeviceConfig() {
        if (device.config == null) {
            device.readLocalData();
        }
        return device.config;
    }

    /**
     * Inflates the configuration page and keeps references to its rows; only sensitivity, flip and
     * video quality are routed through onClick here, while switches get their own listeners in
     * bindViews.
     */
    private void initConfigView() {
        configView = LayoutInflater.from(this).inflate(R.layout.view_ipc_config, null, false);
        runSwitchItem = configView.findViewById(R.id.siv_setting_switch_ipc);
        continueRecordItem = configView.findViewById(R.id.siv_continue_record);
        networkItem = configView.findViewById(R.id.siv_play_network);
        detectionSensItem = configView.findViewById(R.id.siv_monitor_detection_sens);
        detectionSensItem.setOnClickListener(this);
        flipItem = configView.findViewById(R.id.siv_flip);
        flipItem.setOnClickListener(this);
        videoFormatItem = (SettingItemView) configView.findViewById(R.id.siv_video_format);
        videoFormatItem.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // device is assigned only in readIntent, reached through bindViews, so initData runs only
        // when a matching camera was found there.
        if (device == null) {
            return;
        }
        initData();
    }

    @Override
    protected void onDestroy() {
        // Drops pending countdown ticks and the real-time listener added in initData, so no
        // callback touches the views after the activity is gone.
        handler.removeCallbacks(rebootCountdownTask);
        DeviceCenter.getInstance().removeOnRealtimeStateListener(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // These listeners are paired with the registrations in onResume, so they are active only
        // while the screen is in the foreground.
        DeviceCenter.getInstance().removeDeviceAddListener(this);
        DeviceCenter.getInstance().removeOnConnectionChangeListener(this);
        ipcPresenter.unregister();
        ipcPresenter.removeListener(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Registers before refreshing, so changes that arrive while the screen was paused are
        // covered by the full refresh that follows.
        super.onResume();
        DeviceCenter.getInstance().addDeviceAddListener(this);
        DeviceCenter.getInstance().addOnConnectionChangeListener(this);
        ipcPresenter.register();
        ipcPresenter.addListener(this);
        refreshAll();
        refreshEnableState();
        bindPresenter();
        refreshSn();
    }


    /**
     * Subscribes to real-time state, caches local settings and remote info, and when connected
     * asks for fresh status, refreshing every row once the reply arrives, plus SD card info.
     */
    private void initData() {
        DeviceCenter.getInstance().addOnRealtimeStateListener(this);
        ipcSetting = getDeviceConfig();
        // deviceInfo is the cast of device.info taken here and again in refreshAll. Later reads go
        // through this field, guarded by checks on device.info.
        deviceInfo = (IpcDetailInfo) device.info;
        // Offline devices are shown from cached info only; no request is sent.
        if (device.isRemoteConnected()) {
            device.queryRealTimeStatusPayloadNow(new ResultCallback<JsonPayload2>() {
                @Override
                public void onResultCallback(int status, JsonPayload2 payload) {
                    refreshAll();
                }
            });
            device.reqSdCardInfo(null);
        }
        // Selects the starting page after the pager has been built in bindViews.
        updateTab();
    }

    private void refreshDeviceId() {
        SpLogger.logDebug("WsIPCSetting","updateDeviceId: id=" + device.id);
        deviceIdItem.getContentTextView().setText(device.id);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_ipc_setting;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }


    /**
     * Reads the device id and starting page from the intent and keeps the device only when the
     * device center returns an IPCPlayer; otherwise device stays null and bindViews closes the
     * screen.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            deviceId = intent.getStringExtra("device_id");
            subpageType = intent.getIntExtra("subpage_type", 1);
            if (!TextUtils.isEmpty(deviceId)) {
                DeviceBase dev = DeviceCenter.getInstance().getDevice(deviceId);
                if(dev instanceof IPCPlayer) {
                    device = (IPCPlayer) dev;
                }
            }
        }
    }

    /**
     * Inflates the information page and attaches this activity as click listener to the rows and
     * buttons that react in onClick.
     */
    private void initInfoView() {
        infoView = LayoutInflater.from(this).inflate(R.layout.view_ipc_info, null, false);
        nameItem = infoView.findViewById(R.id.siv_setting_name);
        nameItem.setOnClickListener(this);
        positionItem = infoView.findViewById(R.id.siv_setting_position);
        positionItem.setOnClickListener(this);
        snItem = infoView.findViewById(R.id.siv_setting_device_sn);
        deviceIdItem = infoView.findViewById(R.id.siv_setting_device_id);
        firmwareItem = infoView.findViewById(R.id.siv_setting_firmware_ver);
        firmwareItem.setOnClickListener(this);
        upgradeLogItem = infoView.findViewById(R.id.siv_setting_upgrade_log);
        upgradeLogItem.setOnClickListener(this);
        sdcardItem = infoView.findViewById(R.id.siv_setting_external_sdcard);
        ssidItem = infoView.findViewById(R.id.siv_setting_ssid);
        signalItem = infoView.findViewById(R.id.siv_setting_signal);
        rebootButton = infoView.findViewById(R.id.btn_dev_reboot);
        rebootButton.setOnClickListener(this);
        deleteButton = infoView.findViewById(R.id.btn_dev_del);
        deleteButton.setOnClickListener(this);
        deviceLogItem = infoView.findViewById(R.id.siv_setting_device_log);
        deviceLogItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rows that change device settings are gated by the same online, busy and permission
        // checks used for enabling them, so a tap on a greyed row only produces a toast.
        switch (v.getId()) {
            case R.id.siv_setting_name:
                if(device != null) {
                    AppNavigator.openModifyDeviceName(this,device);
                }
                break;
            case R.id.siv_setting_position:
                if (device != null && checkOperatable()) {
                    AppNavigator.openRoomSettings(this, device.id);
                }
                break;
            case R.id.siv_setting_firmware_ver:
                // Request code 1000 is matched in onActivityResult to pick up the upgrade status
                // returned by the firmware screen.
                startActivityForResult(FirmwareUpdateActivity.createIntent(this, device.id, false), 1000);
                break;
            case R.id.siv_setting_upgrade_log:
                AppNavigator.openUpgradeLog(this, device.id);
                break;
            case R.id.siv_setting_device_log:
                AppNavigator.openDeviceWebPage(this, device.id);
                break;
            case R.id.btn_dev_reboot: //重启设备
                if(checkCanOperate()) {
                    showRebootDialog();
                }
                break;
            case R.id.btn_dev_del:
                showDeleteDialog();
                break;
            case R.id.siv_monitor_detection_sens: //灵敏度
                if(checkCanOperate()) {
                    // The number passed to SettingSelectActviity picks which setting list it
                    // shows: 2 here, 7 for flip and 0 for video quality.
                    startActivity(SettingSelectActviity.createIntent(this, 2, deviceId));
                    UsageReporter.reportAppBehavior("shebei-shezhi", "shebei-shezhi-sxj", "shebei-shezhi-sxj-lingmin", 1, device.id);
                }
                break;
            case R.id.siv_flip: //画面
                if(checkCanOperate()) {
                    startActivity(SettingSelectActviity.createIntent(this, 7, deviceId));
                    UsageReporter.reportAppBehavior("shebei-shezhi", "shebei-shezhi-sxj", "shebei-shezhi-sxj-huamian", 1, device.id);
                }
                break;
            case R.id.siv_video_format:
                // Video quality needs the device online and not busy but, unlike sensitivity and
                // flip, no family-head permission.
                if(checkOnline() && checkNotBusy())
                    startActivity(SettingSelectActviity.createIntent(this, 0, deviceId));
                break;
            default:break;
        }
    }
    /**
     * Maps subpageType 1 to page 0 and checks the left tab; any other value opens page 1 with the
     * right tab checked.
     */
    private void updateTab() {
        viewPager.setCurrentItem(subpageType == 1 ? 0 : 1);
        leftTab.setChecked(subpageType == 1 ? true : false);
        rightTab.setChecked(subpageType == 1 ? false : true);
    }

    private RadioGroup tabGroup;
    private RadioButton leftTab;
    private RadioButton rightTab;
    private RelativeLayout.LayoutParams lineParams;
    private ImageView tabLine;
    private ImageView backButton;

    /*选项卡*/
    private void initTabs() {
        tabLine = (ImageView) findView(R.id.ipc_line);
        backButton = (ImageView) findView(R.id.iv_ipc_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tabGroup = (RadioGroup) findView(R.id.radio_ipc_tab);
        leftTab = (RadioButton) findView(R.id.ipc_left_tab);
        rightTab = (RadioButton) findView(R.id.ipc_right_tab);


        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.ipc_left_tab:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.ipc_right_tab:
                        viewPager.setCurrentItem(1);
                        break;
                }
            }
        });

    }

    /*ViewPager初始化*/
    private void initViewPager() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                lineParams = (RelativeLayout.LayoutParams) tabLine.getLayoutParams();
                if (lineParams != null) {
                    lineParams.leftMargin = (int) ((position + positionOffset) * (tabGroup.getWidth() - tabLine.getWidth()));
                    tabLine.setLayoutParams(lineParams);
                }
            }

            @Override
            public void onPageSelected(int position) {
                leftTab.setChecked(position == 0);
                rightTab.setChecked( position == 1);
            }
            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // Page order is fixed: index 0 is the information view and index 1 the configuration view,
        // matching the tab handling above.
        pagerAdapter = new ViewPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        List<View> viewList = new ArrayList<View>();
        viewList.add(infoView);
        viewList.add(configView);
        pagerAdapter.setViews(viewList);
    }

    private boolean isDeviceOnline() {
        return device != null && device.isRemoteConnected();
    }

    private boolean hasFamilyPermission() {
        return FamilyStorage.isFamilyHead();
    }

    /*判断智能设备是否有SD*/
    private boolean isSdcardMissing() {
        // Counts the card as missing when the device has info and the cached total size is zero or
        // below; without info it reports false.
        return device != null && device.info != null && deviceInfo.totalSDSize <= 0;
    }

    private boolean isDeviceBusy() {
        IPCPlayer dev = device;
        return dev != null && dev.isAudioEnabled();
    }

    /**
     * 切换设备网络，wifi和所有网络
     */
    private void toggleNetType() {
        if (ipcSetting != null) {

            String eventName;
            if (ipcSetting.netType == NetType.Wifi) { //更改网络
                ipcSetting.netType = NetType.All;
                eventName = "shebei-shezhi-sxj-kai3g";
            } else {
                ipcSetting.netType = NetType.Wifi;
                eventName = "shebei-shezhi-sxj-guan3g";
            }
            device.saveLocalData();
            refreshNetSwitch();
            //usage report
            UsageReporter.reportAppBehavior(
                    "shebei-shezhi", "shebei-shezhi-sxj", eventName, 1, device.id);
        }
    }

    /**
     * 更新页面控件的可用状态
     */
    private void refreshEnableState() {
        boolean hasPermission = hasFamilyPermission();
        boolean isOnline = isDeviceOnline();
        boolean isBusy = isDeviceBusy();

        nameItem.setItemArrow(hasPermission);
        nameItem.setClickable(hasPermission);
        positionItem.setItemArrow(hasPermission);
        positionItem.setClickable(hasPermission);

        //有权限、设备在线事件、非忙碌状态时使能
        runSwitchItem.setItemEnabledWithAlpha(true, hasPermission && isOnline);
        continueRecordItem.setItemEnabledWithAlpha(true, hasPermission && isOnline && !isBusy);

        sdcardItem.getProgressButton().setVisibility(hasPermission ? View.VISIBLE : View.INVISIBLE);
        // SD row needs the device online, idle and sdcardInfoLoaded cleared by refreshSdStorage.
        sdcardItem.setItemEnabledWithAlpha(true, isOnline && !isBusy && !sdcardInfoLoaded);


        detectionSensItem.setItemArrow(hasPermission);
        detectionSensItem.setItemEnabledWithAlpha(hasPermission, isOnline && !isBusy);

        flipItem.setItemArrow(hasPermission);
        flipItem.setItemEnabledWithAlpha(hasPermission, isOnline&& !isBusy);

        if (videoFormatItem != null)
            videoFormatItem.setItemEnabledWithAlpha(true ,isDeviceOnline() && !isDeviceBusy());

        rebootButton.setVisibility(hasPermission ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility(hasPermission ? View.VISIBLE : View.GONE);
        // Reboot text uses the main color only when online and idle, otherwise the offline color,
        // hinting that a tap will be refused.
        if (hasPermission) {
            int color = isOnline && !isBusy ? R.color.public_color_main : R.color.public_color_text_offline;
            rebootButton.setTextColor(getResources().getColor(color));
        }

    }

    /**
     * Asks the upgrade manager to check this device; results come back through onStatusChanged.
     */
    private void bindPresenter() {
        ipcPresenter.checkUpgrade(device);
    }

    /**
     * 弹出连续录像对话框
     */
    private void showContinueRecordDialog() {
        if (checkOnline() && checkOperatable()) {
            if (continueRecordDialog == null) {
                continueRecordDialog = new CustomDialog(IPCSettingActivity.this);
                continueRecordDialog.setMessageRes(R.string.ipc_setting_continue_record_hint);
                continueRecordDialog.setButtonTextRes(R.string.common_cancel, R.string.common_ok);
                continueRecordDialog.setDialogCallback(new CustomDialog.DialogCallback() {
                    @Override
                    public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                        switch (buttonType) {
                            case leftButton:
                                dialog.dismiss();
                                break;
                            case rightButton:
                                setRecordType(IPCRecordType.Full);
                                dialog.dismiss();
                                break;
                        }
                    }
                });
            }
            continueRecordDialog.show();
        }

    }

    /**
     * 弹出删除对话框
     */
    private void showDeleteDialog() {
        if (!checkOperatable()) {
            return;
        }
        if (deleteDialog == null) {
            deleteDialog = new CustomDialog(IPCSettingActivity.this);
            deleteDialog.setMessageRes(R.string.ipc_setting_del_dev_hint);
            deleteDialog.setButtonTextRes(R.string.common_cancel, R.string.common_ok);
            deleteDialog.setDialogCallback(new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                    switch (buttonType) {
                        case leftButton:
                            dialog.dismiss();
                            break;
                        case rightButton:
                            deleteDevice();
                            dialog.dismiss();
                            break;
                    }
                }
            });
        }
        deleteDialog.show();
    }

    /**
     * Shown only after the SD button listener has passed the operate checks and found a card;
     * confirming starts formatSdCard.
     */
    private void showFormatDialog() {
        if (formatDialog == null) {
            formatDialog = new CustomDialog(IPCSettingActivity.this);
            formatDialog.setMessageRes(R.string.ipc_setting_format_tips);
            formatDialog.setButtonTextRes(R.string.common_cancel, R.string.common_ok);
            formatDialog.setDialogCallback(new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                    switch (buttonType) {
                        case leftButton:
                            dialog.dismiss();
                            break;
                        case rightButton:
                            formatSdCard();
                            dialog.dismiss();
                            break;
                    }
                }
            });
        }
        formatDialog.show();
    }

    /**
     * Repeats the online and permission checks because it also protects any later caller, then
     * confirms before rebootDevice runs.
     */
    private void showRebootDialog() {
        if (checkOnline() && checkOperatable()) {
            if (rebootDialog == null) {
                rebootDialog = new CustomDialog(IPCSettingActivity.this);
                rebootDialog.setMessageRes(R.string.ipc_setting_reboot_dev_hint);
                rebootDialog.setButtonTextRes(R.string.common_cancel, R.string.common_ok);
                rebootDialog.setDialogCallback(new CustomDialog.DialogCallback() {
                    @Override
                    public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                        switch (buttonType) {
                            case leftButton:
                                dialog.dismiss();
                                break;
                            case rightButton:
                                rebootDevice();
                                dialog.dismiss();
                                break;
                        }
                    }
                });
            }
            rebootDialog.show();
        }
    }


    /**
     * Shows a non-cancelable progress dialog reading 35 seconds and schedules the first tick one
     * second later.
     */
    private void startRebootCountdown() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(String.format(Locale.getDefault(), getString(R.string.ipc_setting_reboot_tips_d), 35));

        rebootCountdown = 35;
        progressDialog.show();
        handler.postDelayed(rebootCountdownTask, 1000);
    }

    /**
     * Each tick lowers the count and re-posts itself; when it reaches 0, after 35 ticks, the
     * dialog closes and success is reported only if the device is connected again.
     */
    private Runnable rebootCountdownTask = new Runnable() {
        @Override
        public void run() {
            rebootCountdown--;
            if (rebootCountdown <= 0) {
                showMessage(getString(device.isRemoteConnected() ? R.string.ipc_setting_reboot_success : R.string.ipc_setting_reboot_fail));
                progressDialog.dismiss();
            } else {
                progressDialog.setMessage(String.format(Locale.getDefault(), getString(R.string.ipc_setting_reboot_tips_d), rebootCountdown));
                handler.postDelayed(rebootCountdownTask, 1000);
            }
        }
    };

    /**
     * Re-reads device.info first so every refresh below sees the latest info object rather than
     * the one cached earlier.
     */
    private void refreshAll() {
        deviceInfo = (IpcDetailInfo) device.info;
        refreshName();
        refreshPosition();
        refreshDeviceId();
        refreshSn();
        refreshSdStorage();
        refreshFlip();
        refreshVideoQuality();
        refreshNetSwitch();
        refreshRecordState();
        refreshWifi();
        refreshFirmware();
        refreshRunStatus();
        refreshSensitivity();

    }

    /**
     * 更新连续录像开关
     */
    private void refreshRecordState() {
        IPCRecordType recordType = IPCRecordType.Off;
        if (device != null && device.info != null)
            recordType = (deviceInfo.recordType);

        continueRecordItem.getSwitchToggleButton().setChecked(recordType != IPCRecordType.Off);
    }


    /**
     * Shows the placeholder text first and replaces it only when the device answers with a
     * non-empty serial other than SN_ERR.
     */
    private void refreshSn() {
        snItem.getContentTextView().setText(getString(R.string.ipc_setting_format_no_sd));
        device.reqDeviceSn(new ResultCallback<String>() {
            @Override
            public void onResultCallback(int i, String s) {
                if (!TextUtils.isEmpty(s) && !"SN_ERR".equals(s)) {
                    snItem.getContentTextView().setText(s);
                }
            }
        });
    }

    /**
     * Status 0 shows the version prefixed with V, or the placeholder when empty, as a
     * non-clickable row; other values show an upgrade label in the main color and are clickable
     * only for the family head.
     */
    private void refreshFirmware() {
        if (device == null) {
            return;
        }
        if (upgradeStatus == 0) {
            firmwareItem.getContentTextView().setTextColor(getResources().getColor(R.color.public_color_text_explain));
            firmwareItem.setItemArrow(false);
            firmwareItem.setClickable(false);
            String firmwareVerStr = device.firmwareVerion;
            if (TextUtils.isEmpty(firmwareVerStr)) {
                firmwareVerStr = getString(R.string.ipc_setting_format_no_sd);
            } else {
                firmwareVerStr = "V" + firmwareVerStr;
            }
            firmwareItem.getContentTextView().setText(firmwareVerStr);
        } else {
            firmwareItem.getContentTextView().setTextColor(getResources().getColor(R.color.public_color_main));
            boolean hasPermission = hasFamilyPermission();
            firmwareItem.setItemArrow(hasPermission);
            firmwareItem.setClickable(hasPermission);
            int idStr = R.string.ipc_setting_updatable;
            // 2, 3 and 4 pick the downloading, updating and waiting labels; every other non-zero
            // value falls back to the updatable label.
            switch (upgradeStatus) {
                case 2:
                    idStr = R.string.ipc_setting_downloading;
                    break;
                case 3:
                    idStr = R.string.ipc_setting_updating;
                    break;
                case 4:
                    idStr = R.string.ipc_setting_upgrade_wait;
                    break;
                default:
                    break;
            }
            firmwareItem.getContentTextView().setText(idStr);
        }

    }

    /**
     * 镜像反转
     */
    private void refreshFlip() {
        // Any flip type other than FlipNone is shown with the single flip-all label.
        boolean t = device != null && device.info != null && deviceInfo.flipType != IPCFlipType.FlipNone;
        flipItem.getContentTextView().setText(t ? R.string.ipc_setting_flip_all : R.string.ipc_setting_flip_none);
    }

    /**
     * Shows used/total, e.g. total 2048 and free 512 give 1536 used, 1.5G/2.0G and progress 75;
     * without info or connection both sides show the placeholder.
     */
    private void refreshSdStorage() {
        String usedStr, totalStr;
        if (device == null || device.info == null || !device.isRemoteConnected()) {
            usedStr = totalStr = getString(R.string.ipc_setting_format_no_sd);
        } else {
            IpcDetailInfo info = deviceInfo;
            int total = info.totalSDSize;
            int used = total - info.freeSDszie;
            totalStr = formatSize(total);
            usedStr = formatSize(used);

            // The bar and the loaded flag change only for a positive total, which also keeps the
            // division from running with zero.
            if (total > 0) {
                sdcardItem.getProgressBar().setProgress(100 * used / total);
                sdcardInfoLoaded = false;
            }
        }
        sdcardItem.getProgressTextView().setText(String.format("%s/%s", usedStr, totalStr));

    }

    private void refreshName() {
        if (device != null && !TextUtils.isEmpty(device.name)) {
            nameItem.getContentTextView().setText(device.name);
        } else {
            nameItem.getContentTextView().setText(R.string.name_set_hint);
        }
    }

    private void refreshNetSwitch() {
        if (ipcSetting != null) {
            networkItem.getSwitchToggleButton().setChecked(ipcSetting.netType == NetType.All);
        }
    }

    private void refreshPosition() {
        // The room is looked up by device id and shown through the room display-name helper.
        ZoneGroup zoneGroup = AppServices.getFamilyDeviceService().getZoneByName(device.id);
        positionItem.getContentTextView().setText(RoomUtils.getGroupDisplayName(zoneGroup));
    }

    private void refreshRunStatus() {
        if (device != null && device.info != null) {
            int run_status = deviceInfo.run_status;
            // Only a run status of 1 shows the switch as on; any other value shows it off.
            runSwitchItem.getSwitchToggleButton().setChecked(run_status == 1);
        }

    }

    private void refreshSensitivity() {
        if (device != null && device.info != null) {
            int sensLevel = deviceInfo.alertSens;
            // Thresholds split the level into three bands: up to 3 is low, 4 to 7 middle and above
            // 7 high, so a level of 5 shows middle.
            if (sensLevel <= 3) {
                detectionSensItem.getContentTextView().setText(R.string.ipc_setting_sens_low);
            } else if (sensLevel <= 7) {
                detectionSensItem.getContentTextView().setText(R.string.ipc_setting_sens_middle);
            } else {
                detectionSensItem.getContentTextView().setText(R.string.ipc_setting_sens_high);
            }
        }
    }

    private void refreshVideoQuality() {
        // Reads from local config, not remote info, and any level not listed falls back to the
        // standard-definition label.
        if (device != null && device.config != null) {
            QualityLevel qualityLevel = QualityLevel.valueOf(device.config.qualityLevel);
            switch (qualityLevel) {
                case QualityHigh:
                    videoFormatItem.getContentTextView().setText(R.string.ipc_video_mode_hd);
                    break;
                case QualityMiddle:
                    videoFormatItem.getContentTextView().setText(R.string.ipc_video_mode_sd);
                    break;
                case QualityLow:
                    videoFormatItem.getContentTextView().setText(R.string.ipc_video_mode_ld);
                    break;
                case QualityAuto:
                    videoFormatItem.getContentTextView().setText(R.string.ipc_video_mode_auto);
                    break;
                default:
                    videoFormatItem.getContentTextView().setText(R.string.ipc_video_mode_sd);
                    break;
            }
        }
    }

    private void refreshWifi() {
        String ssid = null;
        int signal = 0;
        if (device != null && device.info != null) {
            ssid = deviceInfo.ipcSSID;
            signal = deviceInfo.signal;
        }
        // An empty or missing SSID shows the placeholder on both rows, so the signal percentage
        // appears only with a network name.
        if (TextUtils.isEmpty(ssid)) {
            ssidItem.getContentTextView().setText(R.string.ipc_setting_format_no_sd);
            signalItem.getContentTextView().setText(R.string.ipc_setting_format_no_sd);
        } else {
            ssidItem.getContentTextView().setText(ssid);
            signalItem.getContentTextView().setText(signal + "%");
        }
    }

    /**
     * Clamps negatives to 0, divides by 1024 and appends G, e.g. 1536 gives 1.5G and -10 gives
     * 0.0G.
     */
    private String formatSize(int size) {
        size = size < 0 ? 0 : size;
        return (decimalFormat.format((float) size / 1024)) + "G";
    }

    /**
     * Status 1 sends a restart request and any other value a standby request; the row shows a
     * spinner until the reply, and the switch is redrawn from deviceInfo either way, undoing the
     * tap on failure.
     */
    private void setRunStatus(final int status) {
        //report usage
        UsageReporter.reportAppBehavior(
                "shebei-shezhi", "shebei-shezhi-sxj",
                status == 1 ? "shebei-shezhi-sxj-guanbi" : "shebei-shezhi-sxj-kaiqi",
                1, device.id);
        runSwitchItem.startLoading();
        final ResultCallback<Boolean> callback = new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int resultCode, Boolean isSuccess) {
                SpLogger.logDebug("WsIPCSetting", "requestSetRunStatus status:" + resultCode + ",isSuccess:" + isSuccess);
                runSwitchItem.stopLoading();
                if (isSuccess) {
                    //此处需注意代码，instance可能为null
                    deviceInfo.run_status = status;
                    refreshEnableState();
                } else {
                    showMessage(getString(R.string.ipc_setting_fail));
                }
                refreshRunStatus();
            }
        };
        if (status == 1) {
            device.reqRestart(callback);
        } else {
            device.reqStandby(callback);
        }
    }

    /**
     * Sends the new record type, updates the cached type and redraws the switch only on success,
     * and stops the spinner in every case.
     */
    private void setRecordType(final IPCRecordType recordType) {
        if (device != null) {
            UsageReporter.reportAppBehavior(
                    "shebei-shezhi", "shebei-shezhi-sxj",
                    recordType == IPCRecordType.Off ? "shebei-shezhi-sxj-chixuluxiangguan" : "shebei-shezhi-sxj-chixuluxiang", 1, device.id);
            continueRecordItem.startLoading();
            device.reqRecordType(recordType, new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int status, Boolean isSuccess) {
                    SpLogger.logVerbose("WsIPCSetting", "requestSetAutoRecord isSuccess:" + isSuccess);
                    if (isSuccess) {
                        if (device != null && device.info != null) {
                            deviceInfo.recordType = recordType;
                            refreshRecordState();
                        }
                    } else {
                        showMessage(getString(R.string.ipc_setting_fail));
                    }
                    continueRecordItem.stopLoading();
                }
            });
        }
    }

    @Override
    public void bindViews() {
        readIntent();
        if(device == null) {
            Toast.makeText(this, R.string.ipc_invalid_hint, Toast.LENGTH_SHORT).show();
            finish();
            return;
        } else {
            initTabs();
            viewPager = (ViewPager) findView(R.id.ipc_viewpager);
            initInfoView();
            initConfigView();//config_view加载

            // The toggle has already flipped when this runs, so its new state picks the request:
            // checked gives 1, unchecked gives 2; a failed check redraws it from device data.
            runSwitchItem.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (checkOperatable() && checkOnline()) {
                        int status = runSwitchItem.getSwitchToggleButton().isChecked() ? 1 : 2;
                        setRunStatus(status);
                    } else {
                        refreshRunStatus();
                    }
                }
            });
            continueRecordItem.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // From Off, a missing card shows a toast and a present card opens the confirm
                    // dialog, with the switch held unchecked in both cases; from any other type
                    // the tap turns recording off.
                    if (checkCanOperate()) {
                        IPCRecordType recordType = IPCRecordType.Off;
                        if (deviceInfo.recordType == recordType) {
                            if (isSdcardMissing()) {
                                ToastUtil.showShort(IPCSettingActivity.this, R.string.ipc_setting_memory_card_unavailable_to_continue_record_hint);
                                continueRecordItem.getSwitchToggleButton().setChecked(false);
                            } else {
                                continueRecordItem.getSwitchToggleButton().setChecked(false);
                                showContinueRecordDialog();
                            }
                        } else {
                            setRecordType(recordType);
                        }
                    } else {
                        refreshRecordState();
                    }
                }
            });
            networkItem.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    toggleNetType();
                }
            });

            // Format is offered only after the operate checks pass and a card is present;
            // otherwise a toast explains why.
            sdcardItem.getProgressButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (checkCanOperate()) {
                        if (isSdcardMissing()) {
                            ToastUtil.showShort(IPCSettingActivity.this, R.string.ipc_setting_memory_card_unavailable_hint);
                        }
                        else {
                            showFormatDialog();
                        }
                    }
                }
            });
            initViewPager();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 1000 with device info updates the upgrade status; a
        // missing extra keeps the current value.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            if(device != null && device.info != null) {
                upgradeStatus = data.getIntExtra("upgradeStatus", upgradeStatus);
                refreshFirmware();
            }
        }
    }
    /**
     * Serves the fixed list of page views directly: each page object is its own view, added to and
     * removed from the container by position.
     */
    class ViewPagerAdapter extends PagerAdapter {
        List<View> views;

        @Override
        public int getCount() { return views == null ? 0 : views.size(); }
        @Override
        public boolean isViewFromObject(View view, Object o) { return view == o; }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        public void setViews(List<View> views) {
            this.views = views;
            notifyDataSetChanged();
        }
    }

    /**
     * Ignores updates for other devices; for this one the raw state is applied to the device
     * before every row and enable state is redrawn.
     */
    @Override
    public void onNamedAttributes(DeviceMonitor deviceMonitor, String jsState, List<String> changeKeys) {
        if (deviceMonitor.device.id.equals(device.id)) {
            SpLogger.logDebug("WsIPCSetting", "on real time state changeKeys:" + changeKeys + " ,jsState:" + jsState);
            device.transformRealTimeStatus(jsState);
            refreshAll();
            refreshEnableState();
        }
    }

    @Override
    public void onDeviceUpdated(DeviceBase device) {
        if (this.device != null && this.device.id.equals(device.id)) {
            refreshAll();
        }
    }

    /**
     * Redraws enable states for this device on every connection change and rechecks firmware
     * upgrades once it is connected.
     */
    @Override
    public void onConnectState(DeviceMonitor monitor, DeviceConnectState connectState, String state, Querying.QueryResultType isCache) {
        if (monitor.device.id.equals(this.device.id)) {
            refreshEnableState();
            if (connectState == DeviceConnectState.Connected) {
                bindPresenter();
            }
        }
    }

    /**
     * Takes the upgrade status for this device from the upgrade manager and redraws the firmware
     * row.
     */
    @Override
    public void onStatusChanged(String devId, int status, DevNewVerInfo versionInfo) {
        if(device.id.equals(devId)) {
            upgradeStatus = status;
            refreshFirmware();
        }
    }
}
