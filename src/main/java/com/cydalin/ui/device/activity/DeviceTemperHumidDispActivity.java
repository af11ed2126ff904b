/*
 * Displays one temperature-and-humidity sensor, looked up in DeviceCenter by the "deviceId" intent
 * extra, with two tabs that swap a temperature or a humidity TemperDisplayFragment into a single
 * container. On creation it reads the cached realtime status string, queries the sensor status,
 * and asks for logged readings starting 24 hours back. Results land in the status and readings
 * fields. showTrend hands those fields to the visible fragment, and refreshReadings pushes current
 * values to every created fragment along with battery and signal. While alive it listens to
 * DeviceCenter for realtime attribute changes and device updates, and onDestroy unregisters both
 * listeners.
 */
package com.cydalin.ui.device.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cydalin.spotmau.group.GroupManager;
import app.base.BasePresenter;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.sensor.bean.ReadData;
import com.cydalin.spotmau.dev.sensor.bean.TemperHumidityStatusPayload;
import com.cydalin.spotmau.dev.sensor.bean.TemperHumiditySensor;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.DeviceActivity;
import com.cydalin.ui.device.view.DeviceStatusView;
import com.cydalin.ui.devicesetting.DeviceRemovalListener;
import com.cydalin.ui.cbox.check.TemperDisplayFragment;
import com.cydalin.ui.device.manage.DeviceDialogs;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.GpbDisconnectHint;
import com.cydalin.ui.room.util.RoomUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as its own click listener for the two tabs and the location text, and as the DeviceCenter
 * listener registered in initData.
 */
public class DeviceTemperHumidDispActivity extends DeviceActivity implements View.OnClickListener, MonitorHost.NamedAttributeListener, IDeviceSourceOperation.DeviceAddedListener {
    private static final String TAG = "TemperHumidDispActivity";

    //显示温度和湿度的曲线
    private TemperDisplayFragment temperFragment;
    private TemperDisplayFragment humidFragment;
    //温度和湿度数据
    TemperHumiditySensor device;
    /**
     * Logged readings from queryLastLog; the same list is given to both fragments, either as a
     * bundle argument or through setData.
     */
    List<ReadData> readings;

    /**
     * Latest parsed status, filled by querySensorStatus or onStatusReceived; while it is null,
     * showTrend leaves the current value out.
     */
    TemperHumidityStatusPayload status;

    private TextView temperTab, humidTab;// 温湿度tab切换

    private ListPopupWindow optionsPopup;
    private CustomTitlebar titlebar;

    private String deviceId;
    /**
     * Bundle keys under which showTrend stores the readings list, the current value and the hour
     * in a fragment's arguments.
     */
    private static final String th_data = "th_data";// 当前24小时的温度数据
    private static final String temper_data_cur = "temper_data_cur";// 当前温度数据
    private static final String th_data_HOUR = "th_data_HOUR";//时间
    /**
     * -1 matches no tab, so the first showTrend call always takes the setArguments branch rather
     * than setData.
     */
    private int currentTab = -1;
    /**
     * Never assigned in this class, so it stays -1 wherever it is passed to formatDayAgo or to the
     * fragments.
     */
    int hour = -1;
    private TextView locationText;
    private DeviceStatusView statusView;
    private GpbDisconnectHint disconnectHint;

    /**
     * Read from the "istest" extra; when true, the title bar's right icon, which opens the more
     * menu, is hidden.
     */
    private boolean isTest = false;//测试模式下不显示右上角

    @Override
    public int getLayoutId() {
        return R.layout.activity_temperhumid_disp;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public DeviceBase getDevice() {
        return device;
    }

    @Override
    public void bindViews() {

        temperTab = findViewById(R.id.tvTemper);
        humidTab = findViewById(R.id.tvHumid);

        temperTab.setOnClickListener(this);
        humidTab.setOnClickListener(this);
        // The initial selection matches the temperature fragment that showTrend(0) puts in place
        // just below.
        temperTab.setSelected(true);
        humidTab.setSelected(false);

        titlebar = findViewById(R.id.tbv_temper_humid_titlebarview);
        titlebar.showBackTitleAndRightIcon(getResources().getString(R.string.temerhumid_temper),
                R.drawable.btn_public_title_more);
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View v) {
                switch (type) {
                    case LeftimgBtn://返回
                        finish();
                        break;
                    case RightimgBtn://更多
                        showPopWin(v);
                        break;
                }
            }
        });
        //默认显示温度
        showTrend(0);
        locationText = findViewById(R.id.tv_location);
        locationText.setOnClickListener(this);

        statusView = findViewById(R.id.dsv);
        statusView.setPower(2);
        disconnectHint = findViewById(R.id.net_disconnect_hint_layout);
    }

    private void showPopWin(View v) {
        // The menu is built once, from the device as it is at the first tap, and is reused on
        // every later tap.
        if (optionsPopup == null) {
            optionsPopup = DeviceDialogs.createMoreMenu(this, v, device);
        }
        optionsPopup.show();
    }


    private void selectTab(int index) {
        if (index == 0) {
            temperTab.setSelected(true);
            humidTab.setSelected(false);
        } else {
            temperTab.setSelected(false);
            humidTab.setSelected(true);
        }
        showTrend(index);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTemper:
                selectTab(0);
                break;

            case R.id.tvHumid:
                selectTab(1);
                break;
            case R.id.tv_location:
                // Only the family head can open room settings; taps from other users do nothing.
                if (FamilyStorage.isFamilyHead()) {
                    AppNavigator.openRoomSettings(this, deviceId);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }


    private void initData() {
        Intent intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");

        // If the lookup or the cast throws, device stays null, every query below returns early,
        // and a toast reports the error.
        try {

            device = (TemperHumiditySensor) DeviceCenter.getInstance().getDevice(deviceId);
        } catch (Exception e) {
            showInstanceErrorToast();
            e.printStackTrace();
        }

        isTest = intent.getBooleanExtra("istest", false);
        // titlebar must already be bound at this point, or this call fails.
        if (isTest) {
            titlebar.hideRightIcon();
        }

        // The cached status is applied first so values can show at once; the two device queries
        // then update them asynchronously.
        requestStatus();
        querySensorStatus();
        queryLastLog(); //查最近的温湿度数据

        // Both listeners point at this activity and are removed in onDestroy; without that removal
        // DeviceCenter would keep calling a destroyed activity.
        DeviceCenter.getInstance().addOnRealtimeStateListener(this);
        DeviceCenter.getInstance().addDeviceAddListener(this);


    }

    @Override
    protected void onDestroy() {
        DeviceCenter.getInstance().removeOnRealtimeStateListener(this);
        DeviceCenter.getInstance().removeDeviceAddListener(this);
        disconnectHint.clearListener();
        if (statusPresenter != null) statusPresenter.release();
        super.onDestroy();
    }

    private void requestStatus() {
        // Passes the cached status string straight on; onStatusReceived ignores it when it is
        // empty or when device is null.
        String gatewayRealTimeStatus = DeviceCenter.getInstance().getDeviceInfo(deviceId);
        onStatusReceived(gatewayRealTimeStatus);
    }

    private void querySensorStatus() {
        if (device == null) {
            return;
        }
        device.querySensorStauts(new ResultCallback<TemperHumidityStatusPayload>() {
            @Override
            public void onResultCallback(int code, TemperHumidityStatusPayload data) {
                // Only a 200 code with a payload updates the screen; any other result is dropped
                // silently.
                if (code == 200 && data != null) {
                    status = data;
                    refreshReadings(data);
                }
            }
        });
    }


    private void queryLastLog() {

        String format = formatDayAgo(hour);
        if (device == null) {
            return;
        }
        device.queryTemperHumidLogLast(deviceId, format, new ResultCallback<List<ReadData>>() {
            @Override
            public void onResultCallback(int code, List<ReadData> data) {
                // Both branches re-show the temperature trend; an empty or null reply keeps any
                // earlier readings and adds a toast.
                if (data != null && data.size() > 0) {
                    readings = data;
                    showTrend(0);
                } else {
                    showTrend(0);
                    SpLogger.logDebug(TAG, "temper & humid sensor have not data");
                    Toast.makeText(getApplicationContext(), R.string.temerhumid_requery_no_lastdata, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Returns the moment exactly 24 hours ago as "yyyy-MM-dd HH:mm:ss" in the default time zone;
     * called at 14:05:30, it returns the previous day's date with 14:05:30.
     */
    public String formatDayAgo(int hour) {
        String createTime;
        Calendar calendar = Calendar.getInstance();
        calendar.get(Calendar.HOUR_OF_DAY);
        SpLogger.logDebug(TAG, "calendar time before calculate: " + calendar.get(Calendar.YEAR) + " day: " + calendar.get(Calendar.MONTH) + ":" + calendar.get(Calendar.DAY_OF_MONTH));
        // Subtracts a fixed 86,400,000 ms rather than one calendar day, so the clock time can
        // differ by an hour across a daylight-saving change.
        calendar.setTimeInMillis(System.currentTimeMillis() - 24 * 60 * 60 * 1000);
        SpLogger.logDebug(TAG, "calendar time before calculate: " + calendar.get(Calendar.YEAR) + " day: " + calendar.get(Calendar.MONTH) + ":" + calendar.get(Calendar.DAY_OF_MONTH));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        createTime = simpleDateFormat.format(calendar.getTime());
        return createTime;
    }

    private void refreshTitle() {
        if (device != null && device.name != null) {
            titlebar.setTitleTxt(device.name);
        }
    }

    private void refreshLocation() {
        if (device == null) {
            return;
        }
        // Looks up the zone by the device's id and shows its display name; this runs in onResume,
        // so the name is refreshed after returning from room settings.
        String location = RoomUtils.getGroupDisplayName(GroupManager.getInstance().getZoneByName(device.id));
        locationText.setText(location);
    }

    /**
     * flag 0 is temperature and flag 1 is humidity; each fragment is created lazily and then kept,
     * so switching tabs reuses it.
     */
    private void showTrend(int flag) {
        Bundle bundle = new Bundle();
        if (flag == 0) {
            if (temperFragment == null) {
                temperFragment = new TemperDisplayFragment(true);
            }
        } else if (flag == 1) {
            if (humidFragment == null) {
                humidFragment = new TemperDisplayFragment(false);
            }
        }
        // When switching to a different tab, fresh arguments are set; when the tab is unchanged,
        // the fragment already exists and is fed through setData instead.
        if (currentTab != flag) {
            if (flag == 0) {
                // Missing status or readings simply leave their keys out of the bundle.
                if (status != null)
                    bundle.putFloat(temper_data_cur, status.temper);
                if (readings != null && readings.size() > 0) {
                    bundle.putSerializable(th_data, (Serializable) readings);
                    bundle.putInt(th_data_HOUR, hour);
                }
                temperFragment.setArguments(bundle);
            } else if (flag == 1) {
                if (status != null)
                    bundle.putFloat(temper_data_cur, status.humid);
                if (readings != null && readings.size() > 0) {
                    bundle.putSerializable(th_data, (Serializable) readings);
                    bundle.putInt(th_data_HOUR, hour);
                }
                humidFragment.setArguments(bundle);
            }

        } else {
            if (flag == 0) {
                // With no status yet, data + "" turns the null into the string "null" before it
                // reaches setData.
                String data = null;
                if (status != null) {
                    data = status.temper + "";
                }
                temperFragment.setData(data + "", readings, hour);
            } else {
                String data = null;
                if (status != null) {
                    data = status.humid + "";
                }
                humidFragment.setData(data + "", readings, hour);
            }
        }
        // commit throws IllegalStateException once the activity's state is saved; that case is
        // caught and logged, and currentTab is still updated below.
        try {
            FragmentManager m = getSupportFragmentManager();
            FragmentTransaction t = m.beginTransaction();
            t.replace(R.id.llTemperOrHumid, flag == 0 ? temperFragment : humidFragment);
            t.commit();
        } catch (Exception e) {
            Log.d(TAG, "The Activity has been destory,can not transact");
            e.printStackTrace();
        }
        currentTab = flag;
    }

    /**
     * Pushes the new values only to fragments that already exist; a fragment created later gets
     * them from status through showTrend's arguments.
     */
    private void refreshReadings(TemperHumidityStatusPayload status) {
        if (temperFragment != null) {
            temperFragment.onStatusChanged(1, status.temper + "");
        }
        if (humidFragment != null) {
            humidFragment.onStatusChanged(1, status.humid + "");
        }
        setBattery(status.battery);
        setSignal(status.signal);

    }

    private void setBattery(int battery) {
        statusView.setPower(battery);
    }

    private void setSignal(int signalValue) {
        statusView.setSignal(signalValue);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshTitle();
        refreshLocation();
    }

    /**
     * A new instance is created in each onStart, and the instance current at onDestroy is the one
     * released.
     */
    private DeviceRemovalListener statusPresenter;

    @Override
    protected void onStart() {
        super.onStart();
        statusPresenter = new DeviceRemovalListener(deviceId, this);
    }

    @Override
    public void onNamedAttributes(DeviceMonitor monitor, String status, List<String> attrs) {
        SpLogger.logDebug(TAG, status);
        // Events for other devices are ignored; only this device's status string is parsed.
        if (monitor.device.id.equals(deviceId)) {
            onStatusReceived(status);
        }
    }

    @Override
    public void onDeviceUpdated(DeviceBase device) {
        refreshTitle();
    }

    private void onStatusReceived(String status) {
        if (TextUtils.isEmpty(status) || device == null)
            return;
        // The device converts the raw status string; a non-null result is treated as a
        // TemperHumidityStatusPayload and stored as the current status.
        JsonPayload2 payload = device.transformRealTimeStatus(status);
        TemperHumidityStatusPayload state = null;
        if (payload != null) {
            state = (TemperHumidityStatusPayload) payload;
        }
        if (state != null) {
            this.status = state;
            refreshReadings(state);
            SpLogger.logDebug(TAG, "status from center: " + state.toString());
        }
    }

    private void showInstanceErrorToast() {
        Toast.makeText(this, R.string.device_instance_err, Toast.LENGTH_SHORT).show();
    }

}
