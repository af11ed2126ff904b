/*
 * Hosts the detail screen for one device inside a zone group. The screen has a horizontal strip
 * for switching between the group's devices, a status bar for signal and power, an upgrade badge,
 * and a per-category detail fragment. bindViews resolves the zone and the device from the
 * "device_id" extra and closes the screen if either is missing. onResume then reloads the group's
 * device list, rebuilds the strip and calls switchDevice, which swaps in the matching fragment,
 * sets orientation rules and refreshes title, status and badge. Realtime state, upgrade and
 * family-change listeners are registered in onResume and removed in onPause, so their callbacks
 * only arrive while the screen is in front.
 */
package com.cydalin.ui.device.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BasePresenter;
import app.component.AppServices;
import app.ui.FrequencySortCache;
import com.cydalin.business.device.listener.DeviceEventListener;
import com.cydalin.business.device.listener.NoOpFamilyListener;
import com.cydalin.business.factory.FamilyIntegrateManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.firmware.api.UpgradeStatusListener;
import com.cydalin.spotmau.coredev.firmware.DevUpgradeManager;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.ota.bean.DevUpgradeData;
import com.cydalin.spotmau.dev.door.DoorLockV4;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.cbox.check.UnknownDeviceFragment;
import com.cydalin.ui.cbox.CboxDetailFragment;
import com.cydalin.ui.curtain.CurtainDetailFragment;
import com.cydalin.ui.doorlock.detail.DoorLockDetailFragment;
import com.cydalin.ui.devicesetting.detail.outlet.OutletDetailFragment;
import com.cydalin.ui.devicesetting.detail.sensor.BodySensorFragment;
import com.cydalin.ui.devicesetting.detail.sensor.DoorMagnetFragment;
import com.cydalin.ui.devicesetting.detail.sensor.GasDetectorFragment;
import com.cydalin.ui.devicesetting.detail.sensor.SmokeDetectorFragment;
import com.cydalin.ui.devicesetting.detail.sensor.WaterDetectorFragment;
import com.cydalin.ui.smartdoor.detail.SmartDoorFragment;
import com.cydalin.ui.device.adapter.DeviceNavAdapter;
import com.cydalin.ui.device.detail.switcher.SwitcherDetailFragment;
import com.cydalin.ui.device.view.DeviceStatusView;
import com.cydalin.ui.ipc.monitor.IpcMonitorFragment;
import com.cydalin.ui.ipc.monitor.VisibilityListener;
import com.cydalin.ui.message.notify.CallNotifier;
import com.cydalin.ui.monitor.callback.DeviceSwitchListener;
import com.cydalin.ui.grid.ScreenUtils;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.List;

/**
 * 单个设备详情处理
 */
public class DeviceDetailActivity extends BaseActivity implements DeviceSwitchListener, VisibilityListener,
        MonitorHost.NamedAttributeListener, UpgradeStatusListener {
    /**
     * 标题栏
     */
    private CustomTitlebar titlebar;
    /**
     * 设备导航栏效果
     */
    private RecyclerView navRecycler;
    /**
     * Null when the group has one device or the screen was opened for an incoming call, because
     * initDeviceNav creates it only in the other cases.
     */
    private DeviceNavAdapter navAdapter;
    /**
     * Recycle 布局管理器
     */
    private LinearLayoutManager navLayoutManager;

    /**
     * 状态栏视图
     */
    private DeviceStatusView statusView;
    /**
     * 套餐或组
     */
    private ZoneGroup deviceInfo;

    /**
     * True while the current device is an IPC, MDB or MdbYW; switchDevice sets it, and the layout
     * and visibility code reads it to allow landscape.
     */
    private boolean isCameraMode = false;
    /**
     * 是否是来电
     */
    private boolean fromRingCall;
    /**
     * 组合设备
     */
    private List<DeviceBase> deviceList;
    /**
     * 升级提示图标
     */
    private ImageView upgradeIcon;
    /**
     * fragment
     */
    private Fragment detailFragment;

    /**
     * 当前设备
     */
    private DeviceBase currentDevice;
    /**
     * 强制播放
     */
    private boolean forcePlay;

    /**
     * Passed to the camera fragment; -1 when the Intent has no "talk_voice" extra.
     */
    private int talkVoice = -1;

    //初始化设备列表和导航栏
    private void initDeviceNav() {
        // deviceList is passed to sortList and then used directly by the adapter and by the click
        // handler, so a clicked position indexes the same list the strip shows.
        deviceList = AppServices.getFamilyDeviceService().getZoneDevices(deviceInfo);
        if (FrequencySortCache.getInstance() != null) {
            FrequencySortCache.getInstance().sortList(deviceList, false);
        }
        //判断集合大小和是否有来电
        if (deviceList.size() > 1 && !fromRingCall) {
            //创建导航适配器
            navAdapter = new DeviceNavAdapter(this, deviceList);
            //设置当前设备的位置
            navAdapter.setSelectedPosition(deviceList.indexOf(currentDevice));
            // Each strip item gets the larger of the minimum dimension and the ScreenUtils value
            // for the device count. For example, a 120 px minimum and 90 px from ScreenUtils give
            // 120 px items, so items never shrink below the minimum.
            int minItmeWidth = getResources().getDimensionPixelSize(R.dimen.dev_nav_min_width);
            int itemWidth = ScreenUtils.getScreenMinSizeDivided(this, deviceList.size());
            itemWidth = Math.max(minItmeWidth, itemWidth);
            //设置适配宽度
            navAdapter.setItemWidth(itemWidth);
            //设置适配器
            navRecycler.setAdapter(navAdapter);
            //设置子项点击事件
            navAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //通知导项适配器刷新当前点击位置
                    navAdapter.setSelectedPosition(position);
                    //取到当前点位的设备并切换
                    DeviceBase productBean = deviceList.get(position);
                    // switchDevice ignores the tap when a fragment is already shown and the
                    // clicked device has the same id as the current one.
                    switchDevice(productBean);
                    if (productBean != null) {
                        UsageReporter.reportAppBehavior("shebei-caokong", "shebei-caokong-daohang",
                                "shebei-caokong-daohang-dianji", 1, productBean.id);
                    }
                }
            });

        }
    }

    /**
     * 是否是横屏模式
     */
    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 设备刷新 : 设置当前条目，设备状态，设备升级
     */
    private void refreshDevice() {
        // Keeps the strip selection, scroll position, status bar and badge in step with
        // currentDevice. It is called after every switch, including from onDeviceSwitched, where
        // no fragment is replaced.
        updateTitlebar();

        int index = deviceList.indexOf(currentDevice);
        if (navAdapter != null) {
            navAdapter.setSelectedPosition(index);
        }
        navLayoutManager.scrollToPosition(index);
        refreshStatus();
        refreshUpgradeState();
    }

    //重新加载设备
    private void reloadDevice() {
        // Runs on every resume and when devices become ready. The screen closes if the zone was
        // removed or no longer holds the current device; otherwise the list, strip and fragment
        // are rebuilt from fresh data.
        boolean exist = AppServices.getFamilyDeviceService().getZoneById(deviceInfo.groupId) != null;
        if (!exist) {
            finish();
            return;
        }
        deviceList = AppServices.getFamilyDeviceService().getZoneDevices(deviceInfo);
        if (!deviceList.contains(currentDevice)) {
            finish();
            return;
        }
        updateNavVisibility();
        initDeviceNav();
        // On the first resume detailFragment is still null, so this creates the fragment. On later
        // calls with the same device switchDevice returns early and the shown fragment is kept.
        switchDevice(currentDevice);

    }

    //更新导航控件
    private void updateNavVisibility() {
        // Camera devices also hide the strip in landscape; in both modes the strip is hidden for a
        // single device or an incoming call.
        if (isCameraMode) {
            navRecycler.setVisibility((isLandscape() || deviceList.size() <= 1 || fromRingCall) ? View.GONE : View.VISIBLE);
        } else {
            navRecycler.setVisibility(deviceList.size() > 1 && ( !fromRingCall) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 更新布局 刷新监控
     */
    private void updateLayout() {
        // Called on configuration change. In camera mode, landscape hides the strip, title bar and
        // status bar, and a camera fragment is told the new mode.
        boolean landscape = isLandscape();
        if (isCameraMode) {
            navRecycler.setVisibility((landscape || deviceList.size() <= 1 || fromRingCall) ? View.GONE : View.VISIBLE);
            titlebar.setVisibility(landscape ? View.GONE : View.VISIBLE);
            statusView.setVisibility(landscape ? View.GONE : View.VISIBLE);
        } else {
            navRecycler.setVisibility(deviceList.size() > 1 && ( !fromRingCall) ? View.VISIBLE : View.GONE);
            titlebar.setVisibility(View.VISIBLE);
            statusView.setVisibility(View.VISIBLE);
        }
        if (detailFragment instanceof IpcMonitorFragment) {
            // 2 为横屏模式，1 为竖屏模式
            ((IpcMonitorFragment) detailFragment).setMode(landscape ? 2 : 1);
        }
    }

    private void updateTitlebar() {
        // The right-icon callback reads currentDevice when tapped, so after a switch it opens
        // settings for the device then shown; the title is set again here because it carries the
        // current name.
        if (currentDevice != null) {
                titlebar.showBackTitleAndRightIcon(currentDevice.name, R.drawable.btn_ipc_setting);
                titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
                    @Override
                    public void onButtonClick(CustomTitlebar.ButtonType btn, View v) {
                        switch (btn) {
                            case LeftimgBtn:
                                finish();
                                break;
                            case RightimgBtn:
                                AppNavigator.openDeviceSettings(DeviceDetailActivity.this, currentDevice);
                                break;
                        }
                    }
                });
        }
    }

    //刷新升级状态
    private void refreshUpgradeState() {
        if (currentDevice != null) {
            // The badge is hidden first and shown only when the async reply is for the device that
            // is still current, so a late reply for a device already switched away from cannot
            // show it. The status code i is not checked; only the returned data decides.
            upgradeIcon.setVisibility(View.GONE);
            DevUpgradeManager.getInstance().getUpgradeInfo(currentDevice.id, new ResultCallback<DevUpgradeData>() {
                @Override
                public void onResultCallback(int i, DevUpgradeData devUpgradeData) {
                    if (devUpgradeData != null && devUpgradeData.getDevId().equals(currentDevice.id)) {
                        upgradeIcon.setVisibility(devUpgradeData.isShouldUpgrade() ? View.VISIBLE : View.GONE);
                    }

                }
            });
        }
    }


    //锁定屏幕方向为竖屏
    private void lockOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    //刷新状态
    private void refreshStatus() {
        if (currentDevice == null) {
            return;
        }
        //获得信号
        int wifiValue = currentDevice.getSignal();
        //设置wifi信号显示
        if (currentDevice instanceof DoorLockV4 || currentDevice instanceof BaseIPC) {
            // DoorLockV4 and BaseIPC use the Wi-Fi signal display; every other device uses the
            // generic signal display.
            statusView.setWifiSignal(wifiValue);
        } else {
            statusView.setSignal(wifiValue);
        }
        // powerValue starts at -2 and stays there when no reading applies or the power string does
        // not parse. For the listed categories it becomes -1 when remotely connected and -3
        // otherwise. For example, a power string "85" gives 85, while "abc" is logged and leaves
        // -2.
        int powerValue = -2;
        // 按类别序号区分：以下类别按远程连接状态显示，其余读取电量值
        switch (currentDevice.category.ordinal()) {
            case 4:
            case 10:
            case 11:
            case 12:
            case 14:
            case 16:
            case 17:
            case 19:
                if (currentDevice.isRemoteConnected()) {
                    powerValue = -1;
                } else {
                    powerValue = -3;
                }
                break;
            default:
                String powerStr = currentDevice.getPowerValue();
                if (null != powerStr) {
                    try {
                        powerValue = Integer.valueOf(powerStr);
                    } catch (Exception ex) {
                        SpLogger.logDebug("DeviceDetailActivity", "refresh dev status error:" + ex.toString());
                    }
                }
                break;
        }
        // Devices whose getCoapVer returns 3 or 4 use the V4 battery display, which also takes the
        // big-battery flag.
        if (currentDevice.getCoapVer() == 4 || currentDevice.getCoapVer() == 3) {
            statusView.setPowerForV4(powerValue, currentDevice.isBigBattery());
        } else {
            statusView.setPower(powerValue);
        }
        // Bluetooth LE connection state is shown only for DoorLockV4.
        if (currentDevice instanceof DoorLockV4) {
            statusView.setDoorlockBle(currentDevice.isBLEConnected());
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // A visible camera view allows sensor rotation. Otherwise the current orientation is
        // frozen: API 18 and later use SCREEN_ORIENTATION_LOCKED, and older versions choose the
        // sensor variant of whichever orientation is current.
        if (visible) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            } else {
                if (isLandscape()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayout();
    }

    @Override
    protected void onPause() {
        // Each removal mirrors a registration in onResume. deviceChangeListener is a single field
        // instance, so the remove call matches the earlier add.
        super.onPause();
        // 关闭实时指令监听
        DeviceCenter.getInstance().removeOnRealtimeStateListener(this);
        // remove listener
        DevUpgradeManager.getInstance().unregisterStatusListener(this);

        //清空监听
        FamilyIntegrateManager.getInstance().removeListener(this.deviceChangeListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 重新加载设备
        reloadDevice();
        // These repeat what refreshDevice does inside switchDevice, covering the case where
        // switchDevice returned early for the same device.
        updateTitlebar();
        refreshStatus();
        refreshUpgradeState();
        // 设置指令监听
        DeviceCenter.getInstance().addOnRealtimeStateListener(this);
        // 添加升级监听
        DevUpgradeManager.getInstance().registerStatusListener(this);

        //放入集合添加监听
        FamilyIntegrateManager.getInstance().addListener(this.deviceChangeListener);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dev_detail;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindViews() {
        // The same "device_id" extra is used both as a zone name for getZoneByName and as a device
        // id for DeviceCenter.
        String curDevId = getIntent().getStringExtra("device_id");
        deviceInfo = AppServices.getFamilyDeviceService().getZoneByName(curDevId);
        forcePlay = this.getIntent().getBooleanExtra("ForcePlay", false);
        //记录是否来电    true已经来电状态
        this.fromRingCall = this.getIntent().getBooleanExtra("from_ring_call", false);
        //如果来电根据iD取消来电
        talkVoice = getIntent().getIntExtra("talk_voice", -1);
        // A notification id in the Intent is cancelled on open; -1 means none was passed.
        int notify_id = getIntent().getIntExtra("NOTIFY_ID", -1);
        if (notify_id != -1) {
            CallNotifier.getInstance().cancelNotification(this, notify_id);
        }
        //取到设备ID对应的设备再取设备列表
        if (!TextUtils.isEmpty(curDevId)) {
            currentDevice = DeviceCenter.getInstance().getDevice(curDevId);
        }
        //非空校验
        if (currentDevice == null || deviceInfo == null) {
            finish();
            return;
        }

        //设置标题栏
        titlebar = (CustomTitlebar) findViewById(R.id.ct_title);


        //初始化组件
        navRecycler = (RecyclerView) findViewById(R.id.rv_dev_nav);
        //设置布局管理器
        navLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        navRecycler.setLayoutManager(navLayoutManager);

        statusView = (DeviceStatusView) findViewById(R.id.dsv_dev);
        //设置显示模式
        statusView.setMode(0);

        upgradeIcon = (ImageView) findViewById(R.id.imv_upgrade);

    }

    //刷新切换设备
    private void switchDevice(DeviceBase deviceBase) {
        // A null device is ignored.
        if (deviceBase == null) {
            return;
        }
        //片段的设备相同不拉起新的：空指针或者
        if (detailFragment != null && (deviceBase.id.equals(currentDevice.id))) {
            return;
        }
        // currentDevice is compared before it is replaced. A first call with the already-current
        // device still builds a fragment, because detailFragment is null.
        currentDevice = deviceBase;
        isCameraMode = false;
        Fragment fragmentContainer;
        // Each category maps to one fragment built with the device id. IPC, MDB and MdbYW get the
        // camera fragment with the group id, an orientation mode, the force-play and ring-call
        // flags and talkVoice. Any unlisted category gets UnknownDeviceFragment.
        switch (currentDevice.category) {
            case IPC:
            case MDB:
            case MdbYW:
                isCameraMode = true;
                fragmentContainer = IpcMonitorFragment.newInstance(deviceInfo.groupId, currentDevice.id,
                        isLandscape() ? 2 : 1,
                        forcePlay, fromRingCall, talkVoice);
                break;
            case SensorDoorContact:
                fragmentContainer = DoorMagnetFragment.newInstance(currentDevice.id);
                break;
            case SensorInfrared:
                fragmentContainer = BodySensorFragment.newInstance(currentDevice.id);
                break;
            case GasSensor:
                fragmentContainer = GasDetectorFragment.newInstance(currentDevice.id);
                break;
            case SmokeSensor:
                fragmentContainer = SmokeDetectorFragment.newInstance(currentDevice.id);
                break;
            case WaterSensor:
                fragmentContainer = WaterDetectorFragment.newInstance(currentDevice.id);
                break;
            case Switcher:
                fragmentContainer = SwitcherDetailFragment.newInstance(currentDevice.id);
                break;
            case Curtain:
                fragmentContainer = CurtainDetailFragment.newInstance(currentDevice.id);
                break;
            case CentralBox:
                fragmentContainer = CboxDetailFragment.newInstance(currentDevice.id);
                break;
            case Outlet:
                fragmentContainer = OutletDetailFragment.newInstance(currentDevice.id);
                break;
            //加入集合新加门锁和智能门集合选择
            case DoorLock:
            case DoorLockYW:
                fragmentContainer = DoorLockDetailFragment.newInstance(currentDevice.id);
                break;
            case SmartDoor:
                fragmentContainer = SmartDoorFragment.newInstance(currentDevice.id);
                break;
            default:
                fragmentContainer = new UnknownDeviceFragment();
                break;
        }

        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            FragmentTransaction ft = fm.beginTransaction();
            // replace drops whatever fragment is in the container, so only the current device's
            // fragment stays attached.
            ft.replace(R.id.layout_dev_fragment, fragmentContainer);
            ft.commit();
        }
        // Kept so updateLayout can pass orientation changes to a camera fragment, and so a
        // repeated switch to the same device is skipped.
        detailFragment = fragmentContainer;

        if (isCameraMode) {
            // 释放屏幕锁定
            onVisibilityChanged(true);
        } else {
            // 锁定屏幕方向为竖屏
            lockOrientation();
        }
        updateNavVisibility();
        // In landscape camera mode the title and status bars are hidden, matching updateLayout.
        titlebar.setVisibility((isCameraMode && isLandscape()) ? View.GONE : View.VISIBLE);
        statusView.setVisibility((isCameraMode && isLandscape()) ? View.GONE : View.VISIBLE);


        refreshDevice();
    }

    /**
     * 设备监听
     */
    private DeviceEventListener deviceChangeListener = new NoOpFamilyListener() {
        @Override
        public void onDevicesReady() {
            // Devices becoming ready trigger the same check-and-rebuild as a resume.
            reloadDevice();
        }

        @Override
        public void onDeviceEventAdded(ZoneGroup deviceEvent) {
            if (deviceEvent.equals(deviceInfo)) {
                finish();
            }
        }
    };

    /**
     * 来电时打开设备详情的 Intent
     */
    public static Intent newIntent(Context context, String deviceId) {
        // Builds the incoming-call launch. Its ring-call flag hides the device strip and skips
        // creating the strip adapter, and force play is passed on to a camera fragment.
        Intent dev_intent = new Intent();
        dev_intent.setClass(context, DeviceDetailActivity.class);
        dev_intent.putExtra("group_id", -1);
        dev_intent.putExtra("device_id", deviceId);
        dev_intent.putExtra("ForcePlay", true);
        dev_intent.putExtra("from_ring_call", true);
        return dev_intent;
    }

    public static Intent newIntent(Context context, String deviceId, int talkVoice) {
        Intent dev_intent = new Intent();
        dev_intent.setClass(context, DeviceDetailActivity.class);
        // Same launch as the two-argument version, plus a talk_voice value that is forwarded to
        // the camera fragment.
        dev_intent.putExtra("talk_voice", talkVoice);
        dev_intent.putExtra("group_id", -1);
        dev_intent.putExtra("device_id", deviceId);
        dev_intent.putExtra("ForcePlay", true);
        dev_intent.putExtra("from_ring_call", true);
        return dev_intent;
    }

    @Override
    public void onDeviceSwitched(DeviceBase oldDevice, DeviceBase newDevice) {
        // Only currentDevice and the title, status, strip and badge change; the fragment is not
        // replaced here.
        currentDevice = newDevice;
        refreshDevice();
    }

    @Override
    public void onNamedAttributes(DeviceMonitor deviceMonitor, String attrName, List<String> list) {
        // Events for other devices are ignored; only the current device's status bar is refreshed.
        if (deviceMonitor.device.id.equals(currentDevice.id)) {
            refreshStatus();
        }
    }

    @Override
    public void onUpgradeStatusChanged(String deviceId, int status) {
        // Upgrade info is queried again only when the change is for the current device.
        if (currentDevice != null && currentDevice.id.equals(deviceId)) {
            refreshUpgradeState();
        }
    }
}
