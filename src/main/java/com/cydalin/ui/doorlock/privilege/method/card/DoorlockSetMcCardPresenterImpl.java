/*
 * Runs card enrollment, choosing a path by lock type: remote-unlock locks fetch a card id or send
 * an add/edit command, while other locks first connect over Bluetooth and, without a lock id,
 * query the lock before sending the command. Shared flags tie the paths together: busy marks a
 * pending command, skipResult drops the next result after an exit cancel, and cardAdded decides
 * whether exit returns RESULT_OK. Most steps re-read view from getView() and stop when it is null.
 * Lock status starts from the model and is replaced by onStatusChanged.
 */
package com.cydalin.ui.doorlock.privilege.method.card;

import android.app.Activity;
import android.content.Intent;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.attr.AttrsResponse;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.DoorLockStatus;
import com.cydalin.spotmau.dev.door.bean.PrivilegeInfo;
import com.cydalin.spotmau.dev.door.enums.DoorLockCmdType;
import com.cydalin.spotmau.dev.door.manager.DoorlockManager;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.base.BasePresenter;
import com.cydalin.ui.doorlock.connect.BluetoothLockConnectHelper;
import com.cydalin.ui.doorlock.interfaces.OnToggleListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 门锁设置M卡P
 */
public class DoorlockSetMcCardPresenterImpl extends BasePresenter<DoorlockSetMcCardModel, DoorlockSetMcCardView> implements DoorlockSetMcCardPresenter {
    /**
     * Refreshed from getView() at the start of most methods; callbacks use whatever value the
     * field holds when they run.
     */
    private DoorlockSetMcCardView view;
    private boolean cardAdded;//卡片是否添加
    /**
     * Set when sendCardCommand sends its command and cleared when a result arrives or the exit
     * cancel finishes; while it is true, exit deletes the card first.
     */
    private boolean busy;//忙碌
    /**
     * Set by the exit cancel so that the next result from fetchCardId or sendCardCommand is
     * ignored once, then cleared.
     */
    private boolean skipResult;
    /**
     * Object from DoorlockManager whose base.lock_id and unlockMethod.cardList this class reads
     * and changes.
     */
    private DLockAdapterInfo lockInfo = DoorlockManager.getInstance().getInfo();
    /**
     * Checked by canAddCard; while null, enrollment is refused until onStatusChanged supplies a
     * status.
     */
    private DoorLockStatus lockStatus;

    public DoorlockSetMcCardPresenterImpl(Intent intent) {
        super(intent);
        lockStatus = model.getLockInfo();
    }

    /**
     * 创建锁
     */
    private void createLock() {
        // Queries the lock through loadCardInfo. On 200 it marks the card added, stores the
        // returned pid as lock_id for legacy protocol, sends the card command and starts the
        // pulse; on any other code it shows the error and a message, then finishes the activity.
        view = getView();
        if (view == null) {
            return;
        }
        view.showLoading(ResourceUtils.getString(R.string.dlock_privil_list_add_new_loading));
        model.loadCardInfo(new ResultCallback<JsonPayload2>() {
            @Override
            public void onResultCallback(int code, JsonPayload2 data) {
                // Runs before both branches, ending the loading text set by showLoading
                // above.
                view.dismissLoading();
                if (code == 200) {
                    cardAdded = true;
                    view.showMessage(R.string.dlock_privil_list_add_new_succeed);

                    if (isLegacyProtocol()) {
                        if (data != null) {
                            // For legacy protocol the success payload is cast to PrivilegeInfo.
                            lockInfo.base.lock_id = ((PrivilegeInfo) data).pid;
                        }
                    }

                    //发送添加卡片命令
                    sendCardCommand();
                    view.startTimer();
                } else {
                    showCommandError(code, data);
                    if (code == 701) {
                        // Remaining seconds become whole minutes, at least 1: 150 s gives 2, while
                        // 30 s gives 0 and is raised to 1.
                        int tmp = ((AttrsResponse) data).remain_time / 60;
                        if (tmp == 0) tmp = 1;
                        view.showMessage(ResourceUtils.getFormattedString(R.string.dlock_privilege_701, new Object[]{tmp}));
                    } else {
                        view.showMessage(R.string.dlock_privil_list_add_new_err);
                    }
                    ((Activity) view.getContext()).finish();
                }
            }
        });
    }

    /**
     * 处理退出
     */
    @Override
    public void handleExit() {
        // When busy, shows a cancel message, stops the pulse, sets skipResult and deletes the
        // card, then re-enters handleExit with busy cleared so one of the other branches finishes
        // the activity.
        view = getView();
        if (view == null) {
            return;
        }
        BaseActivity activity = (BaseActivity) view.getContext();
        if (busy) {
            activity.showLoading(ResourceUtils.getFormattedString(R.string.dlock_card_cancel_loading, new Object[]{ResourceUtils.getString(R.string.doorlock_edit_mode_card)}));
            view.stopTimer();
            skipResult = true;

            //删除卡片
            model.deleteCard(isLegacyProtocol() ? lockInfo.base.lock_id : -1, new ResultCallback<String>() {
                @Override
                public void onResultCallback(int code, String strData) {
                    view.dismissLoading();
                    busy = false;
                    handleExit();
                }
            });
        } else if (cardAdded) {
            Intent data = new Intent();
            // Callers learn of success through RESULT_OK and a boolean extra "mark" set to true.
            data.putExtra("mark", true);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } else {
            activity.finish();
        }
    }

    /**
     * 开始添加卡片
     */
    @Override
    public void startAddingCard() {
        view = getView();
        if (view == null) return;

        // canAddCard shows its own message when it refuses.
        if (!canAddCard()) return;

        // The pulse starts here only for remote-unlock locks or when a lock id exists; the
        // Bluetooth path without a lock id starts it in createLock after the query succeeds.
        if (isSupportRemoteUnlock() || lockInfo.base.hasLockId()) {
            view.startTimer();
        }

        if (isSupportRemoteUnlock()) {
            //远程锁
            if (!lockInfo.base.hasLockId()) {
                fetchCardId();
            } else {
                sendCardCommand();
            }
        } else {
            //蓝牙锁
            connectBluetoothLock();
        }
    }

    /**
     * 卡片添加成功
     */
    private void onCardAdded(int lockId) {
        view = getView();
        if (view == null) return;

        // sendCardCommand passes -1, which keeps the current lock_id; fetchCardId passes the value
        // the lock returned, stored only when positive.
        if (lockId > 0) {
            lockInfo.base.lock_id = lockId;
        }

        cardAdded = true;
        view.showAddSuccess();
    }

    /**
     * 连接蓝牙锁
     */
    private void connectBluetoothLock() {
        view = getView();
        if (view == null) return;
        // A true toggle continues with createLock when there is no lock id and with
        // sendCardCommand otherwise; false finishes the activity.
        BluetoothLockConnectHelper.getInstance().setListener(new OnToggleListener() {
            @Override
            public void onToggled(boolean usrId) {
                if (usrId) {
                    if (!lockInfo.base.hasLockId()) {
                        createLock();
                    } else {
                        sendCardCommand();
                    }
                } else {
                    ((Activity) view.getContext()).finish();
                }
            }
        });
        BluetoothLockConnectHelper.getInstance().connect((Activity) view.getContext(), model.getDoorLock());
    }

    /**
     * 卡片编号
     */
    private void fetchCardId() {
        view = getView();
        if (view == null) return;

        model.requestCardId(new ResultCallback<Integer>() {
            @Override
            public void onResultCallback(int code, Integer result) {
                // A result that arrives after an exit cancel is dropped and the flag reset, so it
                // neither touches the UI nor reports success.
                if (skipResult) {
                    skipResult = false;
                    return;
                }
                busy = false;
                view.stopTimer();

                if (code == 200) {//成功
                    // On success the card list becomes a single entry, so a later sendCardCommand
                    // sends EDIT instead of ADD.
                    lockInfo.unlockMethod.cardList = new ArrayList<>(1);
                    lockInfo.unlockMethod.cardList.add(1);
                    onCardAdded(result);
                } else {
                    showCommandError(code, null);
                }
            }
        });
    }

    /**
     * 是否可以添加卡片
     */
    private boolean canAddCard() {
        view = getView();
        if (view == null) {
            return false;
        }

        // Only a lock that is not Bluetooth and is neither remotely connected nor asleep is
        // treated as offline.
        if (!isBluetoothLock() && !isRemoteConnected() && !isSleep()) {
            view.showMessage(ResourceUtils.getString(R.string.device_offline));
            return false;
        }

        //门锁状态
        if (lockStatus == null) {
            view.showMessage(R.string.doorlock_safesettings_no_status);
            return false;
        }

        //冻结状态
        if (lockStatus.freeze == 1) {
            view.showMessage(R.string.dlock_freeze_wait);
            return false;
        }

        //模式状态
        if (lockStatus.mode == 0) {
            view.showMessage(ResourceUtils.getString(R.string.doorlock_mode_switching_toast));
            return false;
        } else if (lockStatus.mode == 2) {
            view.showMessage(ResourceUtils.getString(R.string.doorlock_mode_conversation_cannot_exc));
            return false;
        }

        return true;
    }

    /**
     * 显示命令错误
     */
    private void showCommandError(int code, JsonPayload2 data) {
        view = getView();
        if (view == null) return;

        // Pairs of codes share one message; codes not listed fall to a general failure message
        // naming the card add action.
        switch (code) {
            case 515:
            case 4600:
                view.showError(ResourceUtils.getString(R.string.doorlock_delet_open_err_515));
                break;
            case 519:
            case 4613:
                view.showError(ResourceUtils.getFormattedString(R.string.doorlock_add_open_err_519, new Object[]{ResourceUtils.getString(R.string.doorlock_edit_mode_card)}));
                break;
            case 502:
            case 4601:
                view.showError(ResourceUtils.getString(R.string.doorlock_delet_open_err_502));
                break;
            case 518:
            case 4602:
                view.showError(ResourceUtils.getString(R.string.doorlock_delet_open_err_518));
                // Only this pair also calls model.cancelOperation after showing the error.
                model.cancelOperation();
                break;
            case 520:
            case 4604:
                view.showError(ResourceUtils.getString(R.string.dlock_privilege_520));
                break;
            case 522:
            case 4605:
                view.showError(ResourceUtils.getString(R.string.dlock_privilege_522));
                break;
            case 527:
                view.showError(ResourceUtils.getString(R.string.dlock_privilege_527));
                break;
            case 524:
            case 11005:
                view.showError(ResourceUtils.getFormattedString(R.string.dlock_privilege_524, new Object[]{ResourceUtils.getString(R.string.dlock_card_id)}));
                break;
            case 528:
            case 11003:
                view.showError(ResourceUtils.getString(R.string.dlock_privilege_528));
                break;
            case 501:
            case 11000:
                view.showError(ResourceUtils.getString(R.string.doorlock_delet_open_err_501));
                break;
            case 503:
            case 11004:
                view.showError(ResourceUtils.getString(R.string.doorlock_add_open_err_503));
                break;
            case 11006:
                view.showError(ResourceUtils.getString(R.string.dev_err_low_power));
                break;
            case 1000:
            case 11001:
                view.showError(ResourceUtils.getString(R.string.doorlock_add_open_err_1000));
                break;
            case 701:
                // Same minute rounding as in createLock. For 701 the data must be an
                // AttrsResponse; other callers pass null and get the general message.
                if (data == null) {
                    view.showError(ResourceUtils.getFormattedString(R.string.doorlock_delet_open_err_500, new Object[]{ResourceUtils.getString(R.string.dlock_card_add)}));
                    break;
                }
                int tmp = ((AttrsResponse) data).remain_time / 60;
                if (tmp == 0) tmp = 1;
                view.showError(ResourceUtils.getFormattedString(R.string.dlock_privilege_701, new Object[]{tmp}));
                break;
            case 702:
                view.showError(ResourceUtils.getString(R.string.dlock_privilege_702));
                break;
            default:
                view.showError(ResourceUtils.getFormattedString(R.string.doorlock_delet_open_err_500, new Object[]{ResourceUtils.getString(R.string.dlock_card_add)}));
                break;
        }
    }

    /**
     * 发送卡片命令
     */
    private void sendCardCommand() {
        view = getView();
        if (view == null) {
            return;
        }

        // Marks a command in progress so handleExit deletes the card if the user leaves before the
        // result.
        busy = true;
        // A null or empty card list sends ADD and anything else EDIT; only ADD fills the list with
        // one entry on success.
        final boolean addFlag = lockInfo.unlockMethod.cardList == null || lockInfo.unlockMethod.cardList.isEmpty();
        model.sendLockCommand(addFlag ? DoorLockCmdType.ADD : DoorLockCmdType.EDIT, lockInfo.base.lock_id, new ResultCallback<JsonPayload2>() {
            @Override
            public void onResultCallback(int code, JsonPayload2 data) {
                if (skipResult) {
                    skipResult = false;
                    return;
                }
                busy = false;
                if (code == 200) {
                    if (addFlag) {
                        lockInfo.unlockMethod.cardList = new ArrayList<>(1);
                        lockInfo.unlockMethod.cardList.add(1);
                    }
                    // -1 leaves lock_id unchanged in onCardAdded.
                    onCardAdded(-1);
                } else {
                    showCommandError(code, data);
                }
            }
        });
    }

    @Override
    protected DoorlockSetMcCardModel createModel(Intent intent) {
        return new DoorlockSetMcCardModel(intent);
    }

    @Override
    public void onStatusChanged(DoorLockStatus status, List<String> methodType) {
        super.onStatusChanged(status, methodType);
        // Keeps the latest status for the next canAddCard check.
        this.lockStatus = status;
    }

    @Override
    public void startVerification(int requestVerify) {
        view = getView();
        if (view == null) {
            return;
        }
        // requestVerify is the request code the activity matches in onActivityResult.
        AppNavigator.openDoorlockUserValidate((Activity) view.getContext(), model.getDoorLock().id, requestVerify);
    }
}
