/*
 * Presenter for the unlock method screen of one doorlock user. It reads the user info from the
 * fragment arguments and, while the view is attached, writes each method's set or unset state to
 * it. A row tap first passes an enabled check and the lock-state checks in canEdit. After that it
 * either starts a fingerprint, password or card setting activity through the navigator fragment,
 * or asks the view for a list of choices. Deletion goes to a DoorLockOpenMethodDeletePresenter
 * that is created on first use. Lock status comes from the model at construction, and each later
 * status change replaces it.
 */
package com.cydalin.ui.doorlock.privilege.method;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.DoorLockStatus;
import com.cydalin.ui.base.BasePresenter;
import com.cydalin.ui.base.PresenterActivity;
import com.cydalin.ui.base.PresenterFragment;
import com.cydalin.ui.doorlock.privilege.method.card.DoorlockSetMcCardActivity;
import com.cydalin.ui.doorlock.privilege.method.fp.DoorlockSetFingerprintActivity;
import com.cydalin.ui.doorlock.privilege.method.pwd.DoorlockSetPwdActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for the unlock method settings of a doorlock user.
 */
public class DoorlockOpenMethodPresenterImpl extends BasePresenter<DoorLockOpenMethodActivity, DoorLockOpenMethodView>
        implements DoorLockOpenMethodPresenter {
    private static final String TAG = "e";
    /**
     * Fetched again from getView at the start of each public method, so a detached view (null)
     * turns that call into a no-op.
     */
    private DoorLockOpenMethodView view;
    private DLockAdapterInfo adapterInfo;
    /**
     * The latest lock status that canEdit checks; null until the model or a status change supplies
     * one.
     */
    private DoorLockStatus lockStatus;
    /**
     * Created on the first delete and kept for later deletes.
     */
    private DoorLockOpenMethodDeletePresenter methodPicker;
    /**
     * Starts the setting activities so that their results return to the fragment's
     * onActivityResult.
     */
    private PresenterFragment navigator;

    public DoorlockOpenMethodPresenterImpl(Intent bundle, Bundle arguments, PresenterFragment navigator) {
        super(bundle);
        // Null arguments leave the info unset, which leads to the error branch below.
        if (arguments != null)
            adapterInfo = (DLockAdapterInfo) arguments.getParcelable("doorlock_cur_user_info");
        // Without user info the host activity is finished and construction stops here, before the
        // lock status and navigator are stored.
        if (adapterInfo == null) {
            SpLogger.logError(TAG, "DoorlockOpenMethodFragment info null err !!! ");
            Activity host = navigator != null ? navigator.getActivity() : null;
            if (host != null)
                host.finish();
            return;
        }
        lockStatus = model.getLockInfo();
        this.navigator = navigator;
    }

    @Override
    public void loadMethodList() {
        // getView is checked before onRefreshClicked, which checks it again on its own.
        view = getView();
        if (view == null)
            return;
        onRefreshClicked();
        view.showAdapterInfo(adapterInfo);
    }

    /**
     * Not part of the presenter interface; it does the same as loadMethodList.
     */
    public void refreshView() {
        view = getView();
        if (view == null)
            return;
        onRefreshClicked();
        view.showAdapterInfo(adapterInfo);
    }

    @Override
    public void refreshMethodList() {
        view = getView();
        if (view == null)
            return;
        // For the family head the view closes the screen instead of redrawing.
        if (adapterInfo.base.isHead) {
            view.hideLoading();
        } else {
            onRefreshClicked();
            view.showAdapterInfo(adapterInfo);
        }
    }

    @Override
    public void onStatusChanged(DoorLockStatus status, List<String> uiIndex) {
        super.onStatusChanged(status, uiIndex);
        // The parent is notified first, then the status is kept for later canEdit checks.
        lockStatus = status;
    }

    @Override
    public void onItemUpdated(int idx, int requestCode) {
        view = getView();
        if (view == null)
            return;
        Intent intent = new Intent(view.getContext(), DoorlockSetFingerprintActivity.class);
        // The slot number 1 to 3 is passed so the fingerprint screen knows which slot to set.
        intent.putExtra("fp_id", idx);
        intent.putExtra("deviceId", model.getDoorLock().id);
        navigator.startActivityForResult(intent, requestCode);
    }
    @Override
    public void onItemAdded(int requestCode) {
        view = getView();
        if (view == null)
            return;
        Intent intent = new Intent(view.getContext(), DoorlockSetMcCardActivity.class);
        intent.putExtra("deviceId", model.getDoorLock().id);
        navigator.startActivityForResult(intent, requestCode);
    }
    @Override
    public void onItemOpened(int requestCode) {
        view = getView();
        if (view == null)
            return;
        Intent intent = new Intent(view.getContext(), DoorlockSetPwdActivity.class);
        intent.putExtra("deviceId", model.getDoorLock().id);
        navigator.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onMethodSelected(DoorLockOpenMethodContract.Method method) {
        view = getView();
        if (view == null)
            return;
        // The view's context must be a PresenterActivity; any other context makes this cast throw.
        if (methodPicker == null)
            methodPicker =new DoorLockOpenMethodDeletePresenter((PresenterActivity) view.getContext(), this);
        methodPicker.deleteOpenMethod(adapterInfo, method);
    }

    @Override
    public void onItemDeleted(int requestCode) {
        view = getView();
        if (view == null)
            return;
        // A disabled user gets a message before any lock-state check runs, and the tap stops
        // there.
        if (!adapterInfo.base.enable) {
            view.showMessage(R.string.dlock_privil_edit_enable);
            return;
        }else if(!canEdit()){
            return;
        }
        ArrayList<Integer> listex = adapterInfo.unlockMethod.cardList;
        // Card slot 1 is the only card slot checked. If it is unset, enrolment starts at once; if
        // it is set, the user picks what to do.
        if (listex == null || !listex.contains(1)) {
            onItemAdded(requestCode);
        } else {
            view.showMethodChoices(ResourceUtils.getStringArray(R.array.doorlock_userdeit_card), DoorLockOpenMethodContract.Method.card1);
        }
    }

    @Override
    public void onItemQueried(int requestCode) {
        view = getView();
        if (view == null)
            return;
        if (!adapterInfo.base.enable) {
            view.showMessage(R.string.dlock_privil_edit_enable);
            return;
        }else if(!canEdit()){
            return;
        }
        ArrayList<Integer> idx = adapterInfo.unlockMethod.pwdList;
        if (idx == null || !idx.contains(1)) {
            onItemOpened(requestCode);
        } else {
            // The family head gets its own option array. A non-head admin skips the list and goes
            // straight to the password screen.
            if (adapterInfo.base.isHead) {
                view.showMethodChoices(ResourceUtils.getStringArray(R.array.doorlock_userlist_family_head_longclock_x200), DoorLockOpenMethodContract.Method.pwd1);
            } else if (isAdminUser()) {
                onItemOpened(requestCode);
            } else
                view.showMethodChoices(ResourceUtils.getStringArray(R.array.doorlock_userdeit_pwd), DoorLockOpenMethodContract.Method.pwd1);
        }
    }

    @Override
    public void onItemEdited(int idx, int requestCode) {
        view = getView();
        if (view == null)
            return;
        if (!adapterInfo.base.enable) {
            view.showMessage(R.string.dlock_privil_edit_enable);
            return;
        }else if(!canEdit()){
            return;
        }
        switch (idx) {
            case 1:
                // Each case checks its own slot number in fpList. Example: fpList [1, 3] and idx 2
                // finds no 2, so the fingerprint screen opens for slot 2 with code 4050.
                ArrayList<Integer> idx1 = adapterInfo.unlockMethod.fpList;
                if (idx1 == null || !idx1.contains(1)) {
                    onItemUpdated(1, requestCode);
                } else {
                    view.showMethodChoices(ResourceUtils.getStringArray(R.array.doorlock_userdeit_fp), DoorLockOpenMethodContract.Method.fp1);
                }
                break;
            case 2:
                ArrayList<Integer> idx2 = adapterInfo.unlockMethod.fpList;
                if (idx2 == null || !idx2.contains(2)) {
                    onItemUpdated(2, requestCode);
                } else {
                    view.showMethodChoices(ResourceUtils.getStringArray(R.array.doorlock_userdeit_fp), DoorLockOpenMethodContract.Method.fp2);
                }
                break;
            case 3:
                ArrayList<Integer> idx3 = adapterInfo.unlockMethod.fpList;
                if (idx3 == null || !idx3.contains(3)) {
                    onItemUpdated(3, requestCode);
                } else {
                    view.showMethodChoices(ResourceUtils.getStringArray(R.array.doorlock_userdeit_fp), DoorLockOpenMethodContract.Method.fp3);
                }
                break;
            // Slot numbers other than 1 to 3 do nothing after the checks pass.
            default:
                break;
        }
    }

    @Override
    public void onRetryClicked() {
        // Same redraw as loadMethodList; the fragment reaches it after a fingerprint screen
        // returns RESULT_OK.
        view = getView();
        if (view == null)
            return;
        onRefreshClicked();
        view.showAdapterInfo(adapterInfo);
    }

    @Override
    public void onRefreshClicked() {
        view = getView();
        if (view == null)
            return;
        // Each row shows set or unset, and a null list counts as unset. The password row is
        // written through showPasswordState and the card row through showCardState.
        String isSet = ResourceUtils.getString(R.string.doorlock_edit_is_set);
        String isUnSet = ResourceUtils.getString(R.string.doorlock_edit_unset);

        view.showPasswordState(adapterInfo.unlockMethod.pwdList != null&& adapterInfo.unlockMethod.pwdList.contains(1) ? isSet : isUnSet);

        view.showMethodResult(DoorLockOpenMethodContract.Method.fp1, adapterInfo.unlockMethod.fpList !=null&&adapterInfo.unlockMethod.fpList.contains(1) ? isSet : isUnSet);
        view.showMethodResult(DoorLockOpenMethodContract.Method.fp2, adapterInfo.unlockMethod.fpList !=null&&adapterInfo.unlockMethod.fpList.contains(2)  ? isSet : isUnSet);
        view.showMethodResult(DoorLockOpenMethodContract.Method.fp3, adapterInfo.unlockMethod.fpList !=null&&adapterInfo.unlockMethod.fpList.contains(3)  ? isSet : isUnSet);
        view.showCardState(adapterInfo.unlockMethod.cardList!= null&& adapterInfo.unlockMethod.cardList.contains(1) ? isSet : isUnSet);
        // A disabled user's rows are dimmed together with the set or unset text.
        view.setSwitchEnabled(adapterInfo.base.enable);
    }

    @Override
    public boolean isDualFingerprint() {
        // A count of 2 also makes isFingerprintSupported true, so the fragment must test this
        // first.
        return getFingerprintCount() == 2;
    }

    @Override
    public boolean isFingerprintSupported() {
        return getFingerprintCount() > 0;
    }

    /**
     * The same admin check as DoorLockOpenMethodDeletePresenter.
     */
    @Override
    public boolean isAdminUser() {
        return isFingerprintLock();
    }

    @Override
    public boolean isCardSupported() {
        return isHandleLock();
    }

    /**
     * Whether the user edited is the family head.
     */
    public boolean isEditUser() {
        return adapterInfo.base.isHead;
    }

    @Override
    protected DoorLockOpenMethodActivity createModel(Intent model) {
        // The model is built from the intent given to the constructor, and getLockInfo and
        // getDoorLock are read from it.
        return new DoorLockOpenMethodActivity(model);
    }

    /**
     * Judge whether to turn on the setting state
     */
    private boolean canEdit() {
        // Checks run in a fixed order and stop at the first failure, which shows its own message.
        // A Bluetooth lock skips the sleep and remote connection checks, but every lock still
        // needs a known status that is not frozen.
        view = getView();
        if (view == null)
            return false;
        //判断状态
        //蓝牙锁不需要判断远程连接状态
        if (!isBluetoothLock()) {
            // Sleep is checked before connection, so a sleeping lock shows the sleep hint, not the
            // offline message.
            if (isSleep()) {
                view.showMessage(R.string.dlock_manager_sleeping_hint);
                return false;
            }
            if (!isRemoteConnected()) {
                view.showMessage(R.string.device_offline);
                return false;
            }
        }
        // With no status received yet, editing is refused rather than assumed to be allowed.
        if (lockStatus == null) {
            view.showMessage(R.string.doorlock_safesettings_no_status);
            return false;
        } else if (lockStatus.freeze == 1) {
            view.showMessage(R.string.doorlock_already_freezed);
            return false;
        } else if (lockStatus.mode == 0) {
            view.showMessage(R.string.doorlock_mode_switching_toast);
            return false;
        } else if (lockStatus.mode == 2) {
            view.showMessage(R.string.doorlock_mode_conversation_cannot_exc);
            return false;
        }
        return true;
    }
}
