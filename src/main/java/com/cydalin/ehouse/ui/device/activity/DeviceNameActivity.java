/*
 * Renames a device and, for a switcher, the names of its channels, and also lets the user switch
 * single channels on or off. initData binds the views, then onCreate runs initData3, which reads
 * the intent extras, looks up the SwitcherDevice in DeviceCenter and queries its status. The
 * status and toggle callbacks receive this activity. addChannelViews builds one ChannelView for
 * each channel and records it in channelViews by channel id. Saving sends the device name to the
 * cloud and stores each channel's edited name locally through AppConfig.
 */
package com.cydalin.ehouse.ui.device.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loopj.android.image.SmartImageView;
import app.base.BasePresenter;
import com.cydalin.base.BaseActivity;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.device.switcher.ChannelView;
import com.cydalin.business.device.switcher.bean.SwitchStatus;
import com.cydalin.business.device.switcher.bean.SwitcherDevice;
import com.cydalin.common.util.AppConfig;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.core.net.CloudAPI;
import com.cydalin.core.net.bean.SetDeviceInfReq;
import com.cydalin.ehouse.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备命名
 */
public class DeviceNameActivity extends BaseActivity {
    private final static String tag = "DeviceNameActivity";
    private CustomTitlebar titleBar;
    private String deviceId;

    /**
     * Holds the channel states, which updateChannelStatus edits in place.
     */
    SwitchStatus switchStatus;
    private LoadingDialog toaster;
    private SwitcherDevice switcherDevice;
    /**
     * Maps channel id to its view; created in initData3, filled by addChannelViews and read by
     * saveChannelNames.
     */
    Map<String, ChannelView> channelViews;

    private LinearLayout channelContainer;
    private String deviceName, iconUrl;
    private SmartImageView deviceIcon;
    EditText nameEdit;
    /**
     * One listener shared by every channel view; each view's tag holds the Channel it stands for.
     */
    private View.OnClickListener channelClickListener = new ChannelClickListener(this);

    /**
     * Status 1 counts as on and sends an off command; any other value sends on. The callback is
     * given the channel so the result can be tied back to it.
     */
    private void toggleChannel(SwitchStatus.Channel channel) {
        String t1[] = {channel.id};
        if (channel.status == 1) {
            switcherDevice.off(t1, new ChannelOffCallback(this, channel));
        } else {
            switcherDevice.on(t1, new ChannelOnCallback(this, channel));
        }
    }

    /**
     * The position code depends on where the channel sits: 0 for the first, 2 for the last, 1 for
     * the ones in between, and 3 when there is only one. For example, 3 channels get 0, 1, 2, and
     * a single channel first gets 0 and then 3. The loop reads channels by index, so the list must
     * hold at least channel_num entries.
     */
    private void addChannelViews(SwitchStatus status) {
        for (int i = 0; i < status.channel_num; i++) {
            ChannelView channel = new ChannelView(this);
            int pos;

            if (i == 0) { //最左边
                pos = 0;
            } else if (i + 1 == status.channel_num) {//最右边
                pos = 2;
            } else {
                pos = 1;
            }
            if (status.channel_num == 1) {//只有一个
                pos = 3;
            }

            channel.setup(pos, status.channels.get(i).status == 1, i);
            channel.setTag(status.channels.get(i));
            channel.setOnClickListener(channelClickListener);
            channelContainer.addView(channel);

            channelViews.put(status.channels.get(i).id, channel);
        }
    }

    /**
     * Copies the status to every channel in switchStatus whose id matches; an unknown id changes
     * nothing. Requires switchStatus to be set.
     */
    private void updateChannelStatus(SwitchStatus.Channel channel) {
        for (int i = 0; i < switchStatus.channel_num; i++) {
            if (switchStatus.channels.get(i).id.equals(channel.id)) { //更新ID为channel.id的一路开关的状态
                switchStatus.channels.get(i).status = channel.status;
            }
        }
    }

    /**
     * 保存设备名字
     */
    private void saveDeviceName(String name) {
        // The network and empty-name checks both return before anything is sent or stored.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            toaster.showToast(ResourceUtils.getString(R.string.network_offline));
            return;
        }
        if (StringUtils.isEmpty(name)) {
            toaster.showToast("请输入设备名");
            return;
        }

        SetDeviceInfReq req = new SetDeviceInfReq();
        req.setDevice_id(deviceId);
        req.setName(name);

        // Request code 102 carries the device id and the new name, and SaveNameCallback is given
        // the name.
        CloudAPI.request(tag, 102, req, new String(),
                new SaveNameCallback(this, name));

        // Channel names are stored at once, without waiting for the cloud reply.
        saveChannelNames();
    }

    /**
     * Uses deviceIcon and nameEdit, so it must run after initData has bound them. The old name is
     * shown only as a hint, so the field starts out empty.
     */
    private void initData3() {
        Intent intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        deviceName = intent.getStringExtra("deviceName");
        iconUrl = intent.getStringExtra("iconUrl");
        Logger.debug(tag, deviceId + " : " + iconUrl);


        deviceIcon.setImageUrl(iconUrl);
        nameEdit.setHint(deviceName);

        channelViews = new HashMap<String, ChannelView>();

        // A failed cast shows the load error and leaves switcherDevice null, so queryStatus then
        // sends nothing.
        try {
            switcherDevice = (SwitcherDevice) DeviceCenter.getInstance().getDevice(deviceId);
        } catch (Exception e) {
            showLoadError();
            e.printStackTrace();
        }
        queryStatus();
    }

    /**
     * Each entry is stored under its channel id and replaces any name saved before.
     */
    private void saveChannelNames() {
        String channelId;
        String channelName;
        for (Map.Entry<String, ChannelView> entry : channelViews.entrySet()) {
            channelId = entry.getKey();
            channelName = entry.getValue().getEditChannelName();
            AppConfig.save(channelId, channelName);
        }

    }

    private void queryStatus() {
        if (switcherDevice != null)
            switcherDevice.queryStatus(new QueryStatusCallback(this));
    }

    private void showLoadError() {
        Toast.makeText(DeviceNameActivity.this, R.string.loaderror, Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_name;
    }

    @Override
    public void initData() {
        titleBar = (CustomTitlebar) findViewById(R.id.title_bar);
        titleBar.showTitleAndRight(getResources().getString(R.string.device_name), getResources().getString(R.string.save));
        titleBar.setButtonOnClickCallback(new NameTitleBarCallback(this));
        titleBar.setRightTxtColor(getResources().getColor(R.color.txt_orange));

        deviceIcon = (SmartImageView) findViewById(R.id.iv_dev_name);

        nameEdit = (EditText) findViewById(R.id.et_dev_name);
        channelContainer = (LinearLayout) findViewById(R.id.ll_channels);

        toaster = new LoadingDialog(this);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData3();
    }
}
