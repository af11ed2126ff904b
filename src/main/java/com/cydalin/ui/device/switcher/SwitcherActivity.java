/*
 * Shows a multi-channel wall switch and sends the user's commands for it through a
 * SwitcherPresenter. onCreate creates the presenter and has it load the device named by the
 * "deviceId" extra. The SwitcherView callbacks then feed the screen: onDeviceLoaded and
 * onDeviceChanged build the titles and the channel grid, onPayload pushes live status into the
 * grid and status bar, and showOffline and showOnline turn the controls off and on. Taps on grid
 * items, the night light and the all-on and all-off buttons go back to the presenter, which
 * onPause and onResume pause and resume.
 */
package com.cydalin.ui.device.switcher;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import app.base.BasePresenter;
import com.cydalin.business.device.switcher.SwitcherPresenter;
import com.cydalin.business.device.switcher.SwitcherView;
import com.cydalin.business.device.switcher.bean.SwitchStatus;
import com.cydalin.business.device.switcher.bean.SwitchStatus.Channel;
import com.cydalin.business.device.switcher.bean.SwitcherDevice;
import com.cydalin.business.family.manager.FamilyManager;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.core.model.Zone;
import com.cydalin.core.command.bean.ResPayload;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.device.manage.DeviceDialogs;
import com.cydalin.ui.device.view.DeviceStatusView;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.GpbDisconnectHint;
import com.cydalin.ui.view.GridSwitchListener;
import com.cydalin.ui.view.SwitchGridLayout;
import com.cydalin.ui.view.SwitchGridView;
import com.cydalin.ui.view.TitlebarButton;
import com.cydalin.ui.view.TitlebarClickListener;

import java.util.List;
import com.cydalin.spotmau.R;

public class SwitcherActivity extends BaseSpotmauActivity implements SwitcherView {
    private CustomTitlebar titlebar;
    /**
     * Built on the first tap of the right title-bar image and reused after that, so the menu keeps
     * the device the presenter held at that moment.
     */
    ListPopupWindow popupWindow;

    private SwitchGridLayout gridLayout;
    private LinearLayout familyLayout;
    private TextView nameText;
    private TextView subtitleText;
    private Button powerOnButton;
    private Button powerOffButton;
    private DeviceStatusView statusView;

    private TextView hintText;
    SwitcherPresenter presenter;
    private GpbDisconnectHint disconnectHint;

    /**
     * Only the signal comes from the payload; the power indicator is always given -1 here,
     * whatever the status holds.
     */
    private void updateStatus(SwitchStatus status) {
        statusView.setSignal(status.signal);

        //power related
        statusView.setPower(-1);
    }

    private void showDeviceName(Zone zone) {

        String zoneName = (zone != null && zone.name != null) ? zone.name : getString(R.string.default_switch_name);
        nameText.setText(zoneName);
    }

    /**
     * Sets each grid item's checked state from its channel, where status 1 means checked and any
     * other value unchecked. With a null channels list every channel is refreshed; otherwise only
     * channels whose channel_status value is in the list change, and the rest keep their state. A
     * null status returns before anything changes, night light included; a missing grid view skips
     * only the channel loop.
     */
    private void updateChannels(SwitchStatus status, List<String> channels) {
        if (status == null) {
            return;
        }
        SwitchGridView gridView = gridLayout.getSwitchGridView();
        if (gridView != null) {
            // Reads channels by index up to channel_num, so getChannels() must hold at least that
            // many entries or get(i) throws.
            for (int i = 0; i < status.channel_num; ++i) {
                Channel ch = status.getChannels().get(i);
                if (channels == null || channels.contains(ch.channel_status)) {
                    gridView.setChecked(i, 1 == ch.status);
                }
            }
        }
        boolean nightLightStatus = 1 == status.light_status;
        gridLayout.setNightLightStatus(nightLightStatus);
    }

    /**
     * Adds one unchecked item per channel, named by the gpb_switch string plus a 1-based number,
     * so a three-channel device gets that text followed by 1, 2 and 3; with zero channels only the
     * mode is set.
     */
    private void initChannels(SwitcherDevice device) {
        if (device.getChannelNumber() > 0) {
            for (int i = 0; i < device.getChannelNumber(); ++i) {
                String name = this.getResources().getString(R.string.gpb_switch) + (i + 1);
                gridLayout.getSwitchGridView().addItem(name, i, 0);
                gridLayout.getSwitchGridView().setChecked(i, false);
            }
        }
        gridLayout.setMode(1);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_switcher;
    }

    /**
     * Drops the message once the activity is finishing.
     */
    public void showMessage(String s) {
        if(!isFinishing()) {
            updateLoadingMessage(s);
        }
    }

    /**
     * Maps error codes to messages: -3 to connection_error, -2 to device_not_online, -1 to
     * request_time_out; any other code shows nothing.
     */
    @Override
    public void onError(int errorCode) {
        switch (errorCode) {
            case -3:
                showMessage(getString(R.string.connection_error));
                break;
            case -2:
                showMessage(getString(R.string.device_not_online));
                break;
            case -1:
                showMessage(getString(R.string.request_time_out));
                break;
            default:
                break;
        }
    }

    public void refreshStatus(SwitchStatus status, List<String> channels) {
        if (status != null) {
            updateStatus(status);
            updateChannels(status, channels);
        }

    }

    private void updateTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titlebar.setTitleTxt(title);
        } else {
            titlebar.setTitleTxt(getString(R.string.default_device_name));
        }
    }

    /**
     * The message must be shown before finish(), because showMessage checks isFinishing and would
     * drop it afterwards.
     */
    private void exitOnError() {
        showMessage(getString(R.string.fail));
        finish();
    }

    /**
     * A null device closes the screen through exitOnError. Otherwise title, room name and grid are
     * built, and the controls are disabled at once if the presenter reports the device offline.
     */
    public void onDeviceLoaded(SwitcherDevice device) {
        if (device == null) {
            exitOnError();
        } else {
            updateTitle(device.name);
            showDeviceName(device.group);
            initChannels(device);
            if (!presenter.isOnline()) {
                showOffline();
            }
        }
    }

    @Override
    public void onDeviceChanged(Device device) {
        this.onDeviceLoaded((SwitcherDevice) device);
    }

    @Override
    public void onPayload(ResPayload payload, List channels) {
        // Casts without a check, so the payload must be a SwitchStatus; the raw list becomes the
        // channel filter for updateChannels.
        this.refreshStatus((SwitchStatus) payload, channels);
    }

    @Override
    public void initViews() {
        titlebar = (CustomTitlebar) findViewById(R.id.switcher_titlebar);
        titlebar.setTitleWithRightImage(getString(R.string.default_device_name), R.drawable.comment_icon_setting);
        titlebar.setButtonOnClickCallback(new TitlebarClickListener() {
            @Override
            public void onButtonClick(TitlebarButton button, View view) {
                switch (button) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RightimgBtn:
                        if (popupWindow == null) {
                            popupWindow = DeviceDialogs.createMoreMenu(SwitcherActivity.this, view, presenter.getDevice());
                        }
                        popupWindow.show();
                        break;
                    default:
                        break;
                }
            }
        });

        //Grid
        gridLayout = (SwitchGridLayout) findViewById(R.id.relative_layout_gridview);
        // gridListener is set by a field initializer, so it already exists when initViews runs.
        gridLayout.setOnTouchClickListener(gridListener);

        //Family
        familyLayout = (LinearLayout) findViewById(R.id.location);
        nameText = (TextView) findViewById(R.id.switcher_zone_name);
        subtitleText = (TextView) findViewById(R.id.switcher_zone_subtitle);
        familyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Room settings open only when FamilyManager grants permission; otherwise the tap
                // does nothing.
                if (FamilyManager.hasPermission()) {
                    AppNavigator.openRoomSettings(SwitcherActivity.this, presenter.getDevice().id);
                }
            }
        });

        powerOnButton = (Button) findViewById(R.id.switch_control_on);
        powerOffButton = (Button) findViewById(R.id.switch_control_off);
        powerOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) {
                    presenter.turnOnAll();
                }
            }
        });
        powerOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) {
                    presenter.turnOffAll();
                }
            }
        });

        //battery and signal
        statusView = (DeviceStatusView) findViewById(R.id.sgws_status_layout);

        hintText = (TextView) findViewById(R.id.switcher_hint_gridview);
        disconnectHint = (GpbDisconnectHint) findViewById(R.id.switcher_device_state);
    }

    /**
     * Refreshes title, room name and grid labels. Labels are read by index from the presenter's
     * device, for as many channels as the passed device reports; a missing grid view skips only
     * the labels.
     */
    public void refreshDeviceInfo(SwitcherDevice device) {
        updateTitle(device.name);
        this.showDeviceName(device.group);
        SwitchGridView gridView = gridLayout.getSwitchGridView();
        if (gridView != null) {
            for (int i = 0; i < device.getChannelNumber(); ++i) {
                gridView.setItemName(i, presenter.getDevice().getChannelName(i));
            }
        }
    }

    /**
     * Disables the grid and both buttons, gives the status view power -3 and signal -1, and shows
     * the hint text.
     */
    @Override
    public void showOffline() {
        gridLayout.disable();
        powerOnButton.setEnabled(false);
        powerOffButton.setEnabled(false);
        statusView.setPower(-3);
        statusView.setSignal(-1);
        hintText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDeviceUpdated(Device device) {
        this.refreshDeviceInfo((SwitcherDevice) device);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * Re-enables both buttons and hides the hint if it is showing; the grid's enabled state is not
     * touched here.
     */
    @Override
    public void showOnline() {
        if (!powerOnButton.isEnabled()) {
            powerOnButton.setEnabled(true);
        }
        if (!powerOffButton.isEnabled()) {
            powerOffButton.setEnabled(true);
        }
        if (hintText.isShown()) {
            hintText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate; a missing extra passes null to loadDevice.
        String deviceId = getIntent().getStringExtra("deviceId");
        presenter = new SwitcherPresenter(this);
        presenter.loadDevice(deviceId);
    }

    @Override
    protected void onDestroy() {
        disconnectHint.clearListener();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        presenter.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.resume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch the activity itself receives goes to the grid view, whose result says
        // whether it was handled.
        return gridLayout.getSwitchGridView().handleTouchEvent(event);
    }

    private GridSwitchListener gridListener = new GridSwitchListener() {
        @Override
        public void onItemClick(SwitchGridLayout layout, SwitchGridView view, Object data) {
            if (presenter != null) {
                // The item data is cast to an Integer and one is added to form the channel id, so
                // data 0 toggles "ch1" and data 2 toggles "ch3".
                presenter.toggleChannel("ch" + (((Integer) data).intValue() + 1));
            }
        }

        @Override
        public void onNightLightChanged(SwitchGridLayout layout, boolean close) {
            if (presenter != null) {
                // The close flag is not read; every change asks the presenter to toggle the night
                // light.
                presenter.toggleNightLight();
            }
        }
    };

}
