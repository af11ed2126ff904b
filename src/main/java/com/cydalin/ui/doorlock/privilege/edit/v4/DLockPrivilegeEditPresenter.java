/*
 * Drives the screen that edits one door-lock user entry. It reads the entry from the
 * DoorlockManager singleton into info and keeps a clone in editInfo that collects unsaved edits,
 * and both are rendered through PrivilegeEditView. Toggle, save, invite and delete requests are
 * first checked against the enable flag, the unlock methods and the freeze status. They then run
 * either directly through the router or after BluetoothLockConnectHelper reports a connection. The
 * router, created in attachView, reports back through onSaveResult, toggleEnable, onConfirmAction,
 * applyInvite and markTempAsNew, which update info and finish the Activity with a result.
 */
package com.cydalin.ui.doorlock.privilege.edit.v4;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.DoorLockStatus;
import com.cydalin.spotmau.dev.door.manager.DoorlockManager;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.doorlock.interfaces.OnToggleListener;
import com.cydalin.ui.base.BasePresenter;
import com.cydalin.ui.doorlock.connect.BluetoothLockConnectHelper;
import com.cydalin.ui.doorlock.connect.DoorLockDialogs;
import com.cydalin.ui.doorlock.invite.DoorLockInvitePresenter;

import java.util.List;

public class DLockPrivilegeEditPresenter extends BasePresenter<DoorLockInvitePresenter, PrivilegeEditView>
        implements PrivilegeEditController {
    private static final String TAG = "d";

    /**
     * Cached from getView() at the top of most handlers; router callbacks such as toggleEnable and
     * onConfirmAction use this cached value without checking it again.
     */
    private PrivilegeEditView view;
    /**
     * The live entry from DoorlockManager; gating checks and labels read this, not the edit copy.
     */
    private DLockAdapterInfo info;
    /**
     * Clone that holds pending nickname, avatar and locking-switch edits until they are saved.
     */
    private DLockAdapterInfo editInfo;
    /**
     * Stays null until attachView runs, so every router call needs an attached view first.
     */
    private PrivilegeEditPresenter router;

    /**
     * 0 makes updateActionButtons show the pending state and lets onConfirmExit close through
     * onSaveSuccess; it defaults to 2 when the extra is absent.
     */
    private int fromType;
    /**
     * Returned to the caller under "mark" by finishWithResult.
     */
    private boolean hasChanged;
    /**
     * When true, submit and onConfirmExit call updateAvatar before savePrivilege; onBack sets it,
     * and a save or delete on a bound entry clears it.
     */
    private boolean hasExistingBinding;
    /**
     * Set by onConfirmExit so that onSaveResult finishes the screen even after a failed save and
     * does not copy edits back into info.
     */
    private boolean pendingExit;
    /**
     * Last known lock status; onStatusChanged keeps it current and isFrozen reads it.
     */
    private DoorLockStatus freezeStatus;

    public DLockPrivilegeEditPresenter(Intent intent) {
        super(intent);

        // With no entry the constructor returns early, leaving editInfo and freezeStatus null for
        // every later handler.
        info = DoorlockManager.getInstance().getInfo();
        if (info == null) {
            SpLogger.logError(TAG, "info null err !!!");
            return;
        }

        fromType = intent.getIntExtra("doorlock_from_type", 2);
        editInfo = info.clone();
        // Replaces the clone's unlockMethod with the original object so both copies see the same
        // list and the same emptiness.
        editInfo.unlockMethod = info.unlockMethod;

        freezeStatus = model.getLockInfo();
    }

    /**
     * Returns the bound user's name, or else phone, or else email. A present name gets the phone,
     * or the email, appended. Example: name "Ann" and phone "123" give "Ann(123)". An unbound
     * entry with a temp invite returns null.
     */
    private String getBindDisplayName() {
        String value = null;
        if (info.bind.hasBind()) {
            value = info.bind.bind_name;
            if (TextUtils.isEmpty(value)) {
                value = info.bind.bind_phone;
                if (TextUtils.isEmpty(value))
                    value = info.bind.bind_email;
            } else if (!TextUtils.isEmpty(info.bind.bind_phone)) {
                value += "(" + info.bind.bind_phone + ")";
            } else if (!TextUtils.isEmpty(info.bind.bind_email)) {
                value += "(" + info.bind.bind_email + ")";
            }
        } else if (!info.temp.hasTemp()) {
            value = ResourceUtils.getString(R.string.doorlock_edit_unbind);
        }
        return value;
    }

    /**
     * Pads ids 1 to 99 to three digits. For example, 7 becomes "007", 42 becomes "042" and 150
     * stays "150". Ids of zero or below are printed unchanged.
     */
    private String getLockIdLabel() {
        String label;
        if (info.base.hasLockId()) {
            int lockId = info.base.lock_id;
            if (lockId > 0 && lockId < 10) {
                label = "00" + lockId;
            } else if (lockId >= 10 && lockId < 100) {
                label = "0" + lockId;
            } else {
                label = lockId + "";
            }
        } else {
            label = ResourceUtils.getString(R.string.str_global_empty_txt);
        }
        return label;
    }

    /**
     * An unbound entry shows the edited nickname, while a bound one shows the binder's name or the
     * "unset" string.
     */
    private String getBindingLabel() {
        String value;
        if (!info.bind.hasBind())
            value = editInfo.base.nickname;
        else {
            value = TextUtils.isEmpty(info.bind.bind_name) ? ResourceUtils.getString(R.string.doorlock_edit_unset) : info.bind.bind_name;
        }
        return value;
    }

    private boolean isUnlockMethodEmpty() {
        return info.unlockMethod.isEmpty();
    }

    private void submit() {
        view = getView();
        if (view == null)
            return;

        // isFrozen also returns true when no status has arrived yet, so a save is blocked until a
        // status is known.
        if (isFrozen(true))
            return;

        // A sleeping lock with no Bluetooth link cannot take the change, so the screen closes
        // without saving.
        if (!isBleConnected() && isSleep()) {
            view.finishView();
            return;
        }

        // Goes straight to savePrivilege only when there is no existing binding and neither
        // nickname nor avatar differs from info; otherwise updateAvatar runs first and
        // onSaveResult continues with savePrivilege.
        if (!hasExistingBinding && (TextUtils.isEmpty(editInfo.base.nickname) || editInfo.base.nickname.equals(info.base.nickname))
                && (TextUtils.isEmpty(editInfo.base.avatar) || editInfo.base.avatar.equals(info.base.avatar))) {
            router.savePrivilege(editInfo);
        } else {
            router.updateAvatar(editInfo);
        }
    }

    /**
     * Picks the first matching case in order: fromType 0, bound, no temp invite, temp with a
     * server id, temp with only a phone. When none of these match, the buttons are left as they
     * are.
     */
    private void updateActionButtons() {
        if (fromType == 0) {
            view.showPendingState(isUnlockMethodEmpty());
        } else if (info.bind.hasBind()) { // 已有绑定。
            view.onEnableResult(info.base.hasLockId(), info.base.enable);
        } else if (!info.temp.hasTemp()) {
            view.showValidState(info.base.enable);
        } else if (info.temp.temp_id > 0) {
            view.onInviteResult(info.base.hasLockId(), "cancel".equals(info.temp.temp_status));
        } else if (!TextUtils.isEmpty(info.temp.temp_phone)) {
            view.onSaveResult(info.base.hasLockId(), "cancel".equals(info.temp.temp_status));
        }
    }

    // Runs the given action once the lock connection has been confirmed.
    private void verifyThenRun(final int action) {
        // The listener is set before connect so that the connection result reaches it; a false
        // result drops the action. The codes map 1004 to submit, 1005 to switchEnabled, 1006 to
        // cancelInvite, 1007 to removeInvite and 1008 to deletePrivilege.
        BluetoothLockConnectHelper.getInstance().setListener(new OnToggleListener() {
            @Override
            public void onToggled(boolean enable) {
                if (!enable)
                    return;

                switch (action) {
                    case 1004:
                        submit();
                        break;
                    case 1005:
                        router.switchEnabled(info);
                        break;
                    case 1006:
                        router.cancelInvite(info);
                        break;
                    case 1007:
                        router.removeInvite(info);
                        break;
                    case 1008:
                        router.deletePrivilege(info.base.lock_id);
                        break;
                }
            }
        });
        BluetoothLockConnectHelper.getInstance().connect((Activity) view.getContext(), model.getDoorLock());
    }

    @Override
    public void showLoading() {
        view = getView();
        if (view == null)
            return;

        // Discards the edit copy's invite and resets its binding, nickname and avatar from info,
        // then redraws and flags the result as changed.
        editInfo.temp.clean();
        editInfo.bind = info.bind.clone();
        editInfo.base.nickname = info.base.nickname;
        editInfo.base.avatar = info.base.avatar;
        hasChanged = true;
        refreshView();
    }

    public void markTempAsNew() {
        info.temp.temp_status = "new";
        updateActionButtons();
    }

    @Override
    public void hideLoading() {
        view = getView();
        if (view == null)
            return;

        // A disabled entry or one without unlock methods only gets a hint; otherwise the save runs
        // after the lock connection is confirmed.
        if (!info.base.enable) {
            view.showMessage(R.string.dlock_privil_edit_enable);
        } else if (isUnlockMethodEmpty()) {
            view.showMessage(R.string.dlock_privil_edit_method_empty);
        } else {
            verifyThenRun(1004);
        }
    }

    @Override
    public void refresh() {
        view = getView();
        if (view == null)
            return;

        // The first two branches restore the switch to the stored value, which undoes the user's
        // tap; only the last branch flips the pending back-locking flag.
        if (!info.base.enable) {
            view.showMessage(R.string.dlock_privil_edit_enable);
            view.setBackLockingChecked(editInfo.base.backLocking);
        } else if (isUnlockMethodEmpty()) {
            view.showMessage(R.string.dlock_privil_edit_method_empty);
            view.setBackLockingChecked(editInfo.base.backLocking);
        } else {
            editInfo.base.backLocking = !editInfo.base.backLocking;
        }
    }

    @Override
    public void refreshView() {
        view = getView();
        if (view == null)
            return;

        boolean unlockMethodEmpty = isUnlockMethodEmpty();
        // The loading flag is on whenever the entry is disabled, has no lock id or has no unlock
        // method.
        view.setLoadingFlag(!info.base.enable || !info.base.hasLockId() || unlockMethodEmpty);
        view.showId(getLockIdLabel());
        view.showNickname(getBindingLabel());
        view.showAvatar(info.bind.hasBind() ? info.bind.bind_avatar : editInfo.base.avatar);
        view.showBindInfo(getBindDisplayName());
        view.setRemoteChecked(editInfo.base.remoteLocking);
        view.setBackLockingChecked(editInfo.base.backLocking);
        updateActionButtons();
    }

    @Override
    public void openNicknameEditor(int length) {
        view = getView();
        if (view == null)
            return;

        AppNavigator.openDoorlockSetNickname((Activity) view.getContext(), model.getDoorLock().id, -1, editInfo.base.nickname, length);
    }

    @Override
    public void onEditRequested() {
        view = getView();
        if (view == null)
            return;

        // Unlike hideLoading, an empty unlock method returns here without any hint.
        if (isUnlockMethodEmpty())
            return;

        verifyThenRun(1004);
    }

    @Override
    public void setAvatar(String avatarName) {
        view = getView();
        if (view == null)
            return;

        // The avatar is stored only in the edit copy; info changes only after a save succeeds.
        editInfo.base.avatar = avatarName;
        view.showAvatar(null);
    }

    @Override
    public void onRemoteLockingToggled() {
        view = getView();
        if (view == null)
            return;

        // Remote locking also needs a binding, so there is one more refusal than for back locking,
        // and each refusal resets the switch.
        if (!info.base.enable) {
            view.showMessage(R.string.dlock_privil_edit_enable);
            view.setRemoteChecked(editInfo.base.remoteLocking);
        } else if (isUnlockMethodEmpty()) {
            view.showMessage(R.string.dlock_privil_edit_method_empty);
            view.setRemoteChecked(editInfo.base.remoteLocking);
        } else if (!info.bind.hasBind()) {
            view.showMessage(R.string.dlock_privil_edit_unbind_hint);
            view.setRemoteChecked(editInfo.base.remoteLocking);
        } else {
            editInfo.base.remoteLocking = !editInfo.base.remoteLocking;
        }
    }

    @Override
    public DLockAdapterInfo getAdapterInfo() {
        return editInfo;
    }

    @Override
    public void onEnableAction() {
        view = getView();
        if (view == null)
            return;

        // Invites go through the router directly: one with a server id uses inviteMember on info,
        // and one without uses sendInvite on the edit copy.
        if (info.temp.hasTemp()) {
            if (info.temp.temp_id > 0)
                router.inviteMember(info);
            else
                router.sendInvite(editInfo);
        } else {
            if (!info.base.hasLockId())
                return;

            // Flips enable before the lock connects; toggleEnable(false) later flips it back when
            // the router reports failure.
            info.base.enable = !info.base.enable;
            verifyThenRun(1005);
        }
    }

    @Override
    public void onConfirmExit() {
        view = getView();
        if (view == null)
            return;

        // Under fromType 0 with unlock methods the view handles the exit; otherwise pendingExit
        // makes the save result close the screen.
        if (fromType == 0 && !isUnlockMethodEmpty()) {
            view.onSaveSuccess();
        } else {
            pendingExit = true;
            if (hasExistingBinding)
                router.updateAvatar(editInfo);
            else
                finishWithResult(2);
        }
    }

    @Override
    public void finishWithResult(int type) {
        view = getView();
        if (view == null)
            return;

        // A negative type closes without a result; other types return RESULT_OK with the type and
        // the changed flag.
        if (type < 0) {
            ((Activity) view.getContext()).finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("doorlock_from_type", type);
            intent.putExtra("mark", hasChanged);
            ((Activity) view.getContext()).setResult(Activity.RESULT_OK, intent);
            ((Activity) view.getContext()).finish();
        }
    }

    @Override
    public DLockAdapterInfo getCurrentInfo() {
        return info;
    }

    @Override
    public void onBack() {
        view = getView();
        if (view == null)
            return;

        // Takes the lock id from info when the edit copy has none, and marks a bound or invited
        // copy so the next save updates the avatar first.
        if (!editInfo.base.hasLockId()) {
            editInfo.base.lock_id = info.base.lock_id;
            view.showId(getLockIdLabel());
            if (editInfo.bind.hasBind() || editInfo.temp.hasTemp()) {
                hasExistingBinding = true;
            }
        }

        view.setLoadingFlag(!info.base.enable || !info.base.hasLockId() || isUnlockMethodEmpty());
        // Relinks the edit copy to info's unlock-method object when their emptiness disagrees.
        if (isUnlockMethodEmpty() != editInfo.unlockMethod.isEmpty()) {
            editInfo.unlockMethod = info.unlockMethod;
        }
        updateActionButtons();
    }

    @Override
    public void onTempAction() {
        view = getView();
        if (view == null)
            return;

        // Only a temp invite whose status is "new" can be withdrawn: one with a server id is
        // removed (1007), and one without is cancelled (1006).
        if (!info.temp.hasTemp() || !info.temp.temp_status.equals("new")) {
            view.showSaveConfirmDialog();
        } else {
            verifyThenRun(info.temp.temp_id > 0 ? 1007 : 1006);
        }
    }

    @Override
    public void onSave() {
        view = getView();
        if (view == null)
            return;

        // Bluetooth locks delete after connecting; otherwise a sleeping or offline lock gets a
        // hint, and a reachable one is deleted over the network.
        if (isBluetoothLock()) {
            verifyThenRun(1008);
        } else if (isSleep()) {
            DoorLockDialogs.showMessageDialog(view.getContext(), ResourceUtils.getString(R.string.dlock_manager_del_sleep_hint));
        } else if (!isRemoteConnected()) {
            DoorLockDialogs.showMessageDialog(view.getContext(), ResourceUtils.getString(R.string.dlock_manager_del_disconnect_hint));
        } else {
            router.deletePrivilege(info.base.lock_id);
        }
    }

    public void setType(int type) {
        fromType = type;
    }

    public void applyInvite(int id) {
        // Marks the invite "new" so that onTempAction offers to withdraw it, and records the
        // invite id.
        info.temp.temp_status = "new";
        info.temp.invite_id = id;
        updateActionButtons();
    }

    @Override
    protected DoorLockInvitePresenter createModel(Intent args) {
        return new DoorLockInvitePresenter(args);
    }

    @Override
    public void onStatusChanged(DoorLockStatus status, List<String> sns) {
        // Keeps freezeStatus current so that isFrozen sees freezes reported after the screen
        // opened.
        super.onStatusChanged(status, sns);
        freezeStatus = status;
    }

    public void toggleEnable(boolean shouldUpdate) {
        // A false value undoes the optimistic flip made in onEnableAction. Both paths then copy
        // the final flag into the edit copy and redraw.
        if (!shouldUpdate) {
            info.base.enable = !info.base.enable;
        } else {
            updateActionButtons();
            view.setLoadingFlag(!info.base.enable || !info.base.hasLockId() || isUnlockMethodEmpty());
        }
        editInfo.base.enable = info.base.enable;
        view.showInfo(info);
    }

    public void onSaveResult(boolean token, boolean success) {
        // A failed save leaves the screen open unless an exit is pending.
        if (!success) {
            if (pendingExit)
                finishWithResult(2);
            return;
        }

        // When no second step is needed, edits are copied into info by reference unless an exit is
        // pending, and the screen closes with type 2.
        if (!token || (editInfo.base.equals(info.base) && editInfo.time.equals(info.time))) {
            if (!pendingExit) {
                info.base = editInfo.base;
                info.time = editInfo.time;
            }
            finishWithResult(2);
        } else {
            // The avatar step has succeeded, so nickname and avatar are copied into info, the
            // binding flag is cleared and the privilege itself is saved.
            info.base.nickname = editInfo.base.nickname;
            info.base.avatar = editInfo.base.avatar;
            hasExistingBinding = false;
            router.savePrivilege(editInfo);
        }
    }

    @Override
    public void attachView(PrivilegeEditView view) {
        super.attachView(view);

        // The router needs the Activity behind the view, so it can only be built once a view is
        // attached.
        router = new PrivilegeEditPresenter((BaseActivity) view.getContext(), this);
    }

    @Override
    public void openDetail(int length) {
        view = getView();
        if (view == null)
            return;

        AppNavigator.openDoorlockUserValidate((Activity) view.getContext(), model.getDoorLock().id, length);
    }

    @Override
    public void setNickname(String value) {
        if (!value.equals(editInfo.base.nickname))
            editInfo.base.nickname = value;
    }

    public void onConfirmAction(boolean success) {
        if (success) {
            // A bound entry survives deletion: its lock data and the shared unlock methods are
            // cleared and the screen is redrawn, while an unbound entry closes with type 1.
            if (info.bind.hasBind()) {
                info.base.clean();
                info.time.clean();
                info.unlockMethod.clean();

                editInfo.base.clean();
                editInfo.time.clean();

                view.showInfo(info);
                hasExistingBinding = false;
                refreshView();
            } else {
                finishWithResult(1);
            }
        } else if (info.base.hasLockId() && info.temp.hasTemp()) {
            info.temp.temp_status = "cancel";
            finishWithResult(2);
        }
    }

    @Override
    public void shareLock(int length) {
        view = getView();
        if (view == null) {
            return;
        }
        // Sharing needs at least one unlock method; otherwise only a hint is shown.
        if (isUnlockMethodEmpty()) {
            view.showMessage(R.string.dlock_privil_edit_method_empty);
            return;
        }
        AppNavigator.openDoorlockPrivilegeBind((Activity) view.getContext(), model.getDoorLock().id, info.bind.bind_id, info.base.lock_id, length);
    }

    private boolean isFrozen(boolean showHint) {
        // A missing status counts as frozen and always shows its hint, whatever showHint says; a
        // freeze value of 1 means frozen.
        if (null == freezeStatus) {
            view.showMessage(R.string.doorlock_safesettings_no_status);
            return true;
        }

        boolean freeze = (freezeStatus.freeze == 1);
        if (freeze && showHint) {
            view.showMessage(ResourceUtils.getString(R.string.doorlock_already_freezed));
        }
        return freeze;
    }
}
