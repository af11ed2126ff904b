/*
 * Lists devices for choosing either an action device or a trigger device. The mode comes from the
 * "devType" extra: 1, the default, means an execution operation, and any other value means a
 * trigger condition. That mode is passed to OneKeyDeviceAdapter and also picks the title. Item
 * taps go to DeviceItemClickListener and title taps to AddDevTitleCallback.
 */
package com.cydalin.ehouse.ui.onekey.activity;

import android.annotation.SuppressLint;
import android.widget.ListView;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.onekey.adapter.OneKeyDeviceAdapter;

/**
 * @brief 增加设备界面
 */
@SuppressLint("HandlerLeak")
public class OneKeyAddDevActivity extends BaseActivity {

    private CustomTitlebar titleBar;
    private ListView deviceListView;

    OneKeyDeviceAdapter deviceAdapter;
    /**
     * 1 selects the action-device mode; IntelligentEditActivity sends 2 for triggers.
     */
    int devType = 1;

    /**
     * Read from "trigger_root" and "trigger_child" and left at -1 when absent, as happens when
     * IntelligentEditActivity opens this screen.
     */
    int triggerRoot = -1;
    int triggerChild = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_onekey_add_dev;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        titleBar = (CustomTitlebar)findViewById(R.id.add_dev_header);
        deviceListView = (ListView)findViewById(R.id.add_dev_list);

        devType = getIntent().getIntExtra("devType", 1);
        triggerRoot = getIntent().getIntExtra("trigger_root", -1);
        triggerChild = getIntent().getIntExtra("trigger_child", -1);
        // The adapter is built from the devType read above, so the extras must be read before this
        // line.
        deviceAdapter = new OneKeyDeviceAdapter(this, devType);
        deviceListView.setAdapter(deviceAdapter);

        deviceListView.setClickable(true);
        deviceListView.setOnItemClickListener(new DeviceItemClickListener(this));

        // Only exactly 1 gets the action title; 2 or any other value shows the trigger title.
        if (devType == 1) {
            titleBar.showBackOnly("添加执行操作");
        } else {
            titleBar.showBackOnly("添加触发条件");
        }

        titleBar.setButtonOnClickCallback(new AddDevTitleCallback(this));
    }

    @Override
    public void initView() {

    }
}
