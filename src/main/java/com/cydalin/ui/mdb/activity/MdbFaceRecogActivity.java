/*
 * Shows and edits the face-recognition settings of one MdbIpcDevice, looked up in DeviceCenter by
 * the "deviceId" intent extra. initDevice resolves the device, asks it for its real-time status
 * and registers this activity for real-time, device-list and connection events; onDestroy removes
 * the same three listeners. refreshSettings copies the device's current values into the switches,
 * message rows and enabled states, while refreshItemStates only updates each row's sync marker
 * from the device's attribute sync state. A switch click first checks the device's readiness, then
 * sends a set call whose callback stops the row's loading, refreshes the settings and, on success,
 * reports a usage event. Every refresh reads the device field, so it relies on initDevice having
 * assigned it.
 */
package com.cydalin.ui.mdb.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.spotmau.dev.ipc.device.NativeMdbIpc;
import com.cydalin.spotmau.exception.HttpStatusChecker;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.mdb.util.DeviceCheckUtils;
import com.cydalin.ui.mdb.view.CustomTipsView;
import com.cydalin.ui.room.util.RoomUtils;
import com.cydalin.ui.view.CustomImageViewDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;

import app.base.BasePresenter;

import java.util.List;

/**
 * 人脸识别页面
 */
public class MdbFaceRecogActivity extends BaseActivity implements View.OnClickListener
        , MonitorHost.NamedAttributeListener, MonitorHost.AttributeListener, MonitorHost.ConnectStateListener {
    /**
     * The device this screen edits; assigned once in initDevice, after the instance check passes,
     * and read by every refresh, setter and listener below.
     */
    private MdbIpcDevice device;
    private CustomTitlebar titlebar;
    private SettingItemView hoverSettingItem, hoverMsgItem, motionItem, motionMsgItem, ringItem;
    private CustomTipsView faceTipsView, sceneTipsView;
    private SettingItemView liveCheckingItem;
    /**
     * Kept for the click handlers and callbacks that open other pages; it is assigned in onCreate
     * before the base class's onCreate runs.
     */
    private Context context;

    @Override
    public int getLayoutId() {
        return R.layout.activity_mdb_facerecog;
    }

    @Override
    public BasePresenter getPresenter() {
        // Returns null, so no presenter is supplied for this screen.
        return null;
    }

    /**
     * Sends the motion-detect face mode (1 on, 0 off) and shows loading on the motion row while
     * the request runs.
     */
    private void setMotionDetect(final int mode) {
        motionItem.startLoading();
        device.setMotionDetectFace(mode, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int statusCode, Boolean result) {
                // The loading stops and the settings are redrawn from the device whatever the
                // status code, so a failed request leaves the switch showing the device's stored
                // value instead of the user's tap.
                motionItem.stopLoading();
                refreshSettings();
                if (HttpStatusChecker.isSuccess(statusCode)){
                    String key = null;
                    // Only modes 1 and 0 map to a report key; any other mode leaves key null and
                    // nothing is reported.
                    if(mode == 1){
                        key = "shebei-shezhi-my-renlianyidongkai";
                    }else if (mode == 0){
                        key = "shebei-shezhi-my-renlianyidongguan";
                    }
                    if (key != null) {
                        UsageReporter.reportAppBehavior("shebei-shezhi", "shebei-shezhi-my", key, 1, device.id);
                    }
                }
            }
        });
    }

    /**
     * Sends the ring-call face mode with the same sequence as setMotionDetect: loading, refresh on
     * any result, usage report only on success for modes 1 or 0.
     */
    private void setRingCall(final int mode) {
        ringItem.startLoading();
        device.setRingCallFace(mode, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int statusCode, Boolean result) {
                ringItem.stopLoading();
                refreshSettings();
                if (HttpStatusChecker.isSuccess(statusCode)){
                    String key = null;
                    if (mode == 1) {
                        key = "shebei-shezhi-my-renliananlingkai";
                    }else if (mode == 0){
                        key = "shebei-shezhi-my-renliananlingguan";
                    }
                    if (key != null) {
                        UsageReporter.reportAppBehavior("shebei-shezhi", "shebei-shezhi-my", key, 1, device.id);
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the field is already set for any code that runs from
        // the base class's onCreate.
        context = this;
        super.onCreate(savedInstanceState);
        initDevice();
    }

    @Override
    protected void onDestroy() {
        // This unregisters the real-time, device-list and connection listeners added in initDevice.
        DeviceCenter.getInstance().removeOnRealtimeStateListener(this);
        DeviceCenter.getInstance().removeOnDeviceListListener(this);
        DeviceCenter.getInstance().removeOnConnectionChangeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshSettings();
        refreshItemStates();
    }

    private void initDevice() {
        // A missing extra or an id DeviceCenter maps to anything other than an MdbIpcDevice closes
        // the screen before any query or listener registration happens.
        String deviceId = getIntent().getStringExtra("deviceId");
        DeviceBase dev = DeviceCenter.getInstance().getDevice(deviceId);
        if (!(dev instanceof MdbIpcDevice)) {
            finish();
            return;
        }
        device = (MdbIpcDevice) dev;

        // The loading dialog is shown only when no real-time status has arrived yet.
        if (TextUtils.isEmpty(device.getRealTimeStatus())) {
            showLoading(ResourceUtils.getString(R.string.global_loading));
        }
        // This query's result is only used as a refresh trigger: on success the settings are
        // redrawn from the device, and its result string is not read here.
        device.queryRealTimeStatus(new ResultCallback<String>() {
            @Override
            public void onResultCallback(int statusCode, String result) {
                // On failure the failure string is shown only if the loading dialog is showing and
                // the device is remotely disconnected. The loading dialog closes and the item states
                // refresh in every case.
                if (HttpStatusChecker.isSuccess(statusCode)) {
                    refreshSettings();
                } else if (isLoadingShown() && device.isRemoteDisconnected()){
                    showMessage(R.string.global_loading_status_fail);
                }
                dismissLoading();
                refreshItemStates();
            }
        });
        // Registered after the query starts, so events that arrive while the query is pending also
        // refresh the screen.
        DeviceCenter.getInstance().addOnRealtimeStateListener(this);
        DeviceCenter.getInstance().addOnDeviceListListener(this);
        DeviceCenter.getInstance().addOnConnectionChangeListener(this);
    }


    @Override
    public void bindViews() {
        // Only the left image button of the title bar is handled, and it closes the screen.
        titlebar = (CustomTitlebar) findView(R.id.tb_facerecog);
        titlebar.showBackAndTitle(ResourceUtils.getString(R.string.facerecog_title));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                if (buttonType == CustomTitlebar.ButtonType.LeftimgBtn) {
                    finish();
                }
            }
        });
        hoverSettingItem = (SettingItemView) findView(R.id.siv_facerecog_hover);
        hoverSettingItem.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch's checked state read here is taken as the requested mode: checked
                // sends 1, unchecked sends 0. When the readiness check fails, nothing is sent and
                // the checked state is inverted to undo the tap.
                if (DeviceCheckUtils.ensureFullyReady(device)) {
                    int mode = hoverSettingItem.getSwitchToggleButton().isChecked() ? 1 : 0;
                    setHover(mode);
                } else {
                    // 检测，控制失败，开关恢复原来的状态
                    boolean checked = hoverSettingItem.getSwitchToggleButton().isChecked();
                    hoverSettingItem.getSwitchToggleButton().setChecked(!checked);
                }
            }
        });
        // The message rows route their clicks to this activity's onClick, which tells them apart
        // by view id.
        hoverMsgItem = (SettingItemView) findView(R.id.siv_facerecog_hovermsg);
        hoverMsgItem.setOnClickListener(this);

        motionItem = (SettingItemView) findView(R.id.siv_facerecog_motion);
        motionItem.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceCheckUtils.ensureFullyReady(device)) {
                    int mode = motionItem.getSwitchToggleButton().isChecked() ? 1 : 0;
                    setMotionDetect(mode);
                } else {
                    // 检测，控制失败，开关恢复原来的状态
                    boolean checked = motionItem.getSwitchToggleButton().isChecked();
                    motionItem.getSwitchToggleButton().setChecked(!checked);
                }
            }
        });
        motionMsgItem = (SettingItemView) findView(R.id.siv_facerecog_motionmsg);
        motionMsgItem.setOnClickListener(this);

        ringItem = (SettingItemView) findView(R.id.siv_facerecog_ring);
        ringItem.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceCheckUtils.ensureFullyReady(device)) {
                    int mode = ringItem.getSwitchToggleButton().isChecked() ? 1 : 0;
                    setRingCall(mode);
                } else {
                    // 检测，控制失败，开关恢复原来的状态
                    boolean checked = ringItem.getSwitchToggleButton().isChecked();
                    ringItem.getSwitchToggleButton().setChecked(!checked);
                }
            }
        });

        faceTipsView = (CustomTipsView) findView(R.id.cv_facerecog_face);
        // Opens the settings page without any device check, unlike the scene tip below.
        faceTipsView.setOnTipclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppNavigator.openSettings(context);
                UsageReporter.reportAppBehavior("shebei-shezhi", "shebei-shezhi-my", "shebei-shezhi-my-renlianluru", 1, device.id);
            }
        });
        sceneTipsView = (CustomTipsView) findView(R.id.cv_facerecog_scene);
        sceneTipsView.setOnTipclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns without opening the editor or reporting when the device is not
                // controllable.
                if (!DeviceCheckUtils.ensureControllable((DeviceBase) device)) {
                    return;
                }
                AppNavigator.openOnekeyAdvancedEdit(context, false);
                UsageReporter.reportAppBehavior("shebei-shezhi", "shebei-shezhi-my", "shebei-shezhi-my-renlianjiachangjing", 1, device.id);
            }
        });
        liveCheckingItem = (SettingItemView) findView(R.id.siv_facerecog_live_checking);
        liveCheckingItem.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row uses ensureDeviceReady rather than the ensureFullyReady used by the
                // other switches; on failure the tap is undone the same way.
                if (!DeviceCheckUtils.ensureDeviceReady(device)) {
                    boolean checked = liveCheckingItem.getSwitchToggleButton().isChecked();
                    liveCheckingItem.getSwitchToggleButton().setChecked(!checked);
                    return;
                }
                // Turning the switch on first asks for confirmation in a dialog, while turning it
                // off sends the change straight away.
                if (liveCheckingItem.getSwitchToggleButton().isChecked()) {//开启
                    showLiveCheckingDialog();
                } else {//关闭
                    toggleLiveChecking();
                }
            }
        });
        // 活体检测入口隐藏
        liveCheckingItem.setVisibility(View.GONE);
        // Both the live-checking row and the view with id siv_facerecog_title are hidden, yet
        // refreshSettings and refreshItemStates still update the live-checking row.
        findView(R.id.siv_facerecog_title).setVisibility(View.GONE);

    }

    /**
     * Reports true when the device is remotely disconnected or lacks device-shadow support, so no
     * sync check is made then. Otherwise a NativeMdbIpc device is checked on the short attribute
     * name and other devices on the long one.
     */
    private boolean isLiveCheckingSynced() {
        if (device.isRemoteDisconnected() || !device.isSupportDevShadow()) {//离线或不支持设备影子
            return true;
        } else {
            if (isFrDevice()) {
                return device.isAttrStateSyn("frbc");

            } else {
                return device.isAttrStateSyn("bioassay");
            }
        }
    }

    /**
     * Same offline and shadow rule as isLiveCheckingSynced; for devices that are not NativeMdbIpc
     * the attribute checked depends on usesPushConfig, matching the value updateHoverMsgItem
     * displays.
     */
    private boolean isHoverPushSynced() {
        if (device.isRemoteDisconnected() || !device.isSupportDevShadow()) {//离线或不支持设备影子
            return true;
        } else {
            if (isFrDevice()) {
                return device.isAttrStateSyn("frhpc");

            } else {
                if (device.usesPushConfig()) {
                    return device.isAttrStateSyn("hover_alert_face_push_config");
                } else {
                    return device.isAttrStateSyn("hover_alert_face_push");
                }
            }
        }
    }

    /**
     * Same rule: true when offline or without shadow support, else the sync state of the hover
     * alert attribute chosen by device class.
     */
    private boolean isHoverAlertSynced() {
        if (device.isRemoteDisconnected() || !device.isSupportDevShadow()) {//离线或不支持设备影子
            return true;
        } else {
            if (isFrDevice()) {
                return device.isAttrStateSyn("frhac");

            } else {
                return device.isAttrStateSyn("hover_alert_face");
            }
        }
    }

    /**
     * Mirrors isHoverPushSynced for the motion-detect push setting, choosing the config attribute
     * when usesPushConfig is true.
     */
    private boolean isMotionPushSynced() {
        if (device.isRemoteDisconnected() || !device.isSupportDevShadow()) {//离线或不支持设备影子
            return true;
        } else {
            if (isFrDevice()) {
                return device.isAttrStateSyn("frmpc");

            } else {
                if (device.usesPushConfig()) {
                    return device.isAttrStateSyn("motion_detect_face_push_config");
                } else {
                    return device.isAttrStateSyn("motion_detect_face_push");
                }
            }
        }
    }

    /**
     * True when offline or without shadow support, else the sync state of the motion-detect
     * attribute chosen by device class.
     */
    private boolean isMotionDetectSynced() {
        if (device.isRemoteDisconnected() || !device.isSupportDevShadow()) {//离线或不支持设备影子
            return true;
        } else {
            if (isFrDevice()) {
                return device.isAttrStateSyn("frmdc");

            } else {
                return device.isAttrStateSyn("motion_detect_face");
            }
        }
    }

    /**
     * True when offline or without shadow support, else the sync state of the ring-call attribute
     * chosen by device class.
     */
    private boolean isRingCallSynced() {
        if (device.isRemoteDisconnected() || !device.isSupportDevShadow()) {//离线或不支持设备影子
            return true;
        } else {
            if (isFrDevice()) {
                return device.isAttrStateSyn("frrcc");

            } else {
                return device.isAttrStateSyn("ring_call_face");
            }
        }
    }

    /**
     * Chooses between the two attribute naming schemes used by the sync checks above.
     */
    private boolean isFrDevice() {
        return device instanceof NativeMdbIpc;
    }


    private void showLiveCheckingDialog() {
        // Confirmation dialog for turning live checking on; outside touches do not cancel it.
        CustomImageViewDialog dialog = new CustomImageViewDialog(MdbFaceRecogActivity.this);
        dialog.setTitle(ResourceUtils.getString(R.string.common_dialog_title));
        dialog.setButtonTexts(ResourceUtils.getString(R.string.msg_dialog_switch_home_btn_left)
                , ResourceUtils.getString(R.string.msg_dialog_switch_home_btn_right));
        dialog.setMessage(ResourceUtils.getString(R.string.facerecord_live_checking_notice_tv));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCallback(new CustomImageViewDialog.ImageDialogCallback() {
            @Override
            public void onButtonClick(CustomImageViewDialog.ButtonType type, CustomImageViewDialog dialog) {
                // The right button confirms and sends the change; any other button sets the switch
                // back to unchecked, since it was checked by the tap that opened the dialog.
                if (type == CustomImageViewDialog.ButtonType.rightButton) {
                    toggleLiveChecking();
                } else {
                    liveCheckingItem.getSwitchToggleButton().setChecked(false);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void toggleLiveChecking() {
        // Readiness is checked again here because the dialog path reaches this method after a
        // delay; on failure the checked state is inverted back.
        if (DeviceCheckUtils.ensureDeviceReady(device)) {
            final int status = liveCheckingItem.getSwitchToggleButton().isChecked() ? 1 : 0;
            SpLogger.logDebug("MdbfacerecogActivity", "monitorDetect status:" + status);
            setLiveChecking(status);
        } else {
            boolean checked = liveCheckingItem.getSwitchToggleButton().isChecked();
            liveCheckingItem.getSwitchToggleButton().setChecked(!checked);
        }
    }


    /**
     * Enabled state for the rows is computed once: permission and not power saving, further
     * combined with isShow inside each update. Example: a manageable device with permission in
     * power-saving mode gives isable false, so every row is drawn disabled.
     */
    private void refreshSettings() {
        boolean isShow = RoomUtils.isManageable(device);
        boolean hasPermission = DeviceCheckUtils.hasDevicePermission(device);
        boolean powerSaving = DeviceCheckUtils.isPowerSaving(device);
        // isable is passed separately from isShow because the message rows also use isShow for
        // their arrow and first enabled argument.
        updateMotionMsgItem(isShow, hasPermission && !powerSaving);
        updateHoverMsgItem(isShow, hasPermission && !powerSaving);
        updateRingItem(isShow, hasPermission && !powerSaving);
        updateLiveCheckingItem(isShow, hasPermission && !powerSaving);
    }

    private void refreshItemStates() {
        // Sync markers are refreshed separately from values so attribute-change events can update
        // them without redrawing the settings.
        hoverSettingItem.setSynVisible(isHoverAlertSynced());
        hoverMsgItem.setSynVisible(isHoverPushSynced());
        motionItem.setSynVisible(isMotionDetectSynced());
        motionMsgItem.setSynVisible(isMotionPushSynced());
        ringItem.setSynVisible(isRingCallSynced());
        liveCheckingItem.setSynVisible(isLiveCheckingSynced());
    }

    /**
     * The motion switch is checked exactly when getMotionDetectFace() is 1, and the message row
     * appears only then.
     */
    private void updateMotionMsgItem(boolean isShow, boolean isable) {
        motionMsgItem.setItemArrow(isShow);
        motionMsgItem.setItemEnabledWithAlpha(isShow, (isable && isShow));
        motionItem.setItemEnabledWithAlpha(true, (isable && isShow));
        boolean enabled = device.getMotionDetectFace() == 1;
        if (!enabled) {
            motionItem.getSwitchToggleButton().setChecked(false);
            motionMsgItem.setVisibility(View.GONE);
        } else {
            motionItem.getSwitchToggleButton().setChecked(true);
            motionMsgItem.setVisibility(View.VISIBLE);
            int statusText;
            // With push config the row text is built from the list of selected groups; otherwise
            // the single push value picks a fixed text.
            if (device.usesPushConfig()) {
                List<Integer> presents = device.getMotionDetectFacePushConfig();
                motionMsgItem.getContentTextView().setText(buildStatusText(presents));
            } else {
                // Default text covers family and strangers; push 1 gives strangers only, push 2
                // family only, and any other value, including 0, keeps the default.
                statusText = R.string.facerecog_msg_content_family_stranger;
                int push = device.getMotionDetectFacePush();
                if (push == 1) {
                    statusText = R.string.facerecog_msg_content_stranger;
                } else if (push == 2) {
                    statusText = R.string.facerecog_msg_content_family;
                }
                motionMsgItem.getContentTextView().setText(ResourceUtils.getString(statusText));
            }
        }
    }

    /**
     * Same layout as updateMotionMsgItem for the hover alert: the switch is checked only for value
     * 1 and the message row is shown only then.
     */
    private void updateHoverMsgItem(boolean isShow, boolean isable) {
        hoverMsgItem.setItemArrow(isShow);
        hoverMsgItem.setItemEnabledWithAlpha(isShow, (isable && isShow));
        hoverSettingItem.setItemEnabledWithAlpha(true, (isable && isShow));
        boolean enabled = device.getHoverAlertFace() == 1;
        if (!enabled) {
            hoverSettingItem.getSwitchToggleButton().setChecked(false);
            hoverMsgItem.setVisibility(View.GONE);
        } else {
            hoverSettingItem.getSwitchToggleButton().setChecked(true);
            hoverMsgItem.setVisibility(View.VISIBLE);
            // The default applies to any push value other than 1 or 2, the same mapping as the
            // motion row.
            int statusext = R.string.facerecog_msg_content_family_stranger;
            if (device.usesPushConfig()) {
                List<Integer> presents = device.getHoverAlertFacePushConfig();
                hoverMsgItem.getContentTextView().setText(buildStatusText(presents));
            } else {
                int push = device.getHoverAlertFacePush();
                if (push == 1) {
                    statusext = R.string.facerecog_msg_content_stranger;
                } else if (push == 2) {
                    statusext = R.string.facerecog_msg_content_family;
                }

                hoverMsgItem.getContentTextView().setText(ResourceUtils.getString(statusext));
            }
        }

    }

    /**
     * The ring switch is checked only for value 1; the ring row has no message row, so only its
     * enabled state depends on isShow and isable.
     */
    private void updateRingItem(boolean isShow, boolean isable) {
        int ringCall = device.getRingCallFace();
        ringItem.getSwitchToggleButton().setChecked(ringCall == 1);
        ringItem.setItemEnabledWithAlpha(true, (isable && isShow));
    }

    private void updateLiveCheckingItem(boolean isShow, boolean isable) {

        // needsRestart() is read as the live-checking status; only 1 checks the switch.
        int status = device.needsRestart();//0 关闭   1 开启
        liveCheckingItem.getSwitchToggleButton().setChecked(status == 1);
        liveCheckingItem.setItemEnabledWithAlpha(true, (isable && isShow));

    }

    /**
     * Unlike the other setters, the status code is ignored: loading stops and settings refresh on
     * any result, and no usage event is reported.
     */
    private void setLiveChecking(final int status) {
        liveCheckingItem.startLoading();
        device.setBioassay(status, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int i, Boolean aBoolean) {
                liveCheckingItem.stopLoading();
                refreshSettings();
            }
        });
    }

    /**
     * Sends the hover alert face mode with the same sequence as setMotionDetect, reporting the
     * hover keys on success.
     */
    private void setHover(final int mode) {
        hoverSettingItem.startLoading();
        device.setHoverAlertFace(mode, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int statusCode, Boolean result) {
                hoverSettingItem.stopLoading();
                refreshSettings();
                if (HttpStatusChecker.isSuccess(statusCode)){
                    String key = null;
                    if(mode == 1){
                        key = "shebei-shezhi-my-renliandouliukai";
                    }else if (mode ==0 ){
                        key = "shebei-shezhi-my-renliandouliuguan";
                    }
                    if (key != null) {
                        UsageReporter.reportAppBehavior("shebei-shezhi", "shebei-shezhi-my", key, 1, device.id);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Both message rows open the same message page for this device, told apart by the
        // "HoverAlert" or "MonitorDetect" argument, and only after the online and not-power-saving
        // check passes.
        switch (view.getId()) {
            case R.id.siv_facerecog_hovermsg:
                if (DeviceCheckUtils.ensureOnlineNotPowerSaving(device)) {
                    AppNavigator.openFaceRecogMessage(context, device.id, "HoverAlert");
                }
                break;
            case R.id.siv_facerecog_motionmsg:
                if (DeviceCheckUtils.ensureOnlineNotPowerSaving(device)) {
                    AppNavigator.openFaceRecogMessage(context, device.id, "MonitorDetect");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onNamedAttributes(DeviceMonitor deviceMonitor, String s, List<String> list) {
        // Events for other devices, or with a null monitor or monitor device, are ignored; a match
        // redraws both values and sync markers.
        if ((deviceMonitor != null) && (deviceMonitor.device != null) && device.id.equals(deviceMonitor.device.id)) {
            SpLogger.logDebug("MdbfacerecogActivity", "s:" + s);
            refreshSettings();
            refreshItemStates();
        }
    }

    @Override
    public void onAttributesChanged(DeviceMonitor deviceMonitor, List<String> list) {
        // Not filtered by device id; any non-empty change list refreshes only the sync markers.
        if (list != null && !list.isEmpty()) {
            refreshItemStates();
        }
    }

    @Override
    public void onConnectState(DeviceMonitor deviceMonitor, DeviceConnectState deviceConnectState, String id, Querying.QueryResultType resultType) {
        // Redraws only the sync markers, and only for this screen's device.
        if (deviceMonitor.device.id.equals(device.id)) {
            refreshItemStates();
        }
    }

    /**
     * Builds the row text from a list of group flags. Null gives the default family-and-strangers
     * text. Otherwise the text starts with the facerecog_msg prefix and each known flag appends a
     * separator and its name; unknown flags are skipped and duplicates appear twice.
     */
    private String buildStatusText(List<Integer> presents) {
        try {
            if (presents == null) {
                return ResourceUtils.getString(R.string.facerecog_msg_content_family_stranger);
            }
            StringBuilder contentBuilder = new StringBuilder();
            contentBuilder.append(ResourceUtils.getString(R.string.facerecog_msg));
            for (int i = 0; i < presents.size(); i++) {
                int flag = presents.get(i);
                switch (flag) {
                    case 0://陌生人
                        contentBuilder.append(ResourceUtils.getString(R.string.facerecog_msg_slash));
                        contentBuilder.append(ResourceUtils.getString(R
                                .string.visitor_stranger_name));
                        break;
                    case 1://家人
                        contentBuilder.append(ResourceUtils.getString(R.string.facerecog_msg_slash));
                        contentBuilder.append(ResourceUtils.getString(R
                                .string.facerecog_msg_family));
                        break;
                    case 100:
                        contentBuilder.append(ResourceUtils.getString(R.string.facerecog_msg_slash));
                        contentBuilder.append(ResourceUtils.getString(R
                                .string.facerecog_msg_neighbor));
                        break;
                    case 101: //物业
                        contentBuilder.append(ResourceUtils.getString(R.string.facerecog_msg_slash));
                        contentBuilder.append(ResourceUtils.getString(R
                                .string.facerecog_msg_property));
                        break;
                    case 102: //保姆
                        contentBuilder.append(ResourceUtils.getString(R.string.facerecog_msg_slash));
                        contentBuilder.append(ResourceUtils.getString(R
                                .string.facerecog_msg_housekeeping));
                        break;
                    case 103: //快递员
                        contentBuilder.append(ResourceUtils.getString(R.string.facerecog_msg_slash));
                        contentBuilder.append(ResourceUtils.getString(R
                                .string.facerecog_msg_courier));
                        break;
                    case 104: //朋友
                        contentBuilder.append(ResourceUtils.getString(R.string.facerecog_msg_slash));
                        contentBuilder.append(ResourceUtils.getString(R
                                .string.facerecog_msg_friend));
                        break;
                    default:
                        break;
                }
            }
            // Every name was appended with a leading separator, so removing the first occurrence
            // leaves separators only between names. Example: flags [0, 1] build prefix, separator,
            // stranger name, separator, family name, which becomes prefix, stranger name,
            // separator, family name. An empty list leaves just the prefix.
            String content = contentBuilder.toString().replaceFirst(ResourceUtils.getString(R.string.facerecog_msg_slash), "");
            // Text longer than 12 characters is cut to its first 12 followed by "...", so a
            // 15-character result becomes 12 characters plus the ellipsis.
            if (content.length() > 12) {
                content = content.substring(0, 12) + "...";
            }
            return content;
        } catch (Exception e) {
            SpLogger.logDebug("MdbfacerecogActivity", e.getMessage());
            return ResourceUtils.getString(R.string.facerecog_msg_content_family_stranger);
        }
    }

}
