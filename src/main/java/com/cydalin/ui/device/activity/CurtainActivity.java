/*
 * Controls a curtain device. The radio group selects left-open, right-open or both-way layouts,
 * and the up/down type hides the group; each layout has its own position view and one active
 * progress bar. Status strings from the device become an open percentage (100 minus close_per),
 * shown on the current view, the active bar and a status label. Mode changes, connection changes
 * and status updates all end in unregisterListeners, which disables the controls when the device
 * is offline and otherwise refreshes from real-time status. A type change is sent to the device
 * only once a type is already known. Close results come back through CloseResultCallback.
 */
package com.cydalin.ui.device.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.base.BasePresenter;
import com.cydalin.business.device.curtain.CurtainDevice;
import com.cydalin.spotmau.dev.curtain.Curtain.CurtainType;
import com.cydalin.spotmau.dev.curtain.payload.CurtainStatusPayload;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.core.command.bean.ResPayload;
import com.cydalin.ui.device.adapter.DeviceAdapterUtil;
import com.cydalin.ui.device.view.CurtainLRView;
import com.cydalin.ui.device.view.CurtainPositionView;
import com.cydalin.ui.device.view.CurtainSingleView;
import com.cydalin.ui.device.view.CurtainUpDownView;
import com.cydalin.ui.device.view.ProgressView;

import java.util.List;
import com.cydalin.spotmau.R;

/**
 * 窗帘设备
 */
public class CurtainActivity extends BaseDeviceDetailActivity implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup modeGroup;

    private RadioButton leftOpenButton; // 左开

    private RadioButton rightOpenButton; // 右开

    private RadioButton lrOpenButton; // 左右开

    CurtainUpDownView upDownView;

    // 左开布局
    CurtainSingleView leftSingleView;
    // 右开布局
    CurtainSingleView rightSingleView;

    // 左右开布局
    CurtainLRView lrView;

    /**
     * Last applied type. It is null until the first mode is chosen, which keeps onCheckedChanged
     * from sending that first selection back to the device.
     */
    private CurtainType curtainType; // 窗帘类型

    private TextView statusText;

    ProgressView leftProgress; // 左侧进度条，上下模式时也使用
    ProgressView rightProgress; // 右侧进度条

    // 开合百分比，0代表完全关闭，100代表完全打开
    private int openPercent = 0;

    /**
     * Starts as null, because leftProgress is unassigned when fields initialise. The mode handlers
     * set it, and updateOpenPercent and unregisterListeners skip it while it is null.
     */
    private ProgressView activeProgress = leftProgress; // 处于工作态的进度指示条

    /**
     * Position view for the current type. setViewPercent, updateOpenPercent and stopCurrentView do
     * nothing while it is null.
     */
    private CurtainPositionView currentView = null;

    @Override
    public BasePresenter getPresenter() {
        // This screen uses no presenter.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_curtain;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no device there is nothing to control, so a timeout toast is shown and the activity
        // closes before initialisation is attempted.
        if (device == null) {
            ToastUtil.show(this, R.string.curtain_init_timeout);
            finish();
            return;
        }

        // 一次性初始化设备
        if (!((CurtainDevice) device).initialized) {
            ((CurtainDevice) device).initialize(new DeviceReadyCallback(this));
        }
    }

    @Override
    public void initViews() {
        super.initViews();

        modeGroup = (RadioGroup) findViewById(R.id.radioGroup);
        // Set before any radio is checked, so a later setChecked from showCurtainType also runs
        // onCheckedChanged.
        modeGroup.setOnCheckedChangeListener(this);

        leftOpenButton = (RadioButton) findViewById(R.id.radio_left);
        rightOpenButton = (RadioButton) findViewById(R.id.radio_right);
        lrOpenButton = (RadioButton) findViewById(R.id.radio_lr);

        leftProgress = (ProgressView) findViewById(R.id.left_progress_view);
        leftProgress.setOnProgressChangedListener(new ProgressChangedListener(this));

        rightProgress = (ProgressView) findViewById(R.id.right_progress_view);
        rightProgress.setOnProgressChangedListener(new ProgressChangedListener(this));

        upDownView = (CurtainUpDownView) findViewById(R.id.curtain_upDown_view);
        lrView = (CurtainLRView) findViewById(R.id.curtain_LR_view);

        leftSingleView = (CurtainSingleView) findViewById(R.id.curtain_leftsingle_view);
        rightSingleView = (CurtainSingleView) findViewById(R.id.curtain_rightsingle_view);

        statusText = (TextView) findViewById(R.id.curtain_status_text);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        final CurtainType newType;
        // Left-open makes the right bar active through updateLocationView; right-open and both-way
        // make the left bar active through updateTitle.
        switch (checkedId) {

            case R.id.radio_left:
                currentView = leftSingleView;
                activeProgress = rightProgress;
                updateLocationView();
                showLeftSingleView();
                newType = CurtainType.LeftOpen;
                break;
            case R.id.radio_right:
                currentView = rightSingleView;
                activeProgress = leftProgress;
                updateTitle();
                showRightSingleView();
                newType = CurtainType.RightOpen;
                break;
            case R.id.radio_lr:
                currentView = lrView;
                activeProgress = leftProgress;
                updateTitle();
                showLRView();
                newType = CurtainType.LROpen;
                break;
            default:
                // An unknown id keeps the current views and only records LROpen.
                newType = CurtainType.LROpen;
                break;
        }

        // 窗帘类型发生变化时才发送给设备
        if (curtainType != null && !curtainType.equals(newType)) {
            sendCurtainType(newType);
        }

        // Example: on first load showCurtainType(RightOpen) checks the radio while curtainType is
        // null, so nothing is sent. A later tap on left-open differs from RightOpen and sends
        // LeftOpen.
        curtainType = newType;
        // 刷新状态显示
        unregisterListeners();
    }

    private void updateLocationView() {

        rightProgress.setVisibility(View.VISIBLE);
        leftProgress.setVisibility(View.GONE);
        activeProgress = rightProgress;
    }

    private void updateTitle() {
        leftProgress.setVisibility(View.VISIBLE);
        rightProgress.setVisibility(View.GONE);
        activeProgress = leftProgress;
    }

    private void sendCurtainType(final CurtainType newType) {
        // The local curtainType is updated right after this call, without waiting for
        // CurtainTypeResultCallback.
        if (device != null) {
            ((CurtainDevice) device).setCurtainType(newType, new CurtainTypeResultCallback(this));
        }
    }

    /**
     * 显示左侧的view
     */
    private void showLeftSingleView() {
        leftSingleView.setVisibility(View.VISIBLE);
        lrView.setVisibility(View.GONE);
        upDownView.setVisibility(View.GONE);
        rightSingleView.setVisibility(View.GONE);

    }

    /**
     * 显示右侧的view
     */
    private void showRightSingleView() {
        rightSingleView.setVisibility(View.VISIBLE);
        lrView.setVisibility(View.GONE);
        leftSingleView.setVisibility(View.GONE);
        upDownView.setVisibility(View.GONE);

    }

    /**
     * 显示左右开视图
     */
    private void showLRView() {
        lrView.setVisibility(View.VISIBLE);
        leftSingleView.setVisibility(View.GONE);
        rightSingleView.setVisibility(View.GONE);
        upDownView.setVisibility(View.GONE);
    }

    /**
     * 显示上下开视图
     */
    private void showUpDownView() {
        upDownView.setVisibility(View.VISIBLE);
        lrView.setVisibility(View.GONE);
        leftSingleView.setVisibility(View.GONE);
        rightSingleView.setVisibility(View.GONE);

    }

    /**
     * For the three radio types only the radio is checked, and the group's change listener then
     * swaps views, bars and type. UpDownOpen has no radio, so it sets the type, view and left bar
     * directly, hides the group and refreshes status.
     */
    void showCurtainType(CurtainType curtainType) {
        Logger.info("CurtainActivity", "curtainType=" + curtainType);
        switch (curtainType) {
            case LeftOpen:
                currentView = leftSingleView;
                modeGroup.setVisibility(View.VISIBLE);
                // If that radio is already checked, no change event fires and the views stay as
                // they are.
                leftOpenButton.setChecked(true);
                break;
            case RightOpen:
                currentView = rightSingleView;
                modeGroup.setVisibility(View.VISIBLE);
                rightOpenButton.setChecked(true);
                break;
            case LROpen:
                currentView = lrView;
                modeGroup.setVisibility(View.VISIBLE);
                lrOpenButton.setChecked(true);
                break;
            case UpDownOpen:
                this.curtainType = CurtainType.UpDownOpen;
                currentView = upDownView;
                showUpDownView();
                modeGroup.setVisibility(View.GONE);
                updateTitle();
                unregisterListeners();
                return;
        }
    }

    final void setViewPercent(int percent) {
        // Reached from CloseResultCallback once the device accepts a close command.
        if (currentView != null) {
            currentView.moveToPercent(percent);
        }
    }

    private void setControlsEnabled(boolean enabled) {
        leftOpenButton.setEnabled(enabled);
        rightOpenButton.setEnabled(enabled);
        lrOpenButton.setEnabled(enabled);
    }

    /**
     * 发送关闭的百分比
     *
     * @param percent 百分比
     */
    void sendOpenPercent(final int percent) {
        ((CurtainDevice) device).setClosePercent(percent, new CloseResultCallback(this, percent));
    }

    private void setStatusText(int resId, int colorId) {
        statusText.setText(resId);
        statusText.setTextColor(ResourceUtils.getColor(colorId));
    }

    private void updateStatusText(int openStatus) {
        // 0 or below shows as closed; for example 0 shows closed and 1 shows open.
        if (openStatus <= 0) {
            setStatusText(R.string.curtain_status_close, R.color.curtain_close_color);
        } else {
            setStatusText(R.string.curtain_status_open, R.color.product_focus_color);
        }
    }

    private void updateOpenPercent(CurtainType curtainType, int percent) {
        Logger.info("CurtainActivity", "curtainType=" + curtainType + " openPercent=" + percent);
        if (currentView != null) {
            currentView.setPercent(percent);
        }
        if (activeProgress != null) {
            activeProgress.setProgress(percent);
        }
        updateStatusText(percent);
    }

    /**
     * 刷新实时数据
     */
    private void refreshRealTimeStatus() {
        String status = device.getRealTimeStatus();
        Logger.info("CurtainActivity", "updateStatusUIOnline:status=" + status);
        // An empty status string keeps the last openPercent, which is 0 at start and so shows as
        // closed.
        if (!TextUtils.isEmpty(status)) {
            CurtainStatusPayload payload = parseRealTimeStatus(status);
            int percent = calcOpenPercent(payload);
            // -1 means there was no payload, so the previous percent stays.
            if (percent != -1) {
                openPercent = percent;
            }

            if (payload != null) {
                setSignal(payload.signal);
            }
        }
        updateOpenPercent(curtainType, openPercent);
    }

    /**
     * 解析窗帘实时状态
     *
     * @param status 状态string
     * @return 窗帘实时状态对象
     */
    private CurtainStatusPayload parseRealTimeStatus(String status) {
        CurtainStatusPayload payload = (CurtainStatusPayload)
                device.transformRealTimeStatus(status);
        return payload;
    }

    private int calcOpenPercent(CurtainStatusPayload payload) {
        if (payload != null) {
            // The device reports the closed share; for example close_per 25 gives 75 percent open.
            return 100 - payload.close_per;
        }
        return -1;
    }

    private void registerListeners() {
        CurtainDevice newDevice = (CurtainDevice) device;
        // Asks the device for fresh status; the reply goes to RealtimeStatusCallback.
        newDevice.requestStatus(new RealtimeStatusCallback(this));
    }

    /**
     * Central refresh point. It runs after a mode change, a connection change and a status update,
     * and from showCurtainType for the up/down type.
     */
    void unregisterListeners() {
        // 设备离线时：电量置为未知，信号置为0，停止当前视图，禁用控件，状态设置为未知
        if (DeviceAdapterUtil.isOffline(device)) {
            setPower(-2);
            setSignal(0);
            // 停止当前view
            stopCurrentView();
            setControlsEnabled(false);
            if (activeProgress != null) {
                activeProgress.setEnabled(false);
            }
            setStatusText(R.string.curtain_status_unknown, R.color.curtain_close_color);
        } else {
            setPower(-1);
            refreshRealTimeStatus();
            setControlsEnabled(true);
            if (activeProgress != null) {
                activeProgress.setEnabled(true);
            }
        }
    }

    /**
     * 停止当前处于工作状态的view
     */
    private void stopCurrentView() {
        if (currentView != null) {
            currentView.stop();
        }
    }

    @Override
    protected void onConnectStateChanged(DeviceConnectState connectState, ResPayload resPayload) {
        Logger.info("CurtainActivity", "onDevConnectChanged...");
        unregisterListeners();
    }

    @Override
    protected void onStatusPayloadUpdated(ResPayload resPayload, List<String> urlList) {
        Logger.info("CurtainActivity", "onRealtimeStatus:" + resPayload);
        // Zero width on both bars means layout has not run yet, so fresh status is requested from
        // the device instead of being drawn now. Otherwise the device's current real-time status
        // is applied at once.
        if (rightProgress.getWidth() <= 0 && leftProgress.getWidth() <= 0) {
            registerListeners();
        } else {
            unregisterListeners();
        }

    }

    /**
     * 左侧进度条布局完成后显示窗帘类型
     */
    void applyTypeWhenLaidOutLeft(final CurtainType curtainType) {
        // Defers showCurtainType until the left bar has been laid out. The listener removes itself
        // after the first pass, so the type is applied once.
        leftProgress.getViewTreeObserver().addOnGlobalLayoutListener(new LeftLayoutListener(this, curtainType));

    }

    @Override
    public Device getCurrentDevice() {
        return device;
    }

    /**
     * 右侧进度条布局完成后显示窗帘类型
     *
     * @param curtainType 窗帘类型
     */
    void applyTypeWhenLaidOutRight(final CurtainType curtainType) {
        // Same as the left variant, but it waits for the right bar's layout pass.
        rightProgress.getViewTreeObserver().addOnGlobalLayoutListener(new RightLayoutListener(this, curtainType));
    }
}
