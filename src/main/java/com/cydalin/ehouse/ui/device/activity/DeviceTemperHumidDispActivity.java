/*
 * Shows a temperature and humidity sensor with two tabs, each a SensorDataFragment, plus battery
 * and signal icons. Readings come from four sources. The cached real-time state in DeviceCenter is
 * shown first, then a live status query runs, then an hour-keyed history query runs. Real-time
 * pushes arrive through the RealTimeStateListener registered in readIntent and removed in
 * onDestroy. sensorStatus, history and hour are shared state that showTab passes to the fragments.
 * initData shows the temperature tab before onCreate reads the intent, so the first tab starts
 * without data.
 */
package com.cydalin.ehouse.ui.device.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.center.manager.DeviceEvent;
import com.cydalin.business.center.manager.RealTimeStateListener;
import com.cydalin.business.device.sensor.SensorManager;
import com.cydalin.spotmau.dev.sensor.bean.ReadData;
import com.cydalin.business.device.sensor.bean.SensorStatus;
import com.cydalin.business.device.sensor.bean.TemperHumidityDevice;
import com.cydalin.common.util.Logger;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.core.command.bean.ResPayload;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.device.dialog.DialogFactory;
import com.cydalin.ehouse.ui.device.adapter.DeviceIconUtils;
import com.cydalin.ehouse.ui.device.fragment.SensorDataFragment;
import com.cydalin.ehouse.ui.settings.dialog.ItemMenuDialog;

import java.io.Serializable;
import java.util.List;

public class DeviceTemperHumidDispActivity extends BaseActivity implements View.OnClickListener,
        RealTimeStateListener {
    private final String tag = "DeviceTemperHumidDispActivity";
    /**
     * Null when the lookup finds nothing or the cast fails, and then every query and real-time
     * update is skipped.
     */
    TemperHumidityDevice sensorDevice;

    private String deviceId;
    private SensorDataFragment temperFragment;
    private SensorDataFragment humidFragment;

    private CustomTitlebar titleBar;

    private TextView temperTab;
    private TextView humidTab;

    private final int tabTemper = 0;
    private final int tabHumid = 1;
    /**
     * -1 means no tab has been shown yet, so the first showTab for a tab passes data as arguments
     * rather than calling update.
     */
    private int currentTab = -1;

    private ImageView batteryIcon;
    private ImageView signalIcon;

    private ItemMenuDialog popupMenu;
    SensorStatus sensorStatus;
    List<ReadData> history;
    /**
     * Starts at -1; it is turned into the history key by getHourKey and passed to the fragments
     * with the history.
     */
    int hour = -1;

    private boolean testMode = false;

    private void setBatteryLevel(int level) {
        DeviceIconUtils.setBatteryIcon(batteryIcon, level);
    }

    private void setSignalLevel(int level) {
        DeviceIconUtils.setSignalIcon(signalIcon, level);
    }

    private void showPopup(View moreButton) {
        if (popupMenu == null) {
            popupMenu = DialogFactory.createPopupMenu(this, sensorDevice,
                    null, null);
        }
        popupMenu.show(moreButton, Gravity.RIGHT, -25);
    }

    /**
     * Sends the readings as text with code 1 to whichever fragments already exist. A fragment
     * created later gets the reading through its arguments instead.
     */
    private void updateStatus(SensorStatus status) {
        if (temperFragment != null) {
            temperFragment.update(1, "" + status.temper);
        }
        if (humidFragment != null) {
            humidFragment.update(1, "" + status.humid);
        }
        setBatteryLevel(status.battery);
        setSignalLevel(status.signal);
    }

    /**
     * Empty state text, or no resolved device, is ignored. Only a non-null parsed status replaces
     * sensorStatus and refreshes the views.
     */
    private void handleRealTimeStatus(String realTimeState) {
        if (!TextUtils.isEmpty(realTimeState) && sensorDevice != null) {
            ResPayload payload = sensorDevice.transformRealTimeStatus(realTimeState);
            SensorStatus status = payload != null ? (SensorStatus) payload : null;
            if (status != null) {
                sensorStatus = status;
                updateStatus(status);
                Logger.debug(tag, "status from center: " + status.toString());
            }
        }
    }

    /**
     * Switching to a different tab hands the reading and any non-empty history to the fragment as
     * arguments. Showing the same tab again calls update instead, and with no status yet its first
     * argument is the text "null", because concatenation renders the null. A failed commit is only
     * logged, yet the back text and currentTab still change.
     */
    final void showTab(int tab) {
        Bundle t = new Bundle();

        switch (tab) {
            case tabTemper: {
                if (temperFragment == null) {
                    temperFragment = new SensorDataFragment(true);
                }

                if (tab != currentTab) {
                    if (sensorStatus != null) {
                        t.putFloat("temper_data_cur", sensorStatus.temper);
                    }
                    if (history != null && history.size() > 0) {
                        t.putSerializable("th_data", (Serializable) history);
                        t.putInt("th_data_HOUR", hour);
                    }
                    temperFragment.setArguments(t);

                } else {
                    temperFragment.update("" +
                            (sensorStatus != null ? "" + sensorStatus.temper : null), history, hour);
                }

                try {
                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.ll_data_disp, temperFragment)
                            .commit();
                } catch (Exception e) {
                    Log.d(tag, "The Activity has been destory,can not transact");
                    e.printStackTrace();
                }

                titleBar.setBackTxt(getResources().getString(R.string.sensor_temper));
                currentTab = tab;
            }
            break;
            case tabHumid: {
                if (humidFragment == null) {
                    humidFragment = new SensorDataFragment(false);
                }

                if (tab != currentTab) {
                    if (sensorStatus != null) {
                        // The humidity reading uses the same temper_data_cur key as the
                        // temperature tab.
                        t.putFloat("temper_data_cur", sensorStatus.humid);
                    }
                    if (history != null && history.size() > 0) {
                        t.putSerializable("th_data", (Serializable) history);
                        t.putInt("th_data_HOUR", hour);
                    }
                    humidFragment.setArguments(t);

                } else
                    humidFragment.update("" +
                            (sensorStatus != null ? "" + sensorStatus.humid : null), history, hour);

                try {
                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.ll_data_disp, humidFragment)
                            .commit();
                } catch (Exception e) {
                    Log.d(tag, "The Activity has been destory,can not transact");
                    e.printStackTrace();
                }

                titleBar.setBackTxt(getResources().getString(R.string.sensor_humid));
                currentTab = tab;
            }
            break;
        }
    }

    /**
     * Updates which tab label is selected, then shows the matching fragment.
     */
    private void selectTab(int tab) {
        if (tab == tabTemper) {
            temperTab.setSelected(true);
            humidTab.setSelected(false);
        } else {
            temperTab.setSelected(false);
            humidTab.setSelected(true);
        }

        showTab(tab);
    }

    /**
     * Uses titleBar, so it must run after initData has bound it. The cached state is drawn first
     * for an immediate display, then the live status and the history are requested. The listener
     * is registered even when the device lookup failed.
     */
    private void readIntent() {
        Intent nowIntent = getIntent();
        deviceId = nowIntent.getStringExtra("deviceId");
        try {
            sensorDevice = (TemperHumidityDevice) DeviceCenter.getInstance().getDevice(deviceId);
        } catch (Exception e) {
            showLoadError();
            e.printStackTrace();
        }
        testMode = nowIntent.getBooleanExtra("istest", false);
        if (testMode) {
            titleBar.hideRightIcon2();
        }
        loadCurrentStatus();
        loadSensorStatus();
        loadHistory();

        DeviceCenter.getInstance().addListener(this);
    }

    private void loadHistory() {
        String key = SensorManager.getInstance().getHourKey(hour);
        if (sensorDevice != null)
            sensorDevice.queryTemperHumidLogLast(deviceId, key, new TemperHumidHistoryCallback(this));
    }

    private void loadCurrentStatus() {
        handleRealTimeStatus(DeviceCenter.getInstance().getRealTimeState(deviceId));
    }

    private void loadSensorStatus() {
        if (sensorDevice != null)
            sensorDevice.querySensorStauts(new SensorStatusCallback(this));
    }

    private void showLoadError() {
        Toast.makeText(this, R.string.loaderror, Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_temperhumid;
    }

    @Override
    public void onDeviceStatusChanged(DeviceEvent event, String realTimeState, List<String> changedFields) {
        Logger.debug(tag, realTimeState);
        if (!(event.device.id.equals(deviceId))) {
            return;
        }
        handleRealTimeStatus(realTimeState);
    }

    @Override
    public void initData() {
        temperTab = (TextView) findViewById(R.id.tab_humid_temper);
        humidTab = (TextView) findViewById(R.id.tab_humid_humid);

        signalIcon = (ImageView) findViewById(R.id.btnMore);
        batteryIcon = (ImageView) findViewById(R.id.btnDeviceStatus);

        temperTab.setOnClickListener(this);
        humidTab.setOnClickListener(this);

        temperTab.setSelected(true);
        humidTab.setSelected(false);

        titleBar = (CustomTitlebar) findViewById(R.id.td_title_bar);
        titleBar.showBackWithIcons(getResources().getString(R.string.sensor_temper), -1,
                R.drawable.more_icon_selector);
        titleBar.setButtonOnClickCallback(new SensorTitleBarClickCallback(this));

        // Shows the temperature tab to match the selection set above; sensorStatus and history are
        // still null at this point.
        showTab(0);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_humid_temper:
                selectTab(tabTemper);
                break;
            case R.id.tab_humid_humid:
                selectTab(tabHumid);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent();
    }

    @Override
    protected void onDestroy() {
        // Removes the listener added in readIntent, so DeviceCenter stops calling into this
        // activity once it is destroyed.
        DeviceCenter.getInstance().removeListener(this);
        super.onDestroy();
    }
}
