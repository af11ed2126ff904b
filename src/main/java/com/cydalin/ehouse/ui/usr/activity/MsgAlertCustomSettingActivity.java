/*
 * Shows the devices known to DeviceCenter in a list split into control devices and sensor devices,
 * with a text header row above each group. The activity registers as a DeviceCenter listener in
 * onCreate and removes itself in onDestroy, so every device change rebuilds the whole list through
 * updateDeviceList. initData binds the title bar, the list and the adapter. onCreate also starts
 * an alert load through MessageAlertManager, with a callback that holds this activity.
 */
package com.cydalin.ehouse.ui.usr.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.center.device.DeviceListListener;
import com.cydalin.business.message.manager.MessageAlertManager;
import com.cydalin.business.product.ProductCategory;
import com.cydalin.business.product.ProductManager;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.usr.adapter.DeviceAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>消息提醒自定义设置界面
 */
public class MsgAlertCustomSettingActivity extends BaseActivity implements DeviceListListener {
    private CustomTitlebar titlebar;
    private ListView listView;
    private DeviceAdapter adapter;

    /**
     * A null or empty device set clears the adapter with a zero count. Otherwise the list is
     * rebuilt from the full current set held by DeviceCenter.
     */
    final void updateDeviceList() {
        List<Device> devs = DeviceCenter.getInstance().getDevices();
        if (devs == null || devs.isEmpty()) {
            adapter.setData(null, 0);
        } else {
            refreshList(devs);
        }
    }

    @Override
    public void onDevicesChanged(List<Device> modifiedDevices) {
        LogUtils.info("MsgAlertCustomSettingActivity", "devs chandged--");
        if (modifiedDevices != null) {
            LogUtils.info("MsgAlertCustomSettingActivity", "chandged devs --" + modifiedDevices.toString());
        }
        // The changed devices are only logged; the rebuild always reads the full set from
        // DeviceCenter.
        updateDeviceList();
    }


    /**
     * Builds a mixed list of header strings and Device objects: a header and the control devices,
     * then a header and the sensor devices. A group with no devices gets no header. The second
     * adapter argument is the control count. For example, 2 controls and 3 sensors give [header,
     * c1, c2, header, s1, s2, s3] with a count of 2.
     */
    private void refreshList(List<Device> devs) {
        List<Object> tmpList = new ArrayList<>();

        List<Device> controls = filterByCategory(devs, ProductCategory.CtrlCategory);

        if (controls != null && !controls.isEmpty()) {
            tmpList.add("屏蔽操控类设备消息");
            tmpList.addAll(controls);

        }
        List<Device> sensors = filterByCategory(devs, ProductCategory.SensorCategory);
        if (sensors != null && !sensors.isEmpty()) {
            tmpList.add("屏蔽传感类设备消息");
            tmpList.addAll(sensors);

        }
        adapter.setData(tmpList, controls.size());
    }


    /**
     * A device is kept when ProductManager maps its productId to a category whose value field
     * equals the wanted one. The result is always a new list, empty when nothing matches.
     */
    private List<Device> filterByCategory(List<Device> devs, ProductCategory category) {
        List<Device> arr = new ArrayList<>();
        for (Device dev : devs) {
            ProductCategory category2 = ProductManager.getCategory(dev.productId);
            if (category.value == category2.value) {
                arr.add(dev);
            }
        }
        return arr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with unregisterListener in onDestroy, so DeviceCenter stops calling back into
        // this activity once it is destroyed.
        registerListener();
        loadData();
    }

    private void loadData() {
        showMessage("正在加载数据...");
        MessageAlertManager.getInstance().loadAlerts(new LoadDevicesCallback(this));
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        unregisterListener();
    }

    private void registerListener() {
        DeviceCenter.getInstance().addListener(this);
    }

    private void unregisterListener() {
        DeviceCenter.getInstance().removeListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_alert_custom_setting;
    }

    @Override
    public void initData() {
        titlebar = (CustomTitlebar) findViewById(R.id.custom_setting_titlebar);
        titlebar.showBackOnly("自定义");
        titlebar.setButtonOnClickCallback(new CustomListBackListener(this));
        listView = (ListView) findViewById(R.id.custom_list);
        adapter = new DeviceAdapter(this, null);
        listView.setAdapter(adapter);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

}
