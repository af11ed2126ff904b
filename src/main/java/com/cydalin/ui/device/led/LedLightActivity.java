/*
 * Drives the detail screen of an LED light. It draws the last accepted status into a power button,
 * three mode layouts, a hue or colour-temperature dial and a brightness bar, and sends user
 * changes to the device. Each payload arrives through updateRealTimeStatus or updateConnectState.
 * LedLightController filters it, and an accepted payload is stored in ledState and drawn by
 * applyStatus. User handlers read ledState, so listeners are attached only once the first payload
 * is applied. Most control commands start the controller's status guard, so colour and brightness
 * reports that arrive shortly after a local change do not overwrite it.
 */
package com.cydalin.ui.device.led;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.light.LedLightDevice;
import com.cydalin.spotmau.dev.light.payload.LedLightStatus;
import com.cydalin.ui.device.activity.BaseDeviceDetailActivity;
import com.cydalin.ui.device.view.ColorCircleView;
import com.cydalin.ui.device.view.ColorRotateView;
import com.cydalin.ui.room.util.RoomUtils;

import java.util.List;

public class LedLightActivity extends BaseDeviceDetailActivity implements View.OnClickListener, View.OnTouchListener, ColorRotateView.ProgressChangeListener {

    private LedLightDevice lightDevice;
    /**
     * Last payload accepted by applyStatus. Handlers compare status against 0 (off) and read mode
     * as 1 colour, 2 white or 3 stream.
     */
    private LedLightStatus ledState;

    private View whiteModeLayout;
    private View colorModeLayout;
    private View streamModeLayout;
    private Button onOffButton;
    private TextView stateText;
    private SeekBar brightnessBar;
    private ImageView seekbarLowIcon;
    private ImageView seekbarHighIcon;

    private ColorRotateView colorRotateView;
    private ColorCircleView colorCircleView;
    private ImageView colorBackgroundImage;
    private ImageView chooseColorImage;

    private LedLightController ledController;
    /**
     * Cleared by initHelper the first time a payload is applied, so the listeners are attached
     * exactly once.
     */
    private boolean listenersUnbound = true;

    private ResultCallback<Boolean> resultCallback = new ResultCallback<Boolean>() {
        @Override
        public void onResultCallback(int code, Boolean data) {
            // Every command result goes to the controller, which shows a failure message for any
            // code other than 200.
            ledController.onControlResult(code);
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Ignores the release while the light reports off.
            if (ledState != null && ledState.status == 0) {
                return;
            }
            // Starts the guard before sending, so updates to the hue and brightness keys that
            // arrive within two seconds are not drawn over the new bar position.
            ledController.startStatusGuard();
            SpLogger.logDebug("led", "progress = " + seekBar.getProgress());
            // In white mode the bar sets the white level. In colour or stream mode it sets the
            // colour brightness. Any other mode sends nothing.
            if (ledState.mode == 2) {
                lightDevice.setWhiteLevels(seekBar.getProgress(), 500, resultCallback);
            } else if (ledState.mode == 1 || ledState.mode == 3) {
                lightDevice.setBrightness((seekBar.getProgress()), 500, resultCallback);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    };

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_led_light;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public DeviceBase getDevice() {
        return lightDevice;
    }

    @Override
    protected void loadDeviceFromIntent() {
        super.loadDeviceFromIntent();
        // The controller needs the device, so it is built here, before any status can arrive.
        lightDevice = (LedLightDevice) device;
        ledController = new LedLightController(lightDevice, this);
    }

    public String registerListeners() {
        return "状态=" + ledState.status + " mode=" + ledState.mode + "  hue_h=" + ledState.hue_h + "  hue_bris="
                + ledState.hue_bris + "  white_bris=" + ledState.white_bris + "  white_ct=" + ledState.white_ct;
    }

    @Override
    public void onClick(View v) {
        // Users who cannot manage the device in its room get a toast, and the command and the
        // guard are skipped.
        if (!RoomUtils.isManageable(lightDevice)) {
            ToastUtil.showShort(this, R.string.device_no_permission);
            return;
        }

        if (v.getId() == R.id.btn_on_off) {
            // Requests power on exactly when the cached status is 0. Any other status requests
            // off.
            boolean wantOn = ledState.status == 0;
            setPower(wantOn);
        }
        // The guard starts for every click from a user who can manage the device, including clicks
        // on views other than the power button.
        ledController.startStatusGuard();
    }

    /**
     * Reused for every touch event, and refilled with the view's bounds each time.
     */
    private Rect touchRect = new Rect();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only a release inside the touched layout selects its mode
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The drawing rect is in the view's own coordinates, which match event.getX and getY.
            // A finger lifted outside the layout therefore selects nothing.
            v.getDrawingRect(touchRect);
            if (touchRect.contains((int) event.getX(), (int) event.getY())) {
                switch (v.getId()) {
                    case R.id.layout_white:
                        selectMode(2);
                        break;
                    case R.id.layout_color:
                        selectMode(1);
                        break;
                    case R.id.layout_stream:
                        selectMode(3);
                        break;
                }
            }
        }
        // Returning false leaves the event unconsumed, so the layout still handles its own pressed
        // and click behaviour.
        return false;
    }

    private void selectMode(int mode) {
        // Mode changes are ignored while the light is off. A null ledState still reaches the
        // controller.
        if (ledState != null && ledState.status == 0) {
            return;
        }
        ledController.sendMode(mode);
    }

    @Override
    public void bindViews() {
        super.bindViews();
        onOffButton = (Button) findViewById(R.id.btn_on_off);
        stateText = (TextView) findViewById(R.id.text_state);
        brightnessBar = (SeekBar) findViewById(R.id.seekbar_bris);
        seekbarLowIcon = (ImageView) findViewById(R.id.seekbar_low);
        seekbarHighIcon = (ImageView) findViewById(R.id.seekbar_high);

        streamModeLayout = findViewById(R.id.layout_stream);
        whiteModeLayout = findViewById(R.id.layout_white);
        colorModeLayout = findViewById(R.id.layout_color);

        colorRotateView = (ColorRotateView) findViewById(R.id.layout_color_rotate);
        colorBackgroundImage = (ImageView) findViewById(R.id.view_color_rotate);
        chooseColorImage = (ImageView) findViewById(R.id.view_choose_color);
        colorCircleView = (ColorCircleView) findViewById(R.id.view_color_circlr);
    }

    /**
     * Called from applyStatus for every payload. The flag makes only the first call attach
     * listeners, so a screen that never gets a status has no working controls.
     */
    private void initHelper() {
        if (listenersUnbound) {
            listenersUnbound = false;
            onOffButton.setOnClickListener(this);
            whiteModeLayout.setOnTouchListener(this);
            colorModeLayout.setOnTouchListener(this);
            streamModeLayout.setOnTouchListener(this);
            brightnessBar.setOnSeekBarChangeListener(seekBarListener);
            colorRotateView.setProgressChangeListener(this);
        }
    }

    private void unregisterListeners() {
        // Puts the screen into its offline look: greyed dial image and thumb, hidden preview
        // circle, disabled controls, and mode buttons shown pressed but not clickable.
        chooseColorImage.setImageResource(R.drawable.colorlight_bg_color_offline);
        colorCircleView.setVisibility(View.GONE);
        stateText.setTextColor(getResources().getColor(R.color.public_color_text_explain));
        brightnessBar.setThumb(getResources().getDrawable(R.drawable.shape_seekbar_round_gray));
        setControlsEnabled(false);
        updateModeSelect(0, true, false);
    }

    private void setModeButtons(boolean isPressed, boolean enable, boolean isClick) {
        colorModeLayout.setPressed(isPressed);
        whiteModeLayout.setPressed(isPressed);
        streamModeLayout.setPressed(isPressed);
        colorModeLayout.setEnabled(enable);
        whiteModeLayout.setEnabled(enable);
        streamModeLayout.setEnabled(enable);
        colorModeLayout.setClickable(isClick);
        whiteModeLayout.setClickable(isClick);
        streamModeLayout.setClickable(isClick);
    }

    public void setModeSelect(View layout) {
        // A disabled layout marks the current mode and also stops the user from picking it again.
        layout.setEnabled(false);
    }

    @Override
    protected void updateRealTimeStatus(JsonPayload2 payload, List<String> changedKeys) {
        if (changedKeys != null) {
            SpLogger.logInfo("led", changedKeys.toString());
        }
        // A missing or remotely disconnected device drops any pending mode change, so its loading
        // dialog closes, and then draws the offline state.
        if (device == null || device.isRemoteDisconnected()) {
            ledController.cancelPendingSet();
            resetOfflineState();
            return;
        }
        // The controller returns false only to skip a stale hue or brightness echo while its guard
        // is active. In every other case the payload is applied.
        boolean statusChanged = ledController.handleStatus(changedKeys);
        if (statusChanged) {
            applyStatus(payload);
        }
    }

    @Override
    protected void updateConnectState(DeviceConnectState connectState, JsonPayload2 statusObj) {
        if (connectState == DeviceConnectState.Disconnected) {
            ledController.cancelPendingSet();
            resetOfflineState();
        } else {
            // Any state other than Disconnected redraws from the given payload. applyStatus
            // handles a null payload by showing a no-state message.
            applyStatus(statusObj);
        }
    }

    private void resetOfflineState() {
        stateText.setText(R.string.led_offline);
        unregisterListeners();
        updatePower(-3);
        updateSignal(-1);
    }

    /**
     * The order matters: ledState must be stored before the listeners and the UI methods read it,
     * and updatePowerUi re-enables the controls before updateModeUi sets their selection.
     */
    private void applyStatus(JsonPayload2 payload) {
        if (payload != null) {
            ledState = (LedLightStatus) payload;
            SpLogger.logDebug("led", registerListeners());
            initHelper();
            updatePowerUi(ledState.status);
            updateModeUi(ledState.mode);
            updatePower(-1);
            updateSignal(ledState.signal);
        } else {
            showMessage(R.string.led_no_state);
            unregisterListeners();
        }
    }

    private void setControlsEnabled(boolean enable) {
        // INVISIBLE, unlike GONE, keeps the dial's space in the layout while it is hidden.
        colorRotateView.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        seekbarHighIcon.setEnabled(enable);
        seekbarLowIcon.setEnabled(enable);
        brightnessBar.setEnabled(enable);
        onOffButton.setEnabled(enable);
        brightnessBar.setEnabled(enable);
    }

    private void updateModeUi(int mode) {
        // Passes status 0 as deviceClose, so an off light shows enabled mode buttons that cannot
        // be clicked.
        updateModeSelect(mode, false, ledState.status == 0);
        // White mode maps the dial to the device's colour-temperature range and the bar to white
        // brightness. Every other mode, stream included, uses a hue dial from 0 to 360 and the
        // colour brightness.
        if (mode == 2) {
            colorCircleView.setColorMode(false);
            colorRotateView.setMode(ColorRotateView.Mode.WHITE);
            colorRotateView.setRange(ledState.ct_min, ledState.ct_max);
            colorRotateView.setProgress(ledState.white_ct);
            brightnessBar.setProgress(ledState.white_bris);
            colorBackgroundImage.setImageResource(R.drawable.colorlight_bg_color_sun);
        } else {
            colorCircleView.setColorMode(true);
            colorRotateView.setMode(ColorRotateView.Mode.COLOR);
            colorRotateView.setRange(0, 360);
            colorRotateView.setProgress(ledState.hue_h);
            brightnessBar.setProgress(ledState.hue_bris);
            colorBackgroundImage.setImageResource(R.drawable.colorlight_bg_color);
        }
        // The dial keeps showing the hue in stream mode (3) but cannot be turned.
        // onDirectionChanged also sends nothing for that mode.
        colorRotateView.setRotateEnable(mode != 3);
    }

    private void updateModeSelect(int mode, boolean tempDisabled, boolean deviceClose) {

        // Lights that report white only hide all three mode layouts, because there is nothing to
        // switch between.
        if (lightDevice != null && lightDevice.isWhiteLight()) {
            colorModeLayout.setVisibility(View.GONE);
            whiteModeLayout.setVisibility(View.GONE);
            streamModeLayout.setVisibility(View.GONE);
            return;
        }

        // tempDisabled (used by the offline look) shows all three buttons pressed but not
        // clickable.
        if (tempDisabled) {
            setModeButtons(true, true, false);
        } else {
            if (!deviceClose) {
                setModeButtons(false, true, true);
                if (mode == 1) {
                    setModeSelect(colorModeLayout);
                } else if (mode == 2) {
                    setModeSelect(whiteModeLayout);
                } else {
                    setModeSelect(streamModeLayout);
                }
            } else {
                setModeButtons(false, true, false);
            }
        }
    }

    private void updatePowerUi(int status) {
        // Enables every control first, then turns the brightness bar back off when the light
        // reports status 0.
        setControlsEnabled(true);
        if (status == 0) {
            colorCircleView.setVisibility(View.GONE);
            onOffButton.setText(R.string.led_btn_open);
            stateText.setText(R.string.led_close);
            stateText.setTextColor(getResources().getColor(R.color.public_color_text_btn));
            chooseColorImage.setImageResource(R.drawable.colorlight_bg_color_off);
            brightnessBar.setEnabled(false);
        } else {
            colorCircleView.setVisibility(View.VISIBLE);
            onOffButton.setText(R.string.led_btn_close);
            stateText.setText(R.string.led_open);
            stateText.setTextColor(getResources().getColor(R.color.public_color_main));
            chooseColorImage.setImageResource(R.drawable.colorlight_choose_color);
            brightnessBar.setEnabled(true);
        }
    }

    private void setPower(boolean powerOn) {
        if (powerOn) {
            lightDevice.queryMode(resultCallback);
        } else {
            lightDevice.queryStatus(resultCallback);
        }
    }

    @Override
    public void onDegreeChanged(float degree) {
        // Recolours the preview circle on every rotation step, without sending anything to the
        // device.
        colorCircleView.setColor(degree);
    }

    @Override
    public void onDirectionChanged(int direction, int progress) {
        if (ledState != null && ledState.status == 0) {
            return;
        }
        SpLogger.logDebug("led", "progress = " + progress + " direct=" + direction);
        // White mode sends the dial value as a colour temperature. Colour mode sends it as hue
        // together with the turn direction. Each one starts the guard, and other modes send
        // nothing.
        if (ledState.mode == 2) {
            lightDevice.setColorTemp(progress, 500, resultCallback);
            ledController.startStatusGuard();
        } else if (ledState.mode == 1) {
            lightDevice.setColorBrightness(progress, direction, 500, resultCallback);
            ledController.startStatusGuard();
        }
    }
}
