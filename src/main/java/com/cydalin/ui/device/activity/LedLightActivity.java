/*
 * Shows an LED light's state and turns the user's input into commands for it. Status payloads
 * arrive through onConnectStateChanged or onStatusPayloadUpdated and go to applyStatus. On the
 * first payload it attaches the listeners, and on every payload it redraws the switch, mode
 * buttons, rotate view, colour circle and brightness bar. A disconnect or a null payload greys the
 * screen out instead. Input from the switch, mode buttons, rotate view and brightness bar is sent
 * to the LedLight with resultCallback, and results and user actions are reported to the
 * LedLightController. The shared statusPayload decides which command each control sends.
 */
package com.cydalin.ui.device.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BasePresenter;
import com.cydalin.business.device.light.LedLight;
import com.cydalin.business.device.light.bean.LedLightStatusResPayload;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.Logger;
import com.cydalin.core.command.bean.ResPayload;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.ui.device.view.ColorCircleView;
import com.cydalin.ui.device.view.ColorRotateView;
import com.cydalin.ui.device.view.OnProgressChangeListener;
import com.cydalin.ui.device.view.RotateMode;

import java.util.List;
import com.cydalin.spotmau.R;

public class LedLightActivity extends BaseDeviceDetailActivity
        implements View.OnClickListener, View.OnTouchListener, OnProgressChangeListener {

    LedLightController lightController;
    private SeekBar brightnessBar;
    LedLight lightDevice;
    private Activity activity;
    /**
     * 开关按钮
     */
    private Button switchButton;
    /**
     * 开关按钮左侧的文本提示
     */
    private TextView statusText;

    /**
     * Last payload applied by applyStatus, null until the first one arrives. Its status (0 means
     * off) and mode decide what the switch, rotate view and brightness bar send.
     */
    LedLightStatusResPayload statusPayload;
    private ImageView lightIcon;
    private ImageView leftIcon;
    private ColorCircleView colorCircleView;
    private ColorRotateView colorRotateView;
    private ImageView statusImage;
    private ImageView modeImage;
    private View modeViewOne;
    private View modeViewTwo;
    private View modeViewThree;
    /**
     * 是否还需要附加监听(首次附加后置为false)
     */
    private boolean listenersAttached = true;

    // 控制结果回调
    ResultCallback<Boolean> resultCallback = new ControlResultCallback(this);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_led_light;
    }

    @Override
    public void initView() {

        super.initView();
        // Kept so applyStatus can build its toast from this activity.
        activity = this;
        switchButton = (Button) findViewById(R.id.btn_switch);
        statusText = (TextView) findViewById(R.id.tv_status);
        brightnessBar = (SeekBar) findViewById(R.id.sb_brightness);
        lightIcon = (ImageView) findViewById(R.id.iv_lightIcon);
        leftIcon = (ImageView) findViewById(R.id.iv_left_slide_brightness);
        modeViewThree = findViewById(R.id.btn_mode_nature);
        modeViewTwo = findViewById(R.id.btn_mode_Y);
        modeViewOne = findViewById(R.id.btn_mode_R);

        colorRotateView = (ColorRotateView) findViewById(R.id.color_rotate_view);
        modeImage = (ImageView) findViewById(R.id.iv_mode_image);
        statusImage = (ImageView) findViewById(R.id.iv_status_image);
        colorCircleView = (ColorCircleView) findViewById(R.id.color_circle_view);
    }

    @Override
    protected void initDevice() {
        super.initDevice();
        // The cast requires the device loaded by the base class to be a LedLight; any other type
        // throws ClassCastException here.
        lightDevice = (LedLight) device;
        // Later handlers call lightController without a null check, so they depend on this having
        // run first.
        lightController = new LedLightController(lightDevice, this);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * 点击事件响应
     */
    @Override
    public void onClick(View v) {
        // Only the switch button gets this listener, and only after updateLocationView runs inside
        // applyStatus. By then statusPayload is already assigned, so reading it below cannot hit
        // null.
        switch (v.getId()) {
            case R.id.btn_switch:
                // A light with status 0 (off) gets turnOn; any other status gets turnOff, so each
                // tap toggles.
                sendPower(statusPayload.status == 0);
                break;
        }
        // Reported for every click, whatever the view id.
        lightController.onUserAction();
    }

    /**
     * 发送开启/关闭命令
     *
     * @param power true为开启, false为关闭
     */
    private void sendPower(boolean power) {
        if (power) {
            this.lightDevice.turnOn(resultCallback);
        } else {
            this.lightDevice.turnOff(resultCallback);
        }
    }

    @Override
    protected void onConnectStateChanged(DeviceConnectState cs,
                                         ResPayload info) {
        // Only Disconnected resets the controller and greys the UI. Any other state is treated as
        // carrying a status payload.
        if (cs == DeviceConnectState.Disconnected) {
            lightController.reset();
            registerListeners();
        } else {
            applyStatus(info);
        }
    }

    /**
     * 应用当前设备的运行状态(主要部分在更新相关变化部分的UI)
     *
     * @param info 负载对象
     */
    private void applyStatus(ResPayload info) {
        // Without a payload the controls are greyed out, but the previous statusPayload is kept.
        if (info == null) {
            Toast.makeText(activity, activity.getString(R.string.status_res_error),
                    Toast.LENGTH_SHORT).show();
            unregisterListeners();
        } else {
            // The cast requires the payload to be a LedLightStatusResPayload.
            statusPayload = (LedLightStatusResPayload) info;
            Logger.d("led", m());

            // Listeners are attached only after statusPayload is set, so their handlers always
            // find a payload.
            updateLocationView();
            // applyMode re-enables the controls before applyModeInfo sets the mode buttons and
            // slider progress. Calling them in the other order would let the enabling undo the
            // mode-specific state.
            applyMode(statusPayload.status);
            applyModeInfo(statusPayload.mode);
            setPower(-1);
            setSignal(statusPayload.signal);
        }
    }

    /**
     * 调整模式相关的操作视图
     *
     * @param position 要选中的模式
     * @param clear    是否将模式按钮置为不可点击的按下状态
     * @param lights   灯是否处于关闭状态
     */
    private void updateModeSelection(int position, boolean clear,
                                     boolean lights) {
        // When the device reports modes as unsupported, all three buttons are hidden and no other
        // state is touched.
        if (lightDevice != null && lightDevice.isModeUnsupported()) {
            modeViewOne.setVisibility(View.GONE);
            modeViewTwo.setVisibility(View.GONE);
            modeViewThree.setVisibility(View.GONE);
            return;
        }

        // Used by the disconnected path: the buttons show pressed and enabled but ignore clicks.
        if (clear) {
            setModeButtonsState(true, true, false);
        } else {
            // Light on: all three buttons become clickable, then the current one is marked.
            // Position 1 maps to the R button and 2 to the Y button; any other value, including 0
            // or 3, marks the nature button.
            if (!lights) {
                //点亮模式按钮
                setModeButtonsState(false, true, true);

                if (position == 1) {
                    setModeSelect(modeViewOne);
                } else if (position == 2) {
                    setModeSelect(modeViewTwo);
                } else {
                    setModeSelect(modeViewThree);
                }
            }
             else if (lights) {
                //灯关闭的情况下，模式按钮不可点击
                setModeButtonsState(false, true, false);
            }
        }
    }

    /**
     * 设置模式按钮状态
     *
     * @param pressed   按下
     * @param enabled   可用
     * @param clickable 可点击
     */
    private void setModeButtonsState(boolean pressed, boolean enabled, boolean clickable) {
        modeViewOne.setPressed(pressed);
        modeViewTwo.setPressed(pressed);
        modeViewThree.setPressed(pressed);
        modeViewOne.setEnabled(enabled);
        modeViewTwo.setEnabled(enabled);
        modeViewThree.setEnabled(enabled);
        modeViewOne.setClickable(clickable);
        modeViewTwo.setClickable(clickable);
        modeViewThree.setClickable(clickable);
    }

    /**
     * 将某个模式选中
     *
     * @param v 要选中的模式视图
     */
    public void setModeSelect(View v) {
        // Selection is shown by disabling the chosen view. This works only because
        // setModeButtonsState has just enabled all three.
        v.setEnabled(false);
    }

    /**
     * 设置控制视图是否可用
     *
     * @param enabled 是否允许
     */
    private void setControlsEnabled(boolean enabled) {
        // INVISIBLE keeps the rotate view's layout space, where GONE would collapse it.
        colorRotateView.setVisibility(enabled?View.VISIBLE:View.INVISIBLE);
        leftIcon.setEnabled(enabled);
        lightIcon.setEnabled(enabled);
        brightnessBar.setEnabled(enabled);
        switchButton.setEnabled(enabled);
        locationView.loadingDialog.setEnabled(enabled);
        brightnessBar.setEnabled(enabled);
    }

    /**
     * 应用当前开关状态
     *
     * @param status 状态(为0是关闭,其它开启)
     */
    private void applyMode(int status) {
        // Controls are enabled first so that the off branch below can still disable the brightness
        // bar afterwards.
        setControlsEnabled(true);

        if (status == 0) {
            // 隐藏灯光颜色色带小圆
            colorCircleView.setVisibility(View.GONE);
            // 提示文本
            switchButton.setText(R.string.light_open);
            statusText.setText(R.string.light_off);
            statusText.setTextColor(getResources().getColor(R.color.gray_font));
            // 大灯图像
            statusImage.setImageResource(R.drawable.img_light_off);
            // 灰化亮度条并禁用
            Drawable thumb = getResources().getDrawable(R.drawable.ic_origin_progress_thumb_dis);
            brightnessBar.setThumb(thumb);
            // Disabling the bar here, after setControlsEnabled(true), is what keeps it locked
            // while the light is off.
            brightnessBar.setEnabled(false);
        } else {
            // 显示灯光颜色色带小圆
            colorCircleView.setVisibility(View.VISIBLE);
            // 提示文本
            switchButton.setText(R.string.light_close);
            statusText.setText(R.string.light_on);
            statusText.setTextColor(getResources().getColor(R.color.lightColor));
            // 大灯图像
            statusImage.setImageResource(R.drawable.img_light_on);
            // 高亮亮度条
            Drawable thumb = getResources().getDrawable(R.drawable.ic_origin_progress_thumb);
            brightnessBar.setThumb(thumb);
        }
    }

    /**
     * 应用当前模式相关的数据
     *
     * @param mode 灯光模式
     */
    private void applyModeInfo(int mode) {
        // 灯关闭时模式按钮不可点击
        boolean lightOff = this.statusPayload.status == 0;
        // Example: mode 2 with status 0 gives lightOff true, so the buttons are left unpressed,
        // enabled and unclickable.
        updateModeSelection(mode, false, lightOff);
        // Mode 2 drives the rotate view and brightness bar from the white_ct and white_bris
        // fields. Every other mode uses hue_h and hue_bris on a 0 to 360 range.
        if (mode == 2) {
            colorCircleView.setColorMode(false);
            colorRotateView.setMode(RotateMode.WHITE);
            colorRotateView.a(statusPayload.ct_min, statusPayload.ct_max);
            colorRotateView.setProgress(statusPayload.white_ct);

            brightnessBar.setProgress(statusPayload.white_bris);

            modeImage.setImageResource(R.drawable.ic_mode_white);
        } else {
            colorCircleView.setColorMode(true);
            colorRotateView.setMode(RotateMode.COLOR);
            colorRotateView.a(0, 360);
            colorRotateView.setProgress(statusPayload.hue_h);

            brightnessBar.setProgress(statusPayload.hue_bris);

            modeImage.setImageResource(R.drawable.ic_mode_color);
        }
        // Rotation is disabled only in mode 3.
        colorRotateView.setRotateEnable(mode != 3);
    }

    /**
     * 发送不同模式的命令
     */
    private void sendModeCommand(int mode) {
        // 开关状态开启情况下才执行
        if (statusPayload == null || statusPayload.status != 0) {
            // A mode command goes out when there is no payload yet or the light is on; taps on an
            // off light are ignored.
            lightController.switchMode(mode);
        }
    }

    /**
     * Forwards the rotate view's hue to the colour circle without sending anything to the device.
     */
    @Override
    public void onColorChanged(float hueH) {
        // 将色调传递给颜色圆
        colorCircleView.setColor(hueH);
    }

    @Override
    public void onProgressChanged(int direction, int progress) {
        // 开关状态开启情况下才执行
        if (statusPayload == null || statusPayload.status != 0) {
            Logger.d("led", "progress = " + progress + " direct=" + direction);
            // In mode 2 the progress is sent as a colour temperature, and in mode 1 as a hue with
            // the rotation direction. Mode 3 sends nothing from this view.
            if (statusPayload.mode == 2) {
                // 调整色温
                lightDevice.setColorTemperature(progress, 500, resultCallback);
                lightController.onUserAction();
            } else if (statusPayload.mode == 1) {
                // 根据色相调整状态
                lightDevice.setHue(progress, direction, 500, resultCallback);
                lightController.onUserAction();
            }
        }

    }

    /**
     * Builds a log line from the payload fields. It is only called from applyStatus, after
     * statusPayload has been assigned.
     */
    public String m() {
        return "状态=" + statusPayload.status + " mode=" + statusPayload.mode + "  hue_h=" + statusPayload.hue_h + "  hue_bris=" + statusPayload.hue_bris
                + "  white_bris=" + statusPayload.white_bris + "  white_ct=" + statusPayload.white_ct;
    }

    @Override
    protected void onStatusPayloadUpdated(ResPayload resPayload, List<String> changedProperties) {
        if (changedProperties != null) {
            Logger.i("led", changedProperties.toString());
        }

        // 设备已断开时显示断开状态
        if (device == null || device.isRemoteDisconnected()) {
            // A missing or remotely disconnected device takes the same greyed-out path as a
            // Disconnected state change.
            lightController.reset();
            registerListeners();
        } else if (lightController.shouldUpdate(changedProperties)) {
            // Applied only when the controller's shouldUpdate accepts the changed property list.
            applyStatus(resPayload);
        }
    }

    @Override
    public Device getCurrentDevice() {
        return lightDevice;
    }

    /**
     * Reused on every ACTION_UP so that no Rect is allocated per touch.
     */
    private Rect touchRect = new Rect();

    /**
     * 模式切换按钮触摸事件回调方法
     *
     * @param v       视图
     * @param motion  触摸事件
     * @return 始终为false, 不消费触摸事件
     */
    @Override
    public boolean onTouch(View v, MotionEvent motion) {
        // Only a release counts. It must also fall inside the view's own drawing rect, which uses
        // the same view-local coordinates as getX and getY, so a finger dragged off the button
        // sends nothing.
        if (motion.getAction() == MotionEvent.ACTION_UP) {
            // 先获取矩形区域范围，获取判断触摸的点是否在同一范围内
            v.getDrawingRect(touchRect);
            int x = (int) motion.getX();
            int y = (int) motion.getY();

            if (touchRect.contains(x, y)) {
                switch (v.getId()) {
                    case R.id.btn_mode_R:
                        sendModeCommand(1);
                        break;
                    case R.id.btn_mode_Y:
                        sendModeCommand(2);
                        break;
                    case R.id.btn_mode_nature:
                        sendModeCommand(3);
                        break;
                }
            }
        }
        // Returning false leaves the event to the view, so its normal press handling still runs.
        return false;
    }

    /**
     * Sets the disconnected text, then greys every control through unregisterListeners, then
     * updates the base class power and signal indicators.
     */
    private void registerListeners() {
        statusText.setText(R.string.light_disconnected);
        unregisterListeners();
        setPower(-3);
        setSignal(-1);
    }

    private void unregisterListeners() {
        // 大灯图像灰化
        statusImage.setImageResource(R.drawable.img_light_dis);
        colorCircleView.setVisibility(View.GONE);
        statusText.setTextColor(getResources().getColor(R.color.light_dis_color));
        // 灯光调节触摸滑动灰化
        Drawable thumb = getResources().getDrawable(R.drawable.thumb_light_disconnect);
        brightnessBar.setThumb(thumb);
        // This also hides the rotate view and disables the switch and brightness bar.
        setControlsEnabled(false);

        // clear set to true leaves the mode buttons pressed and unclickable; the position argument
        // is ignored on this path.
        updateModeSelection(0, true, false);
    }

    /**
     * 首次附加各控件的监听
     */
    private void updateLocationView() {
        // The flag starts true and is cleared on the first call, so listeners are attached exactly
        // once however many payloads arrive.
        if (listenersAttached) {
            listenersAttached = false;
            // 按钮监听事件绑定
            switchButton.setOnClickListener(this);
            // 模式切换按钮监听
            modeViewTwo.setOnTouchListener(this);
            modeViewOne.setOnTouchListener(this);
            modeViewThree.setOnTouchListener(this);

            // 监听调节亮度的拖动条
            brightnessBar.setOnSeekBarChangeListener(seekBarListener);
            colorRotateView.setProgressChangeListener(this);
        }
    }

    /**
     * 用于监听调节亮度的拖动条事件
     */
    private android.widget.SeekBar.OnSeekBarChangeListener seekBarListener = new BrightnessBarListener(this);

    /**
     * Forwards only the result code of every device command to the controller; the Boolean value
     * is not used.
     */
    static class ControlResultCallback implements ResultCallback<Boolean> {

        final LedLightActivity activity;

        ControlResultCallback(LedLightActivity ledLightActivity) {
            activity = ledLightActivity;
        }

        @Override
        public void onResultCallback(int code, Boolean obj) {
            activity.lightController.onResult(code);
        }
    }

    /**
     * Only onStopTrackingTouch sends a command, so a whole drag produces one brightness command
     * with the final position.
     */
    static class BrightnessBarListener
            implements android.widget.SeekBar.OnSeekBarChangeListener {

        final LedLightActivity activity;

        BrightnessBarListener(LedLightActivity ledLightActivity) {
            activity = ledLightActivity;
        }

        @Override
        public void onProgressChanged(android.widget.SeekBar seekBar, int progress,
                                      boolean fromUser) {
        }

        //开始拖动
        @Override
        public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
        }

        //停止拖动
        @Override
        public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
            // Requires a payload and a light that is not off; otherwise the drag changes only the
            // bar.
            if (activity.statusPayload != null
                    && activity.statusPayload.status != 0) {
                activity.lightController.onUserAction();
                Logger.d("led", "progress = " + seekBar.getProgress());
                // Mode 2 sets white brightness, while modes 1 and 3 set colour brightness. Any
                // other mode value sends nothing, though onUserAction has already been reported.
                if (activity.statusPayload.mode == 2) {
                    // 调整白光亮度
                    activity.lightDevice.setWhiteBrightness(seekBar.getProgress(), 500, activity.resultCallback);
                } else if (activity.statusPayload.mode == 1
                        || activity.statusPayload.mode == 3) {
                    // 根据亮度调整状态
                    activity.lightDevice.setColorBrightness(seekBar.getProgress(), 500, activity.resultCallback);

                }
            }
        }
    }
}
