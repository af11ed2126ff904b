/*
 * Runs the requests behind the privilege edit screen's actions for a DLockPrivilegeEditPresenter
 * owner: saving, enabling, avatar upload, inviting, resending and cancelling invites, and
 * deleting. Each public method first re-reads the view from the owner and returns if there is
 * none. It then mostly shows a loading message and calls the owner's DoorLockInvitePresenter model
 * with a callback. That callback usually hides loading, shows a toast or dialog for the result
 * code, and reports back to the owner through onSaveResult, toggleEnable, applyInvite,
 * markTempAsNew or onConfirmAction. Cancelling or removing an invite can chain into
 * deletePrivilege, and lock error codes share one mapping in handleResult.
 */
package com.cydalin.ui.doorlock.privilege.edit.v4;

import android.text.TextUtils;

import app.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.DLockTempInfo;
import com.cydalin.spotmau.family.bean.FamilyInviteInfo;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.doorlock.connect.DoorLockDialogs;
import com.cydalin.ui.doorlock.invite.DoorLockInvitePresenter;
import com.cydalin.ui.usr.utils.FamilyDialogs;

import java.util.List;

public class PrivilegeEditPresenter extends BasePresenter {
    /**
     * Receives every outcome and supplies the view, the model, the BLE, remote and sleep state,
     * and the mode set through setType.
     */
    private DLockPrivilegeEditPresenter owner;
    /**
     * Cached view; every entry point reassigns it from owner.getView(), and the callbacks use
     * whatever it holds when they run.
     */
    private PrivilegeEditView view;
    /**
     * The owner's model, fetched once in the constructor; every request in this class goes through
     * it.
     */
    private DoorLockInvitePresenter dataManager;

    public PrivilegeEditPresenter(BaseActivity activity, DLockPrivilegeEditPresenter owner) {
        super(activity);
        this.owner = owner;
        dataManager = owner.getModel();
        view = owner.getView();
    }

    /**
     * Binds the edited adapter info on the lock. Loading is shown only if nothing is up yet, so a
     * message from an earlier step stays. The owner gets onSaveResult(false, success) before
     * handleResult adds the toast for a non-200 code, with "save" as the fallback operation.
     */
    public void savePrivilege(final DLockAdapterInfo info) {
        view = owner.getView();
        if (view == null) {
            return;
        }

        if (!view.isLoadingShown()) {
            view.showLoading(ResourceUtils.getString(R.string.dlock_privil_list_save_loading));
        }

        dataManager.bindAdapter(info, new ResultCallback<JsonPayload2>() {
            @Override
            public void onResultCallback(int i, JsonPayload2 payload) {
                view.hideLoading();
                owner.onSaveResult(false, i == 200);
                handleResult(i, 0);
            }
        });
    }

    /**
     * Pushes the edited privilege. On 200 a non-empty returned string replaces info.base.avatar,
     * and an empty reply keeps the local value. Unlike savePrivilege, it passes true as the first
     * onSaveResult argument and shows one fixed failure toast instead of going through
     * handleResult.
     */
    public void updateAvatar(final DLockAdapterInfo info){
        view = owner.getView();
        if (view == null) {
            return;
        }
        view.showLoading(ResourceUtils.getString(R.string.dlock_privil_list_save_loading));

        dataManager.updatePrivilege(info, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int i, String avatar) {
                view.hideLoading();
                if (i == 200) {
                    if (!TextUtils.isEmpty(avatar))
                        info.base.avatar = avatar;
                    owner.onSaveResult(true, true);
                } else {
                    view.showToast(ResourceUtils.getString(R.string.dlock_privil_list_save_fail));
                    owner.onSaveResult(true, false);
                }
            }
        });
    }

    public void switchEnabled(final DLockAdapterInfo info) {
        view = owner.getView();
        if (view == null) {
            return;
        }

        // The loading text follows the enable flag as it stands in info when the request is sent.
        if (info.base.enable) {
            view.showLoading(ResourceUtils.getString(R.string.dlock_privil_list_enabled_loading));
        } else {
            view.showLoading(ResourceUtils.getString(R.string.dlock_privil_list_unenabled_loading));
        }

        dataManager.bindAdapter(info, new ResultCallback<JsonPayload2>() {
            @Override
            public void onResultCallback(int i, JsonPayload2 payload2) {
                view.hideLoading();
                // opType 2 makes an unlisted failure code read as a settings error; toggleEnable
                // gets true only for 200.
                handleResult(i, 2);
                owner.toggleEnable(i == 200);
            }
        });
    }

    public void inviteMember(final DLockAdapterInfo info) {
        view = owner.getView();
        if (view == null) {
            return;
        }
        view.showLoading(ResourceUtils.getString(R.string.family_invite_men_ing));

        dataManager.resetInvite(info, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int i, Boolean payload) {
                if (200 == i) {  //邀请成功
                    // A positive invite_id means the id is already known. Otherwise it is looked
                    // up from the invite list, and loading stays visible until that lookup
                    // answers.
                    final DLockTempInfo temp = info.temp;
                    if (temp.invite_id > 0) {
                        view.hideLoading();
                        view.showToast(ResourceUtils.getString(R.string.family_invite_men_su));
                        owner.applyInvite(info.temp.invite_id);
                    } else {
                        loadInviteIdByUser(temp.temp_id);
                    }

                } else {//邀请失败
                    view.hideLoading();

                    if (404 == i) {
                        view.showToast(ResourceUtils.getString(R.string.family_invite_men_failed_404));
                    } else if (505 == i) {
                        // Codes 505 and 407 both open the already-invited dialog for the temp id
                        // instead of a toast.
                        FamilyDialogs.showInvitedDialog(view.getContext(), info.temp.temp_id + "", 2).show();
                    } else if (406 == i) {
                        view.showToast(ResourceUtils.getString(R.string.family_invite_men_failed_406));
                    } else if (407 == i) {
                        FamilyDialogs.showInvitedDialog(view.getContext(), info.temp.temp_id + "", 2).show();
                    } else {
                        view.showToast(ResourceUtils.getString(R.string.family_invite_men_failed));
                    }
                }
            }
        });
    }

    /**
     * Resends the invite. On 200 the owner is told through markTempAsNew; on any other code only
     * an error toast appears and the owner is not called.
     */
    public void sendInvite(final DLockAdapterInfo info) {
        view = owner.getView();
        if (view == null) {
            return;
        }

        view.showLoading(ResourceUtils.getString(R.string.dlock_privil_edit_invite_loading));

        dataManager.resendInvite(info, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int i, Boolean aBoolean) {
                view.hideLoading();
                if (i == 200) {
                    view.showToastRes(R.string.dlock_privil_edit_invite_succeed);

                    owner.markTempAsNew();
                } else {
                    view.showToastRes(R.string.dlock_privil_edit_invite_err);
                }
            }
        });
    }

    public void cancelInvite(final DLockAdapterInfo info) {
        view = owner.getView();
        if (view == null) {
            return;
        }
        view.showLoading(ResourceUtils.getString(R.string.dlock_privil_edit_cancel_invite_loading));

        dataManager.cancelPhoneInvite(info, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int i, Boolean aBoolean) {
                // Code 405 counts as success along with 200. With a lock id the privilege is
                // deleted next, and loading is left up so that deletePrivilege keeps the message
                // and reports onConfirmAction itself.
                if (i == 200 || i == 405) {
                    if (!info.base.hasLockId()) {
                        view.hideLoading();
                        view.showToastRes(R.string.dlock_privil_edit_cancel_invite_succeed);
                        owner.onConfirmAction(true);
                    } else {
                        deletePrivilege(info.base.lock_id);
                    }
                } else {
                    view.hideLoading();
                    view.showToastRes(R.string.dlock_privil_edit_cancel_invite_err);
                    owner.onConfirmAction(false);
                }
            }
        });
    }

    public void removeInvite(final DLockAdapterInfo info) {
        view = owner.getView();
        if (view == null) {
            return;
        }
        view.showLoading(ResourceUtils.getString(R.string.dlock_privil_edit_cancel_invite_loading));

        // The id is read once, before any request. Values of 0 or below skip the cancel request,
        // and the flow goes straight to deleting the privilege or reporting success.
        final int inviteId = info.temp.invite_id;
        if (inviteId < 1) {  //如果邀请记录不存在

            if (info.base.hasLockId())
                deletePrivilege(info.base.lock_id);
            else {
                view.hideLoading();
                view.showToastRes(R.string.dlock_privil_edit_cancel_invite_succeed);
                owner.onConfirmAction(true);
            }
            //不须删除邀请记录
            return;
        }

        dataManager.cancelInvite(inviteId, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int i, String s) {
                // Loading is hidden before branching, so a following deletePrivilege finds none
                // and shows its own delete text.
                view.hideLoading();
                if (200 == i) {
                    if (info.base.hasLockId()) {  //删除权限
                        deletePrivilege(info.base.lock_id);
                    } else {
                        //删除邀请记录成功
                        view.showToastRes(R.string.dlock_privil_edit_cancel_invite_succeed);
                        owner.onConfirmAction(true);
                    }

                } else {
                    if (403 == i) {
                        view.showToast(ResourceUtils.getString(R.string.family_invite_men_delrecord_failed_403));
                    } else if (501 == i) {
                        view.showToast(ResourceUtils.getString(R.string.family_invite_men_delrecord_failed_501));
                    } else {
                        view.showToast(ResourceUtils.getString(R.string.dlock_privil_edit_cancel_invite_err));
                    }
                    owner.onConfirmAction(false);
                }
            }
        });
    }

    /**
     * 根据temp_id拿到邀请id
     */
    private void loadInviteIdByUser(final int tempId) {
        view = owner.getView();
        if (view == null) {
            return;
        }
        dataManager.getInviteList(new ResultCallback<List<FamilyInviteInfo>>() {
            @Override
            public void onResultCallback(int code, List<FamilyInviteInfo> familyInviteInfoList) {
                // The success toast appears whatever the list request returns, because the reset
                // step has already succeeded.
                view.hideLoading();
                view.showToast(ResourceUtils.getString(R.string.family_invite_men_su));
                // inviteId stays 0 when the request fails, the list is empty or no user_id
                // matches. The loop has no break, so the last match wins. Example: entries with
                // user_id 3 and 7 and tempId 7 give the second entry's invite_id; tempId 9 gives
                // 0, which still goes to applyInvite.
                int inviteId = 0;
                if (200 == code && familyInviteInfoList != null && !familyInviteInfoList.isEmpty()) {
                    for (FamilyInviteInfo mess : familyInviteInfoList) {
                        if (mess.user_id == tempId) {
                            inviteId = mess.invite_id;
                        }
                    }
                }
                owner.applyInvite(inviteId);
            }
        });
    }

    public void deletePrivilege(int lockId) {
        view = owner.getView();
        if (view == null) {
            return;
        }

        // Without BLE, a sleeping lock gets the sleep hint before the remote-connection check is
        // made. In both hint branches no request is sent, loading is hidden and the owner gets no
        // result, so the screen stays open under the hint.
        if ((!owner.isBleConnected()) && owner.isSleep()) {
            view.hideLoading();
            DoorLockDialogs.showMessageDialog(view.getContext(), ResourceUtils.getString(R.string.dlock_manager_del_sleep_hint));
        } else if ((!owner.isBleConnected()) && (!owner.isRemoteConnected())) {
            view.hideLoading();
            DoorLockDialogs.showMessageDialog(view.getContext(), ResourceUtils.getString(R.string.dlock_manager_del_disconnect_hint));
        } else {
            // Loading is shown only if it is absent, so a message left up by cancelInvite stays on
            // screen.
            if (!view.isLoadingShown()) {
                view.showLoading(ResourceUtils.getString(R.string.dlock_privil_list_del_loading));
            }

            dataManager.deleteUser(lockId, new ResultCallback<String>() {
                @Override
                public void onResultCallback(int i, String s) {
                    view.hideLoading();
                    // Failure codes get their toast with "delete" as the fallback operation;
                    // onConfirmAction receives true only for 200.
                    handleResult(i, 1);
                    boolean success = (i == 200);

                    owner.onConfirmAction(success);
                }
            });
        }
    }

    /**
     * Turns a result code into feedback. opType names the operation for unlisted codes: 0 is save,
     * 1 is delete and anything else is setting. It re-reads the view and stays silent if none is
     * attached. Example: 11001 gives the device timeout toast, while 500 from deletePrivilege
     * gives dlock_privilege_other formatted with the delete text.
     */
    private void handleResult(int code, int opType) {
        view = owner.getView();
        if (view == null) {
            return;
        }
        switch (code) {
            case 200:
                // For 200 there is no toast; loading is hidden again, although the callers have
                // already hidden it.
                view.hideLoading();
                break;
            case 1000:
            case 11001:
                //超时
                view.showToastRes(R.string.dev_err_dev_timeout);
                break;
            case 11000:
                //正在执行其他任务
                view.showToastRes(R.string.dev_err_running);
                break;
            case 11005:
                //用户超时
                view.showToastRes(R.string.dev_err_user_timeout);
                break;
            case 11006:
                //电压低
                view.showToastRes(R.string.dev_err_low_power);
                break;
            case 11002:
                view.showToastRes(R.string.dev_err_offline);
                break;
            case 4600:
                view.showToastRes(R.string.dlock_err_freeze);
                break;
            case 4601:
                view.showToastRes(R.string.dlock_err_save_power);
                break;
            case 4602:
                // Besides the toast, 4602 clears the stored manager password in the model and
                // calls owner.setType(1).
                view.showToastRes(R.string.dlock_err_admin_pwd_err);
                dataManager.clearManagerPassword();
                owner.setType(1);
                break;
            case 4603:
                view.showToastRes(R.string.dlock_err_privil_repetition);
                break;
            case 4604:
                view.showToastRes(R.string.dlock_err_privil_full);
                break;
            case 4605:
                view.showToastRes(R.string.dlock_err_privil_none);
                break;
            default:
                if (opType == 1)
                    view.showToast(ResourceUtils.formatString(R.string.dlock_privilege_other, new Object[]{ResourceUtils.getString(R.string.dlock_privilege_del)}));
                else if (opType == 0)
                    view.showToast(ResourceUtils.formatString(R.string.dlock_privilege_other, new Object[]{ResourceUtils.getString(R.string.dlock_privilege_save)}));
                else
                    view.showToast(ResourceUtils.formatString(R.string.dlock_privilege_other, new Object[]{ResourceUtils.getString(R.string.dlock_privilege_setting)}));
                break;
        }
    }

    /**
     * Both hooks are empty because the view is never taken on attach; each entry point reads it
     * from the owner instead.
     */
    @Override
    public void onDetach() {

    }

    @Override
    public void onAttach(app.base.BaseView mvpView) {

    }
}
