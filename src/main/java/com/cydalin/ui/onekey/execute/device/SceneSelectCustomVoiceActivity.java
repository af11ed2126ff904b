/*
 * Lists the voices a device can play and returns the chosen one to the caller. bindViews reads the
 * preselected id and the device from the intent, then sets up the list and starts the refresh
 * indicator. loadVoices runs from the refresh listener and fills voiceList, which refreshAdapter
 * hands to VoiceListAdapter. The finish button returns the selected voice, or the first one, with
 * RESULT_OK under select_id and select_name.
 */
package com.cydalin.ui.onekey.execute.device;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BasePresenter;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.cydalin.business.voice.bean.VoiceData;
import com.cydalin.business.voice.manager.VoiceManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.device.NativeMdbIpc;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.swipetoload.CustomSwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 选择自定义语音界面，用于联动动作中播放自定义语音
 */

public class SceneSelectCustomVoiceActivity extends BaseActivity {

    private CustomSwipeToLoadLayout refreshLayout;
    private RecyclerView voiceRecycler;

    private VoiceListAdapter voiceAdapter;
    private ArrayList<VoiceData> voiceList;
    private DeviceBase device;
    private long selectId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_onekey_voice_list;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindViews() {
        if (!initDevice()) {
            finish();
            return;
        }
        initContentViews();
    }


    private boolean initDevice() {
        if (null != getIntent()) {
            // Reads select_id and deviceId from the intent; only a BaseIPC device lets the screen
            // open, and otherwise bindViews finishes.
            selectId = getIntent().getLongExtra("select_id", 0);
            device = DeviceCenter.getInstance().getDevice(getIntent().getStringExtra("deviceId"));
            return device instanceof BaseIPC;
        }
        return true;
    }

    private void initContentViews() {
        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.tb_onekey_voice_titlebar);
        titlebar.showBackTitleAndRightText(ResourceUtils.getString(R.string.onekey_execute_mdb_custom_voice_title),
                ResourceUtils.getString(R.string.str_gobal_finish));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                if (buttonType == CustomTitlebar.ButtonType.LeftimgBtn) {
                    finish();
                } else if (buttonType == CustomTitlebar.ButtonType.RighttvBtn) {
                    confirmSelection();
                }
            }
        });
        refreshLayout = (CustomSwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        // Pull-to-refresh stays off until the first load callback turns it on.
        refreshLayout.setTouchAble(false);
        voiceRecycler = (RecyclerView) findViewById(R.id.swipe_target);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        // The adapter starts with no list and only gets rows when refreshAdapter runs.
        voiceAdapter = new VoiceListAdapter(this, selectId);
        voiceRecycler.setLayoutManager(layoutManager);
        voiceRecycler.setAdapter(voiceAdapter);
        voiceList = new ArrayList<>();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadVoices();
            }
        });
        // loadVoices is called only from the refresh listener, which is registered just before
        // this call.
        refreshLayout.setRefreshing(true);
    }

    /**
     * 确定选择的语音
     */
    private void confirmSelection() {
        // 返回选择的语音，未选择时返回第一项
        if (null != voiceList && !voiceList.isEmpty()) {
            // Reached only with at least one voice; with an empty list the finish button does
            // nothing and the screen stays open.
            Intent resultData = new Intent();
            VoiceData selectData = voiceAdapter.getSelectedVoice();
            if (null == selectData) {
                resultData.putExtra("select_id", voiceList.get(0).getId());
                resultData.putExtra("select_name", voiceList.get(0).getName());
            } else {
                resultData.putExtra("select_id", selectData.getId());
                resultData.putExtra("select_name", selectData.getName());
            }
            setResult(RESULT_OK, resultData);
            finish();
        }
    }

    private void loadVoices() {
        // 根据设备的类型来调用自定义语音的接口
        if (device instanceof NativeMdbIpc) {
            // NativeMdbIpc devices take the fetchDefaultRingTones result as it is, whatever the
            // return code.
            VoiceManager.getInstance().fetchDefaultRingTones(device.id, new ResultCallback<List<VoiceData>>() {
                @Override
                public void onResultCallback(int returnCode, List<VoiceData> returnData) {
                    refreshLayout.setTouchAble(true);
                    refreshLayout.setRefreshing(false);
                    // Clearing first keeps repeated refreshes from piling up entries.
                    voiceList.clear();
                    if (null != returnData) {
                        voiceList.addAll(returnData);
                    }
                    refreshAdapter();
                }
            });
        } else {
            VoiceManager.getInstance().fetchDeviceVoices(device.id, new ResultCallback<List<VoiceData>>() {
                @Override
                public void onResultCallback(int returnCode, List<VoiceData> returnData) {
                    refreshLayout.setTouchAble(true);
                    refreshLayout.setRefreshing(false);
                    voiceList.clear();
                    // 添加默认语音列表
                    voiceList.addAll(VoiceManager.getInstance().getDefaultVoices());
                    if (returnCode == 200 && null != returnData && !returnData.isEmpty()) {
                        for (VoiceData data : returnData) {
                            if (data.getStatus() == 1) {
                                voiceList.add(data);
                            }
                        }
                    }
                    refreshAdapter();
                }
            });
        }
    }

    // 刷新适配器
    private void refreshAdapter() {
        // The adapter keeps this same list instance, so later clear and add calls change its rows
        // before the next notify.
        voiceAdapter.setVoices(voiceList);
    }

}
