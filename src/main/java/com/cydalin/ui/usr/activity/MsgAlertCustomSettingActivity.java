/*
 * Lists the user's control and sensor devices for per-device alert settings. onCreate registers
 * for device-list changes and asks DeviceMessageManager to load alert data. When the load returns,
 * and whenever DeviceCenter reports a change, refreshDevices rebuilds the adapter from
 * DeviceCenter's full device list. onDestroy removes the listener again.
 */
package com.cydalin.ui.usr.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import app.base.BasePresenter;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation.ListChangeListener;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation.ListChangeType;
import com.cydalin.business.message.manager.DeviceMessageManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.Logger;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.usr.adapter.DeviceAlertAdapter;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.TitlebarButton;
import com.cydalin.ui.view.TitlebarClickListener;

import java.util.ArrayList;
import java.util.List;
import com.cydalin.spotmau.R;

public class MsgAlertCustomSettingActivity extends BaseSpotmauActivity implements ListChangeListener {

    private CustomTitlebar titlebar;
    private ListView listView;

    private DeviceAlertAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_msg_alert_setting;
    }


    /**
     * Keeps a device when its category's parent type has the given category's id, so a device
     * filed under Control passes for Control. Never returns null; with no match the list is empty.
     */
    private List<DeviceBase> filterByCategory(List<DeviceBase> list, CategoryType category) {
        List<DeviceBase> filtered = new ArrayList<DeviceBase>();
        for (DeviceBase d : list) {
            CategoryType cate = d.category;
            if (category.id == cate.parentType().id) {
                filtered.add(d);
            }
        }
        return filtered;
    }

    private void showDevices(List<DeviceBase> list) {
        // Mixes section titles with devices, and adds a title only when its section has devices.
        // With two controllers and three sensors it holds a title, two controllers, a title and
        // three sensors, and setData gets 2.
        List<Object> devices = new ArrayList<>();
        List<DeviceBase> contorlers = filterByCategory(list, CategoryType.Control);
        if (contorlers != null && !contorlers.isEmpty()) {
            devices.add(getString(R.string.device_alert_custom_control));
            devices.addAll(contorlers);
        }
        List<DeviceBase> sensors = filterByCategory(list, CategoryType.Sensor);
        if (sensors != null && !sensors.isEmpty()) {
            devices.add(getString(R.string.device_alert_custom_sensor));
            devices.addAll(sensors);
        }

        adapter.setData(devices, contorlers.size());
    }

    private void loadDevices() {
        showLoading(getString(R.string.device_alert_custom_loading));
        DeviceMessageManager.getInstance().loadDeviceList(new ResultCallback() {
            public void handleResult(int resCode, List<String> setDevices) {
                dismissLoading();
                // A failed load only shows a toast; the list is still rebuilt from whatever
                // DeviceCenter holds.
                if (resCode != 200) {
                    Toast.makeText(MsgAlertCustomSettingActivity.this, R.string.device_alert_custom_load_failed, Toast.LENGTH_SHORT).show();
                }

                refreshDevices();
            }

            @Override
            public void onResultCallback(int resCode, Object result) {
                handleResult(resCode, (List) result);
            }
        });
    }

    final void refreshDevices() {
        // Reads DeviceCenter's list on every call, so each refresh reflects changes made since the
        // last one.
        List<DeviceBase> devices = DeviceCenter.getInstance().getAllDevices();
        if (devices != null && !devices.isEmpty()) {
            showDevices(devices);
        } else {
            // A null or empty device list clears the adapter with null data and a count of 0.
            adapter.setData((List) null, 0);
        }
    }

    @Override
    public void initView() {
        titlebar = (CustomTitlebar) findViewById(R.id.msg_alert_title_bar);

        titlebar.setupPlainTitle(getString(R.string.device_alert_custom_title));

        titlebar.setButtonOnClickCallback(new TitlebarClickListener() {

            @Override
            public void onButtonClick(TitlebarButton titlebarBtn, View buttonView) {
                switch (titlebarBtn) {
                    case LeftimgBtn:
                        finish();
                        break;

                    default:
                        break;
                }
            }
        });

        listView = (ListView) findViewById(R.id.listView);
        // Starts with no data; refreshDevices fills it once loading returns.
        adapter = new DeviceAlertAdapter(this, null);
        listView.setAdapter(adapter);
    }
    
    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    private void registerListener() {
        DeviceCenter.getInstance().addListChangeListener((ListChangeListener) this);
    }

    private void unregisterListener() {
        DeviceCenter.getInstance().removeListChangeListener((ListChangeListener) this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before loading starts, so list changes during the load also trigger a
        // refresh.
        registerListener();

        loadDevices();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches registerListener in onCreate, so DeviceCenter stops calling back into the closed
        // activity.
        unregisterListener();
    }

    @Override
    public void onListChanged(List<DeviceBase> addDevs, List<DeviceBase> delDevs, ListChangeType udpateType) {
        Logger.debug("MsgAlertCustomSettingActivity","devs chandged--");
        if (addDevs != null) {
            Logger.debug("MsgAlertCustomSettingActivity","chandged devs --"+addDevs.toString());
        }
        // The added and removed lists are only logged; the whole list is rebuilt whatever the
        // change type.
        refreshDevices();
    }
}
