/*
 * Changes a door lock's voice-prompt level, connecting over Bluetooth first when needed.
 * setVoiceLevel drops unchanged levels and routes an unconnected Bluetooth lock through
 * setVoiceAfterVerify. Otherwise it checks canSetVoice, reports the choice and calls
 * sendVoiceSetting. sendVoiceSetting previews the new level and sends it; on failure it restores
 * the level from status and shows a message for the code. status is shared by getVoiceLevel and
 * canSetVoice and is replaced on each status change.
 */
package com.cydalin.ui.doorlock.setting.voice;

import android.app.Activity;
import android.content.Intent;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.dev.door.bean.DoorLockStatus;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.base.BasePresenter;
import com.cydalin.ui.doorlock.connect.BluetoothLockConnectHelper;
import com.cydalin.ui.doorlock.interfaces.OnToggleListener;

import java.util.List;

public class DoorlockSetVoicePresenter extends BasePresenter<DoorlockSetVoiceModel, IDoorlockSetVoiceView> implements IDoorlockSetVoicePresenter {

    private DoorLockStatus status = model.getLockInfo();
    private IDoorlockSetVoiceView view;
    /**
     * Request code remembered by startVerify, so a 518 reply can reopen verification with the same
     * code; it holds 0 until startVerify has run.
     */
    private int pendingRequestCode;

    public DoorlockSetVoicePresenter(Intent intent) {
        super(intent);
    }

    @Override
    protected DoorlockSetVoiceModel createModel(Intent intent) {
        return new DoorlockSetVoiceModel(intent);
    }

    @Override
    public void startVerify(int requestCode) {
        view = getView();
        if (view == null) return;
        pendingRequestCode = requestCode;
        Activity activity = (Activity) view.getContext();
        AppNavigator.openDoorlockUserValidate(activity, model.getDoorLock().id, requestCode);
    }

    private boolean canSetVoice() {
        view = getView();
        if (view == null) return false;
        if (status == null) {
            view.showMessage(R.string.doorlock_safesettings_no_status);
            return false;
        }
        if (status.freeze == 1) {
            view.showMessage(ResourceUtils.getString(R.string.dlock_freeze_wait));
            return false;
        }
        return true;
    }

    private void sendVoiceSetting(final int voice) {
        view = getView();
        if (view == null) return;
        view.showLoading(ResourceUtils.getString(R.string.dlock_voice_set_ing));
        // The new level is shown before the reply arrives, and a non-200 reply puts back the level
        // from status.
        view.showVoiceLevel(voice);
        model.requestSetVoice(voice, new ResultCallback<JsonPayload2>() {
            @Override
            public void onResultCallback(int code, JsonPayload2 data) {
                view.dismissLoading();
                if (200 == code) {
                    ((Activity) view.getContext()).finish();
                } else {
                    view.showVoiceLevel(getVoiceLevel());
                    switch (code) {
                        case 501:
                            view.showMessage(R.string.doorlock_already_excuting);
                            break;
                        case 502:
                            view.showMessage(R.string.doorlock_mode_conversation_cannot_exc);
                            break;
                        case 515:
                            view.showMessage(R.string.doorlock_already_freezed);
                            break;
                        case 527:
                            view.showMessage(R.string.dlock_privilege_527);
                            break;
                        // 518 cancels the pending operation and sends the user back to admin
                        // verification.
                        case 518:
                            view.showMessage(R.string.doorlock_threatpwd_manager_pwderr);
                            model.cancelOperation();
                            startVerify(pendingRequestCode);
                            break;
                        default:
                            view.showMessage(R.string.doorlock_safesettings_set_err);
                            break;
                    }
                }
            }
        });
    }

    @Override
    public int getVoiceLevel() {
        // Falls back to 2 when no status has arrived, so choosing level 2 at that point is treated
        // as unchanged and ignored.
        if (status != null) {
            return status.voice;
        }
        return 2;
    }

    @Override
    public void setVoiceLevel(final int voice) {
        view = getView();
        if (view == null) return;
        if (voice == getVoiceLevel()) return;
        // 先连接门锁，连接成功后再设置
        if (isBluetoothLock() && !isBleConnected() && !isRemoteConnected()) {
            setVoiceAfterVerify(voice);
            return;
        }
        if (!canSetVoice()) return;

        String id;
        // Each level maps to its own usage event id; unknown values reuse the level-0 id.
        switch (voice) {
            case 0:
                id = "shebei-shezhi-ms-yinliangwu";
                break;
            case 1:
                id = "shebei-shezhi-ms-yinliangdi";
                break;
            case 2:
                id = "shebei-shezhi-ms-yinliangzhong";
                break;
            case 3:
                id = "shebei-shezhi-ms-yinlianggao";
                break;
            default:
                id = "shebei-shezhi-ms-yinliangwu";
                break;
        }

        UsageReporter.reportAppBehavior("shebei-shezhi", "shebei-shezhi-ms", id, 1, model.getDoorLock().id);
        sendVoiceSetting(voice);
    }

    private void setVoiceAfterVerify(final int voice) {
        view = getView();
        if (view == null) return;
        BluetoothLockConnectHelper.getInstance().setListener(new OnToggleListener() {
            @Override
            public void onToggled(boolean power) {
                if (power) {
                    sendVoiceSetting(voice);
                }
            }
        });

        BluetoothLockConnectHelper.getInstance().connect((Activity) view.getContext(), model.getDoorLock());
    }

    @Override
    public void onStatusChanged(DoorLockStatus status, List<String> statusName) {
        super.onStatusChanged(status, statusName);
        this.status = status;
    }
}
