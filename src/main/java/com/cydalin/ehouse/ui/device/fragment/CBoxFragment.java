/*
 * Shows the first CBox that DeviceCenter knows of and lets the user reboot it, check for a
 * firmware upgrade or open a device menu. Device-list and connection events from DeviceCenter,
 * plus the upgrade-connected broadcast, lead to refreshDevice, refreshConnectionState or a
 * firmware-version refresh, all of which read the cached cbox field. The firmware version is
 * fetched through attempt-bounded callbacks, and the latest version is requested from
 * UpgradeManager only once currentVersion is known. Views are bound in onCreateView; listeners and
 * the receiver are registered in onActivityCreated and removed in onDestroy.
 */
package com.cydalin.ehouse.ui.device.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cydalin.base.BaseActivity;
import com.cydalin.base.BaseFragment;
import app.base.BasePresenter;
import com.cydalin.business.center.device.DeviceListListener;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.center.device.DeviceEvent;
import com.cydalin.business.center.device.DeviceNotifyListener;
import com.cydalin.business.device.model.ConnectionInfo;
import com.cydalin.business.product.bean.ProductType;
import com.cydalin.business.settings.bean.CBox;
import com.cydalin.business.upgrade.bean.DevNewVersionReq;
import com.cydalin.business.upgrade.manager.UpgradeManager;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.ActionDialog;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.device.helper.DialogFactory;
import com.cydalin.ehouse.ui.settings.widget.ItemMenuDialog;

import java.util.List;

public class CBoxFragment extends BaseFragment implements View.OnClickListener, DeviceListListener, DeviceNotifyListener {
    private ItemMenuDialog popupMenu;

    /**
     * Created in onActivityCreated; onStop and the click handlers use it, so they rely on that
     * having run first.
     */
    LoadingDialog loadingHelper;

    /**
     * Kept so it can be unregistered later; null while no receiver is registered.
     */
    private CBoxFragment$CboxStateChangedReceiver stateReceiver;

    /**
     * Compared against BootState.booting when the shown device reconnects, and set to bootSuccess
     * at that point.
     */
    BootState bootState;

    private ActionDialog dialog;

    /**
     * Firmware version of the shown cbox; while it is null, an upgrade check first fetches it.
     */
    String currentVersion;

    /**
     * The device this screen shows; null when DeviceCenter lists no CBox, which is why most
     * methods check it before use.
     */
    CBox cbox;

    /**
     * 界面消息处理
     */
    Handler handler = new CBoxHandler(
            this);

    private Button rebootButton;

    private Button upgradeButton;

    private Button menuButton;

    private TextView deviceIdText;

    TextView firmwareVersionText;

    private TextView statusText;

    private ImageView statusIcon;

    private TextView rightStatusLabel;

    private TextView leftStatusLabel;

    private ScrollView scrollView;

    private LinearLayout noDeviceLayout;

    // Queries the firmware version; gives up after three attempts
    void checkFirmwareVersion(int index, boolean hasShowLoading) {
        // Nothing happens unless cbox exists and is remotely connected. Indices 0, 1 and 2 send a
        // request that carries the index and flag to FirmwareVersionCallback; at 3 or more no
        // request is made, and message 2 goes to the handler only when hasShowLoading is true.
        if (cbox != null && cbox.isRemoteConnected()) {
            if (index >= 3) {
                if (hasShowLoading)
                    handler.sendEmptyMessage(2);
            } else
                cbox.reqFirmwareVer(
                        "firmware",
                        new FirmwareVersionCallback(this, index,
                                hasShowLoading));
        }
    }

    /**
     * 控制器相关广播
     */
    void handleCboxBroadcast(Intent intent) {
        // The intent names its device by id and carries an online flag, defaulting to offline when
        // the flag is absent.
        String deviceId = intent.getStringExtra("device_id");
        Device target = DeviceCenter.getInstance().getDevice(deviceId);
        CBox cbox = null;
        if (target instanceof CBox) {
            cbox = (CBox) target;
        }
        boolean isOn = intent.getBooleanExtra("cbox_isonline", false);
        Logger.info("CBoxActivity", "parseCboxBroadcaset:" + cbox + " isOnline:" + isOn);
        // Broadcasts for a device that is not a CBox, for another CBox, or arriving while no CBox
        // is shown change nothing.
        if (cbox == null || this.cbox == null || !this.cbox.id.equals(cbox.id)) {
            return;
        }
        refreshConnectionState();
        // The version is fetched again only when the broadcast reports the device online.
        if (isOn) {
            refreshFirmwareVersion();
        }
    }

    void updateConnectionState(boolean isOnline) {
        // Online and offline switch the status text, its colour, the background icon and the icons
        // drawn to the right of both labels.
        statusText.setText(isOnline ? "正常" : "离线");
        statusText.setTextColor(isOnline ? getResources().getColor(R.color.skin_color_blue) : getResources()
                .getColor(R.color.skin_color_orange));
        statusIcon.setBackgroundResource(isOnline ? R.drawable.bg_state_online
                : R.drawable.bg_state_offline);
        Drawable leftIcon = getResources().getDrawable(
                isOnline ? R.drawable.icon_location_online
                        : R.drawable.icon_location);
        Drawable rightIcon = getResources().getDrawable(
                isOnline ? R.drawable.icon_online_history : R.drawable.icon_tag);

        // setCompoundDrawables draws nothing sensible without bounds, so each icon is first given
        // its minimum size.
        leftIcon.setBounds(0, 0, leftIcon.getMinimumWidth(), leftIcon.getMinimumHeight());
        rightIcon.setBounds(0, 0, rightIcon.getMinimumWidth(), rightIcon.getMinimumHeight());
        leftStatusLabel.setCompoundDrawables(null, null, leftIcon, null);
        rightStatusLabel.setCompoundDrawables(null, null, rightIcon, null);
    }

    private void showPopupMenu(View view) {
        // The menu is built on the first tap for the cbox present then, and later taps reuse it;
        // showAt places it at offsets 5 and -5.
        if (popupMenu == null) {
            popupMenu = DialogFactory.createMenu(getActivity(), cbox, new MenuItemListener(
                    this), null);
        }
        popupMenu.showAt(view, 5, -5);
    }

    private void requestFirmwareVersion(boolean hasShowLoading) {
        checkFirmwareVersion(0, hasShowLoading);
    }

    final void refreshDevice() {
        // Reads the device from DeviceCenter again each time, so a removed or replaced CBox is
        // picked up; the version label is reset to its bare prefix until a new version arrives.
        cbox = findCBox();
        if (cbox != null) {
            showDeviceId();
            firmwareVersionText.setText("固件版本：");
            refreshFirmwareVersion();
            scrollView.setVisibility(View.VISIBLE);
            noDeviceLayout.setVisibility(View.GONE);
        } else {
            scrollView.setVisibility(View.GONE);
            noDeviceLayout.setVisibility(View.VISIBLE);
        }
    }

    private CBox findCBox() {
        List<Device> devices = DeviceCenter.getInstance()
                .getDevicesByProductId(ProductType.CBox.id);
        // When several CBoxes are registered, only the first is used; a null or empty list gives
        // null.
        if (devices != null && !devices.isEmpty()) {
            return (CBox) devices.get(0);
        }
        return null;
    }

    private void checkDeviceName() {
        if (cbox != null && StringUtils.isEmpty(cbox.name)) {
        }
    }

    private void showDeviceId() {
        if (cbox != null) {
            deviceIdText.setText("设备 ID:" + cbox.id);
        }
    }

    private void rebootDevice() {
        if (cbox != null) {
            // The start time is taken before the loading dialog and request, and is handed to
            // RebootCallback together with the fragment.
            long time = System.currentTimeMillis();
            loadingHelper.show("正在重启中");
            cbox.reBoot(new RebootCallback(
                    this, time));
        }
    }

    private void refreshFirmwareVersion() {
        if (cbox != null) {
            requestFirmwareVersion(false);
        }
    }

    private void checkUpgrade() {
        if (cbox != null) {
            // With a known version the latest-version request goes out at once; otherwise the
            // version is first fetched with hasShowLoading true, so a loading dialog stays up
            // while it is fetched.
            if (currentVersion != null) {
                requestLatestVersion();
            } else {
                loadingHelper.show("正在获取中控当前版本号");
                requestFirmwareVersion(true);
            }
        }
    }

    final void onVersionFetched() {
        // Closes the version-fetch dialog, then either goes on to the latest-version request or
        // shows a failure message if currentVersion is still null.
        loadingHelper.dismiss();
        if (currentVersion != null) {
            requestLatestVersion();
        } else {
            loadingHelper.showMessage("获取中控版本号失败，请稍后重试");
        }
    }

    /**
     * 请求中控最新版本
     */
    private void requestLatestVersion() {
        loadingHelper.show("正在获取中控最新版本号");
        // Both callers reach this only with currentVersion non-null. The request carries the
        // device id, current version, product id, the "firmware" type and 0.
        DevNewVersionReq request = new DevNewVersionReq(cbox.id, currentVersion,
                cbox.productId, "firmware", 0);
        UpgradeManager.getInstance().request("requestVersion", request, new NewVersionCallback(this));
    }

    private void refreshConnectionState() {
        // Leaves the views unchanged when no CBox is shown.
        if (cbox != null) {
            updateConnectionState(cbox.isRemoteConnected());
        }
    }

    final void showRebootDialog() {
        // Each call replaces the dialog field with a new dialog; its confirm and cancel buttons
        // report to RebootDialogListener.
        dialog = new ActionDialog(getActivity());
        dialog.setTitle(R.string.main_reboot);
        dialog.showTitle();
        dialog.setMessage(R.string.cbox_reboot);
        dialog.setButtons(R.string.setting_ensure,
                R.string.setting_cancel);
        dialog.setOnActionListener(new RebootDialogListener(this));
        dialog.show();
    }

    final void showUpgradeDialog() {
        // Unlike the reboot dialog, this one shows no title.
        dialog = new ActionDialog(
                getActivity());
        dialog.setMessage(R.string.cbox_upgrade);
        dialog.setButtons(R.string.setting_ensure,
                R.string.setting_cancel);
        dialog.setOnActionListener(new UpgradeDialogListener(this));
        dialog.show();
    }

    final void deleteDevice() {
        DialogFactory.showDeleteDialog(getActivity(), cbox, new DeleteDeviceListener(
                this), false);
    }

    private void registerStateReceiver() {
        // Unregistering first means a second call cannot leave an earlier receiver registered.
        unregisterStateReceiver();
        stateReceiver = new CBoxFragment$CboxStateChangedReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cydalin.com.cbox.upgrade.connected");
        getActivity().registerReceiver(stateReceiver, filter);
    }

    private void unregisterStateReceiver() {
        if (stateReceiver != null) {
            // Cleared after unregistering so a repeated call skips unregisterReceiver, which
            // throws IllegalArgumentException for a receiver that is not registered.
            getActivity().unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onActivityCreated(
            Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The casts pick the matching addListener overload, so the fragment is registered once for
        // each listener interface.
        DeviceCenter.getInstance().addListener((DeviceNotifyListener) this);
        DeviceCenter.getInstance().addListener((DeviceListListener) this);
        // Must exist before refreshDevice or any click handler uses it.
        loadingHelper = new LoadingDialog((BaseActivity) getActivity());
        registerStateReceiver();
        refreshDevice();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cbox, container, false);
        initViews(view);
        return view;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_menu:
                showPopupMenu(v);
                break;
            case R.id.btn_reboot:
                // The action is refused only when a CBox exists and is offline; with no CBox,
                // rebootDevice and checkUpgrade return without doing anything.
                if (cbox != null && !cbox.isRemoteConnected()) {
                    loadingHelper.showMessage("设备已离线，请稍后再试");
                } else {
                    rebootDevice();
                }
                break;
            case R.id.btn_upgrade:
                if (cbox != null && !cbox.isRemoteConnected()) {
                    loadingHelper.showMessage("设备已离线，请稍后再试");
                } else {
                    checkUpgrade();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the registrations from onActivityCreated so that neither DeviceCenter nor the
        // activity keeps calling this fragment.
        DeviceCenter.getInstance().removeListener((DeviceNotifyListener) this);
        DeviceCenter.getInstance().removeListener((DeviceListListener) this);
        unregisterStateReceiver();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        checkDeviceName();
    }

    @Override
    public void onStop() {
        // Closes any loading dialog and removes pending message 1, so it is not handled while the
        // fragment is stopped.
        loadingHelper.dismiss();
        handler.removeMessages(1);
        super.onStop();
    }

    @Override
    public void onDeviceStateChanged(DeviceEvent target, DeviceConnectState type,
                                     String value, ConnectionInfo info) {
        Logger.info("CBoxActivity", "target" + target + "state:" + type);
        // Ignores null events and devices of other products, and below, any CBox other than the
        // one shown.
        if (target == null || target.device == null || ProductType.CBox.id != target.device.productId) {
            return;
        }
        if (cbox != null && cbox.id.equals(target.device.id)) {
            // On reconnection the version is fetched again; if bootState is booting, message 1 is
            // removed, the state becomes bootSuccess and message 0 is sent.
            if (type == DeviceConnectState.Connected) {
                refreshFirmwareVersion();
                if (bootState == BootState.booting) {
                    handler.removeMessages(1);
                    bootState = BootState.bootSuccess;
                    handler.sendEmptyMessage(0);
                }
            }
            // The status views are redrawn for every state change of the shown device, whether
            // connected or not.
            refreshConnectionState();
        }
    }

    @Override
    public void onDeviceListChanged(List<Device> devices) {
        Logger.info("CBoxActivity", "onDeviceListChanged:" + devices);
        // A full refresh runs when the list is null or empty, when a CBox appears while none is
        // shown, or when the first CBox's id differs from the shown one; otherwise only the
        // connection status is redrawn. Example: shown id A with first CBox now B gives
        // refreshDevice, while A again gives refreshConnectionState.
        if (devices == null
                || devices.isEmpty()
                || (cbox == null && findCBox() != null)
                || (cbox != null && findCBox() != null && !cbox.id
                .equals(findCBox().id))) {
            refreshDevice();
        } else {
            refreshConnectionState();
        }
    }

    public void initViews(View view) {
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        noDeviceLayout = (LinearLayout) view.findViewById(R.id.part_no_device);
        statusText = (TextView) view.findViewById(R.id.txt_status);
        firmwareVersionText = (TextView) view.findViewById(R.id.txt_version);
        deviceIdText = (TextView) view.findViewById(R.id.txt_deviceid);
        menuButton = (Button) view.findViewById(R.id.btn_menu);
        upgradeButton = (Button) view.findViewById(R.id.btn_upgrade);
        rebootButton = (Button) view.findViewById(R.id.btn_reboot);
        statusIcon = (ImageView) view.findViewById(R.id.img_status);
        rightStatusLabel = (TextView) view.findViewById(R.id.txt_statute_right);
        leftStatusLabel = (TextView) view.findViewById(R.id.txt_statute_left);

        // Only the three buttons get this fragment as click listener, matching the ids that
        // onClick handles.
        menuButton.setOnClickListener(this);
        upgradeButton.setOnClickListener(this);
        rebootButton.setOnClickListener(this);
    }

}
