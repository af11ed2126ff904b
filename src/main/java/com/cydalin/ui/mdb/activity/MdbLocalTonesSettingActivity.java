/*
 * Screen that lists the voice tones a camera can use and saves the chosen one, either as the alert
 * tone (intent "type" 1) or as the ring tone (any other value). bindViews resolves the device and
 * starts loadTones, which fetches tones from VoiceManager. For cameras other than NativeMdbIpc it
 * appends default and cached voices, and a mute entry when the type is alert. showVoices
 * preselects the device's current tone in a new adapter. Saving reads the adapter's selection, may
 * ask for confirmation first, and closes the screen on success.
 */
package com.cydalin.ui.mdb.activity;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BasePresenter;

import com.cydalin.business.voice.bean.VoiceData;
import com.cydalin.business.voice.manager.VoiceManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.spotmau.dev.ipc.device.NativeMdbIpc;
import com.cydalin.spotmau.exception.HttpStatusChecker;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.mdb.adapter.VoiceToneAdapter;
import com.cydalin.ui.mdb.util.DeviceCheckUtils;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;
import java.util.List;

public class MdbLocalTonesSettingActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private View emptyView;
    private CustomTitlebar titleBar;
    /**
     * 1 selects alert tones; any other value, including the default 0 when the extra is absent,
     * selects ring tones.
     */
    private int toneType;
    private MdbIpcDevice device;
    /**
     * Replaced on every successful load. It stays null until the first load succeeds, and
     * saveSelectedVoice does nothing while it is null.
     */
    private VoiceToneAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_mdb_local_tones_setting;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void onDestroy() {
        VoiceManager.getInstance().removeListener(adapter);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // VoiceManager is released each time the screen leaves the foreground.
        VoiceManager.getInstance().release();
        super.onPause();
    }

    @Override
    public void bindViews() {
        toneType = getIntent().getIntExtra("type", 0);
        String deviceId = getIntent().getStringExtra("deviceId");
        DeviceBase device1 = DeviceCenter.getInstance().getDevice(deviceId);
        // Anything other than an MdbIpcDevice, including an unknown id, closes the screen before
        // any view is set up.
        if (device1 instanceof MdbIpcDevice) {
            device = (MdbIpcDevice) device1;
            titleBar = (CustomTitlebar) findViewById(R.id.ct_title);

            String title = (1 == toneType) ? getResources().getString(R.string.mdb_local_voice_alert_title) : getResources().getString(R.string.mdb_local_voice_ring_title);
            titleBar.showBackTitleAndRightText(title, getString(R.string.str_gobal_save));
            titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
                @Override
                public void onButtonClick(CustomTitlebar.ButtonType btnType, View view) {
                    switch (btnType) {
                        case LeftimgBtn:
                            finish();
                            break;
                        case RighttvBtn:
                            saveSelectedVoice();
                            break;
                    }
                }
            });

            recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
            emptyView = findViewById(R.id.ll_no_data_layout);
            // The empty view is shown after a failed fetch, and tapping it runs the fetch again.
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadTones();
                }
            });

            loadTones();
        } else {
            finish();
        }
    }

    /**
     * Fetches alert or ring tones for this device behind a loading dialog. On success it builds
     * the list in this order: fetched tones, then default voices, then this device's cached
     * voices, then mute; the last three are skipped for NativeMdbIpc. A null result becomes an
     * empty list. The empty view is toggled from the status code alone.
     */
    private void loadTones() {
        showLoading(getString(R.string.global_loading));
        ResultCallback<List<VoiceData>> callback = new ResultCallback<List<VoiceData>>() {
            @Override
            public void onResultCallback(int code, List<VoiceData> list) {
                dismissLoading();
                if (HttpStatusChecker.isSuccess(code)) {
                    if (list == null) {
                        list = new ArrayList();
                    }
                    if (!(device instanceof NativeMdbIpc)) {
                        List<VoiceData> defaultVoices = VoiceManager.getInstance().getDefaultVoices();
                        if (defaultVoices != null) {
                            list.addAll(defaultVoices);
                        }
                        List<VoiceData> cachedVoices = VoiceManager.getInstance().getCachedVoices(device.id);
                        if (cachedVoices != null) {
                            list.addAll(cachedVoices);
                        }
                    }

                    if (MdbLocalTonesSettingActivity.this.toneType == 1) {
                        if (!(device instanceof NativeMdbIpc)) {
                            // Mute has no server entry, so it is built locally with id -100;
                            // saveSelectedVoice uses that id to show a confirmation first.
                            VoiceData muteVoice = new VoiceData();
                            muteVoice.setId(-100l);
                            muteVoice.setName(getString(R.string.mdb_voice_mute));
                            list.add(muteVoice);
                        }
                    }
                    showVoices(list);
                }
                setEmptyVisible(!HttpStatusChecker.isSuccess(code));
            }
        };
        if (1 == toneType) {
            VoiceManager.getInstance().fetchAlertTones(device.id, callback);
        } else {
            VoiceManager.getInstance().fetchDefaultRingTones(device.id, callback);
        }
    }

    /**
     * Saving requires the device to pass ensureFullyReady and a selected voice. A voice with a
     * positive id and status 0 is refused with a not-synced toast. Mute goes through
     * confirmMuteSave, and everything else is saved directly.
     */
    private void saveSelectedVoice() {
        if (!DeviceCheckUtils.ensureFullyReady(device)) {
            return;
        }
        if (adapter != null) {
            VoiceData selectedVoice = adapter.getSelectedVoice();
            if (selectedVoice != null) {
                if (selectedVoice.getId() > 0 && selectedVoice.getStatus() == 0) {
                    ToastUtil.showShort(MdbLocalTonesSettingActivity.this, R.string.voice_save_fail_no_syn);
                } else {
                    // -100 is the mute entry
                    if (selectedVoice.getId() == -100) {
                        confirmMuteSave(selectedVoice);
                        return;
                    }
                    saveVoice(selectedVoice);
                }
            }
        }
    }

    private void setEmptyVisible(boolean show) {
        emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Reads the device's current tone id (isPlayable for alerts, getRingTones for rings) and
     * preselects the first entry with that id. Example: ids [5, 7, -100] with current id 7 select
     * index 1; a current id of 9 matches nothing and selects index 0.
     */
    private void showVoices(List<VoiceData> list) {
        int checkIndex = 0;
        int cloudId = 0;
        if (null != list) {
            if (1 == toneType) {
                cloudId = device.isPlayable();
            } else {
                cloudId = device.getRingTones();
            }
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getId() == cloudId) {
                    checkIndex = i;
                    break;
                }
            }
        }

        adapter = new VoiceToneAdapter(this, list, checkIndex);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The dialog cannot be dismissed by tapping outside. Only the right button saves, and either
     * button closes the dialog.
     */
    private void confirmMuteSave(VoiceData data) {
        CustomDialog customDialog = new CustomDialog(this);
        customDialog.setCancelable(false);
        customDialog.setTitle(R.string.common_dialog_title);
        customDialog.setButtonTextRes(R.string.str_gobal_cancel, R.string.btn_ok);
        customDialog.setMessage(ResourceUtils.getString(R.string.voice_alter_tones_mute_tips));
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType btype, CustomDialog dialog) {
                if (btype == CustomDialog.ButtonType.rightButton) {
                    saveVoice(data);
                }
                dialog.dismiss();
            }
        });
        customDialog.show();
    }

    /**
     * Entries with a null id are skipped silently. The Long id is narrowed to int before it is
     * sent. Success shows a message and closes the screen; failure shows a message and keeps the
     * screen open so the user can try again.
     */
    private void saveVoice(VoiceData data) {
        if (data != null && data.getId() != null) {
            showLoading(getString(R.string.global_saving));
            int id = data.getId().intValue();
            ResultCallback<Boolean> callback = new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int code, Boolean ret) {
                    dismissLoading();
                    if (HttpStatusChecker.isSuccess(code)) {
                        showMessage(R.string.voice_synthetic_save_success);
                        finish();
                    } else {
                        showMessage(R.string.voice_synthetic_save_fail);
                    }
                }
            };
            if (1 == toneType) {
                device.setAlertTones(id, callback);
            } else {
                device.setRingTones(id, callback);
            }
        }

    }

}
