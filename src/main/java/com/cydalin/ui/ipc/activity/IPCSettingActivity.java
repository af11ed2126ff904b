/*
 * Drives the settings screen for a camera or doorbell device. It resolves the device from the
 * launching intent and shows its name, group, motion detection, storage, recording, flip, quality,
 * network, sound and visitor-ring options. Sound, visitor ring, network and quality are written
 * into the shared setting data and saved. Motion, flip, recording, formatting and unbinding go
 * through asynchronous device requests whose callbacks update the cached real-time status and
 * redraw the screen. DeviceCenter pushes state keys and device updates back in, and each refresh
 * method redraws one row from the device's cached status or settings.
 */
package com.cydalin.ui.ipc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BasePresenter;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.center.manager.listener.DeviceAttributeListener;
import com.cydalin.business.center.manager.listener.DeviceStateInfo;
import com.cydalin.business.center.manager.listener.DeviceStateListener;
import com.cydalin.business.device.ipc.ConnectMode;
import com.cydalin.spotmau.dev.ipc.IPCFlipType;
import com.cydalin.business.device.ipc.IPCSettingData;
import com.cydalin.spotmau.dev.ipc.QualityLevel;
import com.cydalin.spotmau.dev.ipc.IPCRecordType;
import com.cydalin.business.device.ipc.spotmau.bean.SpotmauRecordInfoRes;
import com.cydalin.business.family.manager.FamilyManager;
import com.cydalin.spotmau.settings.bean.NetType;
import com.cydalin.business.user.manager.AppIdProvider;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.dialog.DeviceNameDialog;
import com.cydalin.ui.usr.utils.BottomListPopup;
import com.cydalin.ui.view.CustomSwitchButton;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.DialogButton;
import com.cydalin.ui.view.DialogCallback;
import com.cydalin.ui.view.LoadingDialog;
import com.cydalin.ui.view.SwitchClickListener;
import com.cydalin.ui.view.TitlebarButton;
import com.cydalin.ui.view.TitlebarClickListener;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 设置
 */
public class IPCSettingActivity extends BaseSpotmauActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, DeviceAttributeListener, DeviceStateListener {

    /**
     * Prints sizes with at least one integer digit and exactly one decimal, so formatSize turns
     * 1536 MB into "1.5G" and 0 into "0.0G".
     */
    private DecimalFormat sizeFormat = new DecimalFormat("##0.0");
    /**
     * 画面质量
     */
    private ViewGroup qualityRow;
    /**
     * 声音开关
     */
    private ViewGroup soundRow;
    /**
     * 移动侦测开关
     */
    private ViewGroup motionRow;
    /**
     * 访客提醒（只对门铃有用）
     */
    private ViewGroup visitorRingRow;
    /**
     * 设备信息
     */
    private ViewGroup infoRow;
    /**
     * 解绑行
     */
    private LinearLayout unbindRow;
    /**
     * 移动侦测开关（右侧）
     */
    private CustomSwitchButton motionSwitch;

    /**
     * Both confirmation dialogs are built on first use in showUnbindDialog and showFormatDialog,
     * then reused with the same callback on later taps.
     */
    private LoadingDialog unbindDialog;
    private LoadingDialog formatDialog;
    /**
     * 解绑加载图标
     */
    private ImageView unbindLoadingIcon;

    /**
     * 格式化行
     */
    private LinearLayout formatRow;
    /**
     * 格式化进度图标
     */
    private ImageView formatLoadingIcon;
    /**
     * 总容量
     */
    private TextView totalSizeText;
    /**
     * 空闲容量
     */
    private TextView freeSizeText;
    /**
     * 画面质量
     */
    private TextView qualityText;

    /**
     * 声音开关图标
     */
    private ImageView soundIcon;
    
    /**
     * Shows visitorRingNotify as an on or off image; updateCategoryView makes its row visible only
     * for doorbell devices.
     */
    private ImageView visitorRingIcon;
    /**
     * 标题栏
     */
    private CustomTitlebar titlebar;

    /**
     * 摄像头
     */
    ConnectMode device;
    /**
     * 设置
     */
    IPCSettingData settings;
    /**
     * 名字框
     */
    private ViewGroup nameRow;
    /**
     * 分组框
     */
    private ViewGroup groupRow;
    /**
     * 名字
     */
    private TextView nameText;
    /**
     * 分组
     */
    private TextView groupText;
    /**
     * 网络类型
     */
    private ViewGroup netTypeRow;
    /**
     * 网络类型
     */
    private TextView netTypeText;
    /**
     * 录像自动录制
     */
    private CustomSwitchButton recordAlarmSwitch;
    /**
     * 录像全天录制
     */
    private CustomSwitchButton recordFullSwitch;
    /**
     * 翻转
     */
    private ViewGroup flipRow;

    /**
     * Shows on or off, not the exact flip type; refreshFlip treats any type other than FlipNone as
     * on.
     */
    private TextView flipText;
    /**
     * 网络类型选择器
     */
    BottomListPopup netTypeDialog;
    
    /**
     * The bottom menus are created on the first tap and reused afterwards, so each click listener
     * is attached only once.
     */
    BottomListPopup qualityDialog;

    /**
     * showFlipMenu maps list position 0 to FlipNone and position 1 to FlipAll.
     */
    BottomListPopup flipDialog;

    /**
     * 获取布局资源ID
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_new;
    }

    /**
     * Receives the changed attribute keys from a device state push and redraws only the matching
     * rows. The keys are handled whichever device the push is for, and each refresh reads this
     * screen's own cached status.
     */
    @Override
    public void onStateChanged(DeviceStateInfo deviceStateInfo, String s, List<String> list) {

        Logger.debug("WsIPCSetting","keys="+list);

        // Without keys there is nothing to redraw, and unknown keys fall through the switch
        // without effect.
        if (list == null) return;
        for (String key : list) {
            switch (key) {
                // A motion change also re-enables the motion controls, which loadSettings and
                // toggleMotionDetect disable while they wait for a reply.
                case "isMotionDetect":
                    // 刷新移动侦测状态
                    refreshMotionDetect();
                    // 使能移动侦测设置两个控件
                    enableMotionControls();
                    break;
                // Both storage keys lead to one redraw of the total and free texts; the key
                // spelling freeSDszie matches the status field name.
                case "totalSDSize":
                case "freeSDszie":
                    // 刷新容量
                    refreshStorage();
                    break;

                // Redraws both recording switches from the cached recordType.
                case "recordType":
                    int recordCode = IPCRecordType.Off.code;
                    if (device != null && device.realTimeStatus != null) {
                        recordCode = device.realTimeStatus.recordType.code;
                    }
                    refreshRecord();
                    break;
                case "flipType":
                    refreshFlip();
                    break;
                case "qualityLevel":
                    refreshQuality();
                    break;
            }
        }
    }

    /**
     * Looks up every row and control and routes row taps to onClick. The motion and recording
     * switches get their own click listeners, which check the connection and admin rights before
     * sending a request.
     */
    @Override
    public void initViews() {
        // 标题栏
        titlebar = (CustomTitlebar) this.findViewById(R.id.titlebar);
        titlebar.setTitleTexts("设置", "日志");
        titlebar.setLeft(R.mipmap.top_back);
        // The left image button closes the screen; the right text button opens the log page, but
        // only when a device was resolved.
        titlebar.setButtonOnClickCallback(new TitlebarClickListener() {
            @Override
            public void onTitlebarClick(TitlebarButton panels, View v) {
                switch (panels) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        if (device != null) {
                            AppNavigator.openLogPage(IPCSettingActivity.this, device.id);
                        }
                        break;
                }
            }
        });
        // 移动侦测
        motionRow = (ViewGroup) this.findViewById(R.id.motion_detect_row);
        motionRow.setOnClickListener(this);
        // 画面质量
        qualityRow = (RelativeLayout) this.findViewById(R.id.quality_row);
        qualityRow.setOnClickListener(this);
        // 声音设置
        soundRow = (RelativeLayout) this.findViewById(R.id.sound_row);
        soundRow.setOnClickListener(this);
        // 解绑
        unbindRow = (LinearLayout) this.findViewById(R.id.unbind_row);
        unbindRow.setOnClickListener(this);
        // 格式化
        formatRow = (LinearLayout) this.findViewById(R.id.format_row);
        formatRow.setOnClickListener(this);
        // 访客提醒
        visitorRingRow = (RelativeLayout) this.findViewById(R.id.visitor_ring_row);
        visitorRingRow.setOnClickListener(this);
        visitorRingIcon = (ImageView) this.findViewById(R.id.visitor_ring_icon);

        // 加载动画
        unbindLoadingIcon = (ImageView) this.findViewById(R.id.unbind_loading_icon);
        formatLoadingIcon = (ImageView) this.findViewById(R.id.format_loading_icon);
        // 两个显示容量的视图
        totalSizeText = (TextView) this.findViewById(R.id.total_storage_text);
        freeSizeText = (TextView) this.findViewById(R.id.free_storage_text);
        // 画面质量文本
        qualityText = (TextView) this.findViewById(R.id.quality_text);
        // 声音开关图标
        soundIcon = (ImageView) this.findViewById(R.id.sound_icon);
        // 移动侦测开关
        motionSwitch = (CustomSwitchButton) this.findViewById(R.id.motion_detect_switch);

        // When a tap is rejected, the switch is redrawn from the cached status and the controls
        // are re-enabled, so it goes back to the real value.
        motionSwitch.setOnSwitchClickListener(new SwitchClickListener() {
            @Override
            public void onClick(View v) {
                // 判断设备是否连接
                boolean isConnect = checkDeviceConnected();
                Logger.info("WsIPCSetting","OnSwitchClickListener:isConnect="+isConnect);
                // 检查管理员权限
                if (isConnect && checkAdminPermission()) {
                    toggleMotionDetect();
                } else {
                    // 刷新移动侦测的状态
                    refreshMotionDetect();
                    // 使能移动侦测设置两个控件
                    enableMotionControls();
                }
            }
        });
        // 信息行
        infoRow = (RelativeLayout) this.findViewById(R.id.info_row);
        infoRow.setOnClickListener(this);
        // 名称视图
        nameRow = (ViewGroup) this.findViewById(R.id.name_row);
        nameText = (TextView) nameRow.findViewById(R.id.name_contents);
        // 分组视图
        groupRow = (ViewGroup) this.findViewById(R.id.group_row);
        groupText = (TextView) groupRow.findViewById(R.id.group_contents);
        nameRow.setOnClickListener(this);
        groupRow.setOnClickListener(this);
        // 网络类型
        netTypeRow = (ViewGroup) this.findViewById(R.id.network_row);
        netTypeText = (TextView) netTypeRow.findViewById(R.id.network_contents);
        netTypeRow.setOnClickListener(this);
        // 翻转
        flipRow = (RelativeLayout) this.findViewById(R.id.flip_row);
        flipRow.setOnClickListener(this);
        // 翻转状态文本
        flipText = (TextView) this.findViewById(R.id.flip_text);

        // 自动录制开关
        recordAlarmSwitch = (CustomSwitchButton) this.findViewById(R.id.record_alarm_switch);
        // 全天录制开关
        recordFullSwitch = (CustomSwitchButton) this.findViewById(R.id.record_full_switch);

        // Alarm and full-day recording are exclusive, because both come from one recordType.
        // Tapping the switch that is on sets Off, and tapping the other one switches to its type.
        // Without a real-time status the switches are only refreshed.
        recordAlarmSwitch.setOnSwitchClickListener(new SwitchClickListener() {
            @Override
            public void onClick(View v) {
                // 权限检查
                if (checkDeviceConnected() && checkAdminPermission() && device.realTimeStatus != null) {
                    if (device.realTimeStatus.recordType == IPCRecordType.Alarm) {
                        setRecordType(IPCRecordType.Off);
                    } else {
                        setRecordType(IPCRecordType.Alarm);
                    }
                } else {
                    refreshRecord();
                }
            }
        });

        recordFullSwitch.setOnSwitchClickListener(new SwitchClickListener() {
            @Override
            public void onClick(View v) {
                // 权限检查
                if (checkDeviceConnected() && checkAdminPermission() && device.realTimeStatus != null) {
                    if (device.realTimeStatus.recordType == IPCRecordType.Full) {
                        setRecordType(IPCRecordType.Off);
                    } else {
                        setRecordType(IPCRecordType.Full);
                    }
                }else {
                    refreshRecord();
                }
            }
        });
    }

    /**
     * Reacts only to updates for the device this screen shows, matched by id, and redraws every
     * row; nothing happens before a device is resolved.
     */
    @Override
    public void onDeviceUpdated(Device device) {
        if (this.device == null) return;
        if (this.device.id.equals(device.id)) {
            refreshAll();
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * Reads the record_setting result, defaulting to the Alarm code, but only logs it; recording
     * changes come from the switches.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            int type = data.getIntExtra("record_setting", IPCRecordType.Alarm.code);
            Logger.info("WsIPCSetting","onActivityResult:"+type);
        }
    }

    /**
     * Left empty; the switches report taps through their SwitchClickListener callbacks instead.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
    }

    /**
     * Dispatches row taps by view id, and each row applies its own checks. Name needs only a
     * device. Group and flip need admin rights, while quality and sound need a connection. Motion
     * and format need both. Network, visitor ring and info need neither, and unbind checks admin
     * rights inside showUnbindDialog.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.name_row:
                if (device != null) {
                    (new DeviceNameDialog(this, device)).show();
                }
                break;
            case R.id.group_row: {
                if (device != null && checkAdminPermission()) {
                    AppNavigator.openRoomSettings(this, device.id);
                }
                break;
            }
            case R.id.motion_detect_row: {
                boolean isConnect = checkDeviceConnected();
                Logger.info("WsIPCSetting","checkDeviceConnectState:isConnect="+isConnect);
                // 检查管理员权限
                if (isConnect && checkAdminPermission()) {
                    toggleMotionDetect();
                }
                break;
            }
            case R.id.unbind_row:
                showUnbindDialog();
                break;
            case R.id.format_row: {
                // The connection is checked before the storage test. An offline device therefore
                // shows the not-connected toast and may then show the no-format toast as well.
                boolean isConnect = checkDeviceConnected();
                // A total size of zero or below is treated as no card, so formatting is refused
                // with a toast.
                if (device != null && device.realTimeStatus != null && device.realTimeStatus.totalSDSize > 0) {
                    if (isConnect && checkAdminPermission()) {
                        showFormatDialog();
                    }
                } else {
                    Toast.makeText(this, R.string.no_format, Toast.LENGTH_SHORT).show();
                }
                
                break;
            }
            case R.id.info_row:
                openInfo();
                break;
            case R.id.sound_row:
                boolean isConnect = checkDeviceConnected();
                if (isConnect) {
                    toggleSound();
                }
                break;
            case R.id.visitor_ring_row:
                toggleVisitorRing();
                break;
            
            case R.id.quality_row:
                if (checkDeviceConnected()) {
                    showQualityMenu();
                }
                break;
            case R.id.network_row:
                showNetTypeMenu();
                break;
            
            case R.id.flip_row:
                if (checkAdminPermission()) {
                    showFlipMenu();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The device must be resolved before loadSettings runs, because loadSettings dereferences it.
     * When the intent names no usable device, the screen shows a toast and finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readDeviceFromIntent();
        if (device == null) {
            Toast.makeText(this, R.string.device_not_exist, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            loadSettings();
            updateCategoryView();
        }
    }

    /**
     * Cancels a pending format retry so it cannot run after the screen is gone, and drops the
     * state listener that loadSettings added.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(formatRetryTask);
        DeviceCenter.getInstance().removeStateListener((DeviceStateListener) this);
        super.onDestroy();
    }

    /**
     * The attribute listener lives only while the screen is in the foreground, paired with
     * onResume; the state listener stays until onDestroy.
     */
    @Override
    protected void onPause() {
        DeviceCenter.getInstance().removeAttributeListener((DeviceAttributeListener) this);
        super.onPause();
    }

    /**
     * Each return to the foreground redraws every row from cached data and updates the sound icon.
     * The visitor-ring icon is updated only for doorbells, the only category whose row shows it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        DeviceCenter.getInstance().addAttributeListener(this);

        device.setState(0);
        refreshAll();
        updateSoundIcon();
        if (CategoryType.Doorbell.id == device.category.id) {
            updateVisitorRingIcon();
        }
    }

    /**
     * 刷新所有视图
     */
    final void refreshAll() {
        // Each call redraws one row from the cached device, status or settings. The
        // enableMotionControls call also ends any disabled state left by loadSettings or
        // toggleMotionDetect.
        refreshName();
        refreshGroup();
        refreshMotionDetect();
        refreshStorage();
        refreshFlip();
        enableMotionControls();
        refreshQuality();
        refreshNetType();
        refreshRecord();
    }
    /**
     * 显示格式化进度
     */
    private void showFormatProgress() {
        // Blocks further format taps until hideFormatProgress runs, after either a successful
        // format or the retry query.
        formatRow.setClickable(false);
        formatLoadingIcon.setVisibility(View.VISIBLE);
        showLoadingIcon(formatLoadingIcon);
    }
    /**
     * 隐藏格式化进度
     */
    final void hideFormatProgress() {
        formatRow.setClickable(true);
        formatLoadingIcon.setVisibility(View.GONE);
        stopAnimation(formatLoadingIcon);
    }
    /**
     * 禁用移动侦测设置控件
     */
    private void disableMotionControls() {
        // Makes the row unclickable and calls activate on the switch; enableMotionControls
        // reverses both, calling deactivate.
        motionRow.setClickable(false);
        motionSwitch.activate();
    }
    /**
     * 使能移动侦测设置控件
     */
    final void enableMotionControls() {
        motionRow.setClickable(true);
        motionSwitch.deactivate();
    }
    /**
     * 刷新名称
     */
    private void refreshName() {
        // Falls back to the default name string when the name is empty or missing.
        if (device == null || TextUtils.isEmpty(device.name)) {
            nameText.setText(R.string.default_name);
        } else {
            nameText.setText(device.name);
        }
    }
    /**
     * 刷新分组
     */
    private void refreshGroup() {
        // A missing device, group or group name shows the default group string.
        if (device == null || device.group == null || TextUtils.isEmpty(device.group.name)) {
            groupText.setText(R.string.default_group);
        } else {
            groupText.setText(device.group.name);
        }
    }


    /**
     * 刷新移动侦测开关状态
     */
    final void refreshMotionDetect() {
        // Shows off whenever the real-time status is not yet known.
        boolean isMotionDetect = false;
        if (device != null && device.realTimeStatus != null) {
            isMotionDetect = device.realTimeStatus.isMotionDetect;
            Logger.debug("WsIPCSetting","updateMotionDetectNew:"+isMotionDetect);
        }
        motionSwitch.updateState(isMotionDetect);
    }

    /**
     * 刷新翻转状态
     */
    final void refreshFlip() {
        // For example, FlipAll gives on, while FlipNone or a missing status gives off.
        boolean check = device != null && device.realTimeStatus != null && device.realTimeStatus.flipType != IPCFlipType.FlipNone;
        flipText.setText(check ? R.string.on : R.string.off);
    }

    /**
     * 刷新画面质量
     */
    private void refreshQuality() {
        // Converts the stored code with QualityLevel.valueOf and shows mid for any other level.
        // Without setting data the text is left unchanged.
        if (device != null && device.settingData != null) {
            QualityLevel level = QualityLevel.valueOf(device.settingData.qualityLevel);
            switch (level) {
                case QualityHigh:
                    qualityText.setText(R.string.high);
                    break;
                case QualityMiddle:
                    qualityText.setText(R.string.mid);
                    break;
                case QualityLow:
                    qualityText.setText(R.string.low);
                    break;
                default:
                    qualityText.setText(R.string.mid);
            }
        }
    }

    final void refreshStorage() {
        // Sizes are shown only while the device is remotely connected. Otherwise both texts show
        // the default string, even if a status is cached.
        if (device != null && device.realTimeStatus != null && device.isRemoteConnected()) {
            // 总容量
            String total = formatSize(device.realTimeStatus.totalSDSize);
            totalSizeText.setText(total);
            // 剩余容量
            String remain = formatSize(device.realTimeStatus.freeSDszie);
            freeSizeText.setText(remain);
        } else {
            // 不在线时显示默认文本
            String unknown = getString(R.string.string_default);
            totalSizeText.setText(unknown);
            freeSizeText.setText(unknown);
        }
    }

    /**
     * 刷新网络类型
     */
    final void refreshNetType() {
        // Wifi shows the Wi-Fi string and any other net type shows the both-networks string.
        // Without settings the text is left as laid out.
        if (settings != null) {
            netTypeText.setText(settings.netType == NetType.Wifi ? R.string.wifi : R.string.both_networks_available);
        }
    }

    final void refreshRecord() {
        // A missing status counts as Off, so both switches show off.
        IPCRecordType newValue = IPCRecordType.Off;
        if (device != null && device.realTimeStatus != null) {
            newValue = device.realTimeStatus.recordType;
        }
        // Alarm turns on only the alarm switch, Full turns on only the full switch, and Off turns
        // on neither, so at most one switch is ever on.
        recordAlarmSwitch.updateState(newValue == IPCRecordType.Alarm ? true : false);
        recordFullSwitch.updateState(newValue == IPCRecordType.Full ? true : false);
        // Both switches are deactivated after every redraw, including the redraw after a rejected
        // tap.
        recordAlarmSwitch.deactivate();
        recordFullSwitch.deactivate();    
    }

    /**
     * 检测是否是管理员
     *
     * @return true--管理员，false--非管理员
     */
    final boolean checkAdminPermission() {
        // A failed check always shows the no-permission toast, so callers need not show their own.
        if (FamilyManager.isAdmin()) {
            return true;
        }
        Toast.makeText(this, R.string.no_permission, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * 格式化 SD 卡上的容量大小
     * @param value 参数数量单位MB
     */
    private String formatSize(int value) {
        // Negative sizes are clamped to zero. The value is in MB and is divided by 1024 to give G:
        // 2048 gives "2.0G", and 100 gives about 0.0977, printed as "0.1G".
        if (value < 0) {
            value = 0;
        }
        return sizeFormat.format(value / 1024.0f) + "G";
    }

    private void stopAnimation(View view) {
        view.clearAnimation();
    }
    /**
     * 显示加载中的图标并启动动画
     */
    private void showLoadingIcon(ImageView loadingIcon) {
        // Used by both the format and unbind progress; stopAnimation clears the animation when
        // that progress is hidden.
        loadingIcon.setImageResource(R.mipmap.bg_public_loading);
        loadingIcon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.donwload_pregress));
    }

    private void setFlipType(final IPCFlipType flipType) {
        // Shows a loading dialog while the request runs; the callback dismisses it whatever the
        // result.
        if (checkDeviceConnected()) {
            showLoading(ResourceUtils.getString(R.string.setting));
            device.requestFlipType(flipType, new ResultCallback() {
                @Override
                public void onResultCallback(int ret, Object result) {
                    // Only a true result updates the cached flip type. On failure, refreshFlip
                    // shows the previous state again.
                    Boolean b = (Boolean) result;
                    Logger.debug("WsIPCSetting","flip is success:"+b);
                    if (b) {
                        device.realTimeStatus.flipType = flipType;
                    }
                    refreshFlip();
                    dismissLoading();
                }
            });
        }
    }

    private void setRecordType(final IPCRecordType recordType) {
        // Unlike setFlipType, this method does no connection check and shows no loading dialog;
        // the recording switch listeners check the connection before calling it.
        if (device != null) {
            device.requestRecordType(recordType, new ResultCallback() {
                @Override
                public void onResultCallback(int ret, Object result) {
                    Boolean b = (Boolean) result;
                    Logger.debug("WsIPCSetting","isSuccess:"+b);
                    // On success the cached type is updated first, so refreshRecord shows the new
                    // switch states. On failure the old cached value is redrawn, which undoes the
                    // tap on screen.
                    if (b) {
                        // 刷新视图
                        if (device != null && device.realTimeStatus != null) {
                            device.realTimeStatus.recordType = recordType;
                            refreshRecord();
                        }
                    } else {
                        Toast.makeText(IPCSettingActivity.this, "设置失败！", Toast.LENGTH_SHORT).show();
                        refreshRecord();
                    }
                }
            });
        }
    }

    /**
     * 设置画面质量
     */
    private void setQualityLevel(QualityLevel quality) {
        // Quality is written into the setting data and saved rather than sent as a device request,
        // then the text is redrawn from it.
        if (device != null && device.settingData != null) {
            device.settingData.qualityLevel = quality.code;
            device.saveSettingData();
            refreshQuality();
        }
    }

    /**
     * 加载设置数据
     */
    private void loadSettings() {
        // The state listener is added once per creation, before the status query, and removed in
        // onDestroy.
        DeviceCenter.getInstance().addStateListener(this);
        settings = loadSettingData();
        // ui禁用
        if (device != null && device.isRemoteConnected()) {
            disableMotionControls();
            device.queryRealTimeStatusPayloadNow(new ResultCallback() {
                @Override
                public void onResultCallback(int ret, Object result) {
                    refreshAll();
                }
            });
        }
    }

    private void readDeviceFromIntent() {
        // Only a non-empty deviceId extra that resolves to a ConnectMode device is accepted.
        // Anything else leaves device null, which onCreate turns into a toast and finish.
        Intent intent = getIntent();
        if (intent != null) {
            String deviceId = intent.getStringExtra("deviceId");
            if (!TextUtils.isEmpty(deviceId)) {
                Device device = DeviceCenter.getInstance().getDevice(deviceId);
                if (device instanceof ConnectMode) {
                    this.device = (ConnectMode) device;
                }
            }
        }
    }

    /**
     * 加载摄像头的设置数据
     */
    private IPCSettingData loadSettingData() {
        // Reads the stored setting data only when none is cached. It returns the device's own
        // object, so settings and device.settingData are the same instance and edits through
        // settings change the device's data directly.
        if (device.settingData == null) {
            device.readSettingData();
        }
        return device.settingData;
    }

    private void updateSoundIcon() {
        // Sound is shown as on when settings are missing.
        boolean isOn = settings != null ? settings.isMotionSound : true;

        if (isOn) {
            soundIcon.setImageResource(R.mipmap.setting_switch_on);
        } else {
            soundIcon.setImageResource(R.mipmap.setting_switch_off);
        }
    }

    private void updateCategoryView() {
        if (device != null) {
            // Doorbells show the visitor-ring row and hide flip, IPC devices do the opposite, and
            // other categories keep the layout's default visibility.
            if (CategoryType.Doorbell.id == device.category.id) {
                visitorRingRow.setVisibility(View.VISIBLE);
                flipRow.setVisibility(View.GONE);
            } else if (CategoryType.IPC.id == device.category.id) {
                visitorRingRow.setVisibility(View.GONE);
                flipRow.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showNetTypeMenu() {
        if (netTypeDialog == null) {
            netTypeDialog = new BottomListPopup(this, getResources().getStringArray(R.array.network_type));
            netTypeDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 selects Wifi and position 1 selects All; any other position keeps
                    // the current type but still saves. Without settings nothing changes and the
                    // menu just closes.
                    if (settings != null) {
                        if (position == 0) {
                            settings.netType = NetType.Wifi;
                        } else if (position == 1) {
                            settings.netType = NetType.All;
                        }
                        device.saveSettingData();
                        refreshNetType();
                    }
                    netTypeDialog.dismiss();
                }
            });
        }
        netTypeDialog.showAtBottom(getWindow().getDecorView());
    }

    private void showQualityMenu() {
        if (qualityDialog == null) {
            qualityDialog = new BottomListPopup(this, getResources().getStringArray(R.array.quality));
            qualityDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions map to Low, Middle and High in that order, which has to match the
                    // quality string array; any other position only closes the menu.
                    switch (position) {
                        case 0:
                            setQualityLevel(QualityLevel.QualityLow);
                            break;
                        case 1:
                            setQualityLevel(QualityLevel.QualityMiddle);
                            break;
                        case 2:
                            setQualityLevel(QualityLevel.QualityHigh);
                            break;
                    }
                    qualityDialog.dismiss();
                }
            });
        }
        qualityDialog.showAtBottom(getWindow().getDecorView());
    }

    private void showFlipMenu() {
        if (flipDialog == null) {
            flipDialog = new BottomListPopup(this, getResources().getStringArray(R.array.flip));

            flipDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 clears flipping and position 1 selects FlipAll. The request and
                    // its loading dialog run in setFlipType, which checks the connection again.
                    switch (position) {
                        case 0:
                            setFlipType(IPCFlipType.FlipNone);
                            break;
                        case 1:
                            setFlipType(IPCFlipType.FlipAll);
                            break;
                    }
                    flipDialog.dismiss();
                }
            });
        }
        flipDialog.showAtBottom(getWindow().getDecorView());
    }

    private void toggleVisitorRing() {
        // Flips the notify flag and saves it. The icon is redrawn from settings, so without
        // settings it stays off.
        if (settings != null) {
            settings.visitorRingNotify = !settings.visitorRingNotify;
        }
        if (device != null) {
            device.saveSettingData();
        }
        updateVisitorRingIcon();
    }

    private void updateVisitorRingIcon() {
        boolean isOn = settings != null ? settings.visitorRingNotify : false;
        if (isOn) {
            visitorRingIcon.setImageResource(R.mipmap.setting_switch_on);
        } else {
            visitorRingIcon.setImageResource(R.mipmap.setting_switch_off);
        }
    }

    // 检查设备是否已连接
    final boolean checkDeviceConnected() {
        // Shows the not-connected toast and returns false only when a device exists and is not
        // remotely connected; with no device the check returns true.
        if (device != null && !device.isRemoteConnected()) {
            Toast.makeText(this, R.string.device_not_connect, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    final void toggleMotionDetect() {
        // The row is made unclickable before the request and restored in its callback, so no new
        // tap goes through the row while a reply is pending.
        disableMotionControls();
        if (device != null && device.realTimeStatus != null) {
            // The old value is captured before the request so the callback sets exactly its
            // opposite. For example, if the value is true, false is sent and stored on success. On
            // failure the cached value stays true and the switch is redrawn as on.
            final boolean addr = device.realTimeStatus.isMotionDetect;
            ResultCallback callback = new ResultCallback() {
                @Override
                public void onResultCallback(int code, Object result) {
                    Boolean isSuccess = (Boolean) result;
                    Logger.debug("WsIPCSetting","set motion isSuccess:"+isSuccess);
                    if (isSuccess) {
                        device.realTimeStatus.isMotionDetect = !addr;
                    }
                    // 刷新移动侦测的设置
                    refreshMotionDetect();
                    // 使能移动侦测设置
                    enableMotionControls();
                }
            };
            device.requestMotionDetect(!addr, callback);
        }
    }

    /**
     * 声音开关
     */
    private void toggleSound() {
        // Toggles the motion sound flag in the shared setting data, saves it and redraws the icon;
        // no device request is made.
        if (settings != null) {
            settings.isMotionSound = !settings.isMotionSound;
        }
        if (device != null) {
            device.saveSettingData();
        }
        updateSoundIcon();
    }

    private void openInfo() {
        // The info screen receives the id under the device_id extra key.
        String devId = device.id;
        Intent it = new Intent(this, IPCInfoActivity.class);
        it.putExtra("device_id", devId);
        this.startActivity(it);
    }


    /**
     * ==================== 格式化 ====================
     */

    private void showFormatDialog(){
        // Cancel only closes the dialog; confirm starts formatting and then closes it.
        if (formatDialog == null) {
            formatDialog = new LoadingDialog(this);
            formatDialog.setContent(R.string.q_format_sd);
            formatDialog.setButtons(R.string.cancel, R.string.isOK);
            formatDialog.setCallback(new DialogCallback() {
                @Override
                public void DialogsCallBack(DialogButton dialogButton, LoadingDialog dialog) {
                    switch (dialogButton) {
                        case leftButton:
                            dialog.dismiss();
                            break;
                        case rightButton:
                            formatSdCard();
                            dialog.dismiss();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        formatDialog.show();
    }
    /**
     * 格式化
     */
    final void formatSdCard() {
        // Progress is shown before the request and stays until the success branch or the retry
        // task hides it.
        showFormatProgress();

        if (device != null) {
            device.formatSd(new ResultCallback() {
                @Override
                public void onResultCallback(int code, Object result) {
                    // A false result does not end the operation: the retry task is posted to run
                    // after 10000 ms, and the format row stays blocked until it finishes.
                    Boolean isSuccess = (Boolean) result;
                    // 刷新剩余容量为总容量
                    Logger.info("WsIPCSetting","format sd:isSuccess="+isSuccess);
                    // On success the card is taken as empty and free is set to total locally
                    // without asking the device. For example, a total of 30720 with 1024 free
                    // becomes 30720 free, shown as "30.0G".
                    if (isSuccess) {
                        device.realTimeStatus.freeSDszie = device.realTimeStatus.totalSDSize;
                        // 刷新容量UI
                        refreshStorage();

                        // 隐藏进度圈
                        hideFormatProgress();
                        Toast.makeText(IPCSettingActivity.this, R.string.format_sd_success, Toast.LENGTH_SHORT).show();

                    } else {
                        // 没有成功，10秒后重新查询
                        handler.postDelayed(formatRetryTask, 10000);
                    }
                }
            });
        }
    }

    /**
     * Handler
     */
    Handler handler = new Handler();
    /**
     * 这里是格式化重试的程序
     */
    Runnable formatRetryTask = new Runnable() {
        // Runs once, 10000 ms after a failed format reply. It checks the cached status after the
        // record query answers: used space (total minus free) under 10 counts as formatted, so a
        // total of 30720 with 30715 free leaves 5 and passes. Either way it hides the progress, so
        // the user can format again.
        @Override
        public void run() {
            device.queryRecordInfo(new ResultCallback() {
                              @Override
                              public void onResultCallback(int error, Object result) {
                                  SpotmauRecordInfoRes recordResult = (SpotmauRecordInfoRes) result;
                                  // 格式化成功
                                  if (device.realTimeStatus != null && device.realTimeStatus.totalSDSize - device.realTimeStatus.freeSDszie < 10) {
                                      Toast.makeText(IPCSettingActivity.this, R.string.format_sd_success, Toast.LENGTH_SHORT).show();
                                  } else {
                                      Toast.makeText(IPCSettingActivity.this, R.string.format_second_try, Toast.LENGTH_SHORT).show();
                                  }
                                  hideFormatProgress();
                              }
                          }
            );
        }
    };

    /**
     * ==================== 解绑 ====================
     */

    private void showUnbindDialog() {
        // 解绑需要管理员权限
        if (!FamilyManager.isAdmin()) {
            // Non-admins get the unbind-specific toast instead of the generic no-permission toast
            // that checkAdminPermission shows.
            Toast.makeText(this, R.string.not_admin_unbind, Toast.LENGTH_SHORT).show();
        } else {
            if (unbindDialog == null) {
                unbindDialog = new LoadingDialog(this);
                unbindDialog.setContent(R.string.q_unbind_device);
                unbindDialog.setButtons(R.string.cancel, R.string.isOK);
                unbindDialog.setCallback(new DialogCallback() {
                    @Override
                    public void DialogsCallBack(DialogButton dialogButton, LoadingDialog dialog) {
                        switch (dialogButton) {
                            case leftButton:
                                dialog.dismiss();
                                break;
                            case rightButton:
                                // Unbinding starts before the dialog closes; the same dialog is
                                // shown again on the next tap.
                                unbindDevice();
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
            unbindDialog.show();
        }
    }

    /**
     * 解绑设备
     */
    final void unbindDevice() {
        // Blocks the row and shows progress, then sends the app id and family id with the unbind
        // request. An error code of 200 counts as success and closes the screen; any other code
        // shows the failure toast and unblocks the row.
        showUnbindProgress();
        device.unbindDevice(AppIdProvider.getAppId(), FamilyManager.getFamilyId(), new ResultCallback() {
            @Override
            public void onResultCallback(int error, Object result) {
                if (error == 200) {
                    Toast.makeText(IPCSettingActivity.this, R.string.unbind_success, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(IPCSettingActivity.this, R.string.unbind_failed, Toast.LENGTH_SHORT).show();
                    hideUnbindProgress();
                }
            }
        });
    }

    /**
     * 显示解绑进度
     */
    private void showUnbindProgress() {

        // Blocks repeat unbind taps. hideUnbindProgress unblocks the row on failure; on success
        // the screen finishes instead.
        unbindRow.setClickable(false);

        // 显示进度动画
        unbindLoadingIcon.setVisibility(View.VISIBLE);
        showLoadingIcon(unbindLoadingIcon);
    }

    /**
     * 隐藏解绑进度
     */
    final void hideUnbindProgress() {

        unbindRow.setClickable(true);

        unbindLoadingIcon.setVisibility(View.GONE);
        stopAnimation(unbindLoadingIcon);
    }

}
