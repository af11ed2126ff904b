/*
 * Deletes one unlock method (the password, one of the fingerprints, or the card) for a lock user.
 * It works for DoorlockOpenMethodPresenterImpl, which supplies the lock, the view and the role
 * checks. deleteOpenMethod blocks deleting the last method for some users, shows loading and sends
 * a DEL command. Each callback then updates the shared adapter info lists and asks the host to
 * refresh on success, shows a wait time for 701, or maps the code to a message in showDeleteError.
 */
package com.cydalin.ui.doorlock.privilege.method;

import app.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.attr.AttrsResponse;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.enums.DoorLockCmdType;
import com.cydalin.ui.base.PresenterActivity;

/**
 * 门锁：开锁方式删除逻辑处理
 */
public class DoorLockOpenMethodDeletePresenter extends BasePresenter {
    /**
     * Owning presenter. It is asked for the view, the role flags and the refresh after a
     * successful delete.
     */
    private DoorlockOpenMethodPresenterImpl host;
    private DoorLockOpenMethodView view;
    /**
     * Taken once from the host's model at construction; every delete command goes through it.
     */
    private DoorLock doorLock;

    public DoorLockOpenMethodDeletePresenter(PresenterActivity hoster, DoorlockOpenMethodPresenterImpl host) {
        super(hoster);
        this.host = host;
        doorLock = this.host.getModel().getDoorLock();
        view = this.host.getView();

    }

    @Override
    public void attachActivity(BaseActivity activity) {

    }

    @Override
    public void detach() {

    }

    /**
     * This role check delegates to the host's isFingerprintLock.
     */
    private boolean isAdminUser() {
        return host.isFingerprintLock();
    }

    private boolean isOwnerUser() {
        return host.isEditUser();
    }

    /**
     * 删除某种开锁方式
     */
    public void deleteOpenMethod(final DLockAdapterInfo info, DoorLockOpenMethodContract.Method method_selected) {
        // The view is fetched again here, not taken from the constructor, so a view attached later
        // is the one that is used.
        view = host.getView();

        if (view == null)
            return;

        // Counts every method across the three lists, and a null list adds nothing. For example,
        // one password with null fingerprint and card lists gives a count of 1.
        int count = 0;
        if (info.unlockMethod.pwdList != null)
            count += info.unlockMethod.pwdList.size();
        if (info.unlockMethod.fpList != null)
            count += info.unlockMethod.fpList.size();
        if (info.unlockMethod.cardList != null)
            count += info.unlockMethod.cardList.size();
        // For the roles checked here, the last remaining method cannot be deleted. The 505 message
        // is shown before any loading indicator or command.
        if (count <= 1 && (isAdminUser() || isOwnerUser())) {
            view.showMessage(ResourceUtils.getString(R.string.doorlock_delet_open_err_505));
            return;
        }
        // The loading text is set before the command goes out. Each callback calls dismissLoading
        // first, whatever the result.
        view.showLoading(ResourceUtils.getString(R.string.doorlock_delet_open_loading));
        // Password and card always target slot 1, and fingerprints pass 1, 2 or 3 as the finger
        // index.
        switch (method_selected) {
            case pwd1:
                deletePwdMethod(info);
                break;
            case fp1:
                deleteFingerprintMethod(info, 1);
                break;
            case fp2:
                deleteFingerprintMethod(info, 2);
                break;
            case fp3:
                deleteFingerprintMethod(info, 3);
                break;
            case card1:
                deleteCardMethod(info);
                break;
            default:
                break;
        }
    }

    private void deletePwdMethod(final DLockAdapterInfo info) {
        // Sends DEL for password slot 1 with null text, addressed by the user's lock_id.
        doorLock.sendTypedCommandWithText(DoorLockCmdType.DEL, 1, null, info.base.lock_id, new ResultCallback<JsonPayload2>() {
            @Override
            public void onResultCallback(int result, JsonPayload2 response) {
                view.dismissLoading();
                if (result == 200) {
                    // The Integer cast selects List.remove(Object), so the entry equal to 1 is
                    // removed, not the one at position 1.
                    info.unlockMethod.pwdList.remove((Integer) 1);
                    view.showMessage(ResourceUtils.getString(R.string.doorlock_delet_success));
                    // Runs only after the local list has changed, so the refreshed view no longer
                    // shows the deleted password.
                    host.refreshView();
                } else if (result == 701) {
                    // remain_time is in seconds, and the division truncates. For example, 150
                    // gives 2 minutes and 45 gives 0, which is raised to 1 so the message never
                    // says zero minutes.
                    int minutes = ((AttrsResponse) response).remain_time / 60;
                    if (minutes == 0)
                        minutes = 1;
                    view.showMessage(ResourceUtils.getString(R.string.dlock_privilege_701, minutes));
                } else {
                    showDeleteError(result, ResourceUtils.getString(R.string.doorlock_edit_mode_pwd));
                }
            }
        });
    }

    private void deleteCardMethod(final DLockAdapterInfo info) {
        // The card delete carries no explicit index, only the user's lock_id.
        doorLock.sendTypedCommandByIndex(DoorLockCmdType.DEL, info.base.lock_id, new ResultCallback<JsonPayload2>() {
            @Override
            public void onResultCallback(int result, JsonPayload2 response) {
                view.dismissLoading();
                if (result == 200) {
                    // Removes the card entry equal to 1, the same way as the password list.
                    info.unlockMethod.cardList.remove((Integer) 1);
                    view.showMessage(ResourceUtils.getString(R.string.doorlock_delet_success));
                    host.refreshView();
                } else if (result == 701) {
                    int minutes = ((AttrsResponse) response).remain_time / 60;
                    if (minutes == 0)
                        minutes = 1;
                    view.showMessage(ResourceUtils.getString(R.string.dlock_privilege_701, minutes));
                } else {
                    showDeleteError(result, ResourceUtils.getString(R.string.doorlock_edit_mode_card));
                }
            }
        });
    }

    private void deleteFingerprintMethod(final DLockAdapterInfo info, final int fingerIndex) {

        // The finger index chosen in deleteOpenMethod is passed as the command's index.
        doorLock.sendTypedCommand(DoorLockCmdType.DEL, fingerIndex, info.base.lock_id, new ResultCallback<JsonPayload2>() {
            @Override
            public void onResultCallback(int result, JsonPayload2 response) {
                view.dismissLoading();
                if (result == 200) {
                    // Removes the entry whose value is fingerIndex. For example, index 2 removes
                    // the value 2 wherever it sits in fpList.
                    info.unlockMethod.fpList.remove((Integer) fingerIndex);
                    view.showMessage(ResourceUtils.getString(R.string.doorlock_delet_success));
                    host.refreshView();
                } else if (result == 701) {
                    int minutes = ((AttrsResponse) response).remain_time / 60;
                    if (minutes == 0)
                        minutes = 1;
                    view.showMessage(ResourceUtils.getString(R.string.dlock_privilege_701, minutes));
                } else {
                    // The fingerprint mode name is passed so that messages built from err_504 name
                    // the method type.
                    showDeleteError(result, ResourceUtils.getString(R.string.doorlock_edit_mode_fp));
                }
            }
        });
    }

    /**
     * Does nothing while no view is attached. Paired codes such as 502/4601, 515/4600 and 518/4602
     * share one message. The 519 to 528, 702, 1000, 11000 and 11003 cases pass a string id to
     * showMessage(int), and the rest pass text to showMessage(String).
     */
    private void showDeleteError(int result, String type) {
        // The view is read again, since the response arrives asynchronously after the command was
        // sent.
        view = host.getView();
        if (view == null)
            return;
        switch (result) {
            case 501:
                view.showMessage(ResourceUtils.getString(R.string.doorlock_delet_open_err_501));
                break;
            case 502:
            case 4601:
                view.showMessage(ResourceUtils.getString(R.string.dlock_privilege_502));
                break;
            case 504:
                // Codes 504, 523, 4612, 4615 and 4618 all use this message with the method type
                // filled in.
                view.showMessage(ResourceUtils.getString(R.string.doorlock_delet_open_err_504, type));
                break;
            case 505:
                view.showMessage(ResourceUtils.getString(R.string.doorlock_delet_open_err_505));
                break;
            case 515:
            case 4600:
                view.showMessage(ResourceUtils.getString(R.string.dlock_privilege_515));
                break;
            case 518:
            case 4602:
                view.showMessage(ResourceUtils.getString(R.string.dlock_privilege_518));
                break;
            case 519:
                view.showMessage(R.string.dlock_privilege_519);
                break;
            case 520:
            case 4611:
                view.showMessage(R.string.dlock_privilege_520);
                break;
            case 522:
            case 4605:
                view.showMessage(R.string.dlock_privilege_522);
                break;
            case 523:
                view.showMessage(ResourceUtils.getString(R.string.doorlock_delet_open_err_504, type));
                break;
            case 526:
                view.showMessage(ResourceUtils.getString(R.string.dlock_privilege_526));
                break;
            case 527:
                view.showMessage(R.string.dlock_privilege_527);
                break;
            case 528:
                view.showMessage(R.string.dlock_privilege_528);
                break;
            case 1000:
                view.showMessage(R.string.dlock_privilege_1000);
                break;
            case 702:
                view.showMessage(R.string.dlock_privilege_702);
                break;
            case 4612:
            case 4615:
            case 4618:
                view.showMessage(ResourceUtils.getString(R.string.doorlock_delet_open_err_504, type));
                break;
            case 11000:
                view.showMessage(R.string.dev_err_running);
                break;
            case 11002:
                // 11002 shows the same text as 526.
                view.showMessage(ResourceUtils.getString(R.string.dlock_privilege_526));
                break;
            case 11003:
                view.showMessage(R.string.dlock_privilege_528);
                break;
            default:
                // Any unlisted code gets the general 500 message, filled with the delete action
                // string.
                view.showMessage(ResourceUtils.getString(R.string.doorlock_delet_open_err_500, ResourceUtils.getString(R.string.dlock_privilege_del)));
                break;
        }
    }


}
