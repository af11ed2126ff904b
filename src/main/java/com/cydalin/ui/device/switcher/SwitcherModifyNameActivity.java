/*
 * Lets the user rename a switch and each of its channels. initViews looks up the device for the
 * "deviceId" extra in DeviceCenter, asks it for real-time status, and builds one editable row per
 * channel only if status is set when the check runs; otherwise it shows query_failure and
 * finishes. Tapping the save text runs saveNames, which checks every name, copies the channel
 * names into a ChannelSet and sends the request; on success DeviceCenter renames the device and
 * the screen closes.
 */
package com.cydalin.ui.device.switcher;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;

import app.base.BasePresenter;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.spotmau.dev.switcher2.ChannelSet;
import com.cydalin.business.device.switcher.bean.SetSwitcherNamesReq;
import com.cydalin.business.device.switcher.bean.SwitchStatus;
import com.cydalin.business.device.switcher.bean.SwitchStatus.Channel;
import com.cydalin.business.device.switcher.bean.SwitcherDevice;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.core.command.bean.ResPayload;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.view.ClearableEditText;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.TitlebarButton;
import com.cydalin.ui.view.TitlebarClickListener;

import java.util.ArrayList;
import java.util.List;
import com.cydalin.spotmau.R;

public class SwitcherModifyNameActivity extends BaseSpotmauActivity {
    private static final String tag = SwitcherModifyNameActivity.class.getSimpleName();
    private CustomTitlebar titlebar;


    private ClearableEditText nameInput;
    private RecyclerView channelList;
    private ChannelAdapter channelAdapter;


    SwitcherDevice device;
    SwitchStatus status;


    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_switcher_name;
    }

    @Override
    public void initViews() {
        String deviceId = getIntent().getStringExtra("deviceId");
        Device model = DeviceCenter.getInstance().findDevice(deviceId);
        // A device missing from DeviceCenter or of another type leaves device and status null,
        // which the status check below turns into a toast and finish().
        if (model != null && model instanceof SwitcherDevice) {
            device = (SwitcherDevice) model;
            device.queryRealTimeStatusPayloadNow(new ResultCallback<ResPayload>() {
                @Override
                public void onResultCallback(int status, ResPayload result) {
                    // Only a 200 code with a SwitchStatus result is stored; anything else leaves
                    // status unchanged.
                    if (200 == status) {
                        if (result instanceof SwitchStatus) {
                            SwitcherModifyNameActivity.this.status = (SwitchStatus) result;
                        }

                    }
                }
            });
        }

        // The title bar, name field and channel list are all set up only on this path, so they
        // stay null when the screen closes early.
        if (status == null) {
            ToastUtil.show(this, R.string.query_failure);
            finish();
        } else {
            titlebar = (CustomTitlebar) findViewById(R.id.modify_titlebar);
            titlebar.setTitleWithRightText(getString(R.string.device_name), getString(R.string.save));
            titlebar.setButtonOnClickCallback(new TitlebarClickListener() {
                @Override
                public void onButtonClick(TitlebarButton button, View view) {
                    switch (button) {
                        case LeftimgBtn:
                            finish();
                            break;
                        case RighttvBtn:
                            saveNames();
                            break;

                        default:
                            break;
                    }
                }
            });

            nameInput = (ClearableEditText) findViewById(R.id.gpb_device_title_edit);
            // The device name is limited to 10 characters as it is typed.
            nameInput.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            nameInput.setText(device.name);

            channelList = (RecyclerView) findViewById(R.id.switcher_channel_list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            channelList.setLayoutManager(layoutManager);
            List<ChannelItem> items = new ArrayList<>();
            if (status != null && status.getChannels() != null) {
                // Rows follow the order of the status channels; each keeps its channel id and
                // starts with the device's current name for that id.
                for (Channel channel : status.getChannels()) {
                    ChannelItem channelItem = new ChannelItem(this);
                    channelItem.setChannelId(channel.id);
                    channelItem.setName(device.getChannelName(channel.id));
                    items.add(channelItem);
                }
            }
            channelAdapter = new ChannelAdapter(this, items);
            channelList.setAdapter(channelAdapter);
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * The device name and every channel name must be non-empty. The first empty channel name stops
     * the loop and marks the request invalid. An invalid request only updates the loading message
     * and dismisses loading, without sending anything.
     */
    final void saveNames() {
        showLoading(getString(R.string.modifying));
        final SetSwitcherNamesReq req = new SetSwitcherNamesReq();
        req.device_id = device.id;
        req.name = nameInput.getText().toString();
        boolean isValid = false;
        if (!TextUtils.isEmpty(req.name)) {
            isValid = true;
        }

        req.name_setting = new ChannelSet();
        for (ChannelItem item : channelAdapter.getItems()) {
            String name = item.getName();
            // every channel needs a non-empty name
            if (TextUtils.isEmpty(name)) {
                isValid = false;
                break;
            } else {
                // Only ids "ch1", "ch2" and "ch3" are copied into the ChannelSet; a row with any
                // other id passes validation but its name is not sent.
                if (item.getChannelId().equals("ch1")) {
                    req.name_setting.ch1 = name;
                } else if (item.getChannelId().equals("ch2")) {
                    req.name_setting.ch2 = name;
                } else if (item.getChannelId().equals("ch3")) {
                    req.name_setting.ch3 = name;
                }
            }
        }

        if (!isValid) {
            updateLoadingMessage(getString(R.string.device_name_invalid));
            dismissLoading();
        } else {
            // Loading is dismissed first in every outcome. Success needs code 200 and a true
            // result; then DeviceCenter renames the device with req.name and the screen finishes,
            // otherwise only the failure message is shown.
            device.requestUpdateSwitcherInf(req, new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int statusCode, Boolean success) {
                    dismissLoading();
                    if (200 == statusCode && success) {
                        DeviceCenter.getInstance().renameDevice(device, req.name);
                        updateLoadingMessage(getString(R.string.modify_successs));
                        finish();
                    } else {
                        updateLoadingMessage(getString(R.string.modify_failed));
                    }
                }
            });
        }
    }
}
