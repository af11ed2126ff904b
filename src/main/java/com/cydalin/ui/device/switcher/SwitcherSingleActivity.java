/*
 * Shows a one-channel switch as a lamp icon, a status text and a single toggle button, and
 * forwards taps to a SwitcherPresenter. onCreate creates the presenter and has it load the device
 * named by the "deviceId" extra. The SwitcherView callbacks then fill in title and room name
 * (onDeviceLoaded, onDeviceChanged, onDeviceUpdated), redraw the lamp from live status (onPayload)
 * and disable or re-enable the button (showOffline, showOnline). Both the icon and the button ask
 * the presenter to toggle channel "ch1", and the lifecycle methods pause and resume the presenter.
 */
package com.cydalin.ui.device.switcher;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.cydalin.ui.view.TitlebarButton;
import com.cydalin.ui.view.TitlebarClickListener;

import java.util.List;
import com.cydalin.spotmau.R;

public class SwitcherSingleActivity extends BaseSpotmauActivity implements SwitcherView {
    private CustomTitlebar titlebar;
    /**
     * Created on the first tap of the right title-bar image and reused after that, holding the
     * device the presenter had at that moment.
     */
    ListPopupWindow popupWindow;

    private ImageView powerIcon;
    private TextView statusText;
    private Button powerButton;
    private LinearLayout familyLayout;
    private TextView nameText;
    private TextView subtitleText;
    private DeviceStatusView statusView;

    /**
     * Assigned in onCreate; the click listeners still check it for null before use.
     */
    SwitcherPresenter presenter;
    private GpbDisconnectHint disconnectHint;

    /**
     * The signal comes from the payload, while the power indicator is always given -1 here.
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
     * Only the first channel drives the view. Status 1 shows the on icon, on text and on colour,
     * with a turn-off label on the button; any other value shows the off set with a turn-on label.
     * The channels filter is not read, and a null or empty channel list leaves the view unchanged.
     */
    private void updateChannels(SwitchStatus status, List<String> channels) {
        if (status == null || status.getChannels() == null || status.getChannels().size() == 0) {
            return;
        }
        Channel ch = status.getChannels().get(0);
        if (1 == ch.status) {
            powerIcon.setImageResource(R.drawable.light_on_icon);
            statusText.setText(R.string.turn_on_status);
            statusText.setTextColor(getResources().getColor(R.color.switcher_status_on_color));
            powerButton.setText(R.string.turn_off);
        } else {
            powerIcon.setImageResource(R.drawable.light_off_icon);
            statusText.setText(R.string.turn_off_status);
            statusText.setTextColor(getResources().getColor(R.color.switcher_status_off_color));
            powerButton.setText(R.string.turn_on);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_switcher_single;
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
     * request_time_out; other codes show nothing.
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
     * The message goes out before finish(), since showMessage ignores calls once isFinishing is
     * true.
     */
    private void exitOnError() {
        showMessage(getString(R.string.fail));
        finish();
    }

    /**
     * A null device closes the screen through exitOnError. Otherwise title and room name are set,
     * and showOffline runs at once if the presenter reports the device offline.
     */
    public void onDeviceLoaded(SwitcherDevice device) {
        if (device == null) {
            exitOnError();
        } else {
            updateTitle(device.name);
            showDeviceName(device.group);
            if (!presenter.isOnline()) {
                showOffline();
            }
        }
    }

    @Override
    public void onDeviceChanged(Device device) {
        // Casts without a check, so the device must be a SwitcherDevice.
        this.onDeviceLoaded((SwitcherDevice) device);
    }

    @Override
    public void onPayload(ResPayload payload, List channels) {
        // The payload must be a SwitchStatus; the raw list is passed on but updateChannels does
        // not use it.
        this.refreshStatus((SwitchStatus) payload, channels);
    }

    @Override
    public void initViews() {
        titlebar = (CustomTitlebar) findViewById(R.id.modify_titlebar);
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
                            popupWindow = DeviceDialogs.createMoreMenu(SwitcherSingleActivity.this, view, presenter.getDevice());
                        }
                        popupWindow.show();
                        break;
                    default:
                        break;
                }
            }
        });
        //status
        powerIcon = (ImageView) findViewById(R.id.power_icon);
        // Icon and button send the same request, so either one asks the presenter to toggle "ch1".
        powerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.toggleChannel("ch1");
                }
            }
        });
        statusText = (TextView) findViewById(R.id.power_status);
        powerButton = (Button) findViewById(R.id.power_control_btn);
        powerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.toggleChannel("ch1");
                }
            }
        });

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
                    AppNavigator.openRoomSettings(SwitcherSingleActivity.this, presenter.getDevice().id);
                }
            }
        });

        //battery and signal
        statusView = (DeviceStatusView) findViewById(R.id.sgws_status_layout);


        disconnectHint = (GpbDisconnectHint) findViewById(R.id.switcher_device_state);
    }

    /**
     * Refreshes only the title and the room name.
     */
    public void refreshDeviceInfo(SwitcherDevice device) {
        updateTitle(device.name);
        this.showDeviceName(device.group);
    }

    /**
     * Sets power -3 and signal -1 on the status view, switches the text to the offline string and
     * colour, disables the button and shows the disabled lamp icon.
     */
    @Override
    public void showOffline() {
        statusView.setPower(-3);
        statusView.setSignal(-1);
        statusText.setText(R.string.offline);
        statusText.setTextColor(getResources().getColor(R.color.switcher_status_offline_color));
        powerButton.setEnabled(false);
        powerIcon.setImageResource(R.drawable.light_disable_icon);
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
     * Re-enables only the button; the icon and status text keep their offline look until
     * updateChannels redraws them.
     */
    @Override
    public void showOnline() {
        if (!powerButton.isEnabled()) {
            powerButton.setEnabled(true);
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
        // The base onPause runs first here, and the presenter is paused after it.
        super.onPause();
        presenter.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.resume();
    }

}
