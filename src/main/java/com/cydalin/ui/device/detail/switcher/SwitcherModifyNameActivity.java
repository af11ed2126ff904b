/*
 * Screen for renaming a switch device and each of its channels. bindViews looks up the device by
 * the "deviceId" intent extra, and closes with a toast if the device is missing or not a
 * SwitcherDevice. Otherwise it fills the name field and builds one ChannelNameItem per channel for
 * the RecyclerView. The row text watchers write edits back into those items. The title bar's right
 * button runs saveNames, which checks every name, builds a SetSwitcherInfoReq and sends it through
 * the device. On success the new name goes into DeviceCenter and the screen closes.
 */
package com.cydalin.ui.device.detail.switcher;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.switcher2.ChannelSet;
import com.cydalin.spotmau.dev.switcher2.SetSwitcherInfoReq;
import com.cydalin.spotmau.dev.switcher2.SwitcherDevice;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.device.view.ClearableEditText;
import com.cydalin.ui.view.CustomTitlebar;

import app.base.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改智能开关的名字
 */
public class SwitcherModifyNameActivity extends BaseActivity {
    /**
     * Stays null only on the path where bindViews finishes the screen.
     */
    private SwitcherDevice device;

    private CustomTitlebar titlebar;
    private ClearableEditText nameEdit;

    private RecyclerView channelList;
    private ChannelNameAdapter adapter;

    private void saveNames() {
        // The saving indicator goes up first. Every exit below calls dismissLoading, which the
        // callback's own comment says stops the loading.
        showLoading(getString(R.string.global_saving));
        final SetSwitcherInfoReq request = new SetSwitcherInfoReq();
        request.device_id = device.id;
        // 设备名称
        request.name = nameEdit.getText().toString();
        // The device name must be non-empty; the channel loop below can also clear this flag.
        boolean result = !TextUtils.isEmpty(request.name);
        // 通道名称
        request.name_setting = new ChannelSet();
        // The first empty channel name stops the loop and fails the check. Only the keys ch1 to
        // ch3 are copied, so for a two-channel device this loop never assigns ch3.
        for (ChannelNameItem item : adapter.getItems()) {
            String name = item.getChannelName();
            if (TextUtils.isEmpty(name)) {
                result = false;
                break;
            }
            if (item.getChannelKey().equals("ch1")) {
                request.name_setting.ch1 = name;
            } else if (item.getChannelKey().equals("ch2")) {
                request.name_setting.ch2 = name;
            } else if (item.getChannelKey().equals("ch3")) {
                request.name_setting.ch3 = name;
            }
        }
        if (!result) {
            showMessage(getString(R.string.switch_name_is_empty_warn));
            dismissLoading();
            return;
        }

        // Only code 200 with data true counts as success. Only then is the name in DeviceCenter
        // updated and the screen closed, so a failed save leaves the user on the screen to try
        // again.
        device.requestUpdateSwitcherInf(request, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                // 不管成功与否，停止loading
                dismissLoading();
                // 判断结果
                if (code == 200 && data) {
                    // 更新device
                    DeviceCenter.getInstance().setName(device, request.name);
                    // 提示结果
                    showMessage(SwitcherModifyNameActivity.this.getString(R.string.device_edit_save_success));
                    // 关闭页面
                    SwitcherModifyNameActivity.this.finish();

                } else {
                    // 提示结果
                    showMessage(SwitcherModifyNameActivity.this.getString(R.string.device_edit_save_failure));
                }
            }
        });

    }

    @Override
    public void bindViews() {
        String deviceId = getIntent().getStringExtra("deviceId");
        DeviceBase deviceItem = DeviceCenter.getInstance().getDevice(deviceId);
        if (deviceItem != null && deviceItem instanceof SwitcherDevice) {
            device = (SwitcherDevice) deviceItem;
        }
        if (device == null) {
            ToastUtil.showShort(this, R.string.device_offline_cant_modify_name);
            this.finish();
            return;
        }

        titlebar = (CustomTitlebar) findViewById(R.id.tb_titlebar);
        titlebar.showBackTitleAndRightText(getString(R.string.titlebar_menu_device_rename), getString(R.string.modify_finish));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View v) {
                switch (type) {
                    case LeftimgBtn:
                        SwitcherModifyNameActivity.this.finish();
                        break;
                    case RighttvBtn:
                        saveNames();
                        break;
                }
            }
        });

        nameEdit = (ClearableEditText) findViewById(R.id.et_device_name);
        // The device name is capped at 10 characters; channel names are capped at 6 in the holder.
        nameEdit.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        nameEdit.setText(device.name);

        channelList = (RecyclerView) findViewById(R.id.rcv_switcher_name);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        channelList.setLayoutManager(layoutManager);

        List<ChannelNameItem> items = new ArrayList<>();
        if (device != null) {
            // Keys run from "ch1" up to the channel count, the same keys saveNames maps onto ch1
            // to ch3. Each item starts with the device's current name for its key.
            for (int i = 1; i <= device.getChannelNumber(); i++) {
                ChannelNameItem item = new ChannelNameItem();
                item.setChannelKey("ch" + i);
                item.setChannelName(device.getChannelName(item.getChannelKey()));
                items.add(item);
            }
        }
        // The adapter holds this same list, so names typed into the rows are what saveNames
        // reads on save.
        adapter = new ChannelNameAdapter(items);
        channelList.setAdapter(adapter);
    }

    private class ChannelViewHolder extends RecyclerView.ViewHolder {
        ClearableEditText nameEdit;
        View divider;
        /**
         * Kept so that the next bind can detach the watcher this holder attached last time.
         */
        TextWatcher watcher;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            nameEdit = (ClearableEditText) itemView.findViewById(R.id.et_modify_name);
            nameEdit.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            divider = itemView.findViewById(R.id.v_line);
        }
    }

    private class ChannelNameAdapter extends RecyclerView.Adapter<ChannelViewHolder> {
        List<ChannelNameItem> items;

        public ChannelNameAdapter(List<ChannelNameItem> items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(ChannelViewHolder holder, final int position) {
            // A recycled holder still carries the watcher for its old position. Removing it before
            // setText keeps the new row's text from being written into the old item's name.
            if (holder.watcher != null) {
                holder.nameEdit.getEditText().removeTextChangedListener(holder.watcher);
            }
            holder.nameEdit.setText(items.get(position).getChannelName());
            // The divider is hidden only under the last row.
            holder.divider.setVisibility(position == getItemCount() - 1 ? View.INVISIBLE : View.VISIBLE);
            holder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The position is captured when the row is bound, so each edit goes to the
                    // item this row was bound for.
                    items.get(position).setChannelName(s.toString());
                }
            };
            holder.nameEdit.getEditText().addTextChangedListener(holder.watcher);
        }

        public List<ChannelNameItem> getItems() {
            return this.items;
        }

        @Override
        public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(SwitcherModifyNameActivity.this)
                    .inflate(R.layout.item_switcher_modify_name, parent, false);
            return new ChannelViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Pairs a channel key such as "ch2" with the name being edited for it.
     */
    private class ChannelNameItem {
        String channelKey;
        String channelName;

        public String getChannelKey() {
            return channelKey;
        }

        public String getChannelName() {
            return channelName;
        }

        public void setChannelKey(String channelKey) {
            this.channelKey = channelKey;
        }

        public void setChannelName(String name) {
            this.channelName = name;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_switcher_modify_name;
    }

    @Override
    public BasePresenter getPresenter() {
        // No presenter is used; the save goes straight through the device.
        return null;
    }
}
