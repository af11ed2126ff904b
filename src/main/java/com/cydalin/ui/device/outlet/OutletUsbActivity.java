/*
 * A USB outlet screen that acts as the OutletView for an OutletPresenter. onCreate builds the
 * presenter from the deviceId intent extra, onResume and onPause start and stop it, and the
 * presenter pushes name, zone, status, offline and error updates back through the OutletView
 * methods. Tapping the status icon or the control button asks the presenter to switch channel
 * "ch1". The on/off display follows the first channel's chstatus. When offline, the status icon,
 * the two side icons and the control button are repainted or disabled together. The titlebar
 * offers back and a device menu, and the device row opens room settings for users with edit
 * rights.
 */
package com.cydalin.ui.device.outlet;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import app.base.BasePresenter;
import com.cydalin.business.device.outlet.OutletPresenter;
import com.cydalin.business.device.outlet.OutletView;
import com.cydalin.business.device.outlet.bean.Outlet;
import com.cydalin.business.device.outlet.bean.OutletChannel;
import com.cydalin.business.device.outlet.bean.OutletStatusResPayload;
import com.cydalin.business.family.manager.FamilyManager;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.core.model.Zone;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.device.manage.DeviceDialogs;
import com.cydalin.ui.device.view.DeviceStatusView;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.TitlebarButton;
import com.cydalin.ui.view.TitlebarClickListener;

import java.util.List;

/**
 * USB插座
 */
public class OutletUsbActivity extends BaseSpotmauActivity implements OutletView {
    /**
     * Built with the device current at the first menu tap and reused for later taps.
     */
    ListPopupWindow menuPopup;
    private DeviceStatusView statusView;
    private Button controlButton;
    private LoadingDialog progressDialog;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private ImageView statusIcon;
    private TextView stateText;
    private TextView addressText;
    private TextView hintText;
    private LinearLayout deviceLayout;

    private CustomTitlebar titlebar;

    OutletPresenter presenter;

    private void updateAddress(Zone zone) {
        // A missing zone or zone name falls back to a fixed string resource.
        String address = zone == null || zone.name == null ? getString(2131099877) : zone.name;
        addressText.setText(address);
    }

    /**
     * Only the first channel counts. chstatus 1 shows the on set and 0 the off set, and any other
     * value leaves the display unchanged. Colours are read as colour state lists.
     */
    private synchronized void updateChannelState(List<OutletChannel> outletChannelList) {
        int state = outletChannelList.get(0).chstatus;
        if (state == 1) {
            stateText.setText(2131100928);
            stateText.setTextColor(getResources().getColorStateList(2131296273));
            controlButton.setText(2131099781);
            statusIcon.setImageResource(2130837979);
        } else if (state == 0) {
            stateText.setTextColor(getResources().getColorStateList(2131296271));
            stateText.setText(2131100926);
            controlButton.setText(2131100731);
            statusIcon.setImageResource(2130837977);
        }
    }

    public void showMessage(String msg) {
        // No message is shown once the activity is finishing.
        if (!isFinishing()) {
            progressDialog.showMessage(msg);
        }
    }

    private void setTitle(String title) {
        // A null or empty name falls back to the default title that initViews shows at start.
        if (!TextUtils.isEmpty(title)) {
            titlebar.setTitleTxt(title);
        } else {
            titlebar.setTitleTxt(getString(2131100735));
        }
    }

    private void finishWithError() {
        // The message goes out before finish, because showMessage does nothing once finishing.
        showMessage(getString(2131100242));
        finish();
    }


    @Override
    public int getLayoutId() {
        return 2130903125;
    }

    @Override
    public void onError(int error) {
        // Only -2 and -1 show a message; other codes are ignored.
        switch (error) {
            case -2:
                showMessage(getString(2131100923));
                break;
            case -1:
                showMessage(getString(2131099894));
                break;
        }
    }

    @Override
    public void updateOutlet(Outlet outlet) {
        // A null outlet shows an error message and closes the screen.
        if (outlet == null) {
            finishWithError();
            return;
        }

        // 更新设备名
        setTitle(outlet.name);

        // 更新设备具体位置
        updateAddress(outlet.group);

        // 更新在线状态
        if (!outlet.isRemoteConnected()) {
            showOfflineState();
        }
    }

    @Override
    public void updateStatus(OutletStatusResPayload status, List<String> missChannels) {
        if (status != null) {
            // 更新信号强度
            statusView.setSignal(status.signal);

            // 更新电量
            statusView.setPower(-1);

            // 更新通道状态
            if (status.channels != null && !status.channels.isEmpty()) {
                updateChannelState(status.channels);
            }
        }
    }

    @Override
    public void initViews() {
        // Created first, because showMessage depends on it.
        progressDialog = new LoadingDialog(this);

        titlebar = (CustomTitlebar) findViewById(2131362471);
        titlebar.showBackTitleAndRightIcon(getString(2131100735), 2130837772);
        titlebar.setButtonOnClickCallback(new TitlebarClickListener() {
            @Override
            public void onButtonClick(TitlebarButton btnId, View view) {
                // Buttons other than back and the right icon are ignored.
                switch (btnId) {
                    case LeftimgBtn:
                        finish();
                        break;

                    case RightimgBtn:
                        if (menuPopup == null) {
                            menuPopup = DeviceDialogs.createMoreMenu(OutletUsbActivity.this, view, presenter.getDevice());
                        }
                        menuPopup.show();
                        break;
                }
            }
        });
        statusView = (DeviceStatusView) findViewById(2131362854);

        addressText = (TextView) findViewById(2131363320);
        hintText = (TextView) findViewById(2131363319);
        deviceLayout = (LinearLayout) findViewById(2131362046);
        deviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FamilyManager.canEdit()) {
                    // The device is read at click time, so the presenter must already hold a
                    // loaded device.
                    AppNavigator.openRoomSettings(OutletUsbActivity.this, presenter.getDevice().id);
                }
            }
        });

        statusIcon = (ImageView) findViewById(2131362473);
        statusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    // The icon and the button both toggle "ch1".
                    presenter.switchChannel("ch1");
                }
            }
        });
        leftIcon = (ImageView) findViewById(2131362474);
        rightIcon = (ImageView) findViewById(2131362475);
        controlButton = (Button) findViewById(2131362477);
        controlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.switchChannel("ch1");
                }
            }
        });
        stateText = (TextView) findViewById(2131362476);
    }

    @Override
    public void refreshOutlet(Outlet outlet) {
        // Unlike updateOutlet, a null outlet is ignored here and the offline state is not checked.
        if (outlet == null) {
            return;
        }

        setTitle(outlet.name);

        // 更新设备具体位置
        updateAddress(outlet.group);
    }

    @Override
    public void showOfflineState() {
        statusIcon.setImageResource(2130837978);
        stateText.setText(2131100927);
        stateText.setTextColor(getResources().getColor(2131296272));

        // Both side icons take the same image while offline. Nothing in this class sets them back,
        // so they keep it until the screen is recreated.
        leftIcon.setImageResource(2130837981);
        rightIcon.setImageResource(2130837981);
        // The button stays disabled until the presenter calls enableControlButton.
        controlButton.setEnabled(false);

        statusView.setSignal(-1);
        statusView.setPower(-3);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void enableControlButton() {
        if (!controlButton.isEnabled()) {
            controlButton.setEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the extra is missing, init receives null.
        String deviceId = getIntent().getStringExtra("deviceId");
        presenter = new OutletPresenter(this);
        presenter.init(deviceId);
    }

    @Override
    protected void onPause() {
        // The presenter stops before super.onPause and starts after super.onResume, so it runs
        // only while the screen is in the foreground.
        presenter.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.start();
    }
}
