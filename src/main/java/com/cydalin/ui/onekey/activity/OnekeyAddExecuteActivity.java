/*
 * Lists devices that can be added as execution items and sends the user to the page that
 * configures the chosen one. ExecuteDeviceAdapter supplies the list and calls back
 * onExecuteSelected with the tapped device. Virtual devices go to the message editor and curtains
 * to OnekeyAddCurtainActivity. Cameras and every other device go to OneKeyAddOperationActivity
 * with the device_id extra. A failed check shows a message and keeps this page open; otherwise the
 * page finishes after starting the next one.
 */
package com.cydalin.ui.onekey.activity;

import android.content.Intent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import app.base.BasePresenter;
import com.cydalin.business.device.cbox.CboxState;
import com.cydalin.business.device.curtain.CurtainDevice;
import com.cydalin.business.device.ipc.spotmau.SpotmauIpcDevice;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.core.device.VirtualDevice;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.onekey.adapter.ExecuteDeviceAdapter;
import com.cydalin.ui.onekey.adapter.OnExecuteSelectListener;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.TitlebarButton;
import com.cydalin.ui.view.TitlebarClickListener;

/**
 * 执行项设备类型选择界面
 */
public class OnekeyAddExecuteActivity extends BaseSpotmauActivity implements OnExecuteSelectListener {

    private CustomTitlebar titlebar;
    private RecyclerView recyclerView;
    private ExecuteDeviceAdapter adapter;//一键情景中的执行项列表

    @Override
    public void initViews() {
        titlebar = (CustomTitlebar) findViewById(2131362366);
        titlebar.setTitleOnly(ResourceUtils.getString(2131100633));
        titlebar.setButtonOnClickCallback(new TitlebarClickListener() {
            @Override
            public void onTitleButtonClick(TitlebarButton button, View view) {
                switch (button) {
                    case LeftimgBtn:
                        finish();
                        break;
                }
            }
        });
        recyclerView = (RecyclerView) findViewById(2131362367);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets this activity as its OnExecuteSelectListener, so taps arrive in
        // onExecuteSelected.
        adapter = new ExecuteDeviceAdapter(this);
        adapter.setOnExecuteSelectListener(this);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return 2130903109;
    }

    @Override
    public void onExecuteSelected(int pos, Device device) {
        // Virtual devices need CboxState.isConnected(). If it is false, a loading message is shown
        // and the list stays open.
        if (device instanceof VirtualDevice) { //虚拟设备 手机报警或者短信发送
            if (!CboxState.isConnected()) {
                updateLoadingMessage(ResourceUtils.getString(2131100697));
                return;
            }
            Intent i = new Intent(OnekeyAddExecuteActivity.this, OnekeyEditExecuteMsgActivity.class);
            //何种添加信息类型
            int type = "sendNotice".equals(device.id) ? 0 : 1;
            i.putExtra("from_type", type);
            startActivity(i);
        } else if (device instanceof CurtainDevice) {//窗帘设备
            Intent intent = new Intent(this, OnekeyAddCurtainActivity.class);
            intent.putExtra("device_id", device.id);
            startActivity(intent);
        } else if (device instanceof SpotmauIpcDevice) {

            boolean inValidDevice = false;
            // 远程设备则判断是否在线状态
            SpotmauIpcDevice ipcDevice = (SpotmauIpcDevice) device;
            // A camera is rejected when it is not remotely connected, or when its SD card info is
            // missing or reports a total size of 0 or less. Either case returns before the next
            // page starts.
            if (!ipcDevice.isRemoteConnected()) {
                ToastUtil.show(this, ResourceUtils.getString(2131099894));
                inValidDevice = true;
            } else if (ipcDevice.sdCardInfo == null || ipcDevice.sdCardInfo.totalSDSize <= 0) {//总的 SD 卡空间为零
                ToastUtil.show(this, ResourceUtils.getString(2131100630));
                inValidDevice = true;
            }
            if (inValidDevice) return;
            Intent intent = new Intent(OnekeyAddExecuteActivity.this, OneKeyAddOperationActivity.class);//摄像机的详细页面
            intent.putExtra("device_id", device.id);
            startActivity(intent);
        } else {
            Intent intent = new Intent(OnekeyAddExecuteActivity.this, OneKeyAddOperationActivity.class);
            intent.putExtra("device_id", device.id);
            startActivity(intent);
        }

        // Reached only after a next page was started, so going back from that page skips this
        // list.
        finish();
    }

    /**
     * No action is taken when the listener reports empty data.
     */
    @Override
    public void onDataEmpty() {

    }
}
