/*
 * Shows a device's settings as a three-column grid with a full-width footer holding reboot and
 * delete buttons. setUp resolves the device from the "device_id" extra. bindViews builds the grid
 * around the subclass adapter, and adds the footer only after the first layout, when its padding
 * can be measured. A reboot passes online, power and permission checks and a confirm dialog, then
 * a one-second Handler countdown reports the result. The upgrade listener is held only between
 * onResume and onPause and redraws the grid when this device's status changes.
 */
package com.cydalin.ui;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.firmware.api.UpgradeStatusListener;
import com.cydalin.spotmau.coredev.firmware.DevUpgradeManager;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.cbox.CBox;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.ipc.device.IPCPlayer;
import com.cydalin.spotmau.dev.ipc.device.IpcSpDeviceV3;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.spotmau.dev.ipc.device.NativeMdbIpc;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.device.manage.DeviceDialogs;
import com.cydalin.ui.room.util.RoomUtils;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.HeaderFooterAdapter;
import app.component.AppServices;

import java.util.List;
import java.util.Locale;

/**
 * 设备网格配置页基类
 */
public abstract class DeviceSettingGridActivity extends BaseActivity implements UpgradeStatusListener {
    private CustomTitlebar titleBar;
    /**
     * Null until initFooter runs after the first layout pass.
     */
    public Button rebootButton;
    private Button deleteButton;
    private RecyclerView settingList;

    /**
     * 设备
     */
    public DeviceBase device;
    /**
     * 设备Id
     */
    public String devId;
    /**
     * 提示对话框
     */
    private CustomDialog dialog;
    /**
     * 门锁
     */
    private DoorLock doorLock;

    /**
     * Filled from getSettingItems in bindViews before createAdapter is called, so a subclass
     * adapter can read it.
     */
    public List<DeviceSettingItem> items;
    private HeaderFooterAdapter adapter;

    /**
     * 网格配置数据
     */
    public static class DeviceSettingItem {
        /**
         * 标题
         */
        private String title;
        /**
         * 值
         */
        private int value;

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops any pending countdown tick so the Runnable does not run against a destroyed
        // activity.
        handler.removeCallbacks(countdownTask);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so upgrade callbacks arrive only while the
        // screen is in the foreground.
        DevUpgradeManager.getInstance().unregisterStatusListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws first so status changes that came while paused, when no listener was registered,
        // still appear.
        refreshAdapter();
        DevUpgradeManager.getInstance().registerStatusListener(this);
    }

    @Override
    public void setUp() {
        // Catches every case where loadDevice leaves device null, including a missing intent or
        // empty id, which loadDevice itself returns from silently.
        loadDevice();
        if (device == null) {
            Toast.makeText(this, R.string.ipc_invalid_hint, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void bindViews() {
        initTitleBar();
        settingList = findViewById(R.id.setting_itemt_list);
        ((SimpleItemAnimator) settingList.getItemAnimator()).setSupportsChangeAnimations(false);
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        settingList.setLayoutManager(manager);
        items = getSettingItems();
        RecyclerView.Adapter adapter = createAdapter();
        this.adapter = new HeaderFooterAdapter(adapter);
        // The footer spans all 3 columns and every item spans 1. For example, 5 items fill one row
        // of 3 and one of 2, then the footer takes its own row.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Reads the field, the HeaderFooterAdapter wrapper, not the local subclass
                // adapter, because only the wrapper knows the footer position.
                return DeviceSettingGridActivity.this.adapter.isFooterPosition(i) ? 3 : 1;
            }
        });
        settingList.setAdapter(this.adapter);
        // The footer padding needs the measured height of view_setting_guide, which exists only
        // after a layout pass. The listener removes itself first so initFooter runs once.
        settingList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                settingList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                initFooter();
            }
        });
    }

    /**
     * 初始化底部
     */
    private void initFooter() {
        int height;
        View footer = LayoutInflater.from(this).inflate(R.layout.view_grid_setting_footer, settingList, false);
        rebootButton = footer.findViewById(R.id.btn_dev_reboot);
        deleteButton = footer.findViewById(R.id.mdb_btn_dev_del);
        rebootButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkDeviceOnline()) {
                    if (canOperate()) {
                        showRebootDialog();
                    }
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDeviceDetail();
            }
        });
        // Delete shows with local access or family-head rights, reboot only when the subclass
        // supports it; the height sum below follows the same two conditions.
        deleteButton.setVisibility(hasPermission() ? View.VISIBLE : View.GONE);
        rebootButton.setVisibility(supportsReboot() ? View.VISIBLE : View.GONE);
        // Starts from two bottom-button heights, adds one square-button height when delete is
        // shown, and adds a square height plus its margin when reboot is shown. With bottom 50,
        // square 40 and margin 10 and both shown, that is 100 + 40 + 50 = 190.
        float footerHeight = ResourceUtils.getDimensionPixelSize(R.dimen.public_bottom_btn_height) * 2;
        if (hasPermission()) {
            footerHeight += ResourceUtils.getDimensionPixelSize(R.dimen.style_btn_square_height);
        }
        if (supportsReboot()) {
            footerHeight += ResourceUtils.getDimensionPixelSize(R.dimen.style_btn_square_height)
                    + ResourceUtils.getDimensionPixelSize(R.dimen.public_btn_square_margin);
        }

        // The leftover is the guide height minus that sum. For example, a 1000-pixel guide gives
        // 1000 - 190 = 810, so the top padding becomes 50 + 810 = 860 with 50 at the bottom. A
        // leftover of zero or less keeps the layout's own padding.
        height = (int) (findViewById(R.id.view_setting_guide).getHeight() - footerHeight);
        if (height > 0) {
            footer.setPadding(0, ResourceUtils.getDimensionPixelSize(R.dimen.public_bottom_btn_height) + height, 0,
                    ResourceUtils.getDimensionPixelSize(R.dimen.public_bottom_btn_height));
        }
        adapter.addFooter(footer);
        adapter.notifyDataSetChanged();
    }

    /**
     * 判断是否可操作
     */
    public boolean canOperate() {
        boolean canOperate;
        // CBox devices need family-head rights, IPC and MDB categories need a manageable (shared)
        // device, and every other device needs local access or head rights. Each failing check
        // shows the no-permission toast.
        if ((device instanceof CBox)) {
            canOperate = hasHeadPermission();
        } else {
            if (device.category.equals(CategoryType.IPC) || device.category.equals(CategoryType.MDB)) {
                canOperate = hasSharedPermission();
            } else {
                canOperate = hasNormalPermission();
            }
        }
        return canOperate;
    }

    /**
     * 检测设备是否在线且未处于省电模式
     */
    private boolean checkDeviceOnline() {
        if (device == null) {
            return false;
        }
        if (!device.isRemoteConnected()) {
            Toast.makeText(this, R.string.device_offline, Toast.LENGTH_SHORT).show();
            return false;
        }
        // An IPCPlayer whose isLiveReady() returns true is rejected with the power-saving toast.
        if (device instanceof IPCPlayer && ((IPCPlayer) device).isLiveReady()) {
            Toast.makeText(this, R.string.device_power_saving, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 发送重启指令
     */
    private void sendReboot() {
        showLoading(getString(R.string.ipc_rebooting));
        // Only IPCPlayer devices get the reboot request; the callback ignores the status code and
        // passes just the Boolean to onRebootResult.
        if (device instanceof IPCPlayer) {
            device.rebootDevice(new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int i, Boolean aBoolean) {
                    onRebootResult(aBoolean);
                }
            });
        }

    }

    private void loadDevice() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // Uses the "device_id" key; callers must put the id under that exact name.
        devId = intent.getStringExtra("device_id");
        if (TextUtils.isEmpty(devId)) {
            return;
        }
        device = DeviceCenter.getInstance().getDevice(devId);
        SpLogger.logDebug("BaseDeviceSettingGridActivity", "device:" + device + " , mDevId : " + devId);
        if (device == null) {
            showMessage(R.string.global_invalid_device);
            finish();
            return;
        }

        // Cached so isDoorLocked and isOnlyBluetooth can answer without re-checking the type.
        if (device instanceof DoorLock) {
            doorLock = (DoorLock) device;
        }
    }

    /**
     * 重启结果回调 {@link #device}
     */
    private void onRebootResult(boolean b) {
        // Failure clears the loading dialog and any pending tick. Success keeps the dialog up and
        // hands it to the countdown.
        if (!b) {
            cancelRebootCountdown();
            showMessage(R.string.ipc_setting_reboot_fail);
        } else {
            startRebootCountdown();
        }
    }

    /**
     * 初始化标题
     */
    private void initTitleBar() {
        String titleText = getTitleText();
        titleBar = findViewById(R.id.title_bar);
        titleBar.showBackAndTitle(titleText);
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                }
            }
        });
    }

    private Handler handler = new Handler();
    private int countdown;
    /**
     * Each tick subtracts one and either shows the new count and reschedules itself one second
     * later, or ends. For example, a countdown of 3 shows 3, then 2 after one second, 1 after two,
     * and ends after three. At the end, IpcSpDeviceV3 and MdbIpcDevice report success only if they
     * are remotely connected again; other types just close the dialog.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdown--;
            if (countdown <= 0) {
                if (device instanceof IpcSpDeviceV3) {
                    showMessage((!((IpcSpDeviceV3) device).isRemoteConnected())
                            ? R.string.ipc_setting_reboot_fail : R.string.ipc_setting_reboot_success);
                } else if (device instanceof MdbIpcDevice) {
                    showMessage(!(((MdbIpcDevice) device).isRemoteConnected())
                            ? R.string.ipc_setting_reboot_fail : R.string.ipc_setting_reboot_success);
                }
                dismissLoading();
            } else {
                showLoading(String.format(Locale.getDefault(), getString(R.string.setting_reboot_tips_d), countdown));
                handler.postDelayed(countdownTask, 1000);
            }
        }
    };

    /**
     * 从重启倒计时开始每秒-1 显示文本，到0则表示重启结束，成功显示成功，否则为失败，关闭提示
     */
    private void startRebootCountdown() {
        // The starting value is shown at once so it stays visible for a full second before the
        // first tick.
        showLoading(String.format(Locale.getDefault(), getString(R.string.setting_reboot_tips_d), getRebootCountdown()));
        countdown = getRebootCountdown();
        handler.postDelayed(countdownTask, 1000);
    }

    private void cancelRebootCountdown() {
        dismissLoading();
        handler.removeCallbacks(countdownTask);
    }

    /**
     * 检测家庭主账号权限，无权限时提示
     */
    public boolean hasHeadPermission() {
        // Same family-head test as checkOperatePermission, but with the general no-permission
        // toast.
        if (isFamilyMember()) {
            return true;
        }
        Toast.makeText(this, R.string.device_no_permission, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * 检测常规权限
     */
    public boolean hasNormalPermission() {
        if (hasPermission()) {
            return true;
        }
        Toast.makeText(this, R.string.device_no_permission, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * 检测是否为共享设备
     */
    public boolean hasSharedPermission() {
        if (isSharedDevice()) {
            return true;
        } else {
            Toast.makeText(this, R.string.device_no_permission, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * 检测操作权限：仅主账号有操作权限
     * @return 是否有操作权限
     */
    public boolean checkOperatePermission() {
        // Refuses with the head-only toast when the current account is not the family head.
        if (isFamilyMember()) {
            return true;
        }
        Toast.makeText(this, R.string.operate_only_header, Toast.LENGTH_SHORT).show();
        return false;
    }

    public boolean isDoorLocked() {
        // True only when the device is a DoorLock whose isLegacyProtocol() is true.
        return doorLock != null && doorLock.isLegacyProtocol();
    }

    /**
     * 判断是否本地添加
     */
    public boolean isLocalAccess() {
        // Looks up the zone by the device id and asks whether the current user has access to it.
        ZoneGroup zone = AppServices.getFamilyDeviceService().getZoneByName(device.id);
        return AppServices.getFamilyDeviceService().hasAccess(zone, AppServices.getUserManager().getCurrentUser());
    }

    public boolean isFamilyMember() {
        return FamilyStorage.isFamilyHead();
    }

    public boolean hasPermission() {
        // Shows no toast, so it can drive footer visibility and height without side effects.
        return isLocalAccess() || isFamilyMember();
    }

    /**
     * 是否共享
     */
    public boolean isSharedDevice() {
        return RoomUtils.isManageable(device);
    }

    /**
     * 门锁是否仅支持蓝牙 {@link DoorLock#isOnlyBluetooth()}
     */
    public boolean isOnlyBluetooth() {
        return doorLock != null && doorLock.isOnlyBluetooth();
    }

    /**
     * 刷新列表
     */
    protected void refreshAdapter() {
        // The wrapper is null until bindViews has run.
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 删除设备
     */
    public void openDeviceDetail() {
        // After the family-head check, MdbIpcDevice gets its own delete confirmation and every
        // other device gets the general delete dialog.
        if (checkOperatePermission()) {
            if (device instanceof MdbIpcDevice) {
                DeviceDialogs.confirmMdbDelete(this, device, true);
            } else {
                DeviceDialogs.deleteDeviceDialog(this, device, true);
            }

        }
    }

    public void showRebootDialog() {
        int hintRes;
        if (device instanceof IpcSpDeviceV3) {
            hintRes = R.string.ipcv3_setting_reboot_dev_hint;
        } else if (device instanceof NativeMdbIpc) {
            hintRes = R.string.mdb_native_setting_reboot_dev_hint;
        } else if (device instanceof MdbIpcDevice) {
            hintRes = R.string.mdb_setting_reboot_dev_hint;
        } else {
            hintRes = R.string.ipcv3_setting_reboot_dev_hint;
        }
        // The dialog is built once and reused, so hintRes is applied only on the first call; the
        // device does not change during the activity.
        if (dialog == null) {
            dialog = new CustomDialog(this);
            dialog.setMessageRes(hintRes);
            dialog.setButtonTextRes(R.string.common_cancel, R.string.common_ok);
            dialog.setDialogCallback(new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                    switch (buttonType) {
                        case leftButton:
                            dialog.dismiss();
                            break;
                        case rightButton:
                            // The request goes out before the dialog closes; its loading dialog
                            // then takes over the screen.
                            sendReboot();
                            dialog.dismiss();
                            break;
                    }
                }
            });
        }
        dialog.show();
    }

    /**
     * 获取重启倒计时
     * @return 重启倒计时的秒数，0为不需要倒计时, 默认为0
     */
    protected int getRebootCountdown() {
        // The default of 0 means the tick after one second drops the count to -1 and reports the
        // result immediately.
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mdb_setting_layout;
    }

    @Override
    public app.base.BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onUpgradeStatusChanged(String devId, int status) {
        // Ignores upgrade events for other devices; this.devId must be set, which setUp ensures or
        // the activity finishes.
        if (this.devId.equals(devId)) {
            refreshAdapter();
        }
    }

    /**
     * 是否支持重启
     */
    public abstract boolean supportsReboot();

    /**
     * 获取配置选项
     */
    public abstract List<DeviceSettingItem> getSettingItems();

    /**
     * 获取标题内容
     */
    public abstract String getTitleText();

    /**
     * 创建适配器
     */
    public abstract RecyclerView.Adapter createAdapter();
}
