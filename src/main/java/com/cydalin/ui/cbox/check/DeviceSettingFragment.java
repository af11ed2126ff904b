/*
 * Shows and edits the settings of one device whose id arrives in the fragment arguments.
 * onCreateView looks the device up in DeviceCenter, binds the setting rows, hides or shows them by
 * device type and starts an upgrade presenter that reports back through the UpgradeView methods,
 * which repaint the firmware row. onActivityCreated looks the device up again, builds a
 * DevSettingController and registers device-added and connection listeners that onDestroy removes.
 * onStart refreshes name, room, curtain type, serial number and button states, and onClick routes
 * each row or button to navigation or a dialog after online and permission checks.
 */
package com.cydalin.ui.cbox.check;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.base.BaseFragment;
import app.base.BasePresenter;
import app.component.AppServices;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.cbox.CBox;
import com.cydalin.spotmau.dev.curtain.Curtain;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.sensor.bean.GasSensor;
import com.cydalin.spotmau.dev.sensor.bean.SmokeSensor;
import com.cydalin.spotmau.dev.sensor.bean.WaterSensor;
import com.cydalin.spotmau.dev.smartdoor.SmartDoorDevice;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.devicesetting.DevSettingController;
import com.cydalin.ui.device.activity.FirmwareUpdateActivity;
import com.cydalin.ui.device.manage.DeviceDialogs;
import com.cydalin.ui.ipc.setting.upgrade.UpgradeModel;
import com.cydalin.ui.ipc.setting.upgrade.UpgradePresenter;
import com.cydalin.ui.ipc.setting.upgrade.UpgradePresenterImpl;
import com.cydalin.ui.ipc.setting.upgrade.UpgradeView;
import com.cydalin.ui.room.util.RoomUtils;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.SettingItemView;
import com.cydalin.spotmau.collection.UsageReporter;

import java.util.Locale;

public class DeviceSettingFragment extends BaseFragment implements IDeviceSourceOperation.DeviceAddedListener, MonitorHost.ConnectStateListener, View.OnClickListener, UpgradeView {

    /**
     * 设备id
     */
    private static final String ARG_DEVICE_ID = "deviceId";

    static {
        String tag = "upgrade$" + DeviceSettingFragment.class.getSimpleName();
    }

    private SettingItemView positionItem;
    private SettingItemView nameItem;
    private SettingItemView snItem;
    private SettingItemView firmwareVersionItem;
    private SettingItemView upgradeLogItem;
    private SettingItemView typeItem;
    private SettingItemView cBoxCheckItem;
    private SettingItemView devLogItem;
    private SettingItemView curtainOpenItem;
    private Button deleteButton;
    private Button rebootButton;
    private SettingItemView deviceIdItem;
    private BaseActivity activity;
    /**
     * Created in initViews; onPause, onResume and onDestroy forward to it only when it is
     * non-null.
     */
    protected UpgradePresenter upgradeController;

    /**
     * Built in onActivityCreated, so onClick and updateButtons (called from onStart) rely on that
     * step having run first.
     */
    private DevSettingController presenter;

    /**
     * Null if DeviceCenter has no device for the id; onDeviceUpdated replaces it with the newer
     * instance for the same id.
     */
    private DeviceBase device;
    /**
     * Built on the first reboot request and reused for later ones.
     */
    private CustomDialog cboxDialog;

    /**
     * The id is stored in the arguments and read back in onCreateView and onActivityCreated to
     * look up the device in DeviceCenter.
     */
    public static DeviceSettingFragment newInstance(String deviceId) {
        DeviceSettingFragment fragment = new DeviceSettingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DEVICE_ID, deviceId);
        fragment.setArguments(args);
        return fragment;
    }

    private boolean checkOnline(boolean withtips) {
        // A device counts as online only when it is non-null and remotely connected; withtips
        // decides whether the offline message is shown.
        boolean isOnline = device != null && device.isRemoteConnected();
        if (!isOnline && withtips) {
            activity.showMessage(R.string.device_offline);
        }
        return isOnline;
    }

    private void refreshInfo() {
        // The room is looked up by passing the device id to getZoneByName.
        ZoneGroup zone = AppServices.getFamilyDeviceService().getZoneByName(device.id);
        positionItem.getContentTextView().setText(RoomUtils.getGroupDisplayName(zone));
        nameItem.getContentTextView().setText(device.name);
        // The opening direction is written only for curtains without roll support; a type outside
        // the three cases leaves the row text unchanged.
        if (device instanceof Curtain && !((Curtain) device).rollSupported) {
            switch (((Curtain) device).getCurtainType()) {
                case LeftOpen:
                    curtainOpenItem.getContentTextView().setText(ResourceUtils.getString(R.string.dev_inf_curtain_left));
                    break;
                case RightOpen:
                    curtainOpenItem.getContentTextView().setText(ResourceUtils.getString(R.string.dev_inf_curtain_right));
                    break;
                case LROpen:
                    curtainOpenItem.getContentTextView().setText(ResourceUtils.getString(R.string.dev_inf_curtain_lrall));
                    break;
            }
        }
    }

    /**
     * @description 获取设备sn
     */
    private void requestSn() {
        device.reqDeviceSn(new ResultCallback<String>() {
            @Override
            public void onResultCallback(int status, String sn) {
                // The serial number is shown only for status 200 with a non-empty value other than
                // "SN_ERR"; any other result, for example status 200 with "SN_ERR", shows the dash
                // placeholder.
                if (status == 200) {
                    if (!TextUtils.isEmpty(sn) && !sn.equals("SN_ERR")) {
                        snItem.getContentTextView().setText(sn);
                        return;
                    }
                }
                snItem.getContentTextView().setText("— —");
            }
        });
    }

    private void refreshState() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assumes the host activity is a BaseActivity; any other host makes this cast throw.
        activity = (BaseActivity) getActivity();
        Bundle args = getArguments();
        String deviceId = args.getString(ARG_DEVICE_ID);
        // Replaces the device found in onCreateView with a fresh lookup for the same id.
        device = DeviceCenter.getInstance().getDevice(deviceId);

        initPresenter();

        registerListeners();
    }

    private void registerListeners() {
        // The casts pick which listener interface each call registers; both are removed in
        // onDestroy through unregisterListeners.
        DeviceCenter.getInstance().addDeviceAddListener((IDeviceSourceOperation.DeviceAddedListener) this);
        DeviceCenter.getInstance().addOnConnectionChangeListener((MonitorHost.ConnectStateListener) this);
    }

    private void unregisterListeners() {
        DeviceCenter.getInstance().removeDeviceAddListener((IDeviceSourceOperation.DeviceAddedListener) this);
        DeviceCenter.getInstance().removeOnConnectionChangeListener((MonitorHost.ConnectStateListener) this);
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.siv_setting_dev_log:
                AppNavigator.openDeviceWebPage(activity, device.id);
                break;
            case R.id.siv_setting_name:
                if (device != null) {
                    // Renaming is blocked for CBox devices and needs device permission from the
                    // presenter.
                    if(!(device instanceof CBox) && presenter.checkDevicePermission()){
                        AppNavigator.openModifyDeviceName((Activity) activity, device);
                    }
                }
                break;
            case R.id.siv_setting_cbox_check:
                // The online check runs before the permission check; each shows its own message
                // and stops the click.
                if (!checkOnline(true))
                    return;
                if (!checkPermission())
                    return;
                showCBoxCheckDialog();
                break;
            case R.id.btn_setting_del:
                // Deleting goes straight to the delete dialog with no online or permission check
                // here.
                DeviceDialogs.deleteDeviceDialog(activity, device, true);
                break;
            case R.id.btn_setting_reboot:
                if (!checkOnline(true))
                    return;
                if (!checkPermission())
                    return;
                showRebootDialog();
                break;
            case R.id.siv_setting_position:
                if(device != null && presenter.checkManagePermission()) {
                    AppNavigator.openRoomSettings(activity, device.id);
                }
                break;
            case R.id.siv_setting_firmware_ver:
                // The firmware row opens the update screen only with manage permission; the show*
                // methods also turn its clickability on or off.
                if(presenter.checkManagePermission()) {
                    startActivity(FirmwareUpdateActivity.createIntent(activity, device.id, false));
                }
                break;
            case R.id.siv_setting_upgrade_log:
                AppNavigator.openUpgradeLog(activity, device.id);
                break;
            case R.id.siv_setting_curtain_open:
                // The curtain row reports a usage event before opening the curtain type screen.
                UsageReporter.reportAppBehavior("shebei-shezhi", "shebei-shezhi-cl", "shebei-shezhi-cl", 1, device.id);
                AppNavigator.openCurtainType(activity, device.id);
                break;
        }
    }

    /**
     * @description 校验权限
     */
    public boolean checkPermission() {
        // Only the family head passes; anyone else gets a short toast and false.
        if (hasFamilyPermission()) {
            return true;
        }
        Toast.makeText(activity, R.string.device_no_permission, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * @description 初始化数据
     */
    public void initPresenter() {
        presenter = new DevSettingController(this, device);
        // Made after this fragment's own onCreate, so its creation (the reboot handler) is run here.
        presenter.onCreate();
    }

    /**
     * @description 获取权限
     */
    public boolean hasFamilyPermission() {
        return FamilyStorage.isFamilyHead();
    }

    /**
     * @param version
     * @description 显示当前版本
     */
    @Override
    public void showVersion(String version) {
        // An empty or null version shows the empty-text string; otherwise "V" is prefixed, for
        // example "1.2.3" becomes "V1.2.3".
        if (TextUtils.isEmpty(version)) {
            version = getString(R.string.str_global_empty_txt);
        } else {
            version = "V" + version;
        }
        // A plain version is shown in the support color with no arrow and no click, so the row
        // cannot open the update screen.
        firmwareVersionItem.getContentTextView().setTextColor(getResources().getColor(R.color.public_color_text_support));
        firmwareVersionItem.getContentTextView().setText(version);
        firmwareVersionItem.setItemArrow(false);
        firmwareVersionItem.setClickable(false);
    }

    /**
     * @param enable
     * @description 显示 正在升级
     */
    @Override
    public void showUpgrading(boolean enable) {
        // In this and the other show* methods, enable picks the main color over the support color
        // and also turns the arrow and clickability on, which lets the row open
        // FirmwareUpdateActivity.
        firmwareVersionItem.getContentTextView().setTextColor(getResources().getColor(enable ? R.color.public_color_main : R.color.public_color_text_support));
        firmwareVersionItem.getContentTextView().setText(R.string.ipc_setting_updating);
        firmwareVersionItem.setItemArrow(enable);
        firmwareVersionItem.setClickable(enable);
    }

    /**
     * @param enable
     * @description 显示 等待升级
     */
    @Override
    public void showUpgradeWaiting(boolean enable) {
        firmwareVersionItem.getContentTextView().setTextColor(getResources().getColor(enable ? R.color.public_color_main : R.color.public_color_text_support));
        firmwareVersionItem.getContentTextView().setText(R.string.ipc_setting_upgrade_wait);
        firmwareVersionItem.setItemArrow(enable);
        firmwareVersionItem.setClickable(enable);
    }

    /**
     * @param version
     * @param enable
     * @description 显示是否可以升级
     */
    @Override
    public void showUpdatable(String version, boolean enable) {
        firmwareVersionItem.getContentTextView().setTextColor(getResources().getColor(enable ? R.color.public_color_main : R.color.public_color_text_support));
        // The new version is put into the updatable string resource using the default locale.
        firmwareVersionItem.getContentTextView().setText(String.format(Locale.getDefault(), getString(R.string.common_upgrade_updatable), version));
        firmwareVersionItem.setItemArrow(enable);
        firmwareVersionItem.setClickable(enable);
    }

    /**
     * @param enable true 表示可以点击升级
     * @description 显示设备正在下载
     */
    @Override
    public void showDownloading(boolean enable) {
        firmwareVersionItem.getContentTextView().setText(R.string.ipc_setting_downloading);
        firmwareVersionItem.setItemArrow(enable);
        firmwareVersionItem.setClickable(enable);
        firmwareVersionItem.getContentTextView().setTextColor(getResources().getColor(enable ? R.color.public_color_main : R.color.public_color_text_support));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_setting, container, false);
        // The views show the device, and onCreateView runs before onActivityCreated.
        device = DeviceCenter.getInstance().getDevice(getArguments().getString(ARG_DEVICE_ID));
        // initViews reads device.id and device.getTypeName(), so the lookup above has to find a
        // device.
        initViews(view);
        return view;
    }

    /**
     * @param monitor
     * @param state
     * @param errorMessage
     * @param retryType
     * @description 设备连接状态改变后刷新
     */
    @Override
    public void onConnectState(DeviceMonitor monitor, DeviceConnectState state, String errorMessage, Querying.QueryResultType retryType) {
        // Connection changes for other devices are ignored by comparing ids.
        if (monitor.device.id.equals(device.id)) {
            refreshState();
        }
    }

    @Override
    public void onDeviceUpdated(DeviceBase dev) {
        // Updates for other devices, or null updates, are ignored; a match replaces the field and
        // repaints name, room and curtain type.
        if (dev != null && dev.id.equals(device.id)) {
            device = dev;
            refreshInfo();
        }
    }

    /**
     * @description 重启
     */
    private void showRebootDialog() {
        // Reboot is offered only for CBox devices; anything else gets the invalid-device message.
        if (device != null && device instanceof CBox) {
            if (cboxDialog == null) {
                cboxDialog = DeviceDialogs.createRebootDialog(activity, new CustomDialog.DialogCallback() {
                            @Override
                            public void DialogsCallBack(CustomDialog.ButtonType buttType, CustomDialog dialog) {
                                switch (buttType) {
                                    // rightButton has no break, so after presenter.reboot() it
                                    // falls into the leftButton case and the dialog is cancelled
                                    // as well; leftButton only cancels.
                                    case rightButton:
                                        presenter.reboot();
                                    case leftButton:
                                        dialog.cancel();
                                        break;
                                }
                            }
                        });
            }
            cboxDialog.show();
        } else {
            activity.showMessage(R.string.global_invalid_device);
        }
    }

    /**
     * cbox 检测
     */
    private void showCBoxCheckDialog() {
        if (!(device instanceof CBox)) {
            activity.showMessage(R.string.global_invalid_device);
            return;
        }
        // The check dialog is built for this device id and shown under the tag "testCBoxDialog".
        CBoxCheckDialog.newInstance(device.id).show(getFragmentManager(),"testCBoxDialog");
    }

    /**
     * @description 按权限刷新各项的可点击状态和按钮
     */
    private void updateButtons() {
        // For a CBox the name row is locked, the check row and reboot button show, and delete
        // shows only for a family admin. For other devices room and curtain rows follow the
        // permissions, and delete follows the rule below.
        boolean hasFamilyPermission = presenter.isFamilyAdmin();
        boolean hasDeviceManager = presenter.canManageDevice();
        if (device instanceof CBox) {
            nameItem.setItemArrow(false);
            nameItem.setClickable(false);
            cBoxCheckItem.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(hasFamilyPermission ? View.VISIBLE : View.GONE);
            rebootButton.setVisibility(View.VISIBLE);
        }else{
            positionItem.setItemArrow(hasFamilyPermission);
            positionItem.setClickable(hasFamilyPermission);
            curtainOpenItem.setItemArrow(hasDeviceManager);
            curtainOpenItem.setClickable(hasDeviceManager);
            // 0 is the value of View.VISIBLE. Without manage permission delete is hidden; with it,
            // door locks and smart doors still hide it, for example a DoorLock with manage
            // permission ends as GONE.
            int visibility = 0;
            if(!hasDeviceManager){
                visibility = View.GONE;
            }else{
                if(device instanceof DoorLock || device instanceof SmartDoorDevice){
                    visibility = View.GONE;
                }
            }
            deleteButton.setVisibility(visibility);
        }
    }

    /**
     * @description 按设备类型显示或隐藏设置项
     */
    private void updateVisibility() {
        // Rows are only ever shown or hidden here; rows no branch touches keep the visibility from
        // the layout.
        if (device instanceof CBox){
            cBoxCheckItem.setVisibility(View.VISIBLE);
            positionItem.setVisibility(View.GONE);
        }

        // Door locks and smart doors hide the upgrade log and firmware rows and show the type row
        // instead.
        if(device instanceof DoorLock || device instanceof SmartDoorDevice){
            upgradeLogItem.setVisibility(View.GONE);
            firmwareVersionItem.setVisibility(View.GONE);
            typeItem.setVisibility(View.VISIBLE);
        }
        if(isSensorDevice()){
            typeItem.setVisibility(View.VISIBLE);
        }

        // The curtain opening row appears only for curtains without roll support, matching the
        // text written in refreshInfo.
        if(device instanceof Curtain && !((Curtain) device).rollSupported){
            curtainOpenItem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @description 是否是传感器设备
     */
    private boolean isSensorDevice(){
        return device instanceof SmokeSensor
                || device instanceof GasSensor
                || device instanceof WaterSensor;
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshInfo();
        // The serial number arrives later through its callback; the calls around it update the
        // views at once.
        requestSn();
        refreshState();
        // updateButtons uses the presenter, which onActivityCreated has built before onStart runs.
        updateButtons();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Each launch made through this method gets the fade-in and fade-out transition.
        activity.overridePendingTransition(R.anim.anim_fade_in,R.anim.anim_fade_out);
    }

    @Override
    public void onPause() {

        // The upgrade presenter is paused before super.onPause and resumed after super.onResume,
        // so it runs only while the fragment is resumed.
        if (upgradeController != null) {
            upgradeController.onPause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (upgradeController != null) {
            upgradeController.onResume();
        }
    }

    @Override
    public void onDestroy() {
        // Removes the listeners added in onActivityCreated, then detaches this view from the
        // upgrade presenter before the fragment is destroyed.
        unregisterListeners();

        if (upgradeController != null) {
            upgradeController.detachView();
        }
        super.onDestroy();
    }

    private void initViews(View contentView) {

        contentView.findViewById(R.id.tv_setting_title).setVisibility(View.VISIBLE);
        nameItem = (SettingItemView)contentView.findViewById(R.id.siv_setting_name);
        nameItem.setOnClickListener(this);
        positionItem = (SettingItemView)contentView.findViewById(R.id.siv_setting_position);
        positionItem.setOnClickListener(this);
        deviceIdItem = (SettingItemView)contentView.findViewById(R.id.siv_setting_device_id);
        // Needs a non-null device, since its id and type name are written into the rows here.
        deviceIdItem.getContentTextView().setText(device.id);
        snItem = (SettingItemView)contentView.findViewById(R.id.siv_setting_device_sn);
        firmwareVersionItem = (SettingItemView)contentView.findViewById(R.id.siv_setting_firmware_ver);
        firmwareVersionItem.setOnClickListener(this);
        upgradeLogItem = (SettingItemView)contentView.findViewById(R.id.siv_setting_upgrade_log);
        upgradeLogItem.setOnClickListener(this);
        devLogItem = (SettingItemView)contentView.findViewById(R.id.siv_setting_dev_log);
        devLogItem.setOnClickListener(this);
        typeItem = (SettingItemView)contentView.findViewById(R.id.siv_setting_type);
        typeItem.getContentTextView().setText(device.getTypeName());
        curtainOpenItem = (SettingItemView) contentView.findViewById(R.id.siv_setting_curtain_open);
        curtainOpenItem.setOnClickListener(this);
        cBoxCheckItem = (SettingItemView)contentView.findViewById(R.id.siv_setting_cbox_check);
        cBoxCheckItem.setOnClickListener(this);
        deleteButton = (Button)contentView.findViewById(R.id.btn_setting_del);
        deleteButton.setOnClickListener(this);
        rebootButton = (Button)contentView.findViewById(R.id.btn_setting_reboot);
        rebootButton.setOnClickListener(this);
        contentView.findViewById(R.id.rl_setting_upgrade_hint);

        // Visibility by type is set once, after every row has been found.
        updateVisibility();

        // The upgrade presenter gets a model for the device as looked up in onCreateView; start()
        // begins its work, whose results reach the firmware row through the show* methods.
        upgradeController = new UpgradePresenterImpl(this, new UpgradeModel(device));
        upgradeController.start();
    }
}
