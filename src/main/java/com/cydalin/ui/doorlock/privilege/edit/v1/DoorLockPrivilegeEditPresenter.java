/*
 * Edits one door lock user's access rules on top of two copies of the same record: originalInfo,
 * the instance shared through DoorlockManager, and editInfo, a clone that takes type, time and
 * back-locking edits. saveUser checks device state, sends editInfo through model.bindAdapter, and
 * only on code 200 copies those edits into originalInfo and finishes with a result intent.
 * Nickname and bind display read originalInfo, and unbinding clears its bind data directly. Each
 * view-facing method re-fetches the view and returns early when it is gone, and the cached view
 * field is what the async callbacks later use.
 */
package com.cydalin.ui.doorlock.privilege.edit.v1;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.DLockAuthTimeInfo;
import com.cydalin.spotmau.dev.door.bean.DlockPrivilegeTimeInfo;
import com.cydalin.spotmau.dev.door.bean.DoorLockStatus;
import com.cydalin.spotmau.dev.door.manager.DoorlockManager;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.base.BasePresenter;
import com.cydalin.ui.doorlock.invite.DoorLockInvitePresenter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DoorLockPrivilegeEditPresenter extends BasePresenter<DoorLockInvitePresenter, DoorlockUserEditView>
        implements DoorlockUserEditPresenter {
    /**
     * Mirror the first auth_timeList entry; -1 only until the constructor copies real values in.
     */
    private long beginTime = -1;
    private long endTime = -1;
    /**
     * Set by method, nickname, bind and unbind changes, but not by type, time or back-locking
     * edits.
     */
    private boolean modified = false;
    /**
     * Refreshed by every entry point and read later inside the model callbacks.
     */
    private DoorlockUserEditView view;
    private DLockAdapterInfo originalInfo;
    private DLockAdapterInfo editInfo;
    /**
     * Latest lock status, first from the model and then from onStatusChanged; checkDeviceReady
     * rejects a save while it is null.
     */
    private DoorLockStatus status;
    /**
     * Read from the "from_type" extra; when true a blank record replaces the stored one, and it
     * also picks the result code that saveAndFinish returns.
     */
    private boolean fromType;

    public DoorLockPrivilegeEditPresenter(Intent intent) {
        super(intent);
        originalInfo = DoorlockManager.getInstance().getInfo();
        fromType = intent.getBooleanExtra("from_type", false);
        // The new blank record is stored back in the manager so the shared instance and
        // originalInfo stay the same object.
        if (fromType || originalInfo == null) {
            originalInfo = new DLockAdapterInfo();
            DoorlockManager.getInstance().setInfo(originalInfo);
        }
        // Edits go to the clone so originalInfo keeps its saved state until the device confirms.
        editInfo = originalInfo.clone();
        if (editInfo.time.auth_timeList == null) {
            editInfo.time.auth_timeList = new ArrayList<>(1);
            DlockPrivilegeTimeInfo val = new DlockPrivilegeTimeInfo();
            val.begin_time = System.currentTimeMillis();
            // Default window is one day from now: 24 * 60 * 60 * 1000 = 86,400,000 ms, which still
            // fits in int arithmetic before the long add.
            val.end_time = val.begin_time + 24 * 60 * 60 * 1000;
            editInfo.time.auth_timeList.add(val);
        }
        // Only index 0 of the list is ever read or written by this presenter.
        beginTime = editInfo.time.auth_timeList.get(0).begin_time;
        endTime = editInfo.time.auth_timeList.get(0).end_time;
        status = model.getLockInfo();
    }

    @Override
    public void saveUser() {
        view = getView();
        if (view == null) {
            return;
        }
        if (!checkDeviceReady()) {
            return;
        }
        // The check is on originalInfo, so a lock id copied into editInfo by onMethodChanged only
        // counts if originalInfo already holds it.
        if (!originalInfo.base.hasLockId()) {
            view.showToast(R.string.doorlock_edit_add_err);
            return;
        }

        // 校验时间是否正常
        if (editInfo.time.auth_type == DLockAuthTimeInfo.DLockAuthType.TIME) {
            // Only the first window is checked, and equal begin and end times pass.
            DlockPrivilegeTimeInfo time = editInfo.time.auth_timeList.get(0);
            if (time.begin_time > time.end_time) {
                view.showToast(R.string.doorlock_edit_time_error1);
                return;
            }
        }
        view.showLoading(ResourceUtils.getString(R.string.doorlock_edit_loading));
        model.bindAdapter(editInfo, new ResultCallback<JsonPayload2>() {
            @Override
            public void onResultCallback(int errorCode, JsonPayload2 data) {
                view.hideLoading();
                // Only 200 applies the edits and closes the screen; every other code shows a
                // message and leaves editInfo as it is, so the user can retry.
                switch (errorCode) {
                    case 200:
                        view.showToast(R.string.doorlock_save_success);
                        saveAndFinish();
                        break;
                    case 1000:
                        view.showToast(R.string.doorlock_timeout);
                        break;
                    case 502:
                        view.showToast(R.string.doorlock_mode_conversation_cannot_exc);
                        break;
                    case 515:
                        view.showToast(R.string.doorlock_already_freezed);
                        break;
                    case 519:
                        view.showToast(R.string.doorlock_edit_pwd_repetition);
                        break;
                    default:
                        view.showToast(R.string.doorlock_edit_fail);
                        break;
                }
            }
        });
    }

    @Override
    protected DoorLockInvitePresenter createModel(Intent intent) {
        return new DoorLockInvitePresenter(intent);
    }

    @Override
    public void setBackLockingEnabled(boolean enable) {
        // Reaches originalInfo only through saveAndFinish after a successful save.
        editInfo.base.backLocking = enable;
    }

    @Override
    public DLockAdapterInfo getAdapterInfo() {
        // Returns the saved record, not the in-progress edit copy.
        return originalInfo;
    }

    @Override
    public boolean hasChanges() {
        return modified;
    }

    @Override
    public void onStatusChanged(DoorLockStatus status, List<String> onlineList) {
        super.onStatusChanged(status, onlineList);
        this.status = status;
    }

    @Override
    public void setPrivilegeType(int type) {
        view = getView();
        if (view == null) {
            return;
        }
        // Type codes are 0 for COUNT, 1 for ALWAYS and 2 for TIME; other values change nothing.
        // The time list is never cleared, so switching back to TIME shows the last chosen range.
        switch (type) {
            case 0:
                editInfo.time.auth_type = DLockAuthTimeInfo.DLockAuthType.COUNT;
                view.showOnlyMode();
                break;
            case 1:
                editInfo.time.auth_type = DLockAuthTimeInfo.DLockAuthType.ALWAYS;
                view.showNoneMode();
                break;
            case 2:
                editInfo.time.auth_type = DLockAuthTimeInfo.DLockAuthType.TIME;
                view.showTimeRange(formatTime(beginTime), formatTime(endTime));
                break;
            default:
                break;
        }
    }

    @Override
    public void onTimeRangeSelected(long beginTimeMillis, long endTimeMillis) {
        view = getView();
        if (view == null) {
            return;
        }
        // No ordering check here; saveUser rejects begin later than end, e.g. begin 1,000 and end
        // 500.
        beginTime = beginTimeMillis;
        endTime = endTimeMillis;
        editInfo.time.auth_timeList.get(0).begin_time = beginTimeMillis;
        editInfo.time.auth_timeList.get(0).end_time = endTimeMillis;
        view.showTimeRange(formatTime(beginTimeMillis), formatTime(endTimeMillis));
    }

    @Override
    public long getStartMillis() {
        return beginTime;
    }

    @Override
    public long getEndMillis() {
        return endTime;
    }

    @Override
    public void loadUser() {
        view = getView();
        if (view == null) {
            return;
        }
        view.showUserId(formatLockId());
        view.showNickname(getNicknameOrDefault());
        view.showBindStatus(getBindDisplayText());
        // Mode display follows editInfo, so unsaved type changes survive a reload.
        switch (editInfo.time.auth_type) {
            case ALWAYS:
                view.showNoneMode();
                break;
            case COUNT:
                view.showOnlyMode();
                break;
            case TIME:
                view.showTimeRange(formatTime(beginTime), formatTime(endTime));
                break;
            default:
                break;
        }
        view.setBackLocking(isBackLocking());
        // Deleting is only offered when the edit copy has a lock id.
        view.setDeleteVisible(editInfo.base.hasLockId());
    }

    @Override
    public void launchForResult(int requestCode) {
        view = getView();
        if (view == null) {
            return;
        }
        // The view's context must be an Activity for this cast to succeed.
        AppNavigator.openDoorlockUserValidate((Activity) view.getContext(), model.getDoorLock().id,
                requestCode);
    }

    @Override
    public void launchNicknameEdit(int requestCode) {
        view = getView();
        if (view == null) {
            return;
        }
        // Gated on editInfo's id, but the id and nickname passed on come from originalInfo.
        if (!editInfo.base.hasLockId()) {
            view.showToast(R.string.dlock_privil_edit_method_empty);
            return;
        }
        AppNavigator.openDoorlockSetNickname((Activity) view.getContext(), model.getDoorLock().id,
                originalInfo.base.lock_id, originalInfo.base.nickname, requestCode);
    }

    @Override
    public void onMethodChanged() {
        view = getView();
        if (view == null) {
            return;
        }
        modified = true;
        // Copies the lock id from originalInfo into editInfo so a later save or delete targets it.
        editInfo.base.lock_id = originalInfo.base.lock_id;
        view.showUserId(formatLockId());
    }

    // Pads the lock id to three digits, or returns null when none is set
    private String formatLockId() {
        if (!originalInfo.base.hasLockId()) {
            return null;
        }
        StringBuilder val = new StringBuilder();
        int id = originalInfo.base.lock_id;
        // Examples: 7 becomes "007", 42 becomes "042", 123 stays "123".
        if (id < 10) {
            val.append("00").append(id);
        } else if (id < 100) {
            val.append("0").append(id);
        } else {
            val.append(id);
        }
        return val.toString();
    }

    @Override
    public void onNicknameSaved() {
        view = getView();
        if (view == null) {
            return;
        }
        modified = true;
        view.showNickname(getNicknameOrDefault());
    }

    private String getNicknameOrDefault() {
        // A bound user gets a null nickname for display; otherwise an empty nickname shows the
        // "unset" text.
        if (originalInfo.bind.hasBind()) {
            return null;
        }
        String nickname = originalInfo.base.nickname;
        return TextUtils.isEmpty(nickname) ? ResourceUtils.getString(R.string.doorlock_edit_unset) : nickname;
    }

    @Override
    public void launchBindingPage(int requestCode) {
        view = getView();
        if (view == null) {
            return;
        }
        // Bound users get a choice of options; unbound users go straight to the bind page.
        if (originalInfo.bind.hasBind()) {
            view.showBindOptions();
        } else {
            launchUnbindPage(requestCode);
        }
    }

    @Override
    public void launchUnbindPage(int requestCode) {
        view = getView();
        if (view == null) {
            return;
        }
        if (!editInfo.base.hasLockId()) {
            view.showToast(R.string.dlock_privil_edit_method_empty);
            return;
        }
        AppNavigator.openDoorlockUserBind((Activity) view.getContext(), model.getDoorLock().id,
                requestCode);
    }

    @Override
    public void onBindFinished() {
        view = getView();
        if (view == null) {
            return;
        }
        modified = true;
        view.showBindStatus(getBindDisplayText());
        view.showNickname(getNicknameOrDefault());
    }

    @Override
    public void deleteUser() {
        view = getView();
        if (view == null) {
            return;
        }
        view.showLoading(ResourceUtils.getString(R.string.doorlock_delet_loading));
        // Uses editInfo's lock id and, unlike saveUser, skips checkDeviceReady.
        model.deleteUser(editInfo.base.lock_id, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int errorCode, String data) {
                view.hideLoading();
                switch (errorCode) {
                    case 200:
                        view.showToast(R.string.doorlock_delet_success);
                        finishAfterDelete();
                        break;
                    case 1000:
                        view.showToast(R.string.doorlock_timeout);
                        break;
                    // 521 is reported but still closes the screen the same way as a successful
                    // delete.
                    case 521:
                        view.showToast(R.string.doorlock_delet_erro_none);
                        finishAfterDelete();
                        break;
                    case 501:
                        view.showToast(R.string.doorlock_already_excuting);
                        break;
                    case 515:
                        view.showToast(R.string.doorlock_already_freezed);
                        break;
                    case 518:
                        view.showToast(R.string.doorlock_threatpwd_manager_pwderr);
                        // After 518 the stored manager password is cleared.
                        model.clearManagerPassword();
                        break;
                    default:
                        view.showToast(R.string.doorlock_delet_fail);
                        break;
                }
            }
        });
    }

    @Override
    public void unbindUser() {
        view = getView();
        if (view == null) {
            return;
        }
        // Ids below 1 skip the device call and only clear the bind data locally.
        if (originalInfo.base.lock_id < 1) {
            unbindLocally();
            return;
        }
        view.showLoading(ResourceUtils.getString(R.string.doorlock_unbind_loading));
        model.cancelTempPassword(originalInfo.base.lock_id, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int errorCode, String data) {
                view.hideLoading();
                switch (errorCode) {
                    case 200:
                        view.showToast(R.string.doorlock_unbind_success);
                        unbindLocally();
                        break;
                    default:
                        view.showToast(R.string.doorlock_unbind_fail);
                        break;
                }
            }
        });
    }

    private void unbindLocally() {
        modified = true;
        // Clears originalInfo directly, so the unbind holds even if the edits are never saved.
        originalInfo.bind.clean();
        view.showBindStatus(getBindDisplayText());
        view.showNickname(getNicknameOrDefault());
    }

    private String getBindDisplayText() {
        // Shows the first non-empty of name, phone and email, or the "unbind" text when all three
        // are empty.
        return !TextUtils.isEmpty(originalInfo.bind.bind_name)
                ? originalInfo.bind.bind_name
                : !TextUtils.isEmpty(originalInfo.bind.bind_phone)
                ? originalInfo.bind.bind_phone
                : !TextUtils.isEmpty(originalInfo.bind.bind_email)
                ? originalInfo.bind.bind_email
                : ResourceUtils.getString(R.string.doorlock_edit_unbind);
    }

    private boolean isBackLocking() {
        // The field is a nullable Boolean; null counts as disabled.
        Boolean enabled = editInfo.base.backLocking;
        return enabled != null && enabled;
    }

    private boolean checkDeviceReady() {
        view = getView();
        if (view == null) {
            return false;
        }
        if (!isRemoteConnected()) {
            view.showToast(R.string.device_offline);
            return false;
        }

        if (status == null) {
            view.showToast(R.string.doorlock_safesettings_no_status);
            return false;
        }
        // Freeze value 1 blocks the save.
        if (status.freeze == 1) {
            view.showToast(R.string.dlock_freeze_wait);
            return false;
        }

        // Mode 0 and mode 2 each block with their own message; every other mode passes.
        int lockMode = status.mode;
        if (lockMode == 0) {
            view.showToast(R.string.doorlock_mode_switching_toast);
            return false;
        } else if (lockMode == 2) {
            view.showToast(R.string.doorlock_mode_conversation_cannot_exc);
            return false;
        }

        return true;
    }

    private void saveAndFinish() {
        // Writes only the chosen type's data into originalInfo and clears the others' fields;
        // COUNT always stores a count of 1.
        switch (editInfo.time.auth_type) {
            case ALWAYS:
                originalInfo.time.auth_type = DLockAuthTimeInfo.DLockAuthType.ALWAYS;
                originalInfo.time.auth_count = null;
                originalInfo.time.auth_timeList = null;
                break;
            case COUNT:
                originalInfo.time.auth_type = DLockAuthTimeInfo.DLockAuthType.COUNT;
                originalInfo.time.auth_count = 1;
                originalInfo.time.auth_timeList = null;
                break;
            case TIME:
                originalInfo.time.auth_type = DLockAuthTimeInfo.DLockAuthType.TIME;
                originalInfo.time.auth_count = null;
                originalInfo.time.auth_timeList = new ArrayList<>(1);
                for (DlockPrivilegeTimeInfo item : editInfo.time.auth_timeList) {
                    // Each entry is cloned so originalInfo and editInfo do not share time objects
                    // after the save.
                    originalInfo.time.auth_timeList.add(item.clone());
                }
                break;
            default:
                break;
        }
        originalInfo.base.backLocking = editInfo.base.backLocking;
        Intent intent = new Intent();
        // Result code 0 when the screen opened with from_type, 2 otherwise; finishAfterDelete uses
        // 1.
        if(fromType){
            intent.putExtra("doorlock_from_type", 0);
        }else{
            intent.putExtra("doorlock_from_type", 2);
        }
        view.finishWithResult(intent);
    }

    private void finishAfterDelete() {
        Intent intent = new Intent();
        intent.putExtra("doorlock_from_type", 1);
        view.finishWithResult(intent);
    }

    private String formatTime(long timeMillis) {
        // Zero or negative input, including the -1 initial field value, is shown as the current
        // time.
        if (timeMillis <= 0) {
            timeMillis = System.currentTimeMillis();
        }
        Date date = new Date(timeMillis);
        // Uses the device's default time zone and locale, e.g. "2020/01/05 09:30" style output.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        return format.format(date);
    }
}
