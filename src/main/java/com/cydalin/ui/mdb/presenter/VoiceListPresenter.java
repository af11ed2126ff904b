/*
 * Runs the voice list screen. start sets the ring loading state and, in sleep mode, queries device
 * status. For non-smart devices it loads the voice list, and it registers for device attribute
 * changes. Delete and rename check the network and position, call VoiceCapability, and update the
 * cached voiceList on success. A fetch or delete also writes the list as JSON into app settings.
 * playVoice redraws the selected ring and alert tones only while isSleepMode holds, and attribute
 * changes and successful operations call it. detachView unregisters and releases the VoiceManager.
 */
package com.cydalin.ui.mdb.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.cydalin.business.voice.bean.VoiceData;
import com.cydalin.business.voice.manager.VoiceManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.cache2.AppSettingProvider;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.exception.HttpStatusChecker;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;
import com.cydalin.ui.BasePresenter;
import com.cydalin.ui.mdb.capability.VoiceCapability;
import com.cydalin.ui.mdb.contract.VoicePresenter;
import com.cydalin.ui.mdb.contract.VoiceView;

import java.util.ArrayList;
import java.util.List;

public class VoiceListPresenter extends   BasePresenter<VoicePresenter> implements VoiceView, MonitorHost.AttributeListener {

   /**
    * Positions passed to delete, rename and getVoiceName index into this list.
    */
   private List<VoiceData> voiceList = new ArrayList<>();

    /**
     * Re-read from getView() before each use, including inside callbacks.
     */
    private  VoicePresenter view;

    private VoiceCapability manager;

    private  VoiceManager dataManager;

    /**
     * Set only for non-smart devices in start; otherwise showVoiceLists receives null.
     */
    private List<VoiceData> settings;

    public VoiceListPresenter(String deviceId, VoicePresenter view) {
        super(view);
        // manager is created only for a non-empty id. With an empty id, the view, cast to
        // Activity, is finished instead.
        if(TextUtils.isEmpty(deviceId)) {
            if(isViewAttached()) {
                ((Activity)getView()).finish();
            }
        } else {
            manager = new VoiceCapability(deviceId);
        }
        dataManager = VoiceManager.getInstance();
    }

    private void saveVoiceData(String json) {
        // Saves the JSON under the "voice_data" key of the APP module, replacing the earlier
        // value.
        AppSettingProvider.getSettings().putString(0, IAppSettingManager.ModuleType.APP, "voice_data", json);
    }

    @Override
    public void playVoice() {
        if(!isViewAttached()) return;
        if (manager.isSleepMode()) {
            view = getView();
            view.setVoiceSelected(manager.getVoiceDisplayName(), manager.isRingToneEnabled());
            view.setVoicePlaying(manager.getAlertDisplayName(), manager.isAlertToneEnabled());
        }
    }


    @Override
    public void stopVoice() {
        if(!isViewAttached()) return;
        view = getView();

        if (manager.isDeviceUpgrading()) {
            view.showMessage(R.string.mdb_setting_sync_powarsaving);
            return;
        }

        if (!manager.isConnectedRemote()) {
            view.showMessage(R.string.mdb_setting_sync_offline);
            return;
        }

        if (manager.isSmartDevice() && !manager.isProductReady()) {
            view.showMessage(R.string.mdb_setting_sync_no_sdcard);
            return;
        }

        onVoiceSave();
        view.showLoading(ResourceUtils.getString(R.string.feedback_refresh_loading));
        manager.setVoiceEnabled(new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int statusCode, Boolean data) {
                if(!isViewAttached()) return;

                view = getView();
                // dismissLoading runs before the status check, so the loading text set above is
                // cleared on success and on failure alike.
                view.dismissLoading();

                if (HttpStatusChecker.isSuccess(statusCode)) {
                    onVoiceRefresh();
                } else {
                    view.showMessage(R.string.mdb_setting_sync_fial);
                }
            }
        });
    }

    @Override
    public void start() {

        if(!isViewAttached()) return;
        view = getView();

        // The ring loading state is shown only for a device that is not smart and is locked.
        view.setRingLoading(!(manager.isSmartDevice()) && manager.isLocked());

        if (manager.isSleepMode()) {
            view.onRingRefresh();
            // A successful status query redraws the tones; playVoice does its own attach check.
            manager.queryDeviceStatus(new ResultCallback<String>() {
                @Override
                public void onResultCallback(int code, String msg) {
                    if (HttpStatusChecker.isSuccess(code)) {
                        playVoice();
                    }
                }
            });
        }

        if (!manager.isSmartDevice()) {
            settings = manager.getVoiceDataList();
            onVoiceRefresh();
        }

        // Paired with the removal in detachView.
        DeviceCenter.getInstance().addOnDeviceListListener(this);
    }

    @Override
    public void onVoiceDelete(final int position) {

        if(!isViewAttached()) return;
        view = getView();

        if (!NetworkUtils.isNetworkAvailable(view.getContext())) {
            view.showMessage(R.string.network_error);
            return;
        }

        // An out-of-range position returns quietly after the network check, without a message or
        // loading indicator.
        if (position < 0 || position > voiceList.size() -1) {
            return;
        }

        view.showLoading(ResourceUtils.getString(R.string.mdb_setting_voice_del_loading));

        manager.updateVoiceData(voiceList.get(position), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {

                if(!isViewAttached()) return;
                view = getView();

                view.dismissLoading();

                if (code == 200) {
                    // Removes the entry at the position captured when the delete was requested,
                    // then saves and redraws the shortened list.
                    voiceList.remove(position);
                    saveVoiceData(JsonUtils.toJson2(voiceList));

                    view.showVoiceList(voiceList);
                    playVoice();
                    view.showMessage(R.string.del_suc);
                } else {
                    view.showMessage(R.string.del_fail);
                }
            }
        });
    }

    @Override
    public String getVoiceName(int position) {
        if (position >= 0 && position <= voiceList.size() - 1) {
            return voiceList.get(position).getName();
        }

        return null;
    }

    @Override
    public void onVoiceRefresh() {
        if(!isViewAttached()) return;
        view = getView();
        view.showLoading(ResourceUtils.getString(R.string.feedback_refresh_loading));
        manager.fetchVoiceList(new ResultCallback<List<VoiceData>>() {
            @Override
            public void onResultCallback(int code, List<VoiceData> data) {
                if(!isViewAttached()) return;
                view = getView();

                view.dismissLoading();

                // On failure or null data, the cached list is shown again unchanged.
                if (HttpStatusChecker.isSuccess(code) && data != null) {
                    voiceList.clear();
                    voiceList.addAll(data);
                    saveVoiceData(JsonUtils.toJson2(voiceList));
                    view.showVoiceLists(voiceList, settings);
                    playVoice();
                } else {
                    view.showVoiceLists(voiceList, settings);
                }
            }
        });
    }



    @Override
    public void onVoiceRenamed(final int position, final String newName) {
        if(!isViewAttached()) return;
        view = getView();
        if (!NetworkUtils.isNetworkAvailable(view.getContext())) {
            view.showMessage(R.string.network_error);
            return;
        }

        // An empty or null name is refused before the position check.
        if (TextUtils.isEmpty(newName)) {
            view.showMessage(R.string.file_not_empty);
            return;
        }

        if (position < 0 || position > voiceList.size() - 1) {
            return;
        }
        view.showLoading(ResourceUtils.getString(R.string.modifydevname_ing));

        manager.saveVoice(newName, voiceList.get(position), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                if(!isViewAttached()) return;
                view = getView();

                view.dismissLoading();

                if (HttpStatusChecker.isSuccess(code)) {
                    // The new name is applied only to the in-memory entry and is not written to
                    // settings here.
                    voiceList.get(position).setName(newName);
                    view.showVoiceList(voiceList);
                    view.showMessage(R.string.modifydevname_succ);
                } else {
                    view.showMessage(R.string.modifydevname_fail);
                }
            }
        });
    }

    @Override
    public void onVoiceSave() {
        // Releases the shared VoiceManager instance.
        dataManager.release();
    }

    @Override
    public void detachView() {
        super.detachView();
        onVoiceSave();
        // Unregistering here stops onAttributesChanged after the view is gone.
        DeviceCenter.getInstance().removeOnDeviceListListener(this);
    }

    @Override
    public void onAttributesChanged(DeviceMonitor device, List<String> keys) {
        // Any attribute change on any device redraws the tones when sleep mode holds.
        playVoice();
    }
}
